/*
 * Smoke test that creates an instance of every mob and projectile type listed by
 * LegacyWorldContent and ticks each one up to twenty times at one shared point. sweepTypes
 * collects failures as strings instead of stopping, so one run reports every broken type. The test
 * then asserts that the shared list is empty.
 */
package xol.lostinfinity.gametest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import xol.lostinfinity.content.LegacyWorldContent;

@GameTestHolder("lostinfinity")
@PrefixGameTestTemplate(false)
public final class EntityConstructionSweepTests {
    private EntityConstructionSweepTests() {
    }

    /**
     * Constructs every recovered mob and projectile type, then advances each
     * fresh instance for up to twenty ticks, collecting the root cause of any
     * failure.
     */
    @GameTest(template = "contest/holodeckpiece", timeoutTicks = 200)
    public static void everyRecoveredEntityConstructsAndTicks(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Every entity starts at the centre of the template's block (8, 4, 8), one type at a time.
        Vec3 origin = Vec3.atCenterOf(helper.absolutePos(new BlockPos(8, 4, 8)));
        List<String> failures = new ArrayList<>();

        sweepTypes(level, LegacyWorldContent.mobTypes(), origin, "mob", failures);
        sweepTypes(level, LegacyWorldContent.projectileTypes(), origin, "projectile", failures);

        helper.assertTrue(failures.isEmpty(), "Fresh recovered entity tick failures: " + failures);
        helper.succeed();
    }

    private static void sweepTypes(
            ServerLevel level,
            Iterable<? extends EntityType<?>> types,
            Vec3 origin,
            String category,
            List<String> failures) {
        for (EntityType<?> type : types) {
            // The registry key is used only to label failures. String.valueOf turns an
            // unregistered type's null key into the text "null".
            String id = String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(type));
            Entity entity = null;
            try {
                entity = type.create(level);
                // A null result from create is recorded as a failure. continue skips the ticking,
                // and the finally block has no entity to discard.
                if (entity == null) {
                    failures.add(category + ":" + id + " returned null");
                    continue;
                }
                entity.setPos(origin);
                // The velocity is zeroed so each entity starts its ticks from rest at the origin.
                entity.setDeltaMovement(Vec3.ZERO);
                // The loop stops early once the entity removes itself, so it never ticks a removed
                // entity.
                for (int tick = 0; tick < 20 && !entity.isRemoved(); tick++) {
                    // The entity is never added to the level, and tick is called directly on it.
                    entity.tick();
                }
            } catch (Throwable failure) {
                Throwable cause = failure;
                // The cause chain is followed to its deepest cause. The self-reference check stops
                // on an exception that names itself as its cause.
                while (cause.getCause() != null && cause.getCause() != cause) {
                    cause = cause.getCause();
                }
                failures.add(category + ":" + id + " -> "
                        + cause.getClass().getSimpleName() + ": " + cause.getMessage());
            } finally {
                if (entity != null) {
                    // The discard runs in finally, so a failed entity is removed just like one
                    // that ticked cleanly.
                    entity.discard();
                }
            }
        }
    }
}
