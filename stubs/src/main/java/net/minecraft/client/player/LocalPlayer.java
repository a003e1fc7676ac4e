// Stand-in for the host's local player (host class): plain; on its tick it reads the movement keys into its input, posts the movement input event and, when the input jumps on the ground, the jump event, as the host does.
package net.minecraft.client.player;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.multiplayer.ClientLevel;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingEvent;

public class LocalPlayer extends AbstractClientPlayer {
    public final Input input = new Input();

    public LocalPlayer(ClientLevel level) {
        super(level);
    }

    @Override
    public void aiStep() {
        Options options = Minecraft.getInstance().options;
        // Sneaking does not scale the impulses here, unlike the host, which slows them.
        input.forwardImpulse = impulse(options.keyUp, options.keyDown);
        input.leftImpulse = impulse(options.keyLeft, options.keyRight);
        input.jumping = options.keyJump.isDown();
        input.shiftKeyDown = options.keyShift.isDown();
        NeoForge.EVENT_BUS.post(new MovementInputUpdateEvent(this, input));
        if (input.jumping && onGround()) {
            NeoForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(this));
        }
        super.aiStep();
    }

    /** 1 toward the first key, -1 toward the second, 0 for both or neither. */
    private static float impulse(KeyMapping toward, KeyMapping away) {
        return toward.isDown() == away.isDown() ? 0.0F : toward.isDown() ? 1.0F : -1.0F;
    }
}
