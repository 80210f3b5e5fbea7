// Stand-in for Minecraft's net.minecraft.world.inventory.InventoryMenu; not the game's code.
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;

public class InventoryMenu {
    // the texture atlas that block textures are stitched into
    public static final ResourceLocation f_39692_ = new ResourceLocation("minecraft", "textures/atlas/blocks.png");
}
