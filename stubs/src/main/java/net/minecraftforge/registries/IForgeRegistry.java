// Stand-in for Forge's net.minecraftforge.registries.IForgeRegistry; not Forge's code.
package net.minecraftforge.registries;

import javax.annotation.Nullable;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

// Forge's view of a game registry (see ForgeRegistries); entries live in the game's Registry.
public interface IForgeRegistry<V> {
    /**
     * Forge's interface has many more members, such as getValues and getKeys; only these five
     * exist here.
     */
    ResourceKey<? extends Registry<V>> getRegistryKey();

    @Nullable
    V getValue(ResourceLocation key);

    boolean containsKey(ResourceLocation key);

    @Nullable
    ResourceLocation getKey(V value);

    void register(ResourceLocation key, V value);
}
