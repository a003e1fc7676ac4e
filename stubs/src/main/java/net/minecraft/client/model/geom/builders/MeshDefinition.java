// Stand-in for the host's mesh definition (host class; plain holder of the root part).
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.PartPose;

public final class MeshDefinition {
    private final PartDefinition root = new PartDefinition(PartPose.offset(0.0F, 0.0F, 0.0F));

    public PartDefinition getRoot() {
        return root;
    }
}
