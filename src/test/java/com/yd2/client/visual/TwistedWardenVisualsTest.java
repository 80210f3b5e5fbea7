package com.yd2.client.visual;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.yd2.entity.boss.TwistedWardenEntity;
import com.yd2.ydtwo.registry.ModEntities;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.fml.StandInLauncher;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

// J20: a Twisted Warden in the client level draws its action's world visuals on the render-level
// stages (vertices per render type in the client's buffer source, and the vomit details' own), and
// nothing else draws.
class TwistedWardenVisualsTest {
    /**
     * Each action runs once against a fresh warden; the expected names are sorted and joined with
     * single spaces, and '' means nothing of the warden's drew.
     */
    @ParameterizedTest(name = "action {0}")
    @CsvSource({"0, ''", "3, roar_glow", "5, sonic_boom_glow", "4, spin_orbit_glow",
            "8, vomit_details vomit_drip vomit_flow vomit_soul", "7, death_translucent"})
    void actionDrawsItsOwnVisuals(int action, String expected) {
        StandInLauncher.Started s = StandInLauncher.start();
        Minecraft mc = s.client();
        // Lays a 5x5 stone pad at y 63 under the warden. For example, i = 7 gives (6098 + 2, 63,
        // 6098 + 1) = (6100, 63, 6099).
        for (int i = 0; i < 25; i++) {
            mc.f_91073_.m_46597_(new BlockPos(6098 + i % 5, 63, 6098 + i / 5), Blocks.f_50069_.m_49966_());
        }
        Player launcherPlayer = mc.f_91074_;
        // The viewer stands 12 blocks toward -z from the warden (6088.5 against 6100.5). It
        // replaces the launcher's player until the finally block restores it.
        ServerPlayer viewer = new ServerPlayer(s.server(), s.level());
        viewer.m_6034_(6100.5D, 64.0D, 6088.5D);
        mc.f_91074_ = viewer;
        TwistedWardenEntity warden = ModEntities.TWISTED_WARDEN.get().m_20615_(mc.f_91073_);
        warden.m_6034_(6100.5D, 64.0D, 6100.5D);
        mc.f_91073_.m_7967_(warden);
        // Counts taken before the action start. Only a type whose count then grows is reported, so
        // earlier draws don't count.
        Map<String, Integer> before = drawn(mc);
        int postEffects = 0;
        try {
            switch (action) {
                case 3 -> warden.startRoar();
                case 5 -> warden.startSonicBoom(null);
                case 4 -> warden.startSpinAttack(null);
                case 8 -> warden.startVomit();
                case 7 -> warden.m_21153_(0.0F); // health at zero: the client plays the death
                default -> { }
            }
            // Death is started by setting health, not by a start method, so its action id is not
            // checked.
            if (action != 7) {
                assertEquals(action, warden.getActionId());
            }
            for (int i = 0; i < 300; i++) {
                postEffects += tick(s);
            }
            TreeSet<String> drew = new TreeSet<>();
            drawn(mc).forEach((type, count) -> {
                // Only types under the "ydtwo:twisted_warden_" prefix are kept, with the prefix
                // stripped. The TreeSet keeps them sorted for the join.
                if (type.startsWith("ydtwo:twisted_warden_") && count > before.getOrDefault(type, 0)) {
                    drew.add(type.substring("ydtwo:twisted_warden_".length()));
                }
            });
            assertEquals(expected, String.join(" ", drew));
            // Only the roar may reach its post effect. Any other action doing so, or the roar not
            // doing so, fails.
            assertEquals(action == 3, postEffects > 0, "roar shockwave reached its post effect");
        } finally {
            warden.m_146870_();
            // Runs 60 more ticks so nothing left behind carries over into the next case's counts.
            for (int i = 0; i < 60; i++) {
                tick(s); // trails and waves left by the removed warden run out
            }
            mc.f_91074_ = launcherPlayer;
        }
    }

    private static Map<String, Integer> drawn(Minecraft mc) {
        Map<String, Integer> counts = new HashMap<>();
        // Counts from both buffer sources are summed per type name.
        mc.m_91269_().m_110104_().drawnCounts().forEach((type, count) -> counts.merge(type.name(), count, Integer::sum));
        TwistedWardenVomitFlowVisuals.DETAIL_BUFFERS.drawnCounts().forEach((type, count) -> counts.merge(type.name(), count, Integer::sum));
        return counts;
    }

    // The roar shockwave casts its post chain to the mixin accessor PostChainAccessor right after it
    // acquired it; with no mixin weaving that cast fails, which is counted here as reaching it.
    private static int tick(StandInLauncher.Started s) {
        try {
            StandInLauncher.tick(s, 1);
            return 0;
        } catch (ClassCastException e) {
            // Only a ClassCastException thrown directly in getDistortionEffect counts. One from
            // anywhere else fails the assertion.
            StackTraceElement at = e.getStackTrace()[0];
            assertEquals(TwistedWardenRoarShockwaveVisuals.class.getName() + ".getDistortionEffect", at.getClassName() + "." + at.getMethodName());
            return 1;
        }
    }
}
