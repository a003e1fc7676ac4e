// Stand-in for Minecraft's block state (host class): a block and its property values, plain, for building and running the mod.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;
    private final StateDefinition<Block, BlockState> definition;

    @SuppressWarnings({"unchecked", "rawtypes"})
    BlockState(Block block, Map<Property<?>, Comparable<?>> values, StateDefinition definition) {
        this.block = block;
        this.values = values;
        this.definition = definition;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean is(TagKey<Block> tag) {
        return tag.contains(BuiltInRegistries.BLOCK.getKey(block));
    }

    /**
     * Only Blocks.AIR counts as air in this stub, while Minecraft also counts cave air and void
     * air.
     */
    public boolean isAir() {
        return block == Blocks.AIR;
    }

    public Collection<Property<?>> getProperties() {
        return values.keySet();
    }

    public boolean hasProperty(Property<?> property) {
        return values.containsKey(property);
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        }
        return (T) value;
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        }
        if (!property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        }
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return definition.state(changed);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public String toString() {
        // As the host writes it: Block{id}[name=value,...].
        return block + (values.isEmpty() ? "" : values.entrySet().stream()
                .map(entry -> entry.getKey().getName() + "=" + ((Property) entry.getKey()).getName((Comparable) entry.getValue()))
                .collect(java.util.stream.Collectors.joining(",", "[", "]")));
    }

    /** The state with the property moved to its next possible value. */
    public <T extends Comparable<T>> BlockState cycle(Property<T> property) {
        List<T> possible = property.getPossibleValues();
        return setValue(property, possible.get((possible.indexOf(getValue(property)) + 1) % possible.size()));
    }

    public VoxelShape getShape(BlockGetter level, BlockPos position, CollisionContext context) {
        return block.getShape(this, level, position, context);
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos position, CollisionContext context) {
        return block.getCollisionShape(this, level, position, context);
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos position) {
        return getCollisionShape(level, position, CollisionContext.empty());
    }

    /**
     * Only the bounding box is compared here, so a shape with gaps whose bounds fill the cube
     * counts as full; Minecraft compares the shape itself with a full cube.
     */
    public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos position) {
        VoxelShape shape = getCollisionShape(level, position);
        return !shape.isEmpty() && shape.bounds().equals(new AABB(0.0D, 0.0D, 0.0D, 1.0D, 1.0D, 1.0D));
    }

    /** True when the collision shape covers the whole face on that side. */
    public boolean isFaceSturdy(BlockGetter level, BlockPos position, Direction side) {
        VoxelShape shape = getCollisionShape(level, position);
        if (shape.isEmpty()) {
            return false;
        }
        AABB box = shape.bounds();
        boolean coversX = box.minX <= 0.0D && box.maxX >= 1.0D;
        boolean coversY = box.minY <= 0.0D && box.maxY >= 1.0D;
        boolean coversZ = box.minZ <= 0.0D && box.maxZ >= 1.0D;
        return switch (side) {
            case DOWN -> box.minY <= 0.0D && coversX && coversZ;
            case UP -> box.maxY >= 1.0D && coversX && coversZ;
            case NORTH -> box.minZ <= 0.0D && coversX && coversY;
            case SOUTH -> box.maxZ >= 1.0D && coversX && coversY;
            case WEST -> box.minX <= 0.0D && coversY && coversZ;
            case EAST -> box.maxX >= 1.0D && coversY && coversZ;
        };
    }

    public boolean isSolid() {
        return !isAir() && !(block instanceof LiquidBlock) && block.properties().hasCollision();
    }

    public boolean blocksMotion() {
        return isSolid();
    }

    public float getDestroySpeed(BlockGetter level, BlockPos position) {
        return block.properties().destroyTime();
    }

    public int getLightEmission(BlockGetter level, BlockPos position) {
        return block.properties().lightEmission(this);
    }

    public boolean requiresCorrectToolForDrops() {
        return block.properties().requiresCorrectTool();
    }

    public float getFriction(LevelReader level, BlockPos position, Entity entity) {
        return block.getFriction();
    }

    public boolean canSurvive(LevelReader level, BlockPos position) {
        return block.canSurvive(this, level, position);
    }

    public BlockState updateShape(Direction direction, BlockState neighborState, LevelAccessor level, BlockPos position,
            BlockPos neighborPosition) {
        return block.updateShape(this, direction, neighborState, level, position, neighborPosition);
    }

    public boolean isRandomlyTicking() {
        return block.isRandomlyTicking(this);
    }

    public void randomTick(ServerLevel level, BlockPos position, RandomSource random) {
        block.randomTick(this, level, position, random);
    }

    public void entityInside(Level level, BlockPos position, Entity entity) {
        block.entityInside(this, level, position, entity);
    }

    /**
     * Every liquid block gives its fluid's default state here, whatever its level value, and no
     * other block gives a fluid; in Minecraft a liquid block's fluid state follows its level, and
     * waterlogged blocks give water.
     */
    public FluidState getFluidState() {
        return block instanceof LiquidBlock liquid ? liquid.getFluid().defaultFluidState() : FluidState.EMPTY;
    }
}
