// Stand-in for Minecraft's net.minecraft.world.level.Explosion; not the game's code.
package net.minecraft.world.level;

// An explosion: none happens in the plain model, so it is only a type here.
public class Explosion {
}
