/*
 * Laser tag zapper that fires on a wall-clock cooldown tracked by a "lastUse" timestamp in the
 * stack's custom data. On the server side, use traces for a player within TRACE_DISTANCE and asks
 * every laser tag controller whose bounding box touches CONTROLLER_AABB to register the hit. It
 * finds controllers by trying three lookups in turn. The cooldown checks and the durability-bar
 * display all pass COOLDOWN_MILLIS to LegacyZapperSupport, so the gate and the bar stay in step.
 */
package xol.lostinfinity.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyLaserTagControllerEntity;

/**
 * Stack size is forced to one because each stack stores a single lastUse timestamp, so the
 * cooldown is per item.
 */
public final class LegacyLaserZapperItem extends Item implements LegacyWallClockCooldown, LegacyCustomHoldPose {
    public static final long COOLDOWN_MILLIS = 3_000L;
    public static final int TRACE_DISTANCE = 60;

    public LegacyLaserZapperItem(Properties properties) {
        super(properties.stacksTo(1));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!cooldownActive(stack, System.currentTimeMillis())) {
            if (!level.isClientSide) {
                Player target = LegacyZapperSupport.traceEntity(level, player, TRACE_DISTANCE, Player.class);
                // The shot sound plays even when nothing is hit, with pitch between 0.8 and 1.2.
                LegacyZapperSupport.playSound(level, player, "laser_weapon_7", 1.0F, 0.8F + level.random.nextFloat() * 0.4F);
                if (target != null) {
                    // The query result is copied into an ArrayList because the fallbacks below add
                    // to this list.
                    List<LegacyLaserTagControllerEntity> controllers = new ArrayList<>(
                            level.getEntitiesOfClass(LegacyLaserTagControllerEntity.class, LegacyLaserTagControllerEntity.CONTROLLER_AABB)
                    );
                    // If the class-filtered query found nothing, every entity of the server level
                    // is scanned; only a ServerLevel exposes getAllEntities.
                    if (controllers.isEmpty() && level instanceof ServerLevel server) {
                        for (Entity candidate : server.getAllEntities()) {
                            if (candidate instanceof LegacyLaserTagControllerEntity controller
                                    && LegacyLaserTagControllerEntity.CONTROLLER_AABB.intersects(controller.getBoundingBox())) {
                                controllers.add(controller);
                            }
                        }
                    }
                    // Last fallback is the static registry of live controllers, which is filtered
                    // to this level because the registry is not tied to a single level.
                    if (controllers.isEmpty()) {
                        for (LegacyLaserTagControllerEntity controller : LegacyLaserTagControllerEntity.liveControllers()) {
                            if (controller.level() == level && LegacyLaserTagControllerEntity.CONTROLLER_AABB.intersects(controller.getBoundingBox())) {
                                controllers.add(controller);
                            }
                        }
                    }
                    for (LegacyLaserTagControllerEntity controller : controllers) {
                        // Each matching controller records the hit with the shooter, the target
                        // and a value of 1.
                        controller.hitPlayer(player, target, 1);
                    }
                }
            }
            // The timestamp is written on both client and server and after misses too, so any
            // accepted use starts the cooldown on both sides.
            LegacyItemStackData.getOrCreate(player.getItemInHand(hand)).putLong("lastUse", System.currentTimeMillis());
        } else if (!level.isClientSide) {
            // A refused use plays the error sound on the server only, with pitch between 0.9 and
            // 1.1.
            LegacyZapperSupport.playSound(level, player, "weapon_error", 1.0F, 0.9F + level.random.nextFloat() * 0.2F);
        }
        return InteractionResultHolder.pass(player.getItemInHand(hand));
    }

    public boolean cooldownActive(ItemStack stack, long now) {
        return LegacyZapperSupport.cooldownActive(stack, now, COOLDOWN_MILLIS);
    }

    public float cooldownProgress(ItemStack stack, long now) {
        return LegacyZapperSupport.cooldownProgress(stack, now, COOLDOWN_MILLIS);
    }

    /**
     * The LegacyWallClockCooldown hooks reuse the same check and constant as use, keeping outside
     * cooldown queries consistent with the gate.
     */
    @Override
    public boolean recoveredCooldownActive(ItemStack stack, long now) {
        return cooldownActive(stack, now);
    }

    @Override
    public long recoveredCooldownMillis(ItemStack stack) {
        return COOLDOWN_MILLIS;
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        return cooldownActive(stack, System.currentTimeMillis());
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        return LegacyZapperSupport.cooldownBarWidth(stack, System.currentTimeMillis(), COOLDOWN_MILLIS);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        return LegacyZapperSupport.cooldownBarColor(stack, System.currentTimeMillis(), COOLDOWN_MILLIS);
    }
}
