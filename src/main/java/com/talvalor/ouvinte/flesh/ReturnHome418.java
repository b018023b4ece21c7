/*
 * Runs a staged apparition of a player's own copy inside their house. scan looks near the
 * overworld respawn point, or near the player, for a glass window and a chest or barrel that each
 * have a roofed standing spot beside them. start then places a mob that imitates the player at the
 * window. tick moves each visit through stages 0 to 4, and stop discards the mob and ends the
 * visit. The static visits map ties each player to their visit, and persistent-data tags tie each
 * spawned mob back to its owner so hold can freeze or discard it.
 */
package com.talvalor.ouvinte.flesh;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public final class ReturnHome418 {
    /**
     * Holds at most one visit per player UUID; an entry exists from a successful start until stop
     * removes it.
     */
    private static final Map<UUID, Visit> visits = new HashMap<>();
    /**
     * Tag keys written on the mimic's persistent data; hold reads both to match a mob to its
     * visit.
     */
    private static final String MARK = "returnHome418";
    private static final String OWNER = "returnHomeOwner418";
    private static final Random random = new Random();

    public static boolean active(Object player) {
        return player != null && EyeVillage417.serverPlayer(player) && visits.containsKey(EyeVillage417.id(player));
    }

    static Object call(Object target, String name, Object... args) {
        return Reflect.call(target, name, args);
    }

    static double x(Object entity) {
        return EyeVillage417.xyz(entity, 0);
    }

    static double y(Object entity) {
        return EyeVillage417.xyz(entity, 1);
    }

    static double z(Object entity) {
        return EyeVillage417.xyz(entity, 2);
    }

    static double distance(Object entity, double[] pos) {
        return Math.sqrt(Math.pow(x(entity) - pos[0], 2) + Math.pow(y(entity) - pos[1], 2)
                + Math.pow(z(entity) - pos[2], 2));
    }

    /**
     * Returns the block's registry key as namespaced text, so callers match on substrings or on
     * suffixes such as ":chest".
     */
    static String block(Object level, int bx, int by, int bz) {
        Object block = call(call(level, "m_8055_|getBlockState", EyeVillage417.pos(bx, by, bz)),
                "m_60734_|getBlock");
        return call(Reflect.stat("net.minecraftforge.registries.ForgeRegistries", "BLOCKS"),
                "getKey", block).toString();
    }

    static boolean air(Object level, int bx, int by, int bz) {
        return Boolean.TRUE.equals(call(call(level, "m_8055_|getBlockState",
                EyeVillage417.pos(bx, by, bz)), "m_60795_|isAir"));
    }

    static boolean loaded(Object level, int bx, int by, int bz) {
        return Boolean.TRUE.equals(call(level, "m_46805_|hasChunkAt",
                EyeVillage417.pos(bx, by, bz)));
    }

    /**
     * A spot counts as clear when its chunk is loaded, the feet and head blocks are air, and the
     * block below is solid; that block's key must also avoid the listed words, so
     * "minecraft:glass_pane" is rejected by "pane".
     */
    static boolean clear(Object level, int bx, int by, int bz) {
        if (!loaded(level, bx, by, bz) || !air(level, bx, by, bz) || !air(level, bx, by + 1, bz)) return false;
        String below = block(level, bx, by - 1, bz);
        return !air(level, bx, by - 1, bz) && !below.contains("water") && !below.contains("lava")
                && !below.contains("fire") && !below.contains("fence") && !below.contains("wall")
                && !below.contains("pane");
    }

    /**
     * Any non-air block 2 to 9 above the feet counts as a roof, which keeps window and chest spots
     * indoors.
     */
    static boolean roof(Object level, int bx, int by, int bz) {
        for (int dy = 2; dy <= 9; dy++) if (!air(level, bx, by + dy, bz)) return true;
        return false;
    }

    /**
     * Tries the neighbours in the order +x, -x, +z, -z, checking the same level before the one
     * below, and returns the centre of the first spot that is clear and roofed, or null.
     */
    static double[] nearby(Object level, int bx, int by, int bz) {
        for (int[] dir : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
            for (int dy = 0; dy >= -1; dy--) {
                if (clear(level, bx + dir[0], by + dy, bz + dir[1]) && roof(level, bx + dir[0], by + dy, bz + dir[1]))
                    return new double[]{bx + dir[0] + 0.5, by + dy, bz + dir[1] + 0.5};
            }
        }
        return null;
    }

    /**
     * Walks a 25 by 25 by 7 box around center and keeps the nearest glass block and the nearest
     * chest or barrel by squared offset. A block only counts if nearby finds a spot beside it, so
     * a closer block with no spot never hides a farther usable one. The door is the first one met
     * in loop order, not the nearest. The result is null unless both a window and a chest were
     * found.
     */
    static Visit scan(Object level, double[] center) {
        Visit visit = new Visit(level, center);
        int cx = (int) Math.floor(center[0]), cy = (int) Math.floor(center[1]), cz = (int) Math.floor(center[2]);
        double bestWindow = Double.MAX_VALUE;
        double bestChest = Double.MAX_VALUE;
        for (int dx = -12; dx <= 12; dx++) for (int dz = -12; dz <= 12; dz++) for (int dy = -2; dy <= 4; dy++) {
            int bx = cx + dx, by = cy + dy, bz = cz + dz;
            if (!loaded(level, bx, by, bz)) continue;
            String name = block(level, bx, by, bz);
            double dist2 = dx * dx + dz * dz + dy * dy;
            if (name.contains("glass") && dist2 < bestWindow) {
                double[] spot = nearby(level, bx, by, bz);
                if (spot != null) { visit.window = spot; bestWindow = dist2; }
            }
            if ((name.endsWith(":chest") || name.endsWith(":barrel")) && dist2 < bestChest) {
                double[] spot = nearby(level, bx, by, bz);
                if (spot != null) { visit.chest = spot; bestChest = dist2; }
            }
            if (name.endsWith("_door") && visit.door == null)
                visit.door = new double[]{bx + 0.5, by, bz + 0.5};
        }
        return visit.window == null || visit.chest == null ? null : visit;
    }

    /**
     * Uses the respawn point only when its dimension is the overworld, centring x and z on the
     * block.
     */
    static double[] home(Object player) {
        Object respawn = call(player, "m_8961_|getRespawnPosition");
        if (respawn == null) return null;
        Object dim = call(call(player, "m_8963_|getRespawnDimension"), "m_135782_|location");
        if (!"minecraft:overworld".equals(dim.toString())) return null;
        return new double[]{((Number) call(respawn, "m_123341_|getX")).doubleValue() + 0.5,
                ((Number) call(respawn, "m_123342_|getY")).doubleValue(),
                ((Number) call(respawn, "m_123343_|getZ")).doubleValue() + 0.5};
    }

    static boolean eligible(Object player) {
        return EyeVillage417.serverPlayer(player)
                && "minecraft:overworld".equals(EyeVillage417.dim(EyeVillage417.level(player)))
            && Boolean.TRUE.equals(call(player, "m_6084_|isAlive"))
            && !Boolean.TRUE.equals(call(player, "m_5833_|isSpectator"));
    }

    /**
     * Returns 1 on success and 0 otherwise. The visit is stored only after the mimic has spawned,
     * and the next natural trigger is pushed back 4 × 24000 = 96000 ticks.
     */
    public static int start(Object player) {
        if (!eligible(player) || active(player) || SceneIsolation49.protectedPlayer(player) || HorrorDirector47.busy(player)) return 0;
        double[] pos = home(player);
        // If home is missing or, for example, 50 blocks away, the search is centred on the player
        // instead.
        if (pos == null || distance(player, pos) > 40.0) pos = new double[]{x(player), y(player), z(player)};
        Visit visit = scan(EyeVillage417.level(player), pos);
        if (visit == null) {
            FleshJourney.command(player, "tellraw @s {\"text\":\"No suitable house nearby. Use an enclosed house with a glass window and a chest or barrel.\",\"color\":\"gray\"}");
            return 0;
        }
        if (!spawn(player, visit, visit.window)) return 0;
        visits.put(EyeVillage417.id(player), visit);
        call(EyeVillage417.data(player), "m_128356_|putLong", "returnHomeNext418",
                EyeVillage417.time(player) + 24000L * 4L);
        return 1;
    }

    /**
     * Tags the mimic with MARK and OWNER before adding it to the world, so hold can recognise it
     * from its first tick. It returns false if creation or adding fails, and visit.mimic is set
     * only after a successful add.
     */
    static boolean spawn(Object player, Visit visit, double[] pos) {
        Object mimic = call(call(Reflect.stat("com.talvalor.ouvinte.Content", "PLAYER_MIMIC"), "get"),
                "m_20615_|create", visit.world);
        if (mimic == null) return false;
        call(mimic, "imitate", player, player);
        Object data = call(mimic, "getPersistentData");
        call(data, "m_128379_|putBoolean", MARK, true);
        call(data, "m_128359_|putString", OWNER, EyeVillage417.id(player).toString());
        move(mimic, pos, 180.0F);
        call(mimic, "m_20331_|setInvulnerable", true);
        call(mimic, "m_20225_|setSilent", true);
        call(mimic, "m_20242_|setNoGravity", true);
        call(mimic, "m_20340_|setCustomNameVisible", false);
        if (!Boolean.TRUE.equals(call(visit.world, "m_7967_|addFreshEntity", mimic))) return false;
        visit.mimic = mimic;
        return true;
    }

    static void move(Object entity, double[] pos, float yaw) {
        call(entity, "m_7678_|moveTo", pos[0], pos[1], pos[2], yaw, 0F);
        call(entity, "m_5616_|setYHeadRot", yaw);
        call(entity, "m_5618_|setYBodyRot", yaw);
        call(entity, "m_20334_|setDeltaMovement", 0D, 0D, 0D);
    }

    /**
     * Returns false for untagged mobs. A tagged mob is discarded when its owner has no visit, or
     * when that visit's current mimic is a different object, which removes leftovers from a vanish
     * or an earlier visit. Otherwise its target, navigation and motion are cleared on every call.
     */
    public static boolean hold(Object mob) {
        Object data = call(mob, "getPersistentData");
        if (!Boolean.TRUE.equals(call(data, "m_128471_|getBoolean", MARK))) return false;
        Visit visit = null;
        // A malformed owner string makes UUID.fromString throw; visit then stays null and the mob
        // is discarded.
        try { visit = visits.get(UUID.fromString((String) call(data, "m_128461_|getString", OWNER))); }
        catch (IllegalArgumentException ignored) {}
        if (visit == null || visit.mimic != mob) { call(mob, "m_146870_|discard"); return true; }
        call(mob, "m_6710_|setTarget", (Object) null);
        call(call(mob, "m_21573_|getNavigation"), "m_26573_|stop");
        call(mob, "m_20334_|setDeltaMovement", 0D, 0D, 0D);
        return true;
    }

    static void vanish(Visit visit) {
        if (visit.mimic != null) { call(visit.mimic, "m_146870_|discard"); visit.mimic = null; }
    }

    /**
     * Removes the visit before discarding the mimic. A visit that reached stage 3 gets signal 10
     * even when it ends early.
     */
    public static int stop(Object player) {
        Visit visit = visits.remove(EyeVillage417.id(player));
        if (visit == null) return 0;
        vanish(visit);
        if (visit.stage >= 3) HorrorSignals47.send(player, 10, 20, 0);
        return 1;
    }

    static void sound(Object player, String sound, double[] pos, float volume) {
        HorrorDirector47.soundAt(player, sound, pos[0], pos[1], pos[2], volume, 1.0F);
    }

    // True when the offset (dx, dy, dz) lies within the view cone of direction (vx, vy, vz), or is negligibly small.
    public static boolean facing(double vx, double vy, double vz, double dx, double dy, double dz) {
        // With a unit-length view vector the ratio is the cosine of the angle to the offset. For
        // example, view (0,0,1) with offset (0,0,2) gives 2/2 = 1, which is seen, while offset
        // (2,0,0) gives 0, which is not.
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        return len < 0.001 || (vx * dx + vy * dy + vz * dz) / len > 0.35;
    }

    static boolean watched(Object player, Object mob) {
        Object look = call(player, "m_20252_|getViewVector", 1F);
        return facing(((Number) Reflect.field(look, "f_82479_|x")).doubleValue(),
                ((Number) Reflect.field(look, "f_82480_|y")).doubleValue(),
                ((Number) Reflect.field(look, "f_82481_|z")).doubleValue(),
                x(mob) - x(player), y(mob) - y(player), z(mob) - z(player));
    }

    /**
     * Resetting age and looked makes each stage's timings and look checks start from zero.
     */
    static void stage(Visit visit, int stage) {
        visit.stage = stage;
        visit.age = 0;
        visit.looked = false;
    }

    /**
     * Skips ahead: stage 0 jumps straight to stage 1. Stage 1 is set to age 239 and stage 2 to
     * 2399, so the next tick's increment reaches 240 or 2400 and fires that stage's ending; later
     * stages are left unchanged.
     */
    public static int advance(Object player) {
        Visit visit = visits.get(EyeVillage417.id(player));
        if (visit == null) return start(player);
        if (visit.stage == 0) { vanish(visit); stage(visit, 1); }
        else if (visit.stage == 1) visit.age = 239;
        else if (visit.stage == 2) visit.age = 2399;
        return 1;
    }

    /**
     * Any event whose entity is a server player ends that player's visit.
     */
    public static void lifecycle(Object event) {
        Object entity = call(event, "getEntity");
        if (EyeVillage417.serverPlayer(entity)) stop(entity);
    }

    public static void tick(Object player) {
        Visit visit = visits.get(EyeVillage417.id(player));
        if (visit == null) { natural(player); return; }
        try {
            // The visit ends on a change of level, on moving more than 56 blocks from home, or
            // after 6000 ticks in total. Because of short-circuiting, total only counts ticks
            // where the earlier checks passed.
            if (!eligible(player) || EyeVillage417.level(player) != visit.world
                    || distance(player, visit.home) > 56.0 || ++visit.total > 6000) { stop(player); return; }
            visit.age++;
            if (visit.stage == 0) {
                boolean watched = watched(player, visit.mimic);
                if (watched) visit.looked = true;
                // Stage 0 ends after at least 100 ticks once the player has looked at the mimic
                // and then looked away, or has come within 7 blocks of home; it ends after 600
                // ticks regardless.
                if ((visit.age >= 100 && visit.looked && !watched)
                        || (visit.age >= 100 && distance(player, visit.home) < 7.0)
                        || visit.age > 600) {
                    vanish(visit);
                    stage(visit, 1);
                }
            } else if (visit.stage == 1) {
                // A footstep plays every 32 ticks, 3 blocks above home, with x shifted by age % 3
                // - 1: age 32 gives +1, 64 gives 0, and 96 gives -1.
                if (visit.age % 32 == 0)
                    sound(player, "minecraft:block.wood.step", new double[]{visit.home[0] + (visit.age % 3) - 1,
                            visit.home[1] + 3.0, visit.home[2]}, 0.65F);
                // Knocks sound at the window at tick 120. At 240 the mimic reappears by the chest,
                // and a failed spawn ends the visit.
                if (visit.age == 120) sound(player, "ouvinte:three_knocks47", visit.window, 0.50F);
                if (visit.age >= 240) {
                    if (!spawn(player, visit, visit.chest)) { stop(player); return; }
                    stage(visit, 2);
                }
            } else if (visit.stage == 2) {
                boolean watched = watched(player, visit.mimic);
                if (watched) visit.looked = true;
                // Every fifth tick, if the player has looked and is now looking away, the mimic
                // steps toward them. Clearing looked means each step needs a fresh glance.
                if (visit.age % 5 == 0 && visit.looked && !watched) {
                    visit.looked = false;
                    double dx = x(player) - x(visit.mimic), dz = z(player) - z(visit.mimic);
                    double len = Math.sqrt(dx * dx + dz * dz);
                    if (len > 2.5) {
                        // The step is min(2, len - 2): at 5 blocks it moves 2, at 3 blocks it
                        // moves 1, so it never closes past 2 blocks.
                        double step = Math.min(2.0, len - 2.0);
                        double nx = x(visit.mimic) + dx / len * step;
                        double nz = z(visit.mimic) + dz / len * step;
                        int by = (int) Math.floor(y(visit.mimic));
                        // It moves only if the target column is clear at its current floored
                        // height, and y never changes.
                        if (clear(visit.world, (int) Math.floor(nx), by, (int) Math.floor(nz))) {
                            // The yaw faces the player; dx = 0 with dz = 1 gives 0 degrees.
                            float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
                            move(visit.mimic, new double[]{nx, by, nz}, yaw);
                            visit.steps++;
                            sound(player, "minecraft:block.wood.step", new double[]{nx, by, nz}, 0.55F);
                        }
                    }
                }
                // Reaching within 2.7 blocks, or 2400 ticks, shows the title, plays the breath and
                // moves on to stage 3.
                if (distance(player, new double[]{x(visit.mimic), y(visit.mimic), z(visit.mimic)}) <= 2.7
                        || visit.age >= 2400) {
                    FleshJourney.command(player, "title @s times 15 60 25");
                    FleshJourney.command(player, "title @s subtitle {\"text\":\"You should not have come back.\",\"color\":\"dark_red\",\"italic\":true}");
                    FleshJourney.command(player, "title @s title {\"text\":\" \"}");
                    sound(player, "ouvinte:breath47", new double[]{x(visit.mimic), y(visit.mimic), z(visit.mimic)}, 0.8F);
                    stage(visit, 3);
                }
            } else if (visit.stage == 3) {
                // Stage 3 sends signal 9 at tick 70, removes the mimic at 100, then sends signal
                // 10 and enters stage 4 at 160.
                if (visit.age == 70) HorrorSignals47.send(player, 9, 100, 0);
                if (visit.age == 100) vanish(visit);
                if (visit.age == 160) { HorrorSignals47.send(player, 10, 25, 0); stage(visit, 4); }
            } else if (visit.stage == 4) {
                // Knocks come from the door if scan found one, otherwise from the window, at ticks
                // 40 and 115; the visit ends at 180.
                if (visit.age == 40 || visit.age == 115)
                    sound(player, "ouvinte:three_knocks47", visit.door == null ? visit.window : visit.door, 0.8F);
                if (visit.age >= 180) stop(player);
            }
        } catch (RuntimeException e) {
            // Any runtime failure during a tick ends the visit rather than leaving it half-run.
            stop(player);
            System.err.println("[Ouvinte home apparition] " + e);
        }
    }

    /**
     * Checks only when time is a multiple of 100. Going more than 48 blocks from home sets the
     * away flag; coming back within 24 with the flag set clears it and may start a visit. The gap
     * between 24 and 48 keeps the flag from toggling.
     */
    static void natural(Object player) {
        if (!eligible(player) || EyeVillage417.time(player) % 100 != 0
                || Boolean.TRUE.equals(call(player, "m_7500_|isCreative"))) return;
        double[] pos = home(player);
        if (pos == null) return;
        Object data = EyeVillage417.data(player);
        double distance = distance(player, pos);
        if (distance > 48.0) { call(data, "m_128379_|putBoolean", "returnHomeAway418", true); return; }
        if (distance > 24.0 || !Boolean.TRUE.equals(call(data, "m_128471_|getBoolean", "returnHomeAway418"))) return;
        // The flag is cleared before the night, cooldown and one-in-five checks, so a failed roll
        // needs another trip away.
        call(data, "m_128379_|putBoolean", "returnHomeAway418", false);
        // Day time 13000 to 23000 within the 24000-tick day is the allowed night window.
        long dayTime = ((Number) call(EyeVillage417.level(player), "m_46468_|getDayTime")).longValue() % 24000L;
        if (dayTime < 13000L || dayTime > 23000L
                || EyeVillage417.time(player) < ((Number) call(data, "m_128454_|getLong", "returnHomeNext418")).longValue()
                || random.nextInt(5) != 0 || SceneIsolation49.protectedPlayer(player)
                || HorrorDirector47.busy(player)) return;
        if (scan(EyeVillage417.level(player), pos) != null) start(player);
    }

    private ReturnHome418() {}

    /**
     * Per-player state: world and home are fixed at creation, window, chest and door come from
     * scan, and mimic is the live entity or null between spawns.
     */
    static final class Visit {
        Object world; Object mimic; double[] home; double[] window; double[] chest; double[] door;
        int stage; int age; int total; int steps; boolean looked;
        Visit(Object world, double[] home) { this.world = world; this.home = home; }
    }
}
