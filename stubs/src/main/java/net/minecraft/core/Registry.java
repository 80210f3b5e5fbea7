// Stand-in for Minecraft's net.minecraft.core.Registry; not the game's code.
package net.minecraft.core;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

// A real map id -> value (with the reverse map); each entry also has a reference holder.
public class Registry<T> implements HolderGetter<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> idOf = new LinkedHashMap<>();
    private final Map<ResourceLocation, Holder.Reference<T>> holders = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public synchronized <V extends T> V register(ResourceLocation id, V value) {
        // Registering an id a second time replaces the old value here, while the game's
        // MappedRegistry throws on a duplicate key.
        T previous = byId.put(id, value);
        if (previous != null) {
            idOf.remove(previous);
        }
        idOf.put(value, id);
        holders.computeIfAbsent(id, i -> new Holder.Reference<>(ResourceKey.m_135785_(key, i))).bind(value);
        return value;
    }

    @Nullable
    public T get(@Nullable ResourceLocation id) {
        return id == null ? null : byId.get(id);
    }

    @Nullable
    public ResourceLocation getKey(T value) {
        return idOf.get(value);
    }

    public Set<ResourceLocation> keySet() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) {
        return Optional.ofNullable(holders.get(entryKey.location()));
    }

    // the entry's holder; throws when nothing is registered under the key
    public Holder.Reference<T> m_246971_(ResourceKey<T> entryKey) {
        return get(entryKey).orElseThrow(() -> new IllegalStateException("Missing key in " + key.location() + ": " + entryKey.location()));
    }
}
