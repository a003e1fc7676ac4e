/*
 * Overloads of ServerPlayer.openMenu that differ in the extra data sent to the client with the
 * menu: a block position, a caller-supplied writer, or the same writer when only a Player is
 * known.
 */
package xol.lostinfinity.network;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;

public final class LegacyNetworkHooks {
    private LegacyNetworkHooks() {
    }

    public static void openScreen(ServerPlayer player, MenuProvider provider, BlockPos position) {
        // The extra data is exactly one block position, which the client side must read back.
        player.openMenu(provider, (RegistryFriendlyByteBuf buf) -> buf.writeBlockPos(position));
    }

    public static void openScreen(ServerPlayer player, MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        player.openMenu(provider, extraData);
    }

    /**
     * For a player that is not a ServerPlayer, such as a client-side player, no menu opens.
     */
    public static void openScreen(Player player, MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (player instanceof ServerPlayer serverPlayer) {
            openScreen(serverPlayer, provider, extraData);
        }
    }
}
