/*
 * Loads every chunk under a block rectangle by pinning each with a region ticket and requesting it
 * at full status, with at most two requests in flight. A caller builds the batch, calls step()
 * repeatedly until it returns true, then closes it to release the tickets. The coords list and
 * cursor track which chunks have been requested, pending holds unfinished futures, and held
 * records every ticketed position so close() can undo exactly those.
 */
package com.talvalor.ouvinte.flesh;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

public final class ChunkBatch441 implements AutoCloseable {
    /**
     * Ticket type shared by all batches, created on first use by ticket().
     */
    static Object ticket;
    final Object world;
    final Object source;
    /**
     * Random per-batch value passed with every add and remove, so this batch removes only the
     * tickets it added itself.
     */
    final String key = UUID.randomUUID().toString();
    final List<int[]> coords = new ArrayList<>();
    final List<Object> held = new ArrayList<>();
    final List<CompletableFuture<?>> pending = new ArrayList<>();
    int cursor;
    boolean closed;

    /**
     * Block bounds become inclusive chunk bounds through floorDiv, so negative coordinates round
     * down. For example, minX -1 and maxX 31 cover chunk columns -1, 0 and 1. If a minimum exceeds
     * its maximum, coords stays empty and the first step() returns true.
     */
    public ChunkBatch441(Object world, int minX, int minZ, int maxX, int maxZ) {
        this.world = world;
        this.source = Chronicles432.c(world, "m_7726_|getChunkSource");
        for (int x = Math.floorDiv(minX, 16); x <= Math.floorDiv(maxX, 16); x++)
            for (int z = Math.floorDiv(minZ, 16); z <= Math.floorDiv(maxZ, 16); z++)
                coords.add(new int[]{x, z});
    }

    static Object ticket() {
        if (ticket == null)
            ticket = Reflect.staticCall("net.minecraft.server.level.TicketType",
                "m_9462_|create", "ouvinte_travel441", Comparator.naturalOrder());
        return ticket;
    }

    /**
     * Settles finished futures first, failing if a result is null or its "left" Optional is empty.
     * It then starts one new request if allowed. It returns true only when every chunk has been
     * requested and none is still pending.
     */
    public boolean step() {
        if (closed) throw new IllegalStateException("Closed chunk preparation");
        for (var iter = pending.iterator(); iter.hasNext();) {
            var future = iter.next();
            if (!future.isDone()) continue;
            var value = future.getNow(null);
            if (value == null || ((Optional<?>) Chronicles432.c(value, "left")).isEmpty())
                throw new IllegalStateException("Destination chunk could not load");
            iter.remove();
        }
        // Limits the batch to one new request per call and two outstanding at once.
        if (cursor < coords.size() && pending.size() < 2) {
            var coordinate = coords.get(cursor++);
            Object position = Reflect.make("net.minecraft.world.level.ChunkPos", coordinate[0], coordinate[1]);
            // The ticket is added before the request so the chunk stays loaded once it arrives.
            Chronicles432.c(source, "m_8387_|addRegionTicket", ticket(), position, 0, key);
            held.add(position);
            pending.add(ChunkFuture442.request(source, coordinate[0], coordinate[1],
                Reflect.stat("net.minecraft.world.level.chunk.ChunkStatus", "f_62326_|FULL")));
        }
        return cursor == coords.size() && pending.isEmpty();
    }

    /**
     * Safe to call twice. Removes each ticket with the same type, level and key it was added with;
     * pending futures are dropped, not cancelled.
     */
    @Override public void close() {
        if (closed) return;
        closed = true;
        for (var position : held)
            Chronicles432.c(source, "m_8438_|removeRegionTicket", ticket(), position, 0, key);
        held.clear();
        pending.clear();
    }
}
