// Stand-in for the host's player model (host class): plain, a humanoid model.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    /** Slim arms only change the drawn cubes, which the stand-in does not draw. */
    public PlayerModel(ModelPart root, boolean slim) {
        // Reads only humanoid parts; the host also needs sleeves, jacket, pants, ear and cloak.
        super(root);
    }
}
