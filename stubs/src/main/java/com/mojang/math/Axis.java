// Stand-in for Minecraft 1.20.1's com.mojang.math.Axis (not the real class): rotations about the six signed axes, as JOML quaternions.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    Axis f_252436_ = a -> new Quaternionf().rotationY(a);
    Axis f_252403_ = a -> new Quaternionf().rotationZ(a);

    /** rotation(radians) */
    Quaternionf m_252961_(float radians);
    /** rotationDegrees */
    default Quaternionf m_252977_(float degrees) { return m_252961_((float) Math.toRadians(degrees)); }
}
