/*
 * Draws the stack returned by m_21205_ attached to the Excavator model's right arm, using the
 * third-person right-hand item display. The attachment transform is public and static, so the same
 * placement can be applied without an instance of this layer.
 */
package com.yd2.client.renderer.entity.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.yd2.client.model.entity.ExcavatorModel;
import com.yd2.entity.mob.illager.ExcavatorEntity;

import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class ExcavatorHeldItemLayer extends RenderLayer<ExcavatorEntity, ExcavatorModel> {
    /**
     * Offsets are in model pixels and are scaled by 0.0625 (one sixteenth) when applied, so Y 1
     * becomes 0.0625 and Z -1.5 becomes -0.09375.
     */
    private static final float ITEM_OFFSET_X = 0.0F;
    private static final float ITEM_OFFSET_Y = 1.0F;
    private static final float ITEM_OFFSET_Z = -1.5F;

    private final ItemInHandRenderer itemRenderer;

    public ExcavatorHeldItemLayer(
            RenderLayerParent<ExcavatorEntity, ExcavatorModel> parent,
            ItemInHandRenderer itemRenderer
    ) {
        super(parent);
        this.itemRenderer = itemRenderer;
    }

    @Override
    public void m_6494_(
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            ExcavatorEntity entity,
            float limbSwing,
            float limbSwingAmount,
            float partialTick,
            float ageInTicks,
            float netHeadYaw,
            float headPitch
    ) {
        ItemStack stack = entity.m_21205_();
        // An empty stack draws nothing and leaves the pose stack untouched.
        if (stack.m_41619_()) {
            return;
        }

        // Push and pop keep the arm transform from leaking into layers drawn later.
        poseStack.m_85836_();
        applyHeldItemAttachmentTransform(m_117386_(), poseStack);
        itemRenderer.m_269530_(
                entity,
                stack,
                ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
                false,
                poseStack,
                buffer,
                packedLight
        );
        poseStack.m_85849_();
    }

    /**
     * The order matters: first the arm transform from m_6002_, then the pixel offset in the arm's
     * frame, then a -90 and a 180 degree rotation that turn the item about that point. It changes
     * poseStack in place, so callers must push and pop around it.
     */
    public static void applyHeldItemAttachmentTransform(ExcavatorModel model, PoseStack poseStack) {
        model.m_6002_(HumanoidArm.RIGHT, poseStack);
        poseStack.m_252880_(ITEM_OFFSET_X * 0.0625F, ITEM_OFFSET_Y * 0.0625F, ITEM_OFFSET_Z * 0.0625F);
        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
    }
}
