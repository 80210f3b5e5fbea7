// Stand-in for Minecraft's net.minecraft.client.renderer.entity.RenderLayerParent; not the game's code.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

// The renderer a layer belongs to.
public interface RenderLayerParent<T extends Entity, M extends EntityModel<T>> {
    // the model
    M m_7200_();

    // the entity's texture
    ResourceLocation m_5478_(T entity);
}
