/*
 * Runs server-side hauntings for each player. A player tick schedules a scare, picks one and
 * either spawns short-lived "projection" entities or starts a timed sound scene. Each projection
 * carries its script in its persistent data, and projectionTick moves it every tick until it
 * expires. ACTORS tracks projections per level to cap their number. Per-player settings, the
 * schedule and a book-read bit mask live in a compound under KEY; reading archive books can unlock
 * a one-time watcher spawn near the castle. register wires every Forge hook once, including
 * cleanup on logout, dimension change, death and level unload.
 */
package com.talvalor.ouvinte.flesh;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Consumer;

public final class Chronicles432 {
    /**
     * KEY names the per-player compound in persistent data; PROJECTION is the boolean flag written
     * on every entity spawned here, which marked() tests.
     */
    static final String KEY = "ouvinteChronicles432", PROJECTION = "ouvinteProjection432";
    /**
     * A book container the player opened: the menu object, the book id and the game time; tick
     * counts it as read once the same menu has stayed open for 100 ticks.
     */
    record Reading(Object menu, String book, long began) {}
    /**
     * Registry entry for one live projection: entity id, owner's UUID, spawn point and expiry game
     * time, used for the spawn caps and the 32-block proximity check in tick.
     */
    record Actor(UUID id, UUID owner, double x, double y, double z, long expires) {}
    /**
     * Weak keys let a player or level object be collected without these maps holding it alive.
     */
    static final Map<Object, Reading> READINGS = new WeakHashMap<>();
    static final Map<Object, Map<UUID, Actor>> ACTORS = new WeakHashMap<>();
    static final Map<Object, Scene> SCENES = new WeakHashMap<>();
    static final Random RANDOM = new Random();
    /**
     * Holds a player only while trigger runs; spawn and event read it to flag their projections
     * and scenes as manual, so they keep running when the player has hauntings turned off.
     */
    static final Set<Object> MANUAL = new HashSet<>();
    /**
     * The index is the event id and the name becomes a subcommand of /ouvinte: 0–11 are handled in
     * event, 12 is the watcher listener spawned only by trigger, and 13–19 go to
     * ListenerEvents436.
     */
    static final String[] COMMANDS = { "cortesao_fantasma", "sentinela_sem_carne", "sombra_no_corredor", "passos_que_respondem", "tres_batidas", "teto_arranhado", "leitura_interrompida", "olhos_no_escuro", "sino_de_luto", "cortejo_de_fantasmas", "enxame_na_janela", "respiracao_na_parede", "ouvinte_observando", "ouvinte_atras", "ouvinte_espreitando", "ouvinte_cruzando", "ouvinte_entre_ecos", "ouvinte_chamando", "ouvinte_emboscada", "ouvinte_bloqueando" };
    /**
     * Logged exception texts; log prints each distinct text once, so a failure that repeats every
     * tick does not flood the console.
     */
    static final Set<String> ERRORS = new HashSet<>();
    /**
     * Set by register so a second call returns at once.
     */
    static boolean registered;

    /**
     * A sound-only sequence: kind picks the script in scene(), stage starts at -1 so stage 0 plays
     * on the first call, x/y/z anchor the sounds and manual keeps it alive while hauntings are
     * disabled.
     */
    static final class Scene { boolean manual; int kind, stage = -1; long start; double x, y, z; Scene(int kind, long start, double x, double y, double z) { this.kind = kind; this.start = start; this.x = x; this.y = y; this.z = z; } }

    static Object invoke(Object target, String name, Object... args) { return Reflect.call(target, name, args); }
    static Object c(Object target, String methods, Object... args) { return invoke(target, methods, args); }
    static Object world(Object target) { return invoke(target, "m_9236_|level"); }
    static Object data(Object target) { return invoke(target, "getPersistentData"); }
    /**
     * getCompound hands back a detached empty tag when KEY is absent, so writing the tag back
     * makes later puts on the returned tag land in persistent data.
     */
    static Object state(Object target) { Object data = data(target), tag = invoke(data, "m_128469_|getCompound", KEY); invoke(data, "m_128365_|put", KEY, tag); return tag; }
    static boolean bool(Object tag, String key) { return CastleEntities56.bool(tag, key); }
    static int integer(Object tag, String key) { return CastleEntities56.integer(tag, key); }
    static long number(Object tag, String key) { return CastleEntities56.number(tag, key); }
    static String str(Object tag, String key) { return CastleEntities56.string(tag, key); }
    static void put(Object tag, String key, int value) { CastleEntities56.put(tag, key, value); }
    static void put(Object tag, String key, long value) { CastleEntities56.put(tag, key, value); }
    static void put(Object tag, String key, double value) { CastleEntities56.put(tag, key, value); }
    static void put(Object tag, String key, String value) { CastleEntities56.put(tag, key, value); }
    static void put(Object tag, String key, boolean value) { CastleEntities56.put(tag, key, value); }
    static double xyz(Object entity, int axis) { return EyeVillage417.xyz(entity, axis); }
    static UUID uuid(Object entity) { return EyeVillage417.id(entity); }
    static long now(Object target) { return EyeVillage417.time(target); }
    /**
     * The "4.39" label is printed as is with each first-seen error and its stack trace.
     */
    static void log(Throwable e) { if (ERRORS.add(e.toString())) { System.err.println("[Ouvinte chronicles 4.39] " + e); e.printStackTrace(); } }
    /**
     * Catches every Throwable so one failing handler cannot break the event that called it.
     */
    static void safe(Runnable runnable) { try { runnable.run(); } catch (Throwable e) { log(e); } }
    static void on(String name, Consumer<Object> consumer) { EyeVillage417.on(name, e -> safe(() -> consumer.accept(e))); }
    /**
     * The text is JSON-escaped through CastleSecret431.json before being put into the tellraw
     * component.
     */
    static void message(Object player, String text) { FleshJourney.command(player, "tellraw @s {\"text\":" + CastleSecret431.json(text) + ",\"color\":\"gray\"}"); }
    static int command(Object source, String command) { return FleshJourney.command(source, command); }
    /**
     * Locale.ROOT keeps the decimal separator a dot, since commands would not parse a comma.
     */
    static String point(double x, double y, double z) { return String.format(Locale.ROOT, "%.3f %.3f %.3f", x, y, z); }
    static void sound(Object target, String sound, double x, double y, double z, float volume, float pitch) { HorrorDirector47.soundAt(target, sound, x, y, z, volume, pitch); }
    static void particles(Object target, String particle, double x, double y, double z, int count) { command(target, "particle minecraft:" + particle + " " + point(x, y, z) + " 0.3 0.8 0.3 0.01 " + count + " normal @s"); }
    /**
     * Only a field value of TRUE means client side; null or false counts as server.
     */
    static boolean client(Object level) { return Boolean.TRUE.equals(Reflect.field(level, "f_46443_|isClientSide")); }
    static boolean spectator(Object player) { return Boolean.TRUE.equals(invoke(player, "m_5833_|isSpectator")); }
    /**
     * A player who never used /ouvinte terror counts as enabled; once configured, intensity 0
     * disables.
     */
    static boolean enabled(Object player) { Object tag = state(player); return !bool(tag, "configured") || integer(tag, "intensity") > 0; }
    /**
     * Unconfigured players get intensity 2, the "normal" setting.
     */
    static int intensity(Object player) { Object tag = state(player); return bool(tag, "configured") ? integer(tag, "intensity") : 2; }
    public static boolean marked(Object entity) { return entity != null && bool(data(entity), PROJECTION); }
    /**
     * Projections take the projection tick; every other entity gets SceneIsolation49's base
     * result.
     */
    public static boolean isolationTick(Object entity) { return marked(entity) ? projectionTick(entity) : (Boolean) Reflect.staticCall("com.talvalor.ouvinte.flesh.SceneIsolation49","listenerTickBase432",entity); }
    /**
     * Projections are never blocked; for other entities the base result passes through, so this
     * equals !marked && base.
     */
    public static boolean isolationBlocked(Object entity, Object target, double destX, double destY, double destZ) { if (marked(entity) || !(Boolean) Reflect.staticCall("com.talvalor.ouvinte.flesh.SceneIsolation49","listenerBlockedBase432",entity,target,destX,destY,destZ)) return false; return true; }
    /**
     * Same shape as isolationBlocked: projections may never attack, others keep the base answer.
     */
    public static boolean allowAttack(Object entity, Object target) { if (marked(entity) || !(Boolean) Reflect.staticCall("com.talvalor.ouvinte.flesh.SceneIsolation49","allowAttackBase432",entity,target)) return false; return true; }
    /**
     * projectionTick returns false for unmarked entities and on the client, and only then does the
     * base AI run.
     */
    public static void fleshTick(Object entity) { if (!projectionTick(entity)) Reflect.staticCall("com.talvalor.ouvinte.flesh.NativeFleshAI","tickBase434",entity); }
    public static void castleTick(Object entity) { if (!projectionTick(entity)) Reflect.staticCall("com.talvalor.ouvinte.flesh.CastleEntities56","tickBase432",entity); }

    /**
     * Created lazily, so any level seen here gets an empty map.
     */
    static Map<UUID, Actor> actors(Object level) { return ACTORS.computeIfAbsent(level, key -> new HashMap<>()); }
    static Object entity(Object level, UUID id) { return invoke(level, "m_8791_|getEntity", id); }
    /**
     * An empty owner432 means no owner; otherwise the UUID is looked up in the server's player
     * list.
     */
    static Object owner(Object entity) { String id = str(data(entity), "owner432"); if (id.isEmpty()) return null; return invoke(invoke(invoke(world(entity), "m_7654_|getServer"), "m_6846_|getPlayerList"), "m_11259_|getPlayer", UUID.fromString(id)); }
    /**
     * Removes the registry entry first so caps and proximity checks stop counting the entity at
     * once.
     */
    static void discard(Object entity) { actors(world(entity)).remove(uuid(entity)); invoke(entity, "m_146870_|discard"); }

    /**
     * Returns true for every marked server-side entity, even when the body threw or discarded it,
     * so callers always skip normal AI for projections.
     */
    public static boolean projectionTick(Object entity) {
        if (!marked(entity) || client(world(entity))) return false;
        safe(() -> {
            Object data = data(entity), player = owner(entity), level = world(entity); long now = ((Number) invoke(level, "m_46467_|getGameTime")).longValue();
            // Despawns when the owner is gone, in another level, dead, a spectator, past
            // expires432, or has hauntings disabled unless the projection was spawned manually.
            if (player == null || world(player) != level || !Boolean.TRUE.equals(invoke(player, "m_6084_|isAlive")) || !enabled(player) && !bool(data, "manual433") || spectator(player) || now >= number(data, "expires432")) { discard(entity); return; }
            long age = now - number(data, "began432");
            // When ListenerEvents436 handles this tick, the scripted motion below is skipped
            // entirely.
            if (ListenerEvents436.tick(entity, player, age)) return;
            // The position is rebuilt from the stored spawn point and the age each tick, so
            // offsets never build up.
            double x = CastleEntities56.decimal(data, "x432"), y = CastleEntities56.decimal(data, "y432"), z = CastleEntities56.decimal(data, "z432"); int motion = integer(data, "motion432");
            // Slow sway: x swings ±2 with a period of about 349 ticks (2π/0.018); at age 87,
            // sin(1.566)≈1 puts it 2 blocks over.
            if (motion == 1) { x += Math.sin(age * 0.018) * 2; z += Math.cos(age * 0.018) * 0.4; y += Math.sin(age * 0.08) * 0.12; }
            // Small circle of radius 1.4 with a period of about 63 ticks, bobbing ±0.5.
            if (motion == 2) { x += Math.sin(age * 0.1) * 1.4; z += Math.cos(age * 0.1) * 1.4; y += Math.sin(age * 0.15) * 0.5; }
            // Drifts along +z at 0.055 per tick and stops at 4 blocks, reached after about 73
            // ticks.
            if (motion == 3) z += Math.min(4, age * 0.055);
            // Advances along the unit vector toward where the owner stood at spawn, 0.035 per
            // tick, capped at 2.5 blocks after about 72 ticks.
            if (motion == 4) {
                double dx = CastleEntities56.decimal(data, "travelX435"), dz = CastleEntities56.decimal(data, "travelZ435");
                double amount = Math.min(2.5d, age * 0.035d);
                x += dx * amount;
                z += dz * amount;
            }
            // Yaw faces the player in Minecraft's convention: a player straight along +z gives
            // dx=0, dz>0 and yaw 0.
            double dx = xyz(player, 0) - x, dz = xyz(player, 2) - z; float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
            // Kept so a colliding move can be undone.
            double previousX = xyz(entity, 0), previousY = xyz(entity, 1), previousZ = xyz(entity, 2);
            invoke(entity, "m_7678_|moveTo", x, y, z, yaw, 0f);
            // Moving projections snap back when the new box collides; motion 0 stays on its spawn
            // point, which spawn already checked.
            if (motion != 0 && !Boolean.TRUE.equals(invoke(level, "m_45772_|noCollision", invoke(entity, "m_20191_|getBoundingBox"))))
                invoke(entity, "m_7678_|moveTo", previousX, previousY, previousZ, yaw, 0f);
            // Velocity is cleared and head and body turned to the same yaw so nothing drifts
            // between ticks.
            invoke(entity, "m_20334_|setDeltaMovement", 0.0, 0.0, 0.0); invoke(entity, "m_5616_|setYHeadRot", yaw); invoke(entity, "m_5618_|setYBodyRot", yaw);
            // A watcher is marked seen once the player has line of sight and looks at its head;
            // after 30 ticks it vanishes in smoke when the player comes within √12≈3.46 blocks
            // horizontally, or has seen it and looks away.
            if (bool(data, "watcher432")) {
                if (Boolean.TRUE.equals(invoke(player, "m_142582_|hasLineOfSight", entity)) && looking(player, x, y + 1.8, z)) put(data, "seen432", true);
                if (age > 30 && (dx * dx + dz * dz < 12 || bool(data, "seen432") && !looking(player, x, y + 1.8, z))) { particles(player, "smoke", x, y + 1, z, 18); sound(player, "ouvinte:cave_whisper", x, y + 1, z, 0.32f, 0.65f); discard(entity); }
            }
        });
        return true;
    }
    /**
     * Eye height is taken as 1.62 above the feet; the normalised direction dotted with the look
     * vector must exceed 0.4, a cone of about 66°. A point at the eye counts as looked at.
     */
    static boolean looking(Object entity, double x, double y, double z) { Object look = invoke(entity, "m_20154_|getLookAngle"); double dx = x - xyz(entity, 0), dy = y - xyz(entity, 1) - 1.62, dz = z - xyz(entity, 2), len = Math.sqrt(dx * dx + dy * dy + dz * dz); return len < 0.001 || (dx * ((Number) Reflect.field(look, "f_82479_|x")).doubleValue() + dy * ((Number) Reflect.field(look, "f_82480_|y")).doubleValue() + dz * ((Number) Reflect.field(look, "f_82481_|z")).doubleValue()) / len > 0.4; }
    /**
     * Drops entries that have expired or whose entity the level no longer finds.
     */
    static void prune(Object level, long now) { var iterator = actors(level).values().iterator(); while (iterator.hasNext()) { var actor = iterator.next(); if (now >= actor.expires || entity(level, actor.id) == null) iterator.remove(); } }
    /**
     * Returns the new entity or null on any refusal: caps, unloaded chunk, unknown type, collision
     * or a rejected add.
     */
    static Object spawn(Object owner, String id, double x, double y, double z, int lifetime, int motion, boolean watcher) {
        Object level = world(owner); long now = now(owner); prune(level, now);
        // Caps are 12 projections per level and 4 per owner, counted after pruning; the target
        // chunk must be loaded.
        if (actors(level).size() >= 12 || actors(level).values().stream().filter(actor -> actor.owner.equals(uuid(owner))).count() >= 4 || !Boolean.TRUE.equals(invoke(level, "m_46805_|hasChunkAt", EyeVillage417.pos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z))))) return null;
        Object type = invoke(Reflect.stat("net.minecraftforge.registries.ForgeRegistries","ENTITY_TYPES"), "getValue", Reflect.resource(id)); if (type == null) return null;
        Object entity = invoke(type, "m_20615_|create", level); if (entity == null) return null;
        // All script data is written before the entity enters the world, so its first tick already
        // sees it.
        Object data = data(entity); put(data, PROJECTION, true); put(data, "manual433", MANUAL.contains(owner)); put(data, "owner432", uuid(owner).toString()); put(data, "began432", now); put(data, "expires432", now + lifetime);
        // Unit direction from the spawn point to the owner for motion 4; the length floor of 0.001
        // avoids dividing by zero when they coincide.
        double directionX = xyz(owner, 0) - x, directionZ = xyz(owner, 2) - z, length = Math.max(0.001, Math.hypot(directionX, directionZ));
        put(data, "travelX435", directionX / length); put(data, "travelZ435", directionZ / length);
        put(data, "x432", x); put(data, "y432", y); put(data, "z432", z); put(data, "motion432", motion); put(data, "watcher432", watcher);
        invoke(entity, "m_7678_|moveTo", x, y, z, 0f, 0f);
        // Refuses spots where the entity's box would collide.
        if (!Boolean.TRUE.equals(invoke(level, "m_45772_|noCollision", invoke(entity, "m_20191_|getBoundingBox")))) return null;
        // The ouvinte_haunt432 tag lets busy() leave these listeners out of its "real listener
        // nearby" check.
        invoke(entity, "m_21557_|setNoAi", true); invoke(entity, "m_20225_|setSilent", true); invoke(entity, "m_20331_|setInvulnerable", true); invoke(entity, "m_20242_|setNoGravity", true); invoke(entity, "m_20049_|addTag", "ouvinte_haunt432");
        if (!Boolean.TRUE.equals(invoke(level, "m_7967_|addFreshEntity", entity))) return null;
        // Recorded only after the level accepted the entity, so failed spawns never occupy a cap
        // slot.
        actors(level).put(uuid(entity), new Actor(uuid(entity), uuid(owner), x, y, z, now + lifetime));
        // One immediate tick places and turns the entity before anyone sees it.
        projectionTick(entity); return entity;
    }
    // Looks for a solid floor with two free blocks above it, a few heights around the entity's feet.
    static double[] spot(Object entity, double forward, double side) {
        // forward moves along the facing direction and side at right angles to it; at yaw 0 the
        // point is (x + side, z + forward).
        double yaw = Math.toRadians(((Number) invoke(entity, "m_146908_|getYRot")).doubleValue());
        double x = xyz(entity, 0) - Math.sin(yaw) * forward + Math.cos(yaw) * side, z = xyz(entity, 2) + Math.cos(yaw) * forward + Math.sin(yaw) * side;
        Object level = world(entity);
        // Heights are tried nearest first: feet level, one down, one up, two down, two up.
        for (int dy : new int[]{0, -1, 1, -2, 2}) {
            int y = (int) Math.floor(xyz(entity, 1)) + dy;
            Object floor = EyeVillage417.pos((int) Math.floor(x), y - 1, (int) Math.floor(z));
            // The floor only has to be non-air; the feet and head blocks must be air. The result
            // is the block centre at that y.
            if (Boolean.TRUE.equals(invoke(level, "m_46805_|hasChunkAt", floor)) && !Boolean.TRUE.equals(invoke(invoke(level, "m_8055_|getBlockState", floor), "m_60795_|isAir"))
                    && Boolean.TRUE.equals(invoke(invoke(level, "m_8055_|getBlockState", EyeVillage417.pos((int) Math.floor(x), y, (int) Math.floor(z))), "m_60795_|isAir"))
                    && Boolean.TRUE.equals(invoke(invoke(level, "m_8055_|getBlockState", EyeVillage417.pos((int) Math.floor(x), y + 1, (int) Math.floor(z))), "m_60795_|isAir")))
                return new double[] { Math.floor(x) + 0.5, y, Math.floor(z) + 0.5 };
        }
        // Null when none of the five heights fits.
        return null;
    }
    /**
     * Tries a spot 10 blocks ahead at side offsets 0, ±3, ±6 and returns the first projection that
     * spawns; apparitions are never watchers.
     */
    static Object apparition(Object player, String id, int life, int motion) { for (double side : new double[] { 0, 3, -3, 6, -6 }) { double[] spot = spot(player, 10, side); if (spot != null) { Object entity = spawn(player, id, spot[0], spot[1], spot[2], life, motion, false); if (entity != null) return entity; } } return null; }
    /**
     * behind places the sound 3 blocks behind the player, otherwise 6 ahead, in both cases 1.1
     * above the feet.
     */
    static void nearSound(Object player, String sound, float volume, float pitch, boolean behind) { double yaw = Math.toRadians(((Number) invoke(player, "m_146908_|getYRot")).doubleValue()), distance = behind ? -3 : 6; sound(player, sound, xyz(player, 0) - Math.sin(yaw) * distance, xyz(player, 1) + 1.1, xyz(player, 2) + Math.cos(yaw) * distance, volume, pitch); }
    /**
     * True while another system is running a scene for the player, in the jardim_devorador
     * dimension, or while a boss or an untagged listener is in range, each checked by an execute
     * command returning above 0.
     */
    static boolean busy(Object player) {
        return OceanDread439.SCENES.containsKey(player) || "ouvinte:jardim_devorador".equals(EyeVillage417.dim(world(player))) || Sanctuary438.active(player) || HorrorDirector47.busy(player) || SCENES.containsKey(player)
                || command(player, "execute if entity @e[type=ouvinte:ghost_knight56,distance=..90]") > 0 || command(player, "execute if entity @e[type=ouvinte:ossuary_dragon419,distance=..128]") > 0
                || command(player, "execute if entity @e[type=ouvinte:flesh_mother,distance=..80]") > 0 || command(player, "execute if entity @e[type=ouvinte:flesh_worm_queen,distance=..80]") > 0
                || command(player, "execute if entity @e[type=ouvinte:listener,tag=!ouvinte_haunt432,distance=..96]") > 0;
    }
    // Ticks until the next haunting; shorter indoors and at higher intensity.
    public static long delay(int intensity, boolean indoor, int random) { return ((long) (indoor ? 1100 : 2000) + Math.floorMod(random, indoor ? 1000 : 1600)) * 2L / Math.max(1, intensity); }
    /**
     * Skips event 12, the last event, and after a listener event (13+) all listener events.
     * Example: last=14 leaves 0–11, and random -5 gives floorMod(-5,12)=7. With last in 0–11 there
     * are 18 candidates.
     */
    public static int choose(int last, int random) { int[] candidates = new int[19]; int count = 0; for (int value = 0; value < COMMANDS.length; value++) if (value != 12 && value != last && !(last >= 13 && value >= 13)) candidates[count++] = value; return candidates[Math.floorMod(random, count)]; }
    /**
     * Ids 13–19 map to ListenerEvents436.NAMES from offset 13; ids outside 0–19 reach the 12-entry
     * array and throw.
     */
    public static String eventName(int id) {
        if (id == 12) return "O Ouvinte observando";
        if (id >= 13 && id < COMMANDS.length) return ListenerEvents436.NAMES[id - 13];
        return new String[] { "A corte sem rosto", "O vigia nervoso", "A sombra no corredor", "Passos que respondem", "Três batidas", "O teto arranhado", "A leitura interrompida", "Os olhos no escuro", "O sino de luto", "O cortejo imóvel", "O enxame do Eco", "A respiração na parede" }[id];
    }
    /**
     * Returns whether the scare actually started; tick records lastEvent and the full delay only
     * when it did.
     */
    static boolean event(Object player, int kind) {
        if (WorldPeace452.suppress(player))
            return false;
        // Listener events carry their own spawning and timing in ListenerEvents436.
        if (kind >= 13) return ListenerEvents436.start(player, kind);
        long now = now(player); boolean started = true;
        switch (kind) {
            // The breath sound plays even when no spot was found and started is false.
            case 0 -> { started = apparition(player, "ouvinte:" + HauntEntities435.IDS[0], 120, 1) != null; nearSound(player, "ouvinte:ghost_breath56", 0.4f, 0.68f, false); }
            case 1 -> { started = apparition(player, "ouvinte:" + HauntEntities435.IDS[1], 100, 0) != null; nearSound(player, "ouvinte:ghost_breath56", 0.65f, 0.65f, false); }
            case 2 -> { started = apparition(player, "ouvinte:" + HauntEntities435.IDS[2], 65, 0) != null; nearSound(player, "ouvinte:repeater47", 0.32f, 0.75f, false); }
            // Sound-only scenes are anchored 3 blocks behind the player, the opposite of spot's
            // forward direction, one block up; they always count as started.
            case 3, 4, 6, 8 -> { double yaw = Math.toRadians(((Number) invoke(player, "m_146908_|getYRot")).doubleValue()); Scene scene = new Scene(kind, now, xyz(player, 0) + Math.sin(yaw) * 3, xyz(player, 1) + 1, xyz(player, 2) - Math.cos(yaw) * 3); scene.manual = MANUAL.contains(player); SCENES.put(player, scene); }
            // The scene follows the spawned creature, its sounds one block above the creature's
            // feet.
            case 5, 11 -> { Object entity = sceneCreature435(player, kind); started = entity != null; if (started) { Scene scene = new Scene(kind, now, xyz(entity, 0), xyz(entity, 1) + 1, xyz(entity, 2)); scene.manual = MANUAL.contains(player); SCENES.put(player, scene); } }
            case 7 -> { started = apparition(player, "ouvinte:" + HauntEntities435.IDS[7], 100, 4) != null; nearSound(player, "ouvinte:eye_worm47", 0.45f, 0.65f, false); }
            // Three mourners 12 blocks ahead at sides -2, 0 and 2 using the +z drift; one
            // successful spawn counts as started.
            case 9 -> { int count = 0; for (double side : new double[] { -2, 0, 2 }) { double[] spot = spot(player, 12, side); if (spot != null && spawn(player, "ouvinte:" + HauntEntities435.IDS[9], spot[0], spot[1], spot[2], 130, 3, false) != null) count++; } started = count > 0; nearSound(player, "minecraft:block.bell.use", 0.35f, 0.55f, false); }
            // Three swarm entities side by side 0.6 apart along x, 1.6 above a spot 7 blocks
            // ahead, each circling on motion 2.
            case 10 -> { int count = 0; double[] spot = spot(player, 7, 0); if (spot != null) for (int index = 0; index < 3; index++) if (spawn(player, "ouvinte:" + HauntEntities435.IDS[10], spot[0] + index * 0.6, spot[1] + 1.6, spot[2], 65, 2, false) != null) count++; started = count > 0; nearSound(player, "ouvinte:cave_scrape", 0.7f, 0.75f, false); }
            // Id 12 and unknown ids land here; 12 is spawned only by trigger.
            default -> started = false;
        }
        return started;
    }
    /**
     * Tries spots at side offsets 0, ±2, ±4 until one spawns, 8 blocks ahead for kind 8 and 6
     * otherwise.
     */
    static Object sceneCreature435(Object player, int kind) {
        if (WorldPeace452.suppress(player))
            return null;
        for (double side : new double[] { 0, 2, -2, 4, -4 }) {
            double[] spot = spot(player, kind == 8 ? 8 : 6, side);
            if (spot == null) continue;
            if (kind == 5) {
                Object level = world(player);
                // Scans 2–7 blocks up for the first non-air block and hangs the creature 1.25
                // below its bottom; floor 64 with ceiling at height 3 spawns at 65.75. It stops at
                // an unloaded chunk or after the first ceiling try.
                for (int height = 2; height <= 7; height++) {
                    Object ceiling = EyeVillage417.pos((int) Math.floor(spot[0]), (int) spot[1] + height, (int) Math.floor(spot[2]));
                    if (!Boolean.TRUE.equals(invoke(level, "m_46805_|hasChunkAt", ceiling))) break;
                    if (!Boolean.TRUE.equals(invoke(invoke(level, "m_8055_|getBlockState", ceiling), "m_60795_|isAir"))) {
                        Object hanging = spawn(player, "ouvinte:" + HauntEntities435.IDS[kind], spot[0], spot[1] + height - 1.25, spot[2], 110, 0, false);
                        if (hanging != null) return hanging;
                        break;
                    }
                }
            }
            // Ground fallback, also used by kind 5 when no ceiling worked; only kind 3 gets the
            // motion-4 approach.
            Object entity = spawn(player, "ouvinte:" + HauntEntities435.IDS[kind], spot[0], spot[1], spot[2], 110, kind == 3 ? 4 : 0, false);
            if (entity != null) return entity;
        }
        return null;
    }
    /**
     * Called every 5 ticks from tick, so each 18-tick stage is noticed within 5 ticks.
     */
    static void scene(Object player) {
        if (WorldPeace452.suppress(player))
            return;
        Scene scene = SCENES.get(player); if (scene == null) return; long age = now(player) - scene.start;
        // Scenes end after 110 ticks, when the player goes spectator, or when hauntings are off
        // for a scene that was not manual.
        if (age > 110 || !enabled(player) && !scene.manual || spectator(player)) { SCENES.remove(player); return; }
        // Example: age 40 gives stage 2; the last possible stage before the 110-tick cutoff is 6.
        int stage = (int) (age / 18);
        if (stage == scene.stage && age > 0)
            return;
        // Recording the stage makes each step of the scripts below play once.
        scene.stage = stage;
        switch (scene.kind) {
            // Footsteps stepping 0.45 further along x each stage, at floor level.
            case 3 -> { if (stage < 5) sound(player, "minecraft:block.stone.step", scene.x + stage * 0.45, scene.y - 1, scene.z, 0.6f, 0.7f); }
            case 4 -> { if (stage < 3) sound(player, "ouvinte:castle_knock56", scene.x, scene.y, scene.z, 0.65f, 0.9f); }
            // Pitch rises by 0.12 per stage; ash falls at stage 2.
            case 5 -> { if (stage < 3) sound(player, "ouvinte:cave_scrape", scene.x, scene.y, scene.z, 0.5f, 0.55f + stage * 0.12f); if (stage == 2) particles(player, "ash", scene.x, scene.y - 1, scene.z, 20); }
            case 6 -> { if (stage < 4) sound(player, "minecraft:item.book.page_turn", scene.x, scene.y, scene.z, 0.9f, 0.65f); if (stage == 3) nearSound(player, "ouvinte:cave_whisper", 0.35f, 0.75f, true); }
            case 8 -> { if (stage == 0 || stage == 3) sound(player, "minecraft:block.bell.use", scene.x, scene.y + 8, scene.z, 0.45f, 0.5f); if (stage == 4) sound(player, "ouvinte:ghost_breath56", scene.x, scene.y, scene.z, 0.35f, 0.75f); }
            case 11 -> { if (stage < 3) sound(player, "ouvinte:flesh_breath", scene.x, scene.y, scene.z, 0.38f, 0.65f); if (stage == 4) sound(player, "ouvinte:bone_break47", scene.x, scene.y, scene.z, 0.3f, 0.7f); }
        }
    }

    /**
     * Only books listed in BookArchive432.ARCHIVE count, and their position there is the bit set
     * in readMask; the player must be inside the archive relative to the castle site.
     */
    static void read(Object player, String id) {
        int slot = Arrays.asList(BookArchive432.ARCHIVE).indexOf(id); if (slot < 0) return; int[] site = CastleWorld56.site(player); if (site == null) return;
        if (!BookArchive432.inArchive(xyz(player, 0) - site[0], xyz(player, 1) - site[1], xyz(player, 2) - site[2])) return;
        // A read at a different castle clears the mask, so books from two castles never combine.
        Object data = state(player); if (integer(data, "castleX") != site[0] || integer(data, "castleZ") != site[2]) put(data, "readMask", 0);
        // lastY is refreshed here so story's "climbing" check starts from this read.
        put(data, "castleX", site[0]); put(data, "castleZ", site[2]); put(data, "castleY", site[1]); put(data, "readMask", integer(data, "readMask") | (1 << slot)); put(data, "visitedArchive", true); put(data, "lastY", xyz(player, 1));
    }
    /**
     * Needs at least two books read (mask 0b101 has 2 bits), the archive visited, no earlier
     * watch, a position in the site-relative box x -86..-77, z 9..13, y -11..3, and a rise of more
     * than 0.02 since the last sample.
     */
    public static boolean shouldWatch(int mask, boolean visited, boolean already, double dx, double dy, double dz, double lastY) { return Integer.bitCount(mask) >= 2 && visited && !already && dx >= -86 && dx <= -77 && dz >= 9 && dz <= 13 && dy >= -11 && dy <= 3 && dy > lastY + 0.02; }
    /**
     * Called every 5 ticks in the overworld near a castle site.
     */
    static void story(Object player, int[] site) {
        if (WorldPeace452.suppress(player))
            return;
        // lastY is stored in absolute height and made site-relative here to match dy.
        Object data = state(player); double dy = xyz(player, 1) - site[1], oldY = CastleEntities56.decimal(data, "lastY") - site[1];
        // On success the watcher listener stands at a fixed spot for 400 ticks, watchDone blocks
        // repeats and the next random scare is pushed 2000 ticks out.
        if (integer(data, "castleX") == site[0] && integer(data, "castleZ") == site[2] && shouldWatch(integer(data, "readMask"), bool(data, "visitedArchive"), bool(data, "watchDone"), xyz(player, 0) - site[0], dy, xyz(player, 2) - site[2], oldY))
            if (spawn(player, "ouvinte:listener", site[0] - 74.5, site[1] + 1, site[2] + 11.5, 400, 0, true) != null) { put(data, "watchDone", true); put(data, "nextEvent", now(player) + 2000); nearSound(player, "ouvinte:cave_whisper", 0.3f, 0.6f, false); }
        // Updated on every call, so shouldWatch compares against the previous 5-tick sample.
        put(data, "lastY", xyz(player, 1));
    }
    /**
     * Per-player driver: book reading, scenes and the castle story first, then the random scare
     * schedule, gated every 40 ticks.
     */
    static void tick(Object event) {
        if (WorldPeace452.suppress(event))
            return;
        // Player tick events fire in both phases; acting only on END runs this once per tick.
        if (!"END".equals(String.valueOf(Reflect.field(event, "phase")))) return;
        Object player = Reflect.field(event, "player"); if (!EyeVillage417.serverPlayer(player)) return; long now = now(player);
        if (now % 100 == 0) BookArchive432.inventory(player);
        Reading reading = READINGS.get(player);
        if (reading != null) {
            // Changing or closing the menu cancels the read; keeping it open 100 ticks counts it.
            if (Reflect.field(player, "f_36096_|containerMenu") != reading.menu) READINGS.remove(player);
            else if (now - reading.began >= 100) { read(player, reading.book); READINGS.remove(player); }
        }
        // Dead or spectating players lose their scene and skip the rest.
        if (!Boolean.TRUE.equals(invoke(player, "m_6084_|isAlive")) || spectator(player)) { SCENES.remove(player); return; }
        // Scenes advance before the enabled check; scene() itself stops non-manual scenes when
        // disabled.
        if (now % 5 == 0) scene(player); if (!enabled(player)) return; String dimension = EyeVillage417.dim(world(player));
        if (now % 5 == 0 && dimension.equals("minecraft:overworld")) { int[] site = CastleWorld56.site(player);
            // BookArchive432.visit runs every 100 ticks within 35 blocks of the point 103 blocks
            // west and 11 south of the site.
            if (site != null) { if (now % 100 == 0 && Math.abs(xyz(player, 0) - site[0] + 103) < 35 && Math.abs(xyz(player, 2) - site[2] - 11) < 35) BookArchive432.visit(player, site); story(player, site); } }
        // Scheduling runs every 40 ticks and never in creative or on Peaceful.
        if (now % 40 != 0 || Boolean.TRUE.equals(invoke(player, "m_7500_|isCreative")) || "PEACEFUL".equalsIgnoreCase(String.valueOf(invoke(world(player), "m_46791_|getDifficulty")))) return;
        if (!java.util.Set.of("minecraft:overworld", "ouvinte:echo_void", "ouvinte:consumed_world").contains(dimension)) return;
        // Indoors means inside the castle in the overworld, or anywhere in the two other allowed
        // dimensions.
        boolean indoor = dimension.equals("minecraft:overworld") && CastleWorld56.inCastle(player) || !dimension.equals("minecraft:overworld");
        // Outdoors a scare needs an unprotected player who is either at night or at y 45 or below.
        if (!indoor && (SceneIsolation49.protectedPlayer(player) || !Boolean.TRUE.equals(invoke(world(player), "m_46462_|isNight")) && xyz(player, 1) > 45)) return;
        // A missing schedule, or one more than 20000 ticks ahead, is reset to a fresh delay
        // instead of firing.
        Object data = state(player); long due = number(data, "nextEvent"); if (due == 0 || due > now + 20000) { put(data, "nextEvent", now + delay(intensity(player), indoor, RANDOM.nextInt())); return; } if (now < due) return;
        // An open container other than the inventory, or another busy system, retries 200 ticks
        // later.
        if (Reflect.field(player, "f_36096_|containerMenu") != Reflect.field(player, "f_36095_|inventoryMenu") || busy(player)) { put(data, "nextEvent", now + 200); return; }
        prune(world(player), now);
        // Any projection within 32 blocks horizontally, whoever owns it, pushes the scare back 240
        // ticks.
        if (actors(world(player)).values().stream().anyMatch(actor -> Math.hypot(actor.x - xyz(player, 0), actor.z - xyz(player, 2)) < 32)) { put(data, "nextEvent", now + 240); return; }
        // A scare that could not start retries after 300 ticks and leaves lastEvent unchanged.
        int option = choose(integer(data, "lastEvent"), RANDOM.nextInt()); boolean started = event(player, option); if (started) put(data, "lastEvent", option); put(data, "nextEvent", now + (started ? delay(intensity(player), indoor, RANDOM.nextInt()) : 300));
    }
    /**
     * Starts the 100-tick read timer when the opened container is an archive book; other
     * containers give an empty id.
     */
    static void containerOpen(Object event) {
        if (WorldPeace452.suppress(event))
            return;
        Object player = invoke(event, "getEntity"); if (!EyeVillage417.serverPlayer(player)) return; Object menu = invoke(event, "getContainer"); String id = BookArchive432.container(menu);
        if (!id.isEmpty()) READINGS.put(player, new Reading(menu, id, now(player)));
    }
    /**
     * Right-clicking a book normalises the stack and reads it at once; read ignores ids not in the
     * archive.
     */
    static void itemUse(Object event) { if (WorldPeace452.suppress(event)) return; Object player = invoke(event, "getEntity"); if (!EyeVillage417.serverPlayer(player)) return; Object stack = invoke(event, "getItemStack"); BookArchive432.normalize(stack); read(player, BookArchive432.id(stack)); }
    /**
     * Iterates copies because discard removes from the same maps; every level is searched for the
     * player's projections.
     */
    static void cleanup(Object player) { READINGS.remove(player); SCENES.remove(player); for (var entry : new ArrayList<>(ACTORS.entrySet())) for (Actor actor : new ArrayList<>(entry.getValue().values())) if (actor.owner.equals(uuid(player))) { Object entity = entity(entry.getKey(), actor.id); if (entity != null) discard(entity); entry.getValue().remove(actor.id); } }
    /**
     * value indexes the four labels, so only 0–3 work, which are the only values the commands
     * pass; 0 also clears current hauntings.
     */
    static int configure(Object player, int value) { Object data = state(player); put(data, "configured", true); put(data, "intensity", value); put(data, "nextEvent", now(player) + 400); if (value == 0) cleanup(player); message(player, "Novas assombrações: " + new String[] { "desligadas", "suaves", "normais", "intensas" }[value] + "."); return 1; }
    /**
     * Clears the player's current hauntings first; MANUAL is held only inside try/finally. Id 12
     * spawns the watcher 10 blocks ahead. The random schedule is pushed 2000 ticks out whether or
     * not it worked.
     */
    static int trigger(Object player, int id) { if (WorldPeace452.suppress(player))
        return 0; if (id < 0 || id >= COMMANDS.length) throw new IllegalArgumentException("Unknown scare " + id); if (spectator(player) || !Boolean.TRUE.equals(invoke(player, "m_6084_|isAlive"))) { message(player, "Use o comando vivo, fora do modo Espectador."); return 0; } cleanup(player); boolean success = false; MANUAL.add(player); try { if (id == 12) { for (double side : new double[] { 0, 3, -3, 6, -6 }) { double[] spot = spot(player, 10, side); if (spot != null && spawn(player, "ouvinte:listener", spot[0], spot[1], spot[2], 400, 0, true) != null) { success = true; break; } } } else success = event(player, id); } finally { MANUAL.remove(player); } put(state(player), "nextEvent", now(player) + 2000); if (!success) message(player, "Não há espaço livre para a aparição. Use uma área com chão e espaço à frente."); return success ? 1 : 0; }
    /**
     * testEvent cycles through every id in order, wrapping after the last.
     */
    static int test(Object player) { if (WorldPeace452.suppress(player))
        return 0; Object data = state(player); int id = Math.floorMod(integer(data, "testEvent"), COMMANDS.length); put(data, "testEvent", id + 1); return trigger(player, id); }
    /**
     * Builds /ouvinte <scare>, /ouvinte terror <desligar|suave|normal|intenso|testar> and /ouvinte
     * lore livros.
     */
    static void commands(Object event) { Object root = Reflect.staticCall("com.mojang.brigadier.builder.LiteralArgumentBuilder", "literal", "ouvinte"), terror = Reflect.staticCall("com.mojang.brigadier.builder.LiteralArgumentBuilder", "literal", "terror"), lore = Reflect.staticCall("com.mojang.brigadier.builder.LiteralArgumentBuilder", "literal", "lore");
        invoke(terror, "then", CastleExpansion419.node("desligar", player -> configure(player, 0))); invoke(terror, "then", CastleExpansion419.node("suave", player -> configure(player, 1))); invoke(terror, "then", CastleExpansion419.node("normal", player -> configure(player, 2))); invoke(terror, "then", CastleExpansion419.node("intenso", player -> configure(player, 3))); invoke(terror, "then", CastleExpansion419.node("testar", Chronicles432::test));
        for (int id = 0; id < COMMANDS.length; id++) { int local = id; invoke(root, "then", CastleExpansion419.node(COMMANDS[id], player -> trigger(player, local))); }
        invoke(lore, "then", CastleExpansion419.node("livros", BookArchive432::give)); invoke(root, "then", terror); invoke(root, "then", lore); invoke(invoke(event, "getDispatcher"), "register", root); }
    /**
     * synchronized plus the flag make registration happen once; it also registers Sanctuary438 and
     * OceanDread439.
     */
    public static synchronized void register() { if (registered) return; registered = true; Sanctuary438.register(); OceanDread439.register(); on("net.minecraftforge.event.TickEvent$PlayerTickEvent", Chronicles432::tick); on("net.minecraftforge.event.entity.player.PlayerContainerEvent$Open", Chronicles432::containerOpen); on("net.minecraftforge.event.entity.player.PlayerContainerEvent$Close", event -> READINGS.remove(invoke(event, "getEntity"))); on("net.minecraftforge.event.entity.player.PlayerInteractEvent$RightClickItem", Chronicles432::itemUse);
        // Projections loaded from disk are cancelled and discarded, so none outlive a session;
        // Clone copies the state compound to the new player, and level unload drops that level's
        // registry.
        on("net.minecraftforge.event.entity.living.LivingEvent$LivingTickEvent", event -> projectionTick(invoke(event, "getEntity"))); on("net.minecraftforge.event.entity.EntityJoinLevelEvent", event -> { Object entity = invoke(event, "getEntity"); if (!client(invoke(event, "getLevel")) && marked(entity) && Boolean.TRUE.equals(invoke(event, "loadedFromDisk"))) { invoke(event, "setCanceled", true); discard(entity); } }); on("net.minecraftforge.event.entity.player.PlayerEvent$PlayerLoggedOutEvent", event -> cleanup(invoke(event, "getEntity"))); on("net.minecraftforge.event.entity.player.PlayerEvent$PlayerChangedDimensionEvent", event -> cleanup(invoke(event, "getEntity"))); on("net.minecraftforge.event.entity.living.LivingDeathEvent", event -> { Object player = invoke(event, "getEntity"); if (EyeVillage417.serverPlayer(player)) cleanup(player); }); on("net.minecraftforge.event.entity.player.PlayerEvent$Clone", event -> { Object original = invoke(event, "getOriginal"); invoke(data(invoke(event, "getEntity")), "m_128365_|put", KEY, invoke(state(original), "m_6426_|copy")); }); on("net.minecraftforge.event.level.LevelEvent$Unload", event -> ACTORS.remove(invoke(event, "getLevel"))); on("net.minecraftforge.event.RegisterCommandsEvent", Chronicles432::commands); }
}
