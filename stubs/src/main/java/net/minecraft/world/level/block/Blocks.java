// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks; not the game's code.
package net.minecraft.world.level.block;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SculkShriekerBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

// The vanilla blocks the project names. Ids come from the project's own comments where it gives them.
public class Blocks {
    // air
    public static final Block f_50016_ = register("air", new Block(Properties.m_284310_().m_60910_().m_222994_()));
    // stone
    public static final Block f_50069_ = register("stone", new Block(Properties.m_284310_().m_60913_(1.5F, 6.0F).m_60999_()));
    // obsidian
    public static final Block f_50080_ = register("obsidian", new Block(Properties.m_284310_().m_60913_(50.0F, 1200.0F).m_60999_()));
    // soul fire
    public static final Block f_50084_ = register("soul_fire", new BaseFireBlock(Properties.m_284310_().m_60910_().m_222994_().m_60953_(state -> 10)));
    // the block a wraithlight lantern copies its settings from
    public static final Block f_50682_ = new Block(Properties.m_284310_().m_60913_(3.5F, 3.5F).m_60999_().m_60953_(state -> 15).m_60955_());
    // the block a deepslate brazier copies its settings from
    public static final Block f_152593_ = new Block(Properties.m_284310_().m_60913_(3.5F, 6.0F).m_60999_());
    // sculk
    public static final Block f_220855_ = register("sculk", new Block(Properties.m_284310_().m_60913_(0.2F, 0.2F)));
    // sculk vein
    public static final Block f_220856_ = register("sculk_vein", new Block(Properties.m_284310_().m_60910_().m_60913_(0.2F, 0.2F)));
    // sculk catalyst
    public static final Block f_220857_ = register("sculk_catalyst", new Block(Properties.m_284310_().m_60913_(3.0F, 3.0F)));
    // sculk sensor
    public static final Block f_152500_ = register("sculk_sensor", new Block(Properties.m_284310_().m_60913_(1.5F, 1.5F)));
    // calibrated sculk sensor
    public static final Block f_276595_ = register("calibrated_sculk_sensor", new Block(Properties.m_284310_().m_60913_(1.5F, 1.5F)));
    // sculk shrieker: shrieks, then its block entity responds when the shriek ends
    public static final Block f_220858_ = register("sculk_shrieker", new BaseEntityBlock(Properties.m_284310_().m_60913_(3.0F, 3.0F)) {
        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            // The game's shrieker also has a can_summon property; without it any shrieker here may
            // summon a warden.
            builder.m_61104_(BlockStateProperties.f_222996_, BlockStateProperties.f_61362_);
        }

        @Nullable
        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            return new SculkShriekerBlockEntity(pos, state);
        }

        @Override
        public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
            if (state.m_61143_(BlockStateProperties.f_222996_)) {
                level.m_7731_(pos, state.m_61124_(BlockStateProperties.f_222996_, false), 3);
                if (level.m_7702_(pos) instanceof SculkShriekerBlockEntity shrieker) {
                    shrieker.tryRespond(level);
                }
            }
        }
    });

    private static Block register(String name, Block block) {
        return BuiltInRegistries.BLOCK.register(new ResourceLocation("minecraft", name), block);
    }
}
