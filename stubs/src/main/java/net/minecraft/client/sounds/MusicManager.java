// Stand-in for Minecraft 1.20.1's net.minecraft.client.sounds.MusicManager (not the real class): the vanilla background track, if one is playing.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class MusicManager {
    private final SoundManager sounds;
    public SoundInstance f_120179_;
    public MusicManager(SoundManager sounds) { this.sounds = sounds; }
    /** Starts a vanilla track (the real manager picks one by situation). */
    public void start(SoundInstance track) { m_120186_(); f_120179_ = track; sounds.m_120367_(track); }
    /** stopPlaying */
    public void m_120186_() { if (f_120179_ != null) { sounds.m_120399_(f_120179_); f_120179_ = null; } }
}
