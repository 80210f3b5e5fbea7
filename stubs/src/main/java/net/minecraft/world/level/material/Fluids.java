// Stand-in for Minecraft's net.minecraft.world.level.material.Fluids; not the game's code.
package net.minecraft.world.level.material;

public class Fluids {
    public static final Fluid EMPTY = new Fluid("empty", 0);
    // water
    public static final Fluid f_76193_ = new Fluid("water", 5);
}
