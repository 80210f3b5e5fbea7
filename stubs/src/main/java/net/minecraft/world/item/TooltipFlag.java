// Stand-in for Minecraft's net.minecraft.world.item.TooltipFlag; not the game's code.
package net.minecraft.world.item;

// Whether tooltips show advanced details.
public interface TooltipFlag {
    boolean isAdvanced();
}
