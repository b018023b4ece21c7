// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.MobType (not the real class): only the members the mod calls.
package net.minecraft.world.entity;

public class MobType {
    public static final MobType f_21640_ = new MobType(), f_21641_ = new MobType(), f_21642_ = new MobType(), f_21643_ = new MobType(), f_21644_ = new MobType();
}
