// Stand-in for Minecraft's tooltip flag (host class): plain, only the normal flag the mod passes.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = Default.NORMAL;

    final class Default implements TooltipFlag {
        public static final Default NORMAL = new Default();

        private Default() {
        }
    }
}
