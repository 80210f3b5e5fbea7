// Stand-in for Minecraft's net.minecraft.client.gui.Font; not the game's code.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

// A fixed-width font: every character is 6 pixels wide.
public class Font {
    // width of a text
    public int m_92852_(Component text) {
        return text.getString().length() * 6;
    }
}
