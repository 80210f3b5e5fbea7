/*
 * Declares seven entity types through one DeferredRegister. Each is built from a constructor
 * reference and a MobCategory, then passed through builder calls with numeric arguments. m_20712_
 * finishes each one with the string "ydtwo:" plus its register name. The three MONSTER types are
 * the ones ModAttributeEvents gives attributes to and ModItems makes spawn eggs for. The four MISC
 * types are an effect, a soul, a summon marker and a projectile.
 */
package com.yd2.ydtwo.registry;

import com.yd2.entity.boss.TwistedWardenEntity;
import com.yd2.entity.mob.construct.FlameConstructEntity;
import com.yd2.entity.mob.illager.ExcavatorEntity;
import com.yd2.entity.projectile.TwistedWardenSonicProjectileEntity;
import com.yd2.entity.visual.TwistedWardenSummonMarkerEntity;
import com.yd2.ydtwo.entity.WraithlightSoulEntity;
import com.yd2.ydtwo.entity.fx.YdlFallingBlockFxEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEntities {
    private ModEntities() {
    }

    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "ydtwo");

    /**
     * Passes 0.6 and 1.95, then 8 and 3. This entry and FLAME_CONSTRUCT are the only two that pass
     * 3 to m_20717_; the others pass 1. This entry and the summon marker are the only two without
     * an m_20719_ call.
     */
    public static final RegistryObject<EntityType<ExcavatorEntity>> EXCAVATOR =
            ENTITY_TYPES.register("excavator", () -> EntityType.Builder.m_20704_(
                            ExcavatorEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6f, 1.95f)
                    .m_20702_(8)
                    .m_20717_(3)
                    .m_20712_("ydtwo:excavator"));

    public static final RegistryObject<EntityType<FlameConstructEntity>> FLAME_CONSTRUCT =
            ENTITY_TYPES.register("flame_construct", () -> EntityType.Builder.m_20704_(
                            FlameConstructEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.9f, 1.45f)
                    .m_20719_()
                    .m_20702_(8)
                    .m_20717_(3)
                    .m_20712_("ydtwo:flame_construct"));

    public static final RegistryObject<EntityType<YdlFallingBlockFxEntity>> YDL_FALLING_BLOCK_FX =
            ENTITY_TYPES.register("ydl_falling_block_fx", () -> EntityType.Builder.<YdlFallingBlockFxEntity>m_20704_(
                            YdlFallingBlockFxEntity::new, MobCategory.MISC)
                    .m_20699_(0.98f, 0.98f)
                    .m_20702_(10)
                    .m_20717_(1)
                    .m_20719_()
                    .m_20712_("ydtwo:ydl_falling_block_fx"));

    public static final RegistryObject<EntityType<WraithlightSoulEntity>> WRAITHLIGHT_SOUL =
            ENTITY_TYPES.register("wraithlight_soul", () -> EntityType.Builder.m_20704_(
                            WraithlightSoulEntity::new, MobCategory.MISC)
                    .m_20699_(0.55f, 0.55f)
                    .m_20702_(12)
                    .m_20717_(1)
                    .m_20719_()
                    .m_20712_("ydtwo:wraithlight_soul"));

    public static final RegistryObject<EntityType<TwistedWardenEntity>> TWISTED_WARDEN =
            ENTITY_TYPES.register("twisted_warden", () -> EntityType.Builder.m_20704_(
                            TwistedWardenEntity::new, MobCategory.MONSTER)
                    .m_20699_(4.0f, 7.25f)
                    .m_20702_(16)
                    .m_20717_(1)
                    .m_20719_()
                    .m_20712_("ydtwo:twisted_warden"));

    public static final RegistryObject<EntityType<TwistedWardenSummonMarkerEntity>> TWISTED_WARDEN_SUMMON_MARKER =
            ENTITY_TYPES.register("twisted_warden_summon_marker", () -> EntityType.Builder.m_20704_(
                            TwistedWardenSummonMarkerEntity::new, MobCategory.MISC)
                    .m_20699_(0.1f, 0.1f)
                    .m_20702_(128)
                    .m_20717_(1)
                    .setTrackingRange(128)
                    .setUpdateInterval(1)
                    .setShouldReceiveVelocityUpdates(true)
                    .m_20712_("ydtwo:twisted_warden_summon_marker"));

    public static final RegistryObject<EntityType<TwistedWardenSonicProjectileEntity>> TWISTED_WARDEN_SONIC_PROJECTILE =
            ENTITY_TYPES.register("twisted_warden_sonic_projectile", () -> EntityType.Builder.m_20704_(
                            TwistedWardenSonicProjectileEntity::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.5f)
                    .m_20702_(12)
                    .m_20717_(1)
                    .m_20719_()
                    .m_20712_("ydtwo:twisted_warden_sonic_projectile"));

    /**
     * Must receive the mod event bus during construction. ModAttributeEvents and the spawn eggs in
     * ModItems depend on these entries existing.
     */
    public static void register(IEventBus bus) {
        ENTITY_TYPES.register(bus);
    }
}
