// Stand-in for Minecraft 1.20.1's net.minecraft.client.Options (not the real class): the camera type, the hidden-HUD flag and sound volumes (every category at full volume: no settings are read here).
package net.minecraft.client;

import net.minecraft.sounds.SoundSource;

public class Options {
    public boolean f_92062_;
    private CameraType cameraType = CameraType.FIRST_PERSON;
    /** getCameraType */
    public CameraType m_92176_() { return cameraType; }
    /** setCameraType */
    public void m_92157_(CameraType type) { cameraType = type; }
    /** getSoundSourceVolume */
    public float m_92147_(SoundSource source) { return 1f; }
}
