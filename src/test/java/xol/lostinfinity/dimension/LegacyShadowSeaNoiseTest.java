/*
 * Tests shadow sea terrain built by LegacyShadowSeaNoise and then carved by LegacyShadowSeaCaves,
 * over a 16 by 16 by 256 chunk of byte block codes. It checks that generation repeats for the same
 * seed and chunk, that the floor is smooth across chunk borders, that bedrock stays at y 0 after
 * carving, which codes molten and normal chunks use, and that carving stays in bounds and does
 * remove blocks. The snapshot helper flattens a terrain into an array that the other helpers
 * compare and count.
 */
package xol.lostinfinity.dimension;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class LegacyShadowSeaNoiseTest {
    /**
     * A fixed seed, so results repeat from run to run.
     */
    private static final long SEED = 8675309L;

    @Test
    void sameSeedAndChunkGiveSameTerrainAndOtherSeedsDiffer() {
        byte[] first = snapshot(new LegacyShadowSeaNoise(SEED).generate(3, -7, false));
        // A fresh generator with the same seed gives identical bytes, so no state from earlier
        // calls affects the output.
        assertArrayEquals(first, snapshot(new LegacyShadowSeaNoise(SEED).generate(3, -7, false)));
        // Changing the seed by one must change at least one cell of the same chunk.
        assertFalse(Arrays.equals(first, snapshot(new LegacyShadowSeaNoise(SEED + 1).generate(3, -7, false))));
    }

    @Test
    void floorHeightsVarySmoothly() {
        LegacyShadowSeaNoise noise = new LegacyShadowSeaNoise(SEED);
        int lowest = Integer.MAX_VALUE;
        int highest = Integer.MIN_VALUE;
        // A row of columns running across eight chunk borders.
        int previous = noise.generate(0, 0, false).heightAt(0, 0);
        for (int chunkX = 0; chunkX < 8; chunkX++) {
            LegacyShadowSeaNoise.Terrain terrain = noise.generate(chunkX, 0, false);
            for (int x = 0; x < 16; x++) {
                int height = terrain.heightAt(x, 0);
                // Neighbouring columns differ by at most 3, including at each border from x 15 of
                // one chunk to x 0 of the next.
                assertTrue(Math.abs(height - previous) <= 3, "floor jumps at x " + (chunkX * 16 + x));
                lowest = Math.min(lowest, height);
                highest = Math.max(highest, height);
                previous = height;
            }
        }
        // Across 128 columns the floor must span at least 4 levels, so a flat floor fails.
        assertTrue(highest - lowest >= 4, "floor is flat: " + lowest + ".." + highest);
    }

    @Test
    void bedrockLiesOnlyAtTheLowestLayerEvenAfterCarving() {
        LegacyShadowSeaNoise noise = new LegacyShadowSeaNoise(SEED);
        for (boolean molten : new boolean[] {false, true}) {
            for (int chunk = 0; chunk < 4; chunk++) {
                // chunk and chunk * 3 give the chunks (0,0), (1,3), (2,6) and (3,9), in both
                // normal and molten form.
                LegacyShadowSeaNoise.Terrain terrain = noise.generate(chunk, chunk * 3, molten);
                LegacyShadowSeaCaves.carve(SEED, chunk, chunk * 3, terrain, molten);
                for (int x = 0; x < 16; x++) {
                    for (int z = 0; z < 16; z++) {
                        // Code 6 fills the whole y 0 layer, and the loop below rejects it at every
                        // y from 1 to 255.
                        assertEquals(6, terrain.blockAt(x, 0, z));
                        for (int y = 1; y < 256; y++) {
                            assertTrue(terrain.blockAt(x, y, z) != 6, "bedrock above y 0");
                        }
                    }
                }
            }
        }
    }

    @Test
    void moltenChunksUseMoltenCodesAndNormalChunksDoNot() {
        LegacyShadowSeaNoise noise = new LegacyShadowSeaNoise(SEED);
        boolean[] normal = codesUsed(noise.generate(5, 5, false));
        boolean[] molten = codesUsed(noise.generate(105, 5, true));
        // Normal chunks use codes 1, 2 and 3 but not 4 or 5; molten chunks use 1, 4 and 5 but not
        // 2 or 3.
        assertTrue(normal[1] && normal[2] && normal[3] && !normal[4] && !normal[5]);
        assertTrue(molten[1] && molten[4] && molten[5] && !molten[2] && !molten[3]);
        // Vegetation stands on heightAt + 1, which needs sand below and open water above.
        LegacyShadowSeaNoise.Terrain terrain = noise.generate(105, 5, true);
        // heightAt gives the y of the top sand cell, so height + 1 must be code 0, open water.
        int height = terrain.heightAt(7, 9);
        assertEquals(4, terrain.blockAt(7, height, 9));
        assertEquals(0, terrain.blockAt(7, height + 1, 9));
    }

    @Test
    void cavesCarveOnlyInsideTheChunkAndDoRemoveBlocks() {
        // Terrain rejects coordinates outside x, z 0..15 and y 0..255, so a carve that finishes
        // wrote only inside the chunk.
        LegacyShadowSeaNoise.Terrain probe = new LegacyShadowSeaNoise(SEED).generate(0, 0, false);
        assertThrows(IndexOutOfBoundsException.class, () -> probe.setBlock(16, 5, 0, (byte) 0));
        assertThrows(IndexOutOfBoundsException.class, () -> probe.setBlock(0, 256, 0, (byte) 0));

        LegacyShadowSeaNoise noise = new LegacyShadowSeaNoise(SEED);
        // One generator instance is reused for every chunk, in both normal and molten form.
        long removed = 0;
        for (boolean molten : new boolean[] {false, true}) {
            for (int chunkX = -3; chunkX < 3; chunkX++) {
                for (int chunkZ = -3; chunkZ < 3; chunkZ++) {
                    LegacyShadowSeaNoise.Terrain terrain = noise.generate(chunkX, chunkZ, molten);
                    long before = solidCount(terrain);
                    LegacyShadowSeaCaves.carve(SEED, chunkX, chunkZ, terrain, molten);
                    removed += before - solidCount(terrain);
                }
            }
        }
        // 2 forms × 6 × 6 chunks = 72 chunks, and at least one cell must have been carved across
        // all of them.
        assertTrue(removed > 0, "no caves carved in 72 chunks");
    }

    private static byte[] snapshot(LegacyShadowSeaNoise.Terrain terrain) {
        // 16 × 16 × 256 = 65536 cells, one byte per cell.
        byte[] blocks = new byte[16 * 16 * 256];
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                for (int y = 0; y < 256; y++) {
                    // Cells are laid out by column and then y; for example x 1, z 2, y 3 goes to
                    // (16 + 2) × 256 + 3 = 4611.
                    blocks[(x * 16 + z) * 256 + y] = terrain.blockAt(x, y, z);
                }
            }
        }
        return blocks;
    }

    private static boolean[] codesUsed(LegacyShadowSeaNoise.Terrain terrain) {
        boolean[] used = new boolean[8];
        for (byte code : snapshot(terrain)) {
            // A code outside 0..7 would throw here, so this helper also requires every code to
            // stay in that range.
            used[code] = true;
        }
        return used;
    }

    /** Counts cells that are neither air nor murkcore, the two things a cave leaves behind. */
    private static long solidCount(LegacyShadowSeaNoise.Terrain terrain) {
        long count = 0;
        for (byte code : snapshot(terrain)) {
            // Codes 0 and 7 are left out of the count, so turning solid cells into murkcore still
            // counts as removing them.
            if (code != 0 && code != 7) {
                count++;
            }
        }
        return count;
    }
}
