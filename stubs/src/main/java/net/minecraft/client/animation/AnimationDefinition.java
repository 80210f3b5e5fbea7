// Stand-in for Minecraft's net.minecraft.client.animation.AnimationDefinition; not the game's code.
package net.minecraft.client.animation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Length in seconds, looping flag, and the channels of each part name.
public record AnimationDefinition(float f_232255_, boolean f_232256_, Map<String, List<AnimationChannel>> boneAnimations) {

    public static class Builder {
        private final float length;
        private final Map<String, List<AnimationChannel>> animations = new HashMap<>();
        private boolean looping;

        private Builder(float length) {
            this.length = length;
        }

        // a builder for an animation this many seconds long
        public static Builder m_232275_(float lengthSeconds) {
            return new Builder(lengthSeconds);
        }

        // looping
        public Builder m_232274_() {
            this.looping = true;
            return this;
        }

        // adds a channel to the named part
        public Builder m_232279_(String partName, AnimationChannel channel) {
            animations.computeIfAbsent(partName, ignored -> new ArrayList<>()).add(channel);
            return this;
        }

        // build
        public AnimationDefinition m_232282_() {
            Map<String, List<AnimationChannel>> copy = new HashMap<>();
            animations.forEach((name, channels) -> copy.put(name, List.copyOf(channels)));
            return new AnimationDefinition(length, looping, Map.copyOf(copy));
        }
    }
}
