// Stand-in for Minecraft 1.20.1's net.minecraft.client.resources.sounds.SoundInstance (not the real interface): what a playing sound reports about itself.
package net.minecraft.client.resources.sounds;

import java.util.concurrent.CompletableFuture;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
    enum Attenuation { NONE, LINEAR }
    /** getLocation */
    ResourceLocation m_7904_();
    /** getSound */
    Sound m_5891_();
    /** getSource */
    SoundSource m_8070_();
    /** isLooping */
    boolean m_7775_();
    /** getVolume */
    float m_7769_();
    /** getAttenuation */
    Attenuation m_7438_();
    /** Forge: the audio stream for this sound */
    default CompletableFuture<AudioStream> getStream(SoundBufferLibrary library, Sound sound, boolean looping) { return library.m_120204_(sound.m_119790_(), looping); }
}
