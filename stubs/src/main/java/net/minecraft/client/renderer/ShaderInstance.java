// Stand-in for Minecraft's net.minecraft.client.renderer.ShaderInstance; not the game's code.
package net.minecraft.client.renderer;

import java.io.IOException;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

// A core shader: its definition shaders/core/<name>.json must exist and parse; nothing is compiled.
public class ShaderInstance {
    public ShaderInstance(ResourceManager resources, ResourceLocation name, VertexFormat vertexFormat) throws IOException {
        EffectInstance.readUniforms(resources,
                new ResourceLocation(name.m_135827_(), "shaders/core/" + name.m_135815_() + ".json"));
    }
}
