package com.talvalor.ouvinte.flesh;

/**
 * The consumed world as 4.5 generated it, before the worm nest. WormNestShape is laid over its
 * ground, and WormNest.migrate rewrites the nest region from it to FleshShape.
 */
public final class LegacyFleshShape45 {
    public static int block(int x, int y, int z) { return FleshShape.terrain(x, y, z, true); }
    public static int surface(int x, int z) { return FleshShape.surface(x, z); }
    private LegacyFleshShape45() {}
}
