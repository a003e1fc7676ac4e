/*
 * A meteor minion that flies on its own stored velocity, slowing from drag each tick. When a block
 * lies on its path, it triggers an impact: explosion particles on the client and a sound on the
 * server. Every 5 ticks the server deals true damage of 10% of max health to nearby living things,
 * except the owner, other minions and Cthulhu entities. It is removed below y 0 or at age 300, and
 * the client also trails particles behind it.
 */
package xol.lostinfinity.entity;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyEffectEvents;
import xol.lostinfinity.content.LegacyWorldContent;

public class LegacyCthulhuMeteorEntity extends LegacyCthulhuMinionEntity {

	public LegacyCthulhuMeteorEntity(EntityType<? extends LegacyCthulhuMeteorEntity> type, Level level) {
		super(type, level);
		noPhysics = false;
		setNoGravity(true);
		setInvulnerable(true);
	}

	public static AttributeSupplier.Builder createAttributes() {
		return createMinionAttributes(100.0, 20.0, 1.0);
	}

	@Override
	protected void registerGoals() {
	}

	@Override
	public void tick() {
		// The velocity is sanitized and zeroed before the inherited tick, so that tick has no
		// velocity to move the entity with. It is restored right after.
		Vec3 motion = sanitizeCthulhuMotion(getDeltaMovement());
		setDeltaMovement(Vec3.ZERO);
		super.tick();
		// The inherited tick may already have removed the entity, and then nothing more should
		// run.
		if (isRemoved()) {
			discard();
			return;
		}
		setDeltaMovement(motion);

		BlockHitResult blockHit = null;
		// The ray test is skipped when the meteor is nearly still, with a speed below 1e-4.
		if (motion.lengthSqr() > 1.0E-8) {
			// The ray runs from the current position to where this tick's motion leads. It checks
			// block colliders only and ignores fluids. A hit only plays effects here.
			blockHit = level().clip(new ClipContext(position(), position().add(motion),
				ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
			if (blockHit.getType() == HitResult.Type.BLOCK) {
				impactBlock();
			}
		}

		move(MoverType.SELF, motion);
		// Drag keeps 99% of the speed in air and 80% in water; for example, a speed of 1.0 becomes
		// 0.99 the next tick.
		setDeltaMovement(motion.scale(isInWater() ? 0.8 : 0.99));
		updateCthulhuRotationFromMovement();

		// Removal ends the tick so that no damage is dealt after discard.
		if (getY() < 0.0 || tickCount >= 300) {
			discard();
			return;
		}

		if (level().isClientSide) {
			spawnMeteorParticles();
		}

		// The box is grown by 4 blocks. A target with 200 max health takes 20 every 5 ticks.
		if (!level().isClientSide && tickCount % 5 == 0) {
			for (LivingEntity target : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(4.0),
				candidate -> candidate.isAlive() && candidate != getOwner()
					&& !(candidate instanceof LegacyCthulhuMinionEntity)
					&& !(candidate instanceof LegacyCthulhuEntity))) {
				LegacyEffectEvents.dealTrueDamage(this, target, target.getMaxHealth() * 0.1F);
			}
		}
	}

	private void impactBlock() {
		if (level().isClientSide) {
			// The client scatters 15 particles of each colour in a 25×4×25 box centred on the
			// meteor.
			spawnParticleBurst("explosion_red", 15, 25.0, 4.0, 25.0);
			spawnParticleBurst("explosion_orange", 15, 25.0, 4.0, 25.0);
		} else {
			// The server plays the sound at a pitch from 0.5 to 1.2, and a missing sound is
			// skipped.
			SoundEvent sound = LegacyContent.sound("asteroid_impact");
			if (sound != null) {
				level().playSound(null, blockPosition(), sound, SoundSource.NEUTRAL, 2.0F,
					0.5F + 0.7F * random.nextFloat());
			}
		}
	}

	private void spawnMeteorParticles() {
		// Three rounds of two particles give six per tick. Each one starts inside the bounding box
		// and drifts down by up to 1 and sideways by up to ±1.
		for (int index = 0; index < 3; index++) {
			spawnParticle(random.nextBoolean() ? "cosmic_explosion_type2" : "cosmic_explosion_type4",
				getX() + (random.nextDouble() - 0.5) * getBbWidth(),
				getY() + random.nextDouble() * getBbHeight() - 0.25,
				getZ() + (random.nextDouble() - 0.5) * getBbWidth(),
				(random.nextDouble() - 0.5) * 2.0,
				-random.nextDouble(),
				(random.nextDouble() - 0.5) * 2.0);
			spawnParticle(random.nextBoolean() ? "generic_dot_green" : "generic_dot_purple",
				getX() + (random.nextDouble() - 0.5) * getBbWidth(),
				getY() + random.nextDouble() * getBbHeight() - 0.25,
				getZ() + (random.nextDouble() - 0.5) * getBbWidth(),
				(random.nextDouble() - 0.5) * 2.0,
				-random.nextDouble(),
				(random.nextDouble() - 0.5) * 2.0);
		}
	}

	/**
	 * An unknown particle id spawns nothing.
	 */
	private void spawnParticleBurst(String id, int count, double spreadX, double spreadY, double spreadZ) {
		SimpleParticleType particle = LegacyWorldContent.particle(id);
		if (particle == null) {
			return;
		}

		for (int index = 0; index < count; index++) {
			// Each offset falls within half the spread either side of the centre.
			level().addParticle(particle,
				getX() + (random.nextDouble() - 0.5) * spreadX,
				getY() + (random.nextDouble() - 0.5) * spreadY,
				getZ() + (random.nextDouble() - 0.5) * spreadZ,
				0.0, 0.0, 0.0);
		}
	}

	private void spawnParticle(String id, double x, double y, double z, double velocityX, double velocityY, double velocityZ) {
		SimpleParticleType particle = LegacyWorldContent.particle(id);
		if (particle != null) {
			level().addParticle(particle, x, y, z, velocityX, velocityY, velocityZ);
		}
	}
}
