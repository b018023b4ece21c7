// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.pathfinder.Path (not the real class): a list of nodes and the index of the next one.
package net.minecraft.world.level.pathfinder;

import java.util.List;
import net.minecraft.core.BlockPos;

public class Path {
    private final List<Node> nodes; private final BlockPos target; private final boolean reached; private int next;
    public Path(List<Node> nodes, BlockPos target, boolean reached) { this.nodes = nodes; this.target = target; this.reached = reached; }
    public void m_77374_() { next++; }
    public boolean m_77392_() { return next >= nodes.size(); }
    public Node m_77395_() { return nodes.isEmpty() ? null : nodes.get(nodes.size() - 1); }
    public Node m_77375_(int i) { return nodes.get(i); }
    public int m_77398_() { return nodes.size(); }
    public int m_77399_() { return next; }
    public void m_77393_(int i) { next = i; }
    public Node m_77401_() { return nodes.get(next); }
    public BlockPos m_77406_() { return target; }
    public boolean m_77403_() { return reached; }
}
