// Stand-in for Minecraft's net.minecraft.world.entity.Mob; not the game's code.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Holds a mob's goals, its target, a few flags and per-slot drop chances, runs its server AI and
 * saves three of its flags. Much here is plainer than Minecraft's Mob.
 */
public abstract class Mob extends LivingEntity {
    protected final GoalSelector f_21345_ = new GoalSelector();
    protected final GoalSelector f_21346_ = new GoalSelector();
    // experience dropped when killed by a player
    protected int f_21364_;
    private final PathNavigation navigation;
    private final LookControl lookControl;
    private final MoveControl moveControl;
    @Nullable
    private LivingEntity target;
    private boolean aggressive;
    private boolean persistenceRequired;
    private boolean leftHanded;
    private boolean noAi;
    private int ambientSoundTime;
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.navigation = new PathNavigation(this);
        this.lookControl = new LookControl(this);
        this.moveControl = new MoveControl(this);
        if (level != null && !level.f_46443_) {
            this.m_8099_();
        }
    }

    // adds the goals (run once, on the server)
    protected void m_8099_() {
    }

    @Nullable
    public LivingEntity m_5448_() {
        return this.target;
    }

    // the change can be altered or cancelled by LivingChangeTargetEvent
    public void m_6710_(@Nullable LivingEntity target) {
        LivingChangeTargetEvent event = new LivingChangeTargetEvent(this, target);
        MinecraftForge.EVENT_BUS.post(event);
        if (!event.isCanceled()) {
            this.target = event.getNewTarget();
        }
    }

    public PathNavigation m_21573_() {
        return this.navigation;
    }

    public LookControl m_21563_() {
        return this.lookControl;
    }

    public MoveControl m_21566_() {
        return this.moveControl;
    }

    public boolean m_5912_() {
        return this.aggressive;
    }

    public void m_21561_(boolean aggressive) {
        this.aggressive = aggressive;
    }

    public void m_21530_() {
        this.persistenceRequired = true;
    }

    public void m_21559_(boolean leftHanded) {
        this.leftHanded = leftHanded;
    }

    // the chance the item in the slot drops on death
    public void m_21409_(EquipmentSlot slot, float chance) {
        this.dropChances.put(slot, chance);
    }

    // a pathfinding cost: the straight-line navigation never paths around anything, so it is not kept
    public void m_21441_(BlockPathTypes type, float malus) {
    }

    // Equipment drops by its chance (plain default 0.085).
    @Override
    protected void m_7472_(DamageSource source, int lootingLevel, boolean recentlyHit) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = this.m_6844_(slot);
            // Ignores lootingLevel and recentlyHit and never damages what drops. In Minecraft an
            // item drops only if a player hit the mob recently or its chance is above 1, and each
            // looting level lowers the roll by 0.01.
            if (!stack.m_41619_() && this.m_217043_().m_188501_() < this.dropChances.getOrDefault(slot, 0.085F)) {
                this.m_19983_(stack);
                this.m_8061_(slot, ItemStack.f_41583_);
            }
        }
    }

    public boolean m_21525_() {
        return this.noAi;
    }

    @Override
    protected int getExperienceReward() {
        return this.f_21364_;
    }

    // a melee hit with the attack damage attribute
    public boolean m_7327_(Entity target) {
        float damage = (float) this.m_21133_(Attributes.f_22281_);
        boolean hurt = target.m_6469_(this.m_269291_().m_269333_(this), damage);
        if (hurt) {
            this.setLastHurtMob(target);
        }
        return hurt;
    }

    private void setLastHurtMob(Entity target) {
        if (target instanceof LivingEntity living) {
            living.setLastHurtByMob(this);
        }
    }

    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
            @Nullable SpawnGroupData spawnData, @Nullable CompoundTag dataTag) {
        // Minecraft's Mob leaves equipment to subclasses here and instead adds a random
        // follow-range bonus and makes the mob left-handed 5% of the time. This stub does neither
        // and calls the equipment hook.
        this.m_213945_(this.m_217043_(), difficulty);
        return spawnData;
    }

    // gear the mob starts with
    protected void m_213945_(RandomSource random, DifficultyInstance difficulty) {
    }

    // the loot table of this mob: entities/<type path>
    protected ResourceLocation m_7582_() {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(this.m_6095_());
        return id == null ? null : new ResourceLocation(id.m_135827_(), "entities/" + id.m_135815_());
    }

    @Nullable
    protected SoundEvent m_7515_() {
        return null;
    }

    // Named as WardenReworkMixin targets it: the mob's own server AI work, after goals and navigation.
    protected void customServerAiStep() {
    }

    @Override
    protected void serverAiStep() {
        if (this.noAi) {
            return;
        }
        if (this.target != null && (!this.target.m_6084_() || this.target.m_9236_() != this.m_9236_())) {
            this.m_6710_(null);
        }
        this.f_21346_.tick();
        this.f_21345_.tick();
        this.navigation.tick();
        this.customServerAiStep();
        this.moveControl.tick();
        this.lookControl.tick();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The sound plays every 80 ticks. In Minecraft the chance of a sound grows each tick with
        // ambientSoundTime, which is then reset to minus the interval.
        if (!this.m_9236_().f_46443_ && this.m_6084_() && ++this.ambientSoundTime >= 80) {
            this.ambientSoundTime = 0;
            SoundEvent ambient = this.m_7515_();
            if (ambient != null) {
                this.m_5496_(ambient, this.m_6121_(), this.m_6100_());
            }
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("NoAI", this.noAi);
        tag.m_128379_("PersistenceRequired", this.persistenceRequired);
        tag.m_128379_("LeftHanded", this.leftHanded);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.noAi = tag.m_128471_("NoAI");
        this.persistenceRequired = tag.m_128471_("PersistenceRequired");
        this.leftHanded = tag.m_128471_("LeftHanded");
    }
}
