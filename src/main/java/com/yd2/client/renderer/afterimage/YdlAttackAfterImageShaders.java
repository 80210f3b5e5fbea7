/*
 * Loads the after-image shader during shader registration and holds the loaded instance in a
 * static field for the render type and the layer's readiness check.
 */
package com.yd2.client.renderer.afterimage;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RegisterShadersEvent;

public final class YdlAttackAfterImageShaders {

    private static ShaderInstance shader;

    private YdlAttackAfterImageShaders() {
    }

    /**
     * The callback stores the instance when the event invokes it; before that shader() returns
     * null and ready() is false. Building the ShaderInstance can throw IOException, which goes to
     * the caller.
     */
    public static void registerShaders(final RegisterShadersEvent event)
            throws IOException {

        event.registerShader(
                new ShaderInstance(
                        event.getResourceProvider(),
                        new ResourceLocation(
                                "ydtwo",
                                "rendertype_attack_after_image"
                        ),
                        DefaultVertexFormat.f_85818_
                ),
                loadedShader -> shader = loadedShader
        );
    }

    public static ShaderInstance shader() {
        return shader;
    }

    public static boolean ready() {
        return shader != null;
    }
}
