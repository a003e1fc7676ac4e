/*
 * A ground-bound minion that, every fourth server tick while on the ground, fires a bullet at the
 * nearest player within 48 blocks and plays a firing sound. The bullet comes from the projectile
 * type named cthulhu_turret_bullet. It is linked back through setOwner and setSourceTurret, so its
 * damage credits this turret and never hits it. It is aimed at the target's position raised one
 * block, with a speed of 2. Damage from being inside a wall is ignored.
 */
package xol.lostinfinity.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyProjectile;
import xol.lostinfinity.content.LegacyWorldContent;

public class LegacyCthulhuTurretEntity extends LegacyCthulhuMinionEntity {
    public LegacyCthulhuTurretEntity(EntityType<? extends LegacyCthulhuTurretEntity> type, Level level) {
        super(type, level);
        this.noPhysics = false;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createMinionAttributes(100.0D, 15.0D, 0.0D);
    }

    @Override
    protected void registerGoals() {
    }

    @Override
    public void tick() {
        super.tick();
        // This removal runs on both sides once health reaches zero and didRecoveredTrueDeathAction
        // returns true.
        if (this.getHealth() <= 0.0F && this.didRecoveredTrueDeathAction()) {
            this.discard();
            return;
        }

        // Firing every 4 ticks gives 5 shots per second at 20 ticks per second, and only while on
        // the ground.
        if (this.level().isClientSide || this.tickCount % 4 != 0 || !this.onGround()) {
            return;
        }

        // The cast holds because the client side has already returned above.
        ServerLevel server = (ServerLevel) this.level();
        Player target = null;
        // Starting at 48² = 2304 means only players strictly closer than 48 blocks can be chosen;
        // comparing squared distances avoids a square root.
        double nearest = 48.0D * 48.0D;
        for (Player candidate : this.level().players()) {
            double distance = candidate.distanceToSqr(this);
            if (distance < nearest) {
                nearest = distance;
                target = candidate;
            }
        }

        // If the nearest player is dead, the turret does not shoot that tick, even when another
        // living player is in range.
        if (target == null || !target.isAlive()) {
            return;
        }

        EntityType<LegacyProjectile> type = LegacyWorldContent.projectileType("cthulhu_turret_bullet");
        if (type == null) {
            return;
        }

        // If the created entity is not this bullet class, it is discarded and nothing is fired.
        Entity entity = type.create(server);
        if (!(entity instanceof LegacyCthulhuTurretBulletEntity bullet)) {
            if (entity != null) {
                entity.discard();
            }
            return;
        }

        bullet.setOwner(this.getOwner());
        bullet.setSourceTurret(this);
        bullet.moveTo(this.getX(), this.getY() + 2.0D, this.getZ(), this.getYRot(), this.getXRot());
        // Example: a bullet at (0,66,0) and a target at (10,64,0) give the aim point (10,65,0) and
        // the direction (10,−1,0), which normalizes and scales to about (1.99, −0.20, 0).
        Vec3 direction = target.position().add(0.0D, 1.0D, 0.0D).subtract(bullet.position());
        // The guard avoids normalizing a zero vector. A bullet spawned exactly at the aim point
        // stays still until its 100-tick removal.
        bullet.setDeltaMovement(direction.lengthSqr() < 1.0E-8D ? Vec3.ZERO : direction.normalize().scale(2.0D));
        server.addFreshEntity(bullet);

        SoundEvent firingSound = LegacyContent.sound("laser_weapon_7");
        if (firingSound != null) {
            // The sound is played once for each player within 7 blocks of the turret's box, and
            // each playback comes from the turret's own block position.
            for (Player ignored : this.level().getEntitiesOfClass(Player.class, this.getBoundingBox().inflate(7.0D))) {
                this.level().playSound(null, this.blockPosition(), firingSound, SoundSource.HOSTILE, 1.0F, 1.0F);
            }
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Returning false here means suffocation damage never reaches the inherited hurt logic.
        if (source.is(DamageTypes.IN_WALL)) {
            return false;
        }
        return super.hurt(source, amount);
    }
}
