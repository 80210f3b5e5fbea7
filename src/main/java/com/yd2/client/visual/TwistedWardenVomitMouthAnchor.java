/*
 * Caches a world-space mouth position for each entity id during rendering, so other client code
 * can look it up for the following tick. capture treats the translation of the current pose as
 * camera-relative and adds the camera position to it. It stores the result with the level's game
 * time. get returns a position only while it is at most one game tick old. The static map is tied
 * to one level instance: a call with a different level empties it first, and clear also forgets
 * the level.
 */
package com.yd2.client.visual;

import com.mojang.blaze3d.vertex.PoseStack;
import com.yd2.entity.boss.TwistedWardenEntity;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public final class TwistedWardenVomitMouthAnchor {

  private static final Map<Integer, Entry> ENTRIES = new HashMap<>();
  private static Object lastLevelInstance;

  private TwistedWardenVomitMouthAnchor() {
  }

  public static void capture(TwistedWardenEntity entity, PoseStack poseStack) {
    Minecraft minecraft = Minecraft.m_91087_();
    ClientLevel level = minecraft.f_91073_;
    if (level == null) {
      clear();
      return;
    }

    resetForLevelIfNeeded(level);

    Matrix4f matrix = poseStack.m_85850_().m_252922_();

    Vec3 cameraPos = minecraft.f_91063_.m_109153_().m_90583_();

    Vec3 mouthWorldPos = cameraPos.m_82520_(matrix.m30(), matrix.m31(), matrix.m32());

    ENTRIES.put(entity.m_19879_(), new Entry(mouthWorldPos, level.m_46467_()));
  }

  public static @Nullable Vec3 get(ClientLevel level, int entityId) {
    resetForLevelIfNeeded(level);

    Entry entry = ENTRIES.get(entityId);
    if (entry == null) {
      return null;
    }

    long currentGameTime = level.m_46467_();
    // A position captured at game time 100 is still returned at 101, but at 102 it is removed and
    // null is returned, so entries for an entity that stopped rendering expire quickly.
    if (currentGameTime - entry.captureGameTime > 1L) {
      ENTRIES.remove(entityId);
      return null;
    }

    return entry.position;
  }

  public static void remove(int entityId) {
    ENTRIES.remove(entityId);
  }

  public static void clear() {
    ENTRIES.clear();
    lastLevelInstance = null;
  }

  private static void resetForLevelIfNeeded(ClientLevel level) {
    if (lastLevelInstance == level) {
      return;
    }

    ENTRIES.clear();
    lastLevelInstance = level;
  }

  private static final class Entry {

    private final Vec3 position;
    private final long captureGameTime;

    private Entry(Vec3 position, long captureGameTime) {
      this.position = position;
      this.captureGameTime = captureGameTime;
    }
  }
}
