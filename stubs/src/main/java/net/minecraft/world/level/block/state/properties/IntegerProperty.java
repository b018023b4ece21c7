// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.state.properties.IntegerProperty (not the real class): only the members the mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

public class IntegerProperty extends Property<Integer> {
    private final List<Integer> values = new ArrayList<>();
    public final int f_223001_, f_223002_;
    /**
     * The range is not checked, while Minecraft rejects a negative min or a max not above min.
     */
    protected IntegerProperty(String name, int min, int max) { super(name, Integer.class); f_223001_ = min; f_223002_ = max; for (int i = min; i <= max; i++) values.add(i); }
    public static IntegerProperty m_61631_(String name, int min, int max) { return new IntegerProperty(name, min, max); }
    @Override public Collection<Integer> m_6908_() { return values; }
    @Override public String m_6940_(Integer v) { return v.toString(); }
    @Override public Optional<Integer> m_6215_(String n) { try { int v = Integer.parseInt(n); return values.contains(v) ? Optional.of(v) : Optional.empty(); } catch (NumberFormatException e) { return Optional.empty(); } }
}
