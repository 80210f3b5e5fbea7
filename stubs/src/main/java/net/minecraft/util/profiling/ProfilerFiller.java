// Stand-in for Minecraft's net.minecraft.util.profiling.ProfilerFiller; not the game's code.
package net.minecraft.util.profiling;

// Receives profiling sections; the stand-in measures nothing.
public interface ProfilerFiller {
    ProfilerFiller EMPTY = new ProfilerFiller() {
    };
}
