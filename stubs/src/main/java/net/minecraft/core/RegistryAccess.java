// Stand-in for Minecraft's net.minecraft.core.RegistryAccess; not the game's code.
package net.minecraft.core;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.damagesource.DamageType;

// The registries a level sees: the built-in ones plus its own data-driven ones (made on first use).
public class RegistryAccess {
    private final Map<ResourceKey<?>, Registry<?>> registries = new ConcurrentHashMap<>();

    // the registry under key: a built-in one, else one loaded from data on first use
    @SuppressWarnings("unchecked")
    public <T> Registry<T> m_175515_(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<?> builtIn = BuiltInRegistries.get(key);
        if (builtIn != null) {
            return (Registry<T>) builtIn;
        }
        // A key it lacks gives a new empty registry; the game throws instead.
        return (Registry<T>) registries.computeIfAbsent(key, k -> load((ResourceKey<Registry<T>>) k));
    }

    // A data-driven registry is filled from data/<ns>/<registry>/<name>.json (damage types here).
    private static <T> Registry<T> load(ResourceKey<Registry<T>> key) {
        Registry<T> registry = new Registry<>(key);
        // Only damage types are read; any other registry stays empty.
        if (key.equals(Registries.f_268580_)) {
            String dir = key.location().m_135815_();
            for (Map.Entry<ResourceLocation, Resource> e : new ResourceManager("data").listResources(dir, id -> id.m_135815_().endsWith(".json")).entrySet()) {
                String path = e.getKey().m_135815_();
                ResourceLocation id = new ResourceLocation(e.getKey().m_135827_(), path.substring(dir.length() + 1, path.length() - 5));
                try (Reader reader = new InputStreamReader(e.getValue().m_215507_(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    @SuppressWarnings("unchecked")
                    T type = (T) new DamageType(json.get("message_id").getAsString(), json.get("exhaustion").getAsFloat());
                    registry.register(id, type);
                } catch (IOException ex) {
                    throw new IllegalStateException("Could not read " + e.getKey(), ex);
                }
            }
        }
        return registry;
    }
}
