// Stand-in for Minecraft 1.20.1's net.minecraft.client.resources.sounds.TickableSoundInstance (not the real interface): a sound ticked while it plays.
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
    /** isStopped */
    boolean m_7801_();
    /** tick */
    void m_7788_();
}
