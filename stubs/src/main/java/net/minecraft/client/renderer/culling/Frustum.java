// Stand-in for the host's view frustum (host class): plain; with no camera cone, every box counts as in view.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

public class Frustum {
    public boolean isVisible(AABB box) {
        return true;
    }
}
