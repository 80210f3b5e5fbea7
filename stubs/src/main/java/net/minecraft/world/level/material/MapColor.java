// Stand-in for Minecraft's net.minecraft.world.level.material.MapColor; not the game's code.
package net.minecraft.world.level.material;

// Map colours are not drawn here; a colour is only an identity.
public class MapColor {
    public static final MapColor f_283927_ = new MapColor();
}
