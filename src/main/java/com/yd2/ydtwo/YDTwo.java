/*
 * Forge mod entry point, built with the Java mod loading context. It registers the common and
 * server config specs, hands the mod event bus to each deferred registry holder, adds a
 * common-setup listener and registers networking. It then subscribes this instance to the Forge
 * game bus for server events. Advancement triggers are not registered in the constructor; they
 * wait until common setup and are queued there.
 */
package com.yd2.ydtwo;

import com.mojang.logging.LogUtils;
import com.yd2.ydtwo.advancement.ModAdvancementTriggers;
import com.yd2.ydtwo.config.YDTwoCommonConfig;
import com.yd2.ydtwo.config.YDTwoServerConfig;
import com.yd2.ydtwo.network.ModNetworking;
import com.yd2.ydtwo.registry.ModBlockEntities;
import com.yd2.ydtwo.registry.ModBlocks;
import com.yd2.ydtwo.registry.ModCreativeTabs;
import com.yd2.ydtwo.registry.ModEntities;
import com.yd2.ydtwo.registry.ModItems;
import com.yd2.ydtwo.registry.ModSounds;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(YDTwo.MODID)
public class YDTwo {

    /**
     * Serves as the namespace for the mod's resource ids, such as the advancement trigger ids.
     */
    public static final String MODID = "ydtwo";
    public static final Logger LOGGER = LogUtils.getLogger();

    public YDTwo(FMLJavaModLoadingContext context) {
        IEventBus modEventBus = context.getModEventBus();

        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, YDTwoCommonConfig.SPEC);
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, YDTwoServerConfig.SPEC);

        ModBlocks.register(modEventBus);
        ModItems.register(modEventBus);
        ModBlockEntities.register(modEventBus);
        ModCreativeTabs.register(modEventBus);
        ModEntities.register(modEventBus);
        ModSounds.register(modEventBus);
        // Listens on the mod bus, not the game bus, because FMLCommonSetupEvent is a mod lifecycle
        // event.
        modEventBus.addListener(this::commonSetup);

        ModNetworking.register();

        // Registering the instance lets the @SubscribeEvent method below receive game-bus events
        // such as ServerStartingEvent.
        MinecraftForge.EVENT_BUS.register(this);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork defers trigger registration so it runs on the main thread instead of during
        // parallel mod setup.
        event.enqueueWork(ModAdvancementTriggers::register);
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        LOGGER.info("Yazz's Dungeons II server starting");
    }
}
