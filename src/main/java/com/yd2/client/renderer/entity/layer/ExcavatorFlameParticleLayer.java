/*
 * During a render pass, works out the world position of the flame anchor on the Excavator's
 * animated model and asks the entity to spawn particles there. The model placement is rebuilt on a
 * fresh pose stack, so the resulting point is relative to the entity's interpolated position
 * rather than to the camera.
 */
package com.yd2.client.renderer.entity.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.yd2.client.model.entity.ExcavatorModel;
import com.yd2.client.render.YdlRenderContext;
import com.yd2.entity.mob.illager.ExcavatorEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** Spawns Excavator flame particles from the current model transform during render. */
public final class ExcavatorFlameParticleLayer extends RenderLayer<ExcavatorEntity, ExcavatorModel> {
    public ExcavatorFlameParticleLayer(RenderLayerParent<ExcavatorEntity, ExcavatorModel> parent) {
        super(parent);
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
        // Spawning particles is a side effect of rendering, so it is gated by the render context.
        // The next check also limits it to a level with f_46443_ set and to an entity that is
        // neither m_20145_ nor m_21224_.
        if (!YdlRenderContext.allowAnimationSideEffects()) {
            return;
        }
        if (!entity.m_9236_().f_46443_ || entity.m_20145_() || entity.m_21224_()) {
            return;
        }
        // A new PoseStack starts from the identity, free of the camera and view transforms carried
        // by poseStack. It receives the body yaw rotation, the -1,-1,1 flip and the -1.501
        // vertical offset before translateToFlame, so the model's flame transform lands on world
        // axes relative to the entity.
        PoseStack flameStack = new PoseStack();
        float bodyYaw = Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_);
        flameStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyYaw));
        flameStack.m_85841_(-1.0F, -1.0F, 1.0F);
        flameStack.m_85837_(0.0D, -1.501D, 0.0D);
        m_117386_().translateToFlame(flameStack);
        Vector3f flameOffset = new Vector3f(0.0F, 0.0F, 0.0F);
        // Transforming the origin by the final matrix yields only its translation, which is where
        // the flame anchor sits relative to the entity position.
        flameStack.m_85850_().m_252922_().transformPosition(flameOffset);
        // Interpolating from the previous position to the current one with partialTick keeps the
        // particles on the moving model between ticks; for example, partialTick 0.25 with x going
        // from 10 to 12 gives 10.5.
        double entityX = Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_());
        double entityY = Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_());
        double entityZ = Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_());
        Vec3 flameWorldPosition = new Vec3(
                entityX + flameOffset.x(), entityY + flameOffset.y(), entityZ + flameOffset.z());
        entity.spawnClientCandleParticlesAt(flameWorldPosition);
    }
}
