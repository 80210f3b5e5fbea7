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

// A post-processing program: read from shaders/program/<name>.json, keeping its uniforms and
// the samplers bound to it.
public class EffectInstance implements AutoCloseable {
    private final String name;
    private final Map<String, Uniform> uniforms;
    private final Map<String, IntSupplier> samplers = new HashMap<>();

    public EffectInstance(ResourceManager resources, String name) throws IOException {
        this.name = name;
        ResourceLocation id = new ResourceLocation(name);
        this.uniforms = readUniforms(resources,
                new ResourceLocation(id.m_135827_(), "shaders/program/" + id.m_135815_() + ".json"));
    }

    // Reads the "uniforms" list of a shader definition; a missing file fails as in the game.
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
                JsonObject uniform = element.getAsJsonObject();
                String uniformName = uniform.get("name").getAsString();
                int count = uniform.has("count") ? uniform.get("count").getAsInt() : 1;
                uniforms.put(uniformName, new Uniform(uniformName, count));
            }
        }
        return uniforms;
    }

    public String getName() {
        return name;
    }

    // getUniform; null when the program has no such uniform
    public Uniform m_108952_(String uniformName) {
        return uniforms.get(uniformName);
    }

    // setSampler
    public void m_108954_(String samplerName, IntSupplier texture) {
        samplers.put(samplerName, texture);
    }

    public IntSupplier getSampler(String samplerName) {
        return samplers.get(samplerName);
    }

    @Override
    public void close() {
    }
}
