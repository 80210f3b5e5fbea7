// Stand-in for Minecraft's net.minecraft.client.renderer.texture.OverlayTexture; not the game's code.
package net.minecraft.client.renderer.texture;

// The hurt/flash overlay; the packed value for "no overlay".
public class OverlayTexture {
    /**
     * The game's is nonzero.
     */
    public static final int f_118083_ = 0;
}
