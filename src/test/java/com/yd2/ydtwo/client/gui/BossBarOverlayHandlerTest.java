/*
 * Sends the mod's boss-bar and boss-music packets from the server to the started client. It reads
 * the results from the client's last drawn frame and from its sound manager. The bar test pairs
 * each mod packet with the matching vanilla ServerBossEvent add or remove, then checks what is
 * drawn and how long a defeated bar stays visible. The music test steps the loop's volume through
 * fade-in and fade-out, checks that an unknown sound starts nothing, and swaps in a dead client
 * player to check the loop is cut. Both tests restore the shared client state in finally.
 */
package com.yd2.ydtwo.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yd2.ydtwo.boss.BossBarStyle;
import com.yd2.ydtwo.client.audio.YDLBossLoopMusic;
import com.yd2.ydtwo.client.events.YDLClientBossMusic;
import com.yd2.ydtwo.network.ModNetworking;
import com.yd2.ydtwo.registry.ModSounds;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.StandInLauncher;

import org.junit.jupiter.api.Test;

// J22: boss-bar and music packets from the server, as the client's HUD and sound manager see them.
class BossBarOverlayHandlerTest {
    // The bar is drawn in place of the vanilla one; a defeated-remove holds it empty, fades it, drops it.
    @Test
    void barPacketDrawsTheBarAndRemoveFadesItOut() {
        StandInLauncher.Started s = StandInLauncher.start();
        BossBarStyle style = BossBarStyle.TWISTED_WARDEN;
        ServerBossEvent bar = new ServerBossEvent(Component.literal("Overlay Test Boss"), BossEvent.BossBarColor.BLUE, BossEvent.BossBarOverlay.PROGRESS);
        try {
            // The style packet and the vanilla add both refer to the bar by its UUID, which is how
            // the client ties the style to the bar.
            ModNetworking.sendBossBarAdd(s.player(), bar.m_18860_(), style);
            bar.m_6543_(s.player());
            StandInLauncher.tick(s, 1);
            GuiGraphics frame = s.client().f_91065_.lastFrame();
            assertTrue(frame.texts().contains("Overlay Test Boss"));
            assertTrue(frame.blits().containsAll(List.of(style.fullTexture(), style.overlayTexture())), frame.blits().toString());
            // Every texture drawn, not only the two expected ones, must exist in the client's
            // resources.
            frame.blits().forEach(texture -> assertTrue(s.client().m_91098_().m_213713_(texture).isPresent(), texture + " missing"));

            // The true flag marks the removal as a defeat, which makes the bar hold and fade
            // instead of vanishing.
            ModNetworking.sendBossBarRemove(s.player(), bar.m_18860_(), style, true);
            bar.m_6539_(s.player());
            int framesDrawn = 0;
            // Forty ticks run past both the hold and the fade, so frames after the bar is gone add
            // nothing to the count.
            for (int i = 0; i < 40; i++) {
                StandInLauncher.tick(s, 1);
                frame = s.client().f_91065_.lastFrame();
                if (frame.texts().contains("Overlay Test Boss")) {
                    framesDrawn++;
                    assertFalse(frame.blits().contains(style.fullTexture()), "a defeated bar fades out empty");
                }
            }
            assertEquals(29, framesDrawn); // held 20 ticks, then faded over 10
        } finally {
            bar.removeAllPlayers();
        }
    }

    // The start packet plays the loop, fading in; stop holds it, fades it out and ends it; an unknown
    // sound starts nothing; a dead player cuts it at once (the client tick).
    @Test
    void musicPacketsStartTheLoopAndFadeItOut() {
        StandInLauncher.Started s = StandInLauncher.start();
        Player launcherPlayer = s.client().f_91074_;
        // CURRENT_BOSS_MUSIC is static, so a loop started by an earlier test would otherwise
        // change these results.
        YDLClientBossMusic.stopNow(); // whatever other tests left playing
        try {
            ModNetworking.sendBossMusicStart(s.player(), new ResourceLocation("ydtwo", "no_such_music"));
            assertFalse(YDLClientBossMusic.isPlayingOrFading());
            ModNetworking.sendBossMusicStart(s.player(), ModSounds.TWISTED_WARDEN_MUSIC.getId());
            YDLBossLoopMusic loop = YDLClientBossMusic.CURRENT_BOSS_MUSIC;
            assertTrue(s.client().m_91106_().isActive(loop));
            StandInLauncher.tick(s, 5);
            // Five ticks give 0.5 and ten give 1.0, so the fade-in rises 0.1 a tick.
            assertEquals(0.5F, loop.getVolume(), 1.0E-4F);
            StandInLauncher.tick(s, 5);
            assertEquals(1.0F, loop.getVolume(), 1.0E-4F);
            ModNetworking.sendBossMusicStop(s.player());
            StandInLauncher.tick(s, 25);
            // The loop reads 0.5 after 25 ticks and is gone 5 ticks later, which fits a 20-tick
            // hold followed by the same 0.1-per-tick fade.
            assertEquals(0.5F, loop.getVolume(), 1.0E-4F);
            StandInLauncher.tick(s, 5);
            assertFalse(s.client().m_91106_().isActive(loop));
            assertFalse(YDLClientBossMusic.isPlayingOrFading());

            ModNetworking.sendBossMusicStart(s.player(), ModSounds.TWISTED_WARDEN_MUSIC.getId());
            loop = YDLClientBossMusic.CURRENT_BOSS_MUSIC;
            ServerPlayer dead = new ServerPlayer(s.server(), s.level());
            dead.m_21153_(0.0F);
            // The client's player is replaced with one at 0 health; finally puts the launcher's
            // player back.
            s.client().f_91074_ = dead;
            StandInLauncher.tick(s, 1);
            assertFalse(YDLClientBossMusic.isPlayingOrFading());
            assertTrue(loop.isStopped(), "cut without a fade");
        } finally {
            s.client().f_91074_ = launcherPlayer;
            YDLClientBossMusic.stopNow();
        }
    }
}
