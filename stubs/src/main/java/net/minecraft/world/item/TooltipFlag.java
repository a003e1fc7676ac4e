// Stand-in for Minecraft's tooltip flag (host class): plain, for building and running the mod.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = Default.NORMAL;
    TooltipFlag ADVANCED = Default.ADVANCED;

    boolean isAdvanced();

    record Default(boolean advanced) implements TooltipFlag {
        public static final Default NORMAL = new Default(false);
        public static final Default ADVANCED = new Default(true);

        @Override
        public boolean isAdvanced() {
            return advanced;
        }
    }
}
