// Stand-in for Minecraft's net.minecraft.world.entity.player.Abilities; not the game's code.
package net.minecraft.world.entity.player;

// What a player may do; instabuild is the creative player's "uses up nothing" ability.
public class Abilities {
    public boolean invulnerable;
    public boolean f_35937_;
}
