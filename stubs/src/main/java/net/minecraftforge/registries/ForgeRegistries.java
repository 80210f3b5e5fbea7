// Stand-in for Forge's net.minecraftforge.registries.ForgeRegistries; not Forge's code.
package net.minecraftforge.registries;

import javax.annotation.Nullable;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

// Each hands on to the game registry of BuiltInRegistries (enchantments: a registry of its own).
public class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = wrap(BuiltInRegistries.BLOCK);
    public static final IForgeRegistry<Item> ITEMS = wrap(BuiltInRegistries.ITEM);
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = wrap(BuiltInRegistries.ENTITY_TYPE);
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = wrap(BuiltInRegistries.BLOCK_ENTITY_TYPE);
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = wrap(BuiltInRegistries.SOUND_EVENT);
    public static final IForgeRegistry<Enchantment> ENCHANTMENTS = wrap(new Registry<>(ResourceKey.createRegistryKey(new ResourceLocation("minecraft", "enchantment"))));

    static <V> IForgeRegistry<V> wrap(Registry<V> registry) {
        return new IForgeRegistry<>() {
            @Override
            public ResourceKey<? extends Registry<V>> getRegistryKey() {
                return registry.key();
            }

            @Nullable
            @Override
            public V getValue(ResourceLocation key) {
                return registry.get(key);
            }

            @Override
            public boolean containsKey(ResourceLocation key) {
                return registry.keySet().contains(key);
            }

            @Nullable
            @Override
            public ResourceLocation getKey(V value) {
                return registry.getKey(value);
            }

            @Override
            public void register(ResourceLocation key, V value) {
                // No freeze or timing check is made in this stub, so entries can be added at any
                // time; Forge's registries refuse new entries outside their RegisterEvent.
                registry.register(key, value);
            }

            @Override
            public String toString() {
                return "ForgeRegistry[" + registry.key().location() + "]";
            }
        };
    }
}
