// Stand-in for Minecraft's net.minecraft.client.renderer.GameRenderer; not the game's code.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

// Holds the main camera.
public class GameRenderer {
    private final Camera mainCamera = new Camera();

    // the camera
    public Camera m_109153_() {
        return mainCamera;
    }

    // one of the game's core shaders: the stand-in loads none of them, so there is none
    public static ShaderInstance m_172811_() {
        return null;
    }
}
