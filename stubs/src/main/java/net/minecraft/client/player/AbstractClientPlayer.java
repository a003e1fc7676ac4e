// Stand-in for the host's client-side player (host class): plain, a player with a skin.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    /**
     * Same skin for all, unlike the host.
     */
    private final PlayerSkin skin = new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/slim/alex.png"));

    protected AbstractClientPlayer(ClientLevel level) {
        super(level);
    }

    public PlayerSkin getSkin() {
        return skin;
    }
}
