// Stand-in for Forge 47's net.minecraftforge.client.event.ViewportEvent (not the real class): fog colour and distance, camera angles and field of view, asked of listeners each frame.
package net.minecraftforge.client.event;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/**
 * The renderer argument is dropped, so there is no getRenderer() as in Forge. ComputeCameraAngles
 * keeps no yaw (Forge has getYaw and setYaw), ComputeFov drops whether the configured FOV was
 * used, and RenderFog has no fog mode, type or shape.
 */
public abstract class ViewportEvent extends Event {
    private final Camera camera; private final double partialTick;
    protected ViewportEvent(GameRenderer renderer, Camera camera, double partialTick) { this.camera = camera; this.partialTick = partialTick; }
    public Camera getCamera() { return camera; }
    public double getPartialTick() { return partialTick; }

    /** Cancel it to make the distances set here apply. */
    @Cancelable
    public static class RenderFog extends ViewportEvent {
        private float far, near;
        public RenderFog(GameRenderer renderer, Camera camera, double partialTick, float near, float far) { super(renderer, camera, partialTick); this.near = near; this.far = far; }
        public float getFarPlaneDistance() { return far; }
        public float getNearPlaneDistance() { return near; }
        public void setFarPlaneDistance(float distance) { far = distance; }
        public void setNearPlaneDistance(float distance) { near = distance; }
    }
    public static class ComputeFogColor extends ViewportEvent {
        private float red, green, blue;
        public ComputeFogColor(Camera camera, float partialTick, GameRenderer renderer, float red, float green, float blue) { super(renderer, camera, partialTick); this.red = red; this.green = green; this.blue = blue; }
        public float getRed() { return red; }
        public void setRed(float value) { red = value; }
        public float getGreen() { return green; }
        public void setGreen(float value) { green = value; }
        public float getBlue() { return blue; }
        public void setBlue(float value) { blue = value; }
    }
    public static class ComputeCameraAngles extends ViewportEvent {
        private float pitch, roll;
        public ComputeCameraAngles(GameRenderer renderer, Camera camera, double partialTick, float yaw, float pitch, float roll) { super(renderer, camera, partialTick); this.pitch = pitch; this.roll = roll; }
        public float getPitch() { return pitch; }
        public void setPitch(float value) { pitch = value; }
        public float getRoll() { return roll; }
        public void setRoll(float value) { roll = value; }
    }
    public static class ComputeFov extends ViewportEvent {
        private double fov;
        public ComputeFov(GameRenderer renderer, Camera camera, double partialTick, double fov, boolean usedConfiguredFov) { super(renderer, camera, partialTick); this.fov = fov; }
        public double getFOV() { return fov; }
        public void setFOV(double value) { fov = value; }
    }
}
