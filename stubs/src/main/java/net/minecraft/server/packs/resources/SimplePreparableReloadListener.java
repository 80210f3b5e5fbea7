// Stand-in for Minecraft's net.minecraft.server.packs.resources.SimplePreparableReloadListener; not the game's code.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

// Reloads in two steps: prepare a value from the resources, then apply it.
public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
    // prepare
    protected abstract T m_5944_(ResourceManager resourceManager, ProfilerFiller profiler);

    // apply
    protected abstract void m_5787_(T prepared, ResourceManager resourceManager, ProfilerFiller profiler);

    @Override
    public final void reload(ResourceManager resourceManager) {
        // Both steps run synchronously, unlike the game.
        m_5787_(m_5944_(resourceManager, ProfilerFiller.EMPTY), resourceManager, ProfilerFiller.EMPTY);
    }
}
