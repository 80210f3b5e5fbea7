// Stand-in for Minecraft's net.minecraft.advancements.CriteriaTriggers; not the game's code.
package net.minecraft.advancements;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.advancements.critereon.PlayerTrigger;
import net.minecraft.resources.ResourceLocation;

// The registered advancement triggers by id.
public final class CriteriaTriggers {
    private static final Map<ResourceLocation, PlayerTrigger> TRIGGERS = new LinkedHashMap<>();

    // register: each id once
    public static synchronized <T extends PlayerTrigger> T m_10595_(T trigger) {
        if (TRIGGERS.containsKey(trigger.getId())) {
            throw new IllegalArgumentException("Duplicate criterion id " + trigger.getId());
        }
        TRIGGERS.put(trigger.getId(), trigger);
        return trigger;
    }

    public static synchronized java.util.Set<ResourceLocation> ids() {
        return java.util.Set.copyOf(TRIGGERS.keySet());
    }
}
