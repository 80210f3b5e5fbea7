// Stand-in for Minecraft's net.minecraft.world.level.storage.DimensionDataStorage; not the game's code.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

// The saved data of one level by name. save() writes the dirty ones to tags kept here (the
// level's "disk"); a name not yet in use is loaded from its saved tag, else created fresh.
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> saved = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> loader, Supplier<T> factory, String name) {
        SavedData existing = cache.get(name);
        if (existing != null) {
            return (T) existing;
        }
        CompoundTag tag = saved.get(name);
        T data = tag != null ? loader.apply(tag.m_6426_()) : factory.get();
        cache.put(name, data);
        return data;
    }

    public void save() {
        for (Map.Entry<String, SavedData> entry : cache.entrySet()) {
            if (entry.getValue().isDirty()) {
                saved.put(entry.getKey(), entry.getValue().m_7176_(new CompoundTag()));
                entry.getValue().setDirty(false);
            }
        }
    }

    // forgets the loaded data, so the next lookup loads what was saved
    public void unloadAll() {
        cache.clear();
    }
}
