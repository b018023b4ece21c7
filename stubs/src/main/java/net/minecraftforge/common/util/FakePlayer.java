// Stand-in for Forge 47's net.minecraftforge.common.util.FakePlayer (not the real class): a server player with no client behind it.
package net.minecraftforge.common.util;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class FakePlayer extends ServerPlayer {
    public FakePlayer(ServerLevel level, GameProfile name) { super(level.m_7654_(), level, name); }
    /** tick: no connection ticks a fake player, so it does not tick (no PlayerTickEvent) even in a level. */
    @Override public void m_8119_() {}
}
