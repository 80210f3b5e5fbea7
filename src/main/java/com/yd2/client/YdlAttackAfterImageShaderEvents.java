/*
 * Forwards the client shader registration event to YdlAttackAfterImageShaders, which registers the
 * after-image shaders.
 */
package com.yd2.client;

import com.yd2.client.renderer.afterimage.YdlAttackAfterImageShaders;

import java.io.IOException;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ydtwo", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class YdlAttackAfterImageShaderEvents {
    private YdlAttackAfterImageShaderEvents() {
    }

    /**
     * The handler declares IOException, so a failure loading shader files passes out to the event
     * bus instead of being caught here.
     */
    @SubscribeEvent
    public static void registerShaders(RegisterShadersEvent event) throws IOException {
        YdlAttackAfterImageShaders.registerShaders(event);
    }
}
