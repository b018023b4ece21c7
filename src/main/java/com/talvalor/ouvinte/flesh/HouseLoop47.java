/*
 * Runs a per-player scene on the server that copies the area around a door of the player's home
 * into a private cell of the dream dimension and walks the player through it. begin checks the
 * player, snapshots the house into an in-memory Build kept in BUILDS, and saves a scene compound
 * under TAG in the player's persistent data. tick then advances that compound once per server
 * tick: phase -1 pastes the snapshot in batches, phases 0 and 1 wait for the player to cross the
 * door outward and then inward for LOOPS rounds, and phase 2 runs the chest chamber until its
 * timers end. recover is reached on completion, timeout, errors, death, respawn and some relogs;
 * it moves the player back, restores the saved inventory once and clears the active flag.
 * playerEvent and protection hook game events to flag recovery and to cancel actions inside the
 * scene.
 */
package com.talvalor.ouvinte.flesh;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * 4.7 core scene. The scene is built from the live player's current house into a
 * reserved persistent dream region, then replayed through four thresholds before
 * ending with a storage-backed chamber.
 */
public final class HouseLoop47 {
    /**
     * Dimension id of the dream level; inDream compares a level's key against it and getLevel
     * resolves it to the server level.
     */
    public static final String DIM = "ouvinte:house_loop";
    /**
     * Key of the scene compound inside the player's persistent data.
     */
    public static final String TAG = "houseLoop47";
    /**
     * Number of inward crossings needed: tick raises loop on each one and opens the chamber when
     * loop reaches 4.
     */
    public static final int LOOPS = 4;
    /**
     * phaseAge inside the chamber at which the container is closed and channel 2 is signalled;
     * QUESTIONS + CLOSING (220) is the tick at which the scene ends as finished.
     */
    public static final int QUESTIONS = 160;
    public static final int CLOSING = 60;
    /**
     * Limit on the scene's total "age", which tick raises in every phase including the build, so a
     * stuck scene is recovered after 3600 ticks.
     */
    public static final int TIMEOUT = 3600;

    /**
     * Half-width of the copied square; the copied side is RADIUS * 2 + 1 = 31 blocks, centred on
     * the chosen door.
     */
    private static final int RADIUS = 15;
    private static final int HEIGHT = 18;
    /**
     * Layers copied below the door's row, so the source origin is door y - 4 and the door sits in
     * layer 4 of the 18.
     */
    private static final int FLOOR = 4;
    /**
     * Blocks placed per tick while building: 31 * 31 * 18 = 17298 states, so the paste takes 34
     * ticks.
     */
    private static final int BUDGET = 512;
    /**
     * Pending pastes keyed by player UUID. They exist only in memory, so a logout or restart loses
     * them and the build step then recovers the player.
     */
    private static final Map<UUID, Build> BUILDS = new HashMap<>();
    /**
     * Error names already printed, so each failing operation is reported once per process.
     */
    private static final Set<String> REPORTED = new HashSet<>();

    /**
     * Snapshot of one house: source and target levels, the source corner ox/oy/oz, the target
     * corner tx/ty/tz, and cursor, the next index of states to place. states is ordered x fastest,
     * then z, then y, and build decodes indices in that same order.
     */
    private static final class Build {
        Object source, target;
        int ox, oy, oz, tx, ty, tz, cursor;
        final List<Object> states = new ArrayList<>();
    }

    private static Object data(Object player) { return FleshJourney.data(player); }
    /**
     * Reads the scene compound stored under TAG; changes to it are made durable by passing the tag
     * to save, which each phase change does.
     */
    private static Object state(Object player) { return Reflect.call(data(player), "m_128469_|getCompound", TAG); }
    private static void save(Object player, Object state) { Reflect.call(data(player), "m_128365_|put", TAG, state); }
    private static Object tag() { return Reflect.make("net.minecraft.nbt.CompoundTag"); }
    /**
     * level and server read the player's current level and server, which later steps compare by
     * identity, as in restoreScene.
     */
    private static Object level(Object player) { return Reflect.call(player, "m_9236_|level"); }
    private static Object server(Object player) { return Reflect.field(player, "f_8924_|server"); }
    private static UUID id(Object player) { return (UUID) Reflect.call(player, "m_20148_|getUUID"); }
    /**
     * Returns the dimension key's location as text, such as "minecraft:overworld", which is the
     * form stored in the scene and compared with DIM.
     */
    private static String dimension(Object level) {
        return Reflect.call(Reflect.call(level, "m_46472_|dimension"), "m_135782_|location").toString();
    }

    /**
     * Builds a dimension ResourceKey from a text id and asks the server for that level; callers
     * treat a null result as an unavailable level.
     */
    private static Object getLevel(Object player, String value) {
        Object key = Reflect.staticCall("net.minecraft.resources.ResourceKey", "m_135785_|create",
                Reflect.stat("net.minecraft.core.registries.Registries", "f_256858_|DIMENSION"),
                Reflect.resource(value));
        return Reflect.call(server(player), "m_129880_|getLevel", key);
    }

    private static Object pos(int x, int y, int z) { return Reflect.make("net.minecraft.core.BlockPos", x, y, z); }
    /**
     * Axis 0, 1 and 2 select x, y and z of a BlockPos; coordinate below uses the same numbering
     * for the player's exact position.
     */
    private static int axis(Object blockPos, int axis) {
        Object value = Reflect.call(blockPos, axis == 0 ? "m_123341_|getX"
                : axis == 1 ? "m_123342_|getY" : "m_123343_|getZ");
        return ((Number) value).intValue();
    }
    private static double coordinate(Object player, int axis) {
        Object value = Reflect.call(player, axis == 0 ? "m_20185_|getX"
                : axis == 1 ? "m_20186_|getY" : "m_20189_|getZ");
        return ((Number) value).doubleValue();
    }
    /**
     * These tag getters rely on the tag's own defaults for absent keys (false, 0, empty text), so
     * callers use contains or isEmpty where absence matters.
     */
    private static boolean bool(Object tag, String key) {
        return Boolean.TRUE.equals(Reflect.call(tag, "m_128471_|getBoolean", key));
    }
    private static boolean contains(Object tag, String key) {
        return Boolean.TRUE.equals(Reflect.call(tag, "m_128441_|contains", key));
    }
    private static int integer(Object tag, String key) {
        return ((Number) Reflect.call(tag, "m_128451_|getInt", key)).intValue();
    }
    private static double number(Object tag, String key) {
        return ((Number) Reflect.call(tag, "m_128459_|getDouble", key)).doubleValue();
    }
    private static String string(Object tag, String key) {
        return (String) Reflect.call(tag, "m_128461_|getString", key);
    }
    private static void put(Object tag, String key, boolean value) { Reflect.call(tag, "m_128379_|putBoolean", key, value); }
    private static void put(Object tag, String key, int value) { Reflect.call(tag, "m_128405_|putInt", key, value); }
    private static void put(Object tag, String key, double value) { Reflect.call(tag, "m_128347_|putDouble", key, value); }
    private static void put(Object tag, String key, String value) { Reflect.call(tag, "m_128359_|putString", key, value); }

    /**
     * True only when the chunk at the position is present; safe and door skip positions in chunks
     * that are not present.
     */
    private static boolean loaded(Object level, int x, int y, int z) {
        return Boolean.TRUE.equals(Reflect.call(level, "m_46805_|hasChunkAt", pos(x, y, z)));
    }
    private static Object block(Object level, int x, int y, int z) {
        return Reflect.call(level, "m_8055_|getBlockState", pos(x, y, z));
    }
    private static boolean air(Object state) {
        return Boolean.TRUE.equals(Reflect.call(state, "m_60795_|isAir"));
    }

    /**
     * Looks up the block's registry id, such as "minecraft:oak_door"; door, safe and
     * repairBoundary all match on this text.
     */
    private static String blockId(Object state) {
        Object registry = Reflect.stat("net.minecraftforge.registries.ForgeRegistries", "BLOCKS");
        Object key = Reflect.call(registry, "getKey", Reflect.call(state, "m_60734_|getBlock"));
        return key.toString();
    }

    /**
     * Turns a registry id back into that block's default state; callers cache results per id in a
     * map because a scan asks for the same few ids many times.
     */
    private static Object material(String id) {
        Object registry = Reflect.stat("net.minecraftforge.registries.ForgeRegistries", "BLOCKS");
        return Reflect.call(Reflect.call(registry, "getValue", Reflect.resource(id)), "m_49966_|defaultBlockState");
    }

    /**
     * Flag 2 sends the change to clients without neighbour block updates.
     */
    private static void set(Object level, int x, int y, int z, Object state) {
        Reflect.call(level, "m_7731_|setBlock", pos(x, y, z), state, 2);
    }

    /**
     * Finds a public method by return type name alone and calls the first one whose parameter
     * types accept the arguments. allocate uses it to reach the server's CommandStorage and that
     * storage's get and set methods. The order of getMethods is not specified, so the match rests
     * on the return type and arguments being unique. It throws IllegalStateException when nothing
     * fits.
     */
    private static Object typed(Object owner, String returnType, Object... arguments) {
        for (Method method : owner.getClass().getMethods()) {
            if (!method.getReturnType().getName().equals(returnType)) continue;
            if (!Reflect.fits(method.getParameterTypes(), arguments)) continue;
            try { return method.invoke(owner, arguments); }
            catch (ReflectiveOperationException error) { throw Reflect.fail("house-loop " + returnType, error); }
        }
        throw new IllegalStateException("Missing house-loop typed method " + returnType);
    }

    /**
     * Set.add returns false for a name seen before, which limits output to one report per name.
     */
    private static void log(String name, Throwable error) {
        if (REPORTED.add(name)) {
            System.err.println("[Ouvinte 4.7 house] " + name + ": " + error);
            error.printStackTrace();
        }
    }

    private static boolean serverPlayer(Object player) {
        return player != null && Reflect.type("net.minecraft.server.level.ServerPlayer").isInstance(player);
    }
    private static boolean alive(Object player) {
        return Boolean.TRUE.equals(Reflect.call(player, "m_6084_|isAlive"));
    }
    /**
     * Creative and spectator players are exempt: begin refuses them and tick recovers them if they
     * switch mode mid-scene.
     */
    private static boolean exempt(Object player) {
        return Boolean.TRUE.equals(Reflect.call(player, "m_7500_|isCreative"))
                || Boolean.TRUE.equals(Reflect.call(player, "m_5833_|isSpectator"));
    }
    private static void signal(Object player, int channel, int value, int seed) {
        Reflect.staticCall("com.talvalor.ouvinte.flesh.HorrorSignals47", "send", player, channel, value, seed);
    }
    /**
     * Calls an operation on DreamDouble47. An IllegalStateException from that call is logged and
     * swallowed so the scene continues without it; any other exception reaches the caller.
     */
    private static void optional(String operation, Object... arguments) {
        try { Reflect.staticCall("com.talvalor.ouvinte.flesh.DreamDouble47", operation, arguments); }
        catch (IllegalStateException error) { log("double " + operation, error); }
    }
    /**
     * Plays the sound through a server command at volume 0.65 at the player's own position.
     */
    private static void sound(Object player, String path, float pitch) {
        FleshJourney.command(player, "playsound ouvinte:" + path + " ambient @s ~ ~ ~ 0.65 " + pitch);
    }

    /**
     * Dismounts first, moves through EchoWorld.transfer, then zeroes velocity so the player does
     * not arrive still moving with the speed they had before the move.
     */
    private static void transfer(Object player, Object level, double x, double y, double z,
                                 float yaw, float pitch) {
        Reflect.call(player, "m_8127_|stopRiding");
        Reflect.staticCall("com.talvalor.ouvinte.world.EchoWorld", "transfer", player, level, x, y, z, yaw, pitch);
        Reflect.call(player, "m_20334_|setDeltaMovement", 0.0, 0.0, 0.0);
    }

    /** Prefers the recorded 4.7 overworld home, falling back to the older home mark. */
    public static double[] home(Object player) {
        // The 4.7 home is used only when it was recorded in the overworld, because the scene is
        // built from the overworld level.
        Object tag = data(player);
        if ("minecraft:overworld".equals(string(tag, "horror47HomeDimension")) && contains(tag, "horror47HomeX")) {
            return new double[]{number(tag, "horror47HomeX"), number(tag, "horror47HomeY"), number(tag, "horror47HomeZ")};
        }
        if (contains(tag, "homeMark")) {
            // homeMark holds a packed BlockPos long; its x and z are centred with + .5 and its y
            // is kept as is.
            Object mark = Reflect.staticCall("net.minecraft.core.BlockPos",
                    "m_122022_|of", Reflect.call(tag, "m_128454_|getLong", "homeMark"));
            return new double[] { axis(mark, 0) + .5, axis(mark, 1), axis(mark, 2) + .5 };
        }
        // Null when neither mark exists; begin then uses the player's current position as home.
        return null;
    }

    public static boolean active(Object player) {
        // Any failure reads as inactive, so event handlers that call this never throw because of a
        // missing or broken tag.
        try { return serverPlayer(player) && bool(state(player), "active"); }
        catch (Throwable ignored) { return false; }
    }
    public static boolean inDream(Object level) { return level != null && DIM.equals(dimension(level)); }

    /**
     * Maps a slot index to a 256 x 256 grid of cells spaced 256 blocks apart: the low byte gives x
     * and the high byte gives z. For example index 258 (0x0102) gives x = 2 * 256 = 512 and z = 1
     * * 256 = 256.
     */
    public static int[] cell(int index) {
        if (index < 0 || index >= 256 * 256) throw new IllegalArgumentException("Dream slot out of bounds");
        return new int[]{(index & 0xFF) * 256, (index >>> 8) * 256};
    }

    /**
     * dx and dz are the offset from the door block's centre; projection is the distance along the
     * normal (nx, nz) and the cross term is the sideways distance. A crossing needs less than 1.8
     * sideways, plus 1.3 to 5.0 along the normal when inward, or -5.0 to -0.9 when not. For
     * example, with the door at (0, 0), normal (1, 0) and the player at x 2.5, z 0.5, projection
     * is 2 and the sideways distance is 0, so inward is true.
     */
    public static boolean crossesDoor(double x, double z, int tx, int tz, int nx, int nz, boolean inward) {
        double dx = x - (tx + .5), dz = z - (tz + .5), projection = dx * nx + dz * nz;
        return Math.abs(dx * nz - dz * nx) < 1.8
                && (inward ? projection > 1.3 && projection < 5.0 : projection < -.9 && projection > -5.0);
    }

    /**
     * Keeps the slot table in the server's command storage under DIM: each player UUID maps to its
     * slot, and "next" is the next free index. A returning player always gets the same slot back.
     * On the first call "next" reads as 0. The updated tag is written back through the storage's
     * void setter, and the 65536 limit matches the bounds of cell.
     */
    private static int allocate(Object player) {
        Object storage = typed(server(player), "net.minecraft.world.level.storage.CommandStorage");
        Object key = Reflect.resource(DIM);
        Object tag = typed(storage, "net.minecraft.nbt.CompoundTag", key);
        String account = id(player).toString();
        if (contains(tag, account)) return integer(tag, account);
        int index = integer(tag, "next");
        if (index >= 256 * 256) throw new IllegalStateException("House-loop private slots exhausted");
        put(tag, account, index);
        put(tag, "next", index + 1);
        typed(storage, "void", key, tag);
        return index;
    }

    public static Object sceneLevel(Object player, String key) { return getLevel(player, key); }
    public static int sceneSlot(Object player) { return allocate(player); }

    /**
     * Records the same return data that begin stores: dimension, exact position as return0 to
     * return2, yaw, pitch and the inventory as a list. The open container is closed before the
     * inventory is saved.
     */
    public static void captureScene(Object player, Object tag) {
        put(tag, "dimension", dimension(level(player)));
        for (int i = 0; i < 3; i++) put(tag, "return" + i, coordinate(player, i));
        put(tag, "yaw", ((Number) Reflect.call(player, "m_146908_|getYRot")).doubleValue());
        put(tag, "pitch", ((Number) Reflect.call(player, "m_146909_|getXRot")).doubleValue());
        Reflect.call(player, "m_6915_|closeContainer");
        Object inventory = Reflect.call(player, "m_150109_|getInventory");
        Object list = Reflect.make("net.minecraft.nbt.ListTag");
        Reflect.call(inventory, "m_36026_|save", list);
        Reflect.call(tag, "m_128365_|put", "inventory", list);
    }

    public static boolean restoreScene(Object player, Object scene) {
        // Close any open screen before moving the player.
        Reflect.call(player, "m_6915_|closeContainer");
        Object level = null;
        String key = string(scene, "dimension");
        // Empty ids, the ashen garden and the dream itself are never used as return targets; an id
        // the server rejects is logged and the overworld is used instead.
        if (!key.isEmpty() && !key.equals("ouvinte:ashen_garden") && !key.equals(DIM)) {
            try { level = getLevel(player, key); }
            catch (IllegalStateException error) { log("invalid scene return", error); }
        }
        if (level == null) level = getLevel(player, "minecraft:overworld");
        if (level == null) return false;
        // When the recorded spot has no safe block nearby, this checks the 24 blocks upward from
        // the shared spawn column, and uses spawn + 1 if none of them is safe.
        double[] position = safeReturn(player, level, scene);
        if (position == null) {
            Object spawn = Reflect.call(level, "m_220360_|getSharedSpawnPos");
            Reflect.call(level, "m_46745_|getChunkAt", spawn);
            int x = axis(spawn, 0), y = axis(spawn, 1), z = axis(spawn, 2);
            for (int step = 0; step < 24; step++) {
                if (safe(level, x, y + step, z)) { position = new double[]{x + .5, y + step, z + .5}; break; }
            }
            if (position == null) position = new double[]{x + .5, y + 1.0, z + .5};
        }
        transfer(player, level, position[0], position[1], position[2],
                (float) number(scene, "yaw"), (float) number(scene, "pitch"));
        // If the transfer did not land the player in the target level, this returns before the
        // inventory is touched, so the restore is still pending next time.
        if (level(player) != level) return false;
        // inventoryRestored makes the load happen at most once per scene, even if restoreScene or
        // recover run again. The value 10 is the compound tag type of the list entries.
        if (contains(scene, "inventory") && !bool(scene, "inventoryRestored")) {
            Object inventory = Reflect.call(player, "m_150109_|getInventory");
            Reflect.call(inventory, "m_36035_|load",
                    Reflect.call(scene, "m_128437_|getList", "inventory", 10));
            put(scene, "inventoryRestored", true);
            Reflect.call(inventory, "m_6596_|setChanged");
        }
        // graceUntil is set 600 ticks after the current game time.
        Reflect.call(data(player), "m_128356_|putLong", "graceUntil",
                ((Number) Reflect.call(level, "m_46467_|getGameTime")).longValue() + 600L);
        return true;
    }

    /**
     * A spot is safe when its chunk is present, the block below is neither air nor holding fluid,
     * the id of that block does not contain any of the listed substrings, and the feet and head
     * blocks are air.
     */
    private static boolean safe(Object level, int x, int y, int z) {
        if (!loaded(level, x, y, z)) return false;
        Object floor = block(level, x, y - 1, z);
        if (air(floor) || !Boolean.TRUE.equals(Reflect.call(Reflect.call(floor, "m_60819_|getFluidState"), "m_76178_|isEmpty"))) return false;
        String id = blockId(floor);
        if (id.contains("magma") || id.contains("campfire") || id.contains("cactus") || id.contains("fire")) return false;
        return air(block(level, x, y, z)) && air(block(level, x, y + 1, z));
    }

    /**
     * Scans a 27 x 27 x 7 box around home for the lower half of any door except iron doors that
     * has a horizontal facing. For each direction along the facing, the block 3 steps out must be
     * safe with sky above and the block 2 steps back must have no sky. Candidates are scored by
     * horizontal squared distance plus 4 times the vertical one, and the lowest score wins, with
     * the first one kept on ties. The result is {x, y, z, nx, nz}, where the normal points toward
     * the open-sky side.
     */
    private static int[] door(Object level, double[] home) {
        int hx = (int) Math.floor(home[0]), hy = (int) Math.floor(home[1]), hz = (int) Math.floor(home[2]);
        int[] best = null; double best_score = Double.MAX_VALUE;
        for (int x = hx - 13; x <= hx + 13; x++) for (int z = hz - 13; z <= hz + 13; z++) for (int y = hy - 3; y <= hy + 3; y++) {
            if (!loaded(level, x, y, z)) continue;
            Object door = block(level, x, y, z); String id = blockId(door); String text = door.toString();
            if (!id.endsWith("_door") || id.equals("minecraft:iron_door") || text.contains("half=upper")) continue;
            int dx = text.contains("facing=east") ? 1 : text.contains("facing=west") ? -1 : 0;
            int dz = text.contains("facing=south") ? 1 : text.contains("facing=north") ? -1 : 0;
            if (dx == 0 && dz == 0) continue;
            for (int side : new int[]{1, -1}) {
                int ix = x + dx * side * 3, iz = z + dz * side * 3;
                int ux = x - dx * side * 2, uz = z - dz * side * 2;
                // Example: a door facing east at (10, 64, 0) with side 1 needs (13, 64, 0) to be
                // safe and open to the sky, and (8, 65, 0) to have no sky, which gives the normal
                // (1, 0).
                if (!safe(level, ix, y, iz) || !Boolean.TRUE.equals(Reflect.call(level, "m_45527_|canSeeSky", pos(ix, y + 1, iz)))) continue;
                if (Boolean.TRUE.equals(Reflect.call(level, "m_45527_|canSeeSky", pos(ux, y + 1, uz)))) continue;
                double score = (x - home[0]) * (x - home[0]) + (z - home[2]) * (z - home[2]) + 4.0 * (y - home[1]) * (y - home[1]);
                if (score < best_score) { best_score = score; best = new int[]{x, y, z, dx * side, dz * side}; }
            }
        }
        return best;
    }

    public static boolean begin(Object player) {
        try {
            // Starts only for a living, non-exempt server player with no active scene who is
            // standing in the overworld.
            if (!serverPlayer(player) || active(player) || !alive(player) || exempt(player)) return false;
            if (!"minecraft:overworld".equals(dimension(level(player)))) return false;
            Object playerData = data(player);
            if (bool(playerData, "trapped") || bool(playerData, "redTrapped")) return false;
            Object level = getLevel(player, DIM);
            if (level == null) return false;
            double[] home = home(player);
            // Without a home mark, the player's position becomes home, so the door is searched
            // around where they stand.
            if (home == null) home = new double[]{coordinate(player, 0), coordinate(player, 1), coordinate(player, 2)};
            // The player must be within 96 blocks of home horizontally.
            if (Math.hypot(home[0] - coordinate(player, 0), home[2] - coordinate(player, 2)) > 96.0) return false;
            int[] door = door(level(player), home);
            if (door == null) return false;
            int[] cell = cell(allocate(player));
            Build build = new Build();
            build.source = level(player); build.target = level;
            // The source box is centred on the door horizontally and starts FLOOR layers below it;
            // the target corner puts the cell point at the centre and the bottom layer at y 76.
            build.ox = door[0] - RADIUS; build.oy = door[1] - FLOOR; build.oz = door[2] - RADIUS;
            build.tx = cell[0] - RADIUS; build.ty = 76; build.tz = cell[1] - RADIUS;
            Map<String, Object> materialCache = new HashMap<>();
            int side = RADIUS * 2 + 1;
            // Loop order y, z, x matches the index decoding in build. Three overrides follow in
            // order, and each later non-null one replaces the state: the snapshot filter for the
            // block id, the door geometry for the relative position and normal, and the home
            // boundary shell.
            for (int y = 0; y < HEIGHT; y++) for (int z = 0; z < side; z++) for (int x = 0; x < side; x++) {
                int sx = build.ox + x, sy = build.oy + y, sz = build.oz + z;
                // Any source block in a chunk that is not present aborts with false before
                // anything is saved or queued.
                if (!loaded(build.source, sx, sy, sz)) return false;
                Object state = block(build.source, sx, sy, sz);
                String source = HouseLoopBoundary50.safeSnapshot(blockId(state));
                if (source != null) state = materialCache.computeIfAbsent(source, HouseLoop47::material);
                source = HouseLoopGeometry49.block(x - RADIUS, build.oy + y - door[1], z - RADIUS,
                        door[3], door[4]);
                if (source != null) state = materialCache.computeIfAbsent(source, HouseLoop47::material);
                source = HouseLoopBoundary50.home(x - RADIUS, y - FLOOR, z - RADIUS);
                if (source != null) state = materialCache.computeIfAbsent(source, HouseLoop47::material);
                build.states.add(state);
            }
            // Phase -1 marks a scene whose paste has not finished.
            Object activeScene = tag();
            put(activeScene, "active", true); put(activeScene, "phase", -1); put(activeScene, "age", 0); put(activeScene, "loop", 0);
            put(activeScene, "tx", cell[0]); put(activeScene, "tz", cell[1]);
            // ty stores the door row in the dream: 76 + (door y - (door y - 4)) = 80. outside,
            // crossesDoor and the boundary checks all measure from this row.
            put(activeScene, "ty", build.ty + (door[1] - build.oy)); put(activeScene, "nx", door[3]); put(activeScene, "nz", door[4]);
            // Layout 50 is at least 49, so outside, chamberX and chamberY take their newer
            // branches for every scene begun here.
            put(activeScene, "layout", 50);
            put(activeScene, "dimension", dimension(level(player)));
            for (int i = 0; i < 3; i++) put(activeScene, "return" + i, coordinate(player, i));
            put(activeScene, "yaw", ((Number) Reflect.call(player, "m_146908_|getYRot")).doubleValue());
            put(activeScene, "pitch", ((Number) Reflect.call(player, "m_146909_|getXRot")).doubleValue());
            // The inventory is written into the scene so recover or restoreScene can load it back
            // later.
            Reflect.call(player, "m_6915_|closeContainer");
            Object inventory = Reflect.call(player, "m_150109_|getInventory");
            Object list = Reflect.make("net.minecraft.nbt.ListTag");
            Reflect.call(inventory, "m_36026_|save", list);
            Reflect.call(activeScene, "m_128365_|put", "inventory", list);
            // The scene is saved before the Build is registered, so the next tick finds phase -1
            // and a pending paste.
            save(player, activeScene);
            BUILDS.put(id(player), build);
            return true;
        } catch (Throwable error) {
            log("begin", error);
            // If the failure happened after saving, the saved scene is active and is recovered at
            // once.
            if (active(player)) recover(player);
            return false;
        }
    }

    /**
     * Places the next BUDGET snapshot states into the target cell. Once every state is placed, it
     * drops the Build, moves to phase 0 and teleports the player to the outside arrival point. A
     * missing Build (after a logout or restart) recovers the player.
     */
    private static void build(Object player, Object state) {
        Build builder = BUILDS.get(id(player));
        if (builder == null) { recover(player); return; }
        int end = Math.min(builder.states.size(), builder.cursor + BUDGET);
        int side = RADIUS * 2 + 1;
        while (builder.cursor < end) {
            int index = builder.cursor++;
            // Decodes the flat index into x, then z, then y with a side of 31; for example index
            // 1000 gives x = 8, z = 1, y = 1.
            int x = index % side, z = index / side % side, y = index / (side * side);
            int absoluteX = builder.tx + x, absoluteY = builder.ty + y, absoluteZ = builder.tz + z;
            // getChunkAt loads the target chunk so the writes below are not lost.
            Reflect.call(builder.target, "m_46745_|getChunkAt", pos(absoluteX, absoluteY, absoluteZ));
            Object existing = Reflect.call(builder.target, "m_7702_|getBlockEntity", pos(absoluteX, absoluteY, absoluteZ));
            // An existing block entity is emptied when it is a container and replaced with air
            // first, so the old block entity is gone before the snapshot state is placed.
            if (existing != null) {
                if (Reflect.type("net.minecraft.world.Container").isInstance(existing)) Reflect.call(existing, "m_6211_|clearContent");
                set(builder.target, absoluteX, absoluteY, absoluteZ, material("minecraft:air"));
            }
            set(builder.target, absoluteX, absoluteY, absoluteZ, builder.states.get(index));
        }
        // Later ticks continue from cursor until all states are placed.
        if (builder.cursor < builder.states.size()) return;
        BUILDS.remove(id(player)); put(state, "phase", 0); put(state, "phaseAge", 0); save(player, state);
        outside(player, state); signal(player, 4, 35, 1);
    }

    /**
     * Teleports the player to the door's outside. For layout 49 and up, the arrival offset and yaw
     * come from HouseLoopGeometry49. Older layouts land 3 blocks out along the normal with yaw
     * atan2(nx, -nz); for example nx 1, nz 0 gives 90 degrees.
     */
    private static void outside(Object player, Object state) {
        Object level = getLevel(player, DIM);
        if (level == null) { recover(player); return; }
        int x = integer(state, "tx"), y = integer(state, "ty"), z = integer(state, "tz");
        int nx = integer(state, "nx"), nz = integer(state, "nz");
        if (integer(state, "layout") >= 49) {
            int[] arrival = HouseLoopGeometry49.arrival(nx, nz);
            transfer(player, level, x + .5 + arrival[0], y, z + .5 + arrival[1],
                    HouseLoopGeometry49.arrivalYaw(nx, nz), 0F); return;
        }
        transfer(player, level, x + .5 + nx * 3.0, y, z + .5 + nz * 3.0,
                (float) Math.toDegrees(Math.atan2(nx, -nz)), 0F);
    }

    /**
     * Marks each new loop: the signal value grows by 12 per loop and the sound pitch drops 0.12
     * per loop, never going below 0.5. Floor blocks in two lanes 3 blocks either side of the door
     * axis are then replaced, from depth 4 up to 4 + loop * 2 on the side opposite the normal. For
     * example loop 2 covers depths 4 to 7, which is 8 blocks, and loop 3 and above uses bone. Air
     * and blocks with block entities are left alone.
     */
    private static void distort(Object player, Object state) {
        int loop = integer(state, "loop");
        signal(player, 4, 28 + loop * 12, loop * 17);
        sound(player, "flesh_shift", Math.max(.5F, 1.0F - loop * .12F));
        Object level = level(player);
        int x = integer(state, "tx"), y = integer(state, "ty"), z = integer(state, "tz");
        int nx = integer(state, "nx"), nz = integer(state, "nz");
        Object scar = material(loop >= 3 ? "ouvinte:flesh_bone" : "ouvinte:flesh_scar");
        for (int lane : new int[]{-1, 1}) for (int depth = 4; depth < 4 + loop * 2; depth++) {
            int roadX = x - nx * depth + nz * lane * 3, roadZ = z - nz * depth - nx * lane * 3;
            if (!air(block(level, roadX, y - 1, roadZ)) && Reflect.call(level, "m_7702_|getBlockEntity", pos(roadX, y - 1, roadZ)) == null) set(level, roadX, y - 1, roadZ, scar);
        }
    }

    /**
     * Chamber centre: layout 49 and up shares the house cell's x at y 32; older layouts sit 64
     * blocks east at y 80.
     */
    private static int chamberX(Object scene) {
        return integer(scene, "tx") + (integer(scene, "layout") >= 49 ? 0 : 64);
    }
    private static int chamberY(Object scene) {
        return integer(scene, "layout") >= 49 ? 32 : 80;
    }

    /**
     * Rebuilds a 19 x 19 x 10 box around the chamber centre (dy -2 to 7) from the chamber boundary
     * pattern, with air wherever the pattern has no block. Old block entities are first replaced
     * with air. It then places chests on a 3-block grid from -6 to 6, skipping only the centre,
     * which gives 24 chests. Finally it saves phase 2, moves the player to the centre facing yaw
     * 180 and spawns the double 5.5 blocks toward negative z.
     */
    private static void chamber(Object player, Object state) {
        Object level = getLevel(player, DIM);
        int x = chamberX(state);
        int y = chamberY(state);
        int z = integer(state, "tz");
        Object air = material("minecraft:air"), chest = material("minecraft:chest");
        Map<String, Object> materialCache = new HashMap<>();
        for (int dx = -9; dx <= 9; dx++) for (int dz = -9; dz <= 9; dz++) for (int dy = -2; dy <= 7; dy++) {
            Object existing = pos(x + dx, y + dy, z + dz);
            Reflect.call(level, "m_46745_|getChunkAt", existing);
            if (Reflect.call(level, "m_7702_|getBlockEntity", existing) != null) set(level, x + dx, y + dy, z + dz, air);
            String source = HouseLoopBoundary50.chamber(dx, dy, dz);
            set(level, x + dx, y + dy, z + dz,
                    source == null ? air : materialCache.computeIfAbsent(source, HouseLoop47::material));
        }
        for (int dx = -6; dx <= 6; dx += 3) for (int dz = -6; dz <= 6; dz += 3) if (Math.abs(dx) > 1 || Math.abs(dz) > 1) set(level, x + dx, y, z + dz, chest);
        put(state, "phase", 2); put(state, "phaseAge", 0); save(player, state);
        transfer(player, level, x + .5, y, z + .5, 180F, 0F);
        signal(player, 1, 240, id(player).hashCode());
        Reflect.staticCall("com.talvalor.ouvinte.flesh.HorrorAudio47", "play", player, "question47", .75F, .94F);
        optional("spawn", player, level, x + .5, (double) y, z - 5.5);
    }

    /**
     * Checks 96 boundary points per tick, starting at a cursor stored separately for the house and
     * the chamber, and resets any block whose id differs from the pattern, emptying containers
     * first. Unloaded points are skipped but still advance the cursor. The cursor wraps with
     * floorMod; for example count 300 and cursor 250 end at 346, stored as 46.
     */
    private static void repairBoundary(Object player, Object state, boolean chamber) {
        Object level = level(player);
        if (!inDream(level)) return;
        int originX = chamber ? chamberX(state) : integer(state, "tx");
        int originY = chamber ? chamberY(state) : integer(state, "ty");
        int originZ = integer(state, "tz");
        int cursor = integer(state, chamber ? "roomBoundary50" : "homeBoundary50");
        Map<String, Object> materialCache = new HashMap<>();
        for (int repaired = 0; repaired < 96; repaired++, cursor++) {
            int[] offset = HouseLoopBoundary50.point(chamber, cursor);
            int x = originX + offset[0], y = originY + offset[1], z = originZ + offset[2];
            if (!loaded(level, x, y, z)) continue;
            String expected = chamber ? HouseLoopBoundary50.chamber(offset[0], offset[1], offset[2])
                    : HouseLoopBoundary50.home(offset[0], offset[1], offset[2]);
            if (expected.equals(blockId(block(level, x, y, z)))) continue;
            Object position = pos(x, y, z);
            Object blockEntity = Reflect.call(level, "m_7702_|getBlockEntity", position);
            if (blockEntity != null && Reflect.type("net.minecraft.world.Container").isInstance(blockEntity)) {
                Reflect.call(blockEntity, "m_6211_|clearContent");
            }
            set(level, x, y, z, materialCache.computeIfAbsent(expected, HouseLoop47::material));
        }
        put(state, chamber ? "roomBoundary50" : "homeBoundary50",
                Math.floorMod(cursor, HouseLoopBoundary50.count(chamber)));
    }

    /**
     * Returns true when the player had to be moved back, and tick then saves and stops for that
     * tick. The horizontal offsets are taken from the centre of the origin block.
     */
    private static boolean contain(Object player, Object state, int phase) {
        boolean chamber = phase == 2;
        int originX = chamber ? chamberX(state) : integer(state, "tx");
        int originY = chamber ? chamberY(state) : integer(state, "ty");
        int originZ = integer(state, "tz");
        // A player who leaves the boundary is moved back. In the chamber that means its centre. In
        // the house it means the outside arrival point, with the phase reset to 0.
        if (HouseLoopBoundary50.contains(coordinate(player, 0) - originX - .5,
                coordinate(player, 1) - originY, coordinate(player, 2) - originZ - .5, chamber)) return false;
        if (chamber) transfer(player, level(player), originX + .5, originY, originZ + .5, 180F, 0F);
        else {
            put(state, "phase", 0); put(state, "phaseAge", 0); save(player, state);
            outside(player, state);
        }
        return true;
    }

    /**
     * Called every tick for each player. It drives the active scene and recovers players found in
     * the dream without one; any exception is logged and also recovers.
     */
    public static void tick(Object player) {
        if (!serverPlayer(player)) return;
        try {
            Object state = state(player);
            if (!bool(state, "active")) {
                // An inactive scene with the player still in the dream, for example after a failed
                // earlier return, is retried here.
                if (inDream(level(player))) recover(player);
                return;
            }
            // Dead players are left alone; playerEvent flags recovery on respawn or clone.
            if (!alive(player)) return;
            if (exempt(player) || bool(state, "recover")) { recover(player); return; }
            // age counts every tick of the scene, including the build, so TIMEOUT bounds the whole
            // scene.
            int phase = integer(state, "phase"); int age = integer(state, "age") + 1; put(state, "age", age);
            if (age > TIMEOUT) { recover(player); return; }
            // The paste runs wherever the player stands; only later phases require being in the
            // dream.
            if (phase == -1) { build(player, state); return; }
            if (!inDream(level(player))) { recover(player); return; }
            repairBoundary(player, state, phase == 2);
            if (contain(player, state, phase)) { save(player, state); return; }
            int phaseAge = integer(state, "phaseAge") + 1; put(state, "phaseAge", phaseAge);
            int tx = integer(state, "tx"), tz = integer(state, "tz"), ty = integer(state, "ty");
            double x = coordinate(player, 0), y = coordinate(player, 1), z = coordinate(player, 2);
            optional("tick", player);
            if (phase == 0 || phase == 1) {
                // Crossings count only from the 15th tick of a phase onward, so the tick that
                // lands the player at the door cannot also count as a crossing.
                if (phaseAge < 15) return;
                // The player must be within 3 blocks of the door row vertically. Phase 0 waits for
                // an outward crossing and phase 1 for an inward one. Each inward crossing raises
                // loop, and the 4th opens the chamber; earlier ones send the player outside again
                // and distort the road.
                if (Math.abs(y - ty) < 3.0 && crossesDoor(x, z, tx, tz, integer(state, "nx"), integer(state, "nz"), phase == 1)) {
                    if (phase == 0) { put(state, "phase", 1); put(state, "phaseAge", 0); save(player, state); }
                    else {
                        int loop = integer(state, "loop") + 1; put(state, "loop", loop);
                        if (loop >= LOOPS) chamber(player, state);
                        else {
                            put(state, "phase", 0); put(state, "phaseAge", 0); save(player, state);
                            outside(player, state); distort(player, state);
                        }
                    }
                }
            } else if (phase == 2) {
                // Chamber timeline in phaseAge: audio at 65 and 125 with lower pitches, the close
                // and channel 2 signal at 160, and finish plus recovery at 220.
                if (phaseAge == 65 || phaseAge == 125)
                    Reflect.staticCall("com.talvalor.ouvinte.flesh.HorrorAudio47", "play",
                            player, "question47", .75F, phaseAge == 65 ? .84F : .74F);
                if (phaseAge == QUESTIONS) {
                    Reflect.call(player, "m_6915_|closeContainer");
                    signal(player, 2, 100, id(player).hashCode());
                }
                if (phaseAge >= QUESTIONS + CLOSING) { put(state, "finished", true); save(player, state); recover(player); }
            } else recover(player);
        } catch (Throwable error) { log("tick", error); recover(player); }
    }

    /**
     * Empties and removes the 24 chests at the same grid positions that chamber placed them. It
     * skips scenes without "tx", which never got past begin.
     */
    private static void clearChests(Object player, Object state) {
        Object level = getLevel(player, DIM);
        if (level == null || !contains(state, "tx")) return;
        int x = chamberX(state);
        int y = chamberY(state);
        int z = integer(state, "tz");
        Object air = material("minecraft:air");
        for (int dx = -6; dx <= 6; dx += 3) for (int dz = -6; dz <= 6; dz += 3) if (Math.abs(dx) > 1 || Math.abs(dz) > 1) {
            Object existing = pos(x + dx, y, z + dz);
            Reflect.call(level, "m_46745_|getChunkAt", existing);
            Object blockEntity = Reflect.call(level, "m_7702_|getBlockEntity", existing);
            if (blockEntity != null && Reflect.type("net.minecraft.world.Container").isInstance(blockEntity)) Reflect.call(blockEntity, "m_6211_|clearContent");
            set(level, x + dx, y, z + dz, air);
        }
    }

    /**
     * Returns null for non-finite coordinates or x or z beyond 29,999,900 in either direction.
     * Otherwise it uses the exact recorded spot if safe, then searches rings of radius 1 to 8,
     * checking only each ring's edge cells. Within a ring, dy is tried in the order 0, 1, -1, 2,
     * -2, 3, -3, 4, so a nearer ring always beats a smaller height change. The first safe cell is
     * returned, centred.
     */
    private static double[] safeReturn(Object player, Object level, Object scene) {
        double requestedX = number(scene, "return0"), requestedY = number(scene, "return1"),
                requestedZ = number(scene, "return2");
        if (!Double.isFinite(requestedX) || !Double.isFinite(requestedY) || !Double.isFinite(requestedZ)
                || Math.abs(requestedX) > 29_999_900.0D || Math.abs(requestedZ) > 29_999_900.0D) {
            return null;
        }
        int originX = (int) Math.floor(requestedX), originY = (int) Math.floor(requestedY),
                originZ = (int) Math.floor(requestedZ);
        Reflect.call(level, "m_46745_|getChunkAt", pos(originX, originY, originZ));
        if (safe(level, originX, originY, originZ)) {
            return new double[]{requestedX, requestedY, requestedZ};
        }
        for (int radius = 1; radius <= 8; radius++) {
            for (int dy : new int[]{0, 1, -1, 2, -2, 3, -3, 4}) {
                for (int dx = -radius; dx <= radius; dx++) for (int dz = -radius; dz <= radius; dz++) {
                    if (Math.abs(dx) != radius && Math.abs(dz) != radius) continue;
                    if (safe(level, originX + dx, originY + dy, originZ + dz)) {
                        return new double[]{originX + dx + .5, originY + dy, originZ + dz + .5};
                    }
                }
            }
        }
        return null;
    }

    /**
     * Does nothing for dead players, and for players with no active scene who are already outside
     * the dream.
     */
    public static void recover(Object player) {
        if (!serverPlayer(player) || !alive(player)) return;
        try {
            Object state = state(player); boolean active = bool(state, "active"), finished = bool(state, "finished");
            if (!active && !inDream(level(player))) return;
            BUILDS.remove(id(player));
            optional("cleanup", player);
            Reflect.call(player, "m_6915_|closeContainer");
            // The destination is the recorded dimension, or the overworld when none was recorded
            // or the recorded one is the dream or unavailable.
            Object level = getLevel(player, contains(state, "dimension") ? string(state, "dimension") : "minecraft:overworld");
            if (level == null || inDream(level)) level = getLevel(player, "minecraft:overworld");
            if (level == null) { log("return dimension", new IllegalStateException("Overworld unavailable")); return; }
            // A stale visitor without an active scene has no trustworthy return data, so only
            // active scenes use the recorded position and others go to spawn.
            double[] position = active ? safeReturn(player, level, state) : null;
            if (position == null) {
                Object spawn = Reflect.call(level, "m_220360_|getSharedSpawnPos");
                int x = axis(spawn, 0), y = axis(spawn, 1), z = axis(spawn, 2);
                Reflect.call(level, "m_46745_|getChunkAt", spawn);
                for (int step = 0; step < 24; step++) if (safe(level, x, y + step, z)) { position = new double[]{x + .5, y + step, z + .5}; break; }
                if (position == null) position = new double[]{x + .5, y + 1.0, z + .5};
            }
            transfer(player, level, position[0], position[1], position[2], (float) number(state, "yaw"), (float) number(state, "pitch"));
            // If the player is still in the dream the transfer failed; the state is left as is, so
            // the next tick calls recover again.
            if (inDream(level(player))) return;
            clearChests(player, state);
            // The same once-only inventory load as in restoreScene, guarded by inventoryRestored.
            if (contains(state, "inventory") && !bool(state, "inventoryRestored")) {
                Object inventory = Reflect.call(player, "m_150109_|getInventory");
                Reflect.call(inventory, "m_36035_|load", Reflect.call(state, "m_128437_|getList", "inventory", 10));
                put(state, "inventoryRestored", true); Reflect.call(inventory, "m_6596_|setChanged");
            }
            put(state, "active", false); put(state, "recover", false); save(player, state);
            Reflect.call(data(player), "m_128356_|putLong", "graceUntil", ((Number) Reflect.call(level, "m_46467_|getGameTime")).longValue() + 600L);
            // A finished scene signals channel 3 and plays the closing sound; any other end
            // signals channel 5.
            signal(player, finished ? 3 : 5, finished ? 160 : 1, id(player).hashCode());
            if (finished) Reflect.staticCall("com.talvalor.ouvinte.flesh.HorrorAudio47", "play", player, "self47", .6F, .9F);
        } catch (Throwable error) { log("recover", error); }
    }

    /**
     * Dispatches on the event's simple class name. Clone copies an active scene onto the new
     * player with recover set. Logout drops the in-memory Build. Respawn flags recovery. Login
     * flags recovery when the paste was unfinished or the player is outside the dream, and in the
     * chamber resends the timers.
     */
    public static void playerEvent(Object event) {
        try {
            String type = event.getClass().getSimpleName(); Object player = Reflect.call(event, "getEntity");
            if (!serverPlayer(player)) return;
            if (type.equals("Clone")) {
                Object oldState = state(Reflect.call(event, "getOriginal"));
                if (bool(oldState, "active")) { Object clone = Reflect.call(oldState, "m_6426_|copy"); put(clone, "recover", true); save(player, clone); }
                return;
            }
            if (type.equals("PlayerLoggedOutEvent")) { BUILDS.remove(id(player)); return; }
            if (type.equals("PlayerRespawnEvent")) { if (active(player)) { Object s = state(player); put(s, "recover", true); save(player, s); } return; }
            if (!type.equals("PlayerLoggedInEvent") || !active(player)) return;
            Object s = state(player); int phase = integer(s, "phase");
            if (phase == -1 || !inDream(level(player))) { put(s, "recover", true); save(player, s); return; }
            if (phase == 2) {
                int age = integer(s, "phaseAge");
                // Timers resent from the remaining chamber time, never below 20: at phaseAge 100,
                // channel 1 gets 220 - 100 + 20 = 140; at phaseAge 180, channel 2 also gets 220 -
                // 180 = 40.
                signal(player, 1, Math.max(20, QUESTIONS + CLOSING - age + 20), id(player).hashCode());
                if (age >= QUESTIONS) signal(player, 2, Math.max(20, QUESTIONS + CLOSING - age), id(player).hashCode());
            }
        } catch (Throwable error) { log("player lifecycle", error); }
    }

    /**
     * Cancels any cancelable event inside the dream level or caused by a player with an active
     * scene. The player comes from getEntity or getPlayer, and the level from that player or from
     * the event.
     */
    public static void protection(Object event) {
        try {
            Object player = null; try { player = Reflect.call(event, "getEntity"); } catch (Throwable ignored) {}
            if (!serverPlayer(player)) { try { Object p = Reflect.call(event, "getPlayer"); if (serverPlayer(p)) player = p; } catch (Throwable ignored) {} }
            Object level = null;
            if (serverPlayer(player)) level = level(player);
            else {
                try { level = Reflect.call(event, "getLevel"); }
                catch (Throwable ignored) { if (player != null) try { level = level(player); } catch (Throwable ignored2) {} }
            }
            // The early return leaves events alone when the level is unknown, or when it is
            // outside the dream and no active server player is involved.
            if (level == null || !inDream(level) && !(serverPlayer(player) && active(player))) return;
            String name = event.getClass().getSimpleName();
            // While internalTransfer is set, dimension travel and teleport events pass, so the
            // scene's own transfers are not blocked.
            if (serverPlayer(player) && bool(data(player), "internalTransfer")
                    && (name.equals("EntityTravelToDimensionEvent") || isTeleport(event))) return;
            if (name.equals("RightClickBlock")) {
                Object position = Reflect.call(event, "getPos");
                String id = blockId(Reflect.call(level, "m_8055_|getBlockState", position));
                boolean door = id.endsWith("_door"), chest = id.equals("minecraft:chest") || id.equals("minecraft:trapped_chest");
                // Client-side door and chest clicks are not cancelled; server-side clicks are
                // decided by ownsBlock and the phase.
                if (!serverPlayer(player) && "CLIENT".equals(String.valueOf(Reflect.call(event, "getSide"))) && (door || chest))
                    return;
                // Inside their own scene area a player may always use doors, and may use chests
                // only in the chamber phase.
                if (serverPlayer(player) && ownsBlock(player, position)) { if (door) return; if (integer(state(player), "phase") == 2 && chest) return; }
            }
            if (Boolean.TRUE.equals(Reflect.call(event, "isCancelable"))) Reflect.call(event, "setCanceled", true);
        } catch (Throwable error) { log("protection", error); }
    }

    /**
     * Walks the superclass chain, so any subclass of EntityTeleportEvent counts as a teleport.
     */
    private static boolean isTeleport(Object event) {
        for (Class<?> type = event.getClass(); type != null; type = type.getSuperclass())
            if (type.getName().equals("net.minecraftforge.event.entity.EntityTeleportEvent")) return true;
        return false;
    }
    /**
     * The house area is 13 blocks around tx and tz, from ty - 2 up to ty + 11. The chamber area is
     * 7 blocks around its centre, from the centre's y up to 5 above; for layout 50 that is y 32 to
     * 37.
     */
    private static boolean ownsBlock(Object player, Object position) {
        if (!active(player) || !inDream(level(player))) return false;
        Object state = state(player); boolean chamber = integer(state, "phase") == 2;
        int centreX = chamber ? chamberX(state) : integer(state, "tx");
        int centreY = chamber ? chamberY(state) : integer(state, "ty");
        int centreZ = integer(state, "tz"); int radius = chamber ? 7 : RADIUS - 2;
        return Math.abs(axis(position, 0) - centreX) <= radius && Math.abs(axis(position, 2) - centreZ) <= radius
                && axis(position, 1) >= centreY + (chamber ? 0 : -2) && axis(position, 1) <= centreY + (chamber ? 5 : 11);
    }

    /**
     * Static-only holder; it cannot be instantiated.
     */
    private HouseLoop47() {}
}
