// Stand-in for Minecraft's net.minecraft.client.renderer.entity.LivingEntityRenderer; not the game's code.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaternionf;

// Poses the model from the entity, draws it with the render type for its texture, then its layers.
public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>>
        extends EntityRenderer<T> implements RenderLayerParent<T, M> {
    private static final float DEG_TO_RAD = (float) Math.PI / 180.0F;
    protected M model;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.f_114477_ = shadowRadius;
    }

    // adds a layer, drawn after the model
    public final boolean m_115326_(RenderLayer<T, M> layer) {
        return layers.add(layer);
    }

    @Override
    public M m_7200_() {
        return model;
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.m_85836_();
        float bodyYaw = Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_);
        float headYaw = Mth.m_14189_(partialTick, entity.f_20886_, entity.f_20885_);
        float netHeadYaw = Mth.m_14177_(headYaw - bodyYaw);
        float headPitch = Mth.m_14179_(partialTick, entity.f_19860_, entity.m_146909_());
        float ageInTicks = entity.f_19797_ + partialTick;
        poseStack.m_252781_(new Quaternionf().rotationY((180.0F - bodyYaw) * DEG_TO_RAD));
        // The death tilt below grows linearly, unlike Minecraft, which takes a square root of the
        // time scaled by 1.6 and so tips over sooner.
        if (entity.f_20919_ > 0) {
            // falls over on its side while dying, over a second
            float fall = Math.min(1.0F, (entity.f_20919_ + partialTick) / 20.0F);
            poseStack.m_252781_(new Quaternionf().rotationZ(fall * m_6441_(entity) * DEG_TO_RAD));
        }
        poseStack.m_85841_(-1.0F, -1.0F, 1.0F);
        m_7546_(entity, poseStack, partialTick);
        // the model is built with its feet 24 pixels (1.5 blocks) below its origin
        poseStack.m_85837_(0.0D, -1.501F, 0.0D);
        float limbSwingAmount = Math.min(1.0F, entity.f_267362_.m_267711_(partialTick));
        float limbSwing = entity.f_267362_.position();
        model.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        boolean bodyVisible = !entity.m_20145_();
        // Translucent and glowing are always false here, so an invisible entity is never drawn
        // see-through, unlike Minecraft.
        RenderType renderType = m_7225_(entity, bodyVisible, false, false);
        if (renderType != null) {
            VertexConsumer consumer = buffer.m_6299_(renderType);
            // Always no overlay, so a hurt entity does not flash red, unlike Minecraft.
            model.m_7695_(poseStack, consumer, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        }
        for (RenderLayer<T, M> layer : layers) {
            layer.m_6494_(poseStack, buffer, packedLight, entity, limbSwing, limbSwingAmount, partialTick, ageInTicks, netHeadYaw, headPitch);
        }
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    // the render type: translucent when seen through invisibility, normal when visible, else none
    protected RenderType m_7225_(T entity, boolean bodyVisible, boolean translucent, boolean glowing) {
        // The glowing flag is ignored, unlike Minecraft, which gives an outline render type to a
        // glowing entity not otherwise drawn.
        ResourceLocation texture = m_5478_(entity);
        if (translucent) {
            return RenderType.m_110473_(texture);
        }
        if (bodyVisible) {
            return model.m_103119_(texture);
        }
        return null;
    }

    // how far the body turns over while dying
    protected float m_6441_(T entity) {
        return 90.0F;
    }

    // scale
    protected void m_7546_(T entity, PoseStack poseStack, float partialTick) {
    }
}
