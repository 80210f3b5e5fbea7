// Stand-in for Minecraft's net.minecraft.advancements.critereon.PlayerTrigger; not the game's code.
package net.minecraft.advancements.critereon;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

// An advancement trigger fired for a player with no further conditions.
public class PlayerTrigger {
    private final ResourceLocation id;

    public PlayerTrigger(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation getId() {
        return id;
    }

    // trigger: advancements are not modelled, so firing it grants nothing
    public void m_222618_(ServerPlayer player) {
    }
}
