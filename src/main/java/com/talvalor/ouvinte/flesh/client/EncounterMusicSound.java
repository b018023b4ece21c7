/*
 * Plays an encounter track on the music channel without positional falloff, with volume and
 * stopping driven from outside through gain and finish.
 */
package com.talvalor.ouvinte.flesh.client;

import com.talvalor.ouvinte.Content;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** A non-spatial music sound used for encounters. */
public final class EncounterMusicSound extends AbstractTickableSoundInstance {
    /**
     * Looping comes from the argument, the attenuation is NONE so the track is heard the same
     * everywhere, and playback starts at 0.8 volume.
     */
    public EncounterMusicSound(String id, boolean looping) {
        super(Content.sound(id), SoundSource.MUSIC, RandomSource.m_216327_());
        this.f_119578_ = looping;
        this.f_119582_ = true;
        this.f_119579_ = 0;
        this.f_119580_ = SoundInstance.Attenuation.NONE;
        this.f_119573_ = 0.8F;
    }

    public void gain(float volume) { this.f_119573_ = volume; }
    public void finish() { this.m_119609_(); }

    /**
     * The empty tick means the sound changes only when gain or finish is called.
     */
    @Override
    public void m_7788_() { }
}
