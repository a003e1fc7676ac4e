/*
 * Gives Zapper-style items shared NBT handling, cooldown display, a stepped entity trace along the
 * look vector, and server-side particle and sound effects. A damageable stack whose only tag is
 * "Damage" is treated as having no legacy compound, and the NBT helpers seed defaults in that
 * case. The cooldown helpers seed lastUse and then hand off to LegacyWallClockCooldown. The
 * display helpers turn the same progress value into bar width and colour.
 */
package xol.lostinfinity.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyMob;
import xol.lostinfinity.content.LegacyWorldContent;

/** Shared helpers for Zapper-style items: legacy NBT, cooldown bars, entity tracing and effects. */
final class LegacyZapperSupport {
    static final int ZAP_PARTICLE_COUNT = 5;
    static final double ZAP_SPREAD_X = 3.0D;
    static final double ZAP_SPREAD_Y = 1.0D;
    static final double ZAP_SPREAD_Z = 3.0D;
    /**
     * Particles go only to players closer than this distance, compared squared.
     */
    static final double PARTICLE_PACKET_RANGE = 90.0D;
    /**
     * Caps the number of trace steps whatever range the caller asks for.
     */
    private static final int MAX_TRACE_DISTANCE = 256;

    private LegacyZapperSupport() {
    }

    static boolean hasLegacyCompound(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        CompoundTag tag = LegacyItemStackData.get(stack);
        // A damageable stack whose compound holds exactly one entry, "Damage", counts as having no
        // legacy compound.
        return tag != null && (!stack.isDamageableItem() || tag.size() != 1 || !tag.contains("Damage"));
    }

    static CompoundTag requireLegacyCompound(ItemStack stack) {
        // "zaptype_data" is added as 0 only when absent, so an existing value is kept.
        if (!hasLegacyCompound(stack)) {
            CompoundTag tag = LegacyItemStackData.getOrCreate(stack);
            if (!tag.contains("zaptype_data")) {
                tag.putInt("zaptype_data", 0);
            }
            return tag;
        }
        return LegacyItemStackData.get(stack);
    }

    static void ensureCooldownTag(ItemStack stack) {
        if (!hasLegacyCompound(stack)) {
            // lastUse 0 against a real current time makes the cooldown read as expired and
            // progress read as full.
            LegacyItemStackData.getOrCreate(stack).putLong(LegacyWallClockCooldown.LAST_USE_TAG, 0L);
        }
    }

    static boolean cooldownActive(ItemStack stack, long now, long cooldown) {
        ensureCooldownTag(stack);
        // After ensureCooldownTag a legacy compound exists, so get here returns a tag.
        return LegacyWallClockCooldown.recoveredCooldownActiveAt(now,
                LegacyItemStackData.get(stack).getLong(LegacyWallClockCooldown.LAST_USE_TAG), cooldown);
    }

    static float cooldownProgress(ItemStack stack, long now, long cooldown) {
        ensureCooldownTag(stack);
        return LegacyWallClockCooldown.recoveredCooldownProgressAt(now,
                LegacyItemStackData.get(stack).getLong(LegacyWallClockCooldown.LAST_USE_TAG), cooldown);
    }

    static int cooldownBarWidth(ItemStack stack, long now, long cooldown) {
        // The bar is 13 units wide; progress 0.5 gives round(6.5) = 7.
        return Math.round(13.0F * cooldownProgress(stack, now, cooldown));
    }

    static int cooldownBarColor(ItemStack stack, long now, long cooldown) {
        // Hue runs from 0 (red) at the start of the cooldown to 1/3 (green) once it is done.
        return Mth.hsvToRgb(cooldownProgress(stack, now, cooldown) / 3.0F, 1.0F, 1.0F);
    }

    @Nullable
    static <T extends Entity> T traceEntity(Level level, LivingEntity origin, int range, Class<T> type) {
        // Null arguments or a negative range give no hit.
        if (level == null || origin == null || type == null || range < 0) {
            return null;
        }
        Vec3 direction = origin.getLookAngle();
        // The trace starts 1.5 blocks above the origin's feet.
        Vec3 start = new Vec3(origin.getX(), origin.getY() + 1.5D, origin.getZ());
        if (!isFinite(direction) || !isFinite(start)) {
            return null;
        }
        int boundedRange = Math.min(range, MAX_TRACE_DISTANCE);
        // Each step moves one look-vector length, inclusive of the end, so range 60 tests 61
        // points with a 0.8-block box at each.
        for (int step = 0; step <= boundedRange; step++) {
            Vec3 current = start.add(direction.scale(step));
            AABB ray = new AABB(current.x - 0.4D, current.y - 0.4D, current.z - 0.4D,
                    current.x + 0.4D, current.y + 0.4D, current.z + 0.4D);
            List<T> entities = level.getEntitiesOfClass(type, ray);
            // On the server, when the class query finds nothing, every entity in the level is
            // scanned against the same box as a fallback.
            if (entities.isEmpty() && level instanceof ServerLevel serverLevel) {
                for (Entity entity : serverLevel.getAllEntities()) {
                    if (type.isInstance(entity) && ray.intersects(entity.getBoundingBox())) {
                        entities.add(type.cast(entity));
                    }
                }
            }
            for (T entity : entities) {
                // The origin, matched by UUID, and immaterial legacy mobs are skipped; the first
                // remaining entity in list order wins.
                if (!entity.getUUID().equals(origin.getUUID())
                        && !(entity instanceof LegacyMob legacy && legacy.isRecoveredImmaterial())) {
                    return entity;
                }
            }
            BlockPos pos = BlockPos.containing(current);
            // Blocks are checked after entities at the same point, so an entity inside the
            // stopping cell can still be hit.
            if (!level.isEmptyBlock(pos) && level.getBlockState(pos).blocksMotion()) {
                return null;
            }
        }
        return null;
    }

    private static boolean isFinite(Vec3 vector) {
        return vector != null && Double.isFinite(vector.x)
                && Double.isFinite(vector.y)
                && Double.isFinite(vector.z);
    }

    static void spawnZapBurst(Level level, LivingEntity target) {
        if (level instanceof ServerLevel serverLevel) {
            SimpleParticleType particle = LegacyWorldContent.particle("zap");
            if (particle == null) {
                return;
            }
            double x = target.getX();
            // Particles centre on the target's mid-height.
            double y = target.getY() + target.getBbHeight() / 2.0F;
            double z = target.getZ();
            // The origin coordinates are rounded through float before the random spread is added.
            double originX = (float) x;
            double originY = (float) y;
            double originZ = (float) z;
            double packetRangeSq = PARTICLE_PACKET_RANGE * PARTICLE_PACKET_RANGE;
            for (ServerPlayer player : serverLevel.players()) {
                if (player.distanceToSqr(x, y, z) >= packetRangeSq) {
                    continue;
                }
                for (int i = 0; i < ZAP_PARTICLE_COUNT; i++) {
                    double particleX = originX + centeredRandom(serverLevel) * ZAP_SPREAD_X;
                    double particleY = originY + centeredRandom(serverLevel) * ZAP_SPREAD_Y;
                    double particleZ = originZ + centeredRandom(serverLevel) * ZAP_SPREAD_Z;
                    // Each particle is sent to one player at a time, with the force flag set, a
                    // count of 0 and zero offsets and speed.
                    serverLevel.sendParticles(player, particle, true, particleX, particleY, particleZ,
                            0, 0.0D, 0.0D, 0.0D, 0.0D);
                }
            }
        }
    }

    private static double centeredRandom(ServerLevel level) {
        // Gives a value in [-0.5, 0.5); times a spread of 3 that is up to ±1.5 blocks.
        return -0.5D + level.random.nextDouble();
    }

    static void playSound(Level level, Player player, String id, float volume, float pitch) {
        SoundEvent sound = LegacyContent.sound(id);
        // An unknown sound id plays nothing.
        if (sound != null) {
            // A null player argument sends the sound to every nearby listener, including the user.
            level.playSound(null, player.blockPosition(), sound, SoundSource.PLAYERS, volume, pitch);
        }
    }

    static Component line(String text, ChatFormatting color) {
        return Component.literal(text).withStyle(color);
    }
}
