/*
 * Checks particle requests and passes the accepted ones to LegacyNetwork; requests from client
 * levels, or with ids or names it does not accept, are dropped without notice.
 */
package xol.lostinfinity.content;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import xol.lostinfinity.network.LegacyNetwork;

/** Server-side legacy effect triggers sent through the mod's network channel. */
public final class LegacyParticleEffects {
    private static final double LEGACY_EFFECT_RANGE = 90.0;

    private LegacyParticleEffects() {}

    public static void spawnSimple(Level level, int id, int data, double x, double y, double z) {
        // A client-side level does nothing here.
        if (level instanceof ServerLevel serverLevel) spawnSimple(serverLevel, id, data, x, y, z);
    }

    public static void spawnSimple(ServerLevel level, int id, int data, double x, double y, double z) {
        // Ids outside 0 to 62 inclusive are dropped, so 63 sends nothing.
        if (id >= 0 && id <= 62) {
            LegacyNetwork.sendSimpleParticle(level, id, data, x, y, z);
        }
    }

    public static void sendNamed(ServerLevel level, String name, double x, double y, double z,
            int count, double ox, double oy, double oz, double speed) {
        // The two smoke names pass even if LegacyWorldContent has no particle for them; any other
        // name needs a non-null lookup.
        if ("smoke_large".equals(name) || "smoke_large_trail".equals(name)
                || LegacyWorldContent.particle(name) != null) {
            LegacyNetwork.sendNamedParticle(level, name, x, y, z, count, ox, oy, oz, speed);
        }
    }

    public static void sendLegacySmokeTrail(ServerLevel level, double x, double y, double z, int count) {
        // Skips the name check and sends with zero offsets and zero speed.
        LegacyNetwork.sendNamedParticle(level, "smoke_large_trail", x, y, z, count, 0, 0, 0, 0);
    }
}
