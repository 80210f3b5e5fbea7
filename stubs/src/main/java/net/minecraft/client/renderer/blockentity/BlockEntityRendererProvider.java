// Stand-in for Minecraft's net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider; not the game's code.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.level.block.entity.BlockEntity;

// Makes a block entity renderer from the client's context.
@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> create(Context context);

    class Context {
        private final EntityModelSet modelSet;

        /**
         * Only a model set; the game's context carries more.
         */
        public Context(EntityModelSet modelSet) {
            this.modelSet = modelSet;
        }

        // bakeLayer
        public ModelPart m_173582_(ModelLayerLocation location) {
            return modelSet.bakeLayer(location);
        }
    }
}
