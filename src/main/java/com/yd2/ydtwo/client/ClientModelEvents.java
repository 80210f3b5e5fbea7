/*
 * Registers the four Wraithlight lantern models, flat and 3D in both empty and full forms, as
 * additional models on the client-side mod event bus, so that Forge loads them along with the
 * standard models.
 */
package com.yd2.ydtwo.client;

import com.yd2.ydtwo.client.renderer.item.WraithlightLanternItemRenderer;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ydtwo", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientModelEvents {
    private ClientModelEvents() {}

    /**
     * Runs only on the client distribution because the subscriber is declared with Dist.CLIENT;
     * the class itself is never instantiated.
     */
    @SubscribeEvent
    public static void registerAdditionalModels(ModelEvent.RegisterAdditional event) {
        event.register(WraithlightLanternItemRenderer.EMPTY_FLAT_MODEL);
        event.register(WraithlightLanternItemRenderer.FULL_FLAT_MODEL);
        event.register(WraithlightLanternItemRenderer.EMPTY_3D_MODEL);
        event.register(WraithlightLanternItemRenderer.FULL_3D_MODEL);
    }
}
