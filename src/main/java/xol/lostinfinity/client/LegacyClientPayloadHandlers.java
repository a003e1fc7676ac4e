/*
 * Forwards client-bound payload data, argument for argument, to the client handlers for
 * head-hunter vision, mind-control state and input, particles, and moving sounds. None of the
 * methods check their input; for particles, the renderer does all the validation.
 */
package xol.lostinfinity.client;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public final class LegacyClientPayloadHandlers {
    private LegacyClientPayloadHandlers() {
    }

    public static void handleHeadHunter(UUID uuid, float x, float y, float z) {
        LegacyHeadHunterVision.update(uuid, x, y, z);
    }

    public static void handlePuppetState(int state) {
        LegacyMindControlClient.setState(state);
    }

    public static void handlePuppetInput(float forward, float strafe, boolean jump, boolean sneak) {
        LegacyMindControlClient.setPuppetInput(forward, strafe, jump, sneak);
    }

    public static void handleSimpleParticle(int type, int modifier, float x, float y, float z) {
        LegacyClientParticleRenderer.renderSimple(type, modifier, x, y, z);
    }

    /**
     * The float coordinates, spreads and speed widen to double, and the type string becomes the
     * particle name, which the renderer bounds at 128 characters.
     */
    public static void handleNamedParticle(String type, float x, float y, float z, int count, float spreadX, float spreadY, float spreadZ, float speed) {
        LegacyClientParticleRenderer.renderNamed(type, x, y, z, count, spreadX, spreadY, spreadZ, speed);
    }

    public static void handleMovingSound(int id, ResourceLocation resource, int category, int sourceEntityId, float volume, float pitch, boolean repeat, int delayTicks) {
        LegacyMovingSoundHandler.playRemote(id, resource, category, sourceEntityId, volume, pitch, repeat, delayTicks);
    }

    public static void handleMovingSoundStop(int id) {
        LegacyMovingSoundHandler.stop(id);
    }
}
