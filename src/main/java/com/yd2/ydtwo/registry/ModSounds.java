/*
 * Registers seven sound events under the "ydtwo" namespace through a deferred register, each named
 * "twisted_warden.<suffix>" and built with the same 128-block range constant. The static fields
 * are filled when the class loads, by calls to the private helper, which only queues suppliers.
 * register must then be called with the mod event bus so the queued events are created when the
 * bus fires.
 */
package com.yd2.ydtwo.registry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModSounds {
    private static final float TWISTED_WARDEN_SOUND_RANGE = 128.0F;

    /**
     * Must stay above the RegistryObject fields: static initializers run in textual order, so the
     * helper would otherwise see a null register.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(
        ForgeRegistries.SOUND_EVENTS,
        "ydtwo"
    );

    public static final RegistryObject<SoundEvent> TWISTED_WARDEN_SPIN = registerTwistedWardenSound("spin");
    public static final RegistryObject<SoundEvent> TWISTED_WARDEN_MUSIC = registerTwistedWardenSound("music");
    public static final RegistryObject<SoundEvent> TWISTED_WARDEN_SOUL_WIND = registerTwistedWardenSound("soul_wind");
    public static final RegistryObject<SoundEvent> TWISTED_WARDEN_SOUL_WHISPERS = registerTwistedWardenSound("soul_whispers");
    public static final RegistryObject<SoundEvent> TWISTED_WARDEN_SOUL_ECHOES = registerTwistedWardenSound("soul_echoes");
    public static final RegistryObject<SoundEvent> TWISTED_WARDEN_MOUTH_OPEN = registerTwistedWardenSound("mouth_open");
    public static final RegistryObject<SoundEvent> TWISTED_WARDEN_COMING_UP = registerTwistedWardenSound("coming_up");

    private ModSounds() {
    }

    private static RegistryObject<SoundEvent> registerTwistedWardenSound(String soundName) {
        // For example, "spin" becomes "twisted_warden.spin", which serves as both the deferred
        // registry name and the resource path of the event.
        String registryName = "twisted_warden." + soundName;
        return SOUND_EVENTS.register(registryName, () ->
            SoundEvent.m_262856_(new ResourceLocation("ydtwo", registryName), TWISTED_WARDEN_SOUND_RANGE)
        );
    }

    public static void register(IEventBus modEventBus) {
        SOUND_EVENTS.register(modEventBus);
    }
}
