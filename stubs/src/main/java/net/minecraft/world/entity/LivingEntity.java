// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity; not the game's code.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import com.mojang.serialization.Dynamic;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;

public abstract class LivingEntity extends Entity {
    private static final Attribute[] BASE_ATTRIBUTES = {Attributes.f_22276_, Attributes.f_22279_, Attributes.f_22284_, Attributes.f_22278_};

    private final Map<Attribute, AttributeInstance> attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    protected Brain<?> brain;
    private float health;
    private boolean dead;
    private float lastHurt;
    public int hurtTime;
    public int f_20919_;
    public float f_20883_;
    public float f_20884_;
    public float f_20885_;
    public float f_20886_;
    public final WalkAnimationState f_267362_ = new WalkAnimationState();
    protected float xxa;
    protected float zza;
    private float speed;
    protected boolean jumping;
    @Nullable
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable
    protected Player f_20888_;
    protected int lastHurtByPlayerTime;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = AttributeSupplier.get(type);
        this.attributes = supplier != null ? supplier.createInstances() : new LinkedHashMap<>();
        for (Attribute attribute : BASE_ATTRIBUTES) {
            this.attributes.computeIfAbsent(attribute, a -> new AttributeInstance(a, a.getDefaultValue()));
        }
        this.health = this.m_21233_();
        this.brain = this.makeBrain(new Dynamic<>(NbtOps.f_128958_, new CompoundTag()));
        this.f_20883_ = this.m_146908_();
        this.f_20885_ = this.m_146908_();
    }

    @Override
    protected void m_8097_() {
    }

    // ---- brain ----

    // Living entities without a brain get an empty one.
    protected Brain<?> makeBrain(Dynamic<?> dynamic) {
        return Brain.m_21923_(List.of(), List.of()).m_22073_(dynamic);
    }

    public Brain<?> m_6274_() {
        return this.brain;
    }

    // ---- attributes and health ----

    @Nullable
    public AttributeInstance m_21051_(Attribute attribute) {
        return this.attributes.get(attribute);
    }

    public double m_21133_(Attribute attribute) {
        AttributeInstance instance = this.m_21051_(attribute);
        if (instance == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute + " on " + this.m_6095_());
        }
        return instance.getValue();
    }

    public float m_21223_() {
        return this.health;
    }

    public void m_21153_(float health) {
        this.health = Math.max(0.0F, Math.min(health, this.m_21233_()));
    }

    public float m_21233_() {
        return (float) this.m_21133_(Attributes.f_22276_);
    }

    // armor points
    public int m_21230_() {
        return (int) Math.floor(this.m_21133_(Attributes.f_22284_));
    }

    public boolean m_21224_() {
        return this.health <= 0.0F;
    }

    @Override
    public boolean m_6084_() {
        return !this.m_213877_() && this.health > 0.0F;
    }

    public void m_5634_(float amount) {
        LivingHealEvent event = new LivingHealEvent(this, amount);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.isCanceled() || event.getAmount() <= 0.0F) {
            return;
        }
        if (this.health > 0.0F) {
            this.m_21153_(this.health + event.getAmount());
        }
    }

    // ---- hurting and dying ----

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (this.m_6673_(source) || this.m_9236_().f_46443_ || this.m_21224_()) {
            return false;
        }
        LivingAttackEvent attack = new LivingAttackEvent(this, source, amount);
        MinecraftForge.EVENT_BUS.post(attack);
        if (attack.isCanceled()) {
            return false;
        }
        boolean fullHit = true;
        // Within the invulnerability time only the part above the last hit gets through.
        if (this.f_19802_ > 10) {
            if (amount <= this.lastHurt) {
                return false;
            }
            this.actuallyHurt(source, amount - this.lastHurt);
            this.lastHurt = amount;
            fullHit = false;
        } else {
            this.lastHurt = amount;
            this.f_19802_ = 20;
            this.actuallyHurt(source, amount);
            this.hurtTime = 10;
        }
        Entity attacker = source.m_7639_();
        if (attacker instanceof LivingEntity living) {
            this.setLastHurtByMob(living);
        }
        if (attacker instanceof Player player) {
            this.f_20888_ = player;
            this.lastHurtByPlayerTime = 100;
        }
        if (fullHit && attacker != null && source.m_7640_() == attacker) {
            this.m_147240_(0.4D, attacker.m_20185_() - this.m_20185_(), attacker.m_20189_() - this.m_20189_());
        }
        if (this.m_21224_()) {
            SoundEvent death = this.m_5592_();
            if (death != null) {
                this.m_5496_(death, this.m_6121_(), this.m_6100_());
            }
            this.m_6667_(source);
        } else if (fullHit) {
            SoundEvent hurt = this.m_7975_(source);
            if (hurt != null) {
                this.m_5496_(hurt, this.m_6121_(), this.m_6100_());
            }
        }
        return true;
    }

    // Posts the damage event and takes what is left of the amount off the health.
    protected void actuallyHurt(DamageSource source, float amount) {
        // Only the damage event stands between the amount and the health here, whereas the game's
        // actuallyHurt first takes off armor, resistance, enchantment protection and absorption.
        LivingDamageEvent event = new LivingDamageEvent(this, source, amount);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.isCanceled() || event.getAmount() <= 0.0F) {
            return;
        }
        this.m_21153_(this.health - event.getAmount());
    }

    public void setLastHurtByMob(@Nullable LivingEntity attacker) {
        this.lastHurtByMob = attacker;
        this.lastHurtByMobTimestamp = this.f_19797_;
    }

    @Nullable
    public LivingEntity m_21188_() {
        return this.lastHurtByMob;
    }

    public int getLastHurtByMobTimestamp() {
        return this.lastHurtByMobTimestamp;
    }

    // The player who hurt it recently, else the mob that did.
    @Nullable
    public LivingEntity m_21232_() {
        if (this.f_20888_ != null) {
            return this.f_20888_;
        }
        return this.lastHurtByMob;
    }

    public void m_6667_(DamageSource source) {
        if (this.m_213877_() || this.dead) {
            return;
        }
        LivingDeathEvent event = new LivingDeathEvent(this, source);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.isCanceled()) {
            return;
        }
        this.dead = true;
        if (!this.m_9236_().f_46443_) {
            this.m_6668_(source);
        }
        this.m_9236_().m_7605_(this, (byte) 3);
        // The game sets the dying pose at this point, but this stub sets standing.
        this.m_20124_(Pose.STANDING);
    }

    protected void m_6668_(DamageSource source) {
        this.dropAllDeathLoot(source);
    }

    // Named as LivingEntityWardenDeathLengthMixin targets it.
    protected void dropAllDeathLoot(DamageSource source) {
        this.m_7472_(source, 0, this.lastHurtByPlayerTime > 0);
    }

    // Drops what the entity wears or holds.
    protected void m_7472_(DamageSource source, int lootingLevel, boolean recentlyHit) {
        // Every non-empty slot drops outright here, whereas the game's LivingEntity drops nothing
        // in this method and its Mob subclass rolls a drop chance for each slot.
        for (Map.Entry<EquipmentSlot, ItemStack> entry : new ArrayList<>(this.equipment.entrySet())) {
            if (!entry.getValue().m_41619_()) {
                this.m_19983_(entry.getValue());
                this.equipment.put(entry.getKey(), ItemStack.f_41583_);
            }
        }
    }

    protected void m_6153_() {
        this.tickDeath();
    }

    // Named as LivingEntityWardenDeathLengthMixin targets it: the body stays 20 ticks, then goes.
    protected void tickDeath() {
        this.f_20919_++;
        if (this.f_20919_ >= 20 && !this.m_9236_().f_46443_ && !this.m_213877_()) {
            this.m_9236_().m_7605_(this, (byte) 60);
            this.dropExperience();
            this.m_142687_(RemovalReason.KILLED);
        }
    }

    protected int getExperienceReward() {
        return 0;
    }

    private void dropExperience() {
        int reward = this.getExperienceReward();
        if (reward > 0 && this.lastHurtByPlayerTime > 0 && this.m_9236_() instanceof net.minecraft.server.level.ServerLevel server) {
            ExperienceOrb.m_147082_(server, this.m_20182_(), reward);
        }
    }

    // pushed away from the offset (x, z) by the strength, less knockback resistance
    public void m_147240_(double strength, double x, double z) {
        // Forge's knockback event is not posted in this stub, unlike the game under Forge, so
        // listeners cannot change or cancel the push.
        strength *= 1.0D - this.m_21133_(Attributes.f_22278_);
        if (strength <= 0.0D) {
            return;
        }
        this.f_19812_ = true;
        Vec3 motion = this.m_20184_();
        Vec3 push = new Vec3(x, 0.0D, z).m_82541_().m_82490_(strength);
        this.m_20334_(motion.f_82479_ / 2.0D - push.f_82479_,
                this.m_20096_() ? Math.min(0.4D, motion.f_82480_ / 2.0D + strength) : motion.f_82480_,
                motion.f_82481_ / 2.0D - push.f_82481_);
    }

    public boolean m_6779_(LivingEntity target) {
        return !(target instanceof Player player && (player.m_7500_() || player.m_5833_())) && target.m_6084_();
    }

    // Clear sight between the eyes: no non-air block on the line (sampled every 0.25 blocks).
    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != this.m_9236_()) {
            return false;
        }
        Vec3 from = this.m_146892_();
        Vec3 to = other.m_146892_();
        double distance = from.m_82554_(to);
        if (distance > 128.0D) {
            return false;
        }
        BlockPos start = BlockPos.m_274446_(from);
        BlockPos end = BlockPos.m_274446_(to);
        for (double d = 0.0D; d < distance; d += 0.25D) {
            Vec3 point = from.m_82549_(to.m_82546_(from).m_82490_(d / distance));
            BlockPos pos = BlockPos.m_274446_(point);
            // Any non-air block blocks the view here, whereas the game clips the line against
            // block collision shapes, so blocks without a collider, such as grass, let it through.
            if (!pos.equals(start) && !pos.equals(end) && !this.m_9236_().m_8055_(pos).m_60795_()) {
                return false;
            }
        }
        return true;
    }

    // ---- effects ----

    public boolean m_7292_(MobEffectInstance effect) {
        return this.m_147207_(effect, null);
    }

    // with the entity that caused it
    public boolean m_147207_(MobEffectInstance effect, @Nullable Entity source) {
        MobEffectEvent.Applicable event = new MobEffectEvent.Applicable(this, effect);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.getResult() == Event.Result.DENY) {
            return false;
        }
        MobEffectInstance existing = this.activeEffects.get(effect.m_19544_());
        if (existing == null) {
            this.activeEffects.put(effect.m_19544_(), new MobEffectInstance(effect.m_19544_(), effect.getDuration(),
                    effect.getAmplifier(), effect.isAmbient(), effect.isVisible(), effect.showIcon()));
            return true;
        }
        return existing.update(effect);
    }

    public boolean m_21023_(MobEffect effect) {
        return this.activeEffects.containsKey(effect);
    }

    public boolean m_21195_(MobEffect effect) {
        return this.activeEffects.remove(effect) != null;
    }

    private void tickEffects() {
        // tick() gets no entity in this stub, unlike the game's tick(entity, ...), which applies
        // the effect to the entity (poison damage, for example), so effects here only count down
        // and expire.
        this.activeEffects.values().removeIf(effect -> !effect.tick());
    }

    // ---- equipment and item use ----

    public ItemStack m_6844_(EquipmentSlot slot) {
        return this.equipment.getOrDefault(slot, ItemStack.f_41583_);
    }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        this.equipment.put(slot, stack);
    }

    public ItemStack m_21205_() {
        return this.m_6844_(EquipmentSlot.MAINHAND);
    }

    // the only hand here is the main hand
    public ItemStack m_21120_(InteractionHand hand) {
        return this.m_21205_();
    }

    public Iterable<ItemStack> m_6168_() {
        return List.of(this.m_6844_(EquipmentSlot.FEET), this.m_6844_(EquipmentSlot.LEGS),
                this.m_6844_(EquipmentSlot.CHEST), this.m_6844_(EquipmentSlot.HEAD));
    }

    // the held item broke: particles and sound only, which the plain model leaves out
    public void m_21190_(InteractionHand hand) {
    }

    // Item use over time: nothing in the plain model starts using an item, so none is in use,
    // none is raised to block, and stopping has nothing to stop.
    public ItemStack m_21211_() {
        return ItemStack.f_41583_;
    }

    public void m_5810_() {
    }

    public boolean m_21254_() {
        return false;
    }

    // ---- sounds ----

    @Nullable
    protected SoundEvent m_7975_(DamageSource source) {
        // No hurt or death sound is given by default here, whereas the game plays the generic hurt
        // and death sounds.
        return null;
    }

    @Nullable
    protected SoundEvent m_5592_() {
        return null;
    }

    protected float m_6121_() {
        return 1.0F;
    }

    public float m_6100_() {
        // The pitch is fixed in this stub, whereas the game randomizes voice pitch around 1.0, and
        // higher for babies.
        return 1.0F;
    }

    // ---- rotation and movement ----

    public float m_6080_() {
        return this.f_20885_;
    }

    public void m_5616_(float yHeadRot) {
        this.f_20885_ = yHeadRot;
    }

    public void m_21564_(float zza) {
        this.zza = zza;
    }

    public void m_21570_(float xxa) {
        this.xxa = xxa;
    }

    public void m_7910_(float speed) {
        this.speed = speed;
    }

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    protected void m_6135_() {
        Vec3 motion = this.m_20184_();
        // This stub uses a fixed jump power of 0.42, whereas the game scales it by the block's
        // jump factor and jump boost, adds a sprint push and posts Forge's jump event.
        this.m_20334_(motion.f_82479_, 0.42D, motion.f_82481_);
        this.f_19812_ = true;
    }

    // The input (strafe, up, forward) turns into motion along the body's facing at the
    // current speed; the entity moves by its motion; then gravity and a plain drag act.
    public void m_7023_(Vec3 input) {
        Vec3 motion = this.m_20184_();
        double lengthSqr = input.m_82556_();
        if (lengthSqr > 1.0E-7D) {
            Vec3 dir = lengthSqr > 1.0D ? input.m_82541_() : input;
            double sin = Math.sin(this.m_146908_() * Math.PI / 180.0D);
            double cos = Math.cos(this.m_146908_() * Math.PI / 180.0D);
            double step = this.speed;
            double mx = (dir.f_82479_ * cos - dir.f_82481_ * sin) * step;
            double mz = (dir.f_82481_ * cos + dir.f_82479_ * sin) * step;
            motion = new Vec3(mx, motion.f_82480_, mz);
        }
        this.m_20256_(motion);
        this.m_6478_(MoverType.SELF, motion);
        Vec3 after = this.m_20184_();
        double fall = this.m_20068_() ? after.f_82480_ : after.f_82480_ - 0.08D;
        // Ground drag is a flat 0.5 here, whereas the game uses the block's friction times 0.91
        // (0.546 for most blocks) and also scales the input speed by that friction.
        double drag = this.m_20096_() ? 0.5D : 0.91D;
        this.m_20334_(after.f_82479_ * drag, fall * 0.98D, after.f_82481_ * drag);
    }

    // pushes an entity touching this one
    protected void m_7324_(Entity entity) {
        entity.m_7334_(this);
    }

    @Override
    public boolean m_6094_() {
        return this.m_6084_();
    }

    @Override
    public boolean m_6087_() {
        return !this.m_213877_();
    }

    private void pushEntities() {
        for (Entity entity : this.m_9236_().m_6443_(Entity.class, this.m_20191_(), e -> e != this && e.m_6094_())) {
            this.m_7324_(entity);
        }
    }

    // ---- ticking ----

    @Override
    public void m_8119_() {
        LivingEvent.LivingTickEvent event = new LivingEvent.LivingTickEvent(this);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.isCanceled()) {
            return;
        }
        super.m_8119_();
        this.f_20884_ = this.f_20883_;
        this.f_20886_ = this.f_20885_;
        if (this.hurtTime > 0) {
            this.hurtTime--;
        }
        if (this.lastHurtByPlayerTime > 0 && --this.lastHurtByPlayerTime == 0) {
            this.f_20888_ = null;
        }
        if (this.lastHurtByMob != null && (!this.lastHurtByMob.m_6084_() || this.f_19797_ - this.lastHurtByMobTimestamp > 100)) {
            this.lastHurtByMob = null;
        }
        if (this.m_21224_()) {
            this.m_6153_();
        }
        this.tickEffects();
        double beforeX = this.m_20185_();
        double beforeZ = this.m_20189_();
        this.aiStep();
        double moved = Math.sqrt((this.m_20185_() - beforeX) * (this.m_20185_() - beforeX) + (this.m_20189_() - beforeZ) * (this.m_20189_() - beforeZ));
        this.f_267362_.update((float) Math.min(moved * 4.0D, 1.0D), 0.4F);
        if (moved > 0.0025D && this.m_21224_() == false) {
            this.f_20883_ = this.m_146908_();
        }
    }

    // Runs the AI on the server (when alive), then travels by the input and pushes what it touches.
    protected void aiStep() {
        if (this.m_21224_()) {
            this.xxa = 0.0F;
            this.zza = 0.0F;
        } else if (!this.m_9236_().f_46443_) {
            this.serverAiStep();
        }
        // This stub jumps on every grounded tick while jumping is set, whereas the game waits 10
        // ticks between jumps and swims instead when in fluids.
        if (this.jumping && this.m_20096_()) {
            this.m_6135_();
        }
        this.m_7023_(new Vec3(this.xxa, 0.0D, this.zza));
        if (!this.m_9236_().f_46443_) {
            this.pushEntities();
        }
    }

    protected void serverAiStep() {
    }

    // ---- saving ----

    @Override
    protected void m_7380_(CompoundTag tag) {
        // This stub saves fewer keys than the game: no active effects, brain memories or
        // absorption, and base attribute values go under AttributeBases rather than the game's
        // Attributes list.
        tag.m_128350_("Health", this.health);
        tag.m_128405_("DeathTime", this.f_20919_);
        tag.m_128350_("BodyRot", this.f_20883_);
        tag.m_128350_("HeadRot", this.f_20885_);
        CompoundTag base = new CompoundTag();
        this.attributes.forEach((attribute, instance) -> base.m_128347_(attribute.getName(), instance.getBaseValue()));
        tag.m_128365_("AttributeBases", base);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("AttributeBases")) {
            CompoundTag base = tag.m_128469_("AttributeBases");
            this.attributes.forEach((attribute, instance) -> {
                if (base.m_128441_(attribute.getName())) {
                    instance.m_22100_(base.m_128459_(attribute.getName()));
                }
            });
        }
        if (tag.m_128441_("Health")) {
            this.m_21153_(tag.m_128457_("Health"));
        }
        this.f_20919_ = tag.m_128451_("DeathTime");
        this.f_20883_ = tag.m_128457_("BodyRot");
        this.f_20885_ = tag.m_128457_("HeadRot");
    }
}
