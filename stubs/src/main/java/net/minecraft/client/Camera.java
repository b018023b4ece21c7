// Stand-in for Minecraft 1.20.1's net.minecraft.client.Camera (not the real class): the entity the view follows and the fluid the eye is in.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.material.FogType;

public class Camera {
    private Entity entity; private FogType fluid = FogType.NONE;
    /** Points the camera at an entity (the real one sets up from the level each frame). */
    public void setup(Entity entity, FogType fluid) { this.entity = entity; this.fluid = fluid; }
    /** getEntity */
    public Entity m_90592_() { return entity; }
    /** getFluidInCamera */
    public FogType m_167685_() { return fluid; }
}
