// Stand-in for Mojang's com.mojang.blaze3d.vertex.DefaultVertexFormat; not Mojang's code.
package com.mojang.blaze3d.vertex;

import java.util.List;

// The element lists follow what the mod writes into each format.
public class DefaultVertexFormat {
    // entity models: position, colour, uv, overlay, light, normal
    public static final VertexFormat f_85812_ = new VertexFormat("entity", List.of("Position", "Color", "UV0", "UV1", "UV2", "Normal"));
    public static final VertexFormat f_85815_ = new VertexFormat("position_color", List.of("Position", "Color"));
    public static final VertexFormat f_85818_ = new VertexFormat("position_color_tex", List.of("Position", "Color", "UV0"));
    public static final VertexFormat f_85820_ = new VertexFormat("position_color_tex_uv", List.of("Position", "Color", "UV0", "UV2"));
}
