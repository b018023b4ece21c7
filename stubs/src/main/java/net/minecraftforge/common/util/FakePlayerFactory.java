// Stand-in for Forge 47's net.minecraftforge.common.util.FakePlayerFactory (not the real class): one FakePlayer per level and profile, kept until the level unloads.
package net.minecraftforge.common.util;

import com.mojang.authlib.GameProfile;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.server.level.ServerLevel;

public class FakePlayerFactory {
    private record Key(ServerLevel level, GameProfile profile) {}
    private static final Map<Key, FakePlayer> FAKE_PLAYERS = new ConcurrentHashMap<>();
    public static FakePlayer get(ServerLevel level, GameProfile profile) { return FAKE_PLAYERS.computeIfAbsent(new Key(level, profile), k -> new FakePlayer(k.level, k.profile)); }
    public static void unloadLevel(ServerLevel level) { FAKE_PLAYERS.keySet().removeIf(k -> k.level == level); }
}
