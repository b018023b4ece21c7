package com.talvalor.ouvinte.flesh;

/**
 * Central scale and reach table for the large predators.
 */
public final class LeviathSize541 {
    public static final float SCALE = 3.0F;
    /**
     * With SCALE 3: WIDTH 16.5, HEIGHT 15, HEAD_CENTER 7.5 and RECOVERY_RANGE 10.5.
     */
    public static final float WIDTH = 5.5F * SCALE;
    public static final float HEIGHT = 5.0F * SCALE;
    public static final double HEAD_CENTER = 2.5 * SCALE;
    public static final double RECOVERY_RANGE = 3.5 * SCALE;

    /** Model scale for the given creature kind. */
    public static float modelScale(String kind) {
        return "leviath".equals(kind) ? SCALE
                : "mosasaurus".equals(kind) || "megalodon".equals(kind) ? 2F : 1F;
    }

    /** Whether the first entity's box, inflated by the margin, overlaps the second's. */
    public static boolean touchesHead(Object leviath, Object player, double margin) {
        // This tests the whole bounding box, not a separate head region.
        Object head = Reflect.call(Reflect.call(leviath, "m_20191_|getBoundingBox"),
                "m_82400_|inflate", margin);
        return Boolean.TRUE.equals(Reflect.call(head, "m_82381_|intersects",
                Reflect.call(player, "m_20191_|getBoundingBox")));
    }

    /** Culling box widened for the large kinds; other kinds keep the given box. */
    public static Object cullingBox(Object entity, Object box) {
        String kind = NativeFlesh.kind(entity);
        if ("leviath".equals(kind)) {
            // Inflation is per side, so a leviath's box grows by 130 in x and z and 46 in y.
            return Reflect.call(box, "m_82377_|inflate", 65D, 23D, 65D);
        }
        if ("mosasaurus".equals(kind)) {
            return Reflect.call(box, "m_82377_|inflate", 40D, 16D, 40D);
        }
        if ("megalodon".equals(kind)) {
            return Reflect.call(box, "m_82377_|inflate", 32D, 14D, 32D);
        }
        return box;
    }

    private LeviathSize541() { }
}
