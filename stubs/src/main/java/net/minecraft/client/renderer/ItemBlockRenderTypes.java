// Stand-in for Minecraft's net.minecraft.client.renderer.ItemBlockRenderTypes; not the game's code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.world.level.block.state.BlockState;

// Which render type draws a block; every block draws solid here (no block sets another layer).
public class ItemBlockRenderTypes {
    private static final RenderType SOLID = RenderType.m_173215_("solid", DefaultVertexFormat.f_85812_,
            VertexFormat.Mode.QUADS, 2097152, true, false, RenderType.CompositeState.m_110628_().m_110691_(true));

    // the render type for an entity drawing this block
    public static RenderType m_109293_(BlockState state) {
        return SOLID;
    }
}
