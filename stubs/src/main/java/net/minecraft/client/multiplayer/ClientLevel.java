// Stand-in for Minecraft 1.20.1's net.minecraft.client.multiplayer.ClientLevel (not the real class): client and server share one process here, so it reads blocks, biomes, time and entities straight from the server level it mirrors.
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;

public class ClientLevel extends Level {
    private final Level server;
    public ClientLevel(Level server) { super(server.m_46472_(), true, server.m_141937_(), server.m_141928_()); this.server = server; }
    /** The server level this one mirrors. */
    public Level server() { return server; }
    /** entitiesForRendering: the server's entities, with the local player in place of the server player it copies */
    public Iterable<Entity> m_104735_() {
        net.minecraft.client.player.LocalPlayer local = net.minecraft.client.Minecraft.m_91087_().f_91074_;
        return server.allEntities().stream().map(e -> local != null && local.server() == e ? (Entity) local : e).toList();
    }
    /** clearTintCaches: no tints are cached here */
    public void m_104810_() {}
    /** getServer: none on the client side, as in the real game */
    @Override public net.minecraft.server.MinecraftServer m_7654_() { return null; }
    @Override public ChunkSource m_7726_() { return server.m_7726_(); }
    @Override public BlockState m_8055_(BlockPos pos) { return server.m_8055_(pos); }
    @Override public BlockEntity m_7702_(BlockPos pos) { return server.m_7702_(pos); }
    @Override public synchronized LevelChunk m_6325_(int x, int z) { return server.m_6325_(x, z); }
    @Override public boolean m_7232_(int x, int z) { return server.m_7232_(x, z); }
    @Override public Holder<Biome> m_204166_(BlockPos pos) { return server.m_204166_(pos); }
    @Override public long m_46467_() { return server.m_46467_(); }
    @Override public long m_46468_() { return server.m_46468_(); }
    @Override public List<Entity> allEntities() { return server.allEntities(); }
    @Override public Entity m_6815_(int id) { return server.m_6815_(id); }
    @Override public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) { return server.m_6249_(except, box, filter); }
    @Override public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) { return server.m_6443_(type, box, filter); }
    @Override public List<? extends Player> m_6907_() { return server.m_6907_(); }
}
