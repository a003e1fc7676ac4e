/*
 * Runs a lights-out style puzzle on a flat 9 by 9 grid of light-tile blocks lying beside this
 * block, in one of two roles chosen by the charger flag. Using the plain block scrambles the grid
 * by toggling plus-shaped groups of tiles, starting from all lit. Using the charger block while
 * holding a supercharged cell checks the grid; if every tile is lit, it trades one cell for an
 * overcharged cell and darkens the grid again. Both roles find the grid through findGridStart,
 * which looks for a tile on a diagonal corner next to the block.
 */
package xol.lostinfinity.content;

import java.util.Arrays;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

final class LegacyLightTileGameBlock extends Block {
    /**
     * Side length of the square grid, so every loop over it visits 81 positions.
     */
    private static final int GRID_SIZE = 9;
    /**
     * Number of random plus-shaped toggles per scramble; picking the same centre twice cancels
     * both out.
     */
    private static final int RANDOM_STEPS = 10;

    /**
     * True makes this the cell-upgrading checker and false the scrambler; it also sets how far
     * findGridStart looks for a corner tile (2 or 1 blocks).
     */
    private final boolean charger;

    LegacyLightTileGameBlock(boolean charger, BlockBehaviour.Properties properties) {
        super(properties);
        this.charger = charger;
    }

    public InteractionResult use(
            BlockState state,
            Level level,
            BlockPos position,
            Player player,
            InteractionHand hand,
            BlockHitResult hit
    ) {
        // A sneak-use counts as handled on both sides without touching the grid.
        if (player.isShiftKeyDown()) {
            return InteractionResult.SUCCESS;
        }

        BlockPos gridStart = findGridStart(level, position);
        // Scrambling runs only on the server, where block changes happen; the client still reports
        // success.
        if (!charger) {
            if (!level.isClientSide) {
                randomize(level, gridStart);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        ItemStack held = player.getItemInHand(hand);
        // Any other held item makes the charger do nothing, yet the use still counts as handled.
        if (!held.is(LegacyContent.item("superchargedcell"))) {
            return InteractionResult.SUCCESS;
        }
        // The lit check also runs on the client, but only the server spawns the item, plays the
        // sound and edits blocks.
        if (allLit(level, gridStart)) {
            if (!level.isClientSide && level instanceof ServerLevel server) {
                ItemEntity result = new ItemEntity(
                        server,
                        position.getX(),
                        position.getY() + 2.0d,
                        position.getZ(),
                        new ItemStack(LegacyContent.item("overcharged_cell"))
                );
                // Clears the initial motion of the item entity so it starts at rest two blocks
                // above the charger.
                result.setDeltaMovement(0.0d, 0.0d, 0.0d);
                server.addFreshEntity(result);
                SoundEvent sound = LegacyContent.sound("special_craft");
                if (sound != null) {
                    server.playSound(null, position.above(), sound, SoundSource.BLOCKS, 2.0f, 1.0f);
                }
                // All 81 tiles are darkened before the payout counts as done, so they must all be
                // lit again before the next upgrade; one cell is then taken from the held stack.
                fillGrid(server, gridStart, LegacyContent.block("light_tile_dark"));
                held.shrink(1);
            }
        } else if (!level.isClientSide) {
            // Shown on the server whenever any grid position is not a lit tile, including
            // positions holding some other block or air.
            player.sendSystemMessage(Component.literal("Light tiles not all lit or missing.")
                    .withStyle(ChatFormatting.RED));
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /**
     * Probes the four diagonal neighbours at plus or minus offset on X and Z, in the order (-,-),
     * (+,-), (-,+), (+,+), and stops at the first light tile. That tile's signs decide whether the
     * grid runs toward positive or negative X and Z; with none found, both axes default to
     * negative. Example: a charger (offset 2) finding a tile at (+2, 0, -2) gets a start of (+2,
     * 0, -10), so the grid covers X 2 to 10 and Z -10 to -2, with that tile at one corner.
     */
    private BlockPos findGridStart(Level level, BlockPos position) {
        int offset = charger ? 2 : 1;
        boolean downX = true;
        boolean downZ = true;
        for (int i = 0; i < 4; i++) {
            int checkX = -offset + (i % 2) * offset * 2;
            int checkZ = -offset + (i / 2) * offset * 2;
            if (level.getBlockState(position.offset(checkX, 0, checkZ)).getBlock() instanceof LegacyLightTileBlock) {
                if (checkX > 0) {
                    downX = false;
                }
                if (checkZ > 0) {
                    downZ = false;
                }
                break;
            }
        }
        return position.offset(
                downX ? -8 - offset : offset,
                0,
                downZ ? -8 - offset : offset
        );
    }

    /**
     * Builds the new pattern in memory from an all-lit grid, then writes all 81 tiles. Each toggle
     * reverses itself, so applying the same ten crosses again would bring the grid back to all
     * lit.
     */
    private void randomize(Level level, BlockPos gridStart) {
        boolean[][] lit = new boolean[GRID_SIZE][GRID_SIZE];
        for (int x = 0; x < GRID_SIZE; x++) {
            Arrays.fill(lit[x], true);
        }

        RandomSource random = RandomSource.create();
        for (int i = 0; i < RANDOM_STEPS; i++) {
            // The first index maps to world X and the second to world Z; crosses centred on an
            // edge lose their off-grid arms in toggle.
            int x = random.nextInt(GRID_SIZE);
            int y = random.nextInt(GRID_SIZE);
            toggle(lit, x, y);
            toggle(lit, x + 1, y);
            toggle(lit, x - 1, y);
            toggle(lit, x, y + 1);
            toggle(lit, x, y - 1);
        }

        for (int x = 0; x < GRID_SIZE; x++) {
            for (int y = 0; y < GRID_SIZE; y++) {
                level.setBlockAndUpdate(
                        gridStart.offset(x, 0, y),
                        LegacyContent.block(lit[x][y] ? "light_tile_lit" : "light_tile_dark").defaultBlockState()
                );
            }
        }
    }

    /**
     * Out-of-range cells are ignored, which clips crosses at the border instead of throwing.
     */
    private void toggle(boolean[][] lit, int x, int y) {
        if (x < 0 || x >= GRID_SIZE || y < 0 || y >= GRID_SIZE) {
            return;
        }
        lit[x][y] = !lit[x][y];
    }

    /**
     * Fails at the first position that is not the lit tile block, so dark and missing tiles both
     * count as unlit.
     */
    private boolean allLit(Level level, BlockPos gridStart) {
        Block lit = LegacyContent.block("light_tile_lit");
        for (int x = 0; x < GRID_SIZE; x++) {
            for (int y = 0; y < GRID_SIZE; y++) {
                if (!level.getBlockState(gridStart.offset(x, 0, y)).is(lit)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Replaces whatever is at each grid position with the given block's default state.
     */
    private void fillGrid(Level level, BlockPos gridStart, Block block) {
        for (int x = 0; x < GRID_SIZE; x++) {
            for (int y = 0; y < GRID_SIZE; y++) {
                level.setBlockAndUpdate(gridStart.offset(x, 0, y), block.defaultBlockState());
            }
        }
    }
}
