/*
 * Gives each mob test a stone floor and tracked spawns. A subclass passes its area's corners as
 * x0, z0, x1, z1, and floor lays stone at y 63 over that area before every test. spawn adds an
 * entity to the level and records it. After every test, discard removes each recorded entity and
 * the item entities lying within 3 blocks of it.
 */
package com.yd2.entity.mob;

import java.util.*;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.fml.StandInLauncher;

import org.junit.jupiter.api.*;

// Mob tests' scene: a stone floor at y 63 over the test's area; what they spawn (and its drops) goes after each test.
public abstract class MobScene {
    protected final StandInLauncher.Started s = StandInLauncher.start();
    private final List<Entity> spawned = new ArrayList<>();
    private final int[] area;

    /**
     * Read as x0, z0, x1, z1 with no length check, so it needs at least four values.
     */
    protected MobScene(int... xzxz) {
        area = xzxz;
    }

    @BeforeEach
    protected void floor() {
        box(area[0], 63, area[1], area[2], 63, area[3], Blocks.f_50069_.m_49966_());
    }

    @AfterEach
    protected void discard() {
        // Item entities near each spawned entity are removed first, while the entity's box still
        // marks where to look.
        spawned.forEach(e -> items(e).forEach(Entity::m_146870_));
        spawned.forEach(Entity::m_146870_);
    }

    protected <T extends Entity> T spawn(EntityType<T> type, double x, double y, double z) {
        T e = type.m_20615_(s.level());
        e.m_6034_(x, y, z);
        s.level().m_7967_(e);
        spawned.add(e);
        return e;
    }

    protected LivingEntity zombie(double x, double z) {
        return spawn(EntityType.ZOMBIE, x, 64, z);
    }

    protected void box(int x0, int y0, int z0, int x1, int y1, int z1, BlockState state) {
        BlockPos.m_121976_(x0, y0, z0, x1, y1, z1).forEach(p -> s.level().m_46597_(p, state));
    }

    protected List<ItemEntity> items(Entity near) {
        // Grows the entity's box by 3 on every side and returns every item entity inside it.
        return s.level().m_6443_(ItemEntity.class, near.m_20191_().m_82400_(3.0D), e -> true);
    }

    protected static float lost(LivingEntity e) {
        return e.m_21233_() - e.m_21223_();
    }
}
