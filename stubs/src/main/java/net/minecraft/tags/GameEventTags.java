// Stand-in for Minecraft's net.minecraft.tags.GameEventTags; not the game's code.
package net.minecraft.tags;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.gameevent.GameEvent;

public final class GameEventTags {
    // the game events a vibration listener hears
    public static final TagKey<GameEvent> f_215854_ = TagKey.m_203882_(BuiltInRegistries.GAME_EVENT.key(), new ResourceLocation("minecraft", "vibrations"));
}
