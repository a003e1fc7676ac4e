/*
 * A bolt fired by the turret that never steers: it flies with its own velocity and drag. It deals
 * a quarter of the first valid living target's max health as true damage, credited to its turret
 * (or otherwise its owner), and then disappears. Velocity is held back around super.tick and then
 * applied by an explicit move. The server removes it after 100 ticks, and clients also drop it
 * locally at 300.
 */
package xol.lostinfinity.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import xol.lostinfinity.content.LegacyEffectEvents;

public class LegacyCthulhuTurretBulletEntity extends LegacyCthulhuMinionEntity {
    /**
     * Set by the turret when firing and not saved. When it is null, damage is credited to the
     * owner instead.
     */
    private LegacyCthulhuTurretEntity sourceTurret;

    public LegacyCthulhuTurretBulletEntity(EntityType<? extends LegacyCthulhuTurretBulletEntity> type, Level level) {
        super(type, level);
        this.noPhysics = false;
        this.setNoGravity(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createMinionAttributes(100.0D, 20.0D, 2.0D);
    }

    @Override
    protected void registerGoals() {
    }

    public void setSourceTurret(LegacyCthulhuTurretEntity turret) {
        this.sourceTurret = turret;
    }

    @Override
    public void tick() {
        // At a starting speed of 2 and air drag of 0.99, 100 ticks covers about 200 × (1 −
        // 0.99^100) ≈ 127 blocks.
        if (!this.level().isClientSide && this.tickCount > 100) {
            this.discard();
            return;
        }

        Vec3 motion = sanitizeCthulhuMotion(this.getDeltaMovement());
        // Clearing motion before the superclass tick stops inherited logic from moving the bullet.
        // The motion is restored afterwards so the hit test and move use it.
        this.setDeltaMovement(Vec3.ZERO);
        super.tick();
        if (this.isRemoved()) {
            return;
        }

        this.setDeltaMovement(motion);
        if (!this.level().isClientSide) {
            // The test scans from the current position along the delta movement. Non-pickable
            // entities, such as the rift, are never hit.
            HitResult hit = ProjectileUtil.getHitResultOnMoveVector(
                    this,
                    entity -> entity.isAlive() && entity.isPickable() && entity != this
            );
            // Only a living target that passes canDamage ends the bullet. Any other hit is ignored
            // and the bullet keeps flying.
            if (hit instanceof EntityHitResult entityHit
                    && entityHit.getEntity() instanceof LivingEntity target
                    && this.canDamage(target)) {
                LegacyEffectEvents.dealTrueDamage(this.sourceTurret != null ? this.sourceTurret : this.getOwner(),
                        target,
                        target.getMaxHealth() * 0.25F);
                this.discard();
                return;
            }
        }

        this.move(MoverType.SELF, motion);
        // Drag scales speed by 0.99 per tick in air and by 0.8 in water, so a speed of 2 becomes
        // 1.98 or 1.6.
        this.setDeltaMovement(motion.scale(this.isInWater() ? 0.8D : 0.99D));
        updateCthulhuRotationFromMovement();

        if (this.level().isClientSide && this.tickCount >= 300) {
            this.discard();
        }
    }

    /**
     * Excludes the owner, the firing turret, every Cthulhu minion (other bullets included) and
     * every Cthulhu entity.
     */
    private boolean canDamage(LivingEntity candidate) {
        return candidate.isAlive()
                && candidate != this.getOwner()
                && candidate != this.sourceTurret
                && !(candidate instanceof LegacyCthulhuMinionEntity)
                && !(candidate instanceof LegacyCthulhuEntity);
    }
}
