/*
 * Moves a server player into a destination level at the requested coordinates, or to a spawn point
 * when those coordinates cannot be used. transfer first rejects a null or removed player. It then
 * checks that the coordinates are finite, that x and z are within the horizontal bound and, where
 * needed, that y is in build range through isSafePosition. In strict mode any failure returns
 * false; otherwise it falls back to transferToDestinationSpawn. Overworld targets get their chunk
 * loaded and may be lifted to the heightmap surface, while other dimensions call
 * LegacyDimensionGeneration.ensureEntryArea first, and each successful move zeroes velocity and
 * sets hurtMarked.
 */
package xol.lostinfinity.dimension;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public final class LegacyDimensionTeleporter {
	/**
	 * Absolute bound on x and z; a target at 30,000,001 on either axis is rejected or redirected.
	 */
	private static final double MAX_HORIZONTAL_COORDINATE = 30_000_000.0D;

	private LegacyDimensionTeleporter() {
	}

	/**
	 * Checks only numbers and never blocks: the coordinates must be finite, |x| and |z| within the
	 * bound, and y in the half-open build range. With a range of -64 to 320, a y of 320 fails
	 * while -64 passes.
	 */
	public static boolean isSafePosition(ServerLevel destination, double x, double y, double z) {
		if (destination == null || !Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) {
			return false;
		}

		if (Math.abs(x) > MAX_HORIZONTAL_COORDINATE || Math.abs(z) > MAX_HORIZONTAL_COORDINATE) {
			return false;
		}

		return y >= destination.getMinBuildHeight() && y < destination.getMaxBuildHeight();
	}

	/**
	 * Returns true only when the player was teleported. In non-strict overworld transfers y is
	 * never range-checked here; an out-of-range or obstructed y is replaced by a surface height
	 * further down.
	 */
	public static boolean transfer(ServerPlayer player, ServerLevel destination, double x, double y, double z,
			boolean strict) {
		if (player == null || player.isRemoved() || destination == null) {
			return false;
		}

		boolean hasCoords = Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z);

		if (!hasCoords) {
			if (strict) {
				return false;
			}

			return transferToDestinationSpawn(player, destination);
		}

		if (Math.abs(x) > MAX_HORIZONTAL_COORDINATE || Math.abs(z) > MAX_HORIZONTAL_COORDINATE) {
			if (strict) {
				return false;
			}

			return transferToDestinationSpawn(player, destination);
		}

		if (strict && !isSafePosition(destination, x, y, z)) {
			return false;
		}

		if (destination.dimension().equals(Level.OVERWORLD)) {
			// Flooring before shifting puts negative coordinates in the right chunk: x = -0.5
			// floors to -1, and -1 >> 4 is -1. Loading the chunk makes the heightmap and block
			// reads below reflect real terrain.
			int chunkX = Mth.floor(x) >> 4;
			int chunkZ = Mth.floor(z) >> 4;
			destination.getChunk(chunkX, chunkZ);

			double targetY = y;
			if (!strict) {
				int blockX = Mth.floor(x);
				int blockZ = Mth.floor(z);
				int surfaceY = destination.getHeight(Heightmap.Types.MOTION_BLOCKING, blockX, blockZ);
				BlockPos targetPos = BlockPos.containing(x, targetY, z);

				// The requested y is kept only with two blocks of margin from both build limits
				// and with free feet and head blocks. For y = 10.3 the blocks at 10 and 11 are
				// tested, and if either is solid the player goes one above the MOTION_BLOCKING
				// height.
				if (targetY < destination.getMinBuildHeight() + 2
						|| targetY > destination.getMaxBuildHeight() - 2
						|| destination.getBlockState(targetPos).isSolid()
						|| destination.getBlockState(targetPos.above()).isSolid()) {
					targetY = surfaceY + 1.0D;
				}
			}

			player.teleportTo(destination, x, targetY, z, player.getYRot(), 0.0F);
			player.setDeltaMovement(0.0D, 0.0D, 0.0D);
			player.hurtMarked = true;
			return true;
		}

		// Finiteness and the horizontal bound have already passed, so this fails only for y
		// outside build height, and non-strict callers are then sent to spawn.
		if (!isSafePosition(destination, x, y, z)) {
			if (!strict) {
				return transferToDestinationSpawn(player, destination);
			}

			return false;
		}

		// Non-overworld targets have LegacyDimensionGeneration.ensureEntryArea run at the
		// containing block before the player is moved.
		LegacyDimensionGeneration.ensureEntryArea(destination, BlockPos.containing(x, y, z));
		player.teleportTo(destination, x, y, z, player.getYRot(), 0.0F);
		player.setDeltaMovement(0.0D, 0.0D, 0.0D);
		player.hurtMarked = true;
		return true;
	}

	/**
	 * Uses the player's respawn position when it is set in the destination and passes the safety
	 * check, else the shared spawn.
	 * Fails without moving the player if neither passes.
	 */
	private static boolean transferToDestinationSpawn(ServerPlayer player, ServerLevel destination) {
		// The shared spawn is the default; the respawn point replaces it only if it belongs to
		// this dimension and passes the range check.
		BlockPos home = destination.getSharedSpawnPos();
		if (player.getRespawnPosition() != null && player.getRespawnDimension().equals(destination.dimension())) {
			BlockPos respawn = player.getRespawnPosition();
			if (isSafeBlockPosition(destination, respawn)) {
				home = respawn;
			}
		}

		if (!isSafeBlockPosition(destination, home)) {
			home = destination.getSharedSpawnPos();
		}

		// A spawn that fails the range check still has the player's velocity cleared, even though
		// no teleport happens.
		if (!isSafeBlockPosition(destination, home)) {
			player.setDeltaMovement(0.0D, 0.0D, 0.0D);
			player.hurtMarked = true;
			return false;
		}

		if (!destination.dimension().equals(Level.OVERWORLD)) {
			LegacyDimensionGeneration.ensureEntryArea(destination, home);
		}

		// If the chunk still reports as not loaded after this request, both block scans are
		// skipped and the heightmap placement at the end is used.
		if (!destination.hasChunkAt(home)) {
			destination.getChunk(home.getX() >> 4, home.getZ() >> 4);
		}

		if (destination.dimension().equals(Level.OVERWORLD) && destination.hasChunkAt(home)) {
			int surfaceY = destination.getHeight(Heightmap.Types.MOTION_BLOCKING, home.getX(), home.getZ());
			// The scan start is clamped into build range, so a surface of 400 with a limit of 320
			// starts at 318. The loop stops at limit - 2 so the head check stays in range. The
			// first cell with air at feet and head over a block that is neither air nor lava is
			// accepted, centred in the column.
			int startY = Math.max(destination.getMinBuildHeight(),
					Math.min(surfaceY, destination.getMaxBuildHeight() - 2));

			for (int y = startY; y < destination.getMaxBuildHeight() - 1; y++) {
				BlockPos current = new BlockPos(home.getX(), y, home.getZ());
				BlockState state = destination.getBlockState(current);
				BlockState above = destination.getBlockState(current.above());
				BlockState below = destination.getBlockState(current.below());

				if (state.isAir() && above.isAir() && !below.isAir() && !below.is(Blocks.LAVA)) {
					player.teleportTo(destination, home.getX() + 0.5D, y, home.getZ() + 0.5D,
							player.getYRot(), player.getXRot());
					player.setDeltaMovement(0.0D, 0.0D, 0.0D);
					player.hurtMarked = true;
					return true;
				}
			}
		}

		if (destination.hasChunkAt(home)) {
			// Fallback scan upward from the spawn height: the first air block wins if it is the
			// starting height itself or sits on non-air, so a spawn whose own block at y = 70 is
			// air is used directly.
			for (int y = home.getY(); y < 255; y++) {
				BlockPos current = new BlockPos(home.getX(), y, home.getZ());
				BlockState state = destination.getBlockState(current);
				BlockState below = destination.getBlockState(current.below());

				if (state.is(Blocks.AIR) && (y == home.getY() || !below.is(Blocks.AIR))) {
					player.teleportTo(destination, home.getX() + 0.5D, y, home.getZ() + 0.5D,
							player.getYRot(), player.getXRot());
					player.setDeltaMovement(0.0D, 0.0D, 0.0D);
					player.hurtMarked = true;
					return true;
				}
			}
		}

		// Last resort when no scan ran or matched: one above the heightmap value, and never lower
		// than one above the minimum build height.
		int surfaceY = destination.getHeight(Heightmap.Types.MOTION_BLOCKING, home.getX(), home.getZ());
		int finalY = Math.max(destination.getMinBuildHeight() + 1, surfaceY + 1);
		player.teleportTo(destination, home.getX() + 0.5D, finalY, home.getZ() + 0.5D, player.getYRot(),
				player.getXRot());
		player.setDeltaMovement(0.0D, 0.0D, 0.0D);
		player.hurtMarked = true;
		return true;
	}

	/**
	 * Null positions count as unsafe; integer block coordinates are checked as doubles.
	 */
	private static boolean isSafeBlockPosition(ServerLevel level, BlockPos position) {
		return position != null && isSafePosition(level, position.getX(), position.getY(), position.getZ());
	}
}
