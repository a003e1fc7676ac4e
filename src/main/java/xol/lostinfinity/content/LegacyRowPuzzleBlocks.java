/*
 * Builds three tile puzzles out of blocks: tiles that hold a small value, buttons that change
 * every tile in the straight row beside them, and game blocks that sit diagonally next to a corner
 * of a square of tiles. A button press toggles each tile, counts each tile up with wraparound, or
 * rotates the row's states by one place. Each game block, when fed its item, resets the square and
 * scrambles it by pressing the buttons along two of its sides, and on a solved square it gives a
 * reward or moves the player. The only shared state is the block states in the world. Each helper
 * looks blocks up by id through LegacyContent on every call.
 */
package xol.lostinfinity.content;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;

public final class LegacyRowPuzzleBlocks {
	/**
	 * Cap on tiles walked in one row or counted along a square's side. A longer row is ignored by
	 * slideRow and makes findDimension return 0, while toggleRow and incrementRow change only its
	 * first 64 tiles.
	 */
	private static final int MAX_ROW_TILES = 64;
	public static final BooleanProperty ACTIVE = BooleanProperty.create("active");
	/**
	 * Increment and slide tiles each register their own property object, both named amount, with
	 * ranges 0..4 and 0..3; a block accepts only the object it registered.
	 */
	public static final IntegerProperty INCREMENT_AMOUNT = IntegerProperty.create("amount", 0, 4);
	public static final IntegerProperty SLIDE_AMOUNT = IntegerProperty.create("amount", 0, 3);
	/**
	 * Order in which a button's four horizontal neighbours are tried when it looks for its row;
	 * the first side with a matching tile wins.
	 */
	private static final Direction[] SEARCH_ORDER = {Direction.EAST, Direction.WEST, Direction.SOUTH, Direction.NORTH};

	private LegacyRowPuzzleBlocks() {
	}

	/**
	 * Returns a new block for each of the nine puzzle paths and null for any other path.
	 */
	static Block tryCreate(String path, BlockBehaviour.Properties properties) {
		return switch (path) {
			case "row_toggle_tile" -> new ToggleTile(properties);
			case "row_increment_tile" -> new IncrementTile(properties);
			case "row_slide_tile" -> new SlideTile(properties);
			case "row_toggle_button" -> new RowButton(Operation.TOGGLE, properties);
			case "row_increment_button" -> new RowButton(Operation.INCREMENT, properties);
			case "row_slide_button" -> new RowButton(Operation.SLIDE, properties);
			case "row_toggle_game" -> new ToggleGame(properties);
			case "row_increment_game" -> new IncrementGame(properties);
			case "row_slide_game" -> new SlideGame(properties);
			default -> null;
		};
	}

	/**
	 * Presses a row the way a button at buttonPos would, and resetRow uses it to scramble. Any
	 * game name other than increment or slide runs the toggle operation, and nothing happens when
	 * no matching tile is beside the position.
	 */
	static void activateFromGame(Level level, BlockPos buttonPos, String game) {
		String tileId = switch (game) {
			case "increment" -> "row_increment_tile";
			case "slide" -> "row_slide_tile";
			default -> "row_toggle_tile";
		};
		Direction direction = findTileDirection(level, buttonPos, tileId);
		if (direction == null) {
			return;
		}
		switch (game) {
			case "increment" -> incrementRow(level, buttonPos, direction);
			case "slide" -> slideRow(level, buttonPos, direction);
			default -> toggleRow(level, buttonPos, direction);
		}
	}

	/**
	 * Tile whose only state is ACTIVE, off by default; toggleRow flips it, and the toggle game
	 * wants every tile on.
	 */
	private static final class ToggleTile extends Block {
		private ToggleTile(BlockBehaviour.Properties properties) {
			super(properties);
			this.registerDefaultState(this.stateDefinition.any().setValue(ACTIVE, false));
		}

		@Override
		protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
			builder.add(ACTIVE);
		}
	}

	/**
	 * Tile with a count that starts at 0; incrementRow steps it and wraps 4 back to 0.
	 */
	private static final class IncrementTile extends Block {
		private IncrementTile(BlockBehaviour.Properties properties) {
			super(properties);
			this.registerDefaultState(this.stateDefinition.any().setValue(INCREMENT_AMOUNT, 0));
		}

		@Override
		protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
			builder.add(INCREMENT_AMOUNT);
		}
	}

	/**
	 * Tile holding a value from 0 to 3 that resetRow sets to its quadrant number; slideRow moves
	 * these states along a row.
	 */
	private static final class SlideTile extends Block {
		private SlideTile(BlockBehaviour.Properties properties) {
			super(properties);
			this.registerDefaultState(this.stateDefinition.any().setValue(SLIDE_AMOUNT, 0));
		}

		@Override
		protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
			builder.add(SLIDE_AMOUNT);
		}
	}

	/**
	 * Button that applies its operation to the row of matching tiles beside it.
	 */
	private static final class RowButton extends Block {
		private final Operation operation;

		private RowButton(Operation operation, BlockBehaviour.Properties properties) {
			super(properties);
			this.operation = operation;
		}

		@Override
		public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
			// Sneaking players and the client get success with no change, so the row changes only
			// on the server, which then sends the new block states.
			if (player.isShiftKeyDown() || level.isClientSide) {
				return InteractionResult.sidedSuccess(level.isClientSide);
			}
			Direction direction = findTileDirection(level, pos, this.operation.tileId);
			if (direction != null) {
				switch (this.operation) {
					case TOGGLE -> toggleRow(level, pos, direction);
					case INCREMENT -> incrementRow(level, pos, direction);
					case SLIDE -> slideRow(level, pos, direction);
				}
			}
			return InteractionResult.sidedSuccess(level.isClientSide);
		}
	}

	/**
	 * Returns null when no neighbour holds the tile, and every caller then does nothing.
	 */
	private static Direction findTileDirection(Level level, BlockPos pos, String tileId) {
		Block tile = LegacyContent.block(tileId);
		for (Direction direction : SEARCH_ORDER) {
			if (level.getBlockState(pos.relative(direction)).is(tile)) {
				return direction;
			}
		}
		return null;
	}

	private static void toggleRow(Level level, BlockPos start, Direction direction) {
		Block tile = LegacyContent.block("row_toggle_tile");
		BlockPos current = start.relative(direction);
		// Walks outward from the tile next to start and flips each one while blocks stay toggle
		// tiles, so the first other block or gap ends the row.
		for (int i = 0; i < MAX_ROW_TILES && level.getBlockState(current).is(tile); i++, current = current.relative(direction)) {
			BlockState state = level.getBlockState(current);
			level.setBlockAndUpdate(current, state.cycle(ACTIVE));
		}
	}

	private static void incrementRow(Level level, BlockPos start, Direction direction) {
		Block tile = LegacyContent.block("row_increment_tile");
		BlockPos current = start.relative(direction);
		for (int i = 0; i < MAX_ROW_TILES && level.getBlockState(current).is(tile); i++, current = current.relative(direction)) {
			BlockState state = level.getBlockState(current);
			int amount = state.getValue(INCREMENT_AMOUNT);
			// Steps the count and wraps at the top of INCREMENT_AMOUNT's range: 3 becomes 4, and 4
			// becomes 0.
			level.setBlockAndUpdate(current, state.setValue(INCREMENT_AMOUNT, amount == 4 ? 0 : amount + 1));
		}
	}

	/**
	 * Rotates the whole row one place toward start. Each tile takes the full state of the next
	 * tile out, and the farthest tile takes the nearest tile's state.
	 */
	private static void slideRow(Level level, BlockPos start, Direction direction) {
		Block tile = LegacyContent.block("row_slide_tile");
		List<BlockPos> positions = new ArrayList<>();
		List<BlockState> states = new ArrayList<>();
		BlockPos current = start.relative(direction);
		// All states are read into the lists before any write, so the rotation uses the old values
		// and never a value that has already moved.
		while (positions.size() < MAX_ROW_TILES && level.getBlockState(current).is(tile)) {
			positions.add(current);
			states.add(level.getBlockState(current));
			current = current.relative(direction);
		}
		// A row longer than MAX_ROW_TILES is left as it is, so the code never rotates just its
		// first 64 tiles.
		if (positions.size() == MAX_ROW_TILES && level.getBlockState(current).is(tile)) {
			return;
		}
		if (states.isEmpty()) {
			return;
		}
		for (int i = 0; i < positions.size(); i++) {
			// With values 0,1,2 going outward from start, index 0 gets 1, index 1 gets 2 and index
			// 2 gets states[(2+1)%3] = 0, so the row becomes 1,2,0.
			level.setBlockAndUpdate(positions.get(i), states.get((i + 1) % states.size()));
		}
	}

	/**
	 * Ties each button kind to the tile id it searches for beside itself.
	 */
	private enum Operation {
		TOGGLE("row_toggle_tile"),
		INCREMENT("row_increment_tile"),
		SLIDE("row_slide_tile");

		private final String tileId;

		Operation(String tileId) {
			this.tileId = tileId;
		}
	}

	/**
	 * Shared helpers for the game blocks. The square's rows run along x and z, starting at the
	 * tile that is diagonal to the game block.
	 */
	private static abstract class RowGame extends Block {
		private RowGame(BlockBehaviour.Properties properties) {
			super(properties);
		}

		/**
		 * Returns the first diagonal {dx, dz} offset that holds the tile, or null. The pair picks
		 * the corner and also gives the sign in which each axis grows. Slide games try the last
		 * two diagonals in a different order from the other games.
		 */
		protected static int[] findDiagonal(Level level, BlockPos center, String tileId) {
			Block tile = LegacyContent.block(tileId);
			if (tile == null) {
				return null;
			}
			int[][] directions = "row_slide_tile".equals(tileId)
				? new int[][]{{1, 1}, {-1, 1}, {1, -1}, {-1, -1}}
				: new int[][]{{1, 1}, {-1, 1}, {-1, -1}, {1, -1}};
			for (int[] direction : directions) {
				if (level.getBlockState(center.offset(direction[0], 0, direction[1])).is(tile)) {
					return direction;
				}
			}
			return null;
		}

		/**
		 * Measures only the x side, counting tiles from the corner in steps of dx, and callers
		 * treat the square as width by width. The result is 0 when there is no direction, no tile
		 * block, or a side longer than MAX_ROW_TILES.
		 */
		protected static int findDimension(Level level, BlockPos center, String tileId, int[] direction) {
			Block tile = LegacyContent.block(tileId);
			if (tile == null || direction == null) {
				return 0;
			}
			BlockPos corner = center.offset(direction[0], 0, direction[1]);
			int width = 0;
			while (width < MAX_ROW_TILES && level.getBlockState(corner.offset(direction[0] * width, 0, 0)).is(tile)) {
				width++;
			}
			if (width == MAX_ROW_TILES && level.getBlockState(corner.offset(direction[0] * width, 0, 0)).is(tile)) {
				return 0;
			}
			return width;
		}

		/**
		 * Maps grid indices, counted from 0 at the corner, to world positions. For example, corner
		 * (10, y, 20), direction {-1, 1}, x=2 and z=3 give (8, y, 23).
		 */
		protected static BlockPos tilePosition(BlockPos corner, int[] direction, int x, int z) {
			return corner.offset(direction[0] * x, 0, direction[1] * z);
		}

		/**
		 * Drops amount of the item two blocks above the game block's position; an unknown item id
		 * drops nothing.
		 */
		protected static void spawnReward(Level level, BlockPos center, String itemId, int amount) {
			Item item = LegacyContent.item(itemId);
			if (item == null) {
				return;
			}
			ItemEntity reward = new ItemEntity(level, center.getX(), center.getY() + 2.0D, center.getZ(), new ItemStack(item, amount));
			// Clears the random starting motion that ItemEntity gets, so the reward drops in place
			// instead of scattering.
			reward.setDeltaMovement(0.0D, 0.0D, 0.0D);
			level.addFreshEntity(reward);
		}

		/**
		 * True when the held stack is the named item and holds at least amount; an unknown id
		 * never matches.
		 */
		protected static boolean input(ItemStack held, String itemId, int amount) {
			Item item = LegacyContent.item(itemId);
			return item != null && held.is(item) && held.getCount() >= amount;
		}

		/**
		 * Puts every tile of the square into its starting state, then scrambles the square by
		 * pressing buttons through activateFromGame. Because of this, the board changes only by
		 * moves that the buttons themselves make.
		 */
		protected static void resetRow(Level level, BlockPos center, String tileId, int[] direction, int width, String operation) {
			Block tile = LegacyContent.block(tileId);
			if (tile == null || direction == null || width <= 0) {
				return;
			}
			BlockPos corner = center.offset(direction[0], 0, direction[1]);
			for (int x = 0; x < width; x++) {
				for (int z = 0; z < width; z++) {
					BlockPos pos = tilePosition(corner, direction, x, z);
					BlockState state = level.getBlockState(pos);
					// Positions without the tile are skipped, so gaps in the square stay as they
					// are.
					if (!state.is(tile)) {
						continue;
					}
					if ("toggle".equals(operation)) {
						level.setBlockAndUpdate(pos, state.setValue(ACTIVE, false));
					} else if ("increment".equals(operation)) {
						level.setBlockAndUpdate(pos, state.setValue(INCREMENT_AMOUNT, 0));
					} else {
						// Slide tiles get their quadrant number: 1 for the far half along x plus 2
						// for the far half along z. For width 4, (0,0) gets 0, (3,0) gets 1, (0,3)
						// gets 2 and (3,3) gets 3. With width 5, the middle index 2 already counts
						// as far.
						int amount = (x >= width / 2 ? 1 : 0) + (z >= width / 2 ? 2 : 0);
						level.setBlockAndUpdate(pos, state.setValue(SLIDE_AMOUNT, amount));
					}
				}
			}
			if ("slide".equals(operation)) {
				for (int axis = 0; axis < 2; axis++) {
					for (int distance = 1; distance <= width; distance++) {
						// Each button along x at distances 1..width, then each along z, draws
						// 0..7. A draw of 0 skips the button, and a draw of n presses it n+1
						// times, because the loop includes times.
						int times = level.random.nextInt(8);
						if (times <= 0) {
							continue;
						}
						// Buttons are looked for on the game block's own row and column, extending
						// the same way as the square.
						BlockPos buttonPos = axis == 0
							? center.offset(direction[0] * distance, 0, 0)
							: center.offset(0, 0, direction[1] * distance);
						if (!level.getBlockState(buttonPos).is(LegacyContent.block("row_slide_button"))) {
							continue;
						}
						for (int i = 0; i <= times; i++) {
							activateFromGame(level, buttonPos, operation);
						}
					}
				}
				// The slide scramble ends here, so the random rounds below run only for toggle and
				// increment.
				return;
			}
			// Runs 0 to 200 rounds, and in each round every button present is pressed with even
			// chance.
			int times = level.random.nextInt(201);
			for (int i = 0; i < times; i++) {
				for (int axis = 0; axis < 2; axis++) {
					for (int distance = 1; distance <= width; distance++) {
						if (!level.random.nextBoolean()) {
							continue;
						}
						BlockPos buttonPos = axis == 0
							? center.offset(direction[0] * distance, 0, 0)
							: center.offset(0, 0, direction[1] * distance);
						String buttonId = "toggle".equals(operation) ? "row_toggle_button" : "row_increment_button";
						if (level.getBlockState(buttonPos).is(LegacyContent.block(buttonId))) {
							activateFromGame(level, buttonPos, operation);
						}
					}
				}
			}
		}

		protected static boolean validMap(ItemStack held) {
			return LegacyDimensionPuzzleBlocks.isComplexMap(held);
		}
	}

	/**
	 * Toggle puzzle: ten polycharge_solution reset and scramble the square, and a square with
	 * every tile on pays out ten electrolysis_solution and is reset.
	 */
	private static final class ToggleGame extends RowGame {
		private ToggleGame(BlockBehaviour.Properties properties) {
			super(properties);
		}

		@Override
		public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
			if (player.isShiftKeyDown()) {
				return InteractionResult.sidedSuccess(level.isClientSide);
			}
			ItemStack held = player.getItemInHand(hand);
			int[] direction = findDiagonal(level, pos, "row_toggle_tile");
			int width = findDimension(level, pos, "row_toggle_tile", direction);
			// The reset cost is checked first, so holding the reset item always buys a reset, even
			// on a solved board. The stack also shrinks on the client, so the client's copy of the
			// stack matches.
			if (input(held, "polycharge_solution", 10)) {
				if (!level.isClientSide) {
					resetRow(level, pos, "row_toggle_tile", direction, width, "toggle");
				}
				held.shrink(10);
			} else if (!level.isClientSide && solvedToggle(level, pos, direction, width)) {
				spawnReward(level, pos, "electrolysis_solution", 10);
				resetRow(level, pos, "row_toggle_tile", direction, width, "toggle");
			}
			return InteractionResult.sidedSuccess(level.isClientSide);
		}

		/**
		 * True only when width is positive and every position of the width by width square is
		 * active.
		 */
		private static boolean solvedToggle(Level level, BlockPos center, int[] direction, int width) {
			if (direction == null || width <= 0) {
				return false;
			}
			BlockPos corner = center.offset(direction[0], 0, direction[1]);
			for (int x = 0; x < width; x++) {
				for (int z = 0; z < width; z++) {
					// A position in the square without a toggle tile counts as unsolved.
					BlockState tileState = level.getBlockState(tilePosition(corner, direction, x, z));
					if (!tileState.hasProperty(ACTIVE) || !tileState.getValue(ACTIVE)) {
						return false;
					}
				}
			}
			return true;
		}
	}

	/**
	 * Increment puzzle: ten acidblood_solution reset the square. When a server player holds a
	 * valid map and every tile is at 4, one map is swapped for a maze token, the player is sent to
	 * CELESTIAL_VOID at fixed coordinates, and the square is reset.
	 */
	private static final class IncrementGame extends RowGame {
		private IncrementGame(BlockBehaviour.Properties properties) {
			super(properties);
		}

		@Override
		public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
			if (player.isShiftKeyDown()) {
				return InteractionResult.sidedSuccess(level.isClientSide);
			}
			ItemStack held = player.getItemInHand(hand);
			int[] direction = findDiagonal(level, pos, "row_increment_tile");
			int width = findDimension(level, pos, "row_increment_tile", direction);
			if (input(held, "acidblood_solution", 10)) {
				if (!level.isClientSide) {
					resetRow(level, pos, "row_increment_tile", direction, width, "increment");
				}
				held.shrink(10);
			} else if (!level.isClientSide && validMap(held) && solvedIncrement(level, pos, direction, width) && player instanceof ServerPlayer serverPlayer) {
				Item mazeToken = LegacyContent.item("maze_token");
				// If no maze token item is found, nothing happens: the map is kept, and there is
				// no transfer and no reset.
				if (mazeToken != null) {
					LegacyDimensionPuzzleBlocks.exchangeOneHeld(player, hand, mazeToken);
					LegacyDimensionPuzzleBlocks.transfer(serverPlayer, LegacyDimensionProtectionEvents.CELESTIAL_VOID, 1465.0D, 65.0D, 431.0D);
					resetRow(level, pos, "row_increment_tile", direction, width, "increment");
				}
			}
			return InteractionResult.sidedSuccess(level.isClientSide);
		}

		/**
		 * Needs every position of the square at the top count, 4.
		 */
		private static boolean solvedIncrement(Level level, BlockPos center, int[] direction, int width) {
			if (direction == null || width <= 0) {
				return false;
			}
			BlockPos corner = center.offset(direction[0], 0, direction[1]);
			for (int x = 0; x < width; x++) {
				for (int z = 0; z < width; z++) {
					// Like the toggle check, a position in the square without an increment tile
					// counts as unsolved.
					BlockState tileState = level.getBlockState(tilePosition(corner, direction, x, z));
					if (!tileState.hasProperty(INCREMENT_AMOUNT) || tileState.getValue(INCREMENT_AMOUNT) != 4) {
						return false;
					}
				}
			}
			return true;
		}
	}

	/**
	 * Slide puzzle: one holotron_disc resets the square, and a solved board drops one
	 * astral_plane_analyzer and is reset.
	 */
	private static final class SlideGame extends RowGame {
		private SlideGame(BlockBehaviour.Properties properties) {
			super(properties);
		}

		@Override
		public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
			if (player.isShiftKeyDown()) {
				return InteractionResult.sidedSuccess(level.isClientSide);
			}
			ItemStack held = player.getItemInHand(hand);
			int[] direction = findDiagonal(level, pos, "row_slide_tile");
			int width = findDimension(level, pos, "row_slide_tile", direction);
			if (input(held, "holotron_disc", 1)) {
				if (!level.isClientSide) {
					resetRow(level, pos, "row_slide_tile", direction, width, "slide");
				}
				held.shrink(1);
			} else if (!level.isClientSide && solvedSlide(level, pos, direction, width)) {
				spawnReward(level, pos, "astral_plane_analyzer", 1);
				resetRow(level, pos, "row_slide_tile", direction, width, "slide");
			}
			return InteractionResult.sidedSuccess(level.isClientSide);
		}

		/**
		 * Splits the square at half = width / 2 into four quadrants. Each quadrant must hold one
		 * value, and the first quadrant's value must differ from the other three. Widths below 4
		 * never count as solved.
		 */
		private static boolean solvedSlide(Level level, BlockPos center, int[] direction, int width) {
			if (direction == null || width < 4) {
				return false;
			}
			BlockPos corner = center.offset(direction[0], 0, direction[1]);
			int half = width / 2;
			// Samples the corner cell of each quadrant; for width 6 and half 3, these are (0,0),
			// (3,0), (3,3) and (0,3).
			int firstCell = amount(level, tilePosition(corner, direction, 0, 0));
			int secondCell = amount(level, tilePosition(corner, direction, half, 0));
			int thirdCell = amount(level, tilePosition(corner, direction, half, half));
			int fourthCell = amount(level, tilePosition(corner, direction, 0, half));
			// A sampled corner without a slide tile reads as Integer.MIN_VALUE and fails. Only the
			// first value is compared with the others, so the second, third and fourth may match
			// each other.
			if (firstCell == Integer.MIN_VALUE
				|| secondCell == Integer.MIN_VALUE
				|| thirdCell == Integer.MIN_VALUE
				|| fourthCell == Integer.MIN_VALUE
				|| firstCell == secondCell
				|| firstCell == thirdCell
				|| firstCell == fourthCell) {
				return false;
			}
			// Each quadrant's cells from its second row and column inward are compared with that
			// quadrant's sampled corner. For width 4, these are the single cells (1,1), (3,1),
			// (3,3) and (1,3).
			for (int x = 1; x < half; x++) {
				for (int z = 1; z < half; z++) {
					if (amount(level, tilePosition(corner, direction, x, z)) != firstCell) {
						return false;
					}
				}
			}
			for (int x = half + 1; x < width; x++) {
				for (int z = 1; z < half; z++) {
					if (amount(level, tilePosition(corner, direction, x, z)) != secondCell) {
						return false;
					}
				}
				for (int z = half + 1; z < width; z++) {
					if (amount(level, tilePosition(corner, direction, x, z)) != thirdCell) {
						return false;
					}
				}
			}
			for (int x = 1; x < half; x++) {
				for (int z = half + 1; z < width; z++) {
					if (amount(level, tilePosition(corner, direction, x, z)) != fourthCell) {
						return false;
					}
				}
			}
			return true;
		}

		/**
		 * Reads SLIDE_AMOUNT, or returns Integer.MIN_VALUE for a block without it; real values are
		 * 0..3, so they never equal this sentinel.
		 */
		private static int amount(Level level, BlockPos pos) {
			BlockState state = level.getBlockState(pos);
			return state.hasProperty(SLIDE_AMOUNT) ? state.getValue(SLIDE_AMOUNT) : Integer.MIN_VALUE;
		}
	}
}
