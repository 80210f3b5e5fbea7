// Stand-in for Minecraft's net.minecraft.client.renderer.FogRenderer; not the game's code.
package net.minecraft.client.renderer;

import net.minecraft.util.Mth;

// Fog distances. Darkness pulls the fog in toward a fixed distance as its effect grows.
public class FogRenderer {
    public static class FogData {
        public float start;
        public float end;
    }

    public static class DarknessFogFunction {
        // darkness 0..1 moves the fog end from the render distance to 15 blocks
        public void setupFog(FogData fog, float renderDistance, float darkness) {
            float distance = Mth.m_14179_(darkness, renderDistance, 15.0f);
            fog.start = distance * 0.75F;
            fog.end = distance;
        }
    }
}
