// Stand-in for Minecraft's net.minecraft.world.item.enchantment.Enchantments; not the game's code.
package net.minecraft.world.item.enchantment;

public class Enchantments {
    // sharpness
    public static final Enchantment f_44977_ = new Enchantment("minecraft:sharpness");
    // efficiency (mining speed)
    public static final Enchantment f_44984_ = new Enchantment("minecraft:efficiency");
}
