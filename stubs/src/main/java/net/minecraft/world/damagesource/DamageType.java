// Stand-in for Minecraft 1.20.1's net.minecraft.world.damagesource.DamageType (not the real class): only the members the mod calls.
package net.minecraft.world.damagesource;

public record DamageType(String f_268677_, float f_268474_) {
    public DamageType(String msgId) { this(msgId, 0.1f); }
    public String f_268677_() { return f_268677_; }
}
