// Stand-in for Minecraft's item-on-block interaction result (host class): plain, for building and running the mod.
package net.minecraft.world;

public enum ItemInteractionResult {
    /**
     * Fewer values than Minecraft's.
     */
    SUCCESS, CONSUME, PASS_TO_DEFAULT_BLOCK_INTERACTION;

    public static ItemInteractionResult sidedSuccess(boolean clientSide) {
        return clientSide ? SUCCESS : CONSUME;
    }
}
