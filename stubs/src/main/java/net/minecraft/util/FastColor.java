// Stand-in for the host's packed-colour helpers (host class; plain ARGB bit packing).
package net.minecraft.util;

public final class FastColor {
    private FastColor() {
    }

    public static final class ARGB32 {
        private ARGB32() {
        }

        public static int alpha(int color) {
            return color >>> 24;
        }

        public static int red(int color) {
            return color >> 16 & 0xFF;
        }

        public static int green(int color) {
            return color >> 8 & 0xFF;
        }

        public static int blue(int color) {
            return color & 0xFF;
        }

        /** Packs 0..1 channels, alpha first, into one ARGB int. */
        public static int colorFromFloat(float alpha, float red, float green, float blue) {
            return channel(alpha) << 24 | channel(red) << 16 | channel(green) << 8 | channel(blue);
        }

        private static int channel(float value) {
            return Math.round(Math.max(0.0F, Math.min(1.0F, value)) * 255.0F);
        }
    }
}
