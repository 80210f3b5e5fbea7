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

// A post-processing chain read from its JSON: each entry of "passes" becomes a PostPass.
public class PostChain implements AutoCloseable {
    private final List<PostPass> passes = new ArrayList<>();
    private final RenderTarget screenTarget;
    private final String name;
    private int width;
    private int height;

    public PostChain(TextureManager textures, ResourceManager resources, RenderTarget screenTarget, ResourceLocation file) throws IOException {
        this.screenTarget = screenTarget;
        this.name = file.toString();
        this.width = screenTarget.f_83915_;
        this.height = screenTarget.f_83916_;
        Resource resource = resources.m_213713_(file).orElseThrow(() -> new FileNotFoundException(file.toString()));
        try (Reader reader = new InputStreamReader(resource.m_215507_(), StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            if (json.has("passes")) {
                for (JsonElement element : json.getAsJsonArray("passes")) {
                    JsonObject pass = element.getAsJsonObject();
                    passes.add(new PostPass(resources, pass.get("name").getAsString(),
                            pass.has("intarget") ? pass.get("intarget").getAsString() : "minecraft:main",
                            pass.has("outtarget") ? pass.get("outtarget").getAsString() : "minecraft:main"));
                }
            }
        } catch (RuntimeException e) {
            close();
            throw new IOException("Invalid post chain " + file, e);
        }
    }

    public String getName() {
        return name;
    }

    // resize
    public void m_110025_(int width, int height) {
        this.width = width;
        this.height = height;
    }

    // process: runs every pass
    public void m_110023_(float partialTick) {
        for (PostPass pass : passes) {
            pass.process(partialTick);
        }
    }

    @Override
    public void close() {
        passes.forEach(PostPass::close);
    }
}
