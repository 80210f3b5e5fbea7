/*
 * Renders the Twisted Shrieker item by drawing one shared TwistedShriekerBlockEntity through the
 * client's block entity dispatcher. The template is built once per renderer. When the client level
 * changes, it is pointed at the new level, then drawn with the light and overlay the caller
 * supplies.
 */
package com.yd2.ydtwo.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;
import com.yd2.ydtwo.block.entity.TwistedShriekerBlockEntity;
import com.yd2.ydtwo.registry.ModBlocks;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Renders the Twisted Shrieker as a normal tile entity model in
 * inventories and in the player's hand.
 */
public final class TwistedShriekerItemRenderer extends BlockEntityWithoutLevelRenderer {
    /**
     * Built in a field initializer, so ModBlocks.TWISTED_SHRIEKER must already hold its block when
     * this renderer is constructed. This single instance serves every stack and display context,
     * since render ignores both.
     */
    private final TwistedShriekerBlockEntity renderedShrieker = new TwistedShriekerBlockEntity(
            BlockPos.f_121853_,
            ModBlocks.TWISTED_SHRIEKER.get().m_49966_()
    );

    public TwistedShriekerItemRenderer() {
        super(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());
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

        // Skipped while the client level is null, so the template keeps whatever level it had.
        // After a change of world, the first render attaches it to the new level.
        if (minecraft.f_91073_ != null && renderedShrieker.m_58904_() != minecraft.f_91073_) {
            renderedShrieker.m_142339_(minecraft.f_91073_);
        }

        poseStack.m_85836_();

        // Render the template block entity at local identity, without extra transforms.
        minecraft.m_167982_().m_112272_(
                renderedShrieker,
                poseStack,
                bufferSource,
                packedLight,
                packedOverlay
        );

        poseStack.m_85849_();
    }
}
