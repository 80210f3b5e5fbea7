/*
 * Passes the client shader registration event to YdlWardenShaders.registerShaders, and lets any
 * IOException it throws pass out to the event bus.
 */
package com.yd2.client;

import com.yd2.client.renderer.vanilla.YdlWardenShaders;

import java.io.IOException;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ydtwo", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class YdlClientShaderEvents {
    private YdlClientShaderEvents() {
    }

    /**
     * RegisterShadersEvent is posted on the client mod bus, which matches this subscriber's bus
     * and side.
     */
    @SubscribeEvent
    public static void registerShaders(RegisterShadersEvent event) throws IOException {
        YdlWardenShaders.registerShaders(event);
    }
}
