package xol.lostinfinity.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;

/**
 * This client's side of the puppet master link. State 0 is NONE, 1 is CONTROLLED (this player is
 * the puppet) and 2 is CONTROLLING. Puppet input is kept only while CONTROLLED, and everything is
 * reset when the client leaves the server. Only its movement input handler touches a client-only
 * class, so it also loads on a server.
 */
@EventBusSubscriber(modid = "lostinfinity", value = Dist.CLIENT)
public final class LegacyMindControlClient {
    public static final int NONE = 0;
    public static final int CONTROLLED = 1;
    public static final int CONTROLLING = 2;

    /**
     * Volatile, so a state written on another thread is seen by the next input event.
     */
    private static volatile int state = NONE;
    private static float lastForward;
    private static float lastStrafe;
    private static boolean lastJump;
    private static boolean lastSneak;

    private LegacyMindControlClient() {
    }

    /** An unknown state is read as NONE; leaving CONTROLLED drops the last puppet input. */
    public static void setState(int newState) {
        state = newState == CONTROLLED || newState == CONTROLLING ? newState : NONE;
        if (state != CONTROLLED) {
            setInput(0.0F, 0.0F, false, false);
        }
    }

    public static int getState() {
        return state;
    }

    /**
     * Input that arrives while not CONTROLLED is dropped, so a late packet after release leaves
     * the stored input at zero.
     */
    public static void setPuppetInput(float forward, float strafe, boolean jump, boolean sneak) {
        if (state == CONTROLLED) {
            setInput(forward, strafe, jump, sneak);
        }
    }

    private static void setInput(float forward, float strafe, boolean jump, boolean sneak) {
        lastForward = forward;
        lastStrafe = strafe;
        lastJump = jump;
        lastSneak = sneak;
    }

    public static float getLastForward() {
        return lastForward;
    }

    public static float getLastStrafe() {
        return lastStrafe;
    }

    public static boolean getLastJump() {
        return lastJump;
    }

    public static boolean getLastSneak() {
        return lastSneak;
    }

    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        // While CONTROLLED, the player's own movement keys are fully overwritten each update. NONE
        // and CONTROLLING leave input untouched.
        if (state == CONTROLLED) {
            event.getInput().forwardImpulse = lastForward;
            event.getInput().leftImpulse = lastStrafe;
            event.getInput().jumping = lastJump;
            event.getInput().shiftKeyDown = lastSneak;
        }
    }

    @SubscribeEvent
    public static void onClientDisconnect(ClientPlayerNetworkEvent.LoggingOut event) {
        // Without this reset, a CONTROLLED state would carry over into the next server joined.
        setState(NONE);
    }
}
