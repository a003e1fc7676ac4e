package xol.lostinfinity.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import xol.lostinfinity.content.LegacyEffectEvents;
import xol.lostinfinity.content.LegacyMob;

/**
 * Stationary, invulnerable hazard that lives 300 ticks and only while its owner lives. It pulls
 * players within 16 blocks toward its centre, harder the closer they are, and every 10 ticks
 * those within 2 blocks take a tenth of their max health as true damage.
 */
public class LegacyCthulhuBlackHoleEntity extends LegacyCthulhuMinionEntity {

	@SuppressWarnings("unchecked")
	public LegacyCthulhuBlackHoleEntity(EntityType<? extends LegacyMob> type, Level level) {
		super((EntityType<? extends LegacyCthulhuMinionEntity>) type, level);
		noPhysics = true;
		setNoGravity(true);
		setInvulnerable(true);
	}

	@Override
	protected void registerGoals() {
	}

	@Override
	public void tick() {
		super.tick();
		setDeltaMovement(Vec3.ZERO);
		if (level().isClientSide) {
			return;
		}
		LegacyCthulhuEntity owner = getOwner();
		// Checked before any pull, so the tick that removes it pulls and hurts no one.
		if (owner == null || !owner.isAlive() || tickCount >= 300) {
			discard();
			return;
		}

		Vec3 centre = position().add(0.0, getBbHeight() * 0.5, 0.0);
		// The search box is square, so its corners reach past 16 blocks, where the pull is weaker
		// still.
		for (Player player : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(16.0),
			candidate -> candidate.isAlive() && !candidate.isSpectator())) {
			Vec3 pull = centre.subtract(player.position());
			double distance = pull.length();
			if (distance < 2.0) {
				// Only ticks divisible by 10 hurt; a 20-health player loses 2 per hit.
				if (tickCount % 10 == 0) {
					LegacyEffectEvents.dealTrueDamage(this, player, player.getMaxHealth() * 0.1F);
				}
				continue;
			}
			// 0.1 blocks per tick toward the centre at 16 blocks, 0.8 at 2 blocks.
			player.setDeltaMovement(player.getDeltaMovement().add(pull.scale(1.6 / (distance * distance))));
			// Marks the player so the changed velocity is sent to the client.
			player.hurtMarked = true;
		}
	}

	@Override
	public boolean isPushable() {
		return false;
	}
}
