package com.talvalor.ouvinte.flesh;

import com.talvalor.ouvinte.expansion.ExpansionContent;
import com.talvalor.ouvinte.expansion.WanderingDoor;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

/**
 * Clears the wandering doors a liberated world still holds. The rifts are living mod creatures,
 * so WorldPeace452.purge already removes them; doors are blocks and are found by scanning the
 * chunks around players and every chunk that loads, each chunk once per server run.
 */
public final class PortalCleanup452 {
    record Work(ServerLevel level, ChunkPos chunk) {}
    /**
     * Chunks already queued or scanned, per level, as ChunkPos.toLong. No new door appears once
     * the world is liberated, so a scanned chunk stays clean.
     */
    static final Map<ServerLevel, Set<Long>> DONE = new WeakHashMap<>();
    static final ArrayDeque<Work> QUEUE = new ArrayDeque<>();

    /** Called when a server is loaded or stopped. */
    public static void clear() { DONE.clear(); QUEUE.clear(); }

    static void queue(ServerLevel level, ChunkPos chunk) {
        if (DONE.computeIfAbsent(level, ignored -> new HashSet<>()).add(chunk.m_45588_())) QUEUE.add(new Work(level, chunk));
    }

    /**
     * Every 20 ticks per player: the loaded chunks within 3 of the player's chunk, which covers the
     * 14 to 25 blocks ahead where doors appear. getChunkNow loads nothing.
     */
    public static void scan(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        ChunkPos center = player.m_146902_();
        for (int x = center.f_45578_ - 3; x <= center.f_45578_ + 3; x++)
            for (int z = center.f_45579_ - 3; z <= center.f_45579_ + 3; z++)
                if (level.m_7726_().m_7131_(x, z) != null) queue(level, new ChunkPos(x, z));
    }

    /** A chunk that loads while the world is liberated. */
    public static void chunk(ServerLevel level, Object chunk) {
        if (chunk instanceof ChunkAccess access) queue(level, access.m_7697_());
    }

    /**
     * Every server tick while liberated: scans queued chunks for about 2 ms (2,000,000 ns), at
     * least one chunk per tick. A chunk that unloaded before its turn is forgotten, so it is
     * queued again when it loads.
     */
    public static void tick() {
        long deadline = System.nanoTime() + 2_000_000L;
        Block door = ExpansionContent.DOOR.get();
        while (!QUEUE.isEmpty()) {
            Work work = QUEUE.poll();
            LevelChunk chunk = work.level.m_7726_().m_7131_(work.chunk.f_45578_, work.chunk.f_45579_);
            if (chunk == null) { Set<Long> done = DONE.get(work.level); if (done != null) done.remove(work.chunk.m_45588_()); }
            else clean(work.level, chunk, door);
            if (System.nanoTime() >= deadline) return;
        }
    }

    /**
     * Sections holding only air are skipped. Sections run upward, so a door's lower half is met
     * before its upper half; erase takes the lower half and removes both, with its record.
     */
    static void clean(ServerLevel level, LevelChunk chunk, Block door) {
        LevelChunkSection[] sections = chunk.m_7103_();
        int minX = chunk.m_7697_().m_45604_(), minZ = chunk.m_7697_().m_45605_();
        for (int i = 0; i < sections.length; i++) {
            if (sections[i].m_188008_()) continue;
            int minY = chunk.m_141937_() + (i << 4);
            for (int y = 0; y < 16; y++) for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++)
                if (sections[i].m_62982_(x, y, z).m_60713_(door)) WanderingDoor.erase(level, new BlockPos(minX + x, minY + y, minZ + z));
        }
    }

    private PortalCleanup452() {}
}
