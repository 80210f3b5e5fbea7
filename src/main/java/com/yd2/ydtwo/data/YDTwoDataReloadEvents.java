/*
 * Registers the roar summon loader with Forge's reload event, so its JSON is read again on each
 * datapack reload and its published state replaced.
 */
package com.yd2.ydtwo.data;

import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ydtwo", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class YDTwoDataReloadEvents {
    private YDTwoDataReloadEvents() {
    }

    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        event.addListener(TwistedWardenRoarSummonData.INSTANCE);
    }
}
