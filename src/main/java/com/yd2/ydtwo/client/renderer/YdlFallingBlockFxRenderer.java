/*
 * Draws a YdlFallingBlockFxEntity as the block model of the block state it carries, using a block
 * renderer taken from the client once at construction. Each frame, the render method checks that
 * state and shifts the pose by half a block. It then picks a render type for the state and draws
 * the model into that buffer before handing over to the base renderer. m_5478_ always returns
 * TextureAtlas.f_118259_.
 */
package com.yd2.ydtwo.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.yd2.ydtwo.entity.fx.YdlFallingBlockFxEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;

public class YdlFallingBlockFxRenderer extends EntityRenderer<YdlFallingBlockFxEntity> {

    private final BlockRenderDispatcher blockRenderer;

    public YdlFallingBlockFxRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
        this.blockRenderer = Minecraft.m_91087_().m_91289_();
    }

    @Override
    public void m_7392_(YdlFallingBlockFxEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        BlockState blockstate = entity.getBlockState();
        // Nothing is drawn if the state is null, if m_60795_ is true for it, or if its render
        // shape is anything but MODEL, and in those cases the super call is skipped too.
        if (blockstate != null && !blockstate.m_60795_() && blockstate.m_60799_() == RenderShape.MODEL) {
            poseStack.m_85836_();

            // Offset by half a block on x and z so the block is centered on the entity position.
            poseStack.m_85837_(-0.5, 0, -0.5);

            RenderType rendertype = ItemBlockRenderTypes.m_109293_(blockstate);
            VertexConsumer vertexconsumer = buffer.m_6299_(rendertype);
            // packedLight is not passed to this draw and reaches only the super call. The seed
            // argument comes from blockstate.m_60726_ applied to getStartPos, not to the current
            // position m_20183_ given earlier in the same call.
            this.blockRenderer.m_110937_().m_234379_(entity.m_9236_(), this.blockRenderer.m_110910_(blockstate), blockstate, entity.m_20183_(), poseStack, vertexconsumer, false, RandomSource.m_216327_(), blockstate.m_60726_(entity.getStartPos()), OverlayTexture.f_118083_);

            poseStack.m_85849_();
            // Runs after the paired poseStack calls have closed, so the base renderer does not see
            // the half-block offset.
            super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        }
    }

    @Override
    public ResourceLocation m_5478_(YdlFallingBlockFxEntity entity) {
        return TextureAtlas.f_118259_;
    }
}
