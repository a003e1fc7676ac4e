/*
 * Builds crystal blocks that send the player who completes a gate to a fixed position. Each block
 * id in the map gets its own block with its own destination, and other ids get no block. When a
 * player places one on the server and there is no key block under it, the crystal is removed and
 * given back unless the player is in creative mode. Otherwise the code scans two rows of key
 * blocks with crystals on them. When at least seven more crystals of the same kind are found, it
 * removes them and the placed one and teleports the player.
 */
package xol.lostinfinity.content;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

final class LegacyPowerCrystalBlock extends Block {
    /**
     * Upper bound on steps per scan, so a very long row stops after 64 positions.
     */
    private static final int MAX_GATE_ROW_LENGTH = 64;
    private static final Map<String, BlockPos> DESTINATIONS = Map.of(
            "power_block_blue", new BlockPos(767, 32, 357),
            "power_block_yellow", new BlockPos(767, 32, 363),
            "power_block_purple", new BlockPos(784, 32, 363),
            "power_block_green", new BlockPos(784, 32, 363),
            "omni_power_block", new BlockPos(784, 24, 355));

    private final BlockPos destination;

    private LegacyPowerCrystalBlock(BlockPos destination, BlockBehaviour.Properties properties) {
        super(properties);
        this.destination = destination;
    }

    /**
     * Returns null for an id with no destination, leaving the caller to create some other block.
     */
    static Block tryCreate(String id, BlockBehaviour.Properties properties) {
        BlockPos destination = DESTINATIONS.get(id);
        return destination == null ? null : new LegacyPowerCrystalBlock(destination, properties);
    }

    @Override
    public void setPlacedBy(
            Level level,
            BlockPos position,
            BlockState state,
            @Nullable LivingEntity placer,
            ItemStack stack) {
        if (level.isClientSide || !(placer instanceof Player player)) {
            return;
        }
        int placement = placementResult(level, position);
        if (placement == 0) {
            level.removeBlock(position, false);
            if (!player.isCreative()) {
                player.drop(new ItemStack(this.asItem()), false);
            }
        } else if (placement == 2) {
            level.removeBlock(position, false);
            // Teleports to the integer block coordinates of the destination, which is the block's
            // corner, not its center.
            player.teleportTo(destination.getX(), destination.getY(), destination.getZ());
        }
    }

    // 0: no key block below, 1: placed, 2: gate completed
    private int placementResult(Level level, BlockPos position) {
        // A placement counts only when the block directly below is a key block.
        if (!level.getBlockState(position.below()).is(LegacyContent.block("power_key_block"))) {
            return 0;
        }
        return completeGate(level, position) ? 2 : 1;
    }

    private boolean completeGate(Level level, BlockPos position) {
        List<BlockPos> matchingCrystals = new ArrayList<>();
        // The second row is two blocks up if a key block sits right above the new crystal,
        // otherwise two blocks down.
        int otherRow = level.getBlockState(position.above()).is(LegacyContent.block("power_key_block")) ? 2 : -2;
        // The own-row scans start at offsets -1 and 1, so the new crystal is not counted; the
        // other row is covered both ways from offset 0.
        scanRow(level, position, -1, 0, -1, matchingCrystals);
        scanRow(level, position, 1, 0, 1, matchingCrystals);
        scanRow(level, position, 1, otherRow, 1, matchingCrystals);
        scanRow(level, position, 0, otherRow, -1, matchingCrystals);

        // Seven others plus the new crystal make eight; for example, four crystals on each row,
        // one of them the new one, give exactly seven matches.
        if (matchingCrystals.size() < 7) {
            return false;
        }
        for (BlockPos crystal : matchingCrystals) {
            level.removeBlock(crystal, false);
        }
        return true;
    }

    /**
     * Walks along the z axis by step from firstOffset. It stops at the first spot lacking a key
     * block with a crystal of this same block on top, or after 64 spots.
     */
    private void scanRow(
            Level level,
            BlockPos origin,
            int firstOffset,
            int verticalOffset,
            int step,
            List<BlockPos> matchingCrystals) {
        int offset = firstOffset;
        int scanned = 0;
        while (scanned++ < MAX_GATE_ROW_LENGTH) {
            BlockPos keyPosition = origin.below().offset(0, verticalOffset, offset);
            if (!level.getBlockState(keyPosition).is(LegacyContent.block("power_key_block"))) {
                return;
            }
            BlockPos crystalPosition = keyPosition.above();
            if (!level.getBlockState(crystalPosition).is(this)) {
                return;
            }
            // Stores an immutable copy so each saved position stays fixed.
            matchingCrystals.add(crystalPosition.immutable());
            offset += step;
        }
    }
}
