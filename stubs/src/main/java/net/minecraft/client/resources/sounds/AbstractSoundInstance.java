// Stand-in for Minecraft 1.20.1's net.minecraft.client.resources.sounds.AbstractSoundInstance (not the real class): the fields a sound instance is made of.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected Sound f_119570_;
    protected final SoundSource f_119571_;
    protected final ResourceLocation f_119572_;
    protected float f_119573_ = 1;
    protected boolean f_119578_, f_119582_;
    protected int f_119579_;
    protected SoundInstance.Attenuation f_119580_ = SoundInstance.Attenuation.LINEAR;
    protected AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) { this(sound.m_11660_(), source, random); }
    /**
     * The random source is ignored and the sound is built at once; the real class sets it only
     * when the sound is resolved.
     */
    protected AbstractSoundInstance(ResourceLocation location, SoundSource source, RandomSource random) { f_119572_ = location; f_119571_ = source; f_119570_ = new Sound(location); }
    public ResourceLocation m_7904_() { return f_119572_; }
    public Sound m_5891_() { return f_119570_; }
    public SoundSource m_8070_() { return f_119571_; }
    public boolean m_7775_() { return f_119578_; }
    public float m_7769_() { return f_119573_; }
    public SoundInstance.Attenuation m_7438_() { return f_119580_; }
    @Override public String toString() { return "SoundInstance[" + f_119572_ + "]"; }
}
