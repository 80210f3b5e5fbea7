// Stand-in for Minecraft's net.minecraft.ChatFormatting; not the game's code.
package net.minecraft;

// Text formatting; the stand-in carries the colour the project uses, with its RGB value.
public enum ChatFormatting {
    AQUA(0x55FFFF);

    private final int color;

    ChatFormatting(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
