// Stand-in for Minecraft's net.minecraft.client.renderer.PostChain; not the game's code.
package net.minecraft.client.renderer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

// A post-processing chain read from its JSON: each entry of "passes" becomes a PostPass. With no
// GL, resizing, running and closing it do nothing.
public class PostChain implements AutoCloseable {
    private final List<PostPass> passes = new ArrayList<>(); // read by the mod's accessor mixin

    public PostChain(TextureManager textures, ResourceManager resources, RenderTarget screenTarget, ResourceLocation file) throws IOException {
        Resource resource = resources.m_213713_(file).orElseThrow(() -> new FileNotFoundException(file.toString()));
        try (Reader reader = new InputStreamReader(resource.m_215507_(), StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            if (json.has("passes")) {
                for (JsonElement element : json.getAsJsonArray("passes")) {
                    // Only each pass's program name is read; the game also reads its in and out
                    // targets and uniforms.
                    passes.add(new PostPass(resources, element.getAsJsonObject().get("name").getAsString()));
                }
            }
        } catch (RuntimeException e) {
            throw new IOException("Invalid post chain " + file, e);
        }
    }

    // resize
    public void m_110025_(int width, int height) {
    }

    // runs the passes
    public void m_110023_(float partialTick) {
    }

    @Override
    public void close() {
    }
}
