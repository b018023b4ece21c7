// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerChunkCache (not the real class): only the members the mod calls.
package net.minecraft.server.level;

import java.util.*;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.*;
import net.minecraft.world.level.levelgen.RandomState;

/** Chunks come from the level (made on first touch, or when asked for near a player); region tickets are kept and load their centre chunk. */
public class ServerChunkCache extends ChunkSource {
    public final ServerLevel f_8329_;
    private final ChunkGenerator generator; private final RandomState randomState; private final ChunkGeneratorStructureState structureState;
    private final List<Object[]> tickets = new ArrayList<>();
    public ServerChunkCache(ServerLevel level, ChunkGenerator generator, RandomState randomState, long seed) {
        this.f_8329_ = level; this.generator = generator; this.randomState = randomState; this.structureState = generator.m_255169_(null, randomState, seed);
    }
    @Override public ChunkAccess m_7587_(int x, int z, ChunkStatus status, boolean create) { return f_8329_.m_6522_(x, z, status, create); }
    /** getChunkNow: a loaded chunk; those within 10 of a player (or under a ticket) are loaded, so one not made yet is made now. */
    @Override public LevelChunk m_7131_(int x, int z) { return f_8329_.m_7232_(x, z) ? f_8329_.m_6325_(x, z) : null; }
    @Override public ServerLevel m_7653_() { return f_8329_; }
    public ChunkGenerator m_8481_() { return generator; }
    /** mainThread: the thread that made the level (the launcher's). */
    public final Thread f_8330_ = Thread.currentThread();
    /** getChunkFutureMainThread: the chunk, made now on first touch; a chunk that cannot be had is the right side. */
    public java.util.concurrent.CompletableFuture<com.mojang.datafixers.util.Either<ChunkAccess, String>> m_8456_(int x, int z, ChunkStatus status, boolean create) {
        ChunkAccess c = m_7587_(x, z, status, create);
        return java.util.concurrent.CompletableFuture.completedFuture(c == null ? com.mojang.datafixers.util.Either.right("unloaded") : com.mojang.datafixers.util.Either.left(c));
    }
    public RandomState m_214994_() { return randomState; }
    public ChunkGeneratorStructureState m_255415_() { return structureState; }
    public <T> void m_8387_(TicketType<T> type, ChunkPos pos, int radius, T value) { synchronized (tickets) { tickets.add(new Object[]{type, pos, radius, value}); } f_8329_.m_6325_(pos.f_45578_, pos.f_45579_); }
    public <T> void m_8438_(TicketType<T> type, ChunkPos pos, int radius, T value) {
        synchronized (tickets) { for (Iterator<Object[]> it = tickets.iterator(); it.hasNext(); ) { Object[] t = it.next(); if (t[0] == type && t[1].equals(pos) && (int) t[2] == radius && Objects.equals(t[3], value)) { it.remove(); break; } } }
    }
    /** True when a region ticket covers the chunk. */
    boolean ticketed(int x, int z) { synchronized (tickets) { for (Object[] t : tickets) { ChunkPos p = (ChunkPos) t[1]; if (Math.max(Math.abs(p.f_45578_ - x), Math.abs(p.f_45579_ - z)) <= (int) t[2]) return true; } } return false; }
    public int m_8482_() { return f_8329_.chunkCount(); }
}
