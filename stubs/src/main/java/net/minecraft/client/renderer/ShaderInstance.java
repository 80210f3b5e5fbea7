// Stand-in for Minecraft's net.minecraft.client.renderer.ShaderInstance; not the game's code.
package net.minecraft.client.renderer;

import java.io.IOException;
import java.util.Map;

import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

// A core shader: its definition shaders/core/<name>.json must exist; its uniforms are kept, nothing
// is compiled.
public class ShaderInstance implements AutoCloseable {
    private final String name;
    private final VertexFormat vertexFormat;
    private final Map<String, Uniform> uniforms;

    public ShaderInstance(ResourceManager resources, ResourceLocation name, VertexFormat vertexFormat) throws IOException {
        this.name = name.toString();
        this.vertexFormat = vertexFormat;
        this.uniforms = EffectInstance.readUniforms(resources,
                new ResourceLocation(name.m_135827_(), "shaders/core/" + name.m_135815_() + ".json"));
    }

    public String getName() {
        return name;
    }

    public VertexFormat getVertexFormat() {
        return vertexFormat;
    }

    public Uniform getUniform(String uniformName) {
        return uniforms.get(uniformName);
    }

    @Override
    public void close() {
    }
}
