// Stand-in for Minecraft's net.minecraft.ChatFormatting; not the game's code.
package net.minecraft;

// Text formatting; the stand-in carries the colour the project uses.
public enum ChatFormatting {
    AQUA
}
