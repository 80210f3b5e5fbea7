/*
 * Defines four player advancement triggers and adds them to the vanilla CriteriaTriggers registry.
 * Each trigger's id lives in the mod's namespace. The static instances are built on class load,
 * and register must later run once so advancements can resolve those ids.
 */
package com.yd2.ydtwo.advancement;

import com.yd2.ydtwo.YDTwo;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.advancements.critereon.PlayerTrigger;
import net.minecraft.resources.ResourceLocation;

public final class ModAdvancementTriggers {

    public static final PlayerTrigger WARDEN_COMBAT_EMERGE_HIT =
            new PlayerTrigger(new ResourceLocation(YDTwo.MODID, "warden_combat_emerge_hit"));
    public static final PlayerTrigger WARDEN_STUNNED =
            new PlayerTrigger(new ResourceLocation(YDTwo.MODID, "warden_stunned"));
    public static final PlayerTrigger SOUL_COLLECTED =
            new PlayerTrigger(new ResourceLocation(YDTwo.MODID, "soul_collected"));
    public static final PlayerTrigger TWISTED_SHRIEKER_TRIGGERED =
            new PlayerTrigger(new ResourceLocation(YDTwo.MODID, "twisted_shrieker_triggered"));

    private ModAdvancementTriggers() {}

    /**
     * Called from YDTwo's common setup through enqueueWork. The instances passed to m_10595_ here
     * are the same static fields that game code must fire, so they should never be replaced by new
     * objects.
     */
    public static void register() {
        CriteriaTriggers.m_10595_(WARDEN_COMBAT_EMERGE_HIT);
        CriteriaTriggers.m_10595_(WARDEN_STUNNED);
        CriteriaTriggers.m_10595_(SOUL_COLLECTED);
        CriteriaTriggers.m_10595_(TWISTED_SHRIEKER_TRIGGERED);
    }
}
