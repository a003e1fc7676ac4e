/*
 * A 24 by 5 hitbox belonging to a Cthulhu entity. It sits at the parent's position, raised by a
 * fixed vertical offset, and copies the parent's rotation, but it follows the parent only when
 * updatePosition is called. Damage to the part is passed to the parent's hurtCthulhuPart, and is()
 * treats the part and the parent as one. The part has no synced data, is never saved and has no
 * spawn packet of its own.
 */
package xol.lostinfinity.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.neoforged.neoforge.entity.PartEntity;

public final class LegacyCthulhuPartEntity extends PartEntity<LegacyCthulhuEntity> {

	private static final float WIDTH = 24.0F;
	private static final float HEIGHT = 5.0F;

	private final EntityDimensions dimensions = EntityDimensions.scalable(WIDTH, HEIGHT);
	private final float yOffset;

	/**
	 * Dimensions are refreshed before the first placement, so the box built by setPos is 24 by 5.
	 */
	public LegacyCthulhuPartEntity(LegacyCthulhuEntity parent, float yOffset) {
		super(parent);
		this.yOffset = yOffset;
		this.noPhysics = true;
		this.noCulling = true;
		this.refreshDimensions();
		this.updatePosition();
	}

	public void updatePosition() {
		// The old position is set to the current one before the move, so motion is blended from
		// the last position to the new one.
		xo = getX();
		yo = getY();
		zo = getZ();
		xOld = xo;
		yOld = yo;
		zOld = zo;
		// The part shares the parent's x and z; only y is shifted by the offset.
		setPos(getParent().getX(), getParent().getY() + yOffset, getParent().getZ());
		setRot(getParent().getYRot(), getParent().getXRot());
	}

	public float getYOffset() {
		return yOffset;
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
	}

	@Override
	protected void readAdditionalSaveData(CompoundTag tag) {
	}

	@Override
	protected void addAdditionalSaveData(CompoundTag tag) {
	}

	@Override
	public EntityDimensions getDimensions(Pose pose) {
		return dimensions;
	}

	@Override
	public boolean isPickable() {
		return true;
	}

	@Override
	public boolean is(Entity entity) {
		// Checks that compare an entity against the parent also match this part.
		return entity == this || entity == getParent();
	}

	@Override
	public boolean hurt(DamageSource source, float amount) {
		// The parent decides whether the hit counts, and its answer is returned unchanged.
		return getParent().hurtCthulhuPart(this, source, amount);
	}

	@Override
	public boolean shouldBeSaved() {
		// The part is never written to saved data.
		return false;
	}

	@Override
	public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity tracker) {
		// Any request for this part's own spawn packet fails with an exception.
		throw new UnsupportedOperationException("Cthulhu parts are networked through their parent");
	}
}
