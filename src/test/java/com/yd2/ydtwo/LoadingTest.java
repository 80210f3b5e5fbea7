/*
 * Starts the host and checks what YDTwo registered, then uses a Warden spawn egg on a block. The
 * first test looks up blocks, items, a block entity type, a sound and a creative tab by their ids
 * under the mod id. It also checks the warden's attribute entry, the message count on the mod's
 * network channel, the trigger id count and the exact order of the tab's items. The second test
 * uses the egg on the top face of the block at 8, 63, 8 and expects one warden centred in the
 * block above, with the egg stack used up. It removes that warden in finally.
 */
package com.yd2.ydtwo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yd2.entity.boss.TwistedWardenEntity;
import com.yd2.ydtwo.registry.ModBlocks;
import com.yd2.ydtwo.registry.ModCreativeTabs;
import com.yd2.ydtwo.registry.ModEntities;
import com.yd2.ydtwo.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeSpawnEggItem;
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
        // assertEquals here checks that the block looked up by id is the same object the mod's
        // registry holder gives.
        assertEquals(ModBlocks.TWISTED_SHRIEKER.get(), BuiltInRegistries.BLOCK.get(new ResourceLocation("ydtwo", "twisted_shrieker")));
        assertNotNull(BuiltInRegistries.ITEM.get(new ResourceLocation("ydtwo", "wraithlight_lantern")));
        assertNotNull(BuiltInRegistries.BLOCK_ENTITY_TYPE.get(new ResourceLocation("ydtwo", "soul_vomit")));
        assertNotNull(BuiltInRegistries.SOUND_EVENT.get(new ResourceLocation("ydtwo", "twisted_warden.music")));
        assertNotNull(BuiltInRegistries.CREATIVE_MODE_TAB.get(new ResourceLocation("ydtwo", "ydtwo_tab")));
        assertTrue(net.minecraft.world.entity.ai.attributes.AttributeSupplier.has(ModEntities.TWISTED_WARDEN.get()));
        // Exactly three message types are registered on the channel with id ydtwo:main.
        assertEquals(3, NetworkRegistry.getChannels().get(new ResourceLocation("ydtwo", "main")).getMessageTypes().size());
        assertEquals(4, net.minecraft.advancements.CriteriaTriggers.ids().size());
        // List equality checks order too, so the tab must show these seven items in exactly this
        // order.
        assertEquals(List.of(ModItems.WRAITHLIGHT_LANTERN.get(), ModItems.DEEPSLATE_BRAZIER.get(), ModItems.SOUL_DEEPSLATE_BRAZIER.get(),
                ModItems.TWISTED_SHRIEKER.get(), ModItems.TWISTED_WARDEN_SPAWN_EGG.get(), ModItems.EXCAVATOR_SPAWN_EGG.get(),
                ModItems.FLAME_CONSTRUCT_SPAWN_EGG.get()), ModCreativeTabs.YDTWO_TAB.get().displayItems().stream().map(ItemStack::m_41720_).toList());
    }

    @Test
    void spawnEggSpawnsItsMobOnTheClickedFace() {
        StandInLauncher.Started s = StandInLauncher.start();
        ItemStack egg = new ItemStack(ModItems.TWISTED_WARDEN_SPAWN_EGG.get());
        // The egg targets the top face of this floor block, with the hit point at the block's
        // centre.
        BlockPos floor = new BlockPos(8, 63, 8);
        ((ForgeSpawnEggItem) egg.m_41720_()).useOn(new BlockPlaceContext(s.level(), s.player(), InteractionHand.MAIN_HAND, egg,
                new BlockHitResult(Vec3.m_82512_(floor), Direction.UP, floor, false)));
        // Searches only the one block space above the floor block.
        List<TwistedWardenEntity> wardens = s.level().m_6443_(TwistedWardenEntity.class, new net.minecraft.world.phys.AABB(floor.m_7494_()), e -> true);
        try {
            assertEquals(1, wardens.size());
            // The warden stands on the floor at the centre of the block above it.
            assertEquals(new Vec3(8.5D, 64.0D, 8.5D), wardens.get(0).m_20182_());
            assertTrue(egg.m_41619_());
        } finally {
            // Runs even when an assertion fails, so no warden is left in the level.
            wardens.forEach(w -> w.m_146870_());
        }
    }
}
