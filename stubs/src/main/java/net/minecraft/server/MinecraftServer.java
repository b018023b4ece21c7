// Stand-in for Minecraft 1.20.1's net.minecraft.server.MinecraftServer (not the real class): only the members the mod calls, plus what the stand-in launcher needs to build and tick it.
package net.minecraft.server;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.CommandStorage;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.LogicalSide;

public class MinecraftServer implements CommandSource {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Map<UUID, Integer> permissions = new HashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private Commands commands = new Commands();
    private CommandStorage commandStorage;
    private GameProfile singleplayerProfile;
    private int tickCount;
    private boolean running = true;
    private Thread serverThread = Thread.currentThread();
    private final java.util.Queue<Runnable> pendingTasks = new java.util.concurrent.ConcurrentLinkedQueue<>();

    /** A single-player server when the host profile is given (null for a dedicated one). */
    public MinecraftServer(GameProfile singleplayerProfile) { this.singleplayerProfile = singleplayerProfile; }

    /** Not in Minecraft: the launcher adds each level it builds, under the level's dimension key. */
    public void addLevel(ServerLevel level) { levels.put(level.m_46472_(), level); }
    /** Not in Minecraft: the launcher grants an operator level (0-4) to a player. */
    public void setPermissionLevel(UUID player, int level) { permissions.put(player, level); }

    /** overworld */
    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }
    /** getLevel */
    public ServerLevel m_129880_(ResourceKey<Level> dimension) { return levels.get(dimension); }
    /** levelKeys */
    public Set<ResourceKey<Level>> m_129784_() { return levels.keySet(); }
    /** getAllLevels */
    public Iterable<ServerLevel> m_129785_() { return levels.values(); }
    /** getPlayerList */
    public PlayerList m_6846_() { return playerList; }
    /** getCommands */
    public Commands m_129892_() { return commands; }
    /** Not in Minecraft: a /reload builds a fresh dispatcher; the launcher then posts RegisterCommandsEvent on it. */
    public void resetCommands() { commands = new Commands(); }
    /** getCommandStorage: the one public no-argument method returning CommandStorage (the mod finds it by return type). */
    public CommandStorage m_129897_() { if (commandStorage == null) commandStorage = new CommandStorage(m_129783_().m_8895_()); return commandStorage; }
    /** getAdvancements */
    public ServerAdvancementManager m_129889_() { return advancements; }
    /** getTickCount */
    public int m_129921_() { return tickCount; }
    /** isSingleplayer */
    public boolean m_129792_() { return singleplayerProfile != null; }
    /** getSingleplayerProfile */
    public GameProfile m_236731_() { return singleplayerProfile; }
    /** isDedicatedServer */
    public boolean m_6982_() { return singleplayerProfile == null; }
    /** isRunning */
    public boolean m_130010_() { return running; }
    /** getProfilePermissions: the host of a single-player world may cheat (4) unless the launcher set otherwise. */
    public int m_129944_(GameProfile profile) {
        Integer level = permissions.get(profile.getId());
        return level != null ? level : m_129792_() && profile.getId().equals(singleplayerProfile.getId()) ? 4 : 0;
    }
    /** createCommandSourceStack: the server console at the overworld's spawn */
    public CommandSourceStack m_129893_() {
        ServerLevel overworld = m_129783_();
        return new CommandSourceStack(this, overworld == null ? Vec3.f_82478_ : Vec3.m_82539_(overworld.m_220360_()), Vec2.f_82462_, overworld, 4, "Server", Component.m_237113_("Server"), this, null);
    }

    /** tickServer: one tick, with Forge's ServerTickEvent START and END around the levels' ticks. */
    public void m_5705_(BooleanSupplier haveTime) {
        serverThread = Thread.currentThread();
        for (Runnable task; (task = pendingTasks.poll()) != null; ) task.run();
        ++tickCount;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, haveTime, this));
        m_5703_(haveTime);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, haveTime, this));
    }
    /** tickChildren: each level ticks between its LevelTickEvent START and END. */
    public void m_5703_(BooleanSupplier haveTime) {
        for (ServerLevel level : List.copyOf(levels.values())) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, level, haveTime));
            level.m_8793_(haveTime);
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, level, haveTime));
        }
    }
    /** execute: at once on the server thread, else at the start of the next tick */
    public void execute(Runnable task) { if (Thread.currentThread() == serverThread) task.run(); else pendingTasks.add(task); }
    /** isSameThread */
    public boolean m_18695_() { return Thread.currentThread() == serverThread; }
    /** halt: the launcher posts the stopping events, then stops the server. */
    public void m_7570_(boolean waitForShutdown) { running = false; playerList.m_11302_(); }

    // The console as a command source: what it is told is printed.
    @Override public void m_213846_(Component message) { host.Log.print("chat", "[Server] " + message.getString()); }
    @Override public boolean m_6999_() { return true; }
    @Override public boolean m_7028_() { return true; }
    @Override public boolean m_6102_() { return true; }
}
