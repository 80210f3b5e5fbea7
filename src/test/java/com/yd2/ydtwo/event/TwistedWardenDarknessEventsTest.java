/*
 * Binds a Twisted Warden to a shrieker block before adding it to the level, then uses two players
 * to show that distance is measured from the shrieker and not from the warden. One player is close
 * to the shrieker, and the other is close only to the warden. After one tick, the near player
 * loses the darkness they already had and the far player keeps it. New darkness on the near player
 * is refused until the shrieker is removed. The finally block removes the warden, both players and
 * the shrieker.
 */
package com.yd2.ydtwo.event;

import static org.junit.jupiter.api.Assertions.*;

import com.yd2.entity.boss.TwistedWardenEntity;
import com.yd2.ydtwo.registry.*;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.*;
import net.minecraft.world.effect.*;
import net.minecraftforge.fml.StandInLauncher;
import org.junit.jupiter.api.Test;

// J11: darkness is kept off players within 50 blocks of the shrieker a live Twisted Warden is bound to.
class TwistedWardenDarknessEventsTest {
    /**
     * Gives the test its server and level; every position below is read from this level.
     */
    final StandInLauncher.Started s = StandInLauncher.start();

    @Test
    void darknessIsKeptOffPlayersNearTheBoundShrieker() {
        ServerLevel level = s.level();
        // The warden at x 1180.5 is 80.5 blocks from this shrieker, so nothing but the binding
        // ties the two together.
        BlockPos shrieker = new BlockPos(1100, 64, 60);
        level.m_46597_(shrieker, ModBlocks.TWISTED_SHRIEKER.get().m_49966_());
        TwistedWardenEntity warden = ModEntities.TWISTED_WARDEN.get().m_20615_(level);
        warden.m_6034_(1180.5, 64, 60.5);
        warden.bindToTwistedShrieker(shrieker);
        ServerPlayer near = player(1110.5), far = player(1160.5); // far: 60 from the shrieker, 20 from the warden
        try {
            assertTrue(darken(near)); // no warden yet
            darken(far);
            level.m_7967_(warden);
            // A single tick is enough for the live warden to strip the near player's existing
            // darkness.
            StandInLauncher.tick(s, 1);
            assertFalse(near.m_21023_(MobEffects.f_216964_));
            assertTrue(far.m_21023_(MobEffects.f_216964_));
            assertFalse(darken(near));
            level.m_7471_(shrieker, false);
            assertTrue(darken(near)); // its shrieker is gone
        } finally {
            warden.m_146870_();
            s.server().m_6846_().remove(near);
            s.server().m_6846_().remove(far);
            level.m_7471_(shrieker, false);
        }
    }

    /**
     * The asserts read the result as accepted (true) or refused (false). The duration is 200
     * ticks.
     */
    boolean darken(ServerPlayer p) {
        return p.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 200));
    }

    /**
     * Every player shares the shrieker's y and z row, so x alone sets the distance: near is 10.5
     * blocks away and far is 60.5.
     */
    ServerPlayer player(double x) {
        ServerPlayer p = new ServerPlayer(s.server(), s.level());
        p.m_6034_(x, 64, 60.5);
        s.server().m_6846_().placeNewPlayer(p);
        return p;
    }
}
