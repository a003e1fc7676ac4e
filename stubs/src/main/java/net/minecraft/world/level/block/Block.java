// Stand-in for Minecraft's block (host class): states and the hooks the mod overrides, plain, for building and running the mod.
package net.minecraft.world.level.block;

import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_ALL = 3;
    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        stateDefinition = builder.create();
        defaultBlockState = stateDefinition.any();
    }

    public float defaultDestroyTime() {
        return properties.destroyTime();
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) {
        defaultBlockState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultBlockState;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return stateDefinition;
    }

    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState();
    }

    public boolean isRandomlyTicking(BlockState state) {
        return properties.isRandomlyTicking();
    }

    /** Called by the host for blocks that tick at random; does nothing unless overridden. */
    public void randomTick(BlockState state, ServerLevel level, BlockPos position, RandomSource random) {
    }

    public void stepOn(Level level, BlockPos position, BlockState state, Entity entity) {
    }

    /** The block's own use hook (six arguments, as the mod's blocks override it). */
    protected InteractionResult use(BlockState state, Level level, BlockPos position, Player player, InteractionHand hand,
            BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }

    /** A box given in sixteenths of a block. */
    public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return Shapes.box(minX / 16.0D, minY / 16.0D, minZ / 16.0D, maxX / 16.0D, maxY / 16.0D, maxZ / 16.0D);
    }

    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos position, @Nullable BlockEntity blockEntity) {
        // The position and block entity are ignored; Minecraft builds loot parameters from both,
        // and from the tool, before rolling the block's loot table.
        return state.getBlock().getDrops(state, new LootParams.Builder(level));
    }

    public static void popResource(Level level, BlockPos position, ItemStack stack) {
        // Drops at the exact block centre and ignores the block-drop game rule, where Minecraft
        // adds a random offset and drops nothing when that rule is off.
        if (!level.isClientSide && !stack.isEmpty()) {
            level.addFreshEntity(new ItemEntity(level, position.getX() + 0.5D, position.getY() + 0.5D, position.getZ() + 0.5D, stack));
        }
    }

    /** The block item registered for this block, or air. */
    @Override
    public Item asItem() {
        for (Item item : BuiltInRegistries.ITEM) {
            if (item instanceof BlockItem blockItem && blockItem.getBlock() == this) {
                return item;
            }
        }
        return Items.AIR;
    }

    public float getFriction() {
        return properties.friction();
    }

    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
    }

    /** Without a loot table model: a block drops one of its own item unless it has no loot table. */
    public List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        Item item = asItem();
        return properties.hasNoLootTable() || item == Items.AIR ? List.of() : List.of(new ItemStack(item));
    }

    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos position, CollisionContext context) {
        return Shapes.block();
    }

    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos position, CollisionContext context) {
        return properties.hasCollision() ? getShape(state, level, position, context) : Shapes.empty();
    }

    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    public boolean skipRendering(BlockState state, BlockState adjacent, Direction side) {
        return false;
    }

    public boolean canSurvive(BlockState state, LevelReader level, BlockPos position) {
        return true;
    }

    public BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level,
            BlockPos position, BlockPos neighborPosition) {
        return state;
    }

    public void neighborChanged(BlockState state, Level level, BlockPos position, Block neighborBlock, BlockPos neighborPosition,
            boolean moving) {
    }

    protected void tick(BlockState state, ServerLevel level, BlockPos position, RandomSource random) {
    }

    /** Called by the level when the block at the position is replaced, before its block entity goes. */
    public void onRemove(BlockState state, Level level, BlockPos position, BlockState newState, boolean moving) {
    }

    public void setPlacedBy(Level level, BlockPos position, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
    }

    public void playerDestroy(Level level, Player player, BlockPos position, BlockState state, @Nullable BlockEntity blockEntity,
            ItemStack tool) {
        // Only the drops happen here; Minecraft also awards the mined statistic, adds food
        // exhaustion and passes the tool into the loot roll.
        if (level instanceof ServerLevel serverLevel) {
            getDrops(state, serverLevel, position, blockEntity).forEach(drop -> popResource(level, position, drop));
        }
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos position, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos position, Player player,
            InteractionHand hand, BlockHitResult hit) {
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }
}
