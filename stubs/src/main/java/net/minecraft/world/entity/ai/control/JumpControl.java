// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.control.JumpControl (not the real class): only the members the mod calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class JumpControl {
    protected final Mob f_24897_; protected boolean f_24898_;
    public JumpControl(Mob mob) { f_24897_ = mob; }
    public void m_24901_() { f_24898_ = true; }
    public void m_8124_() { if (f_24898_ && f_24897_.m_20096_()) f_24897_.m_20334_(f_24897_.m_20184_().f_82479_, .42, f_24897_.m_20184_().f_82481_); f_24898_ = false; }
}
