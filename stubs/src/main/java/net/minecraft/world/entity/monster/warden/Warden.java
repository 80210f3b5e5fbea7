// Stand-in for Minecraft's net.minecraft.world.entity.monster.warden.Warden; not the game's code.
package net.minecraft.world.entity.monster.warden;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import com.mojang.serialization.Dynamic;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Unit;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

// The warden: a brain-driven monster that gets angry at entities (anger decays), fights the one it
// is angriest at, digs away when left alone, and spreads darkness around it. Methods named in
// plain words are the ones the project's mixins target; the SRG-named ones hand over to them.
public class Warden extends Monster {
    private static final EntityDataAccessor<Integer> CLIENT_ANGER_LEVEL = SynchedEntityData.m_135353_(Warden.class, EntityDataSerializers.f_135028_);
    private static final int MAX_ANGER = 150;
    private static final int DARKNESS_INTERVAL = 120;
    private static final int DIG_COOLDOWN_TICKS = 1200;

    public final AnimationState f_219312_ = new AnimationState();
    public final AnimationState f_219346_ = new AnimationState();
    public final AnimationState f_219347_ = new AnimationState();
    public final AnimationState attackAnimationState = new AnimationState();
    public final AnimationState sonicBoomAnimationState = new AnimationState();
    private final Map<Entity, Integer> anger = new LinkedHashMap<>();
    private int tendrilAnimation;
    private int tendrilAnimationO;
    private int heartAnimation;
    private int heartAnimationO;

    public Warden(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 5;
        this.m_6274_().m_21882_(MemoryModuleType.f_217770_, Unit.INSTANCE, DIG_COOLDOWN_TICKS);
    }

    // plain warden attributes
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 500.0D)
                .m_22268_(Attributes.f_22279_, 0.3D)
                .m_22268_(Attributes.f_22278_, 1.0D)
                .m_22268_(Attributes.f_22281_, 30.0D)
                .m_22268_(Attributes.f_22277_, 24.0D);
    }

    // ---- brain ----

    @Override
    protected Brain<?> makeBrain(Dynamic<?> dynamic) {
        return WardenAi.makeBrain(this, dynamic);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Brain<Warden> m_6274_() {
        return (Brain<Warden>) super.m_6274_();
    }

    @Override
    protected void customServerAiStep() {
        ServerLevel level = (ServerLevel) this.m_9236_();
        this.m_6274_().tick(level, this);
        if ((this.f_19797_ + this.m_19879_()) % DARKNESS_INTERVAL == 0) {
            m_219375_(level, this.m_20182_(), this, 20);
        }
        if (this.f_19797_ % 20 == 0) {
            this.decayAnger();
        }
        if (this.m_6274_().m_21952_(MemoryModuleType.f_26372_).isPresent() || this.m_6274_().m_21952_(MemoryModuleType.f_217783_).isPresent()) {
            this.m_6274_().m_21882_(MemoryModuleType.f_217770_, Unit.INSTANCE, DIG_COOLDOWN_TICKS);
        }
        WardenAi.updateActivity(this);
    }

    public static void m_219375_(ServerLevel level, Vec3 pos, Entity source, int radius) {
        applyDarknessAround(level, pos, source, radius);
    }

    // Named as WardenReworkMixin targets it: darkness for every player within the radius.
    public static void applyDarknessAround(ServerLevel level, Vec3 pos, Entity source, int radius) {
        // Minecraft's warden gives darkness only to survival-mode players and leaves a
        // longer-lasting effect in place; here creative players get it too and any darkness is
        // replaced.
        AABB area = new AABB(pos.f_82479_ - radius, pos.f_82480_ - radius, pos.f_82481_ - radius,
                pos.f_82479_ + radius, pos.f_82480_ + radius, pos.f_82481_ + radius);
        for (Player player : level.m_6443_(Player.class, area, p -> p.m_20238_(pos) <= radius * radius && !p.m_5833_())) {
            player.m_147207_(new MobEffectInstance(MobEffects.f_216964_, 260, 0, false, false, true), source);
        }
    }

    // ---- anger ----

    // whether it may go after the entity
    public boolean m_219385_(Entity entity) {
        // No armor-stand or world-border check here, unlike Minecraft's warden.
        return entity instanceof LivingEntity living && living != this && !(living instanceof Warden) && living.m_6084_()
                && living.m_9236_() == this.m_9236_() && this.m_6779_(living) && !this.m_7307_(living);
    }

    // more anger at the entity (capped); the flag twitches the tendrils
    public void m_219387_(Entity entity, int amount, boolean listeningSound) {
        // Unlike Minecraft's warden, added anger here neither resets the dig cooldown nor makes a
        // player win over a current non-player target.
        if (this.m_21525_() || !this.m_219385_(entity)) {
            return;
        }
        this.anger.merge(entity, amount, (old, add) -> Math.min(MAX_ANGER, old + add));
        this.anger.computeIfPresent(entity, (e, value) -> Math.min(MAX_ANGER, value));
        if (listeningSound) {
            this.tendrilAnimation = 10;
        }
        this.syncClientAnger();
    }

    // forgets its anger at the entity
    public void m_219428_(Entity entity) {
        if (this.anger.remove(entity) != null) {
            this.syncClientAnger();
        }
        this.m_6274_().m_21952_(MemoryModuleType.f_26372_).filter(target -> target == entity)
                .ifPresent(target -> this.m_6274_().m_21936_(MemoryModuleType.f_26372_));
    }

    // the entity it is angriest at, when that anger counts as angry
    public Optional<LivingEntity> m_219448_() {
        return this.anger.entrySet().stream()
                .filter(entry -> entry.getValue() >= AngerLevel.ANGRY.getMinimumAnger() && entry.getKey() instanceof LivingEntity)
                .max(Map.Entry.comparingByValue())
                .map(entry -> (LivingEntity) entry.getKey());
    }

    public AngerLevel m_219446_() {
        return AngerLevel.byAnger(this.highestAnger());
    }

    // the highest anger, as synced to clients
    public int m_219464_() {
        return this.f_19804_.m_135370_(CLIENT_ANGER_LEVEL);
    }

    private int highestAnger() {
        return this.anger.values().stream().mapToInt(Integer::intValue).max().orElse(0);
    }

    private void decayAnger() {
        Iterator<Map.Entry<Entity, Integer>> it = this.anger.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Entity, Integer> entry = it.next();
            if (entry.getKey().m_213877_() || entry.getValue() <= 1) {
                it.remove();
            } else {
                entry.setValue(entry.getValue() - 1);
            }
        }
        this.syncClientAnger();
    }

    private void syncClientAnger() {
        this.f_19804_.m_135381_(CLIENT_ANGER_LEVEL, this.highestAnger());
    }

    // ---- animation ----

    // tendril animation at the partial tick, 0..1
    public float m_219467_(float partialTick) {
        return (this.tendrilAnimationO + (this.tendrilAnimation - this.tendrilAnimationO) * partialTick) / 10.0F;
    }

    // heart animation at the partial tick, 0..1
    public float m_219469_(float partialTick) {
        return (this.heartAnimationO + (this.heartAnimation - this.heartAnimationO) * partialTick) / 10.0F;
    }

    @Override
    public void m_20124_(Pose pose) {
        super.m_20124_(pose);
        this.f_219346_.m_216973_();
        this.f_219347_.m_216973_();
        this.f_219312_.m_216973_();
        // No sniffing animation here, unlike Minecraft's warden.
        switch (pose) {
            case EMERGING -> this.f_219346_.m_216977_(this.f_19797_);
            case DIGGING -> this.f_219347_.m_216977_(this.f_19797_);
            case ROARING -> this.f_219312_.m_216977_(this.f_19797_);
            default -> {
            }
        }
    }

    // ---- overrides handing over to the mixin-targeted methods ----

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.defineSynchedData();
    }

    protected void defineSynchedData() {
        this.f_19804_.m_135372_(CLIENT_ANGER_LEVEL, 0);
    }

    @Override
    public void m_8119_() {
        this.tick();
    }

    public void tick() {
        super.m_8119_();
        // These animation counters run on both sides here; Minecraft's warden advances its heart
        // and tendril animations only on the client.
        this.tendrilAnimationO = this.tendrilAnimation;
        if (this.tendrilAnimation > 0) {
            this.tendrilAnimation--;
        }
        this.heartAnimationO = this.heartAnimation;
        int heartbeatDelay = 40 - 30 * Math.min(this.m_219464_(), 80) / 80;
        if (this.f_19797_ % heartbeatDelay == 0) {
            this.heartAnimation = 10;
        } else if (this.heartAnimation > 0) {
            this.heartAnimation--;
        }
    }

    // entity events: 4 melee swing, 61 tendrils twitch, 62 sonic boom
    @Override
    public void handleEntityEvent(byte id) {
        switch (id) {
            case 4 -> this.attackAnimationState.m_216977_(this.f_19797_);
            case 61 -> this.tendrilAnimation = 10;
            case 62 -> this.sonicBoomAnimationState.m_216977_(this.f_19797_);
            default -> super.handleEntityEvent(id);
        }
    }

    @Override
    public boolean m_7327_(Entity target) {
        return this.doHurtTarget(target);
    }

    public boolean doHurtTarget(Entity target) {
        // Minecraft's warden also plays an impact sound and starts its sonic boom cooldown on a
        // melee hit; this does neither.
        this.m_9236_().m_7605_(this, (byte) 4);
        return super.m_7327_(target);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return this.hurt(source, amount);
    }

    // A hit makes it angry at the attacker (enough to fight it).
    public boolean hurt(DamageSource source, float amount) {
        boolean hurt = super.m_6469_(source, amount);
        // Unlike Minecraft's warden, anger here needs the hit to land and ignores digging or
        // emerging, and an indirect attacker becomes the target from any distance, not only within
        // 5 blocks.
        if (hurt && !this.m_9236_().f_46443_ && source.m_7639_() instanceof LivingEntity attacker && this.m_219385_(attacker)) {
            this.m_219387_(attacker, AngerLevel.ANGRY.getMinimumAnger() + 20, false);
            if (this.m_6274_().m_21952_(MemoryModuleType.f_26372_).isEmpty()) {
                this.m_6274_().m_21879_(MemoryModuleType.f_26372_, attacker);
            }
        }
        return hurt;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        this.playStepSound(pos, state);
    }

    // The plain model plays no step sounds.
    protected void playStepSound(BlockPos pos, BlockState state) {
    }
}
