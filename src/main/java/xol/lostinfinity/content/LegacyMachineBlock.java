/*
 * Implements one block class shared by several machine blocks, each backed by a block entity from
 * LegacyBlockEntities, with behaviour chosen by comparing the state against named content blocks.
 * On the server it attaches a tick callback only for blocks whose registry path is listed as a
 * machine. It plays a sound when the nebulous beacon is placed. On right-click it either consumes
 * the held item to start a machine action or writes the clicked position into a remote item's
 * data. When the block is replaced by a different block, machines flagged for inventory drops
 * spill their contents before the block entity goes away.
 */
package xol.lostinfinity.content;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

import xol.lostinfinity.compat.LegacyItemStackData;

class LegacyMachineBlock extends BaseEntityBlock {
    LegacyMachineBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        // The block has no configurable properties to serialize, so the codec always yields this
        // same instance.
        return MapCodec.unit(this);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos position, BlockState state) {
        // LegacyBlockEntities picks the concrete block entity from the position and state.
        return LegacyBlockEntities.create(position, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level,
            BlockState state,
            BlockEntityType<T> type
    ) {
        // Ticking is decided per registry path, so one block class can serve both ticking and
        // non-ticking machines; a block with no key gets no ticker.
        ResourceLocation key = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        boolean tickedMachine = key != null && LegacyBlockEntities.isMachineBlock(key.getPath());
        // Client levels and non-machine blocks get no ticker, so serverTick only runs on the
        // server.
        if (level.isClientSide || !tickedMachine) {
            return null;
        }
        return (ticker, pos, movingState, entity) -> {
            // Both pattern checks guard the casts: the callback is typed by the generic T, so a
            // block entity of another class at this position is skipped.
            if (ticker instanceof ServerLevel serverLevel
                    && entity instanceof LegacyMachineBlockEntity machine) {
                machine.serverTick(serverLevel);
            }
        };
    }

    @Override
    public void setPlacedBy(
            Level level,
            BlockPos position,
            BlockState state,
            @Nullable LivingEntity placer,
            ItemStack stack
    ) {
        super.setPlacedBy(level, position, state, placer, stack);
        // The sound plays only on the server; a null player argument sends it to every nearby
        // player, the placer included.
        if (level.isClientSide) {
            return;
        }
        if (state.is(LegacyContent.block("nebulous_beacon"))) {
            SoundEvent doom = LegacyContent.sound("impending_doom");
            // A null sound is skipped, so placement stays silent.
            if (doom != null) {
                // A volume of 3.0 lets the sound carry further than the default range; a pitch of
                // 1.0 leaves it unchanged.
                level.playSound(null, position, doom, SoundSource.PLAYERS, 3.0F, 1.0F);
            }
        }
    }

    public InteractionResult use(
            BlockState state,
            Level level,
            BlockPos position,
            Player player,
            InteractionHand hand,
            BlockHitResult hit
    ) {
        // Each branch needs the right block, the right held item and a machine block entity. The
        // item is consumed only on the server, while both sides report success so the client shows
        // the swing.
        if (state.is(LegacyContent.block("circuit_calibrator"))
                && player.getItemInHand(hand).is(LegacyContent.item("time_trigger"))
                && level.getBlockEntity(position) instanceof LegacyMachineBlockEntity machine) {
            if (!level.isClientSide) {
                machine.startCircuitGame(player);
                // Shrinking after startCircuitGame spends one time trigger per started game; a
                // stack of one is emptied.
                player.getItemInHand(hand).shrink(1);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        if (state.is(LegacyContent.block("drill_console"))
                && player.getItemInHand(hand).is(LegacyContent.item("external_clovinite_battery"))
                && level.getBlockEntity(position) instanceof LegacyMachineBlockEntity machine) {
            if (!level.isClientSide) {
                machine.activateDrill(player);
                player.getItemInHand(hand).shrink(1);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        // Each remote item binds only to its matching machine block.
        ItemStack remote = player.getItemInHand(hand);
        // Stays null for any other held item, which then falls through to PASS.
        String targetBlock = null;
        if (remote.getItem() == LegacyContent.item("darkworld_remote")) {
            targetBlock = "darkworld_converter";
        } else if (remote.getItem() == LegacyContent.item("tentacle_remote")) {
            targetBlock = "tentacle_synthesizer";
        } else if (remote.getItem() == LegacyContent.item("micro_remote")) {
            targetBlock = "micro_rocket";
        }
        // bindRemote runs on both client and server once block and item match; a false result
        // leaves the remote untouched and returns PASS.
        if (targetBlock != null && state.is(LegacyContent.block(targetBlock))
                && level.getBlockEntity(position) instanceof LegacyMachineBlockEntity machine
                && machine.bindRemote(player)) {
            if (!level.isClientSide) {
                // The coordinates are stored as three separate ints under fixed keys, so whatever
                // reads the remote must use the same BlockStoredX/Y/Z names. Binding again
                // overwrites the previous target.
                CompoundTag tag = LegacyItemStackData.getOrCreate(remote);
                tag.putInt("BlockStoredX", position.getX());
                tag.putInt("BlockStoredY", position.getY());
                tag.putInt("BlockStoredZ", position.getZ());
                // Passing true shows the message above the hotbar instead of in chat.
                player.displayClientMessage(Component.literal("Remote bound to "
                    + position.getX() + "," + position.getY() + "," + position.getZ()), true);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        // PASS lets other handlers, such as the item's own use, act on the click.
        return InteractionResult.PASS;
    }

    @Override
    public void onRemove(
            BlockState state,
            Level level,
            BlockPos position,
            BlockState newState,
            boolean movedByPiston
    ) {
        // The block check skips state changes within the same block, so only real removal or
        // replacement drops items.
        if (!state.is(newState.getBlock()) && LegacyBlockEntities.dropsInventory(state.getBlock())) {
            BlockEntity blockEntity = level.getBlockEntity(position);
            if (blockEntity instanceof LegacyMachineBlockEntity machine) {
                machine.dropInventoryContents(level);
                // Neighbours such as comparators are told the output signal changed after the
                // inventory empties.
                level.updateNeighbourForOutputSignal(position, state.getBlock());
            }
        }
        // The super call comes last because it removes the block entity, which the drop step above
        // still reads.
        super.onRemove(state, level, position, newState, movedByPiston);
    }
}
