// Stand-in for Minecraft's net.minecraft.client.renderer.block.BlockRenderDispatcher; not the game's code.
package net.minecraft.client.renderer.block;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.level.block.state.BlockState;

// Finds block models and the renderer that writes them.
public class BlockRenderDispatcher {
    private final ModelManager modelManager;
    private final ModelBlockRenderer modelRenderer = new ModelBlockRenderer();

    public BlockRenderDispatcher(ModelManager modelManager) {
        this.modelManager = modelManager;
    }

    // the block model writer
    public ModelBlockRenderer m_110937_() {
        return modelRenderer;
    }

    // a block state's model
    public BakedModel m_110910_(BlockState state) {
        return modelManager.getBlockModel(state);
    }
}
