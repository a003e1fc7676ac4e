// Stand-in for Minecraft's entity (host class): position, rotation, motion, box, id, tags, synced and saved data; its tick lets the blocks it is inside act on it, plain, for building and running the mod.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import javax.annotation.Nullable;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

public class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData = new CompoundTag();
    private double x;
    private double y;
    private double z;
    public double xo;
    public double yo;
    public double zo;
    public double xOld;
    public double yOld;
    public double zOld;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private EntityDimensions dimensions;
    private AABB bb;
    private boolean onGround;
    private boolean noGravity;
    private boolean shiftKeyDown;
    private boolean invulnerable;
    private boolean invisible;
    private boolean glowingTag;
    private int remainingFireTicks;
    @Nullable
    private Component customName;
    @Nullable
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    @Nullable
    private RemovalReason removalReason;
    public boolean hurtMarked;
    public boolean hasImpulse;
    public boolean noPhysics;
    public boolean noCulling;
    public float fallDistance;
    public int invulnerableTime;
    public int tickCount;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        dimensions = type.getDimensions();
        bb = dimensions.makeBoundingBox(0.0, 0.0, 0.0);
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        entityData = builder.build();
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    protected void setLevel(Level level) {
        this.level = level;
    }

    @Nullable
    public MinecraftServer getServer() {
        return level.getServer();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public RandomSource getRandom() {
        return random;
    }

    // Position, rotation and motion

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public int getBlockX() {
        return blockPosition().getX();
    }

    public int getBlockZ() {
        return blockPosition().getZ();
    }

    public ChunkPos chunkPosition() {
        return new ChunkPos(blockPosition());
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        bb = dimensions.makeBoundingBox(x, y, z);
    }

    public void setPos(Vec3 position) {
        setPos(position.x, position.y, position.z);
    }

    protected void reapplyPosition() {
        setPos(x, y, z);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setOldPosAndRot(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        yRotO = yRot;
        xRotO = xRot;
        setPos(x, y, z);
    }

    public void moveTo(double x, double y, double z) {
        moveTo(x, y, z, yRot, xRot);
    }

    public void moveTo(Vec3 position) {
        moveTo(position.x, position.y, position.z);
    }

    /** Moves to the bottom centre of the block. */
    public void moveTo(BlockPos position, float yRot, float xRot) {
        moveTo(position.getX() + 0.5, position.getY(), position.getZ() + 0.5, yRot, xRot);
    }

    private void setOldPosAndRot(double x, double y, double z) {
        xo = xOld = x;
        yo = yOld = y;
        zo = zOld = z;
    }

    public void teleportTo(double x, double y, double z) {
        moveTo(x, y, z);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    protected void setRot(float yRot, float xRot) {
        setYRot(yRot % 360.0F);
        setXRot(xRot % 360.0F);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public void push(double x, double y, double z) {
        setDeltaMovement(deltaMovement.add(x, y, z));
        hasImpulse = true;
    }

    /** Pushes both entities apart, as overlapping entities do. */
    public void push(Entity other) {
        // Unlike Minecraft, no check here skips entities riding the same vehicle, entities with
        // noPhysics, vehicles or entities that are not pushable; both sides get pushed.
        double dx = other.x - x;
        double dz = other.z - z;
        double distance = Math.max(Math.abs(dx), Math.abs(dz));
        if (distance >= 0.01) {
            distance = Math.sqrt(distance);
            double scale = Math.min(1.0, 1.0 / distance) / distance * 0.05;
            push(-dx * scale, 0.0, -dz * scale);
            other.push(dx * scale, 0.0, dz * scale);
        }
    }

    /** Moves by the offset; nothing collides here. */
    public void move(MoverType type, Vec3 offset) {
        setPos(x + offset.x, y + offset.y, z + offset.z);
    }

    /** Adds the input, turned by the entity's yaw and scaled to the speed, to the motion. */
    public void moveRelative(float speed, Vec3 input) {
        double length = input.lengthSqr();
        if (length < 1.0E-7) {
            return;
        }
        Vec3 scaled = (length > 1.0 ? input.normalize() : input).scale(speed);
        double sin = Math.sin(Math.toRadians(yRot));
        double cos = Math.cos(Math.toRadians(yRot));
        setDeltaMovement(deltaMovement.add(scaled.x * cos - scaled.z * sin, scaled.y, scaled.z * cos + scaled.x * sin));
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    protected double getDefaultGravity() {
        return 0.0;
    }

    public double getGravity() {
        return noGravity ? 0.0 : getDefaultGravity();
    }

    public float maxUpStep() {
        return 0.0F;
    }

    public BlockPos getBlockPosBelowThatAffectsMyMovement() {
        return BlockPos.containing(x, bb.minY - 0.5000001, z);
    }

    // Size and view

    public EntityDimensions getDimensions(Pose pose) {
        return type.getDimensions();
    }

    public void refreshDimensions() {
        dimensions = getDimensions(Pose.STANDING);
        reapplyPosition();
    }

    public AABB getBoundingBox() {
        return bb;
    }

    public float getBbWidth() {
        return dimensions.width();
    }

    public float getBbHeight() {
        return dimensions.height();
    }

    public float getEyeHeight() {
        return dimensions.height() * 0.85F;
    }

    public double getEyeY() {
        return y + getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, getEyeY(), z);
    }

    public Vec3 getLookAngle() {
        return getViewVector(1.0F);
    }

    public Vec3 getViewVector(float partialTick) {
        // partialTick is ignored and the current rotation is used, unlike Minecraft, which blends
        // from the previous tick's rotation when partialTick is below 1.
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /** Turns the entity to face the target from its eyes or feet. */
    public void lookAt(EntityAnchorArgument.Anchor anchor, Vec3 target) {
        Vec3 from = anchor == EntityAnchorArgument.Anchor.EYES ? getEyePosition() : position();
        double dx = target.x - from.x;
        double dy = target.y - from.y;
        double dz = target.z - from.z;
        // The angles are not wrapped into -180 to 180 degrees here, unlike Minecraft, which wraps
        // both.
        setXRot((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
        setYRot((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F);
        xRotO = getXRot();
        yRotO = getYRot();
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 position) {
        return distanceToSqr(position.x, position.y, position.z);
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.x, other.y, other.z);
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    // State flags

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isCrouching() {
        return shiftKeyDown;
    }

    public boolean isDescending() {
        return shiftKeyDown;
    }

    /** No fluids are simulated, so nothing swims. */
    public boolean isSwimming() {
        return false;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean isPushable() {
        return false;
    }

    public boolean canBeCollidedWith() {
        return false;
    }

    public boolean isAttackable() {
        return true;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public void setGlowingTag(boolean glowing) {
        // Only stored; nothing here reads it, unlike Minecraft, where the flag makes the entity
        // glow.
        glowingTag = glowing;
    }

    public void setRemainingFireTicks(int ticks) {
        remainingFireTicks = ticks;
    }

    public void clearFire() {
        remainingFireTicks = 0;
    }

    /** Whether the entity stood in a water block at the start of its last tick. */
    public boolean isInWater() {
        return wasTouchingWater;
    }

    /** Nothing is ever in lava here. */
    public boolean isInLava() {
        return false;
    }

    public double getFluidHeight(TagKey<Fluid> fluid) {
        // Always 0 in this stub, unlike Minecraft, which gives how deep the entity stands in that
        // fluid.
        return 0.0;
    }

    public boolean is(Entity other) {
        return this == other;
    }

    public boolean isMultipartEntity() {
        return false;
    }

    /** Nothing is sent to clients here. */
    @Nullable
    public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity tracker) {
        return null;
    }

    public boolean shouldBeSaved() {
        return !isRemoved() || removalReason.shouldSave();
    }

    // Names and teams

    public Component getName() {
        // Without a custom name this falls back to the type's id as literal text, unlike
        // Minecraft, which uses the type's translated name.
        return customName != null ? customName : Component.literal(type.toString());
    }

    public Component getDisplayName() {
        return getName();
    }

    @Nullable
    public Component getCustomName() {
        return customName;
    }

    public void setCustomName(@Nullable Component name) {
        customName = name;
    }

    public String getScoreboardName() {
        return uuid.toString();
    }

    @Nullable
    public PlayerTeam getTeam() {
        return level.getScoreboard().getPlayersTeam(getScoreboardName());
    }

    public boolean isAlliedTo(Entity other) {
        PlayerTeam team = getTeam();
        return team != null && team == other.getTeam();
    }

    public SoundSource getSoundSource() {
        return SoundSource.NEUTRAL;
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        level.playSound(null, x, y, z, sound, getSoundSource(), volume, pitch);
    }

    /** Only players keep the messages sent to them. */
    public void sendSystemMessage(Component message) {
    }

    // Riding

    public boolean startRiding(Entity vehicle, boolean force) {
        // The force flag is ignored and no rideability checks or mount events run, unlike
        // Minecraft, which can refuse a ride that the vehicle or rider does not allow.
        if (vehicle == this || this.vehicle == vehicle) {
            return false;
        }
        stopRiding();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    @Nullable
    public Entity getVehicle() {
        return vehicle;
    }

    // Life cycle

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    @Nullable
    public RemovalReason getRemovalReason() {
        return removalReason;
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    /** Marks the entity removed and, if it was in its level, tells the game bus that it left. */
    public void remove(RemovalReason reason) {
        if (removalReason != null) {
            return;
        }
        removalReason = reason;
        stopRiding();
        new ArrayList<>(passengers).forEach(Entity::stopRiding);
        if (level.entities().contains(this)) {
            NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(this, level));
        }
    }

    public void onAddedToLevel() {
    }

    private boolean wasTouchingWater;

    /** One tick of the entity's own; the level that runs it counts tickCount up first. */
    public void tick() {
        // Unlike Minecraft's base tick, burning only counts down here and deals no damage, and
        // falling below the world does nothing.
        xo = xOld = x;
        yo = yOld = y;
        zo = zOld = z;
        yRotO = yRot;
        xRotO = xRot;
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
        if (remainingFireTicks > 0) {
            remainingFireTicks--;
        }
        // Only the water block itself counts, so a waterlogged block is not water here, unlike
        // Minecraft, which checks the fluid and also pushes the entity along its flow.
        wasTouchingWater = level.getBlockState(blockPosition()).is(net.minecraft.world.level.block.Blocks.WATER);
        checkInsideBlocks();
    }

    /** Each block whose cell the entity's box reaches into acts on the entity, through its state. */
    protected void checkInsideBlocks() {
        AABB box = bb.inflate(-1.0E-7);
        for (BlockPos position : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
            level.getBlockState(position).entityInside(level, position, this);
        }
    }

    public void handleEntityEvent(byte event) {
    }

    public boolean causeFallDamage(float fallDistance, float damageMultiplier, DamageSource source) {
        return false;
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    /** Plain entities take no damage. */
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack) {
        return spawnAtLocation(stack, 0.0F);
    }

    @Nullable
    public ItemEntity spawnAtLocation(ItemLike item, int yOffset) {
        return spawnAtLocation(new ItemStack(item), yOffset);
    }

    /** Drops the stack as an item entity the offset above this entity's feet; null for an empty stack or on the client. */
    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        if (stack.isEmpty() || level.isClientSide) {
            return null;
        }
        ItemEntity item = new ItemEntity(level, x, y + yOffset, z, stack);
        level.addFreshEntity(item);
        return item;
    }

    // Saving

    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Position, motion and rotation go under keys of their own and tags as one newline-joined
        // string, unlike Minecraft, which writes Pos, Motion and Rotation lists and a Tags list;
        // fire and air are not saved here.
        tag.putUUID("UUID", uuid);
        tag.putDouble("X", x);
        tag.putDouble("Y", y);
        tag.putDouble("Z", z);
        tag.putDouble("MotionX", deltaMovement.x);
        tag.putDouble("MotionY", deltaMovement.y);
        tag.putDouble("MotionZ", deltaMovement.z);
        tag.putFloat("Yaw", yRot);
        tag.putFloat("Pitch", xRot);
        tag.putFloat("FallDistance", fallDistance);
        tag.putBoolean("OnGround", onGround);
        tag.putBoolean("NoGravity", noGravity);
        tag.putBoolean("Invulnerable", invulnerable);
        if (customName != null) {
            // Only the plain text is written, so load gives back the name without its style,
            // unlike Minecraft, which saves the full component.
            tag.putString("CustomName", customName.getString());
        }
        if (!tags.isEmpty()) {
            tag.putString("Tags", String.join("\n", tags));
        }
        tag.put("NeoForgeData", persistentData.copy());
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        if (tag.hasUUID("UUID")) {
            uuid = tag.getUUID("UUID");
        }
        setDeltaMovement(tag.getDouble("MotionX"), tag.getDouble("MotionY"), tag.getDouble("MotionZ"));
        setYRot(tag.getFloat("Yaw"));
        setXRot(tag.getFloat("Pitch"));
        moveTo(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"));
        fallDistance = tag.getFloat("FallDistance");
        onGround = tag.getBoolean("OnGround");
        noGravity = tag.getBoolean("NoGravity");
        invulnerable = tag.getBoolean("Invulnerable");
        customName = tag.contains("CustomName") ? Component.literal(tag.getString("CustomName")) : null;
        tags.clear();
        if (!tag.getString("Tags").isEmpty()) {
            tags.addAll(List.of(tag.getString("Tags").split("\n")));
        }
        persistentData = tag.getCompound("NeoForgeData").copy();
        readAdditionalSaveData(tag);
    }

    public enum RemovalReason {
        KILLED(true, false), DISCARDED(true, false), UNLOADED_TO_CHUNK(false, true), CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldDestroy() {
            return destroy;
        }

        public boolean shouldSave() {
            return save;
        }
    }
}
