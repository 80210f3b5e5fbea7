// Stand-in for Minecraft's net.minecraft.client.renderer.ItemInHandRenderer; not the game's code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

// Draws the item an entity holds.
public class ItemInHandRenderer {
    private final ItemRenderer itemRenderer;

    public ItemInHandRenderer(ItemRenderer itemRenderer) {
        this.itemRenderer = itemRenderer;
    }

    // draws the item an entity holds
    public void m_269530_(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand,
                          PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        if (stack.m_41619_()) {
            return;
        }
        // The model seed here is the entity id alone, whereas the game adds the display context's
        // ordinal to it.
        itemRenderer.m_115143_(stack, context, leftHand, poseStack, buffer, packedLight, OverlayTexture.f_118083_,
                itemRenderer.m_174264_(stack, entity.m_9236_(), entity, entity.m_19879_()));
    }
}
