/*
 * Declares block entity types for the soul vomit and twisted shrieker blocks through a
 * DeferredRegister, and register attaches that register to the mod event bus. Each type is built
 * from its block entity constructor and a single block from ModBlocks.
 */
package com.yd2.ydtwo.registry;

import com.yd2.ydtwo.block.entity.SoulVomitBlockEntity;
import com.yd2.ydtwo.block.entity.TwistedShriekerBlockEntity;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "ydtwo");

    /**
     * The supplier calls ModBlocks.SOUL_VOMIT.get(), which needs blocks to be registered first.
     * Forge registers blocks before block entity types, and the lambda holds the call back until
     * then.
     */
    public static final RegistryObject<BlockEntityType<SoulVomitBlockEntity>> SOUL_VOMIT =
            BLOCK_ENTITIES.register("soul_vomit", () -> BlockEntityType.Builder.m_155273_(
                            SoulVomitBlockEntity::new, ModBlocks.SOUL_VOMIT.get())
                    .m_58966_(null));

    public static final RegistryObject<BlockEntityType<TwistedShriekerBlockEntity>> TWISTED_SHRIEKER =
            BLOCK_ENTITIES.register("twisted_shrieker", () -> BlockEntityType.Builder.m_155273_(
                            TwistedShriekerBlockEntity::new, ModBlocks.TWISTED_SHRIEKER.get())
                    .m_58966_(null));

    private ModBlockEntities() {
    }

    /**
     * Must receive the mod event bus during mod construction, before registration fires, or these
     * RegistryObjects never resolve.
     */
    public static void register(IEventBus eventBus) {
        BLOCK_ENTITIES.register(eventBus);
    }
}
