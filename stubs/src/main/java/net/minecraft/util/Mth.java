// Stand-in for Minecraft 1.20.1's net.minecraft.util.Mth (not the real class): only the members the mod calls.
package net.minecraft.util;

public final class Mth {
    public static final float f_144830_ = (float) Math.PI * 2;
    /**
     * Computed with Math.sin and Math.cos, whereas the game's versions read a 65536-entry table,
     * so results differ slightly.
     */
    public static float m_14031_(float v) { return (float) Math.sin(v); }
    public static float m_14089_(float v) { return (float) Math.cos(v); }
    public static float m_14116_(float v) { return (float) Math.sqrt(v); }
    public static int m_14107_(double v) { return (int) Math.floor(v); }
    public static int m_14143_(float v) { return (int) Math.floor(v); }
    public static int m_14045_(int v, int lo, int hi) { return Math.min(Math.max(v, lo), hi); }
    public static float m_14036_(float v, float lo, float hi) { return v < lo ? lo : Math.min(v, hi); }
    public static double m_14008_(double v, double lo, double hi) { return v < lo ? lo : Math.min(v, hi); }
    public static double m_14136_(double y, double x) { return Math.atan2(y, x); }
    public static float m_14177_(float d) { float r = d % 360f; if (r >= 180f) r -= 360f; if (r < -180f) r += 360f; return r; }
    public static double m_14175_(double d) { double r = d % 360d; if (r >= 180d) r -= 360d; if (r < -180d) r += 360d; return r; }
    public static float m_14179_(float t, float a, float b) { return a + t * (b - a); }
    public static double m_14139_(double t, double a, double b) { return a + t * (b - a); }
    public static float m_14154_(float v) { return Math.abs(v); }
    public static int m_14040_(int v) { return Math.abs(v); }
    public static double m_184648_(double x, double z) { return Math.sqrt(x * x + z * z); }
    public static float m_14148_(float from, float to, float step) { float d = m_14177_(to - from); return from + m_14036_(d, -step, step); }
    public static int m_14167_(int v) { int r = v - 1; r |= r >> 1; r |= r >> 2; r |= r >> 4; r |= r >> 8; r |= r >> 16; return r + 1; }
    public static float m_14187_(float t) { return t * t * (3 - 2 * t); }
    public static double m_144952_(double v) { return v * v; }
    public static float m_14207_(float v) { return v * v; }
    /**
     * When lo exceeds hi this returns lo, whereas the game's version passes a non-positive bound
     * to nextInt and throws.
     */
    public static int m_216271_(RandomSource r, int lo, int hi) { return lo >= hi ? lo : r.m_188503_(hi - lo + 1) + lo; }
    public static float m_216283_(RandomSource r, float lo, float hi) { return lo >= hi ? lo : r.m_188501_() * (hi - lo) + lo; }
    private Mth() {}
}
