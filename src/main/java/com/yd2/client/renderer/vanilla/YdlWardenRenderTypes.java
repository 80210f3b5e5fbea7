/*
 * Defines two render types for a warden death dissolve. Both use the dissolve shader from
 * YdlWardenShaders and a given texture, but they differ in their blend, write and crumbling
 * settings. Each type is built once per texture through a memoized function and then reused. The
 * public factories first check that the shader has loaded and otherwise return stock entity render
 * types, so drawing still works when the shader is absent.
 */
package com.yd2.client.renderer.vanilla;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.function.Function;

import net.minecraft.Util;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public class YdlWardenRenderTypes extends RenderType {

    /**
     * Subclassing RenderType gives the static fields below access to its protected state shards
     * and create factory; this constructor is private and never called.
     */
    private YdlWardenRenderTypes(String name, VertexFormat format, VertexFormat.Mode mode,
                                int bufferSize, boolean affectsCrumbling, boolean sortOnUpload,
                                Runnable setupState, Runnable clearState) {
        super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);
    }

    private static final Function<ResourceLocation, RenderType> WARDEN_DEATH_DISSOLVE =
            Util.m_143827_(texture -> {
                CompositeState state = RenderType.CompositeState.m_110628_()
                        .m_173292_(new ShaderStateShard(YdlWardenShaders::deathDissolveShader))
                        .m_173290_(new TextureStateShard(texture, false, false))
                        .m_110685_(RenderStateShard.f_110134_)
                        .m_110661_(RenderStateShard.f_110110_)
                        .m_110671_(RenderStateShard.f_110152_)
                        .m_110677_(RenderStateShard.f_110154_)
                        .m_110691_(true);
                // This vertex format must match the one the dissolve shader is registered with in
                // YdlWardenShaders, which is the same constant.
                return m_173215_("ydl_warden_death_dissolve", DefaultVertexFormat.f_85812_,
                        VertexFormat.Mode.QUADS, 256, true, false, state);
            });

    /**
     * Uses the same shader and texture as the pass above, but with other transparency, write-mask
     * and extra state shards, no crumbling, and the builder's final flag set to false.
     */
    private static final Function<ResourceLocation, RenderType> WARDEN_DEATH_GLOW_DISSOLVE =
            Util.m_143827_(texture -> {
                CompositeState state = RenderType.CompositeState.m_110628_()
                        .m_173292_(new ShaderStateShard(YdlWardenShaders::deathDissolveShader))
                        .m_173290_(new TextureStateShard(texture, false, false))
                        .m_110685_(RenderStateShard.f_110135_)
                        .m_110661_(RenderStateShard.f_110110_)
                        .m_110671_(RenderStateShard.f_110152_)
                        .m_110677_(RenderStateShard.f_110155_)
                        .m_110687_(RenderStateShard.f_110115_)
                        .m_110691_(false);
                return m_173215_("ydl_warden_death_glow_dissolve", DefaultVertexFormat.f_85812_,
                        VertexFormat.Mode.QUADS, 256, false, false, state);
            });

    /**
     * The check runs on every call, so a texture requested before the shader loads gets the stock
     * type, and later calls switch to the dissolve type once the shader exists.
     */
    public static RenderType wardenDeathDissolve(ResourceLocation texture) {
        if (!YdlWardenShaders.deathDissolveReady()) {
            return RenderType.m_110473_(texture);
        }
        return WARDEN_DEATH_DISSOLVE.apply(texture);
    }

    public static RenderType wardenDeathGlowDissolve(ResourceLocation texture) {
        if (!YdlWardenShaders.deathDissolveReady()) {
            return RenderType.m_110488_(texture);
        }
        return WARDEN_DEATH_GLOW_DISSOLVE.apply(texture);
    }

}
