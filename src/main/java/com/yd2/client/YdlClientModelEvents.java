/*
 * Registers the body layer definition for YdlWardenModel under ModModelLayers.YDL_WARDEN, and
 * registers YdlWardenRenderer for the vanilla entity type EntityType.f_217015_.
 */
package com.yd2.client;

import com.yd2.client.model.vanilla.YdlWardenModel;
import com.yd2.client.renderer.vanilla.YdlWardenRenderer;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ydtwo", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class YdlClientModelEvents {
    private YdlClientModelEvents() {
    }

    @SubscribeEvent
    public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // The layer key must match the one the renderer uses to bake its model, or the model
        // lookup fails.
        event.registerLayerDefinition(ModModelLayers.YDL_WARDEN, YdlWardenModel::createBodyLayer);
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Registering a renderer for a vanilla type on this event takes the place of the game's
        // own renderer for that type.
        event.registerEntityRenderer(EntityType.f_217015_, YdlWardenRenderer::new);
    }
}
