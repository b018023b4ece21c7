// Stand-in for Minecraft 1.20.1's net.minecraft.client.resources.sounds.Sound (not the real class): one sound file of a sound event.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public class Sound {
    private final ResourceLocation location;
    public Sound(ResourceLocation location) { this.location = location; }
    /** getPath: sounds/<path>.ogg */
    public ResourceLocation m_119790_() { return new ResourceLocation(location.m_135827_(), "sounds/" + location.m_135815_() + ".ogg"); }
}
