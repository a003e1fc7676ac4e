/*
 * Builds the galaxy gateway blocks from their ids. Portal blocks teleport a clicking player to
 * fixed coordinates, but only in the "nonexistence" dimension. A portal node used with a blighted
 * capacitor becomes ACTIVE. It also records the first portal nexus found on its layer, and that
 * nexus stores the node's position in a capped list. Once four distinct nodes are listed, the
 * nexus becomes ACTIVE too. On the client, active nodes and nexuses only spawn particles.
 */
package xol.lostinfinity.content;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;

public final class LegacyGatewayBlocks {
	private LegacyGatewayBlocks() {
	}

	@Nullable
	static Block tryCreate(String id, BlockBehaviour.Properties properties) {
		return switch (id) {
			case "galaxy_gate" -> new GalaxyGateBlock(properties);
			case "galaxy_portal_home" -> new GalaxyPortalBlock(0, properties);
			case "galaxy_portal_manu" -> new GalaxyPortalBlock(1, properties);
			case "galaxy_portal_lumin" -> new GalaxyPortalBlock(2, properties);
			case "galaxy_portal_arc" -> new GalaxyPortalBlock(3, properties);
			case "galaxy_portal_blight" -> new GalaxyPortalBlock(4, properties);
			case "galaxy_portal_molten" -> new GalaxyPortalBlock(5, properties);
			case "portal_node" -> new PortalNodeBlock(properties);
			case "portal_nexus" -> new PortalNexusBlock(properties);
			default -> null;
		};
	}

	static final class GalaxyGateBlock extends Block {
		/**
		 * The gate only holds this state and starts with it false.
		 */
		static final BooleanProperty ACTIVE = BooleanProperty.create("active");

		private GalaxyGateBlock(BlockBehaviour.Properties properties) {
			super(properties.noOcclusion());
			this.registerDefaultState(this.stateDefinition.any().setValue(ACTIVE, false));
		}

		@Override
		protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
			builder.add(ACTIVE);
		}
	}

	private static final class GalaxyPortalBlock extends TransparentBlock {
		// Indexed by portalLocation
		private static final BlockPos[] DESTINATIONS = new BlockPos[] {
				new BlockPos(763, 26, 359),
				new BlockPos(-183, 20, -382),
				new BlockPos(993, 43, -384),
				new BlockPos(1536, 62, -787),
				new BlockPos(776, 41, 348),
				new BlockPos(-183, 19, -382)
		};

		/**
		 * Index into DESTINATIONS, 0 to 5, set by tryCreate.
		 */
		private final int portalLocation;

		private GalaxyPortalBlock(int portalLocation, BlockBehaviour.Properties properties) {
			super(properties.noOcclusion());
			this.portalLocation = portalLocation;
		}

		@Override
		public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
				BlockHitResult hit) {
			// Teleports only on the server, only in a dimension whose path is "nonexistence", and
			// only server players. teleportTo with three coordinates keeps the player in the
			// current level. Success is returned even when nothing happened, so the click is
			// consumed.
			if (!level.isClientSide && level.dimension().location().getPath().equals("nonexistence")
					&& player instanceof ServerPlayer serverPlayer) {
				BlockPos destination = DESTINATIONS[this.portalLocation];
				serverPlayer.teleportTo(destination.getX(), destination.getY(), destination.getZ());
			}
			return InteractionResult.sidedSuccess(level.isClientSide);
		}
	}

	public static final class PortalNodeBlock extends LegacyMachineBlock {
		public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

		private PortalNodeBlock(BlockBehaviour.Properties properties) {
			super(properties);
			this.registerDefaultState(this.stateDefinition.any().setValue(ACTIVE, false));
		}

		@Override
		protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
			builder.add(ACTIVE);
		}

		@Override
		public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
				BlockHitResult hit) {
			// A sneaking click is consumed without activating the node.
			if (player.isShiftKeyDown()) {
				return InteractionResult.sidedSuccess(level.isClientSide);
			}
			Item capacitor = LegacyContent.item("blighted_capacitor");
			ItemStack held = player.getItemInHand(hand);
			// Both sides run this branch. The server changes block states and nexus data, while
			// the client only stores the nexus position on its own block entity. Each side shrinks
			// its own copy of the held stack.
			if (capacitor != null && held.is(capacitor)) {
				if (!level.isClientSide) {
					activateNodeServer(level, pos, state);
				} else {
					cacheClientNexus(level, pos);
				}
				held.shrink(1);
			}
			return InteractionResult.sidedSuccess(level.isClientSide);
		}

		private static void activateNodeServer(Level level, BlockPos pos, BlockState state) {
			// An already active node stops here, so a repeat use adds no second entry to the
			// nexus.
			if (state.getValue(ACTIVE)) {
				return;
			}
			Block nexusBlock = LegacyContent.block("portal_nexus");
			if (nexusBlock != null) {
				BlockPos nexusPos = findNexus(level, pos, nexusBlock);
				if (nexusPos != null) {
					if (level.getBlockEntity(nexusPos) instanceof LegacyMachineBlockEntity blockEntity) {
						CompoundData.addNode(blockEntity, pos);
						// The nexus becomes ACTIVE when its fourth distinct node is recorded.
						if (CompoundData.nodeCount(blockEntity) >= CompoundData.MAX_NODES) {
							level.setBlockAndUpdate(nexusPos, level.getBlockState(nexusPos).setValue(PortalNexusBlock.ACTIVE, true));
						}
					}
					if (level.getBlockEntity(pos) instanceof LegacyMachineBlockEntity nodeBlockEntity) {
						nodeBlockEntity.legacyData().putLong("PortalNexusPos", nexusPos.asLong());
						nodeBlockEntity.setChanged();
					}
				}
			}
			// The node becomes ACTIVE even when no nexus is in range or the nexus has no matching
			// block entity.
			level.setBlockAndUpdate(pos, state.setValue(ACTIVE, true));
		}

		private static void cacheClientNexus(Level level, BlockPos pos) {
			Block nexusBlock = LegacyContent.block("portal_nexus");
			if (nexusBlock == null) {
				return;
			}
			BlockPos nexusPos = findNexus(level, pos, nexusBlock);
			if (nexusPos != null && level.getBlockEntity(pos) instanceof LegacyMachineBlockEntity blockEntity) {
				blockEntity.legacyData().putLong("PortalNexusPos", nexusPos.asLong());
			}
		}

		// Searches a 31x31 square on the node's own layer
		@Nullable
		private static BlockPos findNexus(Level level, BlockPos pos, Block nexusBlock) {
			// The scan runs x from -15 to 15 in the outer loop and z in the inner one, and stops
			// at the first match. If two nexuses are in range, the one with the lower x offset
			// wins, not the nearer one.
			for (int x = -15; x <= 15; x++) {
				for (int z = -15; z <= 15; z++) {
					BlockPos candidate = pos.offset(x, 0, z);
					if (level.getBlockState(candidate).is(nexusBlock)) {
						return candidate;
					}
				}
			}
			return null;
		}

		@Override
		@Nullable
		public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
			// The server keeps the inherited ticker; the client gets one that only spawns
			// particles.
			if (!level.isClientSide) {
				return super.getTicker(level, state, type);
			}
			return (tickerLevel, pos, tickerState, blockEntity) -> {
				// While ACTIVE, about one tick in four spawns a portal particle within half a
				// block of the centre, drifting up at 0.05.
				if (tickerLevel.isClientSide && tickerState.getValue(ACTIVE) && tickerLevel.random.nextInt(4) == 0) {
					tickerLevel.addParticle(ParticleTypes.PORTAL,
							pos.getX() + 0.5D + (tickerLevel.random.nextDouble() - 0.5D),
							pos.getY() + 0.5D + (tickerLevel.random.nextDouble() - 0.5D),
							pos.getZ() + 0.5D + (tickerLevel.random.nextDouble() - 0.5D),
							0.0D,
							0.05D,
							0.0D);
				}
			};
		}
	}

	static final class PortalNexusBlock extends LegacyMachineBlock {
		static final BooleanProperty ACTIVE = BooleanProperty.create("active");

		private PortalNexusBlock(BlockBehaviour.Properties properties) {
			super(properties);
			this.registerDefaultState(this.stateDefinition.any().setValue(ACTIVE, false));
		}

		@Override
		protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
			builder.add(ACTIVE);
		}

		@Override
		@Nullable
		public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
			if (!level.isClientSide) {
				return super.getTicker(level, state, type);
			}
			return (tickerLevel, pos, tickerState, blockEntity) -> {
				// While ACTIVE, each tick spawns two end rod particles up to one block from the
				// centre.
				if (tickerLevel.isClientSide && tickerState.getValue(ACTIVE)) {
					for (int i = 0; i < 2; i++) {
						tickerLevel.addParticle(ParticleTypes.END_ROD,
								pos.getX() + 0.5D + (tickerLevel.random.nextDouble() - 0.5D) * 2.0D,
								pos.getY() + 0.5D + (tickerLevel.random.nextDouble() - 0.5D) * 2.0D,
								pos.getZ() + 0.5D + (tickerLevel.random.nextDouble() - 0.5D) * 2.0D,
								0.0D,
								0.01D,
								0.0D);
					}
				}
			};
		}
	}

	/**
	 * Reads and writes a nexus's list of node positions, stored as BlockPos.asLong values in its
	 * legacy data.
	 */
	private static final class CompoundData {
		private static final String NODES = "PortalNodePositions";
		private static final int MAX_NODES = 4;

		private static void addNode(LegacyMachineBlockEntity blockEntity, BlockPos position) {
			// getList returns a new empty list when the key is missing or holds another type, so
			// the list is put back after adding.
			ListTag nodes = blockEntity.legacyData().getList(NODES, Tag.TAG_LONG);
			// A position already among the first MAX_NODES entries returns without any change.
			for (int index = 0; index < Math.min(nodes.size(), MAX_NODES); index++) {
				Tag tag = nodes.get(index);
				if (tag instanceof LongTag longTag && longTag.getAsLong() == position.asLong()) {
					return;
				}
			}
			// A full list ignores new nodes, so this method stores at most four.
			if (nodes.size() >= MAX_NODES) {
				return;
			}
			nodes.add(LongTag.valueOf(position.asLong()));
			blockEntity.legacyData().put(NODES, nodes);
			blockEntity.setChanged();
		}

		private static int nodeCount(LegacyMachineBlockEntity blockEntity) {
			// A stored list longer than four still counts as MAX_NODES here.
			return Math.min(blockEntity.legacyData().getList(NODES, Tag.TAG_LONG).size(), MAX_NODES);
		}
	}
}
