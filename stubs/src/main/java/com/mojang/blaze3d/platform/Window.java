// Stand-in for Mojang's com.mojang.blaze3d.platform.Window; not Mojang's code.
package com.mojang.blaze3d.platform;

// The game window's width and GUI scale; there is no real window.
public class Window {
    private final int width;
    private final int guiScale;

    public Window(int width, int guiScale) {
        this.width = width;
        this.guiScale = guiScale;
    }

    // gui-scaled width
    public int m_85445_() {
        return (int) Math.ceil(width / (double) guiScale);
    }
}
