/*
 * Checks, in one shared level, where wraithlight souls appear, how they move and when they go
 * away. Each test floors a strip and places the shared player with enter. cleanUp removes every
 * non-player entity in REGION plus the player, so the three tests use separate coordinates inside
 * that box. The tests cover souls released by a warden's death and by repeatedly broken blocks,
 * drift between two placed blocks near a player, and wandering, fleeing, orbiting a placed lantern
 * and expiring at 600 ticks.
 */
package com.yd2.ydtwo.entity;

import static org.junit.jupiter.api.Assertions.*;

import com.yd2.ydtwo.registry.*;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.*;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.*;
import net.minecraftforge.fml.StandInLauncher;
import org.junit.jupiter.api.Test;

// J5: wraithlight souls: where they come from, how they move, when they go.
class WraithlightSoulTest {
    static final StandInLauncher.Started S = StandInLauncher.start();
    static final ServerLevel L = S.level();
    static final AABB REGION = new AABB(3160, 0, -150, 3300, 200, 150);
    final ServerPlayer p = new ServerPlayer(S.server(), L);

    static void floor(int x, int z) {
        // Lays a 61 by 7 floor at y 63 around (x, z).
        BlockPos.m_121976_(x - 30, 63, z - 3, x + 30, 63, z + 3).forEach(f -> L.m_46597_(f.m_7949_(), Blocks.f_50069_.m_49966_()));
    }

    void enter(int x, int z) {
        floor(x, z);
        p.m_6034_(x + 0.5, 64, z + 0.5);
        S.server().m_6846_().placeNewPlayer(p);
    }

    static List<WraithlightSoulEntity> souls() {
        return L.m_6443_(WraithlightSoulEntity.class, REGION, e -> true);
    }

    void cleanUp() {
        L.m_6443_(Entity.class, REGION, e -> !(e instanceof ServerPlayer)).forEach(Entity::m_146870_);
        S.server().m_6846_().remove(p);
    }

    // a soul whose own random source starts from a fixed seed
    static WraithlightSoulEntity seededSoul(double x, double z) throws ReflectiveOperationException {
        WraithlightSoulEntity soul = ModEntities.WRAITHLIGHT_SOUL.get().m_20615_(L);
        var random = Entity.class.getDeclaredField("f_19796_");
        random.setAccessible(true);
        random.set(soul, RandomSource.create(42L));
        soul.m_6034_(x, 65, z);
        soul.initializeSoul(Vec3.f_82478_);
        L.m_7967_(soul);
        return soul;
    }

    @Test
    void wardenDeathAndBrokenSculkShriekersReleaseSouls() {
        enter(3200, 0);
        try {
            Warden warden = EntityType.f_217015_.m_20615_(L);
            warden.m_6034_(3195.5, 64, 0.5);
            L.m_7967_(warden);
            // A 10000-point hit kills the warden at once, and the souls are counted without a tick
            // passing.
            warden.m_6469_(L.m_269111_().generic(), 10000.0F);
            int n = souls().size();
            assertTrue(n == 3 || n == 4, n + " souls");
            souls().forEach(Entity::m_146870_);
            BlockPos pos = new BlockPos(3205, 64, 0);
            // The block is set again each time because breaking removes it, and every one of the
            // 200 breaks must succeed.
            for (int i = 0; i < 200; i++) {
                L.m_46597_(pos, Blocks.f_220858_.m_49966_());
                assertTrue(p.breakBlock(pos));
            }
            n = souls().size(); // about one break in ten
            // At that rate 200 breaks give about 20 souls, and the band 5 to 45 leaves room for
            // chance.
            assertTrue(n >= 5 && n <= 45, n + " souls from 200 breaks");
        } finally {
            cleanUp();
        }
    }

    @Test
    void soulsDriftFromShriekerToShriekerNearPlayers() {
        enter(3235, 50);
        BlockPos a = new BlockPos(3230, 64, 47);
        BlockPos b = new BlockPos(3240, 64, 47);
        try {
            L.m_46597_(a, Blocks.f_220858_.m_49966_());
            L.m_46597_(b, Blocks.f_220858_.m_49966_());
            // Waits up to 20000 ticks for the first soul; get(0) throws if none appeared.
            for (int t = 0; t < 20000 && souls().isEmpty(); t++) {
                StandInLauncher.tick(S, 1);
            }
            WraithlightSoulEntity soul = souls().get(0);
            boolean fromA = soul.m_20238_(Vec3.m_82512_(a)) < soul.m_20238_(Vec3.m_82512_(b));
            // The nearer block counts as the source, and the soul must start exactly 0.2 from that
            // block's centre.
            assertEquals(0.2, soul.m_20182_().m_82554_(Vec3.m_82512_(fromA ? a : b)), 1.0E-6);
            StandInLauncher.tick(S, 60);
            assertTrue(soul.m_213877_());
            // Sixty ticks later the soul is removed, 0.2 from the other block's centre, so it
            // drifts across and ends there.
            assertEquals(0.2, soul.m_20182_().m_82554_(Vec3.m_82512_(fromA ? b : a)), 1.0E-6);
        } finally {
            L.m_46597_(a, Blocks.f_50016_.m_49966_());
            L.m_46597_(b, Blocks.f_50016_.m_49966_());
            cleanUp();
        }
    }

    @Test
    void soulsWanderFleePlayersOrbitAttractorsAndExpire() throws ReflectiveOperationException {
        enter(3260, -101);
        floor(3260, -61); // for a control soul far from any player
        // The lantern sits 24 blocks east of the player, and the orbiting soul starts 5 blocks
        // from it.
        BlockPos lantern = new BlockPos(3284, 64, -100);
        try {
            L.m_46597_(lantern, ModBlocks.WRAITHLIGHT_LANTERN.get().m_49966_());
            WraithlightSoulEntity near = seededSoul(3262.5, -100.5);
            // Both souls share the seed and the same offset from where they are measured, so any
            // gap between their distances comes from the nearby player, not from randomness.
            WraithlightSoulEntity control = seededSoul(3262.5, -60.5);
            WraithlightSoulEntity orbiting = WraithlightSoulEntity.spawn(L, new Vec3(3289.5, 65, -99.5), Vec3.f_82478_);
            StandInLauncher.tick(S, 40);
            // A squared distance over 0.1 means it moved more than about 0.32 blocks, and it stays
            // above the floor.
            assertTrue(control.m_20238_(new Vec3(3262.5, 65, -60.5)) > 0.1 && control.m_20186_() > 64.0, "wanders");
            double fled = Math.hypot(near.m_20185_() - 3260.5, near.m_20189_() + 100.5);
            double wandered = Math.hypot(control.m_20185_() - 3260.5, control.m_20189_() + 60.5);
            // Each distance is measured from the point 2 blocks west of where that soul started;
            // near must end at least 0.5 farther from the player than control ends from the
            // matching point.
            assertTrue(fled > wandered + 0.5, fled + " vs " + wandered);
            StandInLauncher.tick(S, 160);
            Vec3 before = orbiting.m_20182_();
            for (int t = 0; t < 40; t++) {
                StandInLauncher.tick(S, 1);
                // For each of these 40 ticks, after 200 already run, the soul must stay within 3.5
                // blocks of the lantern's centre.
                assertTrue(Math.hypot(orbiting.m_20185_() - 3284.5, orbiting.m_20189_() + 99.5) < 3.5, "orbits close");
            }
            assertTrue(orbiting.m_20182_().m_82554_(before) > 0.3, "keeps circling");
            StandInLauncher.tick(S, 359);
            // 40 + 160 + 40 + 359 makes 599 ticks, so every soul here is still alive.
            assertFalse(orbiting.m_213877_());
            StandInLauncher.tick(S, 1); // 600 ticks old
            assertTrue(orbiting.m_213877_() && near.m_213877_() && control.m_213877_());
        } finally {
            L.m_46597_(lantern, Blocks.f_50016_.m_49966_());
            cleanUp();
        }
    }
}
