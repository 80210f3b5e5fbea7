/*
 * Draws the twisted shrieker block model with an animation kept on the client and a texture picked
 * per frame. Each render reads the block's shrieking flag and the synchronized shriek start time.
 * It compares them with the per-block state from the previous frame to start or stop the
 * animation, then poses the model at the fractional game time. That per-block state sits in a
 * WeakHashMap keyed by block entity, so entries do not keep removed block entities alive. The
 * texture switches to a ten-frame cycle when the block entity asks for animated textures.
 */
package com.yd2.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.yd2.client.model.block.TwistedShriekerModel;
import com.yd2.ydtwo.block.TwistedShriekerBlock;
import com.yd2.ydtwo.block.entity.TwistedShriekerBlockEntity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.AnimationState;

public final class TwistedShriekerRenderer implements BlockEntityRenderer<TwistedShriekerBlockEntity> {
    private static final ResourceLocation STATIC_TEXTURE = new ResourceLocation("ydtwo", "textures/block/twisted_shieker.png");
    private static final ResourceLocation[] ACTIVE_TEXTURES = createActiveTextures();
    /**
     * Each active texture shows for two game ticks, so the ten frames loop every 20 ticks.
     */
    private static final int TICKS_PER_TEXTURE_FRAME = 2;

    private final TwistedShriekerModel model;
    private final Map<TwistedShriekerBlockEntity, ClientAnimationState> animationStates = new WeakHashMap<>();

    public TwistedShriekerRenderer(BlockEntityRendererProvider.Context context) {
        this.model = new TwistedShriekerModel(context.m_173582_(TwistedShriekerModel.LAYER_LOCATION));
    }

    @Override
    public void m_6922_(TwistedShriekerBlockEntity blockEntity,
                        float partialTick,
                        PoseStack poseStack,
                        MultiBufferSource bufferSource,
                        int packedLight,
                        int packedOverlay) {
        // Game time comes from the level, so nothing is drawn while it is absent.
        if (blockEntity.m_58904_() == null) {
            return;
        }

        long gameTime = blockEntity.m_58904_().m_46467_();
        boolean shrieking = blockEntity.m_58900_().m_61143_(TwistedShriekerBlock.SHRIEKING);
        ClientAnimationState clientState = this.animationStates.computeIfAbsent(blockEntity, ignored -> new ClientAnimationState());
        long synchronizedStartTime = blockEntity.getShriekStartGameTime();
        // Restart the animation when a shriek begins or the server reports a new start time
        if (shrieking && (!clientState.wasShrieking || clientState.lastStartGameTime != synchronizedStartTime)) {
            clientState.animation.m_216973_();
            // Long.MIN_VALUE means no start time was synchronized, so the current game time is
            // used; either value is narrowed to int.
            int animationStartTick = synchronizedStartTime == Long.MIN_VALUE
                    ? (int) gameTime
                    : (int) synchronizedStartTime;
            clientState.animation.m_216977_(animationStartTick);
            // Remembering the start time lets a later, different server value restart the
            // animation mid-shriek.
            clientState.lastStartGameTime = synchronizedStartTime;
        } else if (!shrieking && clientState.wasShrieking) {
            // On the falling edge the animation stops, so the next shriek starts from the
            // beginning.
            clientState.animation.m_216973_();
        }
        // Stored so the next frame can detect the start or end of a shriek.
        clientState.wasShrieking = shrieking;

        // Adding partialTick gives smooth time between ticks; gameTime 100 with partialTick 0.25
        // poses the model at 100.25.
        this.model.prepare(clientState.animation, gameTime + partialTick);

        ResourceLocation texture = chooseTexture(blockEntity, gameTime);
        VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110458_(texture));

        poseStack.m_85836_();
        // Offsets by (0.5, 1.5, 0.5), rotates 180 degrees and mirrors Y and Z before drawing, all
        // inside the surrounding pose push and pop.
        poseStack.m_85837_(0.5D, 1.5D, 0.5D);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
        poseStack.m_85841_(1.0F, -1.0F, -1.0F);
        this.model.m_7695_(poseStack, consumer, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        poseStack.m_85849_();
    }

    private static ResourceLocation chooseTexture(TwistedShriekerBlockEntity blockEntity, long gameTime) {
        if (!blockEntity.shouldUseAnimatedTexture()) {
            return STATIC_TEXTURE;
        }

        // Example: gameTime 37 gives 37 / 2 = 18, and 18 % 10 = 8, selecting
        // twisted_shieker_activate9.png.
        int frame = (int) ((gameTime / TICKS_PER_TEXTURE_FRAME) % ACTIVE_TEXTURES.length);
        return ACTIVE_TEXTURES[frame];
    }

    private static ResourceLocation[] createActiveTextures() {
        ResourceLocation[] textures = new ResourceLocation[10];
        for (int index = 0; index < textures.length; index++) {
            // Array indexes 0 to 9 map to file suffixes 1 to 10.
            textures[index] = new ResourceLocation("ydtwo", "textures/block/twisted_shieker_activate" + (index + 1) + ".png");
        }
        return textures;
    }

    private static final class ClientAnimationState {
        private final AnimationState animation = new AnimationState();
        private boolean wasShrieking;
        /**
         * Starts at the same Long.MIN_VALUE sentinel; the first shriek still restarts the
         * animation because wasShrieking starts false.
         */
        private long lastStartGameTime = Long.MIN_VALUE;
    }
}
