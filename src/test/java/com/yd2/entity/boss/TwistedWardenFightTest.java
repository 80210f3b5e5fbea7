/*
 * Plays Twisted Warden fight scenarios in one server level that is started once for the whole
 * class. start lays a stone floor at y 63 over x 2150..2250, z -50..50. After each test, clean
 * discards every non-player entity in AREA, removes this test's players and sets y 64 back to air,
 * which also wipes soul vomit placed by earlier tests. fresh builds an unspawned warden at X, Z.
 * loaded also marks the intro as done and, unless ai is true, sets NoAI, so tests can start
 * actions by hand. arrow fires a test arrow along z at the warden, and tests then advance the
 * server with tick and check health, action ids, entities and blocks.
 */
package com.yd2.entity.boss;

import static com.yd2.entity.boss.TwistedWardenEntity.*;
import static org.junit.jupiter.api.Assertions.*;

import com.yd2.entity.projectile.TwistedWardenSonicProjectileEntity;
import com.yd2.ydtwo.entity.fx.YdlFallingBlockFxEntity;
import com.yd2.ydtwo.registry.ModBlocks;
import com.yd2.ydtwo.registry.ModEntities;
import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.*;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.fml.StandInLauncher;
import org.junit.jupiter.api.*;

// J2: the Twisted Warden fight, played in x 2150..2250, z -50..50.
class TwistedWardenFightTest {
    /**
     * Block 2200, 0 is the middle of the floor, and the .5 puts the warden and the arrows on that
     * block's centre.
     */
    static final double X = 2200.5, Z = 0.5;
    /**
     * Reaches well past the floor, from x 2000 to 2400 and z -200 to 200 at full height, so
     * queries in clean and in tests still catch entities thrown or launched off the floor.
     */
    static final AABB AREA = new AABB(2000, 0, -200, 2400, 320, 200);
    /**
     * A 0.5 by 0.5 type for the test Arrow, built here so tests can shoot plain arrows without any
     * mod projectile.
     */
    static final EntityType<Arrow> ARROW = EntityType.Builder.<Arrow>m_20704_(Arrow::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20712_("test:arrow");
    /**
     * Set in start and shared by all tests, so one test's leftovers reach the next unless clean
     * removes them.
     */
    static StandInLauncher.Started s;
    static ServerLevel level;
    /**
     * An instance field, so with JUnit's default of one instance per test it holds only the
     * current test's players for clean to remove.
     */
    final List<ServerPlayer> players = new ArrayList<>();

    /**
     * AbstractArrow is abstract; this subclass adds nothing beyond a constructor that ARROW can
     * call.
     */
    static class Arrow extends AbstractArrow {
        Arrow(EntityType<Arrow> type, Level level) {
            super(type, level);
        }
    }

    @BeforeAll
    static void start() {
        s = StandInLauncher.start();
        level = s.level();
        for (int x = 2150; x <= 2250; x++) for (int z = -50; z <= 50; z++) level.m_46597_(new BlockPos(x, 63, z), Blocks.f_50069_.m_49966_());
    }

    @AfterEach
    void clean() {
        // Players are left out here because those created by player leave through the server
        // player list on the next line.
        level.m_6443_(Entity.class, AREA, e -> !(e instanceof Player)).forEach(Entity::m_146870_);
        players.forEach(s.server().m_6846_()::remove);
        for (int x = 2150; x <= 2250; x++) for (int z = -50; z <= 50; z++) level.m_46597_(new BlockPos(x, 64, z), Blocks.f_50016_.m_49966_());
        // Advances one tick after the cleanup, before the next test runs.
        StandInLauncher.tick(s, 1);
    }

    /**
     * Stands the player at y 64 on the floor. It joins the server's player list and players, so
     * clean takes it out again.
     */
    ServerPlayer player(double x, double z) {
        ServerPlayer p = new ServerPlayer(s.server(), level);
        p.m_6034_(x, 64, z);
        s.server().m_6846_().placeNewPlayer(p);
        players.add(p);
        return p;
    }

    /**
     * The warden is made and placed with yaw 0 and pitch 0 but not added to the level; each caller
     * chooses when to add it, which the dormant and intro tests depend on.
     */
    static TwistedWardenEntity fresh() {
        TwistedWardenEntity w = ModEntities.TWISTED_WARDEN.get().m_20615_(level);
        w.m_7678_(X, 64, Z, 0, 0);
        return w;
    }

    // A warden read from a save made after its intro (facing +z); without AI its goals stay still.
    static TwistedWardenEntity loaded(boolean ai) {
        TwistedWardenEntity w = fresh();
        // Saving the fresh warden first gives a tag with every default field, so only the two
        // flags below differ when it is loaded back into the same entity.
        CompoundTag tag = w.saveWithoutId(new CompoundTag());
        tag.m_128379_("TwistedWardenIntroCompleted", true);
        tag.m_128379_("NoAI", !ai);
        w.load(tag);
        // Added only after the load, so it enters the level already past its intro.
        level.m_7967_(w);
        return w;
    }

    /**
     * Flies only along z at height 65.5. With dz 2, the vanilla arrow hit scales base damage 10 by
     * speed 2 to 20, so the 10 lost in the front-hit test is half of that.
     */
    static Arrow arrow(double z, double dz) {
        Arrow a = new Arrow(ARROW, level);
        a.m_6034_(X, 65.5, z);
        a.m_20334_(0, 0, dz);
        a.setBaseDamage(10);
        level.m_7967_(a);
        return a;
    }

    static void tick(int n) {
        StandInLauncher.tick(s, n);
    }

    @Test
    void spawnedWardenEmergesThenSwipesThePlayerInFront() {
        ServerPlayer p = player(X, Z + 6);
        TwistedWardenEntity w = fresh();
        // Finalizing before the warden is added starts the intro at once, unlike the unfinalized
        // path below, which waits hidden for one tick.
        w.m_6518_(level, level.m_6436_(w.m_20183_()), MobSpawnType.TRIGGERED, null, null);
        level.m_7967_(w);
        assertTrue(w.isIntroActive());
        assertSame(p, w.m_5448_());
        tick(INTRO_TOTAL_TICKS);
        assertFalse(w.isIntroActive() || w.isDormantBeforeIntro());
        // The player stands 6 blocks along +z, and the warden faces +z at yaw 0. Within 40 ticks
        // after the intro, the player must have lost health.
        tick(40);
        assertTrue(p.m_21223_() < 20.0F);
    }

    @Test
    void introDebrisLandsOnTheOneBlockFloorAndSinksAway() {
        level.m_7967_(fresh());
        Set<Entity> debris = new HashSet<>();
        // Debris is collected every tick because pieces can sink and be removed during the intro,
        // so one query at the end would miss them.
        for (int i = 0; i < INTRO_TOTAL_TICKS; i++) {
            tick(1);
            debris.addAll(level.m_6443_(YdlFallingBlockFxEntity.class, AREA, e -> true));
        }
        tick(60);
        assertFalse(debris.isEmpty());
        assertTrue(debris.stream().allMatch(Entity::m_213877_));
    }

    @Test
    void unfinalizedWardenWaitsHiddenForItsFirstTickAndIsImmuneDuringTheIntro() {
        ServerPlayer p = player(X, Z + 6);
        TwistedWardenEntity w = fresh();
        level.m_7967_(w);
        assertTrue(w.isDormantBeforeIntro() && w.m_20145_());
        tick(1);
        assertTrue(w.isIntroActive() && !w.m_20145_());
        // During the intro, m_6469_ refuses a 100-point player hit, and health stays at its
        // maximum.
        assertFalse(w.m_6469_(w.m_269291_().m_269333_(p), 100));
        assertEquals(w.m_21233_(), w.m_21223_());
    }

    @Test
    void damageIsCappedPerHitAndPerSecondExceptHeavyMobsAndBypassingSources() {
        // The player is 150 blocks away, so it is only a damage source here.
        ServerPlayer p = player(X + 150, Z);
        TwistedWardenEntity w = loaded(false);
        DamageSource hit = w.m_269291_().m_269333_(p);
        float hp = w.m_21223_();
        assertTrue(w.m_6469_(hit, 100));
        assertEquals(hp -= 30, w.m_21223_(), 1e-3); // 30 per hit
        // Each 21-tick wait opens a fresh one-second window. In this one, 20 lands and only 10 of
        // the next 20 gets through, so the window again totals 30, and the 5 that follows is
        // refused.
        tick(21);
        assertTrue(w.m_6469_(hit, 20));
        w.f_19802_ = 0;
        assertTrue(w.m_6469_(hit, 20));
        assertEquals(hp -= 30, w.m_21223_(), 1e-3); // 30 per second
        w.f_19802_ = 0;
        assertFalse(w.m_6469_(hit, 5));
        tick(21);
        Mob heavy = EntityType.ZOMBIE.m_20615_(level);
        heavy.m_21051_(Attributes.f_22276_).m_22100_(100);
        // A zombie with max health 100 offers 25, which is cut to 10.
        assertTrue(w.m_6469_(w.m_269291_().m_269333_(heavy), 25));
        assertEquals(hp -= 10, w.m_21223_(), 1e-3); // non-player over 90 max health
        Registry<DamageType> types = level.m_9598_().m_175515_(Registries.f_268580_);
        // The generic kill type is registered here only if the registry lacks it, so the damage
        // source below can resolve.
        if (types.get(DamageTypes.f_268724_).isEmpty()) types.register(DamageTypes.f_268724_.location(), new DamageType("genericKill", 0));
        w.f_19802_ = 0;
        assertTrue(w.m_6469_(new DamageSource(types.m_246971_(DamageTypes.f_268724_)), 100));
        assertEquals(hp - 100, w.m_21223_(), 1e-3); // a bypassing type
    }

    @Test
    void roarSummonsMinionsThatHuntThePlayerButSpareTheirWarden() {
        ServerPlayer p = player(X, Z + 20);
        // With AI on, the warden picks the roar by itself on its first tick.
        TwistedWardenEntity w = loaded(true);
        tick(1);
        assertEquals(ACTION_ROAR, w.getActionId());
        tick(ROAR_TOTAL_TICKS);
        // Counts only live mobs that the minion handler ties to this warden.
        List<Mob> minions = level.m_6443_(Mob.class, AREA, m -> m.m_6084_() && TwistedWardenMinionHandler.isOwnedBy(m, w));
        assertEquals(5, minions.size());
        // dormant flame constructs hold no target; the others all go for the player
        assertEquals(Set.of(p), minions.stream().map(Mob::m_5448_).filter(Objects::nonNull).collect(java.util.stream.Collectors.toSet()));
        assertFalse(w.m_6469_(w.m_269291_().m_269333_(minions.get(0)), 10));
        assertFalse(w.canStartRoar());
        // Once the minions are discarded, the roar cooldown reads 400 one tick later.
        minions.forEach(Entity::m_146870_);
        tick(1);
        assertEquals(400, w.getRoarCooldown());
    }

    @Test
    void sonicBoomReleasesEightProjectiles() {
        ServerPlayer p = player(X, Z + 20);
        TwistedWardenEntity w = loaded(false);
        w.startSonicBoom(p);
        Set<Entity> seen = new HashSet<>();
        // Projectiles are gathered every tick into a set, so eight distinct ones are counted even
        // if some are removed before the blast ends.
        for (int i = 0; i < SONIC_BOOM_BLAST_END_TICK; i++) {
            tick(1);
            seen.addAll(level.m_6443_(TwistedWardenSonicProjectileEntity.class, AREA, e -> true));
        }
        assertEquals(8, seen.size());
    }

    @Test
    void vomitSwallowsProjectilesThenSpillsSoulVomitPatches() {
        TwistedWardenEntity w = loaded(false);
        w.startVomit();
        // This arrow starts 15 blocks in front and flies away from the warden at 0.5, yet it is
        // gone within 30 ticks of the vomit starting.
        Arrow a = arrow(Z + 15, 0.5);
        tick(30);
        assertTrue(a.m_213877_());
        Arrow b = arrow(Z + 3, 0);
        // A hit from an arrow placed 3 blocks ahead is refused, the arrow is removed and the
        // warden keeps full health.
        assertFalse(w.m_6469_(w.m_269291_().arrow(b, null), 40));
        assertTrue(b.m_213877_());
        assertEquals(w.m_21233_(), w.m_21223_());
        tick(VOMIT_TOTAL_TICKS - 30);
        assertEquals(ACTION_NONE, w.getActionId());
        assertTrue(soulVomit() > 20);
    }

    /**
     * Counts soul vomit blocks on the y 64 layer over the floor, the layer that clean resets.
     */
    static int soulVomit() {
        int n = 0;
        for (int x = 2150; x <= 2250; x++) for (int z = -50; z <= 50; z++) if (level.m_8055_(new BlockPos(x, 64, z)).m_60713_(ModBlocks.SOUL_VOMIT.get())) n++;
        return n;
    }

    @Test
    void rearProjectilesBounceOffWhileFrontOnesHitForHalfDamage() {
        TwistedWardenEntity w = loaded(false);
        AABB box = w.m_20191_();
        // Starts one block outside the box and flies into it at speed 2. After one tick, its z
        // velocity has turned negative, it still exists and the warden has lost no health.
        Arrow rear = arrow(box.f_82290_ - 1, 2);
        tick(1);
        assertTrue(rear.m_20184_().f_82481_ < 0 && !rear.m_213877_());
        assertEquals(w.m_21233_(), w.m_21223_());
        Arrow front = arrow(box.f_82293_ + 1, -2);
        tick(1);
        assertTrue(front.m_213877_());
        assertEquals(w.m_21233_() - 10, w.m_21223_(), 1e-3);
        // During the spin attack, a front arrow is turned back and ends with positive z velocity.
        w.startSpinAttack(null);
        Arrow spun = arrow(box.f_82293_ + 1, -2);
        tick(1);
        assertTrue(spun.m_20184_().f_82481_ > 0);
    }

    @Test
    void playerKillRunsTheDeathSequenceAndDropsFirstKillExperience() {
        ServerPlayer p = player(X + 150, Z);
        TwistedWardenEntity w = loaded(false);
        // At 10 health, a 30-point player hit starts the death action.
        w.m_21153_(10);
        assertTrue(w.m_6469_(w.m_269291_().m_269333_(p), 30));
        assertEquals(ACTION_DEATH, w.getActionId());
        tick(DEATH_TOTAL_TICKS + 1);
        assertTrue(w.m_213877_());
        assertEquals(15000, level.m_6443_(ExperienceOrb.class, AREA, o -> true).stream().mapToInt(ExperienceOrb::getValue).sum());
        // A second kill by the same player stores 1000 as its death experience total, against the
        // 15000 dropped as orbs for the first kill.
        TwistedWardenEntity second = loaded(false);
        second.m_21153_(10);
        second.m_6469_(second.m_269291_().m_269333_(p), 30);
        assertEquals(1000, second.saveWithoutId(new CompoundTag()).m_128451_("TwistedWardenDeathExperienceTotal"));
    }

    @Test
    void saveAndLoadKeepActionCooldownsAndDormancy() {
        TwistedWardenEntity w = loaded(false);
        w.startVomit();
        tick(60);
        int placed = soulVomit();
        CompoundTag tag = w.saveWithoutId(new CompoundTag());
        // The original is discarded and ticked out, so any later growth in soul vomit can only
        // come from the loaded copy.
        w.m_146870_();
        tick(1);
        TwistedWardenEntity copy = fresh();
        copy.load(tag);
        assertEquals(ACTION_VOMIT, copy.getActionId());
        assertEquals(60, copy.getActionTick());
        assertEquals(w.getVomitCooldown(), copy.getVomitCooldown());
        level.m_7967_(copy);
        tick(VOMIT_TOTAL_TICKS - 60);
        assertEquals(ACTION_NONE, copy.getActionId());
        assertTrue(soulVomit() > placed);
        TwistedWardenEntity dormant = fresh();
        // A tag from a warden that was never added or finalized loads back dormant and hidden.
        dormant.load(fresh().saveWithoutId(new CompoundTag()));
        assertTrue(dormant.isDormantBeforeIntro() && dormant.m_20145_());
    }
}
