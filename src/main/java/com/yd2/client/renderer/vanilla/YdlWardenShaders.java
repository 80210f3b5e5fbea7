/*
 * Loads the mod's warden shaders when Forge fires its shader registration event and stores each
 * loaded instance in a static field through the event's callback. Each getter returns null until
 * its callback has run. The matching ready check lets render code fall back instead of using a
 * missing shader.
 */
package com.yd2.client.renderer.vanilla;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RegisterShadersEvent;

public final class YdlWardenShaders {

    /**
     * These fields are written only by the registration callbacks below and stay null before the
     * first registration.
     */
    private static ShaderInstance deathDissolveShader;
    private static ShaderInstance soulVomitShader;
    private static ShaderInstance vomitSoulShader;
    private static ShaderInstance vomitFlowShader;
    @Nullable private static ShaderInstance twistedWardenDeathShader;

    public static ShaderInstance twistedWardenDeathShader() { return twistedWardenDeathShader; }
    public static boolean twistedWardenDeathReady() { return twistedWardenDeathShader != null; }

    private YdlWardenShaders() {
    }

    /**
     * Loads the five shaders in a fixed order. If a ShaderInstance constructor throws IOException,
     * the method stops there, so later shaders are not registered and their fields keep their
     * previous values.
     */
    public static void registerShaders(RegisterShadersEvent event) throws java.io.IOException {
        // The dissolve shader's vertex format is the same constant YdlWardenRenderTypes passes
        // when it creates the dissolve render types, and the two must stay equal.
        event.registerShader(
                new ShaderInstance(event.getResourceProvider(),
                        new ResourceLocation("ydtwo", "rendertype_warden_death_dissolve"),
                        DefaultVertexFormat.f_85812_),
                shader -> deathDissolveShader = shader);

        event.registerShader(
                new ShaderInstance(event.getResourceProvider(),
                        new ResourceLocation("ydtwo", "rendertype_soul_vomit"),
                        DefaultVertexFormat.f_85820_),
                shader -> soulVomitShader = shader);

        event.registerShader(
                new ShaderInstance(event.getResourceProvider(),
                        new ResourceLocation("ydtwo", "rendertype_twisted_warden_vomit_soul"),
                        DefaultVertexFormat.f_85820_),
                shader -> vomitSoulShader = shader);

        event.registerShader(
                new ShaderInstance(event.getResourceProvider(),
                        new ResourceLocation("ydtwo", "rendertype_twisted_warden_vomit_flow"),
                        DefaultVertexFormat.f_85818_),
                shader -> vomitFlowShader = shader);

        event.registerShader(
                new ShaderInstance(event.getResourceProvider(),
                        new ResourceLocation("ydtwo", "rendertype_twisted_warden_death"),
                        DefaultVertexFormat.f_85820_),
                shader -> twistedWardenDeathShader = shader);
    }

    public static ShaderInstance deathDissolveShader() {
        return deathDissolveShader;
    }

    /**
     * YdlWardenRenderTypes calls this on each request and falls back to stock render types while
     * it returns false.
     */
    public static boolean deathDissolveReady() {
        return deathDissolveShader != null;
    }

    public static ShaderInstance soulVomitShader() {
        return soulVomitShader;
    }

    public static boolean soulVomitReady() {
        return soulVomitShader != null;
    }

    public static ShaderInstance vomitSoulShader() { return vomitSoulShader; }
    public static boolean vomitSoulReady() { return vomitSoulShader != null; }

    public static ShaderInstance vomitFlowShader() { return vomitFlowShader; }
    public static boolean vomitFlowReady() { return vomitFlowShader != null; }
}
