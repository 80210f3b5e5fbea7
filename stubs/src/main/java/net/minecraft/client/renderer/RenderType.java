// Stand-in for Minecraft's net.minecraft.client.renderer.RenderType; not the game's code.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;

// A named way of drawing; one built from shards shows its composite state. The game's
// texture-based types are made once per texture. With no GL, format, mode and buffer size go unused.
public class RenderType extends RenderStateShard {
    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                      boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
    }

    // a type built from shards
    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                       boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    private static final Map<String, RenderType> TEXTURED = new HashMap<>();

    private static RenderType textured(String kind, ResourceLocation texture, TransparencyStateShard transparency) {
        // Each textured type here gets only texture, transparency and no-cull shards with outline
        // on, whereas the game's types also set shader, lightmap and overlay shards and vary
        // culling and outline.
        return TEXTURED.computeIfAbsent(kind + "|" + texture, key -> m_173215_(kind, DefaultVertexFormat.f_85812_,
                VertexFormat.Mode.QUADS, 256, true, false, CompositeState.m_110628_()
                        .m_173290_(new TextureStateShard(texture, false, false))
                        .m_110685_(transparency).m_110661_(f_110110_).m_110691_(true)));
    }

    // armour
    public static RenderType m_110431_(ResourceLocation texture) {
        return textured("armor", texture, f_110134_);
    }

    // an entity texture, the models' default
    public static RenderType m_110458_(ResourceLocation texture) {
        return textured("entity", texture, f_110134_);
    }

    // translucent entity
    public static RenderType m_110473_(ResourceLocation texture) {
        return textured("entity_translucent", texture, f_110136_);
    }

    // glowing eyes
    public static RenderType m_110488_(ResourceLocation texture) {
        return textured("eyes", texture, f_110135_);
    }

    /**
     * The game's glint state also sets shader, texture, write mask, cull, depth test, texturing
     * and layering shards, whereas this one holds transparency alone.
     */
    private static final RenderType ARMOR_GLINT = m_173215_("armor_glint", DefaultVertexFormat.f_85818_,
            VertexFormat.Mode.QUADS, 256, false, false, CompositeState.m_110628_().m_110685_(f_110135_).m_110691_(false));

    // armour glint
    public static RenderType m_110484_() {
        return ARMOR_GLINT;
    }

    private static final class CompositeRenderType extends RenderType {
        private final CompositeState state;

        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, null, null);
            this.state = state;
        }

        @Override
        public String toString() {
            return "RenderType[" + name + ":" + state + "]";
        }
    }

    // The shards of a composite type, by role, plus whether it draws outlines.
    public static final class CompositeState {
        private final Map<String, RenderStateShard> shards;
        private final boolean outline;

        private CompositeState(Map<String, RenderStateShard> shards, boolean outline) {
            // Map.copyOf keeps no order, so roles print in any order, whereas the game prints its
            // shards in a set order.
            this.shards = Map.copyOf(shards);
            this.outline = outline;
        }

        @Override
        public String toString() {
            return shards + (outline ? " outline" : "");
        }

        // a new builder
        public static CompositeStateBuilder m_110628_() {
            return new CompositeStateBuilder();
        }

        public static final class CompositeStateBuilder {
            private final Map<String, RenderStateShard> shards = new LinkedHashMap<>();

            private CompositeStateBuilder set(String role, RenderStateShard shard) {
                shards.put(role, shard);
                return this;
            }

            public CompositeStateBuilder m_173292_(ShaderStateShard shard) {
                return set("shader", shard);
            }

            public CompositeStateBuilder m_173290_(TextureStateShard shard) {
                return set("texture", shard);
            }

            public CompositeStateBuilder m_110685_(TransparencyStateShard shard) {
                return set("transparency", shard);
            }

            public CompositeStateBuilder m_110661_(CullStateShard shard) {
                return set("cull", shard);
            }

            public CompositeStateBuilder m_110663_(DepthTestStateShard shard) {
                return set("depth_test", shard);
            }

            public CompositeStateBuilder m_110687_(WriteMaskStateShard shard) {
                return set("write_mask", shard);
            }

            public CompositeStateBuilder m_110675_(OutputStateShard shard) {
                return set("output", shard);
            }

            public CompositeStateBuilder m_110671_(LightmapStateShard shard) {
                return set("lightmap", shard);
            }

            public CompositeStateBuilder m_110677_(OverlayStateShard shard) {
                return set("overlay", shard);
            }

            // the state of the shards set so far
            public CompositeState m_110691_(boolean outline) {
                // Roles never set are simply absent here, whereas the game's builder gives each
                // one a default shard.
                return new CompositeState(shards, outline);
            }
        }
    }
}
