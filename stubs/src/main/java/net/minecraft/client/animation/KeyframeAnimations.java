// Stand-in for Minecraft's net.minecraft.client.animation.KeyframeAnimations; not the game's code.
package net.minecraft.client.animation;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.HierarchicalModel;

import org.joml.Vector3f;

// Samples every channel of an animation at a time and adds the result onto the named parts.
public class KeyframeAnimations {

    // poses the model: time in milliseconds, scale weights the sampled values
    public static void m_232319_(HierarchicalModel<?> model, AnimationDefinition animation, long accumulatedTimeMs,
                                 float scale, Vector3f cache) {
        float seconds = accumulatedTimeMs / 1000.0F;
        if (animation.f_232256_() && animation.f_232255_() > 0.0F) {
            seconds %= animation.f_232255_();
        }
        for (Map.Entry<String, List<AnimationChannel>> entry : animation.boneAnimations().entrySet()) {
            final float time = seconds;
            model.m_142109_().findDescendant(entry.getKey()).ifPresent(part -> {
                for (AnimationChannel channel : entry.getValue()) {
                    channel.target().apply(part, sample(channel.keyframes(), time, scale, cache));
                }
            });
        }
    }

    static Vector3f sample(Keyframe[] keyframes, float time, float scale, Vector3f dest) {
        int next = 0;
        while (next < keyframes.length && keyframes[next].timestamp() <= time) {
            next++;
        }
        int from = Math.max(0, next - 1);
        int to = Math.min(keyframes.length - 1, from + 1);
        Keyframe a = keyframes[from];
        Keyframe b = keyframes[to];
        float span = b.timestamp() - a.timestamp();
        float alpha = span > 0.0F ? Math.max(0.0F, Math.min(1.0F, (time - a.timestamp()) / span)) : 0.0F;
        return b.interpolation().apply(dest, alpha, keyframes, from, to, scale);
    }

    // a position, converted from the animation's y-up to the model's y-down space
    public static Vector3f m_253126_(float x, float y, float z) {
        return new Vector3f(x, -y, z);
    }

    // a rotation given in degrees, as radians
    public static Vector3f m_253186_(float x, float y, float z) {
        float toRadians = (float) Math.PI / 180.0F;
        return new Vector3f(x * toRadians, y * toRadians, z * toRadians);
    }
}
