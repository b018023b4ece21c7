/*
 * Finds the nearest instance of a structure for a player without blocking the server. A `Search`
 * lists placement cells in square rings around the player. Each server tick it either checks a
 * pending chunk load or asks the placement for the next cell's potential chunk, adds a region
 * ticket for that chunk and requests it at STRUCTURE_STARTS status. `find` starts a search only
 * when none is running, and the outcome is sent to the player as a chat message. `close` releases
 * the held ticket when a search finishes or fails, and on cancel, logout or level unload.
 */
package com.talvalor.ouvinte.flesh;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

public final class StructureSearch442 {
    /**
     * Keyed by player; `find` admits an entry only when the map is empty.
     */
    static final Map<Object, Search> JOBS = new LinkedHashMap<>();
    static boolean registered;
    /**
     * Created lazily once and reused, because adding and removing a region ticket must use the
     * same ticket type.
     */
    static Object ticket;
    static Object ticket() {
        if (ticket == null) ticket = Reflect.staticCall("net.minecraft.server.level.TicketType", "m_9462_|create", "ouvinte_search442", Comparator.naturalOrder());
        return ticket;
    }
    static Object registry(Object level, String field) {
        return Chronicles432.c(Chronicles432.c(level, "m_9598_|registryAccess"), "m_175515_|registryOrThrow", Reflect.stat("net.minecraft.core.registries.Registries", field));
    }
    static final class Search implements AutoCloseable {
        final Object player, world, origin, source, structure, placement, status;
        /**
         * A random key per search becomes the ticket value, so removal matches only this search's
         * ticket.
         */
        final String key = UUID.randomUUID().toString(); final String label; final int radius; final long seed, deadline;
        final List<int[]> candidates = new ArrayList<>(); int cursor; int[] result; Object held; CompletableFuture<?> future;
        Search(Object player, Object world, String id, String label) {
            this.player = player; this.world = world; this.origin = Chronicles432.world(player); this.label = label;
            this.source = Chronicles432.c(world, "m_7726_|getChunkSource");
            this.seed = ((Number) Chronicles432.c(world, "m_7328_|getSeed")).longValue();
            // The search gives up 90 seconds (90,000,000,000 ns) after creation.
            this.deadline = System.nanoTime() + 90_000_000_000L;
            this.structure = Chronicles432.c(registry(world, "f_256944_|STRUCTURE"), "m_7745_|get", Reflect.resource(id));
            Object set = Chronicles432.c(registry(world, "f_256998_|STRUCTURE_SET"), "m_7745_|get", Reflect.resource(id));
            // The same id names both the structure and its structure set; if either is missing,
            // the exception reaches `find`, which reports it.
            if (set == null || structure == null) throw new IllegalStateException("Missing structure " + id);
            this.placement = Garden439.typed(set, "net.minecraft.world.level.levelgen.structure.placement.StructurePlacement");
            int spacing = ((Number) Chronicles432.c(placement, "m_205003_|spacing")).intValue();
            int originChunkX = Math.floorDiv((int) Math.floor(Chronicles432.xyz(player, 0) / 16.0D), spacing);
            // Origin cell: player x = -20 is chunk -2, and with spacing 32 floorDiv(-2, 32) = -1,
            // giving cell chunk -32. Rings 0 to 32 keep only each ring's border, for 65×65 = 4225
            // cells.
            int originChunkZ = Math.floorDiv((int) Math.floor(Chronicles432.xyz(player, 2) / 16.0D), spacing);
            // Candidate placement cells in square rings around the player, nearest first.
            for (int ring = 0; ring <= 32; ring++) for (int x = -ring; x <= ring; x++) for (int z = -ring; z <= ring; z++)
                if (Math.max(Math.abs(x), Math.abs(z)) == ring) candidates.add(new int[]{(originChunkX + x) * spacing, (originChunkZ + z) * spacing});
            this.status = Reflect.stat("net.minecraft.world.level.chunk.ChunkStatus", "f_62315_|STRUCTURE_STARTS");
            // The negated distance of STRUCTURE_STARTS is the ticket level used by both add and
            // remove.
            this.radius = -((Number) Reflect.staticCall("net.minecraft.world.level.chunk.ChunkStatus", "m_62370_|getDistance", status)).intValue();
        }
        /**
         * Returns true when the search is over; `tick` then closes and removes it. It also ends
         * quietly if the player has changed world or is not alive.
         */
        boolean step() {
            if (Chronicles432.world(player) != origin || !Boolean.TRUE.equals(Chronicles432.c(player, "m_6084_|isAlive"))) return true;
            if (System.nanoTime() > deadline) {
                Chronicles432.message(player, "A busca terminou sem encontrar " + label + " nesta região. Tente novamente mais perto de uma selva."); return true;
            }
            // While a load is pending the step just waits. When it completes, the chunk is taken
            // from the result's `left` value, and a missing chunk throws so `tick` reports it.
            if (future != null) {
                if (!future.isDone()) return false;
                Object completed = future.getNow(null);
                Object chunk = completed == null ? null : ((Optional<?>) Chronicles432.c(completed, "left")).orElse(null);
                if (chunk == null) throw new IllegalStateException("Structure candidate did not load: " + completed);
                Object start = Chronicles432.c(chunk, "m_213652_|getStartForStructure", structure);
                // Releases the ticket before deciding, so a miss moves on to the next candidate
                // without still holding the previous chunk.
                boolean found = start != null && Boolean.TRUE.equals(Chronicles432.c(start, "m_73603_|isValid")); close();
                if (found) {
                    Object center = Chronicles432.c(Chronicles432.c(start, "m_73601_|getBoundingBox"), "m_162394_|getCenter");
                    result = new int[]{Sanctuary438.coord(center, 0), Sanctuary438.coord(center, 1), Sanctuary438.coord(center, 2)};
                    Chronicles432.message(player, label + ": X " + result[0] + ", Y " + result[1] + ", Z " + result[2] + " (" + EyeVillage417.dim(world) + ").");
                    return true;
                }
            }
            // Every candidate checked without a valid start ends the search with a "not found"
            // message.
            if (cursor == candidates.size()) { Chronicles432.message(player, "Nenhum " + label + " encontrado nesta região."); return true; }
            int[] candidate = candidates.get(cursor++);
            // Asks the placement which chunk of this cell could start the structure for the world
            // seed; the ticket is added before the request so the chunk stays held while it
            // generates.
            held = Chronicles432.c(placement, "m_227008_|getPotentialStructureChunk", seed, candidate[0], candidate[1]);
            int x = ((Number) Reflect.field(held, "f_45578_|x")).intValue(); int z = ((Number) Reflect.field(held, "f_45579_|z")).intValue();
            Chronicles432.c(source, "m_8387_|addRegionTicket", ticket(), held, radius, key);
            future = ChunkFuture442.request(source, x, z, status); return false;
        }
        /**
         * A second call does nothing because `held` has been cleared; `tick` relies on this when
         * closing after `step` already closed.
         */
        public void close() {
            if (held != null) Chronicles432.c(source, "m_8438_|removeRegionTicket", ticket(), held, radius, key); held = null; future = null;
        }
    }
    /**
     * Returns 1 if this player's search is already running or was just started, and 0 if another
     * player's search is running, the level is unavailable or construction failed.
     */
    public static int find(Object player, String id, String dimension, String label) {
        if (JOBS.containsKey(player)) { Chronicles432.message(player, "A busca já está em andamento."); return 1; }
        if (!JOBS.isEmpty()) { Chronicles432.message(player, "Outra busca está em andamento. Tente novamente em instantes."); return 0; }
        Object level = HouseLoop47.sceneLevel(player, dimension); if (level == null) return 0;
        try { JOBS.put(player, new Search(player, level, id, label));
              Chronicles432.message(player, "Buscando " + label + "… Você pode continuar jogando."); return 1;
        } catch (RuntimeException error) { Travel441.fail(player, error); return 0; }
    }
    /**
     * Returns 0 without searching when `suppress` is true for the player.
     */
    public static int pit(Object player) { return WorldPeace452.suppress(player) ? 0 : find(player, "ouvinte:poco_selva440", "minecraft:overworld", "Poço da Selva"); }
    public static int camp(Object player) { return find(player, "ouvinte:acampamento_italo440", "ouvinte:jardim_devorador", "Acampamento de Ítalo"); }
    static void tick(Object event) {
        if (!"END".equals(String.valueOf(Reflect.field(event, "phase")))) return;
        Iterator<Search> iterator = JOBS.values().iterator();
        while (iterator.hasNext()) {
            Search search = iterator.next();
            // A finished or throwing search is closed and removed through the iterator; errors are
            // reported to that search's player.
            try { if (search.step()) { search.close(); iterator.remove(); } }
            catch (RuntimeException error) { search.close(); iterator.remove(); Travel441.fail(search.player, error); }
        }
    }
    public static void cancel(Object player) { Search search = JOBS.remove(player); if (search != null) search.close(); }
    public static void register() {
        if (registered) return; registered = true;
        Chronicles432.on("net.minecraftforge.event.TickEvent$ServerTickEvent", StructureSearch442::tick);
        Chronicles432.on("net.minecraftforge.event.entity.player.PlayerEvent$PlayerLoggedOutEvent", event -> cancel(Chronicles432.c(event, "getEntity")));
        // A search ends if either its target level or the player's starting level unloads.
        Chronicles432.on("net.minecraftforge.event.level.LevelEvent$Unload", event -> {
            Object level = Chronicles432.c(event, "getLevel"); Iterator<Search> it = JOBS.values().iterator();
            while (it.hasNext()) { Search search = it.next(); if (search.world == level || search.origin == level) { search.close(); it.remove(); } }
        });
    }
}
