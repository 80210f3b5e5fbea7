// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState; not the game's code.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

// One combination of property values of a block; states are interned by the block's StateDefinition.
public class BlockState {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = values;
    }

    public Block m_60734_() {
        return owner;
    }

    public boolean m_60713_(Block block) {
        return owner == block;
    }

    public boolean m_204336_(TagKey<Block> tag) {
        return owner.isInTag(tag);
    }

    /**
     * Only the one registered air block counts as air here, while Minecraft also treats cave air
     * and void air as air.
     */
    public boolean m_60795_() {
        return owner == Blocks.f_50016_;
    }

    /**
     * A block counts as having a block entity only if it extends BaseEntityBlock, whereas
     * Minecraft accepts any block implementing EntityBlock.
     */
    public boolean m_155947_() {
        return owner instanceof net.minecraft.world.level.block.BaseEntityBlock;
    }

    public boolean m_61138_(Property<?> property) {
        return values.containsKey(property);
    }

    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        }
        @SuppressWarnings("unchecked")
        T cast = (T) value;
        return cast;
    }

    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        }
        if (!property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
        }
        if (values.get(property).equals(value)) {
            return this;
        }
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return owner.getStateDefinition().stateFor(changed);
    }

    public Map<Property<?>, Comparable<?>> getValues() {
        return values;
    }

    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
        return owner.m_5939_(this, level, pos, new EntityCollisionContext(null));
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, Entity entity) {
        return owner.m_5939_(this, level, pos, new EntityCollisionContext(entity));
    }

    public float m_60800_(BlockGetter level, BlockPos pos) {
        return owner.properties().destroyTime();
    }

    public RenderShape m_60799_() {
        return owner.m_7514_(this);
    }

    public boolean m_60710_(LevelReader level, BlockPos pos) {
        return owner.m_7898_(this, level, pos);
    }

    public FluidState m_60819_() {
        return owner.m_5888_(this);
    }

    public int getLightEmission(BlockGetter level, BlockPos pos) {
        return owner.getLightEmission(this, level, pos);
    }

    public boolean canEntityDestroy(BlockGetter level, BlockPos pos, Entity entity) {
        return owner.canEntityDestroy(this, level, pos, entity);
    }

    // a number per position, used to vary rendering (plain: a hash of the coordinates)
    public long m_60726_(BlockPos pos) {
        // For (1, 2, 3) this gives (1*31 + 2)*31 + 3 = 1026, and neighbouring positions give close
        // numbers, unlike Minecraft's bit-mixing seed.
        return ((long) pos.m_123341_() * 31L + pos.m_123342_()) * 31L + pos.m_123343_();
    }

    // true when one collision box covers the whole given face of the block
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) {
        final double eps = 1.0E-7D;
        // A face filled only by several boxes together is not full here, whereas Minecraft tests
        // the combined face of the block's support shape.
        for (AABB box : m_60812_(level, pos).boxes()) {
            boolean full = switch (face) {
                case UP -> box.f_82292_ >= 1 - eps && covers(box.f_82288_, box.f_82291_) && covers(box.f_82290_, box.f_82293_);
                case DOWN -> box.f_82289_ <= eps && covers(box.f_82288_, box.f_82291_) && covers(box.f_82290_, box.f_82293_);
                case NORTH -> box.f_82290_ <= eps && covers(box.f_82288_, box.f_82291_) && covers(box.f_82289_, box.f_82292_);
                case SOUTH -> box.f_82293_ >= 1 - eps && covers(box.f_82288_, box.f_82291_) && covers(box.f_82289_, box.f_82292_);
                case WEST -> box.f_82288_ <= eps && covers(box.f_82289_, box.f_82292_) && covers(box.f_82290_, box.f_82293_);
                case EAST -> box.f_82291_ >= 1 - eps && covers(box.f_82289_, box.f_82292_) && covers(box.f_82290_, box.f_82293_);
            };
            if (full) {
                return true;
            }
        }
        return false;
    }

    private static boolean covers(double min, double max) {
        return min <= 1.0E-7D && max >= 1 - 1.0E-7D;
    }

    @Override
    public String toString() {
        return owner + (values.isEmpty() ? "" : values.toString());
    }
}
