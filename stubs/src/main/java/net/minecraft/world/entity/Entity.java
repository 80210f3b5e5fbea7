// Stand-in for Minecraft's net.minecraft.world.entity.Entity; not the game's code.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid;
    // previous-tick position and rotation
    public double f_19854_;
    public double f_19855_;
    public double f_19856_;
    public float f_19859_;
    public float f_19860_;
    // position at the start of the last movement
    public double f_19790_;
    public double f_19791_;
    public double f_19792_;
    private Vec3 position = Vec3.f_82478_;
    private BlockPos blockPosition = BlockPos.f_121853_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    private AABB bb = new AABB(0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D);
    private EntityDimensions dimensions;
    private Pose pose = Pose.STANDING;
    public int f_19797_;
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    protected final SynchedEntityData f_19804_;
    public boolean f_19812_;
    public boolean f_19864_;
    public boolean f_19862_;
    public boolean f_19863_;
    public boolean f_19794_;
    public int f_19802_;
    private boolean onGround;
    private RemovalReason removalReason;
    private CompoundTag persistentData;
    private int remainingFireTicks;
    private boolean silent;
    private boolean noGravity;
    private boolean invisible;
    private double walkDist;
    private float nextStep = 1.0F;
    private Component customName;
    private final Set<String> tags = new HashSet<>();

    public Entity(EntityType<?> entityType, Level level) {
        this.type = entityType;
        this.level = level;
        this.uuid = UUID.randomUUID();
        this.dimensions = entityType.dimensions();
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
        this.m_6034_(0.0D, 0.0D, 0.0D);
    }

    protected abstract void m_8097_();

    protected abstract void m_7378_(CompoundTag tag);

    protected abstract void m_7380_(CompoundTag tag);

    public Level m_9236_() {
        return this.level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public int m_19879_() {
        return this.id;
    }

    public UUID m_20148_() {
        return this.uuid;
    }

    public EntityType<?> m_6095_() {
        return this.type;
    }

    public SynchedEntityData m_20088_() {
        return this.f_19804_;
    }

    public RandomSource m_217043_() {
        return this.f_19796_;
    }

    /**
     * A new DamageSources is built on every call, unlike Minecraft, which returns the level's
     * single shared instance.
     */
    public DamageSources m_269291_() {
        return new DamageSources(this.level);
    }

    // ---- position, motion, rotation, box ----

    public double m_20185_() {
        return this.position.f_82479_;
    }

    public double m_20186_() {
        return this.position.f_82480_;
    }

    public double m_20189_() {
        return this.position.f_82481_;
    }

    public Vec3 m_20182_() {
        return this.position;
    }

    public BlockPos m_20183_() {
        return this.blockPosition;
    }

    public Vec3 m_20318_(float partialTick) {
        return new Vec3(lerp(partialTick, this.f_19854_, m_20185_()), lerp(partialTick, this.f_19855_, m_20186_()),
                lerp(partialTick, this.f_19856_, m_20189_()));
    }

    protected float eyeHeight() {
        return this.dimensions.height * 0.85F;
    }

    public Vec3 m_146892_() {
        return new Vec3(m_20185_(), m_20186_() + eyeHeight(), m_20189_());
    }

    public Vec3 m_20299_(float partialTick) {
        return m_20318_(partialTick).m_82520_(0.0D, eyeHeight(), 0.0D);
    }

    public void m_6034_(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        this.blockPosition = BlockPos.m_274561_(x, y, z);
        float halfWidth = this.dimensions.width / 2.0F;
        this.bb = new AABB(x - halfWidth, y, z - halfWidth, x + halfWidth, y + this.dimensions.height, z + halfWidth);
    }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        this.m_6034_(x, y, z);
        this.f_19854_ = x;
        this.f_19855_ = y;
        this.f_19856_ = z;
        this.f_19790_ = x;
        this.f_19791_ = y;
        this.f_19792_ = z;
        this.m_146922_(yRot);
        this.m_146926_(xRot);
        this.f_19859_ = yRot;
        this.f_19860_ = xRot;
    }

    public void m_6021_(double x, double y, double z) {
        this.m_7678_(x, y, z, this.yRot, this.xRot);
    }

    // Client-side interpolation target; the plain model places the entity at once.
    public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        this.m_6034_(x, y, z);
        this.m_146922_(yRot);
        this.m_146926_(xRot);
    }

    public Vec3 m_20184_() {
        return this.deltaMovement;
    }

    public void m_20256_(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void m_20334_(double x, double y, double z) {
        this.m_20256_(new Vec3(x, y, z));
    }

    // Moves by the given offset. Solid blocks stop horizontal movement at their nearest face, x first,
    // then z (blocks the box already overlaps don't), setting the horizontal-collision flag; the only
    // vertical collision is landing on the top of the collision shape (for this entity) of the block below.
    public void m_6478_(MoverType moverType, Vec3 movement) {
        // Unlike Minecraft, this movement never steps up, never stops at ceilings, and applies
        // neither block speed factors nor collisions with other entities' shapes.
        if (!this.f_19794_ && this.level != null) {
            double dx = clip(movement.f_82479_, 0.0D, true);
            double dz = clip(dx, movement.f_82481_, false);
            this.f_19862_ = dx != movement.f_82479_ || dz != movement.f_82481_;
            movement = new Vec3(dx, movement.f_82480_, dz);
        }
        double x = m_20185_() + movement.f_82479_;
        double y = m_20186_() + movement.f_82480_;
        double z = m_20189_() + movement.f_82481_;
        this.f_19863_ = false;
        if (!this.f_19794_ && movement.f_82480_ <= 0.0D && this.level != null) {
            BlockPos below = BlockPos.m_274561_(x, y - 1.0E-4D, z);
            BlockState belowState = this.level.m_8055_(below);
            double top = belowState.m_60795_() ? Double.NaN
                    : below.m_123342_() + belowState.getCollisionShape(this.level, below, this).m_83297_(net.minecraft.core.Direction.Axis.Y);
            if (top > Double.NEGATIVE_INFINITY && y - 1.0E-4D < top && m_20186_() >= top - 1.0E-4D) {
                y = top;
                this.f_19863_ = movement.f_82480_ < 0.0D;
                this.onGround = true;
                if (this.deltaMovement.f_82480_ < 0.0D) {
                    this.deltaMovement = new Vec3(this.deltaMovement.f_82479_, 0.0D, this.deltaMovement.f_82481_);
                }
            } else {
                this.onGround = false;
            }
        } else {
            this.onGround = false;
        }
        double walked = Math.sqrt(movement.f_82479_ * movement.f_82479_ + movement.f_82481_ * movement.f_82481_);
        this.m_6034_(x, y, z);
        if (this.onGround && walked > 0.0D && this.level != null) {
            this.walkDist += walked;
            if (this.walkDist >= this.nextStep) {
                this.nextStep = (float) Math.floor(this.walkDist) + 1.0F;
                BlockPos below = BlockPos.m_274561_(x, y - 0.2D, z);
                this.m_7355_(below, this.level.m_8055_(below));
            }
        }
    }

    // How far the box may go along x (alongX) or then along z before it meets a solid block's face.
    private double clip(double dx, double dz, boolean alongX) {
        double d = alongX ? dx : dz;
        if (d == 0.0D) {
            return d;
        }
        AABB from = alongX ? this.bb : this.bb.m_82386_(dx, 0.0D, 0.0D);
        AABB moved = alongX ? from.m_82386_(d, 0.0D, 0.0D) : from.m_82386_(0.0D, 0.0D, d);
        AABB inside = from.m_82400_(-1.0E-7D);
        for (BlockPos pos : BlockPos.m_121976_((int) Math.floor(moved.f_82288_), (int) Math.floor(moved.f_82289_),
                (int) Math.floor(moved.f_82290_), (int) Math.floor(moved.f_82291_), (int) Math.floor(moved.f_82292_),
                (int) Math.floor(moved.f_82293_))) {
            BlockState state = this.level.m_8055_(pos);
            if (state.m_60795_()) {
                continue;
            }
            for (AABB box : state.getCollisionShape(this.level, pos, this).boxesAt(pos)) {
                if (box.m_82381_(moved) && !box.m_82381_(inside)) {
                    double gap = alongX ? (d > 0.0D ? box.f_82288_ - from.f_82291_ : box.f_82291_ - from.f_82288_)
                            : (d > 0.0D ? box.f_82290_ - from.f_82293_ : box.f_82293_ - from.f_82290_);
                    d = d > 0.0D ? Math.max(0.0D, Math.min(d, gap)) : Math.min(0.0D, Math.max(d, gap));
                }
            }
        }
        return d;
    }

    public boolean m_20096_() {
        return this.onGround;
    }

    public float m_146908_() {
        return this.yRot;
    }

    public void m_146922_(float yRot) {
        this.yRot = yRot;
    }

    public float m_146909_() {
        return this.xRot;
    }

    public void m_146926_(float xRot) {
        this.xRot = xRot;
    }

    public Vec3 m_20154_() {
        float pitch = this.xRot * ((float) Math.PI / 180F);
        float yaw = -this.yRot * ((float) Math.PI / 180F);
        double cosPitch = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cosPitch, -Math.sin(pitch), Math.cos(yaw) * cosPitch);
    }

    public AABB m_20191_() {
        return this.bb;
    }

    public AABB m_6921_() {
        return this.bb;
    }

    public float m_20205_() {
        return this.dimensions.width;
    }

    public float m_20206_() {
        return this.dimensions.height;
    }

    public EntityDimensions m_6972_(Pose pose) {
        return this.type.dimensions();
    }

    public void m_6210_() {
        this.dimensions = this.m_6972_(this.pose);
        this.m_6034_(m_20185_(), m_20186_(), m_20189_());
    }

    public void m_20124_(Pose pose) {
        this.pose = pose;
    }

    public boolean m_217003_(Pose pose) {
        return this.pose == pose;
    }

    // step height: the plain movement never steps up, so it is not kept
    public void m_274367_(float maxUpStep) {
    }

    public double m_20280_(Entity other) {
        return this.position.m_82557_(other.m_20182_());
    }

    public double m_20238_(Vec3 pos) {
        return this.position.m_82557_(pos);
    }

    // ---- ticking ----

    public void m_8119_() {
        this.f_19854_ = m_20185_();
        this.f_19855_ = m_20186_();
        this.f_19856_ = m_20189_();
        this.f_19790_ = m_20185_();
        this.f_19791_ = m_20186_();
        this.f_19792_ = m_20189_();
        this.f_19859_ = this.yRot;
        this.f_19860_ = this.xRot;
        this.f_19797_++;
        if (this.f_19802_ > 0) {
            this.f_19802_--;
        }
        // Burning here only counts down, four ticks at a time when fire-immune; Minecraft also
        // deals fire damage once a second while a non-immune entity burns.
        if (this.remainingFireTicks > 0) {
            if (this.m_5825_()) {
                this.remainingFireTicks = Math.max(0, this.remainingFireTicks - 4);
            } else {
                this.remainingFireTicks--;
            }
        }
        // fell out of the world
        if (this.level != null && m_20186_() < this.level.m_141937_() - 64) {
            this.m_142687_(RemovalReason.DISCARDED);
        }
    }

    // Entity events the level broadcasts (named as WardenReworkMixin targets it); plain entities ignore them.
    public void handleEntityEvent(byte id) {
    }

    // ---- removal ----

    public boolean m_213877_() {
        return this.removalReason != null;
    }

    public void m_142687_(RemovalReason reason) {
        if (this.removalReason == null) {
            this.removalReason = reason;
        }
    }

    public void m_146870_() {
        this.m_142687_(RemovalReason.DISCARDED);
    }

    public boolean m_6084_() {
        return !this.m_213877_();
    }

    // ---- flags ----

    public boolean m_20067_() {
        return this.silent;
    }

    public void m_20225_(boolean silent) {
        this.silent = silent;
    }

    public boolean m_20068_() {
        return this.noGravity;
    }

    public void m_20242_(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean m_20145_() {
        return this.invisible;
    }

    public void m_6842_(boolean invisible) {
        this.invisible = invisible;
    }

    /**
     * Only a removed entity counts as invulnerable here; Minecraft also honours the invulnerable
     * flag and makes fire-immune entities immune to fire damage.
     */
    public boolean m_6673_(DamageSource source) {
        return this.m_213877_();
    }

    public boolean m_5825_() {
        return this.type.fireImmune();
    }

    // hooks the project's entities override; a plain entity keeps these defaults
    public boolean m_6087_() {
        return false;
    }

    public boolean m_6094_() {
        return false;
    }

    public boolean m_5829_() {
        return false;
    }

    public boolean m_6097_() {
        return true;
    }

    public boolean m_7337_(Entity entity) {
        return entity.m_5829_() && !this.m_20365_(entity);
    }

    public boolean m_271807_() {
        return this.m_6084_() && this.m_6087_();
    }

    public float m_6143_() {
        return 0.0F;
    }

    // whether it is drawn at this squared distance (plain: within 64 blocks)
    public boolean m_6783_(double distanceSqr) {
        // Minecraft instead takes the bounding box's average edge length times 64 and the view
        // scale as the limit.
        return distanceSqr < 64.0D * 64.0D;
    }

    // spectating: no one spectates in the plain model
    public boolean m_5833_() {
        return false;
    }

    // allies: the plain model has no teams
    public boolean m_7307_(Entity entity) {
        return false;
    }

    // ---- fire ----

    public int m_20094_() {
        return this.remainingFireTicks;
    }

    public void m_7311_(int ticks) {
        this.remainingFireTicks = ticks;
    }

    /**
     * Minecraft shortens the time for living entities with fire protection; this stub always uses
     * seconds times twenty, so 8 seconds gives 160 ticks unless more ticks already remain.
     */
    public void m_20254_(int seconds) {
        int ticks = seconds * 20;
        if (this.remainingFireTicks < ticks) {
            this.m_7311_(ticks);
        }
    }

    public void m_20095_() {
        this.m_7311_(0);
    }

    public boolean m_6060_() {
        // Minecraft also reports burning on the client from the synced shared flag; here only the
        // remaining ticks decide.
        return !this.m_5825_() && this.remainingFireTicks > 0;
    }

    public boolean m_6051_() {
        return this.displayFireAnimation();
    }

    // Named as EntitySoulFireVisualMixin targets it.
    public boolean displayFireAnimation() {
        return this.m_6060_() && !this.m_5833_();
    }

    // ---- pushing, riding (nothing in the project mounts an entity, so none rides another) ----

    public void m_7334_(Entity other) {
        if (this.m_20365_(other) || other.f_19794_ || this.f_19794_) {
            return;
        }
        double dx = other.m_20185_() - this.m_20185_();
        double dz = other.m_20189_() - this.m_20189_();
        double max = Math.max(Math.abs(dx), Math.abs(dz));
        if (max >= 0.01D) {
            max = Math.sqrt(max);
            dx = dx / max * Math.min(1.0D, 1.0D / max) * 0.05D;
            dz = dz / max * Math.min(1.0D, 1.0D / max) * 0.05D;
            // Both entities are pushed unconditionally, unlike Minecraft, which pushes each one
            // only if it is pushable and carries no passengers.
            this.addMotion(-dx, 0.0D, -dz);
            other.addMotion(dx, 0.0D, dz);
        }
    }

    private void addMotion(double x, double y, double z) {
        this.m_20256_(this.deltaMovement.m_82520_(x, y, z));
        this.f_19812_ = true;
    }

    // whether it rides something
    public boolean m_20159_() {
        return false;
    }

    // whether both ride the same vehicle
    public boolean m_20365_(Entity other) {
        return false;
    }

    // the passenger in control
    public LivingEntity m_6688_() {
        return null;
    }

    // ---- names, tags, data ----

    public Component m_7755_() {
        return this.customName != null ? this.customName : Component.m_237115_(this.type.descriptionId());
    }

    public Component m_5446_() {
        return this.m_7755_();
    }

    public void m_6593_(Component name) {
        this.customName = name;
    }

    public boolean m_20049_(String tag) {
        // Minecraft refuses new tags once an entity has 1024; this stub has no limit.
        return this.tags.add(tag);
    }

    // Forge's persistent data, saved with the entity.
    public CompoundTag getPersistentData() {
        if (this.persistentData == null) {
            this.persistentData = new CompoundTag();
        }
        return this.persistentData;
    }

    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        if (!this.silent && this.level != null) {
            this.level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), sound, this.soundSource(), volume, pitch);
        }
    }

    /**
     * Minecraft's default sound category for entities is NEUTRAL; this stub defaults to HOSTILE.
     */
    protected net.minecraft.sounds.SoundSource soundSource() {
        return net.minecraft.sounds.SoundSource.HOSTILE;
    }

    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    // Plain entities take no damage.
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    // drops the stack as an item entity here
    @Nullable
    public ItemEntity m_19983_(ItemStack stack) {
        if (stack.m_41619_() || this.level == null || this.level.f_46443_) {
            return null;
        }
        // Minecraft gives the dropped item the default pickup delay of ten ticks; this stub sets
        // none.
        ItemEntity item = new ItemEntity(this.level, m_20185_(), m_20186_(), m_20189_(), stack);
        this.level.m_7967_(item);
        return item;
    }

    // the packet that would tell clients of it: the plain model sends none
    public Packet<ClientGamePacketListener> m_5654_() {
        return null;
    }

    protected void m_7355_(BlockPos pos, BlockState state) {
    }

    // ---- saving ----

    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Minecraft saves position, motion and rotation as lists under Pos, Motion and Rotation;
        // these separate keys match only load below, not the game's saves.
        tag.m_128347_("PosX", m_20185_());
        tag.m_128347_("PosY", m_20186_());
        tag.m_128347_("PosZ", m_20189_());
        tag.m_128347_("MotionX", this.deltaMovement.f_82479_);
        tag.m_128347_("MotionY", this.deltaMovement.f_82480_);
        tag.m_128347_("MotionZ", this.deltaMovement.f_82481_);
        tag.m_128350_("YRot", this.yRot);
        tag.m_128350_("XRot", this.xRot);
        tag.m_128405_("Fire", this.remainingFireTicks);
        tag.m_128379_("OnGround", this.onGround);
        tag.m_128379_("Silent", this.silent);
        tag.m_128379_("NoGravity", this.noGravity);
        tag.m_128362_("UUID", this.uuid);
        if (this.persistentData != null) {
            tag.m_128365_("ForgeData", this.persistentData.m_6426_());
        }
        this.m_7380_(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        this.m_20256_(new Vec3(tag.m_128459_("MotionX"), tag.m_128459_("MotionY"), tag.m_128459_("MotionZ")));
        this.m_7678_(tag.m_128459_("PosX"), tag.m_128459_("PosY"), tag.m_128459_("PosZ"), tag.m_128457_("YRot"), tag.m_128457_("XRot"));
        this.remainingFireTicks = tag.m_128451_("Fire");
        this.onGround = tag.m_128471_("OnGround");
        this.silent = tag.m_128471_("Silent");
        this.noGravity = tag.m_128471_("NoGravity");
        if (tag.m_128403_("UUID")) {
            this.uuid = tag.m_128342_("UUID");
        }
        if (tag.m_128441_("ForgeData")) {
            this.persistentData = tag.m_128469_("ForgeData");
        }
        this.m_7378_(tag);
    }

    private static double lerp(float delta, double start, double end) {
        return start + delta * (end - start);
    }

    public enum RemovalReason {
        KILLED,
        DISCARDED;

        // whether the entity is gone for good: both reasons here destroy it
        public boolean m_146965_() {
            return true;
        }
    }
}
