package com.yd2.ydtwo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yd2.ydtwo.registry.ModBlocks;
import com.yd2.ydtwo.registry.ModEntities;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.StandInLauncher;
import net.minecraftforge.network.NetworkRegistry;

import org.junit.jupiter.api.Test;

// J1: the host constructs YDTwo and everything it registers is there.
class LoadingTest {
    @Test
    void modLoadsAndRegistersEverything() {
        StandInLauncher.Started s = StandInLauncher.start();
        assertEquals("ydtwo", s.modId());
        assertTrue(s.mod() instanceof YDTwo);
        assertEquals(ModBlocks.TWISTED_SHRIEKER.get(), BuiltInRegistries.BLOCK.get(new ResourceLocation("ydtwo", "twisted_shrieker")));
        assertNotNull(BuiltInRegistries.ITEM.get(new ResourceLocation("ydtwo", "wraithlight_lantern")));
        assertNotNull(BuiltInRegistries.BLOCK_ENTITY_TYPE.get(new ResourceLocation("ydtwo", "soul_vomit")));
        assertNotNull(BuiltInRegistries.SOUND_EVENT.get(new ResourceLocation("ydtwo", "twisted_warden.music")));
        assertNotNull(BuiltInRegistries.CREATIVE_MODE_TAB.get(new ResourceLocation("ydtwo", "ydtwo_tab")));
        assertTrue(net.minecraft.world.entity.ai.attributes.AttributeSupplier.has(ModEntities.TWISTED_WARDEN.get()));
        assertEquals(3, NetworkRegistry.getChannels().get(new ResourceLocation("ydtwo", "main")).getMessageTypes().size());
        assertEquals(4, net.minecraft.advancements.CriteriaTriggers.ids().size());
    }
}
