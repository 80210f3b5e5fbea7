// Stand-in for Forge's net.minecraftforge.common.MinecraftForge; not Forge's code.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class MinecraftForge {
    // The game-wide (FORGE) bus; each mod has its own MOD bus in FMLJavaModLoadingContext.
    public static final IEventBus EVENT_BUS = new EventBus();
}
