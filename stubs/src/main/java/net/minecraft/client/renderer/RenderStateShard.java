// Stand-in for Minecraft's net.minecraft.client.renderer.RenderStateShard; not the game's code.
package net.minecraft.client.renderer;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

// One piece of render state, known by its name. With no GL its setup and clear actions are kept
// but never run.
public class RenderStateShard {
    protected final String name;
    private final Runnable setupState;
    private final Runnable clearState;

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.name = name;
        this.setupState = setupState;
        this.clearState = clearState;
    }

    public String name() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    // No core shaders are loaded here, so the game's shader shards supply none.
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
        private final Supplier<ShaderInstance> shader;

        public ShaderStateShard(Supplier<ShaderInstance> shader) {
            super("shader", () -> { }, () -> { });
            this.shader = shader;
        }

        private ShaderStateShard(String name) {
            super(name, () -> { }, () -> { });
            this.shader = () -> null;
        }

        public ShaderInstance shader() {
            return shader.get();
        }
    }

    public static class TextureStateShard extends RenderStateShard {
        private final ResourceLocation texture;

        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            super("texture", () -> { }, () -> { });
            this.texture = texture;
        }

        public ResourceLocation texture() {
            return texture;
        }

        @Override
        public String toString() {
            return name + "[" + texture + "]";
        }
    }

    public static class TransparencyStateShard extends RenderStateShard {
        TransparencyStateShard(String name) {
            super(name, () -> { }, () -> { });
        }
    }

    public static class CullStateShard extends RenderStateShard {
        CullStateShard(String name) {
            super(name, () -> { }, () -> { });
        }
    }

    public static class DepthTestStateShard extends RenderStateShard {
        DepthTestStateShard(String name) {
            super(name, () -> { }, () -> { });
        }
    }

    public static class WriteMaskStateShard extends RenderStateShard {
        WriteMaskStateShard(String name) {
            super(name, () -> { }, () -> { });
        }
    }

    public static class OutputStateShard extends RenderStateShard {
        OutputStateShard(String name) {
            super(name, () -> { }, () -> { });
        }
    }

    public static class LightmapStateShard extends RenderStateShard {
        LightmapStateShard(String name) {
            super(name, () -> { }, () -> { });
        }
    }

    public static class OverlayStateShard extends RenderStateShard {
        OverlayStateShard(String name) {
            super(name, () -> { }, () -> { });
        }
    }
}
