// Stand-in for Minecraft's net.minecraft.world.phys.shapes.VoxelShape; not the game's code.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

// A shape is a list of boxes in block-local coordinates (0..1).
public class VoxelShape {
    private final List<AABB> boxes;

    public VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean m_83281_() {
        return boxes.isEmpty();
    }

    // the highest coordinate along an axis (negative infinity when empty)
    public double m_83297_(Direction.Axis axis) {
        double max = Double.NEGATIVE_INFINITY;
        for (AABB box : boxes) {
            max = Math.max(max, switch (axis) {
                case X -> box.f_82291_;
                case Y -> box.f_82292_;
                case Z -> box.f_82293_;
            });
        }
        return max;
    }

    public List<AABB> boxes() {
        return boxes;
    }

    // the boxes moved to a block position, in world coordinates
    public List<AABB> boxesAt(BlockPos pos) {
        List<AABB> moved = new ArrayList<>();
        for (AABB box : boxes) {
            moved.add(box.m_82386_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()));
        }
        return moved;
    }
}
