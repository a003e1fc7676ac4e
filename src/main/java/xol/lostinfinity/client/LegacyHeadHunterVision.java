package xol.lostinfinity.client;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The positions of players that the head hunter reveals to this client, by player id, as the
 * server last reported them.
 */
public final class LegacyHeadHunterVision {
    /**
     * Concurrent, so puts and reads from different threads need no lock. Each update stores a
     * fresh array in place of the old one.
     */
    private static final Map<UUID, float[]> TARGETS = new ConcurrentHashMap<>();

    private LegacyHeadHunterVision() {
    }

    public static void update(UUID id, float x, float y, float z) {
        TARGETS.put(id, new float[] {x, y, z});
    }
}
