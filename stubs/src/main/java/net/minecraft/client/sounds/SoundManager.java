// Stand-in for Minecraft 1.20.1's net.minecraft.client.sounds.SoundManager (not the real class): the client's entry to the sound engine.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private final SoundEngine engine = new SoundEngine();
    /** play */
    public void m_120367_(SoundInstance sound) { engine.m_120312_(sound); }
    /** stop(SoundInstance) */
    public void m_120399_(SoundInstance sound) { engine.m_120399_(sound); }
    /** stop() */
    public void m_120405_() { engine.m_120401_(); }
    /** isActive */
    public boolean m_120403_(SoundInstance sound) { return engine.m_120305_(sound); }
    /** tick */
    public void m_120389_(boolean paused) { engine.m_120302_(paused); }
    public SoundEngine engine() { return engine; }
}
