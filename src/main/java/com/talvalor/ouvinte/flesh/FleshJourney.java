/*
 * Sends a player into the consumed dimension and keeps the stay there running. Entry saves the
 * return position and game mode into the per-player tag from Director.data, prepares the world and
 * hands over to resume for the teleport. A per-player tick pulls trapped players back, hands out
 * advancements, spawns creatures and watches three valve blocks and the heart core at the origin.
 * Breaking all of them moves the world-wide phase in command storage ouvinte:flesh from 0 to 1,
 * after which a bound monster hunts each player. Interaction near the refuge leads out. Progress
 * shared by all players lives in that storage, and per-player flags live in the tag.
 */
package com.talvalor.ouvinte.flesh;

import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public final class FleshJourney {

    /**
     * Dimension id that `in` puts after "execute in", so the wrapped command's coordinates resolve
     * in this world wherever the player stands.
     */
    public static final String DIM = "ouvinte:consumed_world";

    private static final String DIRECTOR = "com.talvalor.ouvinte.Director";

    /**
     * Each entry is x, y, z of one valve block. All three sit at y 22, 18 blocks from the heart
     * column at x 0, z 0. Chunk loading uses indexes 0 and 2, and block checks use all three.
     */
    private static final int[][] VALVES = {{-18, 22, 0}, {18, 22, 0}, {0, 22, -18}};

    /**
     * Sites whose first error was already printed. It is static and never cleared, so each site
     * prints once per process, whichever player triggered it.
     */
    private static final Set<String> REPORTED = new HashSet<>();

    private static final Random RANDOM = new Random();

    private FleshJourney() {
    }

    /**
     * The tag helpers below are given the object this returns, so every per-player flag in this
     * class goes through Director.data.
     */
    public static Object data(Object player) {
        return Reflect.staticCall(DIRECTOR, "data", player);
    }

    private static Object level(Object player) {
        return Reflect.call(player, "m_9236_|level");
    }

    private static Object server(Object player) {
        return Reflect.field(player, "f_8924_|server");
    }

    private static Object pos(int x, int y, int z) {
        return Reflect.make("net.minecraft.core.BlockPos", x, y, z);
    }

    private static boolean red(Object player) {
        return (Boolean) Reflect.staticCall("com.talvalor.ouvinte.expansion.RedWorld", "isRed", level(player));
    }

    /**
     * CompoundTag getters return false, 0 or 0L for a missing key. A never-set fleshGrace
     * therefore reads 0, and the grace check passes at once.
     */
    private static boolean bool(Object tag, String key) {
        return (Boolean) Reflect.call(tag, "m_128471_|getBoolean", key);
    }

    private static int integer(Object tag, String key) {
        return (Integer) Reflect.call(tag, "m_128451_|getInt", key);
    }

    private static long time(Object tag, String key) {
        return (Long) Reflect.call(tag, "m_128454_|getLong", key);
    }

    private static void put(Object tag, String key, boolean value) {
        Reflect.call(tag, "m_128379_|putBoolean", key, value);
    }

    private static void put(Object tag, String key, int value) {
        Reflect.call(tag, "m_128405_|putInt", key, value);
    }

    private static void put(Object tag, String key, long value) {
        Reflect.call(tag, "m_128356_|putLong", key, value);
    }

    private static void del(Object tag, String key) {
        Reflect.call(tag, "m_128473_|remove", key);
    }

    /**
     * Any axis other than "x" or "y" yields Z.
     */
    private static double coord(Object player, String axis) {
        String method;
        switch (axis) {
            case "x":
                method = "m_20185_|getX";
                break;
            case "y":
                method = "m_20186_|getY";
                break;
            default:
                method = "m_20189_|getZ";
        }
        return (Double) Reflect.call(player, method);
    }

    /**
     * The player's source is raised to permission level 4 with output muted, and the command goes
     * through the server dispatcher. The returned integer is the command result: the value read
     * for "data get", or the success count for "execute if". strip() drops the trailing space that
     * atBlock appends.
     */
    public static int command(Object player, String command) {
        Object source = Reflect.call(player, "m_20203_|createCommandSourceStack");
        source = Reflect.call(source, "m_81325_|withPermission", 4);
        source = Reflect.call(source, "m_81324_|withSuppressedOutput");
        return (Integer) Reflect.call(Reflect.call(server(player), "m_129892_|getCommands"),
                "m_230957_|performPrefixedCommand", source, command.strip());
    }

    private static int in(Object player, String command) {
        return command(player, "execute in " + DIM + " run " + command);
    }

    private static void say(Object player, String message) {
        // Backslashes must be escaped before quotes; reversing the order would double the
        // backslash added for each quote. Example: a"b becomes a\"b inside the JSON text.
        String safe = message.replace("\\", "\\\\").replace("\"", "\\\"");
        command(player, "tellraw @s {\"text\":\"" + safe + "\",\"color\":\"#dc9e9e\"}");
    }

    private static void grant(Object player, String advancement) {
        command(player, "advancement grant @s only ouvinte:flesh/" + advancement);
    }

    private static int phase(Object player) {
        // A failed read, such as a missing path, yields no positive result; max clamps any
        // negative value to 0 so callers can treat "unset" as phase 0.
        return Math.max(0, command(player, "data get storage ouvinte:flesh phase"));
    }

    private static int valveCount(Object player) {
        return Math.max(0, command(player, "data get storage ouvinte:flesh valves"));
    }

    private static boolean atBlock(Object player, int x, int y, int z, String block) {
        // Runs through `in`, so the check always looks at the consumed world. It is true when the
        // block at x y z matches the given id.
        return in(player, "execute if block " + x + ' ' + y + ' ' + z + ' ' + block + ' ') > 0;
    }

    private static void log(String site, Throwable error) {
        // Set.add returns false for a site already seen, so repeats at that site are dropped
        // silently.
        if (REPORTED.add(site)) {
            System.err.println("[Ouvinte 4.2] " + site + ": " + error);
            error.printStackTrace();
        }
    }

    // ========================================================================
    //  Entry and lifecycle
    // ========================================================================

    public static boolean enter(Object player) {
        // Refuses when already in the red world or when the tag's "trapped" flag is set. The
        // return data is written only after the target level is known to exist, so a failed lookup
        // leaves the tag untouched.
        try {
            if (red(player) || bool(data(player), "trapped")) {
                return false;
            }
            Object level = Reflect.call(server(player), "m_129880_|getLevel",
                    Reflect.stat("com.talvalor.ouvinte.expansion.RedWorld", "DIMENSION"));
            if (level == null) {
                say(player, "A dimensão consumida não carregou. Confira o log do servidor.");
                return false;
            }

            // Return data goes in compound "redReturn": source dimension id, x, y, z and yaw.
            Object tag = data(player);
            Object saved = Reflect.make("net.minecraft.nbt.CompoundTag");
            Object dimension = Reflect.call(level(player), "m_46472_|dimension");
            Object dimensionId = Reflect.call(dimension, "m_135782_|location");
            Reflect.call(saved, "m_128359_|putString", "dimension", dimensionId.toString());
            for (String axis : new String[] {"x", "y", "z"}) {
                Reflect.call(saved, "m_128347_|putDouble", axis, coord(player, axis));
            }
            Reflect.call(saved, "m_128350_|putFloat", "yaw", Reflect.call(player, "m_146908_|getYRot"));
            Reflect.call(tag, "m_128365_|put", "redReturn", saved);
            // Stores the numeric game mode id. In Minecraft 0 is survival, 1 creative, 2 adventure
            // and 3 spectator; resume maps adventure to survival.
            put(tag, "redMode", (Integer) Reflect.call(Reflect.call(Reflect.field(player, "f_8941_|gameMode"),
                    "m_9290_|getGameModeForPlayer"), "m_46392_|getId"));
            put(tag, "redTrapped", true);
            put(tag, "redLane", 0);
            put(tag, "fleshVersion", 6);
            put(tag, "redChoice", 0);
            // Clears the monster UUID and position from any earlier stay so the new one starts
            // with neither stored.
            del(tag, "redMonster");
            del(tag, "redMonsterPos");
            // prepare runs here and again inside resume; its storage flags keep the one-time parts
            // from repeating.
            prepare(player, level);
            resume(player);
            // resume teleports only while redTrapped is set. If the player still is not in the red
            // world afterwards, the flag is cleared so tick will not keep retrying.
            if (!red(player)) {
                put(tag, "redTrapped", false);
                return false;
            }
            say(player, "O chão respira. Entre as ruínas, alguém ainda mantém uma luz acesa.");
            return true;
        } catch (Throwable error) {
            log("entrada", error);
            // Recovery tries to get the player back out if the teleport happened, or else just
            // drops the trap flag. It is guarded separately so a second failure is only logged.
            try {
                if (red(player)) {
                    Reflect.staticCall("com.talvalor.ouvinte.expansion.RedWorld", "leave", player, true);
                } else {
                    put(data(player), "redTrapped", false);
                }
            } catch (Throwable recovery) {
                log("resgate de entrada", recovery);
            }
            return false;
        }
    }

    private static void load(Object level, int x, int z) {
        // Only the chunk column matters; y 32 is an arbitrary height inside it. Loading first lets
        // later block checks and commands find the area present.
        Reflect.call(level, "m_46745_|m_46865_|getChunkAt|getChunk", pos(x, 32, z));
    }

    private static void prepare(Object player, Object level) {
        // x and z take 176, 192 and 208, so the nine chunks around the teleport target 192.5,
        // 200.5 are always loaded.
        for (int x = 176; x <= 208; x += 16) {
            for (int z = 176; z <= 208; z += 16) {
                load(level, x, z);
            }
        }
        // The full build runs only while storage "prepared" is not 1; the 5×5 chunks from -32 to
        // 32 around the heart are loaded before the prepare function runs.
        if (command(player, "data get storage ouvinte:flesh prepared") != 1) {
            for (int x = -32; x <= 32; x += 16) {
                for (int z = -32; z <= 32; z += 16) {
                    load(level, x, z);
                }
            }
            in(player, "function ouvinte:flesh/prepare");
        }
        in(player, "function ouvinte:flesh/cleanup_legacy");
        // Summons the survivor only when no entity of that type is found, so repeated prepare
        // calls do not stack copies.
        in(player, "execute unless entity @e[type=ouvinte:aureliano] run function ouvinte:flesh/survivor_spawn");
        repairFalseFinale(player, level);
        if (command(player, "data get storage ouvinte:flesh campaign42") < 1) {
            // One-time cleanup: remove the old barrel at -22 22 0.
            load(level, -22, 0);
            in(player, "execute if block -22 22 0 minecraft:barrel run setblock -22 22 0 minecraft:air");
            command(player, "data modify storage ouvinte:flesh campaign42 set value 1");
        }
    }

    // One-time migration: if the heart phase is marked as started while the heart
    // and all valves are still standing, the phase and valve count are reset.
    private static void repairFalseFinale(Object player, Object level) {
        if (command(player, "data get storage ouvinte:flesh nativeMigration") >= 1) {
            return;
        }
        // Phase above 0 while the heart core and all three valves still stand is contradictory. In
        // that case the phase and valve count are reset, and every player in that level loses
        // their monster and redChoice.
        if (phase(player) > 0) {
            load(level, 0, 0);
            for (int[] valve : VALVES) {
                load(level, valve[0], valve[2]);
            }
            // Starts as the heart-core check, and the loop ANDs in each valve, so one missing
            // block makes it false.
            boolean valvesIntact = atBlock(player, 0, 26, 0, "ouvinte:heart_core");
            for (int[] valve : VALVES) {
                valvesIntact &= atBlock(player, valve[0], valve[1], valve[2], "ouvinte:artery_valve");
            }
            if (valvesIntact) {
                command(player, "data modify storage ouvinte:flesh phase set value 0");
                command(player, "data modify storage ouvinte:flesh valves set value 0");
                for (Object online : players(level)) {
                    Reflect.staticCall("com.talvalor.ouvinte.expansion.RedWorld", "removeMonster", online);
                    put(data(online), "redChoice", 0);
                }
                say(player, "O coração intacto voltou a pulsar.");
            }
        }
        command(player, "data modify storage ouvinte:flesh nativeMigration set value 1");
    }

    /**
     * Only acts while redTrapped is set. If the dimension is gone, RedWorld.leave is used instead.
     * Otherwise the player is dismounted, their stored mode restored, and they are moved to the
     * refuge at 192.5, 67, 200.5 facing yaw 180.
     */
    public static void resume(Object player) {
        try {
            Object tag = data(player);
            if (!bool(tag, "redTrapped")) {
                return;
            }
            Object level = Reflect.call(server(player), "m_129880_|getLevel",
                    Reflect.stat("com.talvalor.ouvinte.expansion.RedWorld", "DIMENSION"));
            if (level == null) {
                Reflect.staticCall("com.talvalor.ouvinte.expansion.RedWorld", "leave", player, true);
                return;
            }
            prepare(player, level);
            Reflect.call(player, "m_8127_|stopRiding");
            int mode = integer(tag, "redMode");
            // Adventure (id 2) is restored as survival (id 0); other ids pass through unchanged.
            if (mode == 2) {
                mode = 0;
            }
            Reflect.call(player, "m_143403_|setGameMode",
                    Reflect.staticCall("net.minecraft.world.level.GameType", "m_46393_|byId", mode));
            Reflect.staticCall("com.talvalor.ouvinte.world.EchoWorld", "transfer",
                    player, level, 192.5, 67.0, 200.5, 180.0f, 0.0f);
            put(tag, "fleshVersion", 6);
            put(tag, "redLane", 0);
            put(tag, "redChoice", 0);
            // tick spawns creatures and pursues only once game time exceeds fleshGrace. 200 ticks
            // is ten seconds at twenty ticks per second.
            put(tag, "fleshGrace", (Long) Reflect.call(level, "m_46467_|getGameTime") + 200L);
            // Resistance for 8 seconds at amplifier 3, with particles hidden.
            command(player, "effect give @s minecraft:resistance 8 3 true");
            grant(player, "root");
        } catch (Throwable error) {
            log("retorno ao refúgio", error);
        }
    }

    /**
     * Runs per player. The isAlive check comes first, so a dead player is never pulled back. A
     * living, trapped player found outside the red world is sent back through resume, which keeps
     * them trapped until they leave by interaction.
     */
    public static void tick(Object player) {
        try {
            Object tag = data(player);
            if (!(Boolean) Reflect.call(player, "m_6084_|isAlive")) {
                return;
            }
            if (!red(player)) {
                if (bool(tag, "redTrapped")) {
                    resume(player);
                }
                return;
            }

            // These two run every tick; everything below runs once per 20 ticks and never for
            // spectators.
            TerrainMigration42.tick(player);
            WormNest.tick(player);
            // The modulus uses the player's own tick count, so each player's 20-, 40-, 100- and
            // 200-tick schedules are offset from the others'.
            int ticks = ((Number) Reflect.field(player, "f_19797_|tickCount")).intValue();
            if (ticks % 20 != 0) {
                return;
            }
            if ((Boolean) Reflect.call(player, "m_5833_|isSpectator")) {
                return;
            }

            NestNavigation.tick(player);

            // Tags whose fleshVersion is not 6 get it set, their choice cleared and the world
            // prepared again.
            if (integer(tag, "fleshVersion") != 6) {
                put(tag, "fleshVersion", 6);
                put(tag, "redChoice", 0);
                prepare(player, level(player));
            }

            grant(player, "root");
            double x = coord(player, "x");
            double y = coord(player, "y");
            double z = coord(player, "z");
            if (y < 42.0) {
                grant(player, "buried_pulse");
            }
            // These run at the player's own position, so ~ offsets refer to the block the player
            // is in and the block below.
            command(player,
                    "execute if block ~ ~ ~ minecraft:water run advancement grant @s only ouvinte:flesh/blood_tide");
            command(player,
                    "execute if block ~ ~-1 ~ ouvinte:consumed_stone run advancement grant @s only ouvinte:flesh/swallowed_town");
            command(player,
                    "execute if block ~ ~-1 ~ ouvinte:rotten_beam run advancement grant @s only ouvinte:flesh/swallowed_town");

            // Since this point is only reached when ticks is divisible by 20, the ambience plays
            // every fifth pass.
            if (ticks % 100 == 0 && !HorrorDirector47.silent(player)) {
                command(player, "playsound ouvinte:flesh_breath ambient @s ~ ~ ~ 0.28 0.72");
                command(player,
                        "particle minecraft:dust 0.55 0.02 0.05 0.65 ~ ~0.1 ~ 2.5 0.1 2.5 0 8 normal @s");
            }

            long gameTime = (Long) Reflect.call(level(player), "m_46467_|getGameTime");
            // The difficulty's text form is compared in both cases; 1 means peaceful, which blocks
            // creature spawning and pursuit.
            int peaceful = Reflect.call(level(player), "m_46791_|getDifficulty").toString().equals("peaceful")
                    || Reflect.call(level(player), "m_46791_|getDifficulty").toString().equals("PEACEFUL") ? 1 : 0;
            if (peaceful == 0 && ticks % 200 == 0 && gameTime > time(tag, "fleshGrace")) {
                spawnCreature(player, x, y, z);
            }
            // 9025 is 95², so the heart logic runs for players within 95 blocks horizontally of
            // the origin column.
            if (x * x + z * z < 9025.0) {
                updateHeart(player);
                if (ticks % 40 == 0 && !HorrorDirector47.silent(player)) {
                    command(player, "playsound ouvinte:heartbeat ambient @s ~ ~ ~ 0.6 0.8");
                }
            }
            // A choice of 1 left over while the phase is 0, for example after repairFalseFinale,
            // means a stale monster; it is removed and the choice reset.
            if (phase(player) == 0 && integer(tag, "redChoice") == 1) {
                Reflect.staticCall("com.talvalor.ouvinte.expansion.RedWorld", "removeMonster", player);
                put(tag, "redChoice", 0);
            }
            if (phase(player) <= 0) {
                return;
            }

            // redChoice acts as a one-shot flag per player, so the release message and advancement
            // come once per stay.
            if (integer(tag, "redChoice") != 1) {
                put(tag, "redChoice", 1);
                grant(player, "it_was_a_cage");
                say(player, "Alguma coisa saiu de dentro do coração.");
            }
            if (peaceful == 0 && gameTime > time(tag, "fleshGrace")) {
                pursue(player, tag, gameTime, x, y, z);
            }
            // 625 is 25²: near the heart column and below y 55. fleshRelic guards this, and
            // updateHeart sets it for players present at the break, so this reaches players who
            // were absent then.
            if (x * x + z * z < 625.0 && y < 55.0 && !bool(tag, "fleshRelic")) {
                put(tag, "fleshRelic", true);
                grant(player, "first_valve");
                grant(player, "three_valves");
                grant(player, "heartbreaker");
                command(player, "give @s ouvinte:ventricle_shard 1");
                say(player, "Entre os restos do coração, você recolhe um último fragmento vivo.");
            }

        } catch (Throwable error) {
            log("atualização da dimensão", error);
        }
    }

    /**
     * Does nothing once the phase is above 0. The valve count in storage only rises: a replaced
     * valve lowers `broken` but never the stored value. Example: stored 1, two valves missing
     * gives broken 2, so 2 is stored and the scream plays. While fewer than three valves are gone,
     * a missing heart core is put back.
     */
    private static void updateHeart(Object player) {
        if (phase(player) > 0) {
            return;
        }
        Object level = level(player);
        for (int[] valve : VALVES) {
            load(level, valve[0], valve[2]);
        }
        load(level, 0, 0);

        // Counts valves not currently present at their spot, from 0 to 3.
        int broken = 0;
        for (int index = 0; index < VALVES.length; index++) {
            int[] valve = VALVES[index];
            if (!atBlock(player, valve[0], valve[1], valve[2], "ouvinte:artery_valve")) {
                broken++;
            }
        }
        if (broken > valveCount(player)) {
            command(player, "data modify storage ouvinte:flesh valves set value " + broken);
            for (Object online : players(level(player))) {
                grant(online, "first_valve");
                if (broken == 3) {
                    grant(online, "three_valves");
                }
            }
            command(player, "playsound ouvinte:mother_scream hostile @a[distance=..85] 0 35 0 0.7 0.6");
        }

        if (!atBlock(player, 0, 26, 0, "ouvinte:heart_core")) {
            if (broken < 3) {
                in(player, "setblock 0 26 0 ouvinte:heart_core");
                return;
            }
            // All three valves and the heart are gone. The phase moves to 1 and every player in
            // the level gets the rewards, a shorter 100-tick grace and redChoice 1, so the release
            // message in tick is skipped.
            command(player, "data modify storage ouvinte:flesh phase set value 1");
            in(player, "function ouvinte:flesh/heart_broken");
            for (Object online : players(level(player))) {
                grant(online, "heartbreaker");
                grant(online, "it_was_a_cage");
                put(data(online), "redChoice", 1);
                put(data(online), "fleshGrace", (Long) Reflect.call(level(online), "m_46467_|getGameTime") + 100L);
                command(online, "give @s ouvinte:ventricle_shard 1");
                put(data(online), "fleshRelic", true);
                HorrorDirector47.heartBroken(online);
            }
        }
    }

    private static List<Object> players(Object level) {
        return (List<Object>) Reflect.call(level, "m_6907_|players");
    }

    // ------------------------------------------------------------------------
    //  Creature spawning and pursuit
    // ------------------------------------------------------------------------

    private static boolean safe(Object level, int x, int y, int z, int height) {
        // True when the block below is not air and holds no fluid, and the `height` blocks from y
        // upward are all air. Example: height 3 checks y, y+1 and y+2.
        Object ground = Reflect.call(level, "m_8055_|getBlockState", pos(x, y - 1, z));
        if ((Boolean) Reflect.call(ground, "m_60795_|isAir")) {
            return false;
        }
        if (!(Boolean) Reflect.call(Reflect.call(ground, "m_60819_|getFluidState"), "m_76178_|isEmpty")) {
            return false;
        }
        for (int offset = 0; offset < height; offset++) {
            if (!(Boolean) Reflect.call(Reflect.call(level, "m_8055_|getBlockState", pos(x, y + offset, z)),
                    "m_60795_|isAir")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Requires a 3×3 patch of ground, each column with four air blocks above it, around x, z.
     */
    private static boolean safeFootprint(Object level, int x, int y, int z) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (!safe(level, x + dx, y, z + dz, 4)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static void spawnCreature(Object player, double x, double y, double z) {
        // No spawns within 28 blocks on both axes of 192, 192, a square around the refuge.
        if (Math.abs(x - 192.0) < 28.0 && Math.abs(z - 192.0) < 28.0) {
            return;
        }
        Object level = level(player);
        int surface = FleshShape.surface((int) Math.floor(x), (int) Math.floor(z));
        // Near the surface (at most 4 below it), one pass in three tries a giant. If that fails
        // the ordinary spawn still runs.
        if (y >= surface - 4 && RANDOM.nextInt(3) == 0 && spawnGiant(player, level, x, z)) {
            return;
        }
        for (int attempts = 0; attempts < 10; attempts++) {
            double angle = RANDOM.nextDouble() * Math.PI * 2.0;
            // x and z each draw their own radius of 14 to 23, so the point lies in a band around
            // the player rather than on one circle.
            int sx = (int) Math.floor(x + Math.cos(angle) * (14 + RANDOM.nextInt(10)));
            int sz = (int) Math.floor(z + Math.sin(angle) * (14 + RANDOM.nextInt(10)));
            int base = (int) y;
            if (!(Boolean) Reflect.call(level, "m_46805_|hasChunkAt", pos(sx, base, sz))) {
                continue;
            }
            // Scans from 5 above to 7 below the player's height and takes the first spot with room
            // three blocks high.
            for (int delta = 5; delta >= -7; delta--) {
                int sy = base + delta;
                if (!safe(level, sx, sy, sz, 3)) {
                    continue;
                }
                // Below y 52 the list weights "middle" two in three.
                String[] creatures = y < 52.0
                        ? new String[] {"small", "middle", "middle"}
                        : new String[] {"small", "vigia", "pulmao"};
                String creature = creatures[RANDOM.nextInt(creatures.length)];
                command(player, "execute positioned " + sx + ' ' + sy + ' ' + sz
                        + " run function ouvinte:flesh/creatures/summon_" + creature);
                return;
            }
        }
    }

    /** Only one giant may live nearby, and it must have room. */
    private static boolean spawnGiant(Object player, Object level, double x, double z) {
        // Any giant within 128 blocks blocks the spawn. Otherwise up to 16 points 32 to 52 blocks
        // away are tried at surface plus one. Each needs a 5×5 patch where every column is loaded
        // and has eight blocks of air. The result is whether the summon command succeeded.
        if (command(player, "execute if entity @e[type=ouvinte:flesh_worm_giant,distance=..128]") > 0) {
            return false;
        }
        for (int attempts = 0; attempts < 16; attempts++) {
            double angle = RANDOM.nextDouble() * Math.PI * 2.0;
            double radius = 32 + RANDOM.nextInt(21);
            int sx = (int) Math.floor(x + Math.cos(angle) * radius);
            int sz = (int) Math.floor(z + Math.sin(angle) * radius);
            int sy = FleshShape.surface(sx, sz) + 1;
            if (!(Boolean) Reflect.call(level, "m_46805_|hasChunkAt", pos(sx, sy, sz))) {
                continue;
            }
            boolean room = true;
            // The `room` test in the outer condition stops both loops once the inner break finds a
            // bad column.
            for (int dx = -2; dx <= 2 && room; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    if (!(Boolean) Reflect.call(level, "m_46805_|hasChunkAt", pos(sx + dx, sy, sz + dz))
                            || !safe(level, sx + dx, sy, sz + dz, 8)) {
                        room = false;
                        break;
                    }
                }
            }
            if (!room) {
                continue;
            }
            return command(player, "execute positioned " + (sx + 0.5) + ' ' + sy + ' ' + (sz + 0.5)
                    + " run function ouvinte:flesh/creatures/summon_large") > 0;
        }
        return false;
    }

    private static void pursue(Object player, Object tag, long gameTime,
            double x, double y, double z) {
        // Creative players are never pursued.
        if ((Boolean) Reflect.call(player, "m_7500_|isCreative")) {
            return;
        }
        Object entity = Reflect.staticCall("com.talvalor.ouvinte.expansion.RedWorld", "monster", player);
        if (entity == null) {
            // fleshSpawnRetry throttles spawning: a failed or finished try waits 60 ticks before
            // the next.
            if (gameTime < time(tag, "fleshSpawnRetry")) {
                return;
            }
            put(tag, "fleshSpawnRetry", gameTime + 60L);
            Object level = level(player);
            for (int attempts = 0; attempts < 32; attempts++) {
                double angle = RANDOM.nextDouble() * Math.PI * 2.0;
                // Candidates lie exactly 24 blocks away horizontally, scanned from 8 above to 8
                // below the player's height.
                int sx = (int) Math.floor(x + Math.cos(angle) * 24.0);
                int sz = (int) Math.floor(z + Math.sin(angle) * 24.0);
                if (!(Boolean) Reflect.call(level, "m_46805_|hasChunkAt", pos(sx, (int) y, sz))) {
                    continue;
                }
                for (int delta = 8; delta >= -8; delta--) {
                    if (!safeFootprint(level, sx, (int) y + delta, sz)) {
                        continue;
                    }
                    Object holder = Reflect.stat("com.talvalor.ouvinte.expansion.ExpansionContent", "RED");
                    Object type = Reflect.call(holder, "get");
                    Object target = Reflect.call(type, "m_20615_|create", level);
                    // The first footprint with room ends the search whether or not the entity was
                    // created or added, so each retry window spawns at most once.
                    if (target == null) {
                        return;
                    }
                    Reflect.call(target, "m_7678_|moveTo", sx + 0.5, (double) ((int) y + delta), sz + 0.5, 0.0f, 0.0f);
                    // The new monster is bound to this player and stunned for 40 before being
                    // added; the UUID and block position are stored only once the level accepts
                    // it.
                    Reflect.call(target, "bind", player);
                    Reflect.call(target, "stun", 40);
                    if ((Boolean) Reflect.call(level, "m_7967_|addFreshEntity", target)) {
                        Reflect.call(tag, "m_128362_|putUUID", "redMonster", Reflect.call(target, "m_20148_|getUUID"));
                        Reflect.call(target, "m_6593_|setCustomName",
                                Reflect.staticCall("net.minecraft.network.chat.Component", "m_237113_|literal",
                                        "A Carne Livre"));
                        put(tag, "redMonsterPos", ((Long) Reflect.call(
                                Reflect.call(target, "m_20183_|blockPosition"), "m_121878_|asLong")).longValue());
                        command(player,
                                "playsound ouvinte:unmade_scream hostile @s ~ ~ ~ 0.85 0.62");
                        return;
                    }
                    return;
                }
            }
            return;
        }
        // While the monster exists, its block position is copied into the tag each pass and it is
        // alerted to the player's position.
        put(tag, "redMonsterPos", ((Long) Reflect.call(
                Reflect.call(entity, "m_20183_|blockPosition"), "m_121878_|asLong")).longValue());
        Reflect.call(entity, "alert", Reflect.call(player, "m_20182_|position"), 100);
        double distance = (Double) Reflect.call(entity, "m_20280_|distanceToSqr", player);
        // 784 is 28², so within 28 blocks the player gets two seconds of darkness.
        if (distance < 784.0) {
            command(player, "effect give @s minecraft:darkness 2 0 true");
        }
        // 20736 is 144². A monster farther than 144 blocks is removed, and a new one may spawn
        // after 40 ticks, nearer the player.
        if (distance > 20736.0) {
            Reflect.staticCall("com.talvalor.ouvinte.expansion.RedWorld", "removeMonster", player);
            put(tag, "fleshSpawnRetry", gameTime + 40L);
        }
    }

    // ========================================================================
    //  Interaction and block breaking
    // ========================================================================

    public static void interact(Object player, Object hitResult, int hand) {
        // Only acts in the red world. With hand 1, a hit within 12 blocks on both axes of 192, 200
        // leads out: the escape advancement comes only once the phase is above 0, and that phase
        // also sets the second argument to leave. Other hand values only get the hint message.
        try {
            if (!red(player)) {
                return;
            }
            if (hand == 1) {
                int x = (Integer) Reflect.call(hitResult, "m_123341_|getX");
                int z = (Integer) Reflect.call(hitResult, "m_123343_|getZ");
                if (Math.abs(x - 192) > 12 || Math.abs(z - 200) > 12) {
                    return;
                }
                boolean final42 = phase(player) > 0;
                if (final42) {
                    grant(player, "escape");
                }
                Reflect.staticCall("com.talvalor.ouvinte.expansion.RedWorld", "leave", player, !final42);
            } else {
                say(player, "Procure Aureliano no refúgio. Ele conhece o caminho do coração.");
            }
        } catch (Throwable error) {
            log("interação", error);
        }
    }

    /**
     * Only server players count. Outside the red world a break calls Noise.player with 24 and 40.0
     * and stops there.
     */
    public static void breakBlock(Object event) {
        try {
            Object player = Reflect.call(event, "getPlayer");
            if (!Reflect.type("net.minecraft.server.level.ServerPlayer").isInstance(player)) {
                return;
            }
            if (!red(player)) {
                Reflect.staticCall("com.talvalor.ouvinte.expansion.Noise", "player", player, 24, 40.0);
                return;
            }
            WormNest.breakBlock(event);
            Object pos = Reflect.call(event, "getPos");
            int x = (Integer) Reflect.call(pos, "m_123341_|getX");
            int y = (Integer) Reflect.call(pos, "m_123342_|getY");
            int z = (Integer) Reflect.call(pos, "m_123343_|getZ");
            // The heart core cannot be broken while the phase is 0 and the stored valve count is
            // below 3. That count is refreshed by updateHeart every 20 ticks, so a valve broken
            // moments ago may not count yet.
            if (x == 0 && y == 26 && z == 0 && phase(player) == 0 && valveCount(player) < 3) {
                Reflect.call(event, "setCanceled", true);
                say(player, "Os três nódulos ainda pulsam junto dele.");
            }
        } catch (Throwable error) {
            log("mineração", error);
        }
    }

    public static void read(Object player) {
        try {
            // Sends a fixed hint naming two locations.
            say(player, "Aureliano espera no refúgio (192, 67, 192). O centro da infecção fica em (0, 26, 0).");
        } catch (Throwable error) {
            log("orientação", error);
        }
    }
}
