/*
 * Runs timed horror scenes for each player and keeps per-player memory in the data object that
 * FleshJourney returns. Block interactions (observeBlock) learn a home position and record
 * household sounds. tick, every tenth player tick, either advances the player's active Scene or,
 * once its schedule is due, starts a new scene chosen by dimension and distance to home. Scenes
 * live in SCENES until finish removes them, and finish sends back any faked client blocks first.
 * noise steers nearby "breath" scenes, and the public queries let other code hold back ambient
 * sounds while a scene runs.
 */
package com.talvalor.ouvinte.flesh;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.WeakHashMap;

public final class HorrorDirector47 {

    /**
     * Bounds in ticks for the random pause after a scene starts, inclusive on both ends; rest maps
     * any roll into this range.
     */
    public static final int MIN_REST = 8400;
    public static final int MAX_REST = 15600;

    /**
     * Prefix put before every key read or written in the player data, so "Next" is stored as
     * "horror47Next".
     */
    private static final String P = "horror47";
    private static final String FLESH = "ouvinte:consumed_world";
    private static final String OVERWORLD = "minecraft:overworld";

    /**
     * One active scene per player, keyed weakly by the player object. Any loop over values() holds
     * the map's own lock, because the synchronized wrapper does not lock iteration by itself.
     */
    private static final Map<Object, Scene> SCENES = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Contexts already reported by log, so each context prints only its first error.
     */
    private static final Set<String> LOGGED = new HashSet<>();
    private static final Random RANDOM = new Random();

    private HorrorDirector47() {}

    /**
     * Mutable state of one running scene. age grows by 10 per advance call, and the scene ends
     * once age reaches duration. x/y/z is where the scene is heard, tx/ty/tz is a target that
     * noise sets, and illusion lists the block positions faked on the client.
     */
    private static final class Scene {
        final List<Object> illusion = new ArrayList<>();
        String kind;
        Object level;
        int age;
        int duration;
        double x, y, z;
        double tx, ty, tz;
        long noiseAt;
        boolean cleared;

        Scene(String kind, Object level, int duration, double x, double y, double z) {
            this.kind = kind;
            this.level = level;
            this.duration = duration;
            this.x = x;
            this.y = y;
            // The target starts at the scene's own position, so a breath scene stays put until
            // noise sets noiseAt.
            this.z = z;
            this.tx = x;
            this.ty = y;
            this.tz = z;
        }
    }

    private static Object data(Object player) {
        return FleshJourney.data(player);
    }

    private static Object level(Object player) {
        return Reflect.call(player, "m_9236_|level");
    }

    private static String dimension(Object level) {
        return String.valueOf(Reflect.call(Reflect.call(level, "m_46472_|dimension"), "m_135782_|location"));
    }

    private static long now(Object level) {
        return ((Number) Reflect.call(level, "m_46467_|getGameTime")).longValue();
    }

    private static double x(Object entity) {
        return ((Number) Reflect.call(entity, "m_20185_|getX")).doubleValue();
    }

    private static double y(Object entity) {
        return ((Number) Reflect.call(entity, "m_20186_|getY")).doubleValue();
    }

    private static double z(Object entity) {
        return ((Number) Reflect.call(entity, "m_20189_|getZ")).doubleValue();
    }

    private static int getInt(Object data, String key) {
        return ((Number) Reflect.call(data, "m_128451_|getInt", P + key)).intValue();
    }

    private static long getLong(Object data, String key) {
        return ((Number) Reflect.call(data, "m_128454_|getLong", P + key)).longValue();
    }

    private static double getDouble(Object data, String key) {
        return ((Number) Reflect.call(data, "m_128459_|getDouble", P + key)).doubleValue();
    }

    private static String getString(Object data, String key) {
        return String.valueOf(Reflect.call(data, "m_128461_|getString", P + key));
    }

    private static boolean getBoolean(Object data, String key) {
        return (Boolean) Reflect.call(data, "m_128471_|getBoolean", P + key);
    }

    private static void put(Object data, String key, int value) {
        Reflect.call(data, "m_128405_|putInt", P + key, value);
    }

    private static void put(Object data, String key, long value) {
        Reflect.call(data, "m_128356_|putLong", P + key, value);
    }

    private static void put(Object data, String key, double value) {
        Reflect.call(data, "m_128347_|putDouble", P + key, value);
    }

    private static void put(Object data, String key, String value) {
        Reflect.call(data, "m_128359_|putString", P + key, value);
    }

    private static void put(Object data, String key, boolean value) {
        Reflect.call(data, "m_128379_|putBoolean", P + key, value);
    }

    /**
     * Floors each coordinate so that negative values round toward the lower block: -0.5 becomes
     * block -1, not 0.
     */
    private static Object pos(double x, double y, double z) {
        return Reflect.make("net.minecraft.core.BlockPos", (int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    private static Object state(Object level, Object pos) {
        return Reflect.call(level, "m_8055_|getBlockState", pos);
    }

    private static boolean loaded(Object level, Object pos) {
        return (Boolean) Reflect.call(level, "m_46805_|hasChunkAt", pos);
    }

    /**
     * Looks up the block's registry name in the Forge block registry and returns it as text.
     * Callers match on that text with equals, contains or endsWith.
     */
    private static String id(Object state) {
        Object forge = Reflect.stat("net.minecraftforge.registries.ForgeRegistries", "BLOCKS");
        return String.valueOf(Reflect.call(forge, "getKey", Reflect.call(state, "m_60734_|getBlock")));
    }

    /**
     * Returns the squared distance without a square root, so every caller compares it against a
     * squared radius. For example, 72.0 * 72.0 means 72 blocks, and the bare 3.0 in observeBlock
     * means about 1.73 blocks.
     */
    private static double distance(double ax, double ay, double az, double bx, double by, double bz) {
        double dx = ax - bx;
        double dy = ay - by;
        double dz = az - bz;
        return dx * dx + dy * dy + dz * dz;
    }

    private static double distance(Object entity, Scene scene) {
        return distance(x(entity), y(entity), z(entity), scene.x, scene.y, scene.z);
    }

    /**
     * A player qualifies only on the server side, while alive, outside creative and spectator
     * mode, and when the difficulty is not peaceful. A null player is rejected before any
     * reflective call.
     */
    private static boolean eligible(Object player) {
        return player != null
                && !(Boolean) Reflect.field(level(player), "f_46443_|isClientSide")
                && (Boolean) Reflect.call(player, "m_6084_|isAlive")
                && !(Boolean) Reflect.call(player, "m_7500_|isCreative")
                && !(Boolean) Reflect.call(player, "m_5833_|isSpectator")
                && !Reflect.call(level(player), "m_46791_|getDifficulty").toString()
                .equalsIgnoreCase("peaceful");
    }

    /**
     * Asks HouseLoop47 whether its loop is active for this player. A failing call counts as not
     * active, so the director keeps working without it.
     */
    private static boolean dream(Object player) {
        try {
            return (Boolean) Reflect.staticCall("com.talvalor.ouvinte.flesh.HouseLoop47", "active", player);
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    private static int command(Object player, String command) {
        return FleshJourney.command(player, command);
    }

    /**
     * Counts as a boss fight if either entity type is within its radius: 96 blocks for one, 72 for
     * the other. Any positive command result blocks new scenes.
     */
    private static boolean boss(Object player) {
        return command(player, "execute if entity @e[type=ouvinte:flesh_mother,distance=..96]") > 0
                || command(player, "execute if entity @e[type=ouvinte:flesh_worm_queen,distance=..72]") > 0;
    }

    private static void signal(Object player, int phase, int ttl) {
        Reflect.staticCall("com.talvalor.ouvinte.flesh.HorrorSignals47", "send", player, phase, ttl, RANDOM.nextInt());
    }

    /**
     * True while the player has a scene here or the HouseLoop47 loop is active. debug relies on
     * the second case to refuse starting.
     */
    public static boolean busy(Object player) {
        return SCENES.containsKey(player) || dream(player);
    }

    /**
     * Only the player's own "breath" or "heart" scene counts. allowAmbient instead checks the
     * scenes of every player.
     */
    public static boolean silent(Object player) {
        Scene scene = SCENES.get(player);
        return scene != null && (scene.kind.equals("breath") || scene.kind.equals("heart"));
    }

    public static boolean heard(Object player) {
        return getBoolean(data(player), "HeardAureliano");
    }

    public static void caption(Object player, String suffix) {
        command(player, "tellraw @s {\"translate\":\"horror.ouvinte." + suffix + "\",\"color\":\"#ce9595\"}");
    }

    /**
     * The repeater sound id is swapped for the name that HorrorAudio47.localized returns for this
     * player. Locale.ROOT keeps the decimal points in the command text independent of the system
     * locale.
     */
    public static void soundAt(Object player, String sound, double x, double y, double z, float volume, float pitch) {
        String localized = sound.equals("ouvinte:repeater47")
                ? "ouvinte:" + HorrorAudio47.localized(player, "repeater47")
                : sound;
        command(player, String.format(Locale.ROOT,
                "playsound %s ambient @s %.3f %.3f %.3f %.3f %.3f 0", localized, x, y, z, volume, pitch));
    }

    /**
     * Holds SCENES' lock while scanning. Ambient sound is refused when any player's breath or
     * heart scene in the same level lies within 72 blocks of this player.
     */
    public static boolean allowAmbient(Object player) {
        synchronized (SCENES) {
            for (Scene scene : SCENES.values()) {
                if (scene.level == level(player)
                        && (scene.kind.equals("breath") || scene.kind.equals("heart"))
                        && distance(player, scene) < 72.0 * 72.0) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Shows red-dust particles only to this player through the particle command. The colour comes
     * from r/g/b, followed by a fixed size and spread.
     */
    private static void particles(Object player, double x, double y, double z,
                                  float r, float g, float b, int amount) {
        command(player, String.format(Locale.ROOT,
                "particle minecraft:dust %.2f %.2f %.2f 0.85 %.2f %.2f %.2f 0.23 0.6 0.23 0 %d normal @s",
                r, g, b, x, y, z, amount));
    }

    /**
     * Runs once per player: the stored flag makes later calls return at once. The first call shows
     * a caption and plays the repeater sound one block above the player.
     */
    public static void heardAureliano(Object player) {
        try {
            if (getBoolean(data(player), "HeardAureliano")) {
                return;
            }
            put(data(player), "HeardAureliano", true);
            caption(player, "aureliano_first");
            soundAt(player, "ouvinte:repeater47", x(player), y(player) + 1.0, z(player), 0.40F, 1.12F);
        } catch (RuntimeException error) {
            log("Aureliano", error);
        }
    }

    /**
     * Returns true only when the interaction clears an echo scene's membrane. Every other path,
     * including the home-learning one, returns false.
     */
    public static boolean observeBlock(Object event) {
        try {
            Object player = Reflect.call(event, "getEntity");
            if (!eligible(player)) {
                return false;
            }
            Object pos = Reflect.call(event, "getPos");
            // Adds 0.5 to get the block's centre, so distance checks measure from centre to
            // centre.
            double cx = ((Number) Reflect.call(pos, "m_123341_|getX")).doubleValue() + 0.5;
            double cy = ((Number) Reflect.call(pos, "m_123342_|getY")).doubleValue() + 0.5;
            double cz = ((Number) Reflect.call(pos, "m_123343_|getZ")).doubleValue() + 0.5;

            Scene scene = SCENES.get(player);
            // The membrane can be cleared only from age 80, when its caption appears, and only by
            // a click within about 1.73 blocks of the scene point.
            if (scene != null && scene.kind.equals("echo") && scene.age >= 80
                    && distance(cx, cy, cz, scene.x, scene.y, scene.z) < 3.0) {
                scene.cleared = true;
                caption(player, "membrane_removed");
                soundAt(player, "ouvinte:flesh_shift", scene.x, scene.y, scene.z, 0.5F, 1.5F);
                finish(player, scene);
                return true;
            }
            // Home learning and sound recording happen only in the overworld and outside the house
            // loop. The membrane check above runs in any dimension.
            if (!dimension(level(player)).equals(OVERWORLD) || dream(player)) {
                return false;
            }

            String id = id(state(level(player), pos));
            // Only container-like blocks and beds count as household interactions. Substring
            // matching means any block id that contains "chest", "barrel" or "furnace" also
            // qualifies.
            if (!id.contains("chest") && !id.contains("barrel")
                    && !id.contains("furnace") && !id.endsWith("_bed")) {
                return false;
            }

            Object data = data(player);
            long now = now(level(player));
            long lastInteraction = getLong(data, "InteractionAt");
            // Ignores interactions less than 20 ticks after the last one. If game time has gone
            // backwards (now < last), the check does not apply and the new time is stored.
            if (now - lastInteraction < 20L && now >= lastInteraction) {
                return false;
            }
            put(data, "InteractionAt", now);

            // Keeps the same candidate while clicks stay within 16 blocks (256 squared) of it.
            // Otherwise this click becomes the new candidate and the visit count restarts, so the
            // count below brings it to 1.
            if (!getString(data, "CandidateDimension").equals(OVERWORLD)
                    || distance(cx, cy, cz, getDouble(data, "CandidateX"),
                    getDouble(data, "CandidateY"), getDouble(data, "CandidateZ")) > 256.0) {
                put(data, "CandidateX", cx);
                put(data, "CandidateY", cy);
                put(data, "CandidateZ", cz);
                put(data, "CandidateDimension", OVERWORLD);
                put(data, "HomeVisits", 0);
            }
            put(data, "HomeVisits", getInt(data, "HomeVisits") + 1);

            // The third visit near one candidate, and every visit after it, copies the candidate
            // into Home. For example, visits 1, 2 and 3 within 16 blocks make Home on the third.
            if (getInt(data, "HomeVisits") >= 3) {
                put(data, "HomeX", getDouble(data, "CandidateX"));
                put(data, "HomeY", getDouble(data, "CandidateY"));
                put(data, "HomeZ", getDouble(data, "CandidateZ"));
                put(data, "HomeDimension", OVERWORLD);
                // A stored time of 0 means no snapshot has been taken yet. After that,
                // FleshHomeMemory47.capture runs at most once per 1200 ticks.
                if (getLong(data, "HomeCaptureAt") == 0L
                        || now - getLong(data, "HomeCaptureAt") > 1200L) {
                    Reflect.staticCall("com.talvalor.ouvinte.flesh.FleshHomeMemory47", "capture", player);
                    put(data, "HomeCaptureAt", now);
                }
            }

            // Ring buffer of the last six recorded household sounds.
            int slot = Math.floorMod(getInt(data, "Recorded"), 6);
            put(data, "Recorded", getInt(data, "Recorded") + 1);
            put(data, "Sound" + slot + "X", cx);
            put(data, "Sound" + slot + "Y", cy);
            put(data, "Sound" + slot + "Z", cz);
            // Furnaces store a crackle sound and every other block stores the chest-open sound.
            // Sound here means the echo scene's later replay.
            put(data, "Sound" + slot + "Kind", id.contains("furnace")
                    ? "minecraft:block.furnace.fire_crackle"
                    : "minecraft:block.chest.open");
        } catch (RuntimeException error) {
            log("home observation", error);
        }
        return false;
    }

    /**
     * Forwards the noise to Repeater47 first, then retargets breath scenes in this level that are
     * at least 40 ticks old. The reach is the given radius capped at 48 blocks, so a radius of 100
     * acts as 48.
     */
    public static void noise(Object level, Object pos, double radius) {
        try {
            Repeater47.noise(level, pos, radius);
            double cx = ((Number) Reflect.field(pos, "f_82479_|x")).doubleValue();
            double cy = ((Number) Reflect.field(pos, "f_82480_|y")).doubleValue();
            double cz = ((Number) Reflect.field(pos, "f_82481_|z")).doubleValue();
            synchronized (SCENES) {
                for (Scene scene : SCENES.values()) {
                    if (scene.level != level || !scene.kind.equals("breath") || scene.age < 40) {
                        continue;
                    }
                    double effectiveRadius = Math.min(48.0, radius);
                    if (distance(cx, cy, cz, scene.x, scene.y, scene.z)
                            <= effectiveRadius * effectiveRadius) {
                        scene.tx = cx;
                        scene.ty = cy;
                        scene.tz = cz;
                        // A nonzero noiseAt is what lets advance move the breath scene towards
                        // tx/ty/tz.
                        scene.noiseAt = now(level);
                    }
                }
            }
        } catch (RuntimeException error) {
            log("noise", error);
        }
    }

    // Also ready when the schedule lies implausibly far ahead, e.g. after the game time went backwards.
    public static boolean ready(long now, long scheduled) {
        // For example, with scheduled 10000 it is ready from now 10000 on. At now 0 it is also
        // ready, because the gap of 10000 is under 16800 only when... the gap must exceed 16800 to
        // count, so now 0 with scheduled 20000 is ready, but now 0 with scheduled 10000 is not.
        return now >= scheduled || scheduled - now > 16800L;
    }

    /**
     * floorMod keeps the offset within 0..7200 for any int, even a negative one: a roll of -1
     * gives 15600, and a roll of 7201 gives 8400.
     */
    public static int rest(int roll) {
        return MIN_REST + Math.floorMod(roll, MAX_REST - MIN_REST + 1);
    }

    public static void tick(Object player) {
        try {
            if ((Boolean) Reflect.field(level(player), "f_46443_|isClientSide")) {
                return;
            }
            // The work below runs only on every tenth tick of the player. Because of this, each
            // advance call adds 10 to a scene's age.
            int tick = ((Number) Reflect.field(player, "f_19797_|tickCount")).intValue();
            if (tick % 10 != 0) {
                return;
            }
            Reflect.staticCall("com.talvalor.ouvinte.flesh.FleshHomeMemory47", "tick", player);
            GardenCreatures47.playerTick(player);

            Scene scene = SCENES.get(player);
            if (scene != null) {
                // An active scene ends when the player stops qualifying, changes level, enters the
                // house loop, or moves more than 96 blocks from the scene point. Otherwise it
                // advances one step, and no new scene is considered in the same tick.
                if (!eligible(player) || scene.level != level(player)
                        || dream(player) || distance(player, scene) > 96.0 * 96.0) {
                    finish(player, scene);
                } else {
                    advance(player, scene);
                }
                return;
            }

            if (!eligible(player) || dream(player)) {
                return;
            }
            String dimension = dimension(level(player));
            if (!dimension.equals(OVERWORLD) && !dimension.equals(FLESH)) {
                return;
            }

            Object data = data(player);
            if (dimension.equals(FLESH)) {
                put(data, "VisitedFlesh", true);
            }
            // Nothing is scheduled until the player has once been in the flesh dimension. After
            // that, the overworld is eligible too.
            if (!getBoolean(data, "VisitedFlesh")) {
                return;
            }

            long time = now(level(player));
            // A stored 0 means no schedule yet, so the first encounter is set 3600 to 4799 ticks
            // ahead and this call does nothing more.
            if (getLong(data, "Next") == 0L) {
                put(data, "Next", time + 3600L + RANDOM.nextInt(1200));
                return;
            }
            // Starts are also held to every hundredth player tick and refused while a boss is
            // near. A refusal here leaves Next unchanged, so the attempt repeats on later checks.
            if (!ready(time, getLong(data, "Next")) || tick % 100 != 0 || boss(player)) {
                return;
            }

            boolean started = false;
            // In the overworld, a scene starts only within 32 blocks of the learned home. Away
            // from home, started stays false and the next try is 600 ticks later.
            if (dimension.equals(OVERWORLD)
                    && getString(data, "HomeDimension").equals(OVERWORLD)
                    && distance(x(player), y(player), z(player), getDouble(data, "HomeX"),
                    getDouble(data, "HomeY"), getDouble(data, "HomeZ")) < 32.0 * 32.0) {
                // From the third encounter on, the house loop has a one-in-three chance per
                // attempt until it has been seen once. Otherwise an echo scene plays.
                if (getInt(data, "Encounters") >= 2 && !getBoolean(data, "LoopSeen")
                        && RANDOM.nextInt(3) == 0) {
                    Object result = Reflect.staticCall("com.talvalor.ouvinte.flesh.HouseLoop47", "begin", player);
                    // Any result that is not a Boolean counts as started, like true.
                    started = !(result instanceof Boolean) || (Boolean) result;
                    if (started) {
                        put(data, "LoopSeen", true);
                    }
                } else {
                    started = begin(player, "echo");
                }
            } else if (dimension.equals(FLESH)) {
                // In the flesh dimension, each of the four kinds is equally likely.
                String kind = switch (RANDOM.nextInt(4)) {
                    case 0 -> "memory";
                    case 1 -> "breath";
                    case 2 -> "homecopy";
                    default -> "repeater";
                };
                started = begin(player, kind);
            }

            // A successful start pushes the next attempt 8400 to 15600 ticks ahead. A failed one
            // retries after 600 ticks.
            if (started) {
                put(data, "Encounters", getInt(data, "Encounters") + 1);
                put(data, "Next", time + rest(RANDOM.nextInt()));
            } else {
                put(data, "Next", time + 600L);
            }
        } catch (RuntimeException error) {
            log("director", error);
        }
    }

    /**
     * Ends the player's current scene, restoring its fake blocks, before starting the requested
     * kind. It returns false without starting when only the house loop makes the player busy.
     */
    public static boolean debug(Object player, String kind) {
        try {
            if (busy(player)) {
                Scene scene = SCENES.get(player);
                if (scene != null) {
                    finish(player, scene);
                } else {
                    return false;
                }
            }
            return begin(player, kind);
        } catch (RuntimeException error) {
            log("debug " + kind, error);
            return false;
        }
    }

    public static void heartBroken(Object player) {
        try {
            // The heart scene plays at most once per player. The flag is set only after begin
            // succeeds, so a failed start can be tried again.
            if (getBoolean(data(player), "HeartScene")) {
                return;
            }
            Scene current = SCENES.get(player);
            if (current != null) {
                finish(player, current);
            }
            if (begin(player, "heart")) {
                put(data(player), "HeartScene", true);
            }
        } catch (RuntimeException error) {
            log("heart", error);
        }
    }

    /**
     * Returns whether a scene started. homecopy and repeater hand off to other code and never
     * enter SCENES; the other kinds end up stored as the player's Scene, replacing any scene
     * already there.
     */
    private static boolean begin(Object player, String kind) {
        Object level = level(player);
        if (kind.equals("homecopy")) {
            return (Boolean) Reflect.staticCall("com.talvalor.ouvinte.flesh.FleshHomeMemory47", "start", player);
        }

        Scene scene;
        if (kind.equals("echo")) {
            Object data = data(player);
            // The echo is placed near the learned home when it is in this level's dimension;
            // otherwise it is placed near the player. A wall must lie 3 to 7 blocks from that
            // point.
            double sx = getString(data, "HomeDimension").equals(dimension(level))
                    ? getDouble(data, "HomeX") : x(player);
            double sy = getString(data, "HomeDimension").equals(dimension(level))
                    ? getDouble(data, "HomeY") : y(player);
            double sz = getString(data, "HomeDimension").equals(dimension(level))
                    ? getDouble(data, "HomeZ") : z(player);
            double[] position = wall(level, sx, sy, sz, 7);
            if (position == null) {
                return false;
            }
            // Echo scenes last 400 ticks.
            scene = new Scene(kind, level, 400, position[0], position[1], position[2]);
        } else if (kind.equals("repeater")) {
            return spawnRepeater(player);
        } else if (kind.equals("breath")) {
            // Breath needs a wall 3 to 10 blocks from the player and lasts 220 ticks. The signal
            // and warning caption go out at the start.
            double[] position = wall(level, x(player), y(player), z(player), 10);
            if (position == null) {
                return false;
            }
            scene = new Scene(kind, level, 220, position[0], position[1], position[2]);
            signal(player, 6, 220);
            caption(player, "breath_warning");
        } else if (kind.equals("memory")) {
            scene = new Scene(kind, level, 200, x(player), y(player), z(player));
            // Stored before memory() runs, so that finish can remove the scene and restore the
            // blocks faked so far if the build fails or throws.
            SCENES.put(player, scene);
            try {
                if (!memory(player, scene)) {
                    finish(player, scene);
                    return false;
                }
                signal(player, 8, 200);
                caption(player, "memory");
            } catch (RuntimeException error) {
                finish(player, scene);
                throw error;
            }
        } else if (kind.equals("heart")) {
            // The heart scene is placed 10 blocks along +z from the player and lasts 180 ticks. It
            // needs no wall and no blocks.
            scene = new Scene(kind, level, 180, x(player), y(player), z(player) + 10.0);
            signal(player, 6, 180);
        } else {
            return false;
        }

        SCENES.put(player, scene);
        return true;
    }

    /**
     * Called every 10 player ticks. Events key on exact ages (multiples of 10), so each fires once
     * per scene, and the scene is finished in the same call once age reaches duration.
     */
    private static void advance(Object player, Scene scene) {
        scene.age += 10;
        if (scene.kind.equals("echo")) {
            Object data = data(player);
            if (scene.age == 10 || scene.age == 70) {
                // Replays the most recently recorded household sound. When the stored kind is
                // empty, the chest-open sound plays instead.
                String kind = getString(data, "Sound"
                        + Math.floorMod(getInt(data, "Recorded") - 1, 6) + "Kind");
                if (kind.isEmpty()) {
                    kind = "minecraft:block.chest.open";
                }
                soundAt(player, kind, scene.x, scene.y, scene.z, 0.65F, 0.92F);
            }
            if (scene.age == 40 || scene.age == 100 || scene.age == 130) {
                soundAt(player, "minecraft:block.wood.step",
                        scene.x + scene.age % 3, scene.y, scene.z, 0.8F, 0.8F);
            }
            if (scene.age == 80) {
                caption(player, "membrane");
            }
            // From age 80 up to 400, a pulse of particles and a heartbeat plays every 40 ticks at
            // the membrane: ages 80, 120 and so on through 400.
            if (scene.age >= 80 && scene.age % 40 == 0) {
                particles(player, scene.x, scene.y, scene.z, 0.52F, 0.025F, 0.045F, 10);
                soundAt(player, "ouvinte:heartbeat", scene.x, scene.y, scene.z, 0.7F, 0.65F);
            }
            if (scene.age == 240) {
                signal(player, 4, 35);
                soundAt(player, "ouvinte:three_knocks47", scene.x, scene.y, scene.z, 0.8F, 1.0F);
            }
        } else if (scene.kind.equals("breath")) {
            if (scene.age == 10) {
                soundAt(player, "ouvinte:breath47", scene.x, scene.y, scene.z, 0.65F, 0.7F);
            }
            // From age 60 to the end at 220, every 20 ticks the scene creeps 0.7 blocks towards
            // its target once a noise has set one.
            if (scene.age >= 60 && scene.age % 20 == 0) {
                // Creep towards the last heard noise.
                if (scene.noiseAt > 0L) {
                    double dx = scene.tx - scene.x;
                    double dy = scene.ty - scene.y;
                    double dz = scene.tz - scene.z;
                    double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    // Skips the step when the scene is already within 0.01 of the target, which
                    // avoids dividing by a near-zero length.
                    if (length > 0.01) {
                        scene.x += dx / length * 0.7;
                        scene.y += dy / length * 0.7;
                        scene.z += dz / length * 0.7;
                    }
                }
                particles(player, scene.x, scene.y + 0.3, scene.z, 0.63F, 0.055F, 0.075F, 18);
                soundAt(player, "minecraft:block.bone_block.break", scene.x, scene.y, scene.z, 0.7F, 0.5F);
                // Touching the player (within 2.4 blocks after age 100) applies darkness. Clearing
                // noiseAt then stops the creep until another noise arrives.
                if (scene.noiseAt > 0L && distance(player, scene) < 2.4 * 2.4 && scene.age > 100) {
                    signal(player, 4, 28);
                    command(player, "effect give @s minecraft:darkness 2 0 true");
                    scene.noiseAt = 0L;
                }
            }
        } else if (scene.kind.equals("memory")) {
            if (scene.age == 10 || scene.age == 50) {
                soundAt(player, "minecraft:entity.villager.ambient",
                        scene.x + 4.0, scene.y, scene.z + 5.0, 0.6F, scene.age == 10 ? 0.95F : 0.7F);
            }
            if (scene.age == 90) {
                soundAt(player, "ouvinte:breath47", scene.x, scene.y, scene.z, 0.85F, 0.78F);
            }
            // From age 120, every 20 ticks restores half of the remaining fake blocks, at least
            // one. For example, 100 blocks go to 50, 25, 13 and 7, and finish restores the rest at
            // age 200.
            if (scene.age >= 120 && scene.age % 20 == 0) {
                restoreSome(player, scene, Math.max(1, scene.illusion.size() / 2));
            }
        } else if (scene.kind.equals("heart")) {
            if (scene.age == 50) {
                soundAt(player, "ouvinte:three_knocks47", scene.x, scene.y, scene.z, 0.9F, 0.8F);
            }
            if (scene.age == 110) {
                soundAt(player, "ouvinte:unmade_growl", scene.x, scene.y, scene.z, 0.65F, 0.65F);
                caption(player, "heart_approach");
            }
        }
        if (scene.age >= scene.duration) {
            finish(player, scene);
        }
    }

    /**
     * Restores fake blocks only while the player is in the scene's level, since block updates for
     * another level would land on the wrong world. The scene is removed either way.
     */
    private static void finish(Object player, Scene scene) {
        if (scene.level == level(player)) {
            restoreSome(player, scene, Integer.MAX_VALUE);
        }
        SCENES.remove(player);
    }

    // Finds the nearest solid, dry block in the four horizontal directions and returns a point just in front of it.
    private static double[] wall(Object level, double x, double y, double z, int maxDepth) {
        // Searches ring by ring, nearest first, from 3 to maxDepth blocks, in the order +x, +z,
        // -x, -z, at heights 0 to 2 above the start. Unloaded positions are skipped.
        int bx = (int) Math.floor(x);
        int by = (int) Math.floor(y);
        int bz = (int) Math.floor(z);
        for (int distance = 3; distance <= maxDepth; distance++) {
            for (int[] direction : new int[][]{{1, 0}, {0, 1}, {-1, 0}, {0, -1}}) {
                for (int height = 0; height <= 2; height++) {
                    Object pos = pos(bx + direction[0] * distance,
                            by + height, bz + direction[1] * distance);
                    if (!loaded(level, pos)) {
                        continue;
                    }
                    Object state = state(level, pos);
                    if (!(Boolean) Reflect.call(state, "m_60795_|isAir")
                            && (Boolean) Reflect.call(Reflect.call(state, "m_60819_|getFluidState"), "m_76178_|isEmpty")) {
                        // Points back 0.6 from the block centre towards the start, which is 0.1
                        // outside the block's face. For example, a wall block at x 13 on +x gives
                        // 12.9.
                        return new double[]{
                                bx + direction[0] * distance + 0.5 - direction[0] * 0.6,
                                by + height + 0.5,
                                bz + direction[1] * distance + 0.5 - direction[1] * 0.6
                        };
                    }
                }
            }
        }
        return null;
    }

    /**
     * Needs the player to have heard Aureliano and no repeater within 64 blocks. It searches 8 to
     * 16 blocks out in steps of 2, in four directions and at heights -2 to +2, for a spot that can
     * hold the entity.
     */
    private static boolean spawnRepeater(Object player) {
        if (!heard(player)) {
            return false;
        }
        Object level = level(player);
        if (command(player, "execute if entity @e[type=ouvinte:flesh_repeater,distance=..64]") > 0) {
            return false;
        }

        for (int distance = 8; distance <= 16; distance += 2) {
            for (int[] direction : new int[][]{{1, 0}, {0, 1}, {-1, 0}, {0, -1}}) {
                for (int dy = -2; dy <= 2; dy++) {
                    int x = (int) Math.floor(x(player)) + direction[0] * distance;
                    int y = (int) Math.floor(y(player)) + dy;
                    int z = (int) Math.floor(z(player)) + direction[1] * distance;
                    if (!loaded(level, pos(x, y, z))) {
                        continue;
                    }
                    boolean clear = true;
                    // The spot needs three air blocks stacked up and a solid floor without fluid.
                    // It also needs a wall within 4 blocks in some direction.
                    for (int height = 0; height < 3; height++) {
                        if (!(Boolean) Reflect.call(state(level, pos(x, y + height, z)), "m_60795_|isAir")) {
                            clear = false;
                        }
                    }
                    Object floor = state(level, pos(x, y - 1, z));
                    clear &= !(Boolean) Reflect.call(floor, "m_60795_|isAir");
                    clear &= (Boolean) Reflect.call(Reflect.call(floor, "m_60819_|getFluidState"), "m_76178_|isEmpty");
                    if (!clear || wall(level, x, y, z, 4) == null) {
                        continue;
                    }
                    Object repeater = Reflect.call(NativeFlesh.type("flesh_repeater"), "m_20615_|create", level);
                    if (repeater == null) {
                        return false;
                    }
                    Reflect.call(repeater, "m_7678_|moveTo", x + 0.5, (double) y, z + 0.5,
                            (float) (Math.atan2(direction[0], -direction[1]) * 180.0 / Math.PI), 0.0F);
                    // Returns at the first usable spot. The result is whatever addFreshEntity
                    // reports, and a refused spawn does not go on to later spots.
                    return (Boolean) Reflect.call(level, "m_7967_|addFreshEntity", repeater);
                }
            }
        }
        return false;
    }

    private static Object block(String id) {
        Object blocks = Reflect.stat("net.minecraftforge.registries.ForgeRegistries", "BLOCKS");
        return Reflect.call(Reflect.call(blocks, "getValue", Reflect.resource(id)),
                "m_49966_|defaultBlockState");
    }

    // Sends a client-only block change; the server world stays untouched.
    private static void fake(Object player, Object pos, Object state) {
        Reflect.call(Reflect.field(player, "f_8906_|connection"), "m_9829_|send",
                Reflect.make("net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket", pos, state));
    }

    /**
     * Works only in the flesh dimension. It scans a box from -2 to +9 in height and ±9
     * horizontally around the scene, and fakes at most 256 matching blocks as ordinary house
     * blocks for this player alone.
     */
    private static boolean memory(Object player, Scene scene) {
        if (!dimension(scene.level).equals(FLESH)) {
            return false;
        }
        int bx = (int) Math.floor(scene.x);
        int by = (int) Math.floor(scene.y);
        int bz = (int) Math.floor(scene.z);
        Object house = block("minecraft:stone_bricks");
        Object wood = block("minecraft:oak_planks");
        for (int y = -2; y <= 9 && scene.illusion.size() < 256; y++) {
            for (int x = -9; x <= 9 && scene.illusion.size() < 256; x++) {
                for (int z = -9; z <= 9 && scene.illusion.size() < 256; z++) {
                    Object pos = pos(bx + x, by + y, bz + z);
                    if (!loaded(scene.level, pos)) {
                        continue;
                    }
                    String id = id(state(scene.level, pos));
                    if (id.equals("ouvinte:consumed_stone") || id.equals("ouvinte:rotten_beam")) {
                        // Rotten beams show as oak planks and consumed stone shows as stone
                        // bricks. Each position is recorded so it can be restored later.
                        fake(player, pos, id.endsWith("rotten_beam") ? wood : house);
                        scene.illusion.add(pos);
                    }
                }
            }
        }
        return !scene.illusion.isEmpty();
    }

    /**
     * Pops from the end of the list, so the blocks faked last are restored first. Each is reset on
     * the client to the server's current state, and positions that are no longer loaded are
     * dropped without a packet.
     */
    private static void restoreSome(Object player, Scene scene, int amount) {
        for (int index = 0; index < amount && !scene.illusion.isEmpty(); index++) {
            Object pos = scene.illusion.remove(scene.illusion.size() - 1);
            if (!loaded(scene.level, pos)) {
                continue;
            }
            fake(player, pos, state(scene.level, pos));
        }
    }

    private static void log(String context, Throwable error) {
        if (LOGGED.add(context)) {
            System.err.println("[Ouvinte 4.7] Horror " + context + ": " + error);
        }
    }
}
