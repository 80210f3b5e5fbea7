/*
 * Checks the Excavator's attacks, block mining, stair cutting, backpack flag and raid buffs on a
 * floor from x 4000 to 4075 and z -3 to 5. Each test builds its own walls or blocks in a separate
 * x slot. Mining tests give the excavator a target beyond a wall and tick until it has moved past
 * a set x or height, with a cap on ticks, then check which blocks are air. The mining switch test
 * changes a global config value and a game rule, and it restores both to true in finally so later
 * tests see mining enabled.
 */
package com.yd2.entity.mob.illager;

import static com.yd2.entity.mob.illager.ExcavatorEntity.*;
import static net.minecraftforge.fml.StandInLauncher.tick;
import static org.junit.jupiter.api.Assertions.*;

import com.yd2.entity.mob.MobScene;
import com.yd2.ydtwo.block.DeepslateBrazierBlock;
import com.yd2.ydtwo.config.YDTwoServerConfig;
import com.yd2.ydtwo.registry.*;

import java.util.*;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.*;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

// J8 Excavator, in x 4000..4075.
class ExcavatorEntityTest extends MobScene {
    ExcavatorEntityTest() {
        super(4000, -3, 4075, 5);
    }

    private ExcavatorEntity excavator(double x, double z) {
        return spawn(ModEntities.EXCAVATOR.get(), x, 64, z);
    }

    /**
     * True when the block state at p is air.
     */
    private boolean air(BlockPos p) {
        return s.level().m_8055_(p).m_60795_();
    }

    @Test
    void pickaxeAttackHurtsTarget() {
        // The zombie stands 1.3 blocks along +z, in front of the excavator.
        LivingEntity z = zombie(4001.5, 1.8);
        excavator(4001.5, 0.5).startNormalAttack(z);
        tick(s, ATTACK_HIT_TICK);
        assertEquals(BASE_ATTACK_DAMAGE, lost(z), 1.0E-4);
    }

    // +50% on all in the 3x3 area in front; behind, beyond and warden allies spared; bonus removed after
    @Test
    void heavyAttackHitsAreaInFrontAndSparesAllies() {
        ExcavatorEntity ex = excavator(4012.5, 0.5);
        LivingEntity target = zombie(4012.5, 1.8), side = zombie(4013.7, 2.8), ally = zombie(4011.3, 2.8);
        // Offsets from the excavator: target +1.3 z; side +1.2 x, +2.3 z; ally −1.2 x, +2.3 z;
        // behind −1.7 z; beyond +4.1 z.
        LivingEntity behind = zombie(4012.5, -1.2), beyond = zombie(4012.5, 4.6);
        ally.getPersistentData().m_128362_("TwistedWardenMinionOwner", UUID.randomUUID());
        // The owner tag alone makes the excavator treat the zombie as an ally that it may not
        // attack.
        assertTrue(ex.m_7307_(ally) && !ex.m_6779_(ally));
        ex.startHeavyAttack(target);
        tick(s, HEAVY_ATTACK_HIT_TICK - 1);
        assertEquals(0.0F, lost(target));
        tick(s, 1);
        // Each of the two zombies inside the area takes 1.5 times the base damage, so together
        // they lose base × 3.
        assertEquals(BASE_ATTACK_DAMAGE * 1.5 * 2, lost(target) + lost(side), 1.0E-4);
        assertEquals(0.0F, lost(behind) + lost(beyond) + lost(ally));
        // The heavy attack's bonus is gone from the excavator's attack attribute once the hit is
        // over.
        assertEquals(BASE_ATTACK_DAMAGE, ex.m_21133_(Attributes.f_22281_), 1.0E-9);
    }

    // Blocked: mines feet and head blocks toward the target, keeps the drops (saved too), drops them on death
    @Test
    void minesThroughWallKeepingDropsUntilDeath() {
        // A wall 3 high and 5 wide across the path at x 4025, with an unlit brazier in the feet
        // block on the direct line to the target.
        box(4025, 64, -2, 4025, 66, 2, Blocks.f_220855_.m_49966_());
        BlockPos feet = new BlockPos(4025, 64, 0);
        s.level().m_46597_(feet, ModBlocks.DEEPSLATE_BRAZIER.get().m_49966_().m_61124_(DeepslateBrazierBlock.LIT, false));
        ExcavatorEntity ex = excavator(4022.5, 0.5);
        ex.m_6710_(zombie(4029.5, 0.5));
        // Runs at most 300 ticks and stops as soon as the excavator has passed x 4026.
        for (int i = 0; i < 300 && ex.m_20185_() < 4026.0D; i++) {
            tick(s, 1);
        }
        assertTrue(ex.m_20185_() > 4026.0D && air(feet) && air(feet.m_7494_()));
        // Only a two-high hole is cut: the block above the head and the blocks beside it stay.
        assertFalse(air(feet.m_6630_(2)) || air(feet.m_7918_(0, 0, 1)));
        assertEquals(List.of(), items(ex));
        ExcavatorEntity loaded = excavator(4022.5, 0.5);
        // A copy loaded from the save holds the mined drops, and killing it with 1000 damage drops
        // the brazier item.
        loaded.load(ex.saveWithoutId(new CompoundTag()));
        loaded.m_6469_(ex.m_269291_().generic(), 1000.0F);
        assertTrue(items(loaded).stream().anyMatch(d -> d.getItem().m_41720_() == ModItems.DEEPSLATE_BRAZIER.get()));
    }

    // Needs config and mobGriefing (both on), never takes blocks as hard as obsidian
    @Test
    void miningGatedByConfigGriefingAndHardness() {
        BlockPos wall = new BlockPos(4043, 64, 0);
        s.level().m_46597_(wall, Blocks.f_50069_.m_49966_());
        ExcavatorEntity ex = excavator(4042.5, 0.5);
        LivingEntity target = zombie(4045.5, 0.5);
        GameRules.BooleanValue griefing = s.level().m_46469_().getRule(GameRules.MOB_GRIEFING);
        try {
            // Tries mining with only one switch on at a time, config off with griefing on and then
            // config on with griefing off; both times nothing is found and no mining starts.
            for (boolean config : new boolean[] {false, true}) {
                YDTwoServerConfig.EXCAVATOR_BLOCK_MINING.set(config);
                griefing.set(!config);
                assertNull(ex.findMineableBlockingBlockTowards(target));
                assertFalse(ex.tryStartMiningBlock(wall));
            }
            griefing.set(true);
            // With both switches on, the stone wall is found.
            assertEquals(wall, ex.findMineableBlockingBlockTowards(target));
            s.level().m_46597_(wall, Blocks.f_50080_.m_49966_());
            // After the wall is replaced with f_50080_'s default state, the search returns null.
            assertNull(ex.findMineableBlockingBlockTowards(target));
        } finally {
            YDTwoServerConfig.EXCAVATOR_BLOCK_MINING.set(true);
            griefing.set(true);
        }
    }

    // Player on a ledge above: cuts a step (clears the two blocks above it) rather than a flat tunnel, and climbs it
    @Test
    void cutsStairsTowardTargetAboveAndClimbsThem() {
        // The wall fills x 4055..4058 and y 64..66, so the player at y 67 stands on its top.
        box(4055, 64, -2, 4058, 66, 2, Blocks.f_220855_.m_49966_());
        ServerPlayer player = new ServerPlayer(s.server(), s.level());
        player.m_6034_(4057.5, 67, 0.5);
        s.server().m_6846_().placeNewPlayer(player);
        ExcavatorEntity ex = excavator(4052.5, 0.5);
        ex.m_6710_(player);
        BlockPos step = new BlockPos(4055, 64, 0);
        try {
            // Runs at most 400 ticks and stops once the excavator reaches y 65, one block up.
            for (int i = 0; i < 400 && ex.m_20186_() < 65.0D; i++) {
                tick(s, 1);
            }
            // The step block stays solid while the two blocks above it are cleared.
            assertTrue(air(step.m_7494_()) && air(step.m_6630_(2)) && !air(step));
            assertTrue(ex.m_20186_() >= 65.0D, "stands on the step: " + ex.m_20182_());
        } finally {
            s.server().m_6846_().remove(player);
        }
    }

    // Backpack from spawn data, saved; raid waves past the normal count enchant the pickaxe more
    @Test
    void backpackFromSpawnDataAndRaidBuffs() {
        ExcavatorEntity ex = excavator(4070.5, 0.5);
        // The same excavator is finalized twice, first with the flag true and then false, and each
        // saved copy must match the latest spawn data.
        for (boolean backpack : new boolean[] {true, false}) {
            CompoundTag data = new CompoundTag();
            data.m_128379_("Backpack", backpack);
            ex.m_6518_(s.level(), new DifficultyInstance(Difficulty.NORMAL, 0L), MobSpawnType.MOB_SUMMONED, null, data);
            ExcavatorEntity copy = excavator(4070.5, 0.5);
            copy.load(ex.saveWithoutId(new CompoundTag()));
            assertEquals(backpack, copy.hasBackpack());
        }
        ex.joinRaid(new Raid(Difficulty.HARD));
        int normalWaves = ex.m_37885_().m_37724_(Difficulty.NORMAL);
        // normalWaves is the count m_37724_ gives for Normal. At that wave the levels seen are 0
        // and 1, and one wave past it they are 0 and 2.
        assertEquals(Set.of(0, 1), sharpness(ex, normalWaves));
        assertEquals(Set.of(0, 2), sharpness(ex, normalWaves + 1));
    }

    /**
     * Gathers the sharpness level after each of 60 calls, so each random outcome shows up. A 0
     * among them shows the level is set fresh on every call, not added up.
     */
    private static Set<Integer> sharpness(ExcavatorEntity ex, int wave) {
        Set<Integer> levels = new HashSet<>();
        for (int i = 0; i < 60; i++) {
            ex.m_7895_(wave, false);
            levels.add(ex.m_21205_().getEnchantmentLevel(Enchantments.f_44977_));
        }
        return levels;
    }
}
