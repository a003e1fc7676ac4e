// Stand-in for Minecraft's server-side player (host class): menus, respawn point and moves between levels (posting the change of level), plain, for building and running the mod.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import io.netty.buffer.Unpooled;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    private int containerCounter;
    @Nullable
    private BlockPos respawnPosition;
    private ResourceKey<Level> respawnDimension = Level.OVERWORLD;
    /** Set by the packet listener made for this player; null while none is attached. */
    public ServerGamePacketListenerImpl connection;

    public ServerPlayer(ServerLevel level) {
        super(level);
    }

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation information) {
        super(level, profile);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    /**
     * Moves the player into the level at the position, leaving the level it was in; a change of level
     * is then posted on the game bus, as the host does.
     */
    public void teleportTo(ServerLevel target, double x, double y, double z, float yRot, float xRot) {
        ServerLevel from = serverLevel();
        if (target != from) {
            boolean present = from.entities().remove(this);
            setLevel(target);
            if (present) {
                target.addFreshEntity(this);
            }
        }
        moveTo(x, y, z, yRot, xRot);
        if (target != from) {
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.dimension(), target.dimension()));
        }
    }

    @Nullable
    public BlockPos getRespawnPosition() {
        return respawnPosition;
    }

    /**
     * This stub keeps only the dimension and position; angle, forced and sendMessage are ignored,
     * where Minecraft also stores the angle and forced flag.
     */
    public void setRespawnPosition(ResourceKey<Level> dimension, @Nullable BlockPos position, float angle, boolean forced,
            boolean sendMessage) {
        respawnDimension = dimension;
        respawnPosition = position;
    }

    public ResourceKey<Level> getRespawnDimension() {
        return respawnDimension;
    }

    /** Opens the provider's menu; the extra data it writes goes nowhere. */
    public void openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        containerCounter = containerCounter % 100 + 1;
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        extraData.accept(buffer);
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu != null) {
            containerMenu = menu;
        }
    }
}
