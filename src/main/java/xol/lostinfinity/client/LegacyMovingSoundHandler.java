package xol.lostinfinity.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;

/**
 * Plays the mod's moving sounds on this client. Remote sounds are kept under the id the server
 * gave them, so the matching stop packet can end them. The server checks volume, pitch, delay and
 * position before it sends one.
 */
final class LegacyMovingSoundHandler {
    private static final double MAX_COORDINATE = 3.0e7D;
    /**
     * Concurrent, so starting, stopping and removal by a finished sound need no outer lock.
     */
    private static final Map<Integer, LegacyMovingSound> ACTIVE = new ConcurrentHashMap<>();

    private LegacyMovingSoundHandler() {
    }

    static void playLocal(SoundEvent sound, SoundSource source, float volume, float pitch) {
        Minecraft.getInstance().getSoundManager().play(LegacyMovingSound.local(sound, source, volume, pitch));
    }

    static void playRemote(int id, ResourceLocation resource, int category, int sourceEntityId, float volume, float pitch,
            boolean repeat, int delayTicks) {
        Minecraft minecraft = Minecraft.getInstance();
        SoundEvent sound = BuiltInRegistries.SOUND_EVENT.get(resource);
        // The source may not have reached this client yet.
        Entity source = minecraft.level.getEntity(sourceEntityId);
        // An unknown sound id or a missing source drops the request. It is not retried.
        if (sound == null || source == null) {
            return;
        }
        // category is an index into SoundSource's declaration order; a value outside that range
        // throws here.
        LegacyMovingSound playing = LegacyMovingSound.remote(sound, SoundSource.values()[category], id, sourceEntityId, volume, pitch,
                repeat, delayTicks, source);
        // A sound still playing under the same id is replaced.
        LegacyMovingSound previous = ACTIVE.put(id, playing);
        if (previous != null) {
            // The old sound is stopped first, so two sounds never play under one id.
            previous.stopPlaying();
        }
        minecraft.getSoundManager().play(playing);
    }

    static void stop(int id) {
        LegacyMovingSound playing = ACTIVE.remove(id);
        if (playing != null) {
            playing.stopPlaying();
        }
    }

    /** Forgets the id only while it still maps to this sound. */
    static void removeIfSame(Integer id, LegacyMovingSound sound) {
        // A null id is skipped because ConcurrentHashMap rejects null keys. The two-argument
        // remove keeps a replacement under the same id from being dropped by a finished older
        // sound.
        if (id != null) {
            ACTIVE.remove(id, sound);
        }
    }

    /**
     * NaN and infinities fail isFinite. Otherwise each axis must lie within ±3.0e7.
     */
    static boolean isValidPosition(double x, double y, double z) {
        return Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z)
                && Math.abs(x) <= MAX_COORDINATE && Math.abs(y) <= MAX_COORDINATE && Math.abs(z) <= MAX_COORDINATE;
    }
}
