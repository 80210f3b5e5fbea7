// Stand-in for Minecraft's net.minecraft.world.effect.MobEffects; not the game's code.
package net.minecraft.world.effect;

// The effects the project names; a name follows the project's words where it gives one, else the field name.
public final class MobEffects {
    public static final MobEffect f_216964_ = new MobEffect("darkness");
    public static final MobEffect f_19613_ = new MobEffect("f_19613_");
}
