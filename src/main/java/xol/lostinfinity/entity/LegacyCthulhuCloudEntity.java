/*
 * A gas cloud minion that lives for 300 ticks on the server. It spreads particles, and once a
 * second it hurts every living thing close by except its owner and other minions: it deals true
 * damage, adds two effects and plays a whisper sound. While it has a living target it glides
 * toward it; otherwise it sometimes takes a random step. The constructor makes it pass through
 * blocks, float and ignore damage.
 */
package xol.lostinfinity.entity;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyEffectEvents;
import xol.lostinfinity.content.LegacyParticleEffects;
import xol.lostinfinity.content.LegacyWorldContent;

public class LegacyCthulhuCloudEntity extends LegacyCthulhuMinionEntity {

	public LegacyCthulhuCloudEntity(EntityType<? extends LegacyCthulhuCloudEntity> type, Level level) {
		super(type, level);
		noPhysics = true;
		setNoGravity(true);
		setInvulnerable(true);
	}

	public static AttributeSupplier.Builder createAttributes() {
		return createMinionAttributes(100.0, 5.0, 0.05);
	}

	@Override
	protected void registerGoals() {
	}

	@Override
	public void tick() {
		super.tick();
		// Everything below runs only on the server; the client just shows the position it is sent.
		if (level().isClientSide) {
			return;
		}

		clearFire();
		// This fires every fourth tick, starting at tick 1 (1, 5, 9, …), and picks one of the two
		// colours at random for each burst.
		if (tickCount % 4 == 1 && level() instanceof ServerLevel serverLevel) {
			LegacyParticleEffects.sendNamed(serverLevel, random.nextBoolean() ? "cloud_green" : "cloud_purple", getX(), getY(), getZ(),
				50, 3.5, 1.25, 3.5, 0.0);
		}

		LegacyCthulhuEntity owner = getOwner();
		// Pulses fall on ticks 1, 21, 41 and so on, and the box is grown by 3 blocks each way. If
		// there is no owner, the owner check matches nothing, so only minions are left out.
		if (tickCount % 20 == 1) {
			for (LivingEntity target : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(3.0),
				candidate -> candidate.isAlive() && candidate != owner && !(candidate instanceof LegacyCthulhuMinionEntity))) {
				// Damage scales with max health, not current health: a target with 20 max health
				// loses 5 per pulse.
				LegacyEffectEvents.dealTrueDamage(this, target, target.getMaxHealth() * 0.25F);
				// Both effects last 100 ticks at amplifier 3, and each is skipped when its holder
				// cannot be found.
				addEffect(target, "plague", 100, 3);
				addEffect(target, "contagious", 100, 3);
				// The sound index is drawn from 0 to 4, and a missing sound is skipped.
				SoundEvent whisper = LegacyContent.whisper(random.nextInt(5));
				if (whisper != null) {
					level().playSound(null, target.blockPosition(), whisper, SoundSource.PLAYERS, 1.5F,
						0.6F + 0.4F * random.nextFloat());
				}
			}
		}

		LivingEntity target = getTarget();
		// A dead target is dropped so the movement below falls back to wandering.
		if (target != null && !target.isAlive()) {
			setTarget(null);
			target = null;
		}

		if (target != null && target.isAlive()) {
			// Each tick it covers 4% of the remaining gap, so it slows as it closes in; at 10
			// blocks away it moves 0.4.
			Vec3 motion = target.position().subtract(position()).scale(0.04);
			setDeltaMovement(motion);
			move(MoverType.SELF, motion);
		} else if (tickCount % 40 == 1 && random.nextBoolean()) {
			Vec3 motion = new Vec3(random.nextDouble() - 0.5, random.nextDouble() - 0.5, random.nextDouble() - 0.5)
				.scale(0.75);
			setDeltaMovement(motion);
			move(MoverType.SELF, motion);
		}

		// The cloud is removed exactly at age 300.
		if (tickCount == 300) {
			discard();
		}
	}

	/**
	 * Effects are added with ambient, visible and icon flags all off.
	 */
	private void addEffect(LivingEntity target, String id, int duration, int amplifier) {
		Holder<MobEffect> effect = LegacyWorldContent.effectHolder(id);
		if (effect != null) {
			target.addEffect(new MobEffectInstance(effect, duration, amplifier, false, false, false));
		}
	}
}
