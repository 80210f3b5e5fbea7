// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.BlockStateProperties; not the game's code.
package net.minecraft.world.level.block.state.properties;

public class BlockStateProperties {
    public static final BooleanProperty f_61443_ = BooleanProperty.create("lit");
    public static final BooleanProperty f_222996_ = BooleanProperty.create("shrieking");
    public static final BooleanProperty f_61362_ = BooleanProperty.create("waterlogged");
}
