/*
 * Registers the mod's five blocks through one DeferredRegister, each from a supplier so that
 * construction waits for Forge's block registration. Most of them copy properties from a vanilla
 * block and override some of them. Light level is given as a function of block state, and the two
 * braziers share one class, told apart by a boolean argument. ModItems and ModBlockEntities call
 * get() on these entries later.
 */
package com.yd2.ydtwo.registry;

import com.yd2.ydtwo.block.DeepslateBrazierBlock;
import com.yd2.ydtwo.block.SoulVomitBlock;
import com.yd2.ydtwo.block.TwistedShriekerBlock;
import com.yd2.ydtwo.block.WraithlightLanternBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModBlocks {
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "ydtwo");

    public static final RegistryObject<Block> SOUL_VOMIT =
            BLOCKS.register("soul_vomit", SoulVomitBlock::new);

    public static final RegistryObject<Block> WRAITHLIGHT_LANTERN =
            BLOCKS.register("wraithlight_lantern", () -> new WraithlightLanternBlock(
                    BlockBehaviour.Properties.m_60926_(Blocks.f_50682_)
                            .m_60953_(state -> 0)));

    public static final RegistryObject<Block> DEEPSLATE_BRAZIER =
            BLOCKS.register("deepslate_brazier", () -> new DeepslateBrazierBlock(
                    BlockBehaviour.Properties.m_60926_(Blocks.f_152593_)
                            .m_60918_(SoundType.f_154677_)
                            .m_60955_()
                            .m_60953_(state -> state.m_61143_(DeepslateBrazierBlock.LIT) ? 15 : 0),
                    false));

    public static final RegistryObject<Block> SOUL_DEEPSLATE_BRAZIER =
            BLOCKS.register("soul_deepslate_brazier", () -> new DeepslateBrazierBlock(
                    BlockBehaviour.Properties.m_60926_(Blocks.f_152593_)
                            .m_60918_(SoundType.f_154677_)
                            .m_60955_()
                            .m_60953_(state -> state.m_61143_(DeepslateBrazierBlock.LIT) ? 10 : 0),
                    true));

    public static final RegistryObject<Block> TWISTED_SHRIEKER =
            BLOCKS.register("twisted_shrieker", () -> new TwistedShriekerBlock(
                    BlockBehaviour.Properties.m_284310_()
                            .m_284180_(MapColor.f_283927_)
                            .m_60913_(55.0f, 3_600_000.0f)
                            .m_60918_(SoundType.f_222475_)
                            .m_60999_()
                            .m_60955_()
                            .m_222994_()
                            .m_278166_(PushReaction.BLOCK)));

    private ModBlocks() {
    }

    public static void register(IEventBus eventBus) {
        BLOCKS.register(eventBus);
    }
}
