// Stand-in for Minecraft's net.minecraft.world.inventory.InventoryMenu; not the game's code.
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;

/**
 * This field names no real texture; Minecraft's points at the block atlas.
 */
public class InventoryMenu {
    // a texture a project renderer returns; named by its field
    public static final ResourceLocation f_39692_ = new ResourceLocation("minecraft", "f_39692_");
}
