// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics; not the game's code.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

// Draws the GUI. With no GL it records what was drawn: the textures blitted and the texts written.
public class GuiGraphics {
    private final List<ResourceLocation> blits = new ArrayList<>();
    private final List<String> texts = new ArrayList<>();

    // blit a region of a texture
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                          int textureWidth, int textureHeight) {
        if (width > 0 && height > 0) {
            blits.add(texture);
        }
    }

    // writes a text; returns the x after the text
    public int m_280430_(Font font, Component text, int x, int y, int color) {
        texts.add(text.getString());
        return x + font.m_92852_(text);
    }

    public List<ResourceLocation> blits() {
        return Collections.unmodifiableList(blits);
    }

    public List<String> texts() {
        return Collections.unmodifiableList(texts);
    }
}
