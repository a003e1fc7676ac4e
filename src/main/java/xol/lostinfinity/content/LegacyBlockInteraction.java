/*
 * Each entry point looks up a method by name and exact parameter types on the block's runtime
 * class or its superclasses, then calls it reflectively. A missing method or any failure becomes a
 * no-op result. The lookup runs again on every call; nothing is cached between calls.
 */
package xol.lostinfinity.content;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import xol.lostinfinity.LostInfinity;

/**
 * Invokes a recovered block type's own use/entityInside method reflectively, so the type itself need not
 * implement a Minecraft hook. Callback failures are logged and ignored.
 */
public final class LegacyBlockInteraction {
    private LegacyBlockInteraction() {
    }

    /**
     * Returns PASS when no matching use method exists or when the callback throws. It also returns
     * PASS when the callback returns anything other than an InteractionResult, including null from
     * a void method.
     */
    public static InteractionResult use(
            BlockState state,
            Level level,
            BlockPos position,
            Player player,
            InteractionHand hand,
            BlockHitResult hitResult) {
        try {
            Method method = findMethod(state.getBlock().getClass(), "use",
                    BlockState.class, Level.class, BlockPos.class,
                    Player.class, InteractionHand.class, BlockHitResult.class);
            if (method == null) {
                return InteractionResult.PASS;
            }
            // This is required because the found method may be private or protected, or declared
            // in a class this code cannot otherwise access.
            method.setAccessible(true);
            Object result = method.invoke(state.getBlock(), state, level, position, player, hand, hitResult);
            return result instanceof InteractionResult interaction ? interaction : InteractionResult.PASS;
        } catch (IllegalAccessException | InvocationTargetException | RuntimeException exception) {
            // InvocationTargetException wraps the callback's own exception, so its cause is
            // logged. Exceptions with no cause are logged as they are.
            Throwable cause = exception.getCause() == null ? exception : exception.getCause();
            LostInfinity.LOGGER.error(
                    "Recovered block use callback failed for {}; ignoring the interaction",
                    state.getBlock(),
                    cause);
            return InteractionResult.PASS;
        }
    }

    public static InteractionResult use(
            BlockState state,
            Level level,
            Player player,
            InteractionHand hand,
            BlockHitResult hitResult) {
        // The position comes from the hit result, so both overloads act on the same block.
        return use(state, level, hitResult.getBlockPos(), player, hand, hitResult);
    }

    /**
     * There is no result to return; a missing method or a failure just returns quietly after
     * logging.
     */
    public static void entityInside(
            BlockState state,
            Level level,
            BlockPos position,
            Entity entity) {
        try {
            Method method = findMethod(state.getBlock().getClass(), "entityInside",
                    BlockState.class, Level.class, BlockPos.class, Entity.class);
            if (method == null) {
                return;
            }
            method.setAccessible(true);
            method.invoke(state.getBlock(), state, level, position, entity);
        } catch (IllegalAccessException | InvocationTargetException | RuntimeException exception) {
            Throwable cause = exception.getCause() == null ? exception : exception.getCause();
            LostInfinity.LOGGER.error(
                    "Recovered block entityInside callback failed for {}; ignoring the callback",
                    state.getBlock(),
                    cause);
        }
    }

    /**
     * Walks from the given class up through its superclasses and returns the nearest declared
     * method with exactly these parameter types. getDeclaredMethod sees non-public methods but not
     * interface defaults. Null means no class up to Object declares such a method.
     */
    private static Method findMethod(Class<?> type, String name, Class<?>... parameters) {
        Class<?> current = type;
        while (current != null) {
            try {
                return current.getDeclaredMethod(name, parameters);
            } catch (NoSuchMethodException ignored) {
                current = current.getSuperclass();
            }
        }
        return null;
    }
}
