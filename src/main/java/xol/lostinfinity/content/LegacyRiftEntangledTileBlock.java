/*
 * A tile block that stores a value from 0 to 15 and is driven by right-clicks with a
 * power_analyzer. In the overworld each click raises the clicked tile's value by one, wrapping
 * from 15 to 0. In the infinitemurk dimension a click searches nearby for a 4x4 grid of tiles
 * numbered 0 to 15 in reading order; on success it drops an aligned disc and removes those
 * positions in both dimensions. murkAmount is a static table lookup for other code.
 */
package xol.lostinfinity.content;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

public final class LegacyRiftEntangledTileBlock extends Block {
  /**
   * Tile value from 0 to 15, set to 0 by default in the constructor.
   */
  public static final IntegerProperty AMOUNT = IntegerProperty.create("amount", 0, 15);
  private static final int[] MURK_AMOUNTS =
      {13, 6, 11, 15, 5, 0, 3, 12, 1, 7, 14, 2, 8, 4, 9, 10};
  /**
   * requireNonNull makes class loading fail at once if tryBuild rejects the location and returns
   * null.
   */
  private static final ResourceKey<Level> INFINITE_MURK =
      ResourceKey.create(
          Registries.DIMENSION,
          Objects.requireNonNull(ResourceLocation.tryBuild("lostinfinity", "infinitemurk")));
  /**
   * The order matters: solveMurkPuzzle keeps the first matching direction for each axis.
   */
  private static final Direction[] CARDINALS = {
    Direction.SOUTH, Direction.NORTH, Direction.EAST, Direction.WEST
  };

  public LegacyRiftEntangledTileBlock(BlockBehaviour.Properties properties) {
    super(properties);
    registerDefaultState(stateDefinition.any().setValue(AMOUNT, 0));
  }

  /** Scrambled Murk amount for a tile amount; out-of-range amounts map to 13. */
  public static int murkAmount(int amount) {
    return amount >= 0 && amount < MURK_AMOUNTS.length ? MURK_AMOUNTS[amount] : 13;
  }

  @Override
  protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    builder.add(AMOUNT);
  }

  @Override
  public InteractionResult use(
      BlockState state,
      Level level,
      BlockPos position,
      Player player,
      InteractionHand hand,
      BlockHitResult hit) {
    // The analyzer only has an effect on the server, and in dimensions other than these two a
    // click does nothing but still returns SUCCESS.
    if (!level.isClientSide
        && player.getItemInHand(hand).is(LegacyContent.item("power_analyzer"))) {
      if (level.dimension().equals(INFINITE_MURK) && level instanceof ServerLevel serverLevel) {
        solveMurkPuzzle(serverLevel, position);
      } else if (level.dimension().equals(Level.OVERWORLD)) {
        // The mask wraps the value, so 15 + 1 = 16 becomes 0.
        int amount = (state.getValue(AMOUNT) + 1) & 0xF;
        player.sendSystemMessage(Component.literal("This block is showing: Tile " + amount));
        level.setBlockAndUpdate(position, state.setValue(AMOUNT, amount));
        level.playSound(null, position, SoundEvents.LEVER_CLICK, SoundSource.BLOCKS, 1F, 1F);
      }
      return InteractionResult.SUCCESS;
    }
    return InteractionResult.sidedSuccess(level.isClientSide);
  }

  private void solveMurkPuzzle(ServerLevel murk, BlockPos activatedPosition) {
    // Without a 0 tile near the clicked position, nothing happens.
    BlockPos zeroPosition = findZeroTile(murk, activatedPosition);
    if (zeroPosition == null) {
      return;
    }
    Direction right = null;
    Direction down = null;
    // The "right" axis points to the neighbour of tile 0 with value 1, and the "down" axis to the
    // neighbour with value 4.
    for (Direction direction : CARDINALS) {
      BlockState adjacent = murk.getBlockState(zeroPosition.relative(direction));
      if (adjacent.is(this)) {
        if (adjacent.getValue(AMOUNT) == 1 && right == null) {
          right = direction;
        }
        if (adjacent.getValue(AMOUNT) == 4 && down == null) {
          down = direction;
        }
      }
    }
    if (right == null || down == null) {
      return;
    }
    List<BlockPos> tiles = new ArrayList<>(16);
    int expected = 0;
    // Checks the grid row by row: the tile at row r, column c must hold 4r + c. For example, row
    // 2, column 3 must be 11. Any missing tile or wrong value aborts with no sound, drop or
    // removal.
    for (int row = 0; row < 4; row++) {
      for (int column = 0; column < 4; column++) {
        BlockPos check = zeroPosition.relative(right, column).relative(down, row);
        BlockState checkState = murk.getBlockState(check);
        if (!checkState.is(this) || checkState.getValue(AMOUNT) != expected) {
          return;
        }
        tiles.add(check);
        expected++;
      }
    }
    SoundEvent machineCraft = LegacyContent.sound("machine_craft");
    if (machineCraft != null) {
      murk.playSound(null, activatedPosition, machineCraft, SoundSource.BLOCKS, 1F, 1F);
    }
    ItemEntity alignedDisc = new ItemEntity(
        murk,
        activatedPosition.getX(),
        activatedPosition.getY() + 2D,
        activatedPosition.getZ(),
        new ItemStack(LegacyContent.item("aligned_disc")));
    alignedDisc.setDeltaMovement(0D, 0D, 0D);
    murk.addFreshEntity(alignedDisc);
    ServerLevel overworld = murk.getServer().overworld();
    // Positions are removed by the same coordinates in the overworld as well as in the murk
    // dimension.
    for (BlockPos tile : tiles) {
      murk.removeBlock(tile, false);
      overworld.removeBlock(tile, false);
    }
  }

  /**
   * Scans an 11x11 square at the origin's height, x outermost, and returns the first 0 tile found,
   * or null if there is none.
   */
  private BlockPos findZeroTile(Level level, BlockPos origin) {
    for (int xOffset = -5; xOffset <= 5; xOffset++) {
      for (int zOffset = -5; zOffset <= 5; zOffset++) {
        BlockPos check = origin.offset(xOffset, 0, zOffset);
        BlockState state = level.getBlockState(check);
        if (state.is(this) && state.getValue(AMOUNT) == 0) {
          return check;
        }
      }
    }
    return null;
  }
}
