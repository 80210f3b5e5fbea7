/*
 * Defines a block model: a 16-unit cube body with a flat plane, plus four flat tooth planes. The
 * model is posed from a keyframe animation driven by an AnimationState. createBodyLayer builds the
 * mesh baked for LAYER_LOCATION, and the constructor keeps the baked root part. Callers must run
 * prepare before rendering, because the entity setup hook is empty and does no posing. Rendering
 * draws the root together with all of its descendants.
 */
package com.yd2.client.model.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.yd2.client.anim.block.TwistedShriekerKeyframeAnimation;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.Entity;

public final class TwistedShriekerModel extends HierarchicalModel<Entity> {
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(new ResourceLocation("ydtwo", "twisted_shrieker"), "main");

    private final ModelPart root;

    public TwistedShriekerModel(ModelPart root) {
        this.root = root;
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshDefinition = new MeshDefinition();
        PartDefinition root = meshDefinition.m_171576_();

        // The body part pivots at y 24. Its box spans -8 to 8 in x and z and -16 to 0 in y. A
        // zero-height 16 by 16 plane at y -8 uses texture offset -16, 32.
        root.m_171599_("twistted_shrieker", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171488_(-8.0F, -16.0F, -8.0F, 16.0F, 16.0F, 16.0F, new CubeDeformation(0.0F))
                .m_171514_(-16, 32).m_171488_(-8.0F, -8.0F, -8.0F, 16.0F, 0.0F, 16.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(0.0F, 24.0F, 0.0F));

        // Each tooth is a zero-thickness 6 by 5 plane sharing texture offset 37, 34. Each sits
        // near one corner at y 8 and is tilted by the given radian rotations.
        root.m_171599_("teeth1", CubeListBuilder.m_171558_()
                .m_171514_(37, 34).m_171488_(0.0F, 0.0F, -2.2F, 6.0F, 0.0F, 5.0F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(-6.0F, 8.0F, -6.5F, 0.2533F, -0.7519F, -0.3622F));

        root.m_171599_("teeth2", CubeListBuilder.m_171558_()
                .m_171514_(37, 34).m_171488_(-0.0071F, 0.0F, -2.9071F, 6.0F, 0.0F, 5.0F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(-6.0F, 8.0F, 6.5F, -0.2533F, 0.7519F, -0.3622F));

        root.m_171599_("teeth3", CubeListBuilder.m_171558_()
                .m_171514_(37, 34).m_171488_(-0.0787F, 0.0F, -1.8929F, 6.0F, 0.0F, 5.0F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(5.8929F, 8.0F, 6.7071F, -2.8883F, 0.7519F, -2.7794F));

        // teeth4 holds no cubes itself. Its child carries the plane with an extra 3.1416-radian
        // yaw, a half turn about y, on top of the parent's rotation.
        PartDefinition teeth4 = root.m_171599_("teeth4", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(6.1109F, 8.0F, -6.308F, 0.2533F, 0.7519F, 0.3622F));
        teeth4.m_171599_("teeth4_r1", CubeListBuilder.m_171558_()
                .m_171514_(37, 34).m_171488_(-1.7F, 0.0F, -1.3F, 6.0F, 0.0F, 5.0F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(-1.5284F, 0.0F, 1.2F, 0.0F, 3.1416F, 0.0F));

        // The texture sheet is 64 by 64 pixels, which the texture offsets above index into.
        return LayerDefinition.m_171565_(meshDefinition, 64, 64);
    }

    public void prepare(AnimationState animationState, float ageInTicks) {
        // Every part is reset to its default pose first. The animation then sets absolute values
        // instead of stacking on the previous frame's offsets, which would otherwise accumulate
        // drift.
        root.m_171331_().forEach(ModelPart::m_233569_);
        // Samples the ACTIVE animation at the state's elapsed time, measured against ageInTicks.
        // If the state is not started, the model keeps the freshly reset pose.
        this.m_233381_(animationState, TwistedShriekerKeyframeAnimation.ACTIVE, ageInTicks);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    /**
     * Left empty, because no pose depends on the entity's limbs or head. All movement goes through
     * prepare.
     */
    @Override
    public void m_6973_(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                        float netHeadYaw, float headPitch) {
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay,
                        float red, float green, float blue, float alpha) {
        // Rendering the root part recursively draws every child part, including the teeth4 child,
        // with the shared light, overlay and color.
        root.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
