// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderer; not the game's code.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

// Draws one kind of entity. The base draws nothing of its own (no name tags or shadows here).
public abstract class EntityRenderer<T extends Entity> {
    protected float f_114477_; // shadow radius
    protected float f_114478_ = 1.0F; // shadow strength

    /**
     * Context ignored; the game's renderer keeps its dispatcher and font.
     */
    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    // whether to draw the entity: always, as the stand-in culls nothing (it builds no Frustum)
    public boolean m_5523_(T entity, Frustum frustum, double camX, double camY, double camZ) {
        return true;
    }

    // render
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
    }

    // the entity's texture
    public abstract ResourceLocation m_5478_(T entity);
}
