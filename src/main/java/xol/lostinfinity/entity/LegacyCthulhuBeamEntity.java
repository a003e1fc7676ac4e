package xol.lostinfinity.entity;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import xol.lostinfinity.content.LegacyEffectEvents;
import xol.lostinfinity.content.LegacyMob;

/**
 * Fixed straight beam. It charges for 14 ticks, then for 20 ticks every living target its ray
 * reaches, up to 64 blocks and never through a solid block, takes a quarter of its max health as
 * true damage, once per beam; it is removed on its 40th tick.
 */
public class LegacyCthulhuBeamEntity extends LegacyCthulhuMinionEntity {

	private static final EntityDataAccessor<Float> DIRECTION_X = SynchedEntityData.defineId(LegacyCthulhuBeamEntity.class, EntityDataSerializers.FLOAT);
	private static final EntityDataAccessor<Float> DIRECTION_Y = SynchedEntityData.defineId(LegacyCthulhuBeamEntity.class, EntityDataSerializers.FLOAT);
	private static final EntityDataAccessor<Float> DIRECTION_Z = SynchedEntityData.defineId(LegacyCthulhuBeamEntity.class, EntityDataSerializers.FLOAT);
	public static final double RANGE = 64.0;

	/**
	 * Each target is added once and never removed, so a beam damages it at most once over its 40
	 * ticks.
	 */
	private final Set<LivingEntity> struck = new HashSet<>();

	// Registered both as a mob and under its own type, so any entity type of the family is taken.
	@SuppressWarnings("unchecked")
	public LegacyCthulhuBeamEntity(EntityType<? extends LegacyMob> type, Level level) {
		super((EntityType<? extends LegacyCthulhuMinionEntity>) type, level);
		noPhysics = true;
		setNoGravity(true);
		setInvulnerable(true);
	}

	public static AttributeSupplier.Builder createAttributes() {
		return createMinionAttributes(100.0, 0.0, 0.0);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		// Until setDirection is called the beam points along +X.
		builder.define(DIRECTION_X, 1.0F).define(DIRECTION_Y, 0.0F).define(DIRECTION_Z, 0.0F);
	}

	@Override
	protected void registerGoals() {
	}

	/** Any length is accepted and normalized; a zero vector keeps the old direction. */
	public void setDirection(double x, double y, double z) {
		Vec3 direction = new Vec3(x, y, z).normalize();
		// Vec3.normalize also yields the zero vector for very short inputs, so those are ignored
		// too.
		if (direction.equals(Vec3.ZERO)) {
			return;
		}
		entityData.set(DIRECTION_X, (float)direction.x);
		entityData.set(DIRECTION_Y, (float)direction.y);
		entityData.set(DIRECTION_Z, (float)direction.z);
	}

	/** Synced, so the client draws the same ray. */
	public Vec3 getBeamDirection() {
		return new Vec3(entityData.get(DIRECTION_X), entityData.get(DIRECTION_Y), entityData.get(DIRECTION_Z));
	}

	@Override
	public void tick() {
		super.tick();
		// Velocity is cleared on both sides every tick so the beam never drifts from its origin.
		setDeltaMovement(Vec3.ZERO);
		if (level().isClientSide) {
			return;
		}
		// Ticks 14 to 33 inclusive, 20 striking ticks; nothing strikes during charge-up or on the
		// client.
		if (tickCount >= 14 && tickCount < 34) {
			strikeAlongRay();
		}
		// Ticks 34 to 39 do nothing, then the beam goes on tick 40.
		if (tickCount >= 40) {
			discard();
		}
	}

	private void strikeAlongRay() {
		Vec3 start = position();
		Vec3 direction = getBeamDirection();
		LegacyCthulhuEntity owner = getOwner();
		// The search box spans origin to far end, grown by 2 so bodies off the exact line are
		// found; owner, minions and Cthulhu are never struck.
		for (LivingEntity target : level().getEntitiesOfClass(LivingEntity.class, new AABB(start, start.add(direction.scale(RANGE))).inflate(2.0),
			candidate -> candidate.isAlive() && candidate != owner && !struck.contains(candidate)
				&& !(candidate instanceof LegacyCthulhuMinionEntity) && !(candidate instanceof LegacyCthulhuEntity))) {
			// The point of the ray nearest the target's centre must lie within half its larger size
			// plus half a block.
			Vec3 centre = target.position().add(0.0, target.getBbHeight() * 0.5, 0.0);
			// The projection is clamped to the segment: a centre 70 blocks along maps to the
			// 64-block end, one behind the origin to the origin.
			Vec3 nearest = start.add(direction.scale(Mth.clamp(centre.subtract(start).dot(direction), 0.0, RANGE)));
			// For a body 0.6 wide and 1.8 tall the allowance is 0.9 + 0.5 = 1.4 blocks.
			if (nearest.distanceTo(centre) > Math.max(target.getBbWidth(), target.getBbHeight()) * 0.5 + 0.5) {
				continue;
			}
			// A solid block between the beam's origin and that point shields the target.
			if (level().clip(new ClipContext(start, nearest, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
				.getType() == HitResult.Type.BLOCK) {
				continue;
			}
			struck.add(target);
			// Credited to the owner when there is one; a 20-health target loses 5.
			LegacyEffectEvents.dealTrueDamage(owner != null ? owner : this, target, target.getMaxHealth() * 0.25F);
		}
	}

	@Override
	public boolean isPickable() {
		return false;
	}

	@Override
	public boolean isPushable() {
		return false;
	}

	/** A 40-tick beam is never saved, so a reload cannot fire it along a lost direction. */
	@Override
	public boolean shouldBeSaved() {
		return false;
	}
}
