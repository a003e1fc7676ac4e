/*
 * A tentacle variant with gravity, upright (not inverted), sized 9.25 and with no lifetime limit,
 * which exists only while its owner is alive. It keeps the inherited contact damage. It also runs
 * a 600-tick cycle: at tick 580 of each cycle it plays a death animation, and at each multiple of
 * 600 it plays a spawn animation and jumps to a random surface point 64 blocks from its owner.
 */
package xol.lostinfinity.entity;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

public class LegacyCthulhuTentaclePersistEntity extends LegacyCthulhuTentacleEntity {
    public LegacyCthulhuTentaclePersistEntity(EntityType<? extends LegacyCthulhuTentaclePersistEntity> type, Level level) {
        super(type, level);
        this.noPhysics = false;
        this.setNoGravity(false);
        this.setInverted(false);
        // A size of 9.25 gives a hitbox 13.875 wide and about 90.19 tall.
        this.setSize(9.25F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createMinionAttributes(100.0D, 10.0D, 0.5D);
    }

    @Override
    protected void registerGoals() {
    }

    @Override
    protected boolean hasFiniteLifetime() {
        return false;
    }

    @Override
    public void tick() {
        // The superclass tick runs the contact damage first; its lifetime branch never fires here
        // because hasFiniteLifetime is false.
        super.tick();
        if (this.level().isClientSide) {
            return;
        }

        LegacyCthulhuEntity owner = this.getOwner();
        // The tentacle removes itself as soon as its owner is missing or dead.
        if (owner == null || !owner.isAlive()) {
            this.discard();
            return;
        }

        // The death animation at 580 leads into the spawn animation and teleport 20 ticks later,
        // at the next multiple of 600.
        if (this.tickCount % 600 == 580) {
            this.triggerRecoveredAnimation("death", 0.5F, (byte) 111);
        } else if (this.tickCount % 600 == 0) {
            this.triggerRecoveredAnimation("spawn", 0.5F, (byte) 110);
            this.teleportRandom();
        }
    }

    /**
     * Sends entity event 105 to clients, and only from the server side.
     */
    public void cast() {
        if (!this.level().isClientSide) {
            this.level().broadcastEntityEvent(this, (byte) 105);
        }
    }

    public void teleportRandom() {
        LegacyCthulhuEntity owner = this.getOwner();
        if (owner == null) {
            return;
        }
        // The angle is only used when the random square offset is too short to normalize.
        float angle = this.level().random.nextFloat() * (float) Math.PI * 2.0F;
        double xOffset = this.level().random.nextFloat() - 0.5D;
        double zOffset = this.level().random.nextFloat() - 0.5D;
        double length = Math.sqrt(xOffset * xOffset + zOffset * zOffset);
        if (length < 1.0E-8D) {
            xOffset = Math.cos(angle);
            zOffset = Math.sin(angle);
            length = 1.0D;
        }
        // Dividing by the length makes the horizontal distance from the owner exactly 64 blocks.
        // For example, an offset of (0.3, 0.4) has length 0.5 and lands at owner + (38.4, 51.2).
        double x = owner.getX() + xOffset / length * 64.0D;
        double z = owner.getZ() + zOffset / length * 64.0D;
        // Y is taken from the WORLD_SURFACE heightmap at the target column, so the tentacle lands
        // on top of whatever is highest there.
        int y = this.level().getHeight(Heightmap.Types.WORLD_SURFACE, Mth.floor(x), Mth.floor(z));
        this.moveTo(x, y, z, this.level().random.nextFloat() * 360.0F, 0.0F);
    }
}
