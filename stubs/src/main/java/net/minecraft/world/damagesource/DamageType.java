// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageType; not the game's code.
package net.minecraft.world.damagesource;

// A kind of damage: its message id and the exhaustion it causes (read from data/<ns>/damage_type/<name>.json).
public record DamageType(String msgId, float exhaustion) {
}
