/*
 * Registers, on the client mod event bus, the model layer definitions and entity renderers for the
 * mod's own entities. Each layer is tied to a model's createBodyLayer supplier, and each renderer
 * is given as a constructor reference, so the game builds both later rather than here. The layer
 * and renderer handlers are independent, and each runs when Forge posts its event.
 */
package com.yd2.client;

import com.yd2.client.model.block.TwistedShriekerModel;
import com.yd2.client.model.boss.TwistedWardenModel;
import com.yd2.client.model.entity.ExcavatorModel;
import com.yd2.client.model.entity.FlameConstructModel;
import com.yd2.client.renderer.entity.ExcavatorRenderer;
import com.yd2.client.renderer.entity.FlameConstructRenderer;
import com.yd2.client.renderer.entity.TwistedWardenRenderer;
import com.yd2.client.renderer.entity.TwistedWardenSonicProjectileRenderer;
import com.yd2.client.renderer.entity.TwistedWardenSummonMarkerRenderer;
import com.yd2.ydtwo.client.renderer.WraithlightSoulRenderer;
import com.yd2.ydtwo.client.renderer.YdlFallingBlockFxRenderer;
import com.yd2.ydtwo.registry.ModEntities;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Dist.CLIENT keeps this subscriber from being loaded on a dedicated server, where the client
 * model and renderer classes are not available.
 */
@Mod.EventBusSubscriber(modid = "ydtwo", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ModEntityClientEvents {

    /**
     * Holds only static event handlers, so it is never instantiated.
     */
    private ModEntityClientEvents() {
    }

    @SubscribeEvent
    public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Each LAYER_LOCATION key is paired with the supplier that builds that model's layer
        // definition, and the game calls the supplier when it bakes model layers.
        event.registerLayerDefinition(TwistedWardenModel.LAYER_LOCATION, TwistedWardenModel::createBodyLayer);
        event.registerLayerDefinition(ExcavatorModel.LAYER_LOCATION, ExcavatorModel::createBodyLayer);
        event.registerLayerDefinition(FlameConstructModel.LAYER_LOCATION, FlameConstructModel::createBodyLayer);
        event.registerLayerDefinition(TwistedShriekerModel.LAYER_LOCATION, TwistedShriekerModel::createBodyLayer);
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each get() reads an entity type from ModEntities, so these types must already be
        // registered when this event fires.
        event.registerEntityRenderer(ModEntities.TWISTED_WARDEN.get(), TwistedWardenRenderer::new);
        event.registerEntityRenderer(ModEntities.TWISTED_WARDEN_SONIC_PROJECTILE.get(), TwistedWardenSonicProjectileRenderer::new);
        event.registerEntityRenderer(ModEntities.TWISTED_WARDEN_SUMMON_MARKER.get(), TwistedWardenSummonMarkerRenderer::new);
        event.registerEntityRenderer(ModEntities.EXCAVATOR.get(), ExcavatorRenderer::new);
        event.registerEntityRenderer(ModEntities.FLAME_CONSTRUCT.get(), FlameConstructRenderer::new);
        event.registerEntityRenderer(ModEntities.WRAITHLIGHT_SOUL.get(), WraithlightSoulRenderer::new);
        event.registerEntityRenderer(ModEntities.YDL_FALLING_BLOCK_FX.get(), YdlFallingBlockFxRenderer::new);
    }
}
