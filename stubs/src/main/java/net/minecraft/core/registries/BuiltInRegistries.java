// Stand-in for Minecraft's net.minecraft.core.registries.BuiltInRegistries; not the game's code.
package net.minecraft.core.registries;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.gameevent.GameEvent;

// The game's own registries, one per kind the project uses (Forge's registries hand on to these).
public final class BuiltInRegistries {
    private static final Map<ResourceKey<?>, Registry<?>> ALL = new ConcurrentHashMap<>();

    /**
     * BLOCK and ITEM are plain registries here, so an unknown id or value gives null; in the game
     * both are defaulted to air.
     */
    public static final Registry<Block> BLOCK = create(Registries.f_256747_);
    public static final Registry<Item> ITEM = create(key("item"));
    public static final Registry<EntityType<?>> ENTITY_TYPE = create(Registries.f_256939_);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = create(key("block_entity_type"));
    public static final Registry<SoundEvent> SOUND_EVENT = create(key("sound_event"));
    public static final Registry<GameEvent> GAME_EVENT = create(key("game_event"));
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = create(Registries.f_279569_);

    private static <T> ResourceKey<Registry<T>> key(String name) {
        return ResourceKey.createRegistryKey(new ResourceLocation("minecraft", name));
    }

    private static <T> Registry<T> create(ResourceKey<Registry<T>> key) {
        Registry<T> registry = new Registry<>(key);
        ALL.put(key, registry);
        return registry;
    }

    @Nullable
    public static Registry<?> get(ResourceKey<?> key) {
        return ALL.get(key);
    }

    public static java.util.List<Registry<?>> all() {
        return java.util.List.copyOf(ALL.values());
    }
}
