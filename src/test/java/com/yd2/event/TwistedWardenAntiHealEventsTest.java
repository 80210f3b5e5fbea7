/*
 * Checks anti-heal on two zombies that hover 50 below their max health. applyAntiHealIfHighHealth
 * is called on a zombie with max health 300 and one with max health exactly 200. A 20-point heal
 * is then tried before and after 400 ticks have passed. Only the 300 one is blocked, and only
 * until the 400th tick.
 */
package com.yd2.event;

import static org.junit.jupiter.api.Assertions.*;

import com.yd2.entity.util.TwistedWardenCombatUtil;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.fml.StandInLauncher;
import org.junit.jupiter.api.Test;

// Anti-heal: a mob above 200 max health that is hit can't heal for 400 ticks, then can again.
class TwistedWardenAntiHealEventsTest {
    final StandInLauncher.Started s = StandInLauncher.start();

    @Test
    void healingIsCancelledWhileAntiHealLastsAndAllowedAfter() {
        Mob big = mob(300), small = mob(200);
        try {
            TwistedWardenCombatUtil.applyAntiHealIfHighHealth(big);
            TwistedWardenCombatUtil.applyAntiHealIfHighHealth(small); // exactly 200: untouched
            small.m_5634_(20);
            // 150 plus 20: the heal went through in full.
            assertEquals(170, small.m_21223_(), 1e-4);
            // After 399 ticks, the heal is still cancelled and big stays at 250.
            StandInLauncher.tick(s, 399);
            big.m_5634_(20);
            assertEquals(250, big.m_21223_(), 1e-4);
            // On the 400th tick anti-heal has ended, so the same heal raises big to 270.
            StandInLauncher.tick(s, 1);
            big.m_5634_(20);
            assertEquals(270, big.m_21223_(), 1e-4);
        } finally {
            big.m_146870_();
            small.m_146870_();
        }
    }

    Mob mob(double maxHealth) {
        ServerLevel level = s.level();
        Mob mob = EntityType.ZOMBIE.m_20615_(level);
        mob.m_21051_(Attributes.f_22276_).m_22100_(maxHealth);
        // Starting 50 below max leaves room for a 20-point heal to show in full.
        mob.m_21153_((float) maxHealth - 50);
        mob.m_6034_(1020.5, 64, 0.5);
        mob.m_20242_(true);
        level.m_7967_(mob);
        return mob;
    }
}
