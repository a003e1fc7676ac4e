// Stand-in for Minecraft's container menu (host class): plain, for building and running the mod.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
    public final int containerId;
    private int broadcasts;

    protected AbstractContainerMenu(int containerId) {
        this.containerId = containerId;
    }

    /** Sends changed slots to the viewer; the stand-in only counts the calls. */
    public void broadcastChanges() {
        broadcasts++;
    }

    public int broadcastCount() {
        return broadcasts;
    }
}
