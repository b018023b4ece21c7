// Stand-in for Forge 47's net.minecraftforge.client.event.sound.PlaySoundEvent (not the real class): a sound about to play; listeners may swap it or set it to null to silence it.
package net.minecraftforge.client.event.sound;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundEngine;
import net.minecraftforge.eventbus.api.Event;

public class PlaySoundEvent extends Event {
    private SoundInstance sound;
    public PlaySoundEvent(SoundEngine engine, SoundInstance sound) { this.sound = sound; }
    public SoundInstance getSound() { return sound; }
    public void setSound(SoundInstance value) { sound = value; }
}
