// Stand-in for Minecraft 1.20.1's net.minecraft.client.multiplayer.PlayerInfo (not the real class): a listed player's skin and arm model (the defaults for their UUID; no skins are fetched).
package net.minecraft.client.multiplayer;

import java.util.UUID;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;

public class PlayerInfo {
    private final UUID id;
    public PlayerInfo(UUID id) { this.id = id; }
    /** getSkinLocation */
    public ResourceLocation m_105337_() { return DefaultPlayerSkin.m_118627_(id); }
    /** getModelName */
    public String m_105336_() { return DefaultPlayerSkin.m_118629_(id); }
}
