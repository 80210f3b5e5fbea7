// Stand-in for Minecraft's net.minecraft.client.renderer.GameRenderer; not the game's code.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

// Holds the main camera. The game's core shaders are not loaded here.
public class GameRenderer {
    private static ShaderInstance coreShader;
    private final Camera mainCamera = new Camera();

    // getMainCamera
    public Camera m_109153_() {
        return mainCamera;
    }

    // one of the game's core shaders: none until loaded, and nothing loads them here
    public static ShaderInstance m_172811_() {
        return coreShader;
    }
}
