/*
 * Renders the Wraithlight Lantern item with one of four baked models, chosen by whether the stack
 * holds souls and whether it is drawn in the GUI. The chosen model is fetched by id from the
 * client's model manager. It is then drawn by the item renderer, after a translation to the block
 * centre, with the caller's light and overlay.
 */
package com.yd2.ydtwo.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;
import com.yd2.ydtwo.item.WraithlightLanternItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class WraithlightLanternItemRenderer extends BlockEntityWithoutLevelRenderer {

    /**
     * These four model ids are public constants, and each render call picks exactly one of them.
     */
    public static final ResourceLocation EMPTY_FLAT_MODEL =
            new ResourceLocation("ydtwo", "item/wraithlight_lantern_empty_flat");

    public static final ResourceLocation FULL_FLAT_MODEL =
            new ResourceLocation("ydtwo", "item/wraithlight_lantern_full_flat");

    public static final ResourceLocation EMPTY_3D_MODEL =
            new ResourceLocation("ydtwo", "item/wraithlight_lantern_empty_3d");

    public static final ResourceLocation FULL_3D_MODEL =
            new ResourceLocation("ydtwo", "item/wraithlight_lantern_full_3d");

    public WraithlightLanternItemRenderer() {
        super(
                Minecraft.m_91087_().m_167982_(),
                Minecraft.m_91087_().m_167973_()
        );
    }

    @Override
    public void m_108829_(
            ItemStack stack,
            ItemDisplayContext displayContext,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            int packedOverlay
    ) {
        Minecraft minecraft = Minecraft.m_91087_();

        boolean hasSouls = WraithlightLanternItem.hasSouls(stack);
        // Only the GUI context gets a flat model, and every other display context uses a 3D one.
        boolean useFlatModel = displayContext == ItemDisplayContext.GUI;

        ResourceLocation modelId;

        // For example, a stack with souls shown in the GUI gives FULL_FLAT_MODEL, while an empty
        // stack held in the first-person left hand gives EMPTY_3D_MODEL.
        if (useFlatModel) {
            modelId = hasSouls
                    ? FULL_FLAT_MODEL
                    : EMPTY_FLAT_MODEL;
        } else {
            modelId = hasSouls
                    ? FULL_3D_MODEL
                    : EMPTY_3D_MODEL;
        }

        BakedModel model =
                minecraft.m_91304_().getModel(modelId);

        // True only for the first-person and third-person left-hand contexts. Any other context,
        // including the GUI, passes false.
        boolean leftHanded =
                displayContext == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                        || displayContext == ItemDisplayContext.THIRD_PERSON_LEFT_HAND;

        poseStack.m_85836_();

        // Move to the middle of the block-local 0..1 space before rendering the model.
        poseStack.m_85837_(0.5D, 0.5D, 0.5D);

        // The model chosen above goes in as the last argument, next to the original stack, context
        // and handedness.
        minecraft.m_91291_().m_115143_(
                stack,
                displayContext,
                leftHanded,
                poseStack,
                bufferSource,
                packedLight,
                packedOverlay,
                model
        );

        poseStack.m_85849_();
    }

}
