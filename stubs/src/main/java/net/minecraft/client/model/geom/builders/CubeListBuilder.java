// Stand-in for Minecraft's net.minecraft.client.model.geom.builders.CubeListBuilder; not the game's code.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

// Collects box definitions with the texture offset and mirror flag current when each is added.
public class CubeListBuilder {
    // One box: origin, size, growth, texture offset, mirror.
    record CubeDef(float x, float y, float z, float width, float height, float depth,
                   float grow, int texU, int texV, boolean mirror) {
    }

    final List<CubeDef> cubes = new ArrayList<>();
    private int texU;
    private int texV;
    private boolean mirror;

    // create
    public static CubeListBuilder m_171558_() {
        return new CubeListBuilder();
    }

    // texture offset
    public CubeListBuilder m_171514_(int u, int v) {
        this.texU = u;
        this.texV = v;
        return this;
    }

    // mirror on
    public CubeListBuilder m_171480_() {
        return m_171555_(true);
    }

    public CubeListBuilder m_171555_(boolean mirror) {
        this.mirror = mirror;
        return this;
    }

    // add box
    public CubeListBuilder m_171488_(float x, float y, float z, float width, float height, float depth, CubeDeformation deformation) {
        cubes.add(new CubeDef(x, y, z, width, height, depth, deformation.grow, texU, texV, mirror));
        return this;
    }
}
