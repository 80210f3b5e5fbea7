/*
 * Shows a block as a short-lived entity that ends by putting its block back into the world. Block
 * state, start position and home block are synced entity data; duration and fall/sink progress
 * live in fields saved to NBT, and block state, home block and duration also travel in the spawn
 * payload. Each tick either runs the sine-shaped wave set up by setVerticalWaveMotion, or adds a
 * -0.04 vertical pull, probes the block under the box and, on an upward-facing solid top, snaps
 * onto it and eases down over six ticks. The wave end, the sink end and the life cap all finish
 * with restoreHomeBlockIfMissing and then m_146870_.
 */
package com.yd2.ydtwo.entity.fx;

import com.yd2.ydtwo.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;
import net.minecraftforge.network.NetworkHooks;

/**
 * 下落方块特效：下落时独立模拟重力，落地后再贴回物理插值。
 */
public class YdlFallingBlockFxEntity extends Entity implements IEntityAdditionalSpawnData {
    /**
     * All three entries get defaults in m_8097_; the home block's default, BlockPos.f_121853_, is
     * what restoreHomeBlockIfMissing treats as having no home.
     */
    private static final EntityDataAccessor<BlockPos> DATA_START_POS =
            SynchedEntityData.m_135353_(YdlFallingBlockFxEntity.class, EntityDataSerializers.f_135038_);
    private static final EntityDataAccessor<BlockPos> DATA_HOME_BLOCK =
            SynchedEntityData.m_135353_(YdlFallingBlockFxEntity.class, EntityDataSerializers.f_135038_);
    private static final EntityDataAccessor<BlockState> DATA_BLOCK_STATE =
            SynchedEntityData.m_135353_(YdlFallingBlockFxEntity.class, EntityDataSerializers.f_135034_);

    /**
     * Only stretches the life cap max(duration + 20, 400): 20 gives 400 ticks, 500 gives 520.
     */
    public int duration = 20;

    /**
     * NaN means unset: sinkStartY is filled on the first landed tick, sinkTargetY by
     * landOnSupport, and NBT holds each only when set.
     */
    private double sinkStartY = Double.NaN;
    private double sinkTargetY = Double.NaN;
    /**
     * Once true, ticks skip the fall and run only the six-tick sink.
     */
    private boolean landed = false;
    private int sinkTicks = 0;
    private int lifeTicks = 0;

    // 垂直波动模式：当前方块直接上下波动
    private boolean verticalWaveMode = false;
    /**
     * Base height for the wave; while NaN, each tick uses the current height instead.
     */
    private double waveBaseY = Double.NaN;
    private double wavePeakHeight = 3.0;
    private int waveAge = 0;
    private int waveDuration = 14;

    public YdlFallingBlockFxEntity(EntityType<? extends YdlFallingBlockFxEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Home block is taken from (x, y - 1, z), the block under the given point.
     */
    public YdlFallingBlockFxEntity(Level level, double x, double y, double z, BlockState blockState, int duration) {
        this(ModEntities.YDL_FALLING_BLOCK_FX.get(), level);
        this.setBlockState(blockState);
        this.m_6210_();
        this.m_6034_(x, y + (1.0f - this.m_20206_()) * 0.5, z);
        this.m_20256_(Vec3.f_82478_);
        this.duration = duration;
        this.f_19854_ = x;
        this.f_19855_ = y;
        this.f_19856_ = z;
        this.setStartPos(this.m_20183_());
        this.setHomeBlock(BlockPos.m_274561_(x, y - 1.0, z));
    }

    /**
     * Same setup as the other constructor, but with the home block passed in.
     */
    public YdlFallingBlockFxEntity(Level level, double x, double y, double z, BlockState blockState, BlockPos homeBlock, int duration) {
        this(ModEntities.YDL_FALLING_BLOCK_FX.get(), level);
        this.setBlockState(blockState);
        this.m_6210_();
        this.m_6034_(x, y + (1.0f - this.m_20206_()) * 0.5, z);
        this.m_20256_(Vec3.f_82478_);
        this.duration = duration;
        this.f_19854_ = x;
        this.f_19855_ = y;
        this.f_19856_ = z;
        this.setStartPos(this.m_20183_());
        this.setHomeBlock(homeBlock);
    }

    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_START_POS, BlockPos.f_121853_);
        this.f_19804_.m_135372_(DATA_HOME_BLOCK, BlockPos.f_121853_);
        this.f_19804_.m_135372_(DATA_BLOCK_STATE, Blocks.f_50016_.m_49966_());
    }

    public EntityDimensions m_6972_(Pose pose) {
        return EntityDimensions.m_20398_(0.98f, 0.98f);
    }

    /**
     * Starting velocity for the fall path, which adds the -0.04 pull on top of it.
     */
    public void setInitialMotion(Vec3 velocity) {
        this.m_20256_(velocity);
    }

    public void setStartPos(BlockPos blockPos) {
        this.f_19804_.m_135381_(DATA_START_POS, blockPos);
    }

    public BlockPos getStartPos() {
        return this.f_19804_.m_135370_(DATA_START_POS);
    }

    public void setHomeBlock(BlockPos blockPos) {
        this.f_19804_.m_135381_(DATA_HOME_BLOCK, blockPos);
    }

    public BlockPos getHomeBlock() {
        return this.f_19804_.m_135370_(DATA_HOME_BLOCK);
    }

    public BlockState getBlockState() {
        return this.f_19804_.m_135370_(DATA_BLOCK_STATE);
    }

    public void setBlockState(BlockState blockState) {
        // Null becomes the default state of Blocks.f_50016_, so the synced value is never null.
        this.f_19804_.m_135381_(DATA_BLOCK_STATE, blockState == null ? Blocks.f_50016_.m_49966_() : blockState);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // Re-runs m_6210_ whenever the box is under 0.2 tall, keeping the height landOnSupport
        // reads from being near zero.
        if (this.m_20191_().m_82376_() < 0.2) {
            this.m_6210_();
        }

        this.lifeTicks++;
        // Hard stop in either mode: past the cap the home block is restored and the entity removed
        // before any motion runs.
        if (this.lifeTicks > Math.max(this.duration + 20, 400)) {
            this.restoreHomeBlockIfMissing();
            this.m_146870_();
            return;
        }

        if (this.verticalWaveMode) {
            this.tickVerticalWave();
            return;
        }

        this.tickFallingSinkFx();
    }

    // 当前方块原地波动
    private void tickVerticalWave() {
        this.waveAge++;
        // sin(PI * progress) rises to 1 and back; with 14 ticks and peak 3.0, age 7 gives +3.0 and
        // age 14 gives 0.0 and ends the wave.
        double progress = Mth.m_14008_((double) this.waveAge / (double) this.waveDuration, 0.0, 1.0);
        double heightOffset = Math.sin(Math.PI * progress) * this.wavePeakHeight;
        // Offsets are always added to the stored base, never to last tick's raised height.
        double baseY = Double.isNaN(this.waveBaseY) ? this.m_20186_() : this.waveBaseY;

        this.m_20256_(Vec3.f_82478_);
        this.m_6034_(this.m_20185_(), baseY + heightOffset, this.m_20189_());

        if (this.waveAge >= this.waveDuration) {
            this.restoreHomeBlockIfMissing();
            this.m_146870_();
        }
    }

    private void tickFallingSinkFx() {
        final int sinkWindow = 6;

        if (this.landed) {
            this.m_20256_(Vec3.f_82478_);
            // Falls back to the home block's Y + 0.5 when NBT had landed set but no sink_target_y.
            double targetY = Double.isNaN(this.sinkTargetY)
                    ? this.getHomeBlock().m_123342_() + 0.5
                    : this.sinkTargetY;

            // The start is captured once, so later ticks interpolate from a fixed point, not from
            // their own moving height.
            if (this.sinkTicks == 0) {
                this.sinkStartY = this.m_20186_();
            }

            this.sinkTicks++;
            // Example: start 64.49, target 63.5; tick 3 gives progress 0.5 and 63.995, tick 6
            // reaches 63.5.
            double progress = Mth.m_14008_((double) this.sinkTicks / (double) sinkWindow, 0.0, 1.0);
            double startY = Double.isNaN(this.sinkStartY) ? this.m_20186_() : this.sinkStartY;
            double targetAabbY = Mth.m_14139_(progress, startY, targetY);

            this.m_6034_(this.m_20185_(), targetAabbY, this.m_20189_());

            // Ends at tick six, or earlier within 0.01 of the target, snapping exactly to targetY
            // first.
            if (this.sinkTicks >= sinkWindow || Math.abs(this.m_20186_() - targetY) < 0.01) {
                this.m_6034_(this.m_20185_(), targetY, this.m_20189_());
                this.restoreHomeBlockIfMissing();
                this.m_146870_();
            }
            return;
        }

        // 重力驱动下落
        Vec3 velocity = this.m_20184_();
        if (!this.m_20068_()) {
            velocity = velocity.m_82520_(0.0, -0.04, 0.0);
        }

        // Landing is decided on the predicted box, so a step that would cross the ground's top is
        // caught before the move.
        AABB nextBox = this.m_20191_().m_82386_(velocity.f_82479_, velocity.f_82480_, velocity.f_82481_);
        // Probes just below the predicted bottom; the block at the probe is the candidate
        // ground.
        BlockPos groundPos = BlockPos.m_274561_(this.m_20185_(), nextBox.f_82289_ - 0.01, this.m_20189_());
        BlockState groundState = this.m_9236_().m_8055_(groundPos);
        // Ground needs a state that fails m_60795_ and passes m_60783_ for the UP face; a probe
        // block at Y 63 gives top 64.0.
        boolean solidGround = !groundState.m_60795_() && groundState.m_60783_(this.m_9236_(), groundPos, Direction.UP);
        double groundTopY = groundPos.m_123342_() + 1.0;

        // 防穿地：落点跨过地面顶部时，直接夹到地表并落地沉入。
        if (solidGround && nextBox.f_82289_ <= groundTopY + 0.02) {
            // Example: predicted bottom 63.8 probes Y 63, top 64.0, and 63.8 <= 64.02 lands; the
            // 0.02 also catches a box stopping just above.
            landOnSupport(groundPos, groundTopY);
            return;
        }

        this.m_20256_(velocity);
        this.m_6478_(MoverType.SELF, this.m_20184_());
        // After the move the velocity is scaled by 0.98 for the next tick.
        this.m_20256_(this.m_20184_().m_82490_(0.98));

        // Second chance after the move, probing just below the box's actual bottom for cases the
        // prediction missed.
        if (this.f_19863_ || this.m_20096_()) {
            BlockPos supportPos = BlockPos.m_274561_(this.m_20185_(), this.m_20191_().f_82289_ - 0.01, this.m_20189_());
            BlockState supportState = this.m_9236_().m_8055_(supportPos);
            if (!supportState.m_60795_() && supportState.m_60783_(this.m_9236_(), supportPos, Direction.UP)) {
                landOnSupport(supportPos, supportPos.m_123342_() + 1.0);
            }
        }
    }

    /**
     * Resets sinkTicks and sinkStartY so the next landed tick records a fresh start, and aims the
     * sink at supportPos's Y + 0.5.
     */
    private void landOnSupport(BlockPos supportPos, double groundTopY) {
        this.landed = true;
        this.sinkTicks = 0;
        this.sinkStartY = Double.NaN;
        this.sinkTargetY = supportPos.m_123342_() + 0.5;
        double height = this.m_20191_().m_82376_();
        // A near-zero height is replaced by 1.0 so the snap still clears the top.
        if (height <= 0.0001) {
            height = 1.0;
        }
        // 先贴到地表，再沉入结束高度。
        double grounded = groundTopY + height * 0.5;
        // Example: top 64.0 and height 0.98 give 64.49, which the next tick records as sinkStartY.
        this.m_6034_(this.m_20185_(), grounded, this.m_20189_());
        this.m_20256_(Vec3.f_82478_);
    }

    /**
     * Wave mode stays on for the rest of the entity's life; durationTicks under 2 become 2.
     */
    public void setVerticalWaveMotion(double peakHeight, int durationTicks) {
        this.verticalWaveMode = true;
        this.waveBaseY = this.m_20186_();
        this.wavePeakHeight = peakHeight;
        this.waveDuration = Math.max(2, durationTicks);
        this.waveAge = 0;
        this.m_20242_(true);
        this.m_20256_(Vec3.f_82478_);
    }

    /**
     * Writes nothing while the level's f_46443_ is set, when no home was assigned, or when the
     * carried state passes m_60795_.
     */
    private void restoreHomeBlockIfMissing() {
        if (this.m_9236_().f_46443_) {
            return;
        }

        BlockPos home = this.getHomeBlock();
        if (home == null || home.equals(BlockPos.f_121853_)) {
            return;
        }

        BlockState state = this.getBlockState();
        if (state == null || state.m_60795_()) {
            return;
        }

        // Places the block only if the home position passes m_60795_, so an existing block there
        // is left alone.
        if (this.m_9236_().m_8055_(home).m_60795_()) {
            this.m_9236_().m_46597_(home, state);
        }
    }

    /**
     * Sink heights are stored only when set, so loading gives NaN for missing keys.
     */
    protected void m_7380_(CompoundTag compound) {
        compound.m_128365_("block_state", NbtUtils.m_129202_(this.getBlockState()));
        compound.m_128365_("home_block", NbtUtils.m_129224_(this.getHomeBlock()));
        compound.m_128405_("duration", this.duration);
        compound.m_128379_("landed", this.landed);
        compound.m_128405_("sink_ticks", this.sinkTicks);
        compound.m_128405_("life_ticks", this.lifeTicks);
        if (!Double.isNaN(this.sinkStartY)) {
            compound.m_128347_("sink_start_y", this.sinkStartY);
        }
        if (!Double.isNaN(this.sinkTargetY)) {
            compound.m_128347_("sink_target_y", this.sinkTargetY);
        }
    }

    protected void m_7378_(CompoundTag compound) {
        if (compound.m_128441_("block_state")) {
            this.setBlockState(NbtUtils.m_247651_(this.m_9236_().m_246945_(Registries.f_256747_), compound.m_128469_("block_state")));
        }
        if (compound.m_128441_("home_block")) {
            this.setHomeBlock(NbtUtils.m_129239_(compound.m_128469_("home_block")));
        }
        this.duration = compound.m_128451_("duration");
        this.landed = compound.m_128471_("landed");
        this.sinkTicks = compound.m_128451_("sink_ticks");
        this.lifeTicks = compound.m_128451_("life_ticks");
        this.sinkStartY = compound.m_128441_("sink_start_y") ? compound.m_128459_("sink_start_y") : Double.NaN;
        this.sinkTargetY = compound.m_128441_("sink_target_y") ? compound.m_128459_("sink_target_y") : Double.NaN;
    }

    /**
     * Field order must match readSpawnData exactly: state id, home block, duration.
     */
    public void writeSpawnData(FriendlyByteBuf buffer) {
        buffer.m_130130_(Block.m_49956_(this.getBlockState()));
        buffer.m_130064_(this.getHomeBlock());
        buffer.m_130130_(this.duration);
    }

    public void readSpawnData(FriendlyByteBuf buffer) {
        this.setBlockState(Block.m_49803_(buffer.m_130242_()));
        this.setHomeBlock(buffer.m_130135_());
        this.duration = buffer.m_130242_();
    }

    /**
     * Forge's spawning packet carries the writeSpawnData payload to the client.
     */
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public boolean m_6051_() {
        return false;
    }
}
