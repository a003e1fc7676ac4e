/*
 * Decides damage rules for the mod's LegacyMob entities, keyed by each mob's recovered id.
 * canBeDamaged applies per-id immunity conditions such as ownership, water, wake state or
 * distance. entityReaction handles zenon's reflection, and routeTrueDamageTarget moves damage from
 * relay parts and onto multiple-lives mounts. Knockback resistance comes from a fixed id set. On
 * the player side, aura minions absorb hits, and an essence possessor item blocks bound attackers
 * for a limited time.
 */
package xol.lostinfinity.content;

import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import xol.lostinfinity.compat.LegacyItemStackData;

public final class LegacyEntityDamageContracts {
    /**
     * Thirty seconds, in milliseconds: how long an essence possessor binding keeps blocking an
     * attacker after the time stored with it.
     */
    private static final long ESSENCE_BIND_MILLIS = 30_000L;
    /**
     * Each id here has its own case in canBeDamaged; hasConditionalDamageContract tests membership
     * in this set.
     */
    private static final Set<String> CONDITIONAL_IDS = Set.of("x_screacher", "deviantguardian",
            "cthulhu", "celestial_statue", "bomb_drone", "grubber", "leer", "rockworm", "galaxy_dragon",
            "deviantpig", "deviantsquid", "deviantwitherskeleton", "kalikos", "screamer");
    /**
     * Mounts that take the damage meant for their rider in routeTrueDamageTarget.
     */
    private static final Set<String> MULTIPLE_LIVES_MOUNT_IDS = Set.of("galaxy_dragon", "bomb_drone",
            "x_screacher", "jet_mount");
    private static final Set<String> FULL_KNOCKBACK_IMMUNITY_IDS = Set.of("leviathan", "sea_serpent", "andromeda");
    /**
     * Mod projectile type paths that isRecoveredThrowable rejects, so cthulhu's distance check
     * measures from these projectiles themselves instead of from their owner.
     */
    private static final Set<String> NON_THROWABLE_PROJECTILE_IDS = Set.of("deviantshulkerbullet", "livoraxbullet", "wandattack",
            "lasergunbeam", "luminousguardianlaser", "deviantfang", "duskerqueenweb", "wormholeportal", "barulchain",
            "tormentorchain", "venomchain", "plasmaslicer", "avengerlightning", "voltaicionizer", "selector", "debtcollector",
            "portaleffect", "screamerportaleffect", "bossportaleffect", "pickleportal", "effigyeffect", "cryobeam", "plasma_bomb",
            "unstablerift", "leviathan_breath", "whirlpool", "cthulhu_spear");

    private LegacyEntityDamageContracts() {
    }

    public static int recoveredConditionalDefinitionCount() {
        return CONDITIONAL_IDS.size();
    }

    public static int recoveredKnockbackImmunityDefinitionCount() {
        return FULL_KNOCKBACK_IMMUNITY_IDS.size();
    }

    public static int recoveredMultipleLivesMountDefinitionCount() {
        return MULTIPLE_LIVES_MOUNT_IDS.size();
    }

    public static boolean isRecoveredMultipleLivesMount(Entity entity) {
        return entity instanceof LegacyMob mob && MULTIPLE_LIVES_MOUNT_IDS.contains(mob.getRecoveredId());
    }

    public static boolean hasConditionalDamageContract(LivingEntity target) {
        return target instanceof LegacyMob mob && CONDITIONAL_IDS.contains(mob.getRecoveredId());
    }

    /**
     * Targets that are not a LegacyMob are always damageable, and ids without a case default to
     * true. Mount ids reject hits from their own owner. A deviantwitherskeleton only takes hits
     * from a player closer than three blocks.
     */
    public static boolean canBeDamaged(LivingEntity target, Entity attacker) {
        if (!(target instanceof LegacyMob mob)) {
            return true;
        }
        return switch (mob.getRecoveredId()) {
            case "x_screacher", "bomb_drone", "galaxy_dragon" -> !mob.isRecoveredOwnedBy(attacker);
            // Both the guardian and its attacker must be in water.
            case "deviantguardian" -> mob.isInWater() && attacker.isInWater();
            case "cthulhu" -> canDamageCthulhu(mob, attacker);
            case "celestial_statue" -> false;
            case "grubber" -> mob.isGrubberAwake();
            case "leer" -> mob.isLeerRevealed();
            case "rockworm" -> mob.isRockwormAwake();
            case "deviantpig" -> canDamageDeviantPig(mob, attacker);
            case "deviantsquid" -> mob.getDeviantSquidEatTimer() > 0;
            case "deviantwitherskeleton" -> attacker instanceof Player && mob.distanceTo(attacker) < 3.0F;
            case "kalikos" -> !mob.isInWater();
            case "screamer" -> !mob.hasScreamerPortal();
            default -> true;
        };
    }

    private static boolean canDamageDeviantPig(LegacyMob pig, Entity attacker) {
        if (!(attacker instanceof LivingEntity living)) {
            return false;
        }
        MobEffectInstance plague = living.getEffect(LegacyWorldContent.effectHolder("plague"));
        // The attacker needs a plague effect whose amplifier is at least the pig's mutation level.
        // For example, mutation 2 needs amplifier 2 or higher; with no plague effect, the pig is
        // immune.
        return plague != null && plague.getAmplifier() >= pig.getRecoveredMutation();
    }

    private static boolean canDamageCthulhu(LegacyMob cthulhu, Entity attacker) {
        if (cthulhu.isCthulhuBarrierActive()) {
            return false;
        }
        Entity distanceEntity = effectiveThrowableOwner(attacker);
        // 4096 is 64 squared, so the attacker, or the owner of a thrown projectile, must be within
        // 64 blocks of cthulhu's hitbox. A throw from farther away fails even if the projectile
        // lands close.
        return distanceSquaredToBox(distanceEntity.position(), cthulhu.getBoundingBox()) < 4096.0D;
    }

    /**
     * Vanilla throwables resolve their owner directly. Mod projectiles count only if
     * isRecoveredThrowable accepts them, and their owner is looked up by UUID, which works only on
     * a server level. An unresolved or non-living owner falls back to the attacker itself.
     */
    private static Entity effectiveThrowableOwner(Entity attacker) {
        if (attacker instanceof ThrowableProjectile throwable && throwable.getOwner() instanceof LivingEntity owner) {
            return owner;
        }
        if (attacker instanceof LegacyProjectile projectile && isRecoveredThrowable(projectile)) {
            UUID ownerId = projectile.getOwnerId();
            if (ownerId != null && attacker.level() instanceof ServerLevel level) {
                Entity owner = level.getEntity(ownerId);
                if (owner instanceof LivingEntity) {
                    return owner;
                }
            }
        }
        return attacker;
    }

    public static boolean isRecoveredThrowable(LegacyProjectile projectile) {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(projectile.getType());
        return id != null && "lostinfinity".equals(id.getNamespace()) && !NON_THROWABLE_PROJECTILE_IDS.contains(id.getPath());
    }

    // Squared distance from the point to the nearest point of the box.
    private static double distanceSquaredToBox(Vec3 point, AABB box) {
        // Each axis gives zero when the point lies within the box's span on that axis, and
        // otherwise the gap to the nearer face. For example, x=10 against a box spanning 2..4
        // gives dx=6, while x=3 gives 0.
        double dx = Math.max(box.minX - point.x, Math.max(0.0D, point.x - box.maxX));
        double dy = Math.max(box.minY - point.y, Math.max(0.0D, point.y - box.maxY));
        double dz = Math.max(box.minZ - point.z, Math.max(0.0D, point.z - box.maxZ));
        return dx * dx + dy * dy + dz * dz;
    }

    public static EntityReaction entityReaction(LivingEntity target, @Nullable Entity attacker, float damage) {
        if (target instanceof LegacyMob mob && "zenon".equals(mob.getRecoveredId()) && attacker instanceof LivingEntity livingAttacker) {
            // While reflecting, zenon takes no damage and a tenth of it returns to the attacker,
            // so 20 damage becomes 0 taken and 2 reflected. Otherwise the full damage applies.
            // Other targets and non-living attackers get applied=false.
            if (mob.isZenonReflecting()) {
                return new EntityReaction(true, 0.0F, livingAttacker, damage * 0.1F);
            }
            return new EntityReaction(true, damage, null, 0.0F);
        }
        return new EntityReaction(false, damage, null, 0.0F);
    }

    public static LivingEntity routeTrueDamageTarget(LivingEntity target, RecoveredDamageResult result) {
        LivingEntity routed = target;
        // A relay part passes damage to its relay first, and a null relay keeps the part itself.
        // Then, if the resulting entity rides a multiple-lives mount, the mount takes the damage
        // instead.
        if (routed instanceof LegacyMob relayPart && relayPart.isRecoveredMultipleLivesRelay()) {
            LivingEntity relay = relayPart.getRecoveredRelay();
            if (relay != null) {
                routed = relay;
            }
        }
        Entity vehicle = routed.getVehicle();
        // isRecoveredMultipleLivesMount is false for a null vehicle, so an entity that is not
        // riding anything keeps its routed target.
        if (isRecoveredMultipleLivesMount(vehicle) && vehicle instanceof LegacyMob mount) {
            routed = mount;
        }
        return routed;
    }

    public static float getKnockbackResistance(LivingEntity target, RecoveredDamageResult result) {
        if (target instanceof LegacyMob mob) {
            // Resistance is all or nothing: 1.0 for listed ids or knockback-immune parts,
            // otherwise 0.0. getKnockbackScale therefore yields only 0 or 1.
            return FULL_KNOCKBACK_IMMUNITY_IDS.contains(mob.getRecoveredId()) || mob.isRecoveredPartKnockbackImmune() ? 1.0F : 0.0F;
        }
        return 0.0F;
    }

    public static float getKnockbackScale(LivingEntity target, RecoveredDamageResult result) {
        return 1.0F - getKnockbackResistance(target, result);
    }

    public static int applyOwnerReactiveTrueDamage(Player target, @Nullable Entity attacker, RecoveredDamageResult result) {
        int affected = 0;
        // Each aura minion of the player marks the hit as missed and loses one life, and it is
        // discarded at zero lives. The return counts the auras hit, so 0 means nothing intercepted
        // the damage.
        for (LegacyTrackedMinionEntity minion : LegacyTrackedMinionEntity.currentMinions(target)) {
            if (minion instanceof LegacyAuraOfAllegianceEntity aura) {
                result.setHitMissed();
                aura.removeLives(1);
                affected++;
                if (aura.getLives() <= 0) {
                    aura.discard();
                }
            }
        }
        return affected;
    }

    public static boolean isBlockedByEssencePossessor(Player target, @Nullable Entity attacker) {
        return isBlockedByEssencePossessor(target, attacker, System.currentTimeMillis());
    }

    public static boolean isBlockedByEssencePossessor(Player target, @Nullable Entity attacker, long currentTimeMillis) {
        if (attacker == null) {
            return false;
        }
        int attackerId = attacker.getId();
        // Scans every inventory slot. Each essence possessor holds up to three bindings as
        // idN/timeN pairs. A binding blocks while the current time is below its stored time plus
        // 30 seconds; keys that are not set read as 0.
        for (int slot = 0; slot < target.getInventory().getContainerSize(); slot++) {
            ItemStack stack = target.getInventory().getItem(slot);
            if (!stack.is(LegacyContent.item("essence_possessor"))) {
                continue;
            }
            CompoundTag tag = LegacyItemStackData.getOrCreate(stack);
            for (int binding = 1; binding <= 3; binding++) {
                if (attackerId == tag.getInt("id" + binding)
                        && currentTimeMillis < tag.getLong("time" + binding) + ESSENCE_BIND_MILLIS) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * applied marks that zenon's rule handled the hit; reflected() is true only when a reflect
     * target was set.
     */
    public record EntityReaction(boolean applied, float remainingDamage, @Nullable LivingEntity reflectedTarget, float reflectedDamage) {
        public boolean reflected() {
            return reflectedTarget != null;
        }
    }
}
