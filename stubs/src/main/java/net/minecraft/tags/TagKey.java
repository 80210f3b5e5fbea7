// Stand-in for Minecraft's net.minecraft.tags.TagKey; not the game's code.
package net.minecraft.tags;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

// A named tag of one registry. Membership comes from the tag files on the classpath,
// data/<namespace>/tags/<kind>/<path>.json (every file of that name, "replace" honoured, "#tag" entries followed).
public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    /**
     * Loaded tag sets stay cached for the life of the class and are never cleared, unlike the
     * game, which rebuilds its tags on every data-pack reload.
     */
    private static final Map<String, Set<ResourceLocation>> LOADED = new ConcurrentHashMap<>();

    // create
    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        // Minecraft interns tag keys so equal keys share one object; this stub builds a new record
        // on each call, so keys must be compared with equals, not ==.
        return new TagKey<>(registry, location);
    }

    // Whether the registry entry with this id is in the tag.
    public boolean contains(ResourceLocation id) {
        return id != null && values().contains(id);
    }

    public Set<ResourceLocation> values() {
        return load(kind(), location, new HashSet<>());
    }

    private String kind() {
        String path = registry.location().m_135815_();
        return switch (path) {
            case "block", "entity_type", "game_event" -> path + "s";
            default -> path;
        };
    }

    private static Set<ResourceLocation> load(String kind, ResourceLocation tag, Set<ResourceLocation> visiting) {
        String file = "data/" + tag.m_135827_() + "/tags/" + kind + "/" + tag.m_135815_() + ".json";
        Set<ResourceLocation> cached = LOADED.get(file);
        if (cached != null || !visiting.add(tag)) {
            return cached != null ? cached : Set.of();
        }
        Set<ResourceLocation> values = new HashSet<>();
        try {
            Enumeration<URL> urls = TagKey.class.getClassLoader().getResources(file);
            for (URL url : Collections.list(urls)) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) {
                        values.clear();
                    }
                    for (JsonElement element : json.getAsJsonArray("values")) {
                        String entry = element.isJsonObject() ? element.getAsJsonObject().get("id").getAsString() : element.getAsString();
                        if (entry.startsWith("#")) {
                            values.addAll(load(kind, new ResourceLocation(entry.substring(1)), visiting));
                        } else {
                            values.add(new ResourceLocation(entry));
                        }
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Could not read tag file " + file, e);
        }
        Set<ResourceLocation> result = Collections.unmodifiableSet(values);
        LOADED.put(file, result);
        return result;
    }

    @Override
    public String toString() {
        return "TagKey[" + registry.location() + " / " + location + "]";
    }
}
