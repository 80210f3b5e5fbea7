// Stand-in for Minecraft's net.minecraft.client.model.geom.builders.CubeDeformation; not the game's code.
package net.minecraft.client.model.geom.builders;

// How far a cube grows outwards on every side, in model pixels.
public class CubeDeformation {
    final float grow;

    public CubeDeformation(float grow) {
        this.grow = grow;
    }
}
