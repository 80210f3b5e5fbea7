// Stand-in for Minecraft's net.minecraft.util.Mth; not the game's code.
package net.minecraft.util;

// Plain math helpers, named as the project calls them.
public final class Mth {
    // clamp (double)
    public static double m_14008_(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    // clamp (float)
    public static float m_14036_(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    // clamp (int)
    public static int m_14045_(int value, int min, int max) {
        return value < min ? min : Math.min(value, max);
    }

    // sin
    public static float m_14031_(float radians) {
        // The game reads sine and cosine from a lookup table, so its values can differ slightly
        // from these.
        return (float) Math.sin(radians);
    }

    // cos
    public static float m_14089_(float radians) {
        return (float) Math.cos(radians);
    }

    // sqrt
    public static float m_14116_(float value) {
        return (float) Math.sqrt(value);
    }

    // atan2(y, x)
    public static double m_14136_(double y, double x) {
        return Math.atan2(y, x);
    }

    // floor (double)
    public static int m_14107_(double value) {
        return (int) Math.floor(value);
    }

    // floor (float)
    public static int m_14143_(float value) {
        return (int) Math.floor(value);
    }

    // ceil (double)
    public static int m_14165_(double value) {
        return (int) Math.ceil(value);
    }

    // ceil (float)
    public static int m_14167_(float value) {
        return (int) Math.ceil(value);
    }

    // lerp (float): start + delta * (end - start)
    public static float m_14179_(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    // lerp (double)
    public static double m_14139_(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    // wrap degrees into [-180, 180)
    public static float m_14177_(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) {
            wrapped -= 360.0F;
        }
        if (wrapped < -180.0F) {
            wrapped += 360.0F;
        }
        return wrapped;
    }

    // lerp between two angles in degrees along the shorter way
    public static float m_14189_(float delta, float start, float end) {
        return start + delta * m_14177_(end - start);
    }

    // random int in [min, max]
    public static int m_216287_(RandomSource random, int min, int max) {
        return random.m_188503_(max - min + 1) + min;
    }
}
