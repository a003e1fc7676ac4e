// Stand-in for Minecraft's menu data slots (host class): numbered ints synced to the viewer, plain, for building and running the mod.
package net.minecraft.world.inventory;

public interface ContainerData {
    int get(int index);

    void set(int index, int value);

    int getCount();
}
