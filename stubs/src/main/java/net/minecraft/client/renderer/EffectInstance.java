// Stand-in for Minecraft's net.minecraft.client.renderer.EffectInstance; not the game's code.
package net.minecraft.client.renderer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.IntSupplier;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.shaders.Uniform;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

// A post-processing program read from shaders/program/<name>.json, with the uniforms it declares.
public class EffectInstance {
    private final Map<String, Uniform> uniforms;

    public EffectInstance(ResourceManager resources, String name) throws IOException {
        ResourceLocation id = new ResourceLocation(name);
        this.uniforms = readUniforms(resources,
                new ResourceLocation(id.m_135827_(), "shaders/program/" + id.m_135815_() + ".json"));
    }

    // Reads the "uniforms" list of a shader definition; a missing or broken file throws IOException.
    static Map<String, Uniform> readUniforms(ResourceManager resources, ResourceLocation file) throws IOException {
        Resource resource = resources.m_213713_(file).orElseThrow(() -> new FileNotFoundException(file.toString()));
        JsonObject json;
        try (Reader reader = new InputStreamReader(resource.m_215507_(), StandardCharsets.UTF_8)) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IOException("Invalid shader definition " + file, e);
        }
        Map<String, Uniform> uniforms = new HashMap<>();
        if (json.has("uniforms")) {
            for (JsonElement element : json.getAsJsonArray("uniforms")) {
                // Only the name is read; the game also reads each uniform's type, count and
                // default values.
                uniforms.put(element.getAsJsonObject().get("name").getAsString(), new Uniform());
            }
        }
        return uniforms;
    }

    // the named uniform; null when the program has none of that name
    public Uniform m_108952_(String uniformName) {
        return uniforms.get(uniformName);
    }

    // binds a texture to a sampler name; with no GL nothing is bound
    public void m_108954_(String samplerName, IntSupplier texture) {
    }
}
