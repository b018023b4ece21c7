package com.talvalor.ouvinte.flesh;

/**
 * The consumed world as 4.1 generated it: the same ground, heart, refuge and ruins, without the
 * tunnels of 4.2. TerrainMigration42 replaces what is left of it with FleshShape.
 */
public final class LegacyFleshShape41 {
    public static int block(int x, int y, int z) { return FleshShape.terrain(x, y, z, false); }
    private LegacyFleshShape41() {}
}
