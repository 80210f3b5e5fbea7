/*
 * Builds a Twisted Shrieker on a floor and exercises it through one shared player. The player
 * charges it with lantern souls, sets it off by standing on it or placing a block nearby, and the
 * tests follow the warden it summons. S and L are static and shared, so each test uses its own
 * coordinates, and cleanUp removes every warden in the search box and the player. The checks cover
 * the summon delay, binding recorded both on the warden and in TwistedShriekerBossTracker, refusal
 * of souls while the warden lives, the spawning game rule, and the bound warden's return and
 * healing.
 */
package com.yd2.ydtwo.block;

import static org.junit.jupiter.api.Assertions.*;

import com.yd2.entity.boss.TwistedWardenEntity;
import com.yd2.ydtwo.block.entity.TwistedShriekerBlockEntity;
import com.yd2.ydtwo.item.WraithlightLanternItem;
import com.yd2.ydtwo.registry.*;
import com.yd2.ydtwo.saveddata.TwistedShriekerBossTracker;
import java.util.List;
import net.minecraft.core.*;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.*;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.*;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.*;
import net.minecraftforge.fml.StandInLauncher;
import org.junit.jupiter.api.Test;

// J3: charged by lantern souls, stepped on or heard, the shrieker summons a bound Twisted Warden.
class TwistedShriekerTest {
    static final StandInLauncher.Started S = StandInLauncher.start();
    static final ServerLevel L = S.level();
    final ServerPlayer p = new ServerPlayer(S.server(), L);

    /**
     * Lays a 25 by 25 floor at y 63 centred under pos, puts the shrieker on it, and returns its
     * block entity for soul checks.
     */
    static TwistedShriekerBlockEntity shrieker(BlockPos pos) {
        BlockPos.m_121976_(pos.m_123341_() - 12, 63, pos.m_123343_() - 12, pos.m_123341_() + 12, 63, pos.m_123343_() + 12)
                .forEach(f -> L.m_46597_(f.m_7949_(), Blocks.f_50069_.m_49966_()));
        L.m_46597_(pos, ModBlocks.TWISTED_SHRIEKER.get().m_49966_());
        return (TwistedShriekerBlockEntity) L.m_7702_(pos);
    }

    // the player comes to (x, z) and uses a lantern holding these souls on the shrieker
    ItemStack charge(double x, double z, BlockPos pos, int souls) {
        p.m_6034_(x, 64, z);
        // placeNewPlayer runs on every call, including the second charge in one test, so the
        // player is re-added each time.
        S.server().m_6846_().placeNewPlayer(p);
        ItemStack lantern = new ItemStack(ModItems.WRAITHLIGHT_LANTERN.get());
        WraithlightLanternItem.setSouls(lantern, souls);
        p.m_8061_(EquipmentSlot.MAINHAND, lantern);
        L.m_8055_(pos).m_60734_().m_6227_(L.m_8055_(pos), L, pos, p, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
        // The stack is returned so the caller can read how many souls the lantern still holds
        // after use.
        return lantern;
    }

    static List<TwistedWardenEntity> wardens() {
        // The box spans x 3000 to 3300 and z -150 to 150, which covers every test's shrieker and
        // lets cleanUp find any warden summoned there.
        return L.m_6443_(TwistedWardenEntity.class, new AABB(3000, 0, -150, 3300, 200, 150), e -> true);
    }

    void cleanUp() {
        wardens().forEach(Entity::m_146870_);
        S.server().m_6846_().remove(p);
    }

    @Test
    void chargedShriekerSteppedOnSummonsBoundWardenWhoseLossClearsIt() {
        BlockPos pos = new BlockPos(3020, 64, 0);
        TwistedShriekerBlockEntity shrieker = shrieker(pos);
        try {
            // Charging from z 3.5 keeps the player off the plate. The lantern drops to 0 while the
            // shrieker holds 5, so all souls move across.
            assertEquals(0, WraithlightLanternItem.getSouls(charge(3020.5, 3.5, pos, 5)));
            assertEquals(5, shrieker.getSouls());
            p.m_6034_(3020.5, 64.5, 0.5); // on the plate
            // After 90 ticks of standing on the plate it is shrieking with no warden yet; the
            // warden appears on the 91st tick.
            StandInLauncher.tick(S, 90);
            assertTrue(L.m_8055_(pos).m_61143_(TwistedShriekerBlock.SHRIEKING) && wardens().isEmpty());
            StandInLauncher.tick(S, 1);
            TwistedWardenEntity warden = wardens().get(0);
            assertEquals(pos, warden.getBoundShriekerPos());
            assertEquals(warden.m_20148_(), TwistedShriekerBossTracker.get(L).getBoss(pos));
            // The player now stands on the plate, and the lantern keeps all 5 souls because the
            // shrieker refuses them while its warden lives.
            assertEquals(5, WraithlightLanternItem.getSouls(charge(3020.5, 0.5, pos, 5))); // refused while it lives
            warden.m_146870_();
            // Discarding the warden clears the tracker entry and the shrieker's active flag
            // without waiting for a tick.
            assertNull(TwistedShriekerBossTracker.get(L).getBoss(pos));
            assertFalse(shrieker.hasActiveWarden());
        } finally {
            cleanUp();
        }
    }

    @Test
    void playerVibrationShrieksAndWithoutWardenSpawningOnlyDarkens() {
        BlockPos pos = new BlockPos(3060, 64, 0);
        TwistedShriekerBlockEntity shrieker = shrieker(pos);
        // The rule is set false for this test and set back to true in finally, because the level
        // is shared with the other tests.
        GameRules.BooleanValue rule = L.m_46469_().getRule(GameRules.f_220347_);
        try {
            rule.set(false);
            charge(3060.5, 4.5, pos, 5);
            ItemStack brazier = new ItemStack(ModItems.DEEPSLATE_BRAZIER.get());
            BlockPos floor = new BlockPos(3062, 63, 0);
            ((BlockItem) brazier.m_41720_()).place(new BlockPlaceContext(L, p, InteractionHand.MAIN_HAND, brazier,
                    new BlockHitResult(Vec3.m_82512_(floor), Direction.UP, floor, false)));
            StandInLauncher.tick(S, 5);
            assertTrue(L.m_8055_(pos).m_61143_(TwistedShriekerBlock.SHRIEKING));
            StandInLauncher.tick(S, 90);
            assertFalse(L.m_8055_(pos).m_61143_(TwistedShriekerBlock.SHRIEKING));
            // With the rule off, shrieking ends without a summon and leaves the player with an
            // effect, and the 5 souls stay unspent.
            assertTrue(p.m_21023_(MobEffects.f_216964_) && wardens().isEmpty());
            assertEquals(5, shrieker.getSouls());
        } finally {
            rule.set(true);
            cleanUp();
        }
    }

    @Test
    void boundWardenWithoutTargetReturnsToShriekerAndHeals() {
        BlockPos pos = new BlockPos(3020, 64, 60);
        shrieker(pos);
        TwistedWardenEntity warden = ModEntities.TWISTED_WARDEN.get().m_20615_(L);
        try {
            CompoundTag introOver = new CompoundTag();
            introOver.m_128379_("TwistedWardenIntroCompleted", true);
            // Loading a tag with TwistedWardenIntroCompleted set marks the intro as done.
            warden.m_7378_(introOver);
            warden.m_6034_(3028.5, 64, 60.5);
            warden.bindToTwistedShrieker(pos);
            // With movement speed 0 the warden cannot walk, so it reaches the shrieker only
            // through the return behaviour.
            warden.m_21051_(Attributes.f_22279_).m_22100_(0.0D); // it stays where it is put
            L.m_7967_(warden);
            StandInLauncher.tick(S, 1);
            // Health is lowered only after the first tick, leaving 200 missing so later healing
            // can be measured.
            warden.m_21153_(warden.m_21233_() - 200.0F);
            int ticks = 1;
            // Counts ticks until the warden stands within 1e-6 horizontally of the shrieker's
            // block centre (3020.5, 60.5), starting 8 blocks away, with a cap of 600.
            for (; ticks < 600 && Math.hypot(warden.m_20185_() - 3020.5, warden.m_20189_() - 60.5) > 1.0E-6; ticks++) {
                StandInLauncher.tick(S, 1);
            }
            // The return must come after at least 400 ticks and before the 600-tick cap.
            assertTrue(ticks >= 400 && ticks < 600, "back after " + ticks);
            float health = warden.m_21223_();
            StandInLauncher.tick(S, 20);
            // Once back, it must regain exactly 50 health over the next 20 ticks.
            assertEquals(health + 50.0F, warden.m_21223_(), 1.0E-3);
        } finally {
            cleanUp();
        }
    }
}
