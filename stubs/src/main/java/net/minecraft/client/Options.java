// Stand-in for the host's client options (host class): plain, the camera type and the key mappings the mod reads.
package net.minecraft.client;

import org.lwjgl.glfw.GLFW;

import com.mojang.blaze3d.platform.InputConstants;

public class Options {
    public final KeyMapping keyShift = new KeyMapping("key.sneak", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_LEFT_SHIFT, "key.categories.movement");
    /** Nothing here switches the view: always first person. */
    public CameraType getCameraType() {
        return CameraType.FIRST_PERSON;
    }
}
