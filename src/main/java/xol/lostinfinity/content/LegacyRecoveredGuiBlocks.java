/*
 * Creates one block class shared by seven machine ids, and using it opens that machine's menu on
 * the server. For the modulator and fabrication table, a use without sneaking first runs the
 * battery check. If that check fails, a red chat message is sent and no menu opens. Otherwise open
 * builds a titled menu provider and sends the block position and machine id to the client through
 * LegacyNetworkHooks. Sneaking skips both the check and the menu.
 */
package xol.lostinfinity.content;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import xol.lostinfinity.network.LegacyNetworkHooks;

/**
 * Legacy workstation blocks that open a machine menu. The modulator and fabrication table
 * only open when their battery blocks sit on all four sides of the block below them.
 */
final class LegacyRecoveredGuiBlocks {
    private LegacyRecoveredGuiBlocks() {
    }

    /**
     * Any id other than the seven listed returns null.
     */
    static @Nullable Block tryCreate(String id, BlockBehaviour.Properties props) {
        return switch (id) {
            case "pickchargingtable", "augmentor", "module_creator", "modulator",
                    "fabrication_table", "fossil_combiner", "deconstructor" ->
                    new RecoveredGuiBlock(id, props);
            default -> null;
        };
    }

    private static final class RecoveredGuiBlock extends Block {
        private final String machineId;

        private RecoveredGuiBlock(String machineId, BlockBehaviour.Properties props) {
            super(props);
            this.machineId = machineId;
        }

        @Override
        public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player,
                InteractionHand hand, BlockHitResult hit) {
            if (("modulator".equals(machineId) || "fabrication_table".equals(machineId))
                    && !player.isShiftKeyDown() && !isPowered(level, pos)) {
                if (!level.isClientSide) {
                    String message = "fabrication_table".equals(machineId)
                            ? "The fabrication table is unpowered." : "The modulator is unpowered.";
                    // The false flag sends the text to chat rather than the action bar.
                    player.displayClientMessage(Component.literal(message)
                            .withStyle(ChatFormatting.RED), false);
                }
                // An unpowered use still counts as handled, so the held item is not used either.
                return InteractionResult.sidedSuccess(level.isClientSide);
            }
            // The menu is only opened for a server-side ServerPlayer; the client just reports
            // success.
            if (!player.isShiftKeyDown() && !level.isClientSide && player instanceof ServerPlayer sp) {
                open(sp, level, pos, machineId);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        /**
         * Only the modulator and fabrication table reach this check, so every id other than
         * fabrication_table selects the modulation battery.
         */
        private boolean isPowered(Level level, BlockPos pos) {
            String batteryId = "fabrication_table".equals(machineId)
                    ? "fabrication_battery" : "modulation_battery";
            return LegacyRecoveredGuiBlocks.isPowered(level, pos, batteryId);
        }
    }

    /**
     * Returns false when no battery block is registered under the id, so such a machine never
     * counts as powered. The four positions are the direct horizontal neighbours of the block
     * below pos, not diagonals: for pos (0, 64, 0) it checks (0, 63, -1), (-1, 63, 0), (1, 63, 0)
     * and (0, 63, 1), and one missing battery fails the check.
     */
    static boolean isPowered(Level level, BlockPos pos, String batteryId) {
        Block battery = LegacyContent.block(batteryId);
        if (battery == null) {
            return false;
        }
        for (BlockPos corner : new BlockPos[] {
                pos.below().north(), pos.below().west(), pos.below().east(), pos.below().south() }) {
            if (!level.getBlockState(corner).is(battery)) {
                return false;
            }
        }
        return true;
    }

    static void open(ServerPlayer player, Level level, BlockPos pos, String machineId) {
        // Picks the screen title; an id not listed is used unchanged as its own title.
        String name = switch (machineId) {
            case "pickchargingtable" -> "Pick Charging Table";
            case "augmentor" -> "Augmentor";
            case "module_creator" -> "Module Creator";
            case "modulator" -> "Modulator";
            case "fabrication_table" -> "Fabrication Station";
            case "fossil_combiner" -> "Fossil Combiner";
            case "deconstructor" -> "Deconstructor";
            default -> machineId;
        };
        Component title = Component.literal(name);
        // The extra data is written as position then id, so the client side must read it back in
        // that same order.
        LegacyNetworkHooks.openScreen(player, new SimpleMenuProvider(
                (windowId, inventory, opener) -> new LegacyRecoveredMachineMenu(
                        windowId, inventory, level, pos, machineId), title),
                buffer -> buffer.writeBlockPos(pos).writeUtf(machineId));
    }
}
