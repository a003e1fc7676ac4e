/*
 * A homing missile minion. Each server tick it checks for an entity along its motion. Hitting an
 * eligible living thing deals true damage of a quarter of its max health, credited to the owner
 * when known, and then the missile disappears. Otherwise it moves with drag, turns toward its own
 * stored target and is removed at age 300.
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

public class LegacyCthulhuMissileEntity extends LegacyCthulhuMinionEntity {

	/**
	 * This field holds the target, and setTarget writes only here, not to the inherited mob
	 * target.
	 */
	private LivingEntity target;

	public LegacyCthulhuMissileEntity(EntityType<? extends LegacyCthulhuMissileEntity> type, Level level) {
		super(type, level);
		noPhysics = false;
		setNoGravity(true);
	}

	public static AttributeSupplier.Builder createAttributes() {
		return createMinionAttributes(100.0, 15.0, 1.5);
	}

	@Override
	protected void registerGoals() {
	}

	@Override
	public void setTarget(LivingEntity target) {
		this.target = target;
	}

	@Override
	public void tick() {
		// The velocity is sanitized and zeroed before the inherited tick, then restored right
		// after.
		Vec3 motion = sanitizeCthulhuMotion(getDeltaMovement());
		setDeltaMovement(Vec3.ZERO);
		super.tick();
		if (isRemoved()) {
			return;
		}
		setDeltaMovement(motion);

		if (!level().isClientSide) {
			// The hit test reads the current velocity, so the restore above must come before it.
			HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this,
				candidate -> candidate.isAlive() && candidate.isPickable() && candidate != this);
			// If the entity hit is not living, or may not be damaged, it is ignored and the
			// missile flies on.
			if (hit instanceof EntityHitResult entityHit && entityHit.getEntity() instanceof LivingEntity living
				&& canDamage(living)) {
				LegacyCthulhuEntity owner = getOwner();
				// A target with 40 max health takes 10.
				LegacyEffectEvents.dealTrueDamage(owner != null ? owner : this, living, living.getMaxHealth() * 0.25F);
				discard();
				return;
			}
		}

		move(MoverType.SELF, motion);
		setDeltaMovement(motion.scale(isInWater() ? 0.8 : 0.99));
		updateCthulhuRotationFromMovement();

		// Each tick the missile keeps 90% of its velocity and adds 0.5 toward the target. In a
		// straight chase in air this settles near 0.5 / (1 − 0.99 × 0.9) ≈ 4.6 blocks per tick.
		if (!level().isClientSide && target != null && target.isAlive()) {
			Vec3 direction = target.position().subtract(position());
			// Steering is skipped when the missile is practically at the target's position.
			if (direction.lengthSqr() > 1.0E-8) {
				setDeltaMovement(getDeltaMovement().scale(0.9).add(direction.normalize().scale(0.5)));
			}
		}

		if (tickCount >= 300) {
			discard();
		}
	}

	/**
	 * The owner, all minions and all Cthulhu entities are left out.
	 */
	private boolean canDamage(LivingEntity candidate) {
		return candidate.isAlive() && candidate != getOwner() && !(candidate instanceof LegacyCthulhuMinionEntity)
			&& !(candidate instanceof LegacyCthulhuEntity);
	}
}
