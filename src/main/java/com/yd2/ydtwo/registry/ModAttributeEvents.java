/*
 * On the mod event bus, supplies attribute sets for three entity types from ModEntities: the
 * twisted warden, the excavator and the flame construct. Each entity class's createAttributes
 * builder is finished with m_22265_ and stored against its registered type. The other four entity
 * types in ModEntities get no entry here.
 */
package com.yd2.ydtwo.registry;

import com.yd2.entity.boss.TwistedWardenEntity;
import com.yd2.entity.mob.construct.FlameConstructEntity;
import com.yd2.entity.mob.illager.ExcavatorEntity;

import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ydtwo", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ModAttributeEvents {
    private ModAttributeEvents() {
    }

    @SubscribeEvent
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        // get() resolves here because Forge fires this event after entity types are registered.
        event.put(ModEntities.TWISTED_WARDEN.get(), TwistedWardenEntity.createAttributes().m_22265_());
        event.put(ModEntities.EXCAVATOR.get(), ExcavatorEntity.createAttributes().m_22265_());
        event.put(ModEntities.FLAME_CONSTRUCT.get(), FlameConstructEntity.createAttributes().m_22265_());
    }
}
