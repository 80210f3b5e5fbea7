/*
 * A block entity that records a birth time and an optional owner UUID, removes its block once
 * TOTAL_LIFETIME_TICKS have passed, and gives renderers a smoothed age. serverTick stamps the
 * birth time on the first tick if initialize was never called, then compares the level time
 * against it on each later tick. The birth time and owner are written to NBT, and the same tag
 * forms the client update data, so clients can compute getVisualAge from the same birth time.
 */
package com.yd2.ydtwo.block.entity;

import com.yd2.ydtwo.registry.ModBlockEntities;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public final class SoulVomitBlockEntity extends BlockEntity {
    public static final int APPEAR_TICKS = 20;
    public static final int STABLE_TICKS = 200;
    public static final int DISSOLVE_TICKS = 40;
    /**
     * Dissolving starts at 20 + 200 = 220 ticks, and the block is removed at 220 + 40 = 260 ticks.
     */
    public static final int DISSOLVE_START_TICK = APPEAR_TICKS + STABLE_TICKS;
    public static final int TOTAL_LIFETIME_TICKS = DISSOLVE_START_TICK + DISSOLVE_TICKS;

    private static final String TAG_BORN_GAME_TIME = "BornGameTime";
    private static final String TAG_OWNER_UUID = "OwnerUuid";

    // Long.MIN_VALUE means the birth time has not been set yet
    private long bornGameTime = Long.MIN_VALUE;
    @Nullable
    private UUID ownerUuid;

    public SoulVomitBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.SOUL_VOMIT.get(), pos, blockState);
    }

    public void initialize(long gameTime) {
        this.initialize(gameTime, null);
    }

    /**
     * A null owner leaves any existing ownerUuid unchanged. The new state is marked changed and
     * then pushed to clients.
     */
    public void initialize(long gameTime, @Nullable LivingEntity owner) {
        this.bornGameTime = gameTime;
        if (owner != null) {
            this.ownerUuid = owner.m_20148_();
        }
        this.m_6596_();
        this.syncToClient();
    }

    @Nullable
    public Entity getOwnerEntity() {
        if (this.ownerUuid != null && this.f_58857_ instanceof ServerLevel server) {
            return server.m_8791_(this.ownerUuid);
        }
        return null;
    }

    /**
     * Without an owner UUID, no entity counts as owner or ally.
     */
    public boolean isOwnerOrAlliedToOwner(Entity entity) {
        if (this.ownerUuid == null) {
            return false;
        }
        // A direct UUID match still works when the owner cannot be resolved in the level.
        if (entity.m_20148_().equals(this.ownerUuid)) {
            return true;
        }
        // The alliance check needs the owner resolved in a ServerLevel, and it tests m_7307_ in
        // both directions.
        Entity owner = this.getOwnerEntity();
        return owner != null && (entity.m_7307_(owner) || owner.m_7307_(entity));
    }

    public long getBornGameTime() {
        return this.bornGameTime;
    }

    public float getVisualAge(float partialTick) {
        if (this.f_58857_ == null || this.bornGameTime == Long.MIN_VALUE) {
            return 0.0F;
        }
        // For example, born at 100, level time 150 and partialTick 0.5 give 50.5. An age below
        // zero is clamped to 0.
        return Math.max(0.0F, (float)(this.f_58857_.m_46467_() - this.bornGameTime) + partialTick);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, SoulVomitBlockEntity blockEntity) {
        // The first tick without a birth time only stamps it and returns, so the lifetime check
        // begins on the next tick.
        if (blockEntity.bornGameTime == Long.MIN_VALUE) {
            blockEntity.initialize(level.m_46467_());
            return;
        }

        long age = level.m_46467_() - blockEntity.bornGameTime;
        // For example, born at 1000, the block is removed on the first tick with level time 1260
        // or later.
        if (age >= TOTAL_LIFETIME_TICKS) {
            level.m_7471_(pos, false);
        }
    }

    private void syncToClient() {
        // Skipped when there is no level or when f_46443_ is set.
        if (this.f_58857_ == null || this.f_58857_.f_46443_) {
            return;
        }

        BlockState state = this.m_58900_();
        this.f_58857_.m_7260_(this.f_58858_, state, state, 2);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128356_(TAG_BORN_GAME_TIME, this.bornGameTime);
        if (this.ownerUuid != null) {
            tag.m_128362_(TAG_OWNER_UUID, this.ownerUuid);
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A missing tag restores the sentinel, so serverTick stamps a new birth time.
        this.bornGameTime = tag.m_128441_(TAG_BORN_GAME_TIME) ? tag.m_128454_(TAG_BORN_GAME_TIME) : Long.MIN_VALUE;
        this.ownerUuid = tag.m_128403_(TAG_OWNER_UUID) ? tag.m_128342_(TAG_OWNER_UUID) : null;
    }

    @Override
    public CompoundTag m_5995_() {
        // Reuses the save output so that clients receive the birth time and owner.
        CompoundTag tag = new CompoundTag();
        this.m_183515_(tag);
        return tag;
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public AABB getRenderBoundingBox() {
        // The box around the block position is sized by m_82377_ with 0.14, 0.04 and 0.14.
        return new AABB(this.f_58858_).m_82377_(0.14D, 0.04D, 0.14D);
    }

    @Override
    public Packet m_58483_() {
        return this.getUpdatePacket();
    }

}
