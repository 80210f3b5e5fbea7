/*
 * Feeds the shared TwistedWardenRoarSummonData INSTANCE with data from test pack folders and
 * checks the summon pool and total summon count it produces. reload stacks the named packs'
 * resources in the given order, lowest first. pool samples pickSummon at 100 evenly spaced values,
 * so each entity's count is its percent share of the total weight. After each test the real data
 * folder is reloaded and the built-in four-way pool must return, so no test leaks into the next.
 */
package com.yd2.ydtwo.data;

import static com.yd2.ydtwo.data.TwistedWardenRoarSummonData.*;
import static org.junit.jupiter.api.Assertions.*;

import com.yd2.ydtwo.registry.ModItems;

import java.util.*;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.*;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.fml.StandInLauncher;

import org.junit.jupiter.api.*;

// J12; test packs are roarpacks/<name>/data, listed lowest first.
class TwistedWardenRoarSummonDataTest {
    /**
     * Equal weights across four entities give 25 picks each.
     */
    private static final Map<String, Integer> BUILT_IN = Map.of("minecraft:skeleton", 25, "minecraft:zombie", 25,
            "ydtwo:excavator", 25, "ydtwo:flame_construct", 25);

    @BeforeEach
    void start() {
        StandInLauncher.start();
    }

    @AfterEach
    void restore() {
        INSTANCE.reload(new ResourceManager("data"));
        assertEquals(BUILT_IN, pool());
    }

    private static void reload(String... packs) {
        // Only the resource-stack lookup is overridden: it joins each named pack's list in
        // argument order, so later packs sit above earlier ones.
        INSTANCE.reload(new ResourceManager("roarpacks") {
            @Override
            public List<Resource> m_213829_(ResourceLocation id) {
                List<Resource> stack = new ArrayList<>();
                Arrays.stream(packs).forEach(p -> stack.addAll(new ResourceManager("roarpacks/" + p + "/data").m_213829_(id)));
                return stack;
            }
        });
    }

    /**
     * Only the overridden double-returning method gives d; every other draw comes from a Random
     * seeded with 0.
     */
    private static RandomSource fixed(double d) {
        return new RandomSource(new Random(0L)) {
            @Override
            public double m_188500_() {
                return d;
            }
        };
    }

    // entity id -> picks in 100 evenly spread draws
    private static Map<String, Integer> pool() {
        // The draws are the slice midpoints 0.005, 0.015 up to 0.995. TreeMap only sorts the keys
        // for readable failures, and map equality ignores order.
        Map<String, Integer> picks = new TreeMap<>();
        for (int i = 0; i < 100; i++) {
            picks.merge(pickSummon(fixed((i + 0.5) / 100)).entityId().toString(), 1, Integer::sum);
        }
        return picks;
    }

    private static int count(Difficulty difficulty, int players) {
        // A seed of 1 makes each count repeatable.
        return rollTotalSummonCount(difficulty, players, RandomSource.create(1L));
    }

    // The listener is added on reload; a replacing pack drops lower packs' summons but keeps their counts
    @Test
    void reloadListenerReplacesThePool() {
        AddReloadListenerEvent event = new AddReloadListenerEvent();
        MinecraftForge.EVENT_BUS.post(event);
        assertTrue(event.getListeners().contains(INSTANCE));
        reload("base", "replace");
        // The replacing pack leaves only flame_construct, yet the count still comes from the lower
        // pack's settings.
        assertEquals(Map.of("ydtwo:flame_construct", 100), pool());
        assertEquals(9, count(Difficulty.NORMAL, 1));
    }

    // Weight 0 removes, omitted fields are kept, unknown entities skipped, counts layer
    @Test
    void higherPackPatchesEntriesAndCounts() {
        reload("base", "patch");
        // Weights 1 and 2 give 33 and 67: zombie gets every draw below one third, which is (i +
        // 0.5) / 100 for i from 0 to 32.
        assertEquals(Map.of("minecraft:zombie", 33, "ydtwo:excavator", 67), pool());
        // A draw of 0.0 lands on the first entry, which shows the patched zombie has weight 1 and
        // a lantern in its main hand.
        SummonDefinition zombie = pickSummon(fixed(0.0D));
        assertEquals(1, zombie.weight());
        assertSame(ModItems.WRAITHLIGHT_LANTERN.get(), zombie.mainHandItem());
        assertEquals(3, count(Difficulty.EASY, 1));
        assertEquals(9 + 2 + 2, count(Difficulty.NORMAL, 3));
    }

    // A broken file is skipped; the built-in pool and counts only when none parses
    @Test
    void brokenFiles() {
        reload("base", "broken");
        // The broken file is skipped and base's 25 to 75 split stays.
        assertEquals(Map.of("minecraft:zombie", 25, "minecraft:skeleton", 75), pool());
        reload("broken");
        assertEquals(BUILT_IN, pool());
        // With no file parsing, the built-in count applies: 5 on normal with one player.
        assertEquals(5, count(Difficulty.NORMAL, 1));
    }
}
