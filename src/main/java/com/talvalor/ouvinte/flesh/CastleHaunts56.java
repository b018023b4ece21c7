/*
 * Spawns and runs castle mimics and ghosts on the server, and keeps a record of each one in the
 * server's command storage so the records survive restarts. `service` runs for a player once a
 * second. It walks the mimic and ghost spawn offsets of the player's castle site and spawns each
 * nearby slot that is neither recorded as slain nor held by a living entity. The per-level
 * `Ledger` caches the stored compound tag, and every change to resident ids or slain flags is
 * written back through `save`. `entityTick` checks each entity against that record and discards
 * stale copies before running the mimic or ghost state machine. `died` marks the slot slain and
 * drops loot, and `levelUnload` clears the cache.
 */
package com.talvalor.ouvinte.flesh;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * Interior mimics and ghosts, with durable server-side residency records.
 */
public final class CastleHaunts56 {
    /**
     * Prefix for every key this code writes into entity and player persistent data; ledger keys
     * start with the resident key instead.
     */
    private static final String K = "castleHaunt56";
    /**
     * One ledger per level object; weak keys let a level that is no longer referenced be
     * collected, and `levelUnload` also removes it.
     */
    private static final Map<Object, Ledger> WORLDS = new WeakHashMap<>();

    /**
     * `missing` maps a resident key to the game time it was first seen absent; `storage` and `nbt`
     * are filled lazily by `ledger`.
     */
    private static final class Ledger {
        final Map<String, Long> missing = new HashMap<>();
        Object storage;
        Object nbt;
        long tick = -1L;
    }

    private static Object level(Object entity) { return Reflect.call(entity, "m_9236_|level"); }
    private static Object data(Object entity) { return Reflect.call(entity, "getPersistentData"); }
    private static boolean client(Object level) { return Boolean.TRUE.equals(Reflect.field(level, "f_46443_|isClientSide")); }
    private static long time(Object level) { return ((Number) Reflect.call(level, "m_46467_|getGameTime")).longValue(); }
    /**
     * Axis 0 reads X, 1 reads Y, and any other value reads Z.
     */
    private static double xyz(Object entity, int axis) {
        return ((Number) Reflect.call(entity, axis == 0 ? "m_20185_|getX" : axis == 1 ? "m_20186_|getY" : "m_20189_|getZ")).doubleValue();
    }
    private static String id(Object entity) { return Reflect.call(entity, "m_20148_|getUUID").toString(); }
    /**
     * The getters below rely on compound tag reads returning 0, an empty string or false for
     * absent keys; `scare` and `service` treat those values as "never set".
     */
    private static int integer(Object holder, String key) { return ((Number) Reflect.call(holder, "m_128451_|getInt", key)).intValue(); }
    private static long lng(Object holder, String key) { return ((Number) Reflect.call(holder, "m_128454_|getLong", key)).longValue(); }
    private static double dbl(Object holder, String key) { return ((Number) Reflect.call(holder, "m_128459_|getDouble", key)).doubleValue(); }
    private static String str(Object holder, String key) { return (String) Reflect.call(holder, "m_128461_|getString", key); }
    private static boolean bool(Object holder, String key) { return Boolean.TRUE.equals(Reflect.call(holder, "m_128471_|getBoolean", key)); }
    private static void put(Object holder, String key, int value) { Reflect.call(holder, "m_128405_|putInt", key, value); }
    private static void put(Object holder, String key, long value) { Reflect.call(holder, "m_128356_|putLong", key, value); }
    private static void put(Object holder, String key, double value) { Reflect.call(holder, "m_128347_|putDouble", key, value); }
    private static void put(Object holder, String key, String value) { Reflect.call(holder, "m_128359_|putString", key, value); }
    private static void put(Object holder, String key, boolean value) { Reflect.call(holder, "m_128379_|putBoolean", key, value); }

    private static boolean alive(Object entity) { return entity != null && Boolean.TRUE.equals(Reflect.call(entity, "m_6084_|isAlive")); }
    private static boolean target(Object player) {
        return alive(player) && !Boolean.TRUE.equals(Reflect.call(player, "m_7500_|isCreative")) && !Boolean.TRUE.equals(Reflect.call(player, "m_5833_|isSpectator"));
    }
    private static boolean peaceful(Object level) { return "PEACEFUL".equalsIgnoreCase(String.valueOf(Reflect.call(level, "m_46791_|getDifficulty"))); }

    private static Object pos(int x, int y, int z) { return Reflect.make("net.minecraft.core.BlockPos", x, y, z); }
    /**
     * Flooring, rather than casting, sends negative fractions down, so -0.5 becomes block -1.
     */
    private static boolean loaded(Object level, double x, double y, double z) {
        return Boolean.TRUE.equals(Reflect.call(level, "m_46805_|hasChunkAt", pos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z))));
    }
    /**
     * An empty or malformed id yields null instead of throwing, so a blank ledger entry counts as
     * "not found".
     */
    private static Object find(Object level, String id) {
        if (id.isEmpty()) return null;
        try { return Reflect.call(level, "m_8791_|getEntity", UUID.fromString(id)); }
        catch (IllegalArgumentException ignored) { return null; }
    }

    /**
     * Finds a method by its return type name and argument fit rather than by name; the first match
     * in `getMethods` order is invoked, and having no match throws.
     */
    private static Object typed(Object holder, String typeName, Object... args) {
        for (Method method : holder.getClass().getMethods()) {
            if (method.getReturnType().getName().equals(typeName) && Reflect.fits(method.getParameterTypes(), args)) {
                try { return method.invoke(holder, args); }
                catch (ReflectiveOperationException e) { throw Reflect.fail("castle haunt storage", e); }
            }
        }
        throw new IllegalStateException("Missing castle storage " + typeName);
    }

    /**
     * Loads lazily; while `nbt` is still null, each call repeats the lookup of the server's
     * command storage and of the tag stored under the castle resource id.
     */
    private static Ledger ledger(Object world) {
        Ledger out = WORLDS.computeIfAbsent(world, value -> new Ledger());
        if (out.nbt == null) {
            out.storage = typed(Reflect.call(world, "m_7654_|getServer"), "net.minecraft.world.level.storage.CommandStorage");
            out.nbt = typed(out.storage, "net.minecraft.nbt.CompoundTag", Reflect.resource("ouvinte:castle_haunts56"));
        }
        return out;
    }

    /**
     * The void-returning storage method that takes the id and a tag is used to write the cached
     * tag back.
     */
    private static void save(Ledger ledger) {
        typed(ledger.storage, "void", Reflect.resource("ouvinte:castle_haunts56"), ledger.nbt);
    }

    public static boolean kind(String value) { return value.equals("chest_mimic56") || value.equals("castle_ghost56"); }

    /**
     * Acts only in the END phase and only on the server side.
     */
    public static void playerTick(Object event) {
        if (!"END".equals(String.valueOf(Reflect.field(event, "phase")))) return;
        Object player = Reflect.field(event, "player");
        if (client(level(player))) return;
        service(player);
    }

    public static void service(Object player) {
        Object level = level(player);
        // Residents exist only in the overworld.
        if (!alive(player) || !"minecraft:overworld".equals(Reflect.call(Reflect.call(level, "m_46472_|dimension"), "m_135782_|location").toString())) return;
        long now = time(level);
        // Runs once every 20 game ticks, so `now` is always a multiple of 20 below this line.
        if (now % 20L != 0L) return;
        // `site` gives the castle origin as x, y, z in indexes 0, 1 and 2; spawn offsets are added
        // to it.
        int[] site = CastleWorld56.site(player);
        if (site == null || !CastleWorld56.inCastle(player)) return;
        Ledger ledger = ledger(level);
        boolean changed = false;
        // Resident keys read "siteX_siteZ_kind_index", so ghost 3 at site x=100, z=-200 is
        // "100_-200_1_3".
        String base = site[0] + "_" + site[2] + "_";
        // List order must match `ids`: kind 0 is the mimic, kind 1 is the ghost.
        List<List<int[]>> all = List.of(CastleShape56.mimics(), CastleShape56.ghosts());
        String[] ids = {"chest_mimic56", "castle_ghost56"};
        for (int kind = 0; kind < all.size(); kind++) {
            for (int index = 0; index < all.get(kind).size(); index++) {
                int[] spawn = all.get(kind).get(index);
                double x = site[0] + spawn[0] + 0.5;
                double y = site[1] + spawn[1];
                double z = site[2] + spawn[2] + 0.5;
                // A slot is considered only within 70 blocks horizontally and 25 vertically, and
                // only in a loaded chunk; skipped slots are checked again next second.
                if (Math.hypot(x - xyz(player, 0), z - xyz(player, 2)) > 70.0) continue;
                if (Math.abs(y - xyz(player, 1)) > 25.0 || !loaded(level, x, y, z)) continue;
                String resident = base + kind + "_" + index;
                // A slain resident is never respawned at that site.
                if (bool(ledger.nbt, resident + "Slain")) continue;
                String saved = str(ledger.nbt, resident + "Id");
                Object existing = find(level, saved);
                if (existing != null) { ledger.missing.remove(resident); continue; }
                // A recorded resident that cannot be found is only replaced after a grace period.
                if (!saved.isEmpty()) {
                    // The grace period is 300 ticks from the first miss. First missed at 6000, the
                    // checks from 6020 to 6280 skip, and at 6300 the difference is 300, so a
                    // replacement spawns.
                    long first = ledger.missing.computeIfAbsent(resident, value -> now);
                    if (now - first < 300L) continue;
                }
                Object entity = Reflect.call(CastleEntities56.type(ids[kind]), "m_20615_|create", level);
                if (entity == null) continue;
                // Yaw is fixed per slot and kept in 0..359 even for negative values; with x=3, z=5
                // and index 2 it is (3^5)+182 = 188.
                Reflect.call(entity, "m_7678_|moveTo", x, y, z, (float) Math.floorMod((site[0] ^ site[2]) + index * 91, 360), 0.0f);
                Object box = Reflect.call(entity, "m_20191_|getBoundingBox");
                // A blocked spawn is skipped silently and retried on a later pass.
                if (!Boolean.TRUE.equals(Reflect.call(level, "m_45772_|noCollision", box))) continue;
                Object tag = data(entity);
                // Home is stored before the entity is added, so returns aim at the spawn point.
                home(entity);
                put(tag, K + "Resident", resident);
                // The new UUID is recorded and saved before adding, so the ledger never names an
                // older entity once this one exists; `entityTick` discards any resident whose UUID
                // differs.
                put(ledger.nbt, resident + "Id", id(entity));
                save(ledger);
                // If adding fails, the previous id is restored and saved, so the slot keeps its
                // earlier record.
                if (!Boolean.TRUE.equals(Reflect.call(level, "m_7967_|addFreshEntity", entity))) {
                    put(ledger.nbt, resident + "Id", saved);
                    save(ledger);
                    continue;
                }
                ledger.missing.remove(resident);
                changed = true;
            }
        }
        if (changed) save(ledger);
        // Ambient scares only target survival or adventure players outside peaceful difficulty.
        if (target(player) && !peaceful(level)) scare(player, now);
    }

    /**
     * The first call only schedules: the first scare comes 1000–1599 ticks later, depending on the
     * player's UUID hash. Each later scare reschedules 1600–2799 ticks ahead.
     */
    private static void scare(Object player, long now) {
        Object tag = FleshJourney.data(player);
        long next = lng(tag, K + "NextScare");
        if (next == 0L) { put(tag, K + "NextScare", now + 1000L + Math.floorMod(id(player).hashCode(), 600)); return; }
        if (now < next) return;
        put(tag, K + "NextScare", now + 1600L + Math.floorMod(id(player).hashCode() + (int) now, 1200));
        // Offsetting by (+sin, -cos) of the yaw places the sound 5 blocks behind where the player
        // faces, 1.5 blocks above the feet.
        double radians = Math.toRadians(((Number) Reflect.call(player, "m_146908_|getYRot")).doubleValue());
        double dist = 5.0;
        // Picks the breath sound when (seconds + hash) mod 3 is 0, and the knock otherwise.
        String sound = Math.floorMod(now / 20L + id(player).hashCode(), 3) == 0 ? "ghost_breath56" : "castle_knock56";
        CastleAudio56.at(level(player), xyz(player, 0) + Math.sin(radians) * dist, xyz(player, 1) + 1.5, xyz(player, 2) - Math.cos(radians) * dist, sound, 0.55f, 0.90f);
    }

    /**
     * Only the first call records a position; later calls keep it, so entities not spawned by
     * `service` take their first ticked position as home.
     */
    private static void home(Object entity) {
        Object tag = data(entity);
        if (bool(tag, K + "Home")) return;
        put(tag, K + "Home", true);
        put(tag, K + "X", xyz(entity, 0));
        put(tag, K + "Y", xyz(entity, 1));
        put(tag, K + "Z", xyz(entity, 2));
    }

    private static int state(Object entity) { return ((Number) Reflect.call(entity, "getCastleState56")).intValue(); }
    private static int clock(Object entity) { return ((Number) Reflect.call(entity, "getCastleClock56")).intValue(); }
    /**
     * Changing state resets the clock, so the clock counts ticks spent in the current state;
     * setting the same state leaves it running.
     */
    private static void state(Object entity, int value) {
        if (state(entity) == value) return;
        Reflect.call(entity, "setCastleState56", value);
        Reflect.call(entity, "setCastleClock56", 0);
    }

    private static void stop(Object entity) {
        Reflect.call(Reflect.call(entity, "m_21573_|getNavigation"), "m_26573_|stop");
        Reflect.call(entity, "m_20334_|setDeltaMovement", 0.0, 0.0, 0.0);
    }

    private static void sound(Object entity, String id, float pitch) {
        CastleAudio56.at(level(entity), xyz(entity, 0), xyz(entity, 1) + 0.7, xyz(entity, 2), id, pitch, 1.0f);
    }

    /**
     * Returns the squared distance, so callers compare it against squared thresholds; 7.3 means
     * about 2.7 blocks.
     */
    private static double distance(Object a, Object b) {
        double x = xyz(a, 0) - xyz(b, 0), y = xyz(a, 1) - xyz(b, 1), z = xyz(a, 2) - xyz(b, 2); return x * x + y * y + z * z;
    }

    /**
     * Players qualify only within 42 blocks horizontally and 13 vertically of the entity's home,
     * not its current position. Among those, the closest within `range` that the entity can see is
     * returned, or null.
     */
    private static Object nearest(Object entity, double range) {
        double origin = range * range;
        Object found = null;
        Object tag = data(entity);
        for (Object player : (List<?>) Reflect.call(level(entity), "m_6907_|players")) {
            if (!target(player)) continue;
            if (!(Math.hypot(xyz(player, 0) - dbl(tag, K + "X"), xyz(player, 2) - dbl(tag, K + "Z")) < 42.0)) continue;
            if (!(Math.abs(xyz(player, 1) - dbl(tag, K + "Y")) < 13.0)) continue;
            double value = distance(entity, player);
            if (value < origin && Boolean.TRUE.equals(Reflect.call(entity, "m_142582_|hasLineOfSight", player))) { origin = value; found = player; }
        }
        return found;
    }

    /**
     * The server always returns CONSUME; only a chest mimic with a valid, non-peaceful victim is
     * woken.
     */
    public static Object interact(Object entity, Object player, Object hand) {
        if (client(level(entity))) return Reflect.stat("net.minecraft.world.InteractionResult", "SUCCESS");
        if (CastleEntities56.kind(entity).equals("chest_mimic56") && target(player) && !peaceful(level(entity))) wake(entity, player);
        return Reflect.stat("net.minecraft.world.InteractionResult", "CONSUME");
    }
    /**
     * Waking happens once per entity because the Awake flag is never cleared; the victim is stored
     * as a UUID string, or as empty when there is no player.
     */
    private static void wake(Object entity, Object player) {
        Object tag = data(entity); if (bool(tag, K + "Awake")) return;
        put(tag, K + "Awake", true); put(tag, K + "Victim", player == null ? "" : id(player));
        state(entity, 1); sound(entity, "mimic_wake56", 0.95f);
    }

    /**
     * The attacker may be null, which leaves the victim empty.
     */
    public static void hit(Object entity, Object source) {
        if (client(level(entity)) || !alive(entity) || !CastleEntities56.kind(entity).equals("chest_mimic56") || peaceful(level(entity))) return;
        wake(entity, Reflect.call(source, "m_7639_|getEntity"));
    }

    /**
     * The residency check comes before any behaviour, so an entity whose slot is slain or
     * reassigned is discarded at once and never acts.
     */
    public static void entityTick(Object entity) {
        Object level = level(entity); if (client(level) || !alive(entity)) return;
        home(entity); Object tag = data(entity);
        String resident = str(tag, K + "Resident");
        if (!resident.isEmpty()) {
            Ledger ledger = ledger(level);
            if (bool(ledger.nbt, resident + "Slain") || !id(entity).equals(str(ledger.nbt, resident + "Id"))) { Reflect.call(entity, "m_146870_|discard"); return; }
            ledger.missing.remove(resident);
        }
        // State 8 skips the rest of the tick, including the clock increment.
        if (state(entity) == 8) return;
        // The clock advances before behaviour runs, so a state entered this tick reads 1 on the
        // next tick.
        Reflect.call(entity, "setCastleClock56", clock(entity) + 1);
        // On peaceful difficulty, entities freeze and drop their target, but their recorded state
        // stays as it was.
        if (peaceful(level)) { stop(entity); Reflect.call(entity, "m_6710_|setTarget", new Object[]{null}); return; }
        if (CastleEntities56.kind(entity).equals("chest_mimic56")) mimic(entity, tag); else ghost(entity, tag);
    }

    /**
     * Mimic states: 0 dormant until woken, 1 wake pause, 2 chase, 3 bite wind-up, 4 cooldown or
     * heading home.
     */
    private static void mimic(Object entity, Object data) {
        if (!bool(data, K + "Awake")) { state(entity, 0); stop(entity); Reflect.call(entity, "m_6710_|setTarget", new Object[]{null}); return; }
        // The wake pause lasts 18 ticks before chasing starts.
        if (state(entity) == 1) { stop(entity); if (clock(entity) >= 18) state(entity, 2); return; }
        Object target = nearest(entity, 24.0);
        // Losing every target sends the mimic home in state 4, but it stays awake.
        if (target == null) { state(entity, 4); Reflect.call(entity, "m_6710_|setTarget", new Object[]{null}); returnHome(entity, data, false); return; }
        Reflect.call(entity, "m_6710_|setTarget", target);
        Reflect.call(Reflect.call(entity, "m_21563_|getLookControl"), "m_24960_|setLookAt", target, 40.0f, 40.0f);
        if (state(entity) == 3) {
            stop(entity);
            // After a 12-tick wind-up, the mimic bites for 6 damage, reaching 3 blocks, then waits
            // 24 ticks before it can bite again.
            if (clock(entity) >= 12) { strike(entity, target, 6.0f, 3.0); state(entity, 4); put(data, K + "Ready", time(level(entity)) + 24L); }
            return;
        }
        // A bite starts within about 2.7 blocks once `Ready` has passed; an unset `Ready` reads 0,
        // so the first bite is not delayed.
        if (distance(entity, target) < 7.3 && time(level(entity)) >= lng(data, K + "Ready")) { state(entity, 3); sound(entity, "mimic_bite56", 0.80f); return; }
        if (state(entity) == 4 && time(level(entity)) < lng(data, K + "Ready")) { stop(entity); return; }
        state(entity, 2);
        // Paths are recomputed only every fifth tick, at speed 1.25.
        if (clock(entity) % 5 == 0) Reflect.call(Reflect.call(entity, "m_21573_|getNavigation"), "m_5624_|moveTo", target, 1.25);
    }

    /**
     * Ghost states follow the mimic's numbering, but waking is triggered by sight: state 0 idles
     * around home, and a target moves it to 1 for a 26-tick pause before chasing.
     */
    private static void ghost(Object entity, Object data) {
        Reflect.call(entity, "m_20242_|setNoGravity", true);
        Object target = nearest(entity, 18.0);
        if (target == null) { state(entity, 0); Reflect.call(entity, "m_6710_|setTarget", new Object[]{null}); returnHome(entity, data, true); return; }
        if (state(entity) == 0) { state(entity, 1); sound(entity, "ghost_breath56", 0.65f); return; }
        if (state(entity) == 1) { stop(entity); if (clock(entity) >= 26) state(entity, 2); return; }
        if (state(entity) == 3) {
            stop(entity);
            // After a 16-tick wind-up, the ghost strikes for 5 damage, reaching 3.2 blocks, then
            // waits 38 ticks.
            if (clock(entity) >= 16) { strike(entity, target, 5.0f, 3.2); state(entity, 4); put(data, K + "Ready", time(level(entity)) + 38L); }
            return;
        }
        // Unlike the mimic, the ghost checks cooldown before chasing, so it hovers in place until
        // `Ready` passes.
        if (state(entity) == 4 && time(level(entity)) < lng(data, K + "Ready")) { stop(entity); return; }
        state(entity, 2);
        if (distance(entity, target) < 7.8 && time(level(entity)) >= lng(data, K + "Ready")) { state(entity, 3); sound(entity, "ghost_breath56", 0.80f); return; }
        // The ghost glides 0.19 blocks per tick toward a point 0.35 above the target's feet.
        glide(entity, xyz(target, 0), xyz(target, 1) + 0.35, xyz(target, 2), 0.19);
    }

    /**
     * Range and sight are checked again at release; a miss deals nothing, but callers still enter
     * cooldown.
     */
    private static void strike(Object entity, Object target, float damage, double range) {
        if (!target(target) || distance(entity, target) > range * range || !Boolean.TRUE.equals(Reflect.call(entity, "m_142582_|hasLineOfSight", target))) return;
        Object source = Reflect.call(Reflect.call(entity, "m_269291_|damageSources"), "m_269333_|mobAttack", entity);
        Reflect.call(target, "m_6469_|hurt", source, damage);
    }

    /**
     * Ghosts circle home at radius 2.2, bobbing ±0.3 around 0.4 above it. The angle grows 0.014
     * rad per tick, so one lap takes about 449 ticks, offset by the UUID hash so ghosts drift
     * apart.
     */
    private static void returnHome(Object entity, Object data, boolean airborne) {
        double x = dbl(data, K + "X"), y = dbl(data, K + "Y"), z = dbl(data, K + "Z");
        if (airborne) {
            double angle = time(level(entity)) * 0.014 + id(entity).hashCode();
            glide(entity, x + Math.cos(angle) * 2.2, y + 0.4 + Math.sin(angle * 0.7) * 0.3, z + Math.sin(angle) * 2.2, 0.07); return;
        }
        // On foot, the mimic stops within 1.3 blocks horizontally of home; otherwise it re-paths
        // every 20 ticks at speed 0.8.
        if (!(Math.hypot(x - xyz(entity, 0), z - xyz(entity, 2)) > 1.3)) { stop(entity); return; }
        if (clock(entity) % 20 == 0) Reflect.call(Reflect.call(entity, "m_21573_|getNavigation"), "m_26519_|moveTo", x, y, z, 0.8);
    }

    /**
     * Moves straight toward the point by at most `speed` per call without overshooting: at
     * distance 0.1 with speed 0.19, `applied` is 1 and the full 0.1 is covered. Below 0.001
     * nothing moves, which avoids dividing by zero.
     */
    private static void glide(Object entity, double tx, double ty, double tz, double speed) {
        stop(entity);
        double dx = tx - xyz(entity, 0), dy = ty - xyz(entity, 1), dz = tz - xyz(entity, 2);
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz); if (len < 0.001) return;
        double applied = Math.min(speed, len) / len;
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        Reflect.call(entity, "m_146922_|setYRot", yaw); Reflect.call(entity, "m_5618_|setYBodyRot", yaw); Reflect.call(entity, "m_5616_|setYHeadRot", yaw);
        // Moving with SELF applies collisions; clearing motion afterwards leaves no leftover
        // drift.
        Reflect.call(entity, "m_6478_|move", Reflect.stat("net.minecraft.world.entity.MoverType", "SELF"), Reflect.make("net.minecraft.world.phys.Vec3", dx * applied, dy * applied, dz * applied));
        Reflect.call(entity, "m_20334_|setDeltaMovement", 0.0, 0.0, 0.0);
    }

    public static void died(Object entity, Object source) {
        if (client(level(entity))) return;
        // The Dropped flag keeps a second death call from marking or dropping again.
        Object tag = data(entity); if (bool(tag, K + "Dropped")) return; put(tag, K + "Dropped", true);
        String resident = str(tag, K + "Resident");
        if (!resident.isEmpty()) {
            Ledger ledger = ledger(level(entity));
            // A stale copy whose UUID is not the recorded one neither marks the slot slain nor
            // drops loot.
            if (!id(entity).equals(str(ledger.nbt, resident + "Id"))) return;
            put(ledger.nbt, resident + "Slain", true); ledger.missing.remove(resident); save(ledger);
        }
        // Loot follows the doMobLoot game rule.
        if (!Boolean.TRUE.equals(Reflect.call(Reflect.call(level(entity), "m_46469_|getGameRules"), "m_46207_|getBoolean", Reflect.stat("net.minecraft.world.level.GameRules", "f_46135_|RULE_DOMOBLOOT")))) return;
        boolean mimic = CastleEntities56.kind(entity).equals("chest_mimic56");
        // A mimic drops 3 emeralds and 2 gold ingots; a ghost drops 1 phantom membrane.
        drop(entity, mimic ? "minecraft:emerald" : "minecraft:phantom_membrane", mimic ? 3 : 1);
        if (mimic) drop(entity, "minecraft:gold_ingot", 2);
    }
    /**
     * The item is looked up in the Forge item registry by resource id.
     */
    private static void drop(Object entity, String id, int amount) {
        Object item = Reflect.call(Reflect.stat("net.minecraftforge.registries.ForgeRegistries", "ITEMS"), "getValue", Reflect.resource(id));
        Reflect.call(entity, "m_19983_|spawnAtLocation", Reflect.make("net.minecraft.world.item.ItemStack", item, amount));
    }

    /**
     * Dropping the cached ledger makes the next use reread the stored tag.
     */
    public static void levelUnload(Object event) {
        Object level = Reflect.call(event, "getLevel");
        WORLDS.remove(level);
    }

    /**
     * Holds only static members and is not instantiated.
     */
    private CastleHaunts56() {}
}
