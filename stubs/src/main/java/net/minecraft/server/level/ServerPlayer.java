// Stand-in for Minecraft's server-side player (host class): plain, for building and running the mod.
package net.minecraft.server.level;

import io.netty.buffer.Unpooled;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ServerPlayer extends Player {
    private int containerCounter;
    @Nullable
    private RegistryFriendlyByteBuf lastMenuData;

    public ServerPlayer(ServerLevel level) {
        super(level);
    }

    /** Opens the provider's menu; the extra data it writes is kept as the client would receive it. */
    public void openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        containerCounter = containerCounter % 100 + 1;
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        extraData.accept(buffer);
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu != null) {
            containerMenu = menu;
            lastMenuData = buffer;
        }
    }

    /** The extra data written when the current menu was opened, or null. */
    @Nullable
    public RegistryFriendlyByteBuf lastMenuData() {
        return lastMenuData;
    }
}
