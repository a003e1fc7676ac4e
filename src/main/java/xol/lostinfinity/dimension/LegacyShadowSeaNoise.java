package xol.lostinfinity.dimension;

import java.util.Objects;
import java.util.Random;

/**
 * Builds the sea floor of Shadow Sea chunks from layered value noise. The noise tables are built
 * once per world seed and only read afterwards, so one instance can serve several threads.
 */
final class LegacyShadowSeaNoise {
    /** Wide basins and rises, then hills, then small bumps. */
    private final Fractal depth;
    private final Fractal hills;
    private final Fractal detail;
    /** Picks how deep the sand lies in each column. */
    private final Fractal soil;

    LegacyShadowSeaNoise(long seed) {
        // All fractals draw from one Random in this order. Reordering or resizing them changes
        // every seed's terrain.
        Random random = new Random(seed);
        depth = new Fractal(random, 4, 0.55);
        hills = new Fractal(random, 5, 0.5);
        detail = new Fractal(random, 3, 0.5);
        soil = new Fractal(random, 2, 0.5);
    }

    /**
     * Returns the uncarved terrain of one chunk. Caves are cut separately by
     * LegacyShadowSeaCaves.carve, and only into the chunk being written, because neighbouring
     * chunks are generated here just to read their floor heights.
     */
    Terrain generate(int chunkX, int chunkZ, boolean molten) {
        Terrain terrain = new Terrain();
        // The molten sea floor sits a little higher and uses its own sand (4) and filler (5).
        int base = molten ? 69 : 64;
        byte sand = molten ? (byte) 4 : (byte) 2;
        byte filler = molten ? (byte) 5 : (byte) 3;

        for (int localX = 0; localX < 16; localX++) {
            for (int localZ = 0; localZ < 16; localZ++) {
                double x = chunkX * 16 + localX;
                double z = chunkZ * 16 + localZ;
                // Each fractal stays within -1..1, so value lies in -53..53. With base 64 that
                // puts the floor at 11..117 before clamping.
                double value = depth.sample(x / 200.0, z / 200.0) * 30.0
                        + hills.sample(x / 72.0, z / 72.0) * 18.0
                        + detail.sample(x / 28.0, z / 28.0) * 5.0;
                // The clamp keeps the top inside the 256-block column, above the bedrock at y 0.
                int height = Math.max(12, Math.min(118, base + (int) Math.round(value)));
                // Sand is 1..5 blocks deep, with 3 blocks of filler beneath it.
                int sandDepth = Math.max(1, 3 + (int) Math.round(soil.sample(x / 24.0, z / 24.0) * 4.0));
                // Same layout as heightAt: localX * 16 + localZ.
                terrain.heights[localX * 16 + localZ] = height;

                terrain.setBlock(localX, 0, localZ, (byte) 6);
                for (int y = 1; y <= height; y++) {
                    int belowTop = height - y;
                    // Height 70 with sandDepth 2 gives sand at y 70..69, filler at 68..66 and
                    // stone at 65..1.
                    byte code = belowTop < sandDepth ? sand : belowTop < sandDepth + 3 ? filler : 1;
                    terrain.setBlock(localX, y, localZ, code);
                }
            }
        }
        return terrain;
    }

    /**
     * Block codes for one chunk, x and z 0..15 and y 0..255: 0 air, 1 sea stone, 2 and 4 sand,
     * 3 and 5 filler, 6 bedrock, 7 murkcore. Coordinates outside the chunk throw.
     */
    static final class Terrain {
        /**
         * 65,536 codes laid out x-major, then z, then y.
         */
        private final byte[] blocks = new byte[16 * 16 * 256];
        private final int[] heights = new int[16 * 16];

        /** The y of the column's top solid block before any caves were carved. */
        int heightAt(int localX, int localZ) {
            return heights[Objects.checkIndex(localX, 16) * 16 + Objects.checkIndex(localZ, 16)];
        }

        byte blockAt(int x, int y, int z) {
            return blocks[index(x, y, z)];
        }

        void setBlock(int x, int y, int z, byte code) {
            blocks[index(x, y, z)] = code;
        }

        private static int index(int x, int y, int z) {
            // (1, 10, 2) maps to (1 * 16 + 2) * 256 + 10 = 4618. checkIndex throws
            // IndexOutOfBoundsException outside the chunk.
            return (Objects.checkIndex(x, 16) * 16 + Objects.checkIndex(z, 16)) * 256 + Objects.checkIndex(y, 256);
        }
    }

    /** Octaves of doubling frequency, averaged so the result stays within -1..1. */
    private static final class Fractal {
        private final Octave[] octaves;
        private final double persistence;

        Fractal(Random random, int count, double persistence) {
            octaves = new Octave[count];
            for (int i = 0; i < count; i++) {
                octaves[i] = new Octave(random);
            }
            this.persistence = persistence;
        }

        double sample(double x, double z) {
            double total = 0.0;
            double amplitude = 1.0;
            double amplitudeSum = 0.0;
            double frequency = 1.0;
            for (Octave octave : octaves) {
                // With persistence 0.5 and 3 octaves, amplitudes are 1, 0.5 and 0.25 at
                // frequencies 1, 2 and 4. They sum to 1.75.
                total += octave.sample(x * frequency, z * frequency) * amplitude;
                amplitudeSum += amplitude;
                amplitude *= persistence;
                frequency *= 2.0;
            }
            return total / amplitudeSum;
        }
    }

    /**
     * Value noise on a 256x256 lattice that repeats. A random shift per octave keeps the octaves
     * from lining up on the same lattice points.
     */
    private static final class Octave {
        /** Shuffled 0..255, stored twice so a lookup plus an offset up to 256 stays in range. */
        private final int[] permutation = new int[512];
        private final double[] values = new double[256];
        private final double shiftX;
        private final double shiftZ;

        /**
         * The shifts, then the values, then the shuffle consume the Random in a fixed order. The
         * terrain for a seed depends on it.
         */
        Octave(Random random) {
            shiftX = random.nextDouble() * 256.0;
            shiftZ = random.nextDouble() * 256.0;
            for (int i = 0; i < 256; i++) {
                permutation[i] = i;
                values[i] = random.nextDouble() * 2.0 - 1.0;
            }
            // Fisher-Yates shuffle: every ordering of 0..255 is equally likely.
            for (int i = 255; i > 0; i--) {
                int j = random.nextInt(i + 1);
                int swap = permutation[i];
                permutation[i] = permutation[j];
                permutation[j] = swap;
            }
            System.arraycopy(permutation, 0, permutation, 256, 256);
        }

        double sample(double x, double z) {
            x += shiftX;
            z += shiftZ;
            // floor, not a cast, so -0.5 lands in cell -1 rather than 0.
            int cellX = (int) Math.floor(x);
            int cellZ = (int) Math.floor(z);
            double fadeX = fade(x - cellX);
            double fadeZ = fade(z - cellZ);
            // Masking wraps negatives too: cell -1 becomes 255.
            int i = cellX & 255;
            int j = cellZ & 255;
            double near = lerp(value(i, j), value(i + 1, j), fadeX);
            double far = lerp(value(i, j + 1), value(i + 1, j + 1), fadeX);
            return lerp(near, far, fadeZ);
        }

        private double value(int i, int j) {
            // The inner index reaches at most 256 and the outer at most 511, which the doubled
            // table covers.
            return values[permutation[permutation[i] + j]];
        }

        /** 6t^5 - 15t^4 + 10t^3 has zero slope at 0 and 1, so cell edges leave no creases. */
        private static double fade(double t) {
            return t * t * t * (t * (t * 6.0 - 15.0) + 10.0);
        }

        private static double lerp(double from, double to, double amount) {
            return from + (to - from) * amount;
        }
    }
}
