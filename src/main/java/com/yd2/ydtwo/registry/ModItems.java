/*
 * Registers eight items: five wrap blocks from ModBlocks and three are spawn eggs tied to
 * ModEntities. Each supplier calls ModBlocks.get() only when Forge registers items, which happens
 * after blocks, so the blocks already exist by then. All items start from a new Item.Properties,
 * and only the lantern changes it.
 */
package com.yd2.ydtwo.registry;

import com.yd2.ydtwo.item.TwistedShriekerItem;
import com.yd2.ydtwo.item.WraithlightLanternItem;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "ydtwo");

    public static final RegistryObject<Item> TWISTED_SHRIEKER =
            ITEMS.register("twisted_shrieker", () -> new TwistedShriekerItem(ModBlocks.TWISTED_SHRIEKER.get(),
                    new Item.Properties()));

    public static final RegistryObject<Item> SOUL_VOMIT =
            ITEMS.register("soul_vomit", () -> new BlockItem(ModBlocks.SOUL_VOMIT.get(), new Item.Properties()));

    public static final RegistryObject<Item> WRAITHLIGHT_LANTERN =
            ITEMS.register("wraithlight_lantern", () -> new WraithlightLanternItem(
                    ModBlocks.WRAITHLIGHT_LANTERN.get(),
                    new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> DEEPSLATE_BRAZIER =
            ITEMS.register("deepslate_brazier", () -> new BlockItem(ModBlocks.DEEPSLATE_BRAZIER.get(), new Item.Properties()));

    public static final RegistryObject<Item> SOUL_DEEPSLATE_BRAZIER =
            ITEMS.register("soul_deepslate_brazier", () -> new BlockItem(ModBlocks.SOUL_DEEPSLATE_BRAZIER.get(),
                    new Item.Properties()));

    public static final RegistryObject<Item> TWISTED_WARDEN_SPAWN_EGG =
            ITEMS.register("twisted_warden_spawn_egg", () -> new ForgeSpawnEggItem(
                    ModEntities.TWISTED_WARDEN,
                    0x04487B,
                    0x169AC6,
                    new Item.Properties()));

    public static final RegistryObject<Item> EXCAVATOR_SPAWN_EGG =
            ITEMS.register("excavator_spawn_egg", () -> new ForgeSpawnEggItem(
                    ModEntities.EXCAVATOR,
                    0x574B84,
                    0xB53129,
                    new Item.Properties()));

    public static final RegistryObject<Item> FLAME_CONSTRUCT_SPAWN_EGG =
            ITEMS.register("flame_construct_spawn_egg", () -> new ForgeSpawnEggItem(
                    ModEntities.FLAME_CONSTRUCT,
                    0x77797A,
                    0xB9452D,
                    new Item.Properties()));

    private ModItems() {
    }

    /**
     * Must receive the mod event bus during construction so these items register.
     */
    public static void register(IEventBus eventBus) {
        ITEMS.register(eventBus);
    }
}
