/*
 * Carves tunnel-shaped cavities into one target chunk's Terrain buffer, seeding every random
 * choice so the result depends only on the seed and chunk coordinates. carve visits each chunk
 * within RANGE of the target and reseeds per chunk, and recursiveGenerate decides how many tunnels
 * start there. addTunnel walks each tunnel step by step, may split it into two side tunnels, and
 * edits blocks only where the swept ellipsoid overlaps the target chunk. All edits go through
 * Terrain.blockAt and setBlock with local x and z from 0 to 15, and the molten flag switches which
 * block codes are dug and which are placed.
 */
package xol.lostinfinity.dimension;

import java.util.Random;

final class LegacyShadowSeaCaves {
    /**
     * Radius in chunks of the source area, giving 17 by 17 = 289 source chunks per carve. It also
     * sets the default tunnel length to 16 * 8 - 16 = 112, minus a random part.
     */
    private static final int RANGE = 8;

    private LegacyShadowSeaCaves() {
    }

    static void carve(long seed, int targetChunkX, int targetChunkZ, LegacyShadowSeaNoise.Terrain terrain,
            boolean molten) {
        Random random = new Random(seed);
        random.setSeed(seed);
        // Two multipliers drawn once from the seed. Mixing them with a chunk's coordinates gives
        // every source chunk the same random sequence no matter which target chunk is being
        // carved, so tunnels crossing chunk borders line up.
        long xSeed = random.nextLong();
        long zSeed = random.nextLong();

        for (int chunkX = targetChunkX - RANGE; chunkX <= targetChunkX + RANGE; chunkX++) {
            for (int chunkZ = targetChunkZ - RANGE; chunkZ <= targetChunkZ + RANGE; chunkZ++) {
                random.setSeed((long) chunkX * xSeed ^ (long) chunkZ * zSeed ^ seed);
                recursiveGenerate(random, chunkX, chunkZ, targetChunkX, targetChunkZ, terrain, molten);
            }
        }
    }

    private static void recursiveGenerate(Random random, int chunkX, int chunkZ, int originalChunkX, int originalChunkZ,
            LegacyShadowSeaNoise.Terrain terrain, boolean molten) {
        // The nested bounds bias the count toward zero with a maximum of 14, and then six chunks
        // in seven get no tunnels at all. The draws still happen, so the random sequence stays
        // aligned.
        int count = random.nextInt(random.nextInt(random.nextInt(15) + 1) + 1);
        if (random.nextInt(7) != 0) {
            count = 0;
        }

        for (int tunnel = 0; tunnel < count; tunnel++) {
            double x = (chunkX * 16) + random.nextInt(16);
            // The inner bound runs from 8 to 127, so y ranges from 0 to 126 with a bias toward low
            // values.
            double y = random.nextInt(random.nextInt(120) + 8);
            double z = (chunkZ * 16) + random.nextInt(16);
            int branches = 1;

            // One start in four first makes a room: start -1 selects room mode in addTunnel, a
            // width of 1 to 7 and a vertical scale of 0.5 flatten it, and up to three extra
            // branches are added.
            if (random.nextInt(4) == 0) {
                addTunnel(random.nextLong(), originalChunkX, originalChunkZ, terrain,
                        x, y, z, 1.0F + random.nextFloat() * 6.0F, 0.0F, 0.0F, -1, -1, 0.5D, molten);
                branches += random.nextInt(4);
            }

            for (int branch = 0; branch < branches; branch++) {
                float yaw = random.nextFloat() * ((float) Math.PI * 2.0F);
                // Pitch falls in -0.125 to 0.125 radians and width in 0 to 3, and one branch in
                // ten has its width scaled by a further factor of 1 to 4.
                float pitch = (random.nextFloat() - 0.5F) * 2.0F / 8.0F;
                float width = random.nextFloat() * 2.0F + random.nextFloat();
                if (random.nextInt(10) == 0) {
                    width *= random.nextFloat() * random.nextFloat() * 3.0F + 1.0F;
                }

                addTunnel(random.nextLong(), originalChunkX, originalChunkZ, terrain,
                        x, y, z, width, yaw, pitch, 0, 0, 1.0D, molten);
            }
        }
    }

    private static void addTunnel(long tunnelSeed, int chunkX, int chunkZ, LegacyShadowSeaNoise.Terrain terrain,
            double x, double y, double z, float width, float yaw, float pitch, int start, int length,
            double verticalScale, boolean molten) {
        // Centre of the target chunk, used for the reachability cutoff.
        double centerX = chunkX * 16 + 8;
        double centerZ = chunkZ * 16 + 8;
        float yawDelta = 0.0F;
        float pitchDelta = 0.0F;
        Random random = new Random(tunnelSeed);

        // The default length is 112 - nextInt(28), so 85 to 112 steps.
        if (length <= 0) {
            int range = 16 * RANGE - 16;
            length = range - random.nextInt(range / 4);
        }

        boolean room = false;
        // A room begins at the halfway step and returns after its first carved step.
        if (start == -1) {
            start = length / 2;
            room = true;
        }

        // The split step lies in [length/4, 3*length/4), for example 25 to 74 when length is 100.
        int branchPoint = random.nextInt(length / 2) + length / 4;
        boolean wideTurn = random.nextInt(6) == 0;

        for (; start < length; start++) {
            // The radius is 1.5 at both ends and 1.5 + width at the middle step.
            double radius = 1.5D + Math.sin(start * (float) Math.PI / length) * width;
            double verticalRadius = radius * verticalScale;

            float cosPitch = (float) Math.cos(pitch);
            float sinPitch = (float) Math.sin(pitch);
            // Advance one block along the current direction.
            x += Math.cos(yaw) * cosPitch;
            y += sinPitch;
            z += Math.sin(yaw) * cosPitch;

            // Damping pulls pitch back toward level; a wide turn keeps it longer, at 0.92 against
            // 0.7 per step.
            if (wideTurn) {
                pitch *= 0.92F;
            } else {
                pitch *= 0.7F;
            }

            pitch += pitchDelta * 0.1F;
            yaw += yawDelta * 0.1F;
            pitchDelta *= 0.9F;
            yawDelta *= 0.75F;
            pitchDelta += (random.nextFloat() - random.nextFloat()) * random.nextFloat() * 2.0F;
            yawDelta += (random.nextFloat() - random.nextFloat()) * random.nextFloat() * 4.0F;

            // Splits into two side tunnels at right angles, which continue from this step to the
            // same length, and then ends this tunnel. Their width is 0.5 to just under 1, so they
            // fail the width check and never split again.
            if (!room && start == branchPoint && width > 1.0F && length > 0) {
                addTunnel(random.nextLong(), chunkX, chunkZ, terrain, x, y, z,
                        random.nextFloat() * 0.5F + 0.5F, yaw - ((float) Math.PI / 2.0F), pitch / 3.0F,
                        start, length, 1.0D, molten);
                addTunnel(random.nextLong(), chunkX, chunkZ, terrain, x, y, z,
                        random.nextFloat() * 0.5F + 0.5F, yaw + ((float) Math.PI / 2.0F), pitch / 3.0F,
                        start, length, 1.0D, molten);
                return;
            }

            // Non-room tunnels skip carving on about one step in four; rooms do not consume that
            // draw.
            if (room || random.nextInt(4) != 0) {
                double deltaX = x - centerX;
                double deltaZ = z - centerZ;
                double remaining = length - start;
                double limit = width + 2.0F + 16.0F;
                // Each step moves at most one block, so if the horizontal distance exceeds the
                // remaining steps by more than the limit, the tunnel cannot reach this chunk. With
                // width 2 the limit is 20, and a distance of 150 with 100 steps left gives 22500 -
                // 10000 = 12500 > 400, which ends it.
                if (deltaX * deltaX + deltaZ * deltaZ - remaining * remaining > limit * limit) {
                    return;
                }

                // This step is too far from the chunk, but later steps may come closer, so the
                // loop continues rather than returning.
                if (x < centerX - 16.0D - radius * 2.0D || z < centerZ - 16.0D - radius * 2.0D
                        || x > centerX + 16.0D + radius * 2.0D || z > centerZ + 16.0D + radius * 2.0D) {
                    continue;
                }

                // Bounding box in local coordinates, padded by one block and clamped to 0 to 16
                // across and 1 to 248 vertically. The x and z upper bounds are exclusive in the
                // loops below.
                int minX = floor(x - radius) - chunkX * 16 - 1;
                int maxX = floor(x + radius) - chunkX * 16 + 1;
                int minY = floor(y - verticalRadius) - 1;
                int maxY = floor(y + verticalRadius) + 1;
                int minZ = floor(z - radius) - chunkZ * 16 - 1;
                int maxZ = floor(z + radius) - chunkZ * 16 + 1;
                minX = Math.max(minX, 0);
                maxX = Math.min(maxX, 16);
                minY = Math.max(minY, 1);
                maxY = Math.min(maxY, 248);
                minZ = Math.max(minZ, 0);
                maxZ = Math.min(maxZ, 16);

                boolean hasWater = false;
                // Tests the box's shell one block beyond its edges. Edge columns are checked over
                // the full height, while interior columns jump to minY after the top cell so only
                // their top and bottom are read. If water is found, the step is skipped.
                for (int localX = minX; !hasWater && localX < maxX; localX++) {
                    for (int localZ = minZ; !hasWater && localZ < maxZ; localZ++) {
                        for (int checkY = maxY + 1; !hasWater && checkY >= minY - 1; checkY--) {
                            if (checkY >= 0 && checkY < 256
                                    && isWater(terrain.blockAt(localX, checkY, localZ))) {
                                hasWater = true;
                            }

                            if (checkY != minY - 1 && localX != minX && localX != maxX - 1 && localZ != minZ
                                    && localZ != maxZ - 1) {
                                checkY = minY;
                            }
                        }
                    }
                }

                if (hasWater) {
                    continue;
                }

                for (int localX = minX; localX < maxX; localX++) {
                    // Distances from the tunnel centre in units of radius, measured to block
                    // centres; columns outside the unit circle are left alone.
                    double normalizedX = (localX + chunkX * 16 + 0.5D - x) / radius;
                    for (int localZ = minZ; localZ < maxZ; localZ++) {
                        double normalizedZ = (localZ + chunkZ * 16 + 0.5D - z) / radius;
                        if (normalizedX * normalizedX + normalizedZ * normalizedZ >= 1.0D) {
                            continue;
                        }

                        boolean foundTop = false;
                        // Scans top down so foundTop is set before the cells beneath it. Cells
                        // with normalizedY at or below -0.7 are kept, which leaves a flat floor.
                        for (int currentY = maxY; currentY > minY; currentY--) {
                            double normalizedY = (currentY - 1 + 0.5D - y) / verticalRadius;
                            if (normalizedY <= -0.7D || normalizedX * normalizedX
                                    + normalizedY * normalizedY + normalizedZ * normalizedZ >= 1.0D) {
                                continue;
                            }

                            byte current = terrain.blockAt(localX, currentY, localZ);
                            if (isTopSurface(current)) {
                                foundTop = true;
                            }

                            if (!isDiggable(current, molten)) {
                                continue;
                            }

                            // Cells below y 10 get code 7 instead of 0.
                            if (currentY < 10) {
                                terrain.setBlock(localX, currentY, localZ, (byte) 7);
                            } else {
                                terrain.setBlock(localX, currentY, localZ, (byte) 0);
                                // Once this column has lost a top-surface block, filler left
                                // exposed directly under a cleared cell becomes the surface code
                                // for the mode.
                                if (foundTop && isFiller(terrain.blockAt(localX, currentY - 1, localZ), molten)) {
                                    terrain.setBlock(localX, currentY - 1, localZ, molten
                                            ? (byte) 4
                                            : (byte) 2);
                                }
                            }
                        }
                    }
                }

                if (room) {
                    return;
                }
            }
        }
    }

    /**
     * Code 1 is dug only in non-molten mode; codes 2 and 4 are always dug, plus the mode's filler.
     */
    private static boolean isDiggable(byte block, boolean molten) {
        if (!molten && block == 1) {
            return true;
        }

        return block == 2 || block == 4
                || isFiller(block, molten);
    }

    private static boolean isFiller(byte block, boolean molten) {
        return block == (molten ? 5 : 3);
    }

    private static boolean isTopSurface(byte block) {
        return block == 2 || block == 4;
    }

    private static boolean isWater(byte block) {
        return false;
    }

    /**
     * A cast truncates toward zero, so negative values step down one: -1.5 casts to -1 and becomes
     * -2, while 2.0 stays 2.
     */
    private static int floor(double value) {
        int result = (int) value;
        return value < result ? result - 1 : result;
    }
}
