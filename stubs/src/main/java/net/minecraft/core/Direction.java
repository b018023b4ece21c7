// Stand-in for Minecraft 1.20.1's net.minecraft.core.Direction (not the real class): only the members the mod calls.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;

/**
 * Six directions with unit offsets and horizontal indices.
 */
public enum Direction implements StringRepresentable {
    DOWN(0, -1, 0, -1), UP(0, 1, 0, -1), NORTH(0, 0, -1, 2), SOUTH(0, 0, 1, 0), WEST(-1, 0, 0, 1), EAST(1, 0, 0, 3);
    private final int dx, dy, dz, data2d;
    Direction(int dx, int dy, int dz, int data2d) { this.dx = dx; this.dy = dy; this.dz = dz; this.data2d = data2d; }
    public int m_122429_() { return dx; }
    public int m_122430_() { return dy; }
    public int m_122431_() { return dz; }
    public Vec3i m_122436_() { return new Vec3i(dx, dy, dz); }
    public int m_122411_() { return ordinal(); }
    public int m_122416_() { return data2d; }
    public Axis m_122434_() { return dx != 0 ? Axis.X : dy != 0 ? Axis.Y : Axis.Z; }
    public Direction m_122424_() { return switch (this) { case DOWN -> UP; case UP -> DOWN; case NORTH -> SOUTH; case SOUTH -> NORTH; case WEST -> EAST; case EAST -> WEST; }; }
    public Direction m_122427_() { return switch (this) { case NORTH -> EAST; case EAST -> SOUTH; case SOUTH -> WEST; case WEST -> NORTH; default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this); }; }
    public Direction m_122428_() { return m_122427_().m_122424_(); }
    public float m_122435_() { return (data2d & 3) * 90f; }
    public String m_122433_() { return m_7912_(); }
    @Override public String m_7912_() { return name().toLowerCase(java.util.Locale.ROOT); }
    /**
     * Negative indices differ from the game, which takes the absolute remainder: -1 gives EAST
     * here but UP there.
     */
    public static Direction m_122376_(int i) { return values()[Math.floorMod(i, 6)]; }
    /**
     * Negatives differ too: -1 gives EAST here through floorMod, but WEST in the game.
     */
    public static Direction m_122407_(int i) { for (Direction d : Plane.HORIZONTAL.list) if (d.data2d == Math.floorMod(i, 4)) return d; return NORTH; }
    public static Direction m_122364_(double yRot) { return m_122407_((int) Math.floor(yRot / 90.0 + 0.5) & 3); }
    public static Direction m_122402_(String name) { for (Direction d : values()) if (d.m_7912_().equals(name)) return d; return null; }
    public static Direction m_122372_(int x, int y, int z) { for (Direction d : values()) if (d.dx == x && d.dy == y && d.dz == z) return d; return null; }
    /**
     * A zero vector gives DOWN here, since 0 beats the start value, but NORTH in the game, which
     * starts from the smallest positive float.
     */
    public static Direction m_122366_(double x, double y, double z) { Direction best = NORTH; double m = -Double.MAX_VALUE; for (Direction d : values()) { double v = x * d.dx + y * d.dy + z * d.dz; if (v > m) { m = v; best = d; } } return best; }
    public static Direction m_235672_(RandomSource r) { return values()[r.m_188503_(6)]; }
    public enum Axis implements StringRepresentable, Predicate<Direction> {
        X, Y, Z;
        @Override public String m_7912_() { return name().toLowerCase(java.util.Locale.ROOT); }
        public boolean m_122478_() { return this != Y; }
        public boolean m_122479_() { return this == Y; }
        @Override public boolean test(Direction d) { return d != null && d.m_122434_() == this; }
        public int m_7863_(int x, int y, int z) { return this == X ? x : this == Y ? y : z; }
        public double m_6150_(double x, double y, double z) { return this == X ? x : this == Y ? y : z; }
    }
    public enum Plane implements Iterable<Direction>, Predicate<Direction> {
        HORIZONTAL(List.of(NORTH, EAST, SOUTH, WEST)), VERTICAL(List.of(UP, DOWN));
        final List<Direction> list;
        Plane(List<Direction> list) { this.list = list; }
        @Override public Iterator<Direction> iterator() { return list.iterator(); }
        @Override public boolean test(Direction d) { return list.contains(d); }
        public Direction m_235690_(RandomSource r) { return list.get(r.m_188503_(list.size())); }
        public java.util.stream.Stream<Direction> m_122557_() { return list.stream(); }
    }
}
