// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.navigation.PathNavigation (not the real class): paths are straight lines, not reachable where the mob's box meets a block; the mob walks them through its MoveControl.
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;

public abstract class PathNavigation {
    protected final Mob f_26494_; protected final Level f_26495_; protected Path f_26496_; protected double f_26497_; protected float f_26505_ = 1;
    private boolean canFloat; private Entity following;
    public PathNavigation(Mob mob, Level level) { f_26494_ = mob; f_26495_ = level; }
    /**
     * Vanilla runs a pathfinder, honours accuracy and may return null; this always gives a
     * straight line, e.g. (0,64,0) to (3,64,1) yields nodes (1,64,0), (2,64,0), (3,64,1).
     */
    public Path m_7864_(BlockPos target, int accuracy) {
        List<Node> nodes = new ArrayList<>(); BlockPos from = f_26494_.m_20183_();
        int steps = Math.max(Math.abs(target.m_123341_() - from.m_123341_()), Math.max(Math.abs(target.m_123342_() - from.m_123342_()), Math.abs(target.m_123343_() - from.m_123343_())));
        for (int i = 1; i <= steps; i++) nodes.add(new Node(from.m_123341_() + (target.m_123341_() - from.m_123341_()) * i / steps, from.m_123342_() + (target.m_123342_() - from.m_123342_()) * i / steps, from.m_123343_() + (target.m_123343_() - from.m_123343_()) * i / steps));
        // The line is not a route where the mob's box, stood on a node, meets a block's collision shape.
        boolean clear = true; double w = f_26494_.m_20205_() / 2, h = f_26494_.m_20206_();
        for (Node n : nodes) clear = clear && f_26495_.m_45772_(new net.minecraft.world.phys.AABB(n.f_77271_ + .5 - w, n.f_77272_, n.f_77273_ + .5 - w, n.f_77271_ + .5 + w, n.f_77272_ + h, n.f_77273_ + .5 + w).m_82406_(1e-3));
        return new Path(nodes, target, clear);
    }
    public Path m_26524_(double x, double y, double z, int accuracy) { return m_7864_(BlockPos.m_274561_(x, y, z), accuracy); }
    public Path m_6570_(Entity e, int accuracy) { return m_7864_(e.m_20183_(), accuracy); }
    public boolean m_26519_(double x, double y, double z, double speed) { following = null; return m_26536_(m_26524_(x, y, z, 1), speed); }
    public boolean m_5624_(Entity e, double speed) { boolean ok = m_26536_(m_6570_(e, 1), speed); following = e; return ok; }
    /**
     * Vanilla returns false for a path that is already done or has no nodes; here any non-null
     * path counts as started.
     */
    public boolean m_26536_(Path path, double speed) { f_26496_ = path; f_26497_ = speed; return path != null; }
    public Path m_26570_() { return f_26496_; }
    public boolean m_26571_() { return f_26496_ == null || f_26496_.m_77392_(); }
    public boolean m_26572_() { return !m_26571_(); }
    public void m_26573_() { f_26496_ = null; following = null; }
    public void m_26517_(double speed) { f_26497_ = speed; }
    public void m_7008_(boolean canFloat) { this.canFloat = canFloat; }
    public boolean m_26576_() { return canFloat; }
    public BlockPos m_26567_() { return f_26496_ == null ? null : f_26496_.m_77406_(); }
    public void m_7638_() {
        if (m_26571_()) return;
        // Vanilla keeps the path it made for an entity; here it is rebuilt whenever the followed
        // entity leaves the path's target block.
        if (following != null && following.m_6084_() && !following.m_20183_().equals(f_26496_.m_77406_())) f_26496_ = m_6570_(following, 1);
        while (!f_26496_.m_77392_()) {
            Node n = f_26496_.m_77401_();
            double dx = n.f_77271_ + .5 - f_26494_.m_20185_(), dz = n.f_77273_ + .5 - f_26494_.m_20189_();
            if (dx * dx + dz * dz < .25 && Math.abs(n.f_77272_ - f_26494_.m_20186_()) < 1.1) f_26496_.m_77374_(); else break;
        }
        if (f_26496_.m_77392_()) { f_26496_ = null; return; }
        Node n = f_26496_.m_77401_();
        f_26494_.m_21566_().m_6849_(n.f_77271_ + .5, n.f_77272_, n.f_77273_ + .5, f_26497_);
    }
}
