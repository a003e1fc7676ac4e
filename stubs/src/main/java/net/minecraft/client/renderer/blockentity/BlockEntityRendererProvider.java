// Stand-in for the host's block entity renderer factory (host interface): plain.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> create(Context context);

    class Context {
        /**
         * Model set dropped; the host keeps it.
         */
        public Context(EntityModelSet modelSet) {
        }
    }
}
