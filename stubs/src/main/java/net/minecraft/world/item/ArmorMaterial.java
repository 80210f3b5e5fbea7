// Stand-in for Minecraft's net.minecraft.world.item.ArmorMaterial; not the game's code.
package net.minecraft.world.item;

public interface ArmorMaterial {
    // the name its textures are found by
    String m_6082_();
}
