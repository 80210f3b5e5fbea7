// Stand-in for Minecraft's net.minecraft.client.renderer.entity.ItemRenderer; not the game's code.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

// Draws item stacks from their baked models; items with a custom renderer hand over to it.
public class ItemRenderer {
    private final ModelManager modelManager;

    public ItemRenderer(ModelManager modelManager) {
        this.modelManager = modelManager;
    }

    // the stack's baked model
    public BakedModel m_174264_(ItemStack stack, Level level, LivingEntity entity, int seed) {
        // Level, entity and seed are ignored and no item overrides are resolved, unlike Minecraft,
        // which picks an override model with them.
        return modelManager.getItemModel(stack.m_41720_());
    }

    // render
    public void m_115143_(ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack poseStack,
                          MultiBufferSource buffer, int packedLight, int packedOverlay, BakedModel model) {
        if (stack.m_41619_()) {
            return;
        }
        poseStack.m_85836_();
        model = model.applyTransform(context, poseStack, leftHand);
        poseStack.m_252880_(-0.5F, -0.5F, -0.5F);
        if (model.isCustomRenderer()) {
            stack.m_41720_().initializeClient(extensions -> extensions.getCustomRenderer()
                    .m_108829_(stack, context, poseStack, buffer, packedLight, packedOverlay));
        } else {
            // No enchantment glint is drawn here, unlike Minecraft.
            model.emit(poseStack, buffer.m_6299_(RenderType.m_110458_(TextureAtlas.f_118259_)), packedLight, 1.0F, 1.0F, 1.0F, 1.0F);
        }
        poseStack.m_85849_();
    }
}
