/*
 * Marks a target entity for a short time by copying the target's entity id, width and height into
 * synced data, so the getters can read those values wherever the marker exists. A spawner must
 * call initialize after construction; until then the getters return -1, 0.6 and 1.8. Once its
 * lifetime counter reaches TOTAL_LIFETIME_TICKS, the marker removes itself on the side where
 * f_46443_ is false. The three values are also written to and read back from NBT, and NetworkHooks
 * builds the spawn packet so the same entity type can be sent to clients.
 */
package com.yd2.entity.visual;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

public final class TwistedWardenSummonMarkerEntity extends Entity {
    /**
     * Math.round(1.0F) evaluates to 1.
     */
    public static final int BOX_LIFETIME_TICKS = Math.round(1.0F);

    // 标记存在的总 tick 数，到时由服务器移除
    public static final int TOTAL_LIFETIME_TICKS = 14;

    /**
     * Set to -1 in m_8097_, which is what getTargetEntityId returns while no target has been set.
     */
    private static final EntityDataAccessor<Integer> TARGET_ENTITY_ID = SynchedEntityData.m_135353_(
            TwistedWardenSummonMarkerEntity.class,
            EntityDataSerializers.f_135028_
    );

    private static final EntityDataAccessor<Float> TARGET_WIDTH = SynchedEntityData.m_135353_(
            TwistedWardenSummonMarkerEntity.class,
            EntityDataSerializers.f_135029_
    );

    private static final EntityDataAccessor<Float> TARGET_HEIGHT = SynchedEntityData.m_135353_(
            TwistedWardenSummonMarkerEntity.class,
            EntityDataSerializers.f_135029_
    );

    private static final String TAG_TARGET_ID = "TargetEntityId";
    private static final String TAG_WIDTH = "TargetWidth";
    private static final String TAG_HEIGHT = "TargetHeight";

    public TwistedWardenSummonMarkerEntity(EntityType<? extends TwistedWardenSummonMarkerEntity> entityType, Level level) {
        super(entityType, level);
        this.f_19794_ = true;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(TARGET_ENTITY_ID, -1);
        this.f_19804_.m_135372_(TARGET_WIDTH, 0.6F);
        this.f_19804_.m_135372_(TARGET_HEIGHT, 1.8F);
    }

    /**
     * Copies the target's id and its size at this moment and moves the marker to the target's
     * coordinates; later size changes of the target are not copied.
     */
    public void initialize(Entity target) {
        this.f_19804_.m_135381_(TARGET_ENTITY_ID, target.m_19879_());
        this.f_19804_.m_135381_(TARGET_WIDTH, target.m_20205_());
        this.f_19804_.m_135381_(TARGET_HEIGHT, target.m_20206_());
        this.m_6034_(target.m_20185_(), target.m_20186_(), target.m_20189_());
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        this.m_20334_(0.0D, 0.0D, 0.0D);

        // The f_46443_ check keeps removal on one side only. With a lifetime of 14, the marker is
        // removed on the first pass where f_19797_ is 14 or more.
        if (!this.m_9236_().f_46443_ && this.f_19797_ >= TOTAL_LIFETIME_TICKS) {
            this.m_146870_();
        }
    }

    public int getTargetEntityId() {
        return this.f_19804_.m_135370_(TARGET_ENTITY_ID);
    }

    public float getTargetWidth() {
        return this.f_19804_.m_135370_(TARGET_WIDTH);
    }

    public float getTargetHeight() {
        return this.f_19804_.m_135370_(TARGET_HEIGHT);
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6097_() {
        return false;
    }

    @Override
    public boolean m_7337_(Entity entity) {
        return false;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Each key is applied only if it is present, so a tag that lacks one keeps the default or
        // the value set before loading.
        if (tag.m_128441_(TAG_TARGET_ID)) {
            this.f_19804_.m_135381_(TARGET_ENTITY_ID, tag.m_128451_(TAG_TARGET_ID));
        }

        if (tag.m_128441_(TAG_WIDTH)) {
            this.f_19804_.m_135381_(TARGET_WIDTH, tag.m_128457_(TAG_WIDTH));
        }

        if (tag.m_128441_(TAG_HEIGHT)) {
            this.f_19804_.m_135381_(TARGET_HEIGHT, tag.m_128457_(TAG_HEIGHT));
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_(TAG_TARGET_ID, this.getTargetEntityId());
        tag.m_128350_(TAG_WIDTH, this.getTargetWidth());
        tag.m_128350_(TAG_HEIGHT, this.getTargetHeight());
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
