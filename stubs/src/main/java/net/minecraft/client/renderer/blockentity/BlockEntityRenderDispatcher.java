// Stand-in for Minecraft's net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher; not the game's code.
package net.minecraft.client.renderer.blockentity;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

// Creates each type's renderer from its registered provider on first use, and draws block entities.
public class BlockEntityRenderDispatcher {
    private final EntityModelSet modelSet;
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();

    public BlockEntityRenderDispatcher(EntityModelSet modelSet) {
        this.modelSet = modelSet;
    }

    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityRenderer<T> getRenderer(T blockEntity) {
        BlockEntityType<?> type = blockEntity.getType();
        BlockEntityRenderer<?> renderer = renderers.get(type);
        // Renderers are made here on first use, unlike Minecraft, which builds every registered
        // renderer when resources reload.
        if (renderer == null) {
            BlockEntityRendererProvider<?> provider = BlockEntityRenderers.get(type);
            if (provider == null) {
                return null;
            }
            renderer = provider.create(new BlockEntityRendererProvider.Context(modelSet));
            renderers.put(type, renderer);
        }
        return (BlockEntityRenderer<T>) renderer;
    }

    /**
     * Light and overlay come from the caller and nothing is range-checked, unlike Minecraft, whose
     * render takes no light, reads it from the level and skips far block entities.
     */
    public <T extends BlockEntity> void render(T blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource buffer,
                                               int packedLight, int packedOverlay) {
        BlockEntityRenderer<T> renderer = getRenderer(blockEntity);
        if (renderer != null) {
            renderer.m_6922_(blockEntity, partialTick, poseStack, buffer, packedLight, packedOverlay);
        }
    }

    // draws a block entity as an item, with no partial tick; false when it has no renderer
    public <T extends BlockEntity> boolean m_112272_(T blockEntity, PoseStack poseStack, MultiBufferSource buffer,
                                                     int packedLight, int packedOverlay) {
        BlockEntityRenderer<T> renderer = getRenderer(blockEntity);
        if (renderer == null) {
            return false;
        }
        renderer.m_6922_(blockEntity, 0.0F, poseStack, buffer, packedLight, packedOverlay);
        return true;
    }
}
