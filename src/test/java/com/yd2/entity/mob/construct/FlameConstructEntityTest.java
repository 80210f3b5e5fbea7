/*
 * Checks the Flame Construct's dormancy and waking, its detonate and breathe attacks and its
 * return to sleep. Each test uses its own x slot along z 0.5 on a floor from x 4100 to 4160.
 * construct spawns a construct in its default dormant state. awake spawns one and then reads a
 * Dormant false tag into it. Distances to the test zombies decide whether an attack may start and
 * who gets hurt, and ticks are counted up to the attack's named impact or start tick.
 */
package com.yd2.entity.mob.construct;

import static com.yd2.entity.mob.construct.FlameConstructEntity.*;
import static net.minecraftforge.fml.StandInLauncher.tick;
import static org.junit.jupiter.api.Assertions.*;

import com.yd2.entity.mob.MobScene;
import com.yd2.ydtwo.registry.ModEntities;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

// J9 Flame Construct, in x 4100..4160.
class FlameConstructEntityTest extends MobScene {
    FlameConstructEntityTest() {
        // Floor corners: x 4100..4160, z -2..7.
        super(4100, -2, 4160, 7);
    }

    private FlameConstructEntity construct(double x) {
        return spawn(ModEntities.FLAME_CONSTRUCT.get(), x, 64, 0.5);
    }

    /**
     * Applies a tag holding only Dormant false through m_7378_ to a construct that is already
     * spawned.
     */
    private FlameConstructEntity awake(double x) {
        FlameConstructEntity c = construct(x);
        CompoundTag tag = new CompoundTag();
        tag.m_128379_("Dormant", false);
        c.m_7378_(tag);
        return c;
    }

    // Dormant: no damage; a player 11 blocks off or in creative doesn't wake it, one within 10 does
    @Test
    void dormantUntilPlayerNearThenAwakens() {
        FlameConstructEntity c = construct(4100.5);
        ServerPlayer p = new ServerPlayer(s.server(), s.level());
        // The player starts 11 blocks away, one more than the waking range.
        p.m_6034_(4111.5, 64, 0.5);
        s.server().m_6846_().placeNewPlayer(p);
        try {
            assertFalse(c.m_6469_(c.m_269291_().generic(), 5.0F));
            tick(s, 3);
            // Now 4 blocks away but in creative mode, so the construct stays dormant at full
            // health.
            p.m_6034_(4104.5, 64, 0.5);
            p.setCreative(true);
            tick(s, 3);
            assertTrue(c.isDormant() && c.m_21223_() == c.m_21233_());
            p.setCreative(false);
            tick(s, AWAKEN_TOTAL_TICKS + 1);
            assertTrue(!c.isDormant() && c.m_5448_() == p);
            assertTrue(c.m_6469_(c.m_269291_().generic(), 5.0F));
        } finally {
            // The player is not tracked by MobScene, so it is taken off the server list here.
            s.server().m_6846_().remove(p);
        }
    }

    // Starts within 3 blocks, lands on tick 28, burns and hurts within 5 blocks with falloff; allies spared
    @Test
    void detonatesWithinThreeBlocksHittingRadiusFive() {
        FlameConstructEntity c = awake(4120.5);
        LivingEntity target = zombie(4122.5, 0.5), near = zombie(4116.0, 0.5), far = zombie(4126.0, 0.5), ally = zombie(4120.5, 2.0);
        ally.getPersistentData().m_128362_("TwistedWardenMinionOwner", UUID.randomUUID());
        // The zombie at 4124.0 is 3.5 blocks away, past the 3-block start range, so this returns
        // false.
        assertFalse(c.tryStartDetonate(zombie(4124.0, 0.5)));
        assertTrue(c.tryStartDetonate(target));
        tick(s, DETONATE_IMPACT_TICK - 1);
        assertEquals(0.0F, lost(target) + lost(near));
        tick(s, 1);
        assertTrue(lost(target) > 0.0F && target.m_20094_() > 0);
        // near is expected to lose 32.25 × (1 − 0.5 × 4.2 / 5) = 32.25 × 0.58 = 18.705, so damage
        // falls off with distance over the radius of 5.
        assertEquals(32.25F * (1.0F - 0.5F * 4.2F / 5.0F), lost(near), 1.0E-3);
        // far stands 5.5 blocks off. ally is close but carries a minion owner tag, so both lose
        // nothing.
        assertEquals(0.0F, lost(far) + lost(ally));
    }

    // Starts within 5 blocks; from tick 20 the stream ahead burns and hurts (5), not beside it
    @Test
    void breathesFireWithinFiveBlocks() {
        FlameConstructEntity c = awake(4140.5);
        LivingEntity target = zombie(4140.5, 3.5), beside = zombie(4142.8, 3.5);
        // A zombie 5.7 blocks ahead is out of range.
        assertFalse(c.tryStartBreathe(zombie(4140.5, 6.2)));
        assertTrue(c.tryStartBreathe(target));
        tick(s, BREATHE_START_TICKS - 1);
        assertEquals(0, target.m_20094_());
        tick(s, 1);
        // The target 3 blocks ahead burns and loses exactly 5, while the zombie 2.3 blocks to the
        // side is untouched.
        assertTrue(target.m_20094_() > 0 && lost(target) == 5.0F && lost(beside) == 0.0F);
    }

    // Awake, no target, no player near: starts to sleep on the 100th tick, dormant when that ends
    @Test
    void sleepsAfterHundredTicksWithoutTarget() {
        // At x 4155.5 with no zombie and no player near, the construct has nothing to target.
        FlameConstructEntity c = awake(4155.5);
        tick(s, 99);
        assertEquals(ACTION_NONE, c.getActionId());
        tick(s, 1);
        assertTrue(c.getActionId() == ACTION_SLEEP && !c.isDormant());
        tick(s, SLEEP_TOTAL_TICKS);
        assertTrue(c.isDormant());
    }
}
