// Stand-in for the host's movement input (host class): plain, what the client player's movement keys ask for this tick.
package net.minecraft.client.player;

public class Input {
    public float leftImpulse;
    public float forwardImpulse;
    public boolean jumping;
    public boolean shiftKeyDown;
}
