// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.player.Abilities (not the real class): only the members the mod calls.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean f_35934_, f_35935_, f_35936_, f_35937_, f_35938_ = true;
    private float flyingSpeed = .05f, walkingSpeed = .1f;
    public float m_35942_() { return flyingSpeed; }
    public float m_35947_() { return walkingSpeed; }
}
