/*
 * A client sound instance that plays either without attenuation at the listener, or at the
 * position of a source entity that it follows by id. Each tick it looks the entity up again and
 * copies its coordinates. If the entity is gone, removed or at a position LegacyMovingSoundHandler
 * rejects, it clears its handler entry and stops itself.
 */
package xol.lostinfinity.client;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;

final class LegacyMovingSound extends AbstractTickableSoundInstance implements TickableSoundInstance {
    /**
     * The key LegacyMovingSoundHandler uses for this sound. It is null for local sounds.
     */
    private final Integer activeSoundId;
    /**
     * Only the id is kept, and tick looks the entity up again each time, so a removed or unloaded
     * entity is noticed.
     */
    private final Integer sourceEntityId;

    private LegacyMovingSound(SoundEvent sound, SoundSource source, float volume, float pitch,
            boolean looping, int delay, @Nullable Integer activeSoundId, @Nullable Entity sourceEntity,
            boolean disableAttenuation) {
        super(sound, source, RandomSource.create());
        this.volume = volume;
        this.pitch = pitch;
        this.looping = looping;
        this.delay = delay;
        this.activeSoundId = activeSoundId;
        this.sourceEntityId = sourceEntity == null ? null : sourceEntity.getId();
        // Starts at the entity's current coordinates, so it does not play at the origin before the
        // first tick.
        if (sourceEntity != null) {
            this.x = (float) sourceEntity.getX();
            this.y = (float) sourceEntity.getY();
            this.z = (float) sourceEntity.getZ();
        }
        // With attenuation NONE, the volume does not fall off with distance from the listener.
        if (disableAttenuation) {
            this.attenuation = SoundInstance.Attenuation.NONE;
        }
    }

    static LegacyMovingSound local(SoundEvent sound, SoundSource source, float volume, float pitch) {
        // A local sound has no handler id and no entity, does not loop, has no delay and is not
        // attenuated.
        return new LegacyMovingSound(sound, source, volume, pitch, false, 0, null, null, true);
    }

    static LegacyMovingSound remote(SoundEvent sound, SoundSource source, int activeSoundId,
            int sourceEntityId, float volume, float pitch, boolean looping, int delay,
            Entity sourceEntity) {
        // The sound is positioned from the sourceEntity object passed in, not from the
        // sourceEntityId argument.
        return new LegacyMovingSound(sound, source, volume, pitch, looping, delay,
                activeSoundId, sourceEntity, false);
    }

    @Override
    public void tick() {
        // A sound with no source entity keeps its fixed position and never stops itself here.
        if (this.sourceEntityId == null) {
            return;
        }
        ClientLevel level = Minecraft.getInstance().level;
        Entity source = level == null ? null : level.getEntity(this.sourceEntityId);
        if (source == null || source.isRemoved()) {
            // The handler entry is cleared before stopping, so the handler no longer lists a
            // finished sound under this id.
            LegacyMovingSoundHandler.removeIfSame(this.activeSoundId, this);
            this.stop();
            return;
        }
        if (!LegacyMovingSoundHandler.isValidPosition(source.getX(), source.getY(), source.getZ())) {
            LegacyMovingSoundHandler.removeIfSame(this.activeSoundId, this);
            this.stop();
            return;
        }
        this.x = (float) source.getX();
        this.y = (float) source.getY();
        this.z = (float) source.getZ();
    }

    /**
     * Lets code in this package end the sound through the protected stop method.
     */
    void stopPlaying() {
        this.stop();
    }
}
