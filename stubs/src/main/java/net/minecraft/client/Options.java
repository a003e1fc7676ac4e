// Stand-in for the host's client options (host class): plain, the camera type and the key mappings the mod and the client player read.
package net.minecraft.client;

import org.lwjgl.glfw.GLFW;

import com.mojang.blaze3d.platform.InputConstants;

public class Options {
    public final KeyMapping keyUp = movement("key.forward", GLFW.GLFW_KEY_W);
    public final KeyMapping keyLeft = movement("key.left", GLFW.GLFW_KEY_A);
    public final KeyMapping keyDown = movement("key.back", GLFW.GLFW_KEY_S);
    public final KeyMapping keyRight = movement("key.right", GLFW.GLFW_KEY_D);
    public final KeyMapping keyJump = movement("key.jump", GLFW.GLFW_KEY_SPACE);
    public final KeyMapping keyShift = movement("key.sneak", GLFW.GLFW_KEY_LEFT_SHIFT);

    private static KeyMapping movement(String name, int key) {
        return new KeyMapping(name, InputConstants.Type.KEYSYM, key, "key.categories.movement");
    }

    /** Nothing here switches the view: always first person. */
    public CameraType getCameraType() {
        return CameraType.FIRST_PERSON;
    }
}
