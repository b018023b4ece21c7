/*
 * An ambient sound whose volume is driven from outside: gain overwrites the volume and finish
 * stops it, while the per-tick hook leaves everything unchanged.
 */
package com.talvalor.ouvinte.flesh.client;

import com.talvalor.ouvinte.Content;

import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public final class CastleAmbientSound56 extends AbstractTickableSoundInstance {

    public CastleAmbientSound56(String sound, boolean looping) {
        super(Content.sound(sound), SoundSource.AMBIENT, RandomSource.m_216327_());
        this.f_119578_ = looping;
        this.f_119582_ = true;
        this.f_119579_ = 0;
        // No distance attenuation, so loudness does not depend on where the listener stands.
        this.f_119580_ = SoundInstance.Attenuation.NONE;
        // Starting volume; gain later overwrites this same field.
        this.f_119573_ = 0.8F;
    }

    /**
     * Ticking changes nothing, so the volume moves only when gain is called.
     */
    @Override
    public void m_7788_() {
    }

    public void gain(float value) {
        this.f_119573_ = value;
    }

    public void finish() {
        m_119609_();
    }
}
