// Stand-in for Mojang's com.mojang.math.Axis; not Mojang's code.
package com.mojang.math;

import org.joml.Quaternionf;

// A rotation axis; m_252977_ gives the rotation by the given degrees about it.
@FunctionalInterface
public interface Axis {
    Axis f_252529_ = radians -> new Quaternionf().rotationX(radians); // +X
    Axis f_252436_ = radians -> new Quaternionf().rotationY(radians); // +Y
    Axis f_252403_ = radians -> new Quaternionf().rotationZ(radians); // +Z

    Quaternionf rotation(float radians);

    default Quaternionf m_252977_(float degrees) {
        return rotation(degrees * ((float) Math.PI / 180.0F));
    }
}
