package com.yd2.ydtwo.manager;

import static org.junit.jupiter.api.Assertions.*;

import com.yd2.entity.boss.TwistedWardenEntity;
import com.yd2.ydtwo.client.events.YDLClientBossMusic;
import com.yd2.ydtwo.network.ModNetworking;
import com.yd2.ydtwo.network.packet.BossMusicStartPacket;
import com.yd2.ydtwo.network.packet.CUpdateBossBar;
import com.yd2.ydtwo.registry.ModEntities;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.fml.StandInLauncher;
import org.junit.jupiter.api.*;

// J10: boss bars and music reach players near a Twisted Warden (x 2130..2280, z -150).
class BossEncounterManagerTest {
    /**
     * Players go at X+20, which gets the bar, and at X+70, which does not.
     */
    static final double X = 2200.5, Z = -149.5;
    /**
     * Shared by all tests: one launcher and one floor, set up once.
     */
    static StandInLauncher.Started s;
    static ServerLevel level;
    final List<ServerPlayer> players = new ArrayList<>();
    TwistedWardenEntity w;

    @BeforeAll
    static void start() {
        s = StandInLauncher.start();
        level = s.level();
        // A stone floor covering the warden and both player spots.
        for (int x = 2130; x <= 2280; x++) for (int z = -152; z <= -148; z++) level.m_46597_(new BlockPos(x, 63, z), Blocks.f_50069_.m_49966_());
    }

    @AfterEach
    void clean() {
        w.m_146870_();
        players.forEach(s.server().m_6846_()::remove);
        // A tick so the removals are processed before the next test.
        StandInLauncher.tick(s, 1);
    }

    ServerPlayer player(double x) {
        ServerPlayer p = new ServerPlayer(s.server(), level);
        p.m_6034_(x, 64, Z);
        s.server().m_6846_().placeNewPlayer(p);
        players.add(p);
        return p;
    }

    // A warden past its intro, as read from a save, kept still (no AI) so it fights no one.
    void warden() {
        w = ModEntities.TWISTED_WARDEN.get().m_20615_(level);
        w.m_7678_(X, 64, Z, 0, 0);
        CompoundTag tag = w.saveWithoutId(new CompoundTag());
        tag.m_128379_("TwistedWardenIntroCompleted", true);
        tag.m_128379_("NoAI", true);
        w.load(tag);
        level.m_7967_(w);
    }

    // What the player's client received: +bar / -bar (-bar! when defeated), music <id>, stop.
    static String log(ServerPlayer p) {
        return ModNetworking.CHANNEL.getReceived(p).stream().map(m -> m instanceof CUpdateBossBar b
                ? (b.remove() ? "-" : "+") + b.style() + (b.defeated() ? "!" : "")
                : m instanceof BossMusicStartPacket music ? "music " + music.soundId() : "stop").collect(Collectors.joining(", "));
    }

    @Test
    void nearbyPlayerGetsBarAndMusicUntilTheWardenDies() {
        ServerPlayer p = player(X + 20);
        ServerPlayer far = player(X + 70);
        // Clears client music left by an earlier test, so the check below sees this warden's
        // music.
        YDLClientBossMusic.stopNow();
        warden();
        StandInLauncher.tick(s, 5);
        assertEquals("+TWISTED_WARDEN, music ydtwo:twisted_warden.music", log(p));
        assertNotNull(YDLClientBossMusic.CURRENT_BOSS_MUSIC);
        // At 70 blocks off nothing is sent.
        assertEquals("", log(far));
        w.m_21153_(1);
        // From 1 health, 30 damage kills it: the bar is removed as a defeat (!), then the music
        // stops.
        w.m_6469_(w.m_269291_().m_269333_(p), 30);
        assertEquals("+TWISTED_WARDEN, music ydtwo:twisted_warden.music, -TWISTED_WARDEN!, stop", log(p));
    }

    @Test
    void barAndMusicGoWhenThePlayerLeavesAndReturnAfterLogoutOrStop() {
        ServerPlayer p = player(X + 20);
        warden();
        StandInLauncher.tick(s, 1);
        String shown = "+TWISTED_WARDEN, music ydtwo:twisted_warden.music";
        // Out of range: the bar is removed without !, and the music stops.
        p.m_6034_(X + 70, 64, Z);
        StandInLauncher.tick(s, 1);
        assertEquals(shown + ", -TWISTED_WARDEN, stop", log(p));
        p.m_6034_(X + 20, 64, Z);
        StandInLauncher.tick(s, 1);
        // logging out forgets the player, so logging back in shows the bar afresh
        s.server().m_6846_().remove(p);
        s.server().m_6846_().placeNewPlayer(p);
        StandInLauncher.tick(s, 1);
        // a stopped server drops every encounter silently; the live warden registers again
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent());
        assertFalse(BossEncounterManager.isRegistered(w));
        StandInLauncher.tick(s, 1);
        // Three shows: back in range, after logging in again, and after registering again. Nothing
        // is sent on logout or stop.
        assertEquals(shown + ", -TWISTED_WARDEN, stop" + (", " + shown).repeat(3), log(p));
        // changing dimension takes the bar and music away; coming back shows them again
        s.server().m_6846_().changeDimension(p, s.server().createLevel());
        assertTrue(log(p).endsWith(shown + ", -TWISTED_WARDEN, stop"));
        s.server().m_6846_().changeDimension(p, s.level());
        p.m_6034_(X + 20, 64, Z);
        StandInLauncher.tick(s, 1);
        assertTrue(log(p).endsWith("stop, " + shown));
        // an unloaded warden takes its bar away, not as a defeat
        w.m_146870_();
        StandInLauncher.tick(s, 1);
        assertTrue(log(p).endsWith(shown + ", -TWISTED_WARDEN, stop"));
    }
}
