// Stand-in for Minecraft 1.20.1's net.minecraft.client.sounds.SoundEngine (not the real class): the sounds now playing; starting or stopping one prints it, nothing is heard.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.common.MinecraftForge;

public class SoundEngine {
    private final List<SoundInstance> playing = new ArrayList<>();
    private static String kind(SoundInstance sound) { return sound.m_8070_() == SoundSource.MUSIC || sound.m_8070_() == SoundSource.RECORDS ? "music" : "sound"; }
    /** play: listeners of PlaySoundEvent may replace the sound or set it to null */
    public void m_120312_(SoundInstance sound) {
        PlaySoundEvent event = new PlaySoundEvent(this, sound);
        MinecraftForge.EVENT_BUS.post(event);
        SoundInstance played = event.getSound();
        if (played == null || played instanceof TickableSoundInstance t && t.m_7801_()) return;
        playing.add(played);
        host.Log.print(kind(played), "play " + played.m_7904_() + " (" + played.m_8070_().name().toLowerCase() + (played.m_7775_() ? ", looping" : "") + ")");
    }
    /** stop */
    public void m_120399_(SoundInstance sound) { if (playing.remove(sound)) host.Log.print(kind(sound), "stop " + sound.m_7904_()); }
    /** stopAll */
    public void m_120401_() { for (SoundInstance s : List.copyOf(playing)) m_120399_(s); }
    /** isActive */
    public boolean m_120305_(SoundInstance sound) { return playing.contains(sound); }
    /** tick: ticks tickable sounds and drops those that stopped (no audio here, so a tickable one plays until it stops itself); any other sound that does not loop ends after one tick */
    public void m_120302_(boolean paused) {
        if (paused) return;
        for (SoundInstance s : List.copyOf(playing)) {
            if (s instanceof TickableSoundInstance t) { t.m_7788_(); if (t.m_7801_()) m_120399_(s); }
            else if (!s.m_7775_()) m_120399_(s);
        }
    }
    public List<SoundInstance> playing() { return List.copyOf(playing); }
}
