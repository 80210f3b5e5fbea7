// Stand-in for Forge's net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext; not Forge's code.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

// One per mod: holds the mod's own (MOD) event bus.
public class FMLJavaModLoadingContext {
    private final IEventBus modEventBus = new EventBus();

    public IEventBus getModEventBus() {
        return modEventBus;
    }
}
