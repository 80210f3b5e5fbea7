/*
 * Registers, on the client mod bus, the block entity renderers for soul vomit and the twisted
 * shrieker, and hands shader registration to YdlWardenShaders.
 */
package com.yd2.client;

import com.yd2.client.renderer.block.SoulVomitRenderer;
import com.yd2.client.renderer.blockentity.TwistedShriekerRenderer;
import com.yd2.client.renderer.vanilla.YdlWardenShaders;
import com.yd2.ydtwo.registry.ModBlockEntities;

import java.io.IOException;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ydtwo", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class YDTwoClientModEvents {
    private YDTwoClientModEvents() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Only the block entity renderers are registered in this class, while entity renderers are
        // registered in other subscriber classes on the same event.
        event.registerBlockEntityRenderer(ModBlockEntities.SOUL_VOMIT.get(), SoulVomitRenderer::new);
        // Renderers are given as constructor references, so the game creates them with its own
        // context when it needs them.
        event.registerBlockEntityRenderer(ModBlockEntities.TWISTED_SHRIEKER.get(), TwistedShriekerRenderer::new);
    }

    /**
     * An IOException from loading shader resources is not caught here and passes out to the event
     * bus.
     */
    @SubscribeEvent
    public static void registerShaders(RegisterShadersEvent event) throws IOException {
        YdlWardenShaders.registerShaders(event);
    }
}
