// Stand-in for NeoForge's payload context (host interface): the receiving player and the main-thread queue, for building and running the mod.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();

    CompletableFuture<Void> enqueueWork(Runnable work);
}
