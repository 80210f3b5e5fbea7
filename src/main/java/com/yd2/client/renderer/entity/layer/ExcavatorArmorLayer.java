/*
 * Draws the Excavator's armor with humanoid armor models, but places each piece with transforms
 * from the Excavator model rather than the humanoid bones. m_6494_ walks four equipment slots.
 * renderArmorSlot filters each stack, picks a model, copies the current pose onto it and issues
 * one or more texture passes. renderArmorTexture opens a buffer for one texture, and
 * renderArmorGeometry draws only the model parts that belong to the slot. armorTexture builds each
 * texture path from the armor material name and the slot.
 */
package com.yd2.client.renderer.entity.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.yd2.client.model.entity.ExcavatorModel;
import com.yd2.entity.mob.illager.ExcavatorEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.DyeableLeatherItem;
import net.minecraft.world.item.ItemStack;

public final class ExcavatorArmorLayer extends RenderLayer<ExcavatorEntity, ExcavatorModel> {
    /**
     * Used only for the LEGS slot; every other slot draws with outerArmorModel.
     */
    private final HumanoidModel<ExcavatorEntity> innerArmorModel;
    private final HumanoidModel<ExcavatorEntity> outerArmorModel;

    public ExcavatorArmorLayer(
            RenderLayerParent<ExcavatorEntity, ExcavatorModel> parent,
            HumanoidModel<ExcavatorEntity> innerArmorModel,
            HumanoidModel<ExcavatorEntity> outerArmorModel
    ) {
        super(parent);
        this.innerArmorModel = innerArmorModel;
        this.outerArmorModel = outerArmorModel;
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
        // Each slot is handled on its own, so a slot that holds nothing usable draws nothing and
        // does not stop the others.
        renderArmorSlot(poseStack, buffer, packedLight, entity, EquipmentSlot.CHEST);
        renderArmorSlot(poseStack, buffer, packedLight, entity, EquipmentSlot.LEGS);
        renderArmorSlot(poseStack, buffer, packedLight, entity, EquipmentSlot.FEET);
        renderArmorSlot(poseStack, buffer, packedLight, entity, EquipmentSlot.HEAD);
    }

    private void renderArmorSlot(
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            ExcavatorEntity entity,
            EquipmentSlot slot
    ) {
        ItemStack stack = entity.m_6844_(slot);
        if (stack.m_41619_()) {
            return;
        }
        // Only ArmorItem stacks are drawn, and only when the item's m_40402_ equals the slot being
        // drawn, so an armor piece held in a slot it does not belong to stays invisible.
        if (!(stack.m_41720_() instanceof ArmorItem armorItem)) {
            return;
        }
        if (armorItem.m_40402_() != slot) {
            return;
        }

        HumanoidModel<ExcavatorEntity> armorModel = slot == EquipmentSlot.LEGS ? innerArmorModel : outerArmorModel;
        // The pose is copied on every draw because outerArmorModel is shared by CHEST, FEET and
        // HEAD and by every Excavator this layer renders, so it would otherwise keep whatever pose
        // it last received.
        m_117386_().copyPoseToArmorModel(armorModel);

        if (armorItem instanceof DyeableLeatherItem dyeableArmor) {
            // Dyeable pieces get two passes: the base texture tinted by m_41121_, then an untinted
            // overlay. The channels come from a packed RGB int; for example 0xA06540 gives red
            // 160/255 ≈ 0.63, green 101/255 ≈ 0.40 and blue 64/255 ≈ 0.25.
            int color = dyeableArmor.m_41121_(stack);
            float red = (color >> 16 & 255) / 255F;
            float green = (color >> 8 & 255) / 255F;
            float blue = (color & 255) / 255F;
            renderArmorTexture(
                    poseStack,
                    buffer,
                    packedLight,
                    slot,
                    armorModel,
                    armorTexture(armorItem, slot, null),
                    red,
                    green,
                    blue
            );
            renderArmorTexture(poseStack, buffer, packedLight, slot, armorModel, armorTexture(armorItem, slot, "overlay"), 1.0F, 1.0F, 1.0F);
        } else {
            renderArmorTexture(poseStack, buffer, packedLight, slot, armorModel, armorTexture(armorItem, slot, null), 1.0F, 1.0F, 1.0F);
        }

        // When m_41790_ is true, the same slot geometry is drawn again in white into the buffer
        // for RenderType.m_110484_, on top of the texture passes.
        if (stack.m_41790_()) {
            VertexConsumer glintConsumer = buffer.m_6299_(RenderType.m_110484_());
            renderArmorGeometry(poseStack, glintConsumer, packedLight, slot, armorModel, 1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    private void renderArmorTexture(
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            EquipmentSlot slot,
            HumanoidModel<ExcavatorEntity> armorModel,
            ResourceLocation texture,
            float red,
            float green,
            float blue
    ) {
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110431_(texture));
        renderArmorGeometry(poseStack, consumer, packedLight, slot, armorModel, red, green, blue, 1.0F);
    }

    /**
     * Each case pushes before it applies an Excavator model transform and pops afterwards, so the
     * caller's pose stack is left unchanged. Slots other than the four armor slots fall to default
     * and draw nothing.
     */
    private void renderArmorGeometry(
            PoseStack poseStack,
            VertexConsumer consumer,
            int packedLight,
            EquipmentSlot slot,
            HumanoidModel<ExcavatorEntity> model,
            float red,
            float green,
            float blue,
            float alpha
    ) {
        ExcavatorModel excavatorModel = m_117386_();
        switch (slot) {
            case HEAD -> {
                poseStack.m_85836_();
                excavatorModel.translateToUpperBodyArmor(poseStack);
                renderPart(model.f_102808_, poseStack, consumer, packedLight, red, green, blue, alpha);
                poseStack.m_85849_();
            }
            case CHEST -> {
                poseStack.m_85836_();
                excavatorModel.translateToUpperBodyArmor(poseStack);
                renderPart(model.f_102810_, poseStack, consumer, packedLight, red, green, blue, alpha);
                renderPart(model.f_102812_, poseStack, consumer, packedLight, red, green, blue, alpha);
                renderPart(model.f_102811_, poseStack, consumer, packedLight, red, green, blue, alpha);
                poseStack.m_85849_();
            }
            case LEGS -> {
                // LEGS uses two separate push/pop pairs because f_102810_ is placed in the
                // upper-body frame while f_102814_ and f_102813_ are placed in the leg frame. With
                // a single pair, the leg translation would stack on top of the upper-body one.
                poseStack.m_85836_();
                excavatorModel.translateToUpperBodyArmor(poseStack);
                renderPart(model.f_102810_, poseStack, consumer, packedLight, red, green, blue, alpha);
                poseStack.m_85849_();

                poseStack.m_85836_();
                excavatorModel.translateToLegArmor(poseStack);
                renderPart(model.f_102814_, poseStack, consumer, packedLight, red, green, blue, alpha);
                renderPart(model.f_102813_, poseStack, consumer, packedLight, red, green, blue, alpha);
                poseStack.m_85849_();
            }
            case FEET -> {
                poseStack.m_85836_();
                excavatorModel.translateToLegArmor(poseStack);
                renderPart(model.f_102814_, poseStack, consumer, packedLight, red, green, blue, alpha);
                renderPart(model.f_102813_, poseStack, consumer, packedLight, red, green, blue, alpha);
                poseStack.m_85849_();
            }
            default -> {
            }
        }
    }

    private static void renderPart(
            ModelPart part,
            PoseStack poseStack,
            VertexConsumer consumer,
            int packedLight,
            float red,
            float green,
            float blue,
            float alpha
    ) {
        part.m_104306_(poseStack, consumer, packedLight, OverlayTexture.f_118083_, red, green, blue, alpha);
    }

    /**
     * Builds namespace:textures/models/armor/<path>_layer_<1 or 2>[_suffix].png. For a material
     * that resolves to minecraft:iron, LEGS with suffix "overlay" gives
     * minecraft:textures/models/armor/iron_layer_2_overlay.png, while any other slot with a null
     * or blank suffix gives iron_layer_1.png.
     */
    private static ResourceLocation armorTexture(ArmorItem armorItem, EquipmentSlot slot, String suffix) {
        String materialName = armorItem.m_40401_().m_6082_();
        ResourceLocation material = ResourceLocation.m_135820_(materialName);
        // When m_135820_ yields null for the material name, the raw name becomes the path under
        // the minecraft namespace.
        if (material == null) {
            material = new ResourceLocation("minecraft", materialName);
        }
        int layer = slot == EquipmentSlot.LEGS ? 2 : 1;
        String suffixText = suffix == null || suffix.isBlank() ? "" : "_" + suffix;
        return new ResourceLocation(
                material.m_135827_(),
                "textures/models/armor/" + material.m_135815_() + "_layer_" + layer + suffixText + ".png"
        );
    }

}
