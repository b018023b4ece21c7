/*
 * A looping music-category sound, one per combat phase, chosen by appending the phase number to
 * mother_combat_. Its owner sets the level with gain and stops it with finish.
 */
package com.talvalor.ouvinte.flesh.client;

import com.talvalor.ouvinte.Content;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** A looping music stem whose volume is driven by its owner. */
public final class MotherMusicLoop extends AbstractTickableSoundInstance {
    public MotherMusicLoop(int phase){
        super(Content.sound("mother_combat_"+phase),SoundSource.MUSIC,RandomSource.m_216327_());
        // f_119573_ starts at .001 and is the field that gain overwrites. Attenuation.NONE keeps
        // the loudness from depending on listener distance.
        f_119578_=true; f_119582_=true; f_119579_=0; f_119580_=SoundInstance.Attenuation.NONE; f_119573_=.001F;
    }
    public void gain(float requested){f_119573_=requested;}
    public void finish(){m_119609_();}
    @Override public void m_7788_(){}
}
