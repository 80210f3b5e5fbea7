/*
 * Spawns a client-side Twisted Warden on a small floor, starts its spin or its vomit, then ticks
 * 300 times and records each tick on which that warden's action sounds of the given profile are
 * playing. Each playing tick must show the full layer count, and the recorded ticks must form one
 * gapless run from the action's start tick to its end tick.
 */
package com.yd2.client.sound;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.yd2.entity.boss.TwistedWardenEntity;
import com.yd2.ydtwo.registry.ModEntities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.fml.StandInLauncher;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

// J21: a client Twisted Warden's spin or vomit layers play in the sound manager over one unbroken
// stretch from the start of the action's sound window (the client clock starts a tick behind) to its end.
class TwistedWardenActionSoundManagerTest {
    @ParameterizedTest(name = "{0}")
    @CsvSource({"SPIN, 2", "VOMIT, 4"})
    void actionSoundsStartAndStopWithTheirAction(TwistedWardenActionSoundInstance.Profile profile, int layers) {
        StandInLauncher.Started s = StandInLauncher.start();
        Minecraft mc = s.client();
        // Lays 25 blocks as a 5 by 5 floor under the warden: i % 5 steps x and i / 5 steps z, so i
        // = 12 lands on 6145, 6145 under the spawn point.
        for (int i = 0; i < 25; i++) {
            mc.f_91073_.m_46597_(new BlockPos(6143 + i % 5, 63, 6143 + i / 5), Blocks.f_50069_.m_49966_());
        }
        TwistedWardenEntity warden = ModEntities.TWISTED_WARDEN.get().m_20615_(mc.f_91073_);
        warden.m_6034_(6145.5D, 64.0D, 6145.5D);
        mc.f_91073_.m_7967_(warden);
        List<Integer> ticksPlaying = new ArrayList<>();
        try {
            if (profile == TwistedWardenActionSoundInstance.Profile.SPIN) {
                warden.startSpinAttack(null);
            } else {
                warden.startVomit();
            }
            for (int tick = 1; tick <= 300; tick++) {
                StandInLauncher.tick(s, 1);
                long playing = mc.m_91106_().getPlaying().stream().filter(sound -> sound instanceof TwistedWardenActionSoundInstance instance
                        && instance.getWarden() == warden && instance.getProfile() == profile).count();
                // Every tick on which any layer plays must have all of them, never a partial set.
                if (playing > 0) {
                    assertEquals(layers, playing, "layers at tick " + tick);
                    ticksPlaying.add(tick);
                }
            }
        } finally {
            // Discarded and ticked once more so its sound instances are not left in the sound
            // manager for later tests.
            warden.m_146870_();
            StandInLauncher.tick(s, 1);
        }
        boolean spin = profile == TwistedWardenActionSoundInstance.Profile.SPIN;
        int last = spin ? TwistedWardenEntity.SPIN_LOOP_END_TICK : TwistedWardenEntity.VOMIT_SOUND_END_TICK;
        // A one-tick tolerance on the first playing tick covers the client clock's lag.
        assertEquals(spin ? TwistedWardenEntity.SPIN_LOOP_START_TICK : 1, ticksPlaying.get(0), 1.0D);
        // First + count − 1 equals the last tick only when no tick was skipped: with a first tick
        // of 5 and 10 ticks recorded, the run must end on 14, and both must equal the end
        // constant.
        assertEquals(List.of(last, last), List.of(ticksPlaying.get(0) + ticksPlaying.size() - 1, ticksPlaying.get(ticksPlaying.size() - 1)));
    }
}
