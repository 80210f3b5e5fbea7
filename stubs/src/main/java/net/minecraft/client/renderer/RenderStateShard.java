// Stand-in for Minecraft's net.minecraft.client.renderer.RenderStateShard; not the game's code.
package net.minecraft.client.renderer;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

// One piece of render state, known by its name. With no GL its setup and clear actions never run.
public class RenderStateShard {
    protected final String name;

    /**
     * The setup and clear actions are dropped, whereas the game's shard keeps them and runs them
     * around drawing.
     */
    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.name = name;
    }

    public String name() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    // the game's shader shards (no core shaders are loaded here)
    public static final ShaderStateShard f_173073_ = new ShaderStateShard("f_173073_");
    public static final ShaderStateShard f_173091_ = new ShaderStateShard("f_173091_");
    public static final ShaderStateShard f_173104_ = new ShaderStateShard("f_173104_");
    // transparency
    public static final TransparencyStateShard f_110134_ = new TransparencyStateShard("f_110134_");
    public static final TransparencyStateShard f_110135_ = new TransparencyStateShard("f_110135_");
    public static final TransparencyStateShard f_110136_ = new TransparencyStateShard("f_110136_");
    public static final TransparencyStateShard f_110139_ = new TransparencyStateShard("f_110139_");
    // culling off
    public static final CullStateShard f_110110_ = new CullStateShard("f_110110_");
    // depth test
    public static final DepthTestStateShard f_110113_ = new DepthTestStateShard("f_110113_");
    // write masks
    public static final WriteMaskStateShard f_110114_ = new WriteMaskStateShard("f_110114_");
    public static final WriteMaskStateShard f_110115_ = new WriteMaskStateShard("f_110115_");
    public static final WriteMaskStateShard f_110116_ = new WriteMaskStateShard("f_110116_");
    // output targets
    public static final OutputStateShard f_110123_ = new OutputStateShard("f_110123_");
    public static final OutputStateShard f_110125_ = new OutputStateShard("f_110125_");
    // lightmap
    public static final LightmapStateShard f_110152_ = new LightmapStateShard("f_110152_");
    public static final LightmapStateShard f_110153_ = new LightmapStateShard("f_110153_");
    // overlay
    public static final OverlayStateShard f_110154_ = new OverlayStateShard("f_110154_");
    public static final OverlayStateShard f_110155_ = new OverlayStateShard("f_110155_");

    public static class ShaderStateShard extends RenderStateShard {
        public ShaderStateShard(Supplier<ShaderInstance> shader) {
            // The shader supplier is ignored, whereas the game's shard sets that shader as its
            // setup action.
            super("shader", null, null);
        }

        private ShaderStateShard(String name) {
            super(name, null, null);
        }
    }

    public static class TextureStateShard extends RenderStateShard {
        private final ResourceLocation texture;

        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            super("texture", null, null);
            this.texture = texture;
        }

        @Override
        public String toString() {
            // Blur and mipmap are dropped and left out of this string, whereas the game's toString
            // prints them after the texture.
            return name + "[" + texture + "]";
        }
    }

    /**
     * These shards take only a name, which is the field's own name, whereas the game's are built
     * from their settings and carry descriptive names.
     */
    public static class TransparencyStateShard extends RenderStateShard {
        TransparencyStateShard(String name) {
            super(name, null, null);
        }
    }

    public static class CullStateShard extends RenderStateShard {
        CullStateShard(String name) {
            super(name, null, null);
        }
    }

    public static class DepthTestStateShard extends RenderStateShard {
        DepthTestStateShard(String name) {
            super(name, null, null);
        }
    }

    public static class WriteMaskStateShard extends RenderStateShard {
        WriteMaskStateShard(String name) {
            super(name, null, null);
        }
    }

    public static class OutputStateShard extends RenderStateShard {
        OutputStateShard(String name) {
            super(name, null, null);
        }
    }

    public static class LightmapStateShard extends RenderStateShard {
        LightmapStateShard(String name) {
            super(name, null, null);
        }
    }

    public static class OverlayStateShard extends RenderStateShard {
        OverlayStateShard(String name) {
            super(name, null, null);
        }
    }
}
