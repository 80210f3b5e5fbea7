/*
 * Gives the summon marker entity a renderer that adds no drawing of its own to the base
 * EntityRenderer and answers every texture lookup with the same InventoryMenu location.
 */
package com.yd2.client.renderer.entity;

import com.yd2.entity.visual.TwistedWardenSummonMarkerEntity;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;

public final class TwistedWardenSummonMarkerRenderer extends EntityRenderer<TwistedWardenSummonMarkerEntity> {
	public TwistedWardenSummonMarkerRenderer(EntityRendererProvider.Context context) {
		super(context);
	}

	@Override
	public ResourceLocation m_5478_(TwistedWardenSummonMarkerEntity entity) {
		return InventoryMenu.f_39692_;
	}
}
