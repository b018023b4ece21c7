package com.talvalor.ouvinte.flesh;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Predicate;

/**
 * Heaven and hell realm visits, the overworld rifts that lead into them, and the related commands.
 */
public final class SkyPassage52 {
    /**
     * Dimension ids compared against dim(level); inRealm treats either one as being inside a
     * realm.
     */
    public static final String HEAVEN = "ouvinte:high_heaven";
    public static final String HELL = "ouvinte:ashen_hell";
    /**
     * Key in the player's persistent data under which the current visit compound is kept.
     */
    public static final String TAG = "realm52Visit";
    /**
     * A hell visit ends once this many overworld ticks have passed since its started value; heaven
     * has no time limit and ends by falling below y 40 or by leaving.
     */
    public static final int HELL_TICKS = 6_000;
    /**
     * Ticks a rift shows cracks before its cells are cleared; the crack stage is age * 10 / 40
     * capped at 9, so age 20 gives stage 5.
     */
    public static final int RIFT_OPEN = 40;
    /**
     * A rift older than this many ticks closes, and the same span is the fall-protection window
     * written by enter and the upper bound protection accepts for it.
     */
    public static final int RIFT_TIMEOUT = 160;
    /**
     * Written as now + 24000 into realm52Next after a return or a new rift; natural rolls nothing
     * until that tick passes.
     */
    public static final int COOLDOWN = 24_000;

    /**
     * Resource id of this class's own entry in the server's command storage.
     */
    private static final String STORE = "ouvinte:sky_passage52";
    /**
     * Only these block ids may be replaced by a rift; fracture refuses any other ground block.
     */
    private static final Set<String> NATURAL = Set.of(
            "minecraft:grass_block", "minecraft:dirt", "minecraft:coarse_dirt", "minecraft:rooted_dirt",
            "minecraft:podzol", "minecraft:mycelium", "minecraft:stone", "minecraft:deepslate",
            "minecraft:andesite", "minecraft:diorite", "minecraft:granite", "minecraft:tuff",
            "minecraft:calcite", "minecraft:terracotta", "minecraft:sandstone", "minecraft:red_sandstone");
    /**
     * Weak keys let an entry go once its server object is no longer reachable; one Store per
     * server.
     */
    private static final Map<Object, Store> STORES = new WeakHashMap<>();
    /**
     * Contexts already reported; the set is never cleared, so each context prints at most once.
     */
    private static final Set<String> REPORTED = new HashSet<>();

    /**
     * Cached storage handle and compound for one server, plus the last tick service ran;
     * Long.MIN_VALUE makes the first service call always proceed.
     */
    private static final class Store {
        Object storage;
        Object data;
        long tick = Long.MIN_VALUE;
    }

    private static Object newTag() { return Reflect.make("net.minecraft.nbt.CompoundTag"); }
    private static Object data(Object player) { return FleshJourney.data(player); }
    private static Object visit(Object player) { return compound(data(player), TAG); }
    /**
     * When a key is missing the returned compound is not attached to the parent, which is why
     * callers write modified records back with child.
     */
    private static Object compound(Object tag, String key) { return Reflect.call(tag, "m_128469_|getCompound", key); }
    /**
     * Anything other than Boolean.TRUE counts as false, so a null result from the reflective call
     * reads as false here and in bool.
     */
    private static boolean has(Object tag, String key) { return Boolean.TRUE.equals(Reflect.call(tag, "m_128441_|contains", key)); }
    private static boolean bool(Object tag, String key) { return Boolean.TRUE.equals(Reflect.call(tag, "m_128471_|getBoolean", key)); }
    private static int integer(Object tag, String key) { return ((Number) Reflect.call(tag, "m_128451_|getInt", key)).intValue(); }
    private static long number(Object tag, String key) { return ((Number) Reflect.call(tag, "m_128454_|getLong", key)).longValue(); }
    private static double decimal(Object tag, String key) { return ((Number) Reflect.call(tag, "m_128459_|getDouble", key)).doubleValue(); }
    private static String string(Object tag, String key) { return (String) Reflect.call(tag, "m_128461_|getString", key); }
    private static void put(Object tag, String key, boolean value) { Reflect.call(tag, "m_128379_|putBoolean", key, value); }
    private static void put(Object tag, String key, int value) { Reflect.call(tag, "m_128405_|putInt", key, value); }
    private static void put(Object tag, String key, long value) { Reflect.call(tag, "m_128356_|putLong", key, value); }
    private static void put(Object tag, String key, double value) { Reflect.call(tag, "m_128347_|putDouble", key, value); }
    private static void put(Object tag, String key, String value) { Reflect.call(tag, "m_128359_|putString", key, value); }
    private static void child(Object tag, String key, Object value) { Reflect.call(tag, "m_128365_|put", key, value); }
    private static void remove(Object tag, String key) { Reflect.call(tag, "m_128473_|remove", key); }
    private static Object level(Object entity) { return Reflect.call(entity, "m_9236_|level"); }
    private static String dim(Object level) { return Reflect.call(Reflect.call(level, "m_46472_|dimension"), "m_135782_|location").toString(); }
    /**
     * Null is rejected first; only server-side player instances count.
     */
    private static boolean player(Object entity) { return entity != null && Reflect.type("net.minecraft.server.level.ServerPlayer").isInstance(entity); }
    private static boolean alive(Object entity) { return Boolean.TRUE.equals(Reflect.call(entity, "m_6084_|isAlive")); }
    /**
     * Creative and spectator players never get natural rifts.
     */
    private static boolean exempt(Object player) {
        return Boolean.TRUE.equals(Reflect.call(player, "m_7500_|isCreative"))
                || Boolean.TRUE.equals(Reflect.call(player, "m_5833_|isSpectator"));
    }
    private static String id(Object player) { return Reflect.call(player, "m_20148_|getUUID").toString(); }
    /**
     * Visits, rifts and fall windows are all timed on the overworld's game clock, so every caller
     * passes the overworld here except fracture, which already runs in it.
     */
    private static long now(Object level) { return ((Number) Reflect.call(level, "m_46467_|getGameTime")).longValue(); }
    /**
     * Axis 0 is x, 1 is y and any other value is z; axis uses the same convention for block
     * positions.
     */
    private static double xyz(Object entity, int axis) {
        return ((Number) Reflect.call(entity, axis == 0 ? "m_20185_|getX" : axis == 1 ? "m_20186_|getY" : "m_20189_|getZ")).doubleValue();
    }
    private static Object pos(int x, int y, int z) { return Reflect.make("net.minecraft.core.BlockPos", x, y, z); }
    private static int axis(Object position, int axis) {
        return ((Number) Reflect.call(position, axis == 0 ? "m_123341_|getX" : axis == 1 ? "m_123342_|getY" : "m_123343_|getZ")).intValue();
    }
    private static Object block(Object level, Object position) { return Reflect.call(level, "m_8055_|getBlockState", position); }
    private static String blockId(Object state) {
        return Reflect.call(Reflect.stat("net.minecraftforge.registries.ForgeRegistries", "BLOCKS"), "getKey",
                Reflect.call(state, "m_60734_|getBlock")).toString();
    }
    /**
     * Checked before reading blocks so that rift and return searches do not read positions in
     * chunks that are not loaded.
     */
    private static boolean loaded(Object level, Object position) {
        return Boolean.TRUE.equals(Reflect.call(level, "m_46805_|hasChunkAt", position));
    }
    private static boolean air(Object state) { return Boolean.TRUE.equals(Reflect.call(state, "m_60795_|isAir")); }
    /**
     * Can be null; every caller returns early in that case.
     */
    private static Object overworld(Object level) {
        return HouseLoop47.sceneLevel(level, "minecraft:overworld");
    }
    /**
     * Chooses a method by return type name and by whether its parameter types fit the arguments
     * rather than by method name; the first match in getMethods order is invoked.
     */
    private static Object typed(Object owner, String type, Object... arguments) {
        for (Method method : owner.getClass().getMethods()) {
            if (!method.getReturnType().getName().equals(type) || !Reflect.fits(method.getParameterTypes(), arguments)) continue;
            try { return method.invoke(owner, arguments); }
            catch (ReflectiveOperationException exception) { throw Reflect.fail("realm storage", exception); }
        }
        // Reached when no method matches; the public callers' catch-all blocks log it under their
        // own context.
        throw new IllegalStateException("Missing realm storage " + type);
    }
    /**
     * The server is looked up once per call; resolution is retried on each call until data is
     * filled, so a failed lookup leaves the cache empty rather than half set.
     */
    private static Store store(Object level) {
        Object server = Reflect.call(level, "m_7654_|getServer");
        Store result = STORES.computeIfAbsent(server, key -> new Store());
        if (result.data == null) {
            // The storage is the server method returning CommandStorage with no arguments; the
            // data is the storage method returning a CompoundTag for the STORE resource.
            result.storage = typed(server, "net.minecraft.world.level.storage.CommandStorage");
            result.data = typed(result.storage, "net.minecraft.nbt.CompoundTag", Reflect.resource(STORE));
        }
        return result;
    }
    /**
     * Writes the whole cached compound back through the storage method returning void that takes
     * the resource and the compound.
     */
    private static void save(Store result) { typed(result.storage, "void", Reflect.resource(STORE), result.data); }

    private static Set<String> keys(Object tag) {
        // A copy of the key set, so service can remove rift keys while iterating without touching
        // the live tag's set.
        return new HashSet<>((Set<String>) typed(tag, "java.util.Set"));
    }
    private static void log(String context, Throwable failure) {
        if (REPORTED.add(context)) {
            System.err.println("[Ouvinte realms] " + context + ": " + failure);
            failure.printStackTrace();
        }
    }
    /**
     * Calls an inhabitant hook by name (enter, cleanup or maintain); a failure is only logged so
     * travel and return keep going.
     */
    private static void actor(String method, Object... arguments) {
        try { Reflect.staticCall("com.talvalor.ouvinte.flesh.RealmEntities52", method, arguments); }
        catch (Throwable failure) { log("inhabitants " + method, failure); }
    }
    /**
     * Spawns the visible portal entity and stores its lifetime in that entity's persistent data;
     * enter passes 20 ticks and fracture 180. Returns false on null or failure.
     */
    private static boolean portal(Object level, double x, double y, double z, boolean heaven,
            Object source, int lifetime) {
        try {
            Object shard = Reflect.staticCall("com.talvalor.ouvinte.flesh.RealmEntities52", "portal",
                    level, x, y, z, heaven, source);
            if (shard == null) return false;
            put(Reflect.call(shard, "getPersistentData"), "realm52Lifetime", lifetime);
            return true;
        } catch (Throwable failure) {
            log("visible portal", failure);
            return false;
        }
    }

    public static boolean inRealm(Object level) {
        String dimension = dim(level);
        return HEAVEN.equals(dimension) || HELL.equals(dimension);
    }

    /**
     * Only a dead entity on the server side counts; mother sets the mother flag, otherwise the
     * queen flag, in the shared server store.
     */
    public static void bossDefeated(Object entity, boolean mother) {
        try {
            Object level = level(entity);
            if (alive(entity) || Boolean.TRUE.equals(Reflect.field(level, "f_46443_|isClientSide"))) return;
            Store result = store(level);
            put(result.data, mother ? "mother" : "queen", true);
            save(result);
        } catch (Throwable failure) { log("boss progression", failure); }
    }

    /**
     * Heaven opens only when both mother and queen flags are set. A missing flag is also taken
     * from older sources: queen from the worm_nest storage's victory flag, mother from any level
     * whose InfectionState has won. The store is saved only when a flag changed, and any failure
     * returns false.
     */
    public static boolean heavenUnlocked(Object reference) {
        try {
            Store result = store(level(reference));
            boolean changed = false;
            if (!bool(result.data, "queen")) {
                Object worm = typed(result.storage, "net.minecraft.nbt.CompoundTag",
                        Reflect.resource("ouvinte:worm_nest"));
                if (bool(worm, "victory")) { put(result.data, "queen", true); changed = true; }
            }
            if (!bool(result.data, "mother")) {
                // Stops at the first level whose state reports won.
                for (Object world : (Iterable<Object>) Reflect.call(Reflect.call(level(reference), "m_7654_|getServer"), "m_129785_|getAllLevels")) {
                    Object state = Reflect.staticCall("com.talvalor.ouvinte.infection.InfectionState", "get", world);
                    if (Boolean.TRUE.equals(Reflect.field(state, "won"))) {
                        put(result.data, "mother", true);
                        changed = true;
                        break;
                    }
                }
            }
            if (changed) save(result);
            return bool(result.data, "mother") && bool(result.data, "queen");
        } catch (Throwable failure) {
            log("progress migration", failure);
            return false;
        }
    }

    /**
     * Builds a fresh visit template holding the current position as return0..return2 and the
     * facing as yaw and pitch, all as doubles.
     */
    private static Object snapshot(Object player) {
        Object visit = newTag();
        put(visit, "return0", xyz(player, 0));
        put(visit, "return1", xyz(player, 1));
        put(visit, "return2", xyz(player, 2));
        put(visit, "yaw", ((Number) Reflect.call(player, "m_146908_|getYRot")).doubleValue());
        put(visit, "pitch", ((Number) Reflect.call(player, "m_146909_|getXRot")).doubleValue());
        return visit;
    }
    /**
     * Dismounts first so the player moves alone, then clears velocity and fall distance after the
     * move.
     */
    private static void transfer(Object player, Object level, double x, double y, double z, float yaw, float pitch) {
        Reflect.call(player, "m_8127_|stopRiding");
        Reflect.staticCall("com.talvalor.ouvinte.world.EchoWorld", "transfer", player, level, x, y, z, yaw, pitch);
        Reflect.call(player, "m_20334_|setDeltaMovement", 0.0D, 0.0D, 0.0D);
        Reflect.call(player, "m_183634_|resetFallDistance");
    }
    /**
     * source is a visit template, either a snapshot or a rift's return compound; it is copied so
     * the rift record is not changed. The destination chunk at the arrival column is loaded first,
     * and the visit is written with recover false before the transfer. If the player did not end
     * up in the destination, recover is set so the next playerTick calls leave. Returns true only
     * when the player arrived.
     */
    private static boolean enter(Object player, boolean heaven, Object source) {
        Object destination = HouseLoop47.sceneLevel(player, heaven ? HEAVEN : HELL);
        Object overworld = overworld(player);
        if (destination == null || overworld == null) return false;
        Reflect.call(destination, "m_46745_|getChunkAt", pos(0, heaven ? 128 : 65, 0));
        Object visit = Reflect.call(source, "m_6426_|copy");
        put(visit, "active", true);
        put(visit, "heaven", heaven);
        put(visit, "started", now(overworld));
        put(visit, "recover", false);
        child(data(player), TAG, visit);
        // Opens the fall window for the arrival; on the overworld clock it ends RIFT_TIMEOUT ticks
        // later.
        put(data(player), "realm52FallUntil", now(overworld) + RIFT_TIMEOUT);
        // Arrival is at block centre 0.5, 0.5: y 220 in heaven and 66 in hell; the portal effect
        // is placed at 222 and 65.3 respectively.
        double y = heaven ? 220.0D : 66.0D;
        transfer(player, destination, 0.5D, y, 0.5D, 0.0F, 0.0F);
        // Identity comparison against the destination level decides success.
        if (level(player) != destination) {
            put(visit, "recover", true);
            child(data(player), TAG, visit);
            return false;
        }
        actor("enter", player, heaven);
        portal(destination, 0.5D, heaven ? 222.0D : 65.3D, 0.5D, heaven, player, 20);
        return true;
    }
    /**
     * Command path: only a living player in the overworld who is not protected and has no active
     * visit may go.
     */
    public static boolean travel(Object player, boolean heaven) {
        try {
            if (!player(player) || !alive(player) || !"minecraft:overworld".equals(dim(level(player)))) return false;
            if (SceneIsolation49.protectedPlayer(player) || bool(visit(player), "active")) return false;
            return enter(player, heaven, snapshot(player));
        } catch (Throwable failure) { log("command travel", failure); return false; }
    }

    /**
     * A block counts as empty when it has no fluid and no collision shape, so passable plants and
     * air both qualify.
     */
    private static boolean empty(Object level, Object position) {
        Object state = block(level, position);
        return Boolean.TRUE.equals(Reflect.call(Reflect.call(state, "m_60819_|getFluidState"), "m_76178_|isEmpty"))
                && Boolean.TRUE.equals(Reflect.call(
                Reflect.call(state, "m_60812_|getCollisionShape", level, position), "m_83281_|isEmpty"));
    }
    /**
     * A spot needs a loaded feet block, empty feet and head blocks, and a non-empty block below
     * with no fluid whose id avoids every listed substring; for example an id containing berry or
     * fire fails.
     */
    private static boolean safe(Object level, int x, int y, int z) {
        Object feet = pos(x, y, z);
        if (!loaded(level, feet) || !empty(level, feet) || !empty(level, pos(x, y + 1, z))) return false;
        Object below = pos(x, y - 1, z);
        if (empty(level, below)) return false;
        Object ground = block(level, below);
        String id = blockId(ground);
        return Boolean.TRUE.equals(Reflect.call(Reflect.call(ground, "m_60819_|getFluidState"), "m_76178_|isEmpty"))
                && !id.contains("magma") && !id.contains("cactus") && !id.contains("campfire")
                && !id.contains("fire") && !id.contains("powder_snow")
                && !id.contains("berry") && !id.contains("wither_rose");
    }
    /**
     * Searches around the floored return point in square rings of Chebyshev radius 0 to 8. In each
     * column it tries vertical offsets 0, 1, -1, 2, -2, 3, -3, 4, -4 and 8, in that order, and
     * returns the block centre of the first spot that passes safe. If none does, it tries the
     * world spawn column from the heightmap surface up 11 blocks, and it returns null if that
     * fails too.
     */
    private static double[] safeReturn(Object level, Object visit) {
        int baseX = (int) Math.floor(decimal(visit, "return0"));
        int baseY = (int) Math.floor(decimal(visit, "return1"));
        int baseZ = (int) Math.floor(decimal(visit, "return2"));
        Reflect.call(level, "m_46745_|getChunkAt", pos(baseX, baseY, baseZ));
        for (int ring = 0; ring <= 8; ring++) {
            for (int x = -ring; x <= ring; x++) for (int z = -ring; z <= ring; z++) {
                // Skips interior columns, so ring 1 tests the 8 columns around the centre and ring
                // 2 tests 16.
                if (Math.max(Math.abs(x), Math.abs(z)) != ring) continue;
                for (int vertical : new int[] {0, 1, -1, 2, -2, 3, -3, 4, -4, 8}) {
                    if (safe(level, baseX + x, baseY + vertical, baseZ + z)) {
                        return new double[] {baseX + x + 0.5D, (double) baseY + vertical, baseZ + z + 0.5D};
                    }
                }
            }
        }
        Object spawn = Reflect.call(level, "m_220360_|getSharedSpawnPos");
        int spawnX = axis(spawn, 0);
        int spawnZ = axis(spawn, 2);
        Reflect.call(level, "m_46745_|getChunkAt", spawn);
        // Surface height ignoring leaves at the spawn column; offsets 0 to 11 above it are tried.
        int surface = ((Number) Reflect.call(level, "m_6924_|getHeight",
                Reflect.stat("net.minecraft.world.level.levelgen.Heightmap$Types", "MOTION_BLOCKING_NO_LEAVES"),
                spawnX, spawnZ)).intValue();
        for (int offset = 0; offset < 12; offset++) {
            if (safe(level, spawnX, surface + offset, spawnZ)) {
                return new double[] {spawnX + 0.5D, surface + offset, spawnZ + 0.5D};
            }
        }
        return null;
    }
    /**
     * Returns a player who has an active visit or is inside a realm. recover is stored before the
     * transfer and kept if the player is not in the overworld afterwards, so playerTick keeps
     * retrying. On arrival the inhabitants are cleaned up, the visit is removed and the natural
     * cooldown starts.
     */
    public static boolean leave(Object player) {
        try {
            if (!player(player) || !alive(player)) return false;
            Object visit = visit(player);
            if (!bool(visit, "active") && !inRealm(level(player))) return false;
            Object overworld = overworld(player);
            if (overworld == null) return false;
            // A visit without return coordinates falls back to the overworld shared spawn, centred
            // on the block.
            if (!has(visit, "return0")) {
                Object spawn = Reflect.call(overworld, "m_220360_|getSharedSpawnPos");
                put(visit, "return0", (double) axis(spawn, 0) + 0.5D);
                put(visit, "return1", (double) axis(spawn, 1));
                put(visit, "return2", (double) axis(spawn, 2) + 0.5D);
            }
            service(player);
            double[] place = safeReturn(overworld, visit);
            // No standable spot means the player stays put and the visit is left unchanged for a
            // later attempt.
            if (place == null) return false;
            put(visit, "recover", true);
            child(data(player), TAG, visit);
            // A shorter 80-tick fall window than the one used on entry.
            put(data(player), "realm52FallUntil", now(overworld) + 80L);
            transfer(player, overworld, place[0], place[1], place[2],
                    (float) decimal(visit, "yaw"), (float) decimal(visit, "pitch"));
            if (level(player) != overworld) return false;
            actor("cleanup", player);
            remove(data(player), TAG);
            put(data(player), "realm52Next", now(overworld) + COOLDOWN);
            return true;
        } catch (Throwable failure) { log("return", failure); return false; }
    }

    /**
     * Type id 10 is the NBT compound type, so each list entry is a cell compound.
     */
    private static Object cells(Object rift) { return Reflect.call(rift, "m_128437_|getList", "cells", 10); }
    private static Object cellPos(Object cell) { return pos(integer(cell, "x"), integer(cell, "y"), integer(cell, "z")); }

    /**
     * True when a living player's box overlaps the block: horizontally within 0.85 of its centre
     * on x and z, and vertically with feet below y + 1 and a 1.9-tall body above y.
     */
    private static boolean occupied(Object level, Object position) {
        int x = axis(position, 0);
        int y = axis(position, 1);
        int z = axis(position, 2);
        for (Object player : (List<Object>) Reflect.call(level, "m_6907_|players")) {
            if (alive(player)
                    && Math.abs(x + 0.5D - xyz(player, 0)) < 0.85D
                    && Math.abs(z + 0.5D - xyz(player, 2)) < 0.85D
                    && xyz(player, 1) < y + 1
                    && xyz(player, 1) + 1.9D > y) return true;
        }
        return false;
    }
    /**
     * Only cells on the top layer (y == fy) show cracks; each gets its own break id crackId + n,
     * so the 9 top cells use crackId to crackId + 8. Stage -1 removes the overlays.
     */
    private static void cracks(Object level, Object rift, int stage) {
        int offset = 0;
        int breakId = integer(rift, "crackId");
        for (Object cell : (Iterable<Object>) cells(rift)) {
            if (integer(cell, "y") != integer(rift, "fy")) continue;
            Reflect.call(level, "m_6801_|destroyBlockProgress", breakId + offset++, cellPos(cell), stage);
        }
    }
    /**
     * Walks cells not yet done. A cell that is unloaded or occupied makes the result false and is
     * retried on a later call. The saved state is placed back only if the cell was never touched,
     * has no block entity and is still air; otherwise the current block is kept. Either way the
     * cell is marked done, and true means every cell is done.
     */
    private static boolean restore(Object level, Object rift) {
        boolean complete = true;
        Object lookup = Reflect.call(level, "m_246945_|holderLookup",
                Reflect.stat("net.minecraft.core.registries.Registries", "f_256747_|BLOCK"));
        for (Object cell : (Iterable<Object>) cells(rift)) {
            if (bool(cell, "done")) continue;
            Object position = cellPos(cell);
            if (!loaded(level, position) || occupied(level, position)) {
                complete = false;
                continue;
            }
            if (!bool(cell, "touched")
                    && Reflect.call(level, "m_7702_|getBlockEntity", position) == null
                    && air(block(level, position))) {
                Reflect.call(level, "m_7731_|setBlock", position,
                        Reflect.staticCall("net.minecraft.nbt.NbtUtils", "m_247651_|readBlockState",
                                lookup, compound(cell, "before")), 3);
            }
            put(cell, "done", true);
        }
        return complete;
    }
    /**
     * Creates a rift under the player: the floor is the block under the feet, and 3×3 columns each
     * need a loaded floor, two empty blocks above it and natural ground without a block entity in
     * the top two layers, giving 18 cells. Creation fails when another living player is within 5
     * blocks, another rift centre is within 6 blocks horizontally, or the portal cannot spawn.
     */
    public static boolean fracture(Object player, boolean heaven) {
        try {
            if (!player(player) || !alive(player) || !"minecraft:overworld".equals(dim(level(player)))) return false;
            if (SceneIsolation49.protectedPlayer(player) || bool(visit(player), "active")) return false;
            Object level = level(player);
            Store result = store(level);
            Object rifts = compound(result.data, "rifts");
            // One rift per player at a time, keyed by UUID.
            if (has(rifts, id(player))) return false;
            int x = (int) Math.floor(xyz(player, 0));
            int y = (int) Math.floor(xyz(player, 1)) - 1;
            int z = (int) Math.floor(xyz(player, 2));
            for (Object other : (List<Object>) Reflect.call(level, "m_6907_|players")) {
                if (other != player && alive(other)
                        && Math.hypot(xyz(other, 0) - x, xyz(other, 2) - z) < 5.0D
                        && Math.abs(xyz(other, 1) - y) < 5.0D) return false;
            }
            for (String key : keys(rifts)) {
                Object other = compound(rifts, key);
                if (Math.hypot(integer(other, "cx") - x, integer(other, "cz") - z) < 6.0D) return false;
            }
            Object cellList = Reflect.make("net.minecraft.nbt.ListTag");
            for (int offsetX = -1; offsetX <= 1; offsetX++) for (int offsetZ = -1; offsetZ <= 1; offsetZ++) {
                if (!loaded(level, pos(x + offsetX, y, z + offsetZ))
                        || !empty(level, pos(x + offsetX, y + 1, z + offsetZ))
                        || !empty(level, pos(x + offsetX, y + 2, z + offsetZ))) return false;
                // depth 0 is the floor layer and -1 the layer below it; both are recorded with
                // their original block state.
                for (int depth = 0; depth >= -1; depth--) {
                    Object target = pos(x + offsetX, y + depth, z + offsetZ);
                    Object ground = block(level, target);
                    if (Reflect.call(level, "m_7702_|getBlockEntity", target) != null
                            || !NATURAL.contains(blockId(ground))) return false;
                    Object cell = newTag();
                    put(cell, "x", x + offsetX);
                    put(cell, "y", y + depth);
                    put(cell, "z", z + offsetZ);
                    child(cell, "before", Reflect.staticCall("net.minecraft.nbt.NbtUtils",
                            "m_129202_|writeBlockState", ground));
                    Reflect.call(cellList, "add", cell);
                }
            }
            Object rift = newTag();
            put(rift, "cx", x);
            put(rift, "fy", y);
            put(rift, "cz", z);
            put(rift, "heaven", heaven);
            put(rift, "created", now(level));
            // floorMod keeps the slot in 0..999999 and each slot spans 10 ids; for example slot
            // 123456 gives -1000000000 + 1234560 = -998765440.
            put(rift, "crackId", -1_000_000_000 + Math.floorMod(id(player).hashCode(), 1_000_000) * 10);
            child(rift, "return", snapshot(player));
            child(rift, "cells", cellList);
            child(rifts, id(player), rift);
            child(result.data, "rifts", rifts);
            // Saved before the portal is spawned; if spawning fails, the record is removed and
            // saved again.
            save(result);
            if (!portal(level, x + 0.5D, (double) y + 0.06D, z + 0.5D, heaven, player, 180)) {
                remove(rifts, id(player));
                child(result.data, "rifts", rifts);
                save(result);
                return false;
            }
            // The player's cooldown starts only once the rift exists.
            put(data(player), "realm52Next", now(level) + COOLDOWN);
            return true;
        } catch (Throwable failure) { log("rift", failure); return false; }
    }

    /**
     * Only a living player with the matching UUID in this level counts; otherwise null, which
     * makes service close the rift.
     */
    private static Object owner(Object level, String id) {
        for (Object candidate : (List<Object>) Reflect.call(level, "m_6907_|players")) {
            if (id(candidate).equals(id) && alive(candidate)) return candidate;
        }
        return null;
    }
    /**
     * True when another living player stands within 1.8 of the rift centre on x and z and overlaps
     * vertically from fy - 1 to fy + 3.
     */
    private static boolean bystanderAtRift(Object level, Object player, Object rift) {
        double x = integer(rift, "cx") + 0.5D;
        double z = integer(rift, "cz") + 0.5D;
        int floor = integer(rift, "fy");
        for (Object other : (List<Object>) Reflect.call(level, "m_6907_|players")) {
            if (other != player && alive(other)
                    && Math.abs(xyz(other, 0) - x) < 1.8D
                    && Math.abs(xyz(other, 2) - z) < 1.8D
                    && xyz(other, 1) < floor + 3
                    && xyz(other, 1) + 1.9D > floor - 1) return true;
        }
        return false;
    }
    /**
     * Runs at most once per overworld tick however many players call it. Each rift is marked
     * complete when it is closing, its owner is absent, its age is negative or its age has reached
     * RIFT_TIMEOUT. Before RIFT_OPEN it only updates cracks. At opening it clears the cells if
     * nothing was disturbed, and then an owner standing in the hole is sent in through enter.
     * Complete rifts are closed and removed once restored.
     */
    private static void service(Object reference) {
        Object level = overworld(reference);
        if (level == null) return;
        Store result = store(level);
        long tick = now(level);
        if (result.tick == tick) return;
        result.tick = tick;
        Object rifts = compound(result.data, "rifts");
        boolean changed = false;
        for (String key : keys(rifts)) {
            Object rift = compound(rifts, key);
            Object player = owner(level, key);
            long age = tick - number(rift, "created");
            boolean complete = bool(rift, "closing") || player == null || age < 0L || age >= RIFT_TIMEOUT;
            if (!complete && age < RIFT_OPEN) {
                // Every 5 ticks: age 5 gives stage 1 and age 35 gives stage 8 (35 * 10 / 40).
                if (age % 5L == 0L) cracks(level, rift, (int) Math.min(9L, age * 10L / RIFT_OPEN));
                continue;
            }
            if (!complete && !bool(rift, "opened")) {
                // Opening is cancelled if a bystander stands over the hole or any cell is
                // unloaded, holds a block entity, was touched, or no longer equals its saved
                // state.
                boolean clear = !bystanderAtRift(level, player, rift);
                for (Object cell : (Iterable<Object>) cells(rift)) {
                    if (!clear) break;
                    Object position = cellPos(cell);
                    if (!loaded(level, position)
                            || Reflect.call(level, "m_7702_|getBlockEntity", position) != null
                            || bool(cell, "touched")
                            || !block(level, position).equals(Reflect.staticCall(
                                    "net.minecraft.nbt.NbtUtils", "m_247651_|readBlockState",
                                    Reflect.call(level, "m_246945_|holderLookup",
                                            Reflect.stat("net.minecraft.core.registries.Registries", "f_256747_|BLOCK")),
                                    compound(cell, "before")))) clear = false;
                }
                if (!clear) {
                    // A rift that never opened is removed below without restoring anything, since
                    // its blocks were never changed.
                    complete = true;
                } else {
                    // The opened flag is saved before the blocks become air, so the record already
                    // calls for restoration before any cell is cleared.
                    put(rift, "opened", true);
                    child(rifts, key, rift);
                    child(result.data, "rifts", rifts);
                    save(result);
                    for (Object cell : (Iterable<Object>) cells(rift)) {
                        Reflect.call(level, "m_7731_|setBlock", cellPos(cell),
                                NaturalCave48.state("minecraft:air"), 3);
                    }
                    cracks(level, rift, -1);
                    changed = true;
                }
            }
            if (!complete && player != null
                    && Math.abs(xyz(player, 0) - integer(rift, "cx") - 0.5D) < 1.45D
                    && Math.abs(xyz(player, 2) - integer(rift, "cz") - 0.5D) < 1.45D
                    && xyz(player, 1) <= integer(rift, "fy") + 0.65D) {
                // Entry happens when the owner is within 1.45 of the centre on x and z with feet
                // at or below fy + 0.65; a successful enter closes the rift, while a failed one
                // leaves it open.
                complete = enter(player, bool(rift, "heaven"), compound(rift, "return"));
            }
            if (complete) {
                cracks(level, rift, -1);
                put(rift, "closing", true);
                // A rift that opened stays stored as closing until restore reports every cell
                // done; later ticks retry it.
                if (!bool(rift, "opened") || restore(level, rift)) remove(rifts, key);
                else child(rifts, key, rift);
                changed = true;
                continue;
            }
        }
        if (changed) {
            child(result.data, "rifts", rifts);
            save(result);
        }
    }

    /**
     * Called every 20 ticks for a grounded overworld player. The first call only seeds realm52Next
     * at now + 3600. After that, a roll needs the cooldown passed and 0.08 to 12 blocks moved
     * since the previous check, then wins 1 time in 240, so on average 240 such checks (4800
     * ticks) pass before a rift is attempted. Heaven is chosen only when unlocked and a coin flip
     * agrees; otherwise the rift leads to hell.
     */
    private static void natural(Object player, Object level) {
        if (exempt(player) || SceneIsolation49.protectedPlayer(player)
                || !Boolean.TRUE.equals(Reflect.call(player, "m_20096_|onGround"))) return;
        Object state = data(player);
        long tick = now(level);
        double x = xyz(player, 0);
        double z = xyz(player, 2);
        double moved = Math.hypot(x - decimal(state, "realm52WalkX"), z - decimal(state, "realm52WalkZ"));
        put(state, "realm52WalkX", x);
        put(state, "realm52WalkZ", z);
        if (!has(state, "realm52Next")) {
            put(state, "realm52Next", tick + 3_600L);
            return;
        }
        if (tick < number(state, "realm52Next") || moved < 0.08D || moved > 12.0D) return;
        Object random = Reflect.call(player, "m_217043_|getRandom");
        if (((Number) Reflect.call(random, "m_188503_|nextInt", 240)).intValue() != 0) return;
        fracture(player, heavenUnlocked(player) && Boolean.TRUE.equals(Reflect.call(random, "m_188499_|nextBoolean")));
    }

    /**
     * Acts only in the END phase for server players. Rifts are serviced first and the fall window
     * resets fall distance. A dead player is cleaned up and marked to recover. A recovering
     * player, or one in a realm without an active visit, is sent back through leave. Heaven visits
     * end below y 40, hell visits after HELL_TICKS or if the clock went backwards. An active visit
     * found in the overworld is cleared with a cooldown.
     */
    public static void playerTick(Object event) {
        if (WorldPeace452.suppress(event)) return;
        try {
            if (!"END".equals(String.valueOf(Reflect.field(event, "phase")))) return;
            Object player = Reflect.field(event, "player");
            if (!player(player)) return;
            service(player);
            Object level = level(player);
            Object visit = visit(player);
            Object overworld = overworld(player);
            if (overworld == null) return;
            long tick = now(overworld);
            if (tick < number(data(player), "realm52FallUntil")) Reflect.call(player, "m_183634_|resetFallDistance");
            if (!alive(player)) {
                actor("cleanup", player);
                if (bool(visit, "active")) {
                    put(visit, "recover", true);
                    child(data(player), TAG, visit);
                }
                return;
            }
            if (bool(visit, "recover")) {
                leave(player);
                return;
            }
            if (inRealm(level)) {
                if (!bool(visit, "active")) {
                    leave(player);
                    return;
                }
                if (HEAVEN.equals(dim(level))) {
                    if (xyz(player, 1) < 40.0D) leave(player);
                    else if (tick % 20L == 0L) actor("maintain", player);
                    return;
                }
                // tick < started catches a clock that went backwards, which would otherwise keep
                // the visit from ever timing out.
                if (tick - number(visit, "started") >= HELL_TICKS || tick < number(visit, "started")) {
                    leave(player);
                }
                return;
            }
            if (bool(visit, "active")) {
                actor("cleanup", player);
                remove(data(player), TAG);
                put(data(player), "realm52Next", tick + COOLDOWN);
            }
            // Natural rifts are checked only on every 20th overworld tick and only while the
            // player is in the overworld.
            if (tick % 20L != 0L || !"minecraft:overworld".equals(dim(level))) return;
            natural(player, level);
        } catch (Throwable failure) { log("tick", failure); }
    }
    /**
     * Dispatches on the event's simple class name. Clone copies an active visit from the old
     * player to the new one with recover set. Logout marks recover and cleans up. Login and
     * respawn mark recover when a visit is active or the player is in a realm, and call leave at
     * once if the player is alive.
     */
    public static void playerEvent(Object event) {
        try {
            Object player = Reflect.call(event, "getEntity");
            if (!player(player)) return;
            String name = event.getClass().getSimpleName();
            if (name.equals("Clone")) {
                Object original = Reflect.call(event, "getOriginal");
                Object visit = visit(original);
                actor("cleanup", original);
                if (bool(visit, "active")) {
                    Object recovering = Reflect.call(visit, "m_6426_|copy");
                    put(recovering, "recover", true);
                    child(data(player), TAG, recovering);
                }
            } else if (name.equals("PlayerLoggedOutEvent")) {
                Object visit = visit(player);
                if (bool(visit, "active")) {
                    put(visit, "recover", true);
                    child(data(player), TAG, visit);
                }
                actor("cleanup", player);
            } else if (name.equals("PlayerLoggedInEvent") || name.equals("PlayerRespawnEvent")) {
                Object visit = visit(player);
                if (bool(visit, "active") || inRealm(level(player))) {
                    put(visit, "recover", true);
                    child(data(player), TAG, visit);
                    if (alive(player)) leave(player);
                }
            }
        } catch (Throwable failure) { log("lifecycle", failure); }
    }

    /**
     * LivingFallEvent cancels fall damage for players whose remaining fall window lies in
     * 1..RIFT_TIMEOUT overworld ticks. Server-side overworld break and place events that are not
     * cancelled mark matching rift cells as touched, including every replaced position of a
     * multi-place.
     */
    public static void protection(Object event) {
        try {
            String name = event.getClass().getSimpleName();
            Object player = null;
            // Events without getEntity leave player null; only the fall branch needs it, and it
            // rejects null.
            try { player = Reflect.call(event, "getEntity"); } catch (Throwable ignored) {}
            if (name.equals("LivingFallEvent")) {
                if (!player(player)) return;
                Object overworld = overworld(player);
                long remaining = overworld == null ? 0
                        : number(data(player), "realm52FallUntil") - now(overworld);
                if (remaining > 0 && remaining <= RIFT_TIMEOUT) {
                    Reflect.call(event, "setDamageMultiplier", 0.0F);
                    Reflect.call(player, "m_183634_|resetFallDistance");
                }
                return;
            }
            if (!name.equals("BreakEvent") && !name.equals("EntityPlaceEvent")
                    && !name.equals("EntityMultiPlaceEvent")) return;
            try {
                if (Boolean.TRUE.equals(Reflect.call(event, "isCanceled"))) return;
            } catch (Throwable ignored) {}
            Object level = Reflect.call(event, "getLevel");
            if (Boolean.TRUE.equals(Reflect.field(level, "f_46443_|isClientSide"))
                    || !"minecraft:overworld".equals(dim(level))) return;
            touch(level, Reflect.call(event, "getPos"));
            if (name.equals("EntityMultiPlaceEvent")) {
                for (Object snapshot : (Iterable<Object>) Reflect.call(event, "getReplacedBlockSnapshots")) {
                    touch(level, Reflect.call(snapshot, "getPos"));
                }
            }
        } catch (Throwable failure) { log("edit/fall protection", failure); }
    }
    /**
     * Matches by BlockPos equality across every rift's cells; every rift is written back into the
     * rifts tag, but the store is saved only when a cell was marked.
     */
    private static void touch(Object level, Object position) {
        Store result = store(level);
        Object rifts = compound(result.data, "rifts");
        boolean changed = false;
        for (String key : keys(rifts)) {
            Object rift = compound(rifts, key);
            for (Object cell : (Iterable<Object>) cells(rift)) {
                if (cellPos(cell).equals(position)) {
                    put(cell, "touched", true);
                    changed = true;
                }
            }
            child(rifts, key, rift);
        }
        if (changed) {
            child(result.data, "rifts", rifts);
            save(result);
        }
    }

    private static Object literal(String name) {
        return Reflect.staticCall("com.mojang.brigadier.builder.LiteralArgumentBuilder", "literal", name);
    }
    @SuppressWarnings("unchecked")
    private static void command(Object node, Predicate<Object> action) {
        // Only sources with permission level 2 can run these nodes.
        Reflect.call(node, "requires", (Predicate<Object>) source ->
                Boolean.TRUE.equals(Reflect.call(source, "m_6761_|hasPermission", 2)));
        Class<?> command = Reflect.type("com.mojang.brigadier.Command");
        // A dynamic proxy implements Brigadier's Command: run resolves the source's player
        // (throwing for non-players), applies action, sends the unavailable message on failure and
        // returns 1 or 0. toString, hashCode and equals are answered by the proxy; any other
        // method throws.
        Object executor = Proxy.newProxyInstance(command.getClassLoader(), new Class<?>[] {command},
                (proxy, method, arguments) -> {
                    if (method.getName().equals("run")) {
                        Object player = Reflect.call(Reflect.call(arguments[0], "getSource"),
                                "m_81375_|getPlayerOrException");
                        boolean success = action.test(player);
                        if (!success) {
                            Reflect.call(player, "m_5661_|displayClientMessage",
                                    Reflect.staticCall("net.minecraft.network.chat.Component",
                                            "m_237115_|translatable", "command.ouvinte.realm52.unavailable"),
                                    false);
                        }
                        return success ? 1 : 0;
                    }
                    if (method.getName().equals("toString")) return "Ouvinte realm test";
                    if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
                    if (method.getName().equals("equals")) return proxy == arguments[0];
                    throw new UnsupportedOperationException(method.toString());
                });
        Reflect.call(node, "executes", executor);
    }
    /**
     * Registers /ouvinte ceu, inferno and sair_reino for direct travel and return, plus /ouvinte
     * fenda ceu and inferno for rifts; ceu selects heaven and inferno selects hell.
     */
    public static void registerCommands(Object dispatcher) {
        Object root = literal("ouvinte");
        for (String name : new String[] {"ceu", "inferno", "sair_reino"}) {
            Object node = literal(name);
            // Each loop variable is a fresh binding, so every lambda keeps its own name.
            command(node, player -> name.equals("sair_reino") ? leave(player) : travel(player, name.equals("ceu")));
            Reflect.call(root, "then", node);
        }
        Object rift = literal("fenda");
        for (String name : new String[] {"ceu", "inferno"}) {
            Object node = literal(name);
            command(node, player -> fracture(player, name.equals("ceu")));
            Reflect.call(rift, "then", node);
        }
        Reflect.call(root, "then", rift);
        Reflect.call(Reflect.call(dispatcher, "getDispatcher"), "register", root);
    }

    private SkyPassage52() {}
}
