// Stand-in for Minecraft 1.20.1's net.minecraft.world.phys.shapes.CollisionContext (not the real class): only the members the mod calls.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    static CollisionContext m_82749_() { return EMPTY; }
    CollisionContext EMPTY = new CollisionContext() {};
}
