// Stand-in for Minecraft's menu type (host class): plain, a registered type the mod's menus name, for building and running the mod.
package net.minecraft.world.inventory;

public class MenuType<T extends AbstractContainerMenu> {
}
