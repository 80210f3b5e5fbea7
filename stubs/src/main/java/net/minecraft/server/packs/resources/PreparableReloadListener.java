// Stand-in for Minecraft's net.minecraft.server.packs.resources.PreparableReloadListener; not the game's code.
package net.minecraft.server.packs.resources;

// Something that (re)loads its state from the resources; the stand-in reloads in one step.
public interface PreparableReloadListener {
    void reload(ResourceManager resourceManager);
}
