/*
 * Plays a sound event from the ouvinte namespace as a tickable sound whose volume is driven from
 * outside. The constructor picks the category and starting volume from the name and looping flag,
 * gain() then sets the volume directly, and finish() ends the instance. The per-tick hook is
 * empty, so no fading happens in this class itself.
 */
package com.talvalor.ouvinte.flesh.client;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraftforge.registries.ForgeRegistries;

public final class FinalSound448
extends AbstractTickableSoundInstance {
        /**
         * True only for the name olho_musica1_448; it is only stored here.
         */
        final boolean score;
        /**
         * Offset supplied by the caller, 0 through the two-argument constructor; it is only stored
         * here.
         */
        final int elapsed;

        public FinalSound448(String name, boolean looping) {
                this(name, looping, 0);
        }

        public FinalSound448(String name, boolean looping, int elapsed) {
                // Looping sounds and olho_desfecho451 go to MUSIC and everything else to VOICE, so
                // a non-looping olho_desfecho451 still lands in MUSIC.
                super((SoundEvent)ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("ouvinte", name)), looping || name.equals("olho_desfecho451") ? SoundSource.MUSIC : SoundSource.VOICE, RandomSource.m_216327_());
                this.score = name.equals("olho_musica1_448");
                this.elapsed = elapsed;
                this.f_119578_ = looping;
                this.f_119582_ = true;
                this.f_119579_ = 0;
                // With no attenuation, volume does not fall off with distance from the listener.
                this.f_119580_ = SoundInstance.Attenuation.NONE;
                // Looping tracks and the ending start nearly silent and are faded in via gain()
                this.f_119573_ = !looping && !name.equals("olho_desfecho451") ? 1.0f : 0.01f;
        }

        public CompletableFuture<AudioStream> getStream(SoundBufferLibrary library, Sound sound, boolean looping) {
                return library.m_120204_(sound.m_119790_(), looping);
        }

        public void gain(float volume) {
                this.f_119573_ = volume;
        }

        public void finish() {
                this.m_119609_();
        }

        public void m_7788_() {
        }
}
