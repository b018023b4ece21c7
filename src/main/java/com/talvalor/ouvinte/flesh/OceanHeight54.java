/*
 * Finds a column's surface height by scanning down from the realm height minus one, capped at 255.
 * It returns one above the first opaque state, or 0 if none is found; an opaque block at y=40
 * gives 41.
 */
package com.talvalor.ouvinte.flesh;

import java.util.function.Predicate;

public final class OceanHeight54 {
    public static int baseHeight(int x, int z, Object access) {
        Predicate<Object> opaque = (Predicate<Object>) Reflect.call(access, "m_64299_|isOpaque");
        for (int y = Math.min(255, OceanRealm54.height(x, z) - 1); y >= 0; y--)
            if (opaque.test(OceanRealm54.state(x, y, z))) return y + 1;
        return 0;
    }
    private OceanHeight54() {}
}
