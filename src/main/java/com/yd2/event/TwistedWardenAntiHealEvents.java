/*
 * Stops healing for entities that TwistedWardenCombatUtil reports as carrying anti-heal, and
 * advances that anti-heal state once per living tick. Both handlers return early where f_46443_ is
 * true, so heals are cancelled and the state is ticked on one side only.
 */
package com.yd2.event;

import com.yd2.entity.util.TwistedWardenCombatUtil;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
        modid = "ydtwo",
        bus = Mod.EventBusSubscriber.Bus.FORGE
)
public final class TwistedWardenAntiHealEvents {
    private TwistedWardenAntiHealEvents() {
    }

    @SubscribeEvent
    public static void onLivingHeal(LivingHealEvent event) {
        LivingEntity entity = event.getEntity();

        if (entity.m_9236_().f_46443_) {
            return;
        }

        // 带有 antiheal 的实体无法回血。
        if (TwistedWardenCombatUtil.hasAntiHeal(entity)) {
            // Cancelling the heal event drops the whole heal rather than reducing it.
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();

        if (entity.m_9236_().f_46443_) {
            return;
        }

        TwistedWardenCombatUtil.tickAntiHeal(entity);
    }
}
