/*
 * Registers two lunar creature kinds, the moon hare and the lantern stag, along with their spawn
 * eggs, attributes and creative-tab entries. All of it goes through reflective calls into the
 * game's registries. Each server tick, it steers these creatures and any "guiding_" entity around
 * a home point stored in the entity's persistent data. They wander, face or flee nearby players,
 * and are held inside a fixed radius of home. maintainFauna spawns one resident per fixed home in
 * the lunar realm when a player is nearby, and records its UUID in a command-storage ledger so
 * that home is not filled again. registerFauna must run before type() or attributesFauna can find
 * anything in TYPES, and the weak maps hold per-entity and per-level state between ticks.
 */
package com.talvalor.ouvinte.flesh;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Supplier;

public final class CelestialLife429 {
    public static final String HARE = "moon_hare", STAG = "lantern_stag";
    /**
     * P prefixes every key that readDouble, readString, put and ensureHome write or read in
     * persistent data and in the ledger tag.
     */
    private static final String HEAVEN = "ouvinte:high_heaven", MOON = "ouvinte:lunar_realm", P = "celestial429";
    /**
     * Filled only by registerFauna, mapping each spec id to the holder returned by the entity
     * registry; type() resolves it with get().
     */
    private static final Map<String, Object> TYPES = new LinkedHashMap<>();
    /**
     * The three weak maps are keyed by level or entity objects, so an entry does not by itself
     * keep its key reachable.
     */
    private static final Map<Object, Ledger> LEDGERS = new WeakHashMap<>();
    private static final Map<Object, Long> MAINTAINED = new WeakHashMap<>();
    private static final Map<Object, Motion> MOTION = new WeakHashMap<>();
    /**
     * buildType uses width and height, attributesFauna uses health and speed, and registerFauna
     * passes base and trim as the spawn egg's two colour arguments.
     */
    private static final LunarEntities428.Spec[] SPECS = {
        new LunarEntities428.Spec(HARE, 0.65F, 0.92F, 14, .22, 0, 13093855, 10655439),
        new LunarEntities428.Spec(STAG, 0.90F, 2.15F, 30, .18, 0, 2439499, 16179886)
    };
    // Each home: kind (0 = hare, otherwise stag), x, y, z
    private static final int[][] HOMES = {
        {0,-16,129,9},{0,11,129,13},{0,72,129,-55},{0,95,129,-25},{1,68,129,-37},
        {1,101,129,-48},{0,259,129,-54},{1,283,129,-50}
    };
    /**
     * Guarded under the class lock so that a second call to registerFauna registers nothing twice.
     */
    private static boolean registered;

    public static String[] kinds() { return new String[]{HARE, STAG}; }
    public static boolean fauna(String kind) { return HARE.equals(kind) || STAG.equals(kind); }
    public static int[][] habitats() {
        // Each row is cloned so callers cannot alter HOMES through the returned arrays.
        return Arrays.stream(HOMES).map(v -> v.clone()).toArray(int[][]::new);
    }

    public static synchronized void registerFauna() {
        if (registered) return;
        registered = true;
        Object entities = Reflect.stat("com.talvalor.ouvinte.Content", "ENTITIES");
        Object items = Reflect.stat("com.talvalor.ouvinte.Content", "ITEMS");
        for (LunarEntities428.Spec spec : SPECS) {
            // The type is built lazily by the supplier; the stored holder is what type() later
            // unwraps.
            Object type = Reflect.call(entities, "register", spec.id(), (Supplier<?>)() -> buildType(spec));
            TYPES.put(spec.id(), type);
            // The egg gets the entity type through another supplier calling get on the holder, and
            // its id suffix matches the lookup in creativeFauna.
            Reflect.call(items, "register", spec.id() + "_spawn_egg", (Supplier<?>)() -> Reflect.make(
                "net.minecraftforge.common.ForgeSpawnEggItem", (Supplier<?>)() -> Reflect.call(type, "get"),
                spec.base(), spec.trim(), Reflect.make("net.minecraft.world.item.Item$Properties")));
        }
    }

    private static Object buildType(LunarEntities428.Spec spec) {
        Class<?> factory = Reflect.type("net.minecraft.world.entity.EntityType$EntityFactory");
        // Any two-argument factory call constructs a LunarEntity428 from those arguments; equals
        // and hashCode work by identity, and any other method throws.
        Object builderFactory = Proxy.newProxyInstance(factory.getClassLoader(), new Class<?>[]{factory}, (self, method, args) -> {
            if (args != null && args.length == 2) return Reflect.make("com.talvalor.ouvinte.flesh.LunarEntity428", args[0], args[1]);
            if (method.getName().equals("hashCode")) return System.identityHashCode(self);
            if (method.getName().equals("equals")) return self == args[0];
            if (method.getName().equals("toString")) return "Lunar fauna: " + spec.id();
            throw new UnsupportedOperationException(method.toString());
        });
        // Builds a CREATURE type sized from the spec, with tracking range 10 and update interval
        // 2, under id "ouvinte:" plus the spec id.
        Object builder = Reflect.staticCall("net.minecraft.world.entity.EntityType$Builder",
            "m_20704_|of", builderFactory, Reflect.stat("net.minecraft.world.entity.MobCategory", "CREATURE"));
        builder = Reflect.call(builder, "m_20699_|sized", spec.width(), spec.height());
        builder = Reflect.call(builder, "m_20702_|clientTrackingRange", 10);
        builder = Reflect.call(builder, "m_20717_|updateInterval", 2);
        return Reflect.call(builder, "m_20712_|build", "ouvinte:" + spec.id());
    }

    /**
     * Returns null for an unknown id or before registerFauna has stored a holder.
     */
    public static Object type(String id) {
        Object holder = TYPES.get(id);
        return holder == null ? null : Reflect.call(holder, "get");
    }

    public static void attributesFauna(Object put) {
        for (LunarEntities428.Spec spec : SPECS) {
            Object b = Reflect.staticCall("net.minecraft.world.entity.Mob", "m_21552_|createMobAttributes");
            String[] names = {
                "f_22276_|MAX_HEALTH", "f_22279_|MOVEMENT_SPEED", "f_22277_|FOLLOW_RANGE", "f_22281_|ATTACK_DAMAGE"
            };
            // Values pair with names by index: spec health, spec speed, follow range 16 and attack
            // damage 0.
            double[] values = {spec.health(), spec.speed(), 16, 0};
            for (int i = 0; i < names.length; i++) b = Reflect.call(b, "m_22268_|add",
                Reflect.stat("net.minecraft.world.entity.ai.attributes.Attributes", names[i]), values[i]);
            Reflect.call(put, "put", type(spec.id()), Reflect.call(b, "m_22265_|build"));
        }
    }

    public static void creativeFauna(Object output) {
        for (String id : kinds()) Reflect.call(output, "m_246326_|accept", OceanEntities54.item(id + "_spawn_egg"));
    }

    /**
     * Returns false for non-fauna so the caller can handle the entity otherwise; fauna are made
     * persistent, AI-less, gravity-free and silent, and start at full health.
     */
    public static boolean constructFauna(Object e) {
        if (!fauna(kind(e))) return false;
        Reflect.call(e, "m_21530_|setPersistenceRequired");
        Reflect.call(e, "m_21557_|setNoAi", true);
        Reflect.call(e, "m_20242_|setNoGravity", true);
        Reflect.call(e, "m_20225_|setSilent", true);
        Reflect.call(e, "setCastlePhase56", 1);
        Reflect.call(e, "m_21153_|setHealth", ((Number)Reflect.call(e, "m_21233_|getMaxHealth")).floatValue());
        return true;
    }

    /**
     * Returns false only for kinds without the "guiding_" prefix; client ticks are claimed without
     * acting, and outside the high heaven the entity is only halted.
     */
    public static boolean guideTick(Object e) {
        if (!kind(e).startsWith("guiding_")) return false;
        Object world = world(e);
        if (client(world)) return true;
        if (!HEAVEN.equals(dimension(world))) { stop(e); return true; }
        Reflect.call(e, "m_21557_|setNoAi", true);
        // inheritMoon lets a guide take over an older realm52 home on its first tick here.
        Object tag = data(e); ensureHome(tag, e, true); Motion ai = MOTION.computeIfAbsent(e, k -> new Motion());
        double hx = readDouble(tag, "HomeX"), hy = readDouble(tag, "HomeY"), hz = readDouble(tag, "HomeZ");
        // Looks for the closest player within 11 blocks of the guide whose horizontal distance
        // from home is at most 23.
        double x = x(e), z = z(e); Object player = nearest(e, 11.0, hx, hz, 23.0);
        double tx = hx, ty = hy, tz = hz;
        if (player != null) {
            double dx = x(player) - x, dz = z(player) - z, d = Math.hypot(dx, dz);
            turn(e, dx, dz, 5.0F);
            // Aims pitch from roughly the guide's eye (+.95) to the player's (+1.55); the
            // horizontal distance is floored at .1, and the pitch is clamped to ±45 and turned at
            // most 3 degrees per tick.
            float pitch = (float)-Math.toDegrees(Math.atan2(y(player) + 1.55 - y(e) - .95, Math.max(.1, d)));
            float current = ((Number)Reflect.call(e, "m_146909_|getXRot")).floatValue();
            Reflect.call(e, "m_146926_|setXRot", angleStep(current, (float)clamp(pitch, -45, 45), 3));
            // Stops 2.7 blocks short of the player along the line between them; for example, a
            // player 10 blocks due east makes the target 7.3 blocks east, and within 3.1 blocks
            // the guide holds its place.
            if (d > 3.1) { tx = x(player) - dx / d * 2.7; tz = z(player) - dz / d * 2.7; } else { tx = x; tz = z; }
            ty = clamp(y(player) + 1.1, hy - 2, hy + 2.5);
        } else {
            float current = ((Number)Reflect.call(e, "m_146909_|getXRot")).floatValue();
            Reflect.call(e, "m_146926_|setXRot", angleStep(current, 0, 2));
        }
        // Bobbing of ±.12 with a period of about 180 ticks, phase-shifted by the UUID hash mod 79
        // so guides do not bob in step.
        ty += Math.sin((time(world) + Math.floorMod(uuid(e).hashCode(), 79)) * .035) * .12;
        double[] target = boundedTarget(hx, hz, tx, tz, 24);
        double vx = target[0] - x, vy = ty - y(e), vz = target[1] - z;
        double distance = Math.sqrt(vx*vx + vy*vy + vz*vz), speed = player == null ? .075 : .11;
        // Written as !(distance > .07) so a NaN distance also stops the guide.
        if (!(distance > .07)) { ai.vx = ai.vy = ai.vz = 0; stop(e); return true; }
        // Caps the step at the speed: distance 2 with a player near gives scale .055, so the
        // wanted velocity has length .11.
        double scale = Math.min(speed, distance) / distance;
        // Velocity changes by at most .015 per tick horizontally and .010 vertically, so reaching
        // .11 on one axis from rest takes about 8 ticks.
        ai.vx = approach(ai.vx, vx * scale, .015); ai.vy = approach(ai.vy, vy * scale, .010);
        ai.vz = approach(ai.vz, vz * scale, .015);
        if (player == null) turn(e, vx, vz, 3.0F);
        // When blocked, tries a .07 sidestep perpendicular to the wanted direction, on a side
        // fixed per entity by the UUID's lowest bit, only if it stays within 24 of home.
        if (!move(e, ai.vx, ai.vy, ai.vz, false, .32, 1.30)) {
            double horizontal = Math.hypot(vx, vz);
            double side = (uuid(e).getLeastSignificantBits() & 1) == 0 ? 1 : -1;
            if (horizontal > .05) {
                double sx = -vz / horizontal * .07 * side, sz = vx / horizontal * .07 * side;
                if (Math.hypot(x + sx - hx, z + sz - hz) <= 24) move(e, sx, 0, sz, false, .32, 1.30);
            }
            ai.vx = ai.vy = ai.vz = 0;
        }
        return true;
    }

    /**
     * Client ticks and dead entities are claimed without acting.
     */
    public static boolean tickFauna(Object e) {
        String kind = kind(e);
        if (!fauna(kind)) return false;
        Object world = world(e);
        if (client(world) || !alive(e)) return true;
        Object tag = data(e); ensureHome(tag, e, false);
        Motion ai = MOTION.computeIfAbsent(e, k -> new Motion());
        long now = time(world); float hp = ((Number)Reflect.call(e, "m_21223_|getHealth")).floatValue();
        // Motion.hp starts at -1, so the first tick only records health; any later drop sets a
        // 100-tick flee window.
        if (ai.hp >= 0 && hp < ai.hp) ai.fleeUntil = now + 100;
        ai.hp = hp;
        double hx = readDouble(tag, "HomeX"), hy = readDouble(tag, "HomeY"), hz = readDouble(tag, "HomeZ");
        double x = x(e), z = z(e); boolean hare = HARE.equals(kind);
        Object near = nearest(e, 8, hx, hz, 18);
        // Each creature runs a 240-tick cycle offset by its UUID hash mod 997: 80 ticks of
        // behaviour 1, 100 of behaviour 2 and 60 of behaviour 0.
        int offset = Math.floorMod(uuid(e).hashCode(), 997);
        int state = Math.floorMod(now + offset, 240);
        boolean flee = now < ai.fleeUntil;
        int behavior = state < 80 ? 1 : state < 180 ? 2 : 0;
        double tx = x, tz = z;
        // Fleeing aims 4 blocks straight away from the player and reports behaviour 3; without a
        // nearby player, flee only raises the speed.
        if (flee && near != null) {
            double dx = x - x(near), dz = z - z(near), d = Math.max(.1, Math.hypot(dx, dz));
            tx = x + dx / d * 4; tz = z + dz / d * 4;
            behavior = 3;
        } else if (near != null && distance(e, near) < 16) {
            behavior = 0; turn(e, x(near) - x, z(near) - z, 5);
        } else if (behavior == 2) {
            // Each new cycle advances the angle by 2.39996 radians, giving a fresh point on a
            // circle of 4.8 (hare) or 6.3 (stag) around home.
            double angle = (offset + Math.floorDiv(now + offset, 240) * 2.39996) * 1.0;
            double step = hare ? 4.8 : 6.3; tx = hx + Math.cos(angle) * step; tz = hz + Math.sin(angle) * step;
        }
        // Straying beyond 7 or 9 blocks overrides every other choice, fleeing included, with a
        // walk home.
        if (Math.hypot(x - hx, z - hz) > (hare ? 7 : 9)) { tx = hx; tz = hz; behavior = 2; }
        double[] bounded = boundedTarget(hx, hz, tx, tz, hare ? HARE_RADIUS : STAG_RADIUS);
        double dx = bounded[0] - x, dz = bounded[1] - z, distance = Math.hypot(dx, dz);
        // Per-tick step: fleeing hare .22, fleeing stag .19, otherwise .115 and .075.
        double step = flee ? hare ? .220 : .190 : hare ? .115 : .075; boolean ok = false;
        // Only the moving behaviours step, and only beyond .20 blocks; vertical drift toward home
        // height is clamped to ±.12, and a floor is required under the body box.
        if (behavior == 2 || behavior == 3) if (distance > .20) {
            turn(e, dx, dz, 7);
            ok = move(e, dx / distance * Math.min(step, distance), clamp(hy - y(e), -.12, .12), dz / distance * Math.min(step, distance),
                true, hare ? .31 : .44, hare ? .95 : 2.15);
        }
        // Any tick without movement zeroes velocity and reports a moving behaviour as 0.
        if (!ok) {
            stop(e); if (behavior == 2 || behavior == 3) behavior = 0;
        }
        Reflect.call(e, "setCastleState56", behavior);
        // Clock is game time mod 24000.
        Reflect.call(e, "setCastleClock56", (int)(now % 24000));
        return true;
    }

    /**
     * Runs only server-side in the lunar realm; the object passed is used as the level for time,
     * players and spawning.
     */
    public static void maintainFauna(Object server) {
        if (client(server) || !MOON.equals(dimension(server))) return;
        long now = time(server); Long last = MAINTAINED.get(server);
        // Skips runs within 80 ticks of the last one, but a clock that went backwards lets it run
        // again.
        if (last != null && now - last < 80 && now >= last) return; MAINTAINED.put(server, now);
        Ledger ledger = null; boolean dirty = false;
        for (int i = 0; i < HOMES.length; i++) {
            int[] home = HOMES[i]; boolean watched = false;
            // A home counts as watched when a living non-spectator is within 36 blocks
            // horizontally.
            for (Object player : players(server)) if (validPlayer(player) && Math.hypot(
                x(player) - home[1], z(player) - home[3]) < 36) { watched = true; break; }
            if (!watched || !loaded(server, home[1], home[2], home[3])) continue;
            // The ledger is fetched only once some home qualifies.
            if (ledger == null) ledger = ledger(server); String key = "Resident" + i;
            String recorded = readString(ledger.tag, key);
            // A home with a recorded UUID is skipped; nothing in this method clears that entry.
            if (!recorded.isEmpty()) continue;
            String id = home[0] == 0 ? HARE : STAG; double x = home[1]+.5, y = home[2], z = home[3]+.5;
            double w = home[0] == 0 ? .31 : .44, he = home[0] == 0 ? .95 : 2.15;
            // Spawns at the block centre only if the creature's box is free and every column has a
            // floor.
            if (!clear(server, x, y, z, w, he, true)) continue;
            Object entity = Reflect.call(type(id), "m_20615_|create", server);
            if (entity == null) continue;
            Reflect.call(entity, "m_7678_|moveTo", x, y, z, 0.0F, 0.0F); ensureHome(data(entity), entity, false);
            // The UUID is recorded only when the level accepts the entity, so a rejected spawn is
            // retried on a later pass.
            if (Boolean.TRUE.equals(Reflect.call(server, "m_7967_|addFreshEntity", entity))) {
                put(ledger.tag, key, uuid(entity).toString()); dirty = true;
            }
        }
        // Writes the tag back through the storage method that returns void and takes the resource
        // and the tag, only when a resident was added.
        if (dirty) typed(ledger.storage, "void", Reflect.resource("ouvinte:lunar_fauna429"), ledger.tag);
    }

    private static final double HARE_RADIUS = 7, STAG_RADIUS = 9;

    /**
     * Clamps the target onto the circle: home (0,0), target (10,0) and radius 7 give (7,0);
     * targets inside stay unchanged.
     */
    public static double[] boundedTarget(double hx, double hz, double tx, double tz, double radius) {
        double dx = tx - hx, dz = tz - hz, d = Math.hypot(dx, dz);
        if (d > radius) { tx = hx + dx * radius / d; tz = hz + dz * radius / d; }
        return new double[]{tx, tz};
    }

    /**
     * Turns the short way: current 350, target 10, step 5 gives delta -340, then 20, clamped to 5,
     * so 355; results are not wrapped into 0..360.
     */
    public static float angleStep(float current, float target, float maxStep) {
        float delta = (target - current) % 360; if (delta > 180) delta -= 360; if (delta < -180) delta += 360;
        return current + (float)clamp(delta, -maxStep, maxStep);
    }

    private static void turn(Object e, double dx, double dz, float maxStep) {
        if (Math.abs(dx) + Math.abs(dz) < .0001) return;
        // Facing +z gives 0 degrees and facing +x gives -90.
        float target = (float)Math.toDegrees(Math.atan2(-dx, dz));
        float current = ((Number)Reflect.call(e, "m_146908_|getYRot")).floatValue(), next = angleStep(current, target, maxStep);
        Reflect.call(e, "m_146922_|setYRot", next); Reflect.call(e, "m_5618_|setYBodyRot", next);
        // Lets the head turn up to 35 degrees further toward the target than the body.
        Reflect.call(e, "m_5616_|setYHeadRot", angleStep(next, target, 35));
    }

    private static boolean move(Object e, double dx, double dy, double dz, boolean fall, double w, double h) {
        Object level = world(e);
        if (!clear(level, x(e) + dx, y(e) + dy, z(e) + dz, w, h, fall)) return false;
        // Velocity is zeroed before and after the engine move so only the given vector applies and
        // no motion carries into the next tick.
        double ox = x(e), oy = y(e), oz = z(e); stop(e);
        Reflect.call(e, "m_6478_|move", Reflect.stat("net.minecraft.world.entity.MoverType", "SELF"),
            Reflect.make("net.minecraft.world.phys.Vec3", dx, dy, dz));
        // Success means the position actually changed, not merely that the box check passed.
        stop(e); return Math.abs(x(e)-ox)+Math.abs(y(e)-oy)+Math.abs(z(e)-oz) > .0001;
    }

    private static boolean clear(Object level, double x, double y, double z, double w, double h, boolean requireFloor) {
        // A hare at x=10.5 (w=.31) covers only column 10; the .001 offsets keep a box standing
        // exactly on a block top from reaching into the block below or above.
        int x0 = (int)Math.floor(x - w), x1 = (int)Math.floor(x + w), z0 = (int)Math.floor(z - w), z1 = (int)Math.floor(z + w);
        int y0 = (int)Math.floor(y + .001), y1 = (int)Math.floor(y + h - .001);
        for (int bx = x0; bx <= x1; bx++) for (int bz = z0; bz <= z1; bz++) {
            if (!loaded(level, bx, y0, bz)) return false;
            // Every column under the box needs a non-air block, not just one.
            if (requireFloor && air(level, bx, y0 - 1, bz)) return false;
            for (int by = y0; by <= y1; by++) if (!air(level, bx, by, bz)) return false;
        }
        return true;
    }

    private static boolean air(Object l, int x, int y, int z) { return Boolean.TRUE.equals(Reflect.call(Reflect.call(l, "m_8055_|getBlockState", pos(x, y, z)), "m_60795_|isAir")); }
    /**
     * score starts at radius squared and distance() is squared, so only players strictly inside
     * radius qualify; on a tie the first player found is kept.
     */
    private static Object nearest(Object e, double radius, double hx, double hz, double homeRadius) {
        Object best = null; double score = radius * radius; for (Object p : players(world(e))) {
            if (!validPlayer(p) || Math.hypot(x(p)-hx, z(p)-hz) > homeRadius) continue;
            double d = distance(e, p); if (d < score) { score = d; best = p; }
        }
        return best;
    }

    /**
     * Checks only HomeY; if it is missing, writes the current position, or the realm52 values when
     * inheritMoon is set and realm52HomeY exists.
     */
    private static void ensureHome(Object tag, Object e, boolean inheritMoon) {
        if (Boolean.TRUE.equals(Reflect.call(tag, "m_128441_|contains", P+"HomeY"))) return;
        for (int i = 0; i < 3; i++) {
            String k = i == 0 ? "HomeX" : i == 1 ? "HomeY" : "HomeZ";
            double v = i == 0 ? x(e) : i == 1 ? y(e) : z(e); String old = "realm52"+k;
            if (inheritMoon && Boolean.TRUE.equals(Reflect.call(tag, "m_128441_|contains", "realm52HomeY")))
                v = ((Number)Reflect.call(tag, "m_128459_|getDouble", old)).doubleValue();
            Reflect.call(tag, "m_128347_|putDouble", P+k, v);
        }
    }

    private static final class Ledger { Object storage, tag; }
    /**
     * Cached per level: the server's CommandStorage is found by return type, then the ledger tag
     * is read under ouvinte:lunar_fauna429.
     */
    private static Ledger ledger(Object server) { return LEDGERS.computeIfAbsent(server, s -> {
        Ledger l = new Ledger(); l.storage = typed(Reflect.call(s, "m_7654_|getServer"), "net.minecraft.world.level.storage.CommandStorage");
        l.tag = typed(l.storage, "net.minecraft.nbt.CompoundTag", Reflect.resource("ouvinte:lunar_fauna429")); return l; }); }
    /**
     * Calls the first public method from getMethods whose return type name matches and whose
     * parameters Reflect.fits accepts for args, and throws if none does.
     */
    private static Object typed(Object target, String type, Object... args) { for (Method m : target.getClass().getMethods())
        if (m.getReturnType().getName().equals(type) && Reflect.fits(m.getParameterTypes(), args)) {
            try { return m.invoke(target, args); } catch (ReflectiveOperationException x) { throw Reflect.fail("celestial residents", x); } }
        throw new IllegalStateException("Missing resident storage: " + type); }
    private static String kind(Object e) { return NativeFlesh.kind(e); } private static Object world(Object e) { return Reflect.call(e, "m_9236_|level"); }
    private static Object data(Object e) { return Reflect.call(e, "getPersistentData"); } private static boolean client(Object l) { return Boolean.TRUE.equals(Reflect.field(l, "f_46443_|isClientSide")); }
    private static boolean alive(Object e) { return Boolean.TRUE.equals(Reflect.call(e, "m_6084_|isAlive")); }
    private static boolean validPlayer(Object p) { return alive(p) && !Boolean.TRUE.equals(Reflect.call(p, "m_5833_|isSpectator")); }
    private static double x(Object e) { return ((Number)Reflect.call(e, "m_20185_|getX")).doubleValue(); }
    private static double y(Object e) { return ((Number)Reflect.call(e, "m_20186_|getY")).doubleValue(); }
    private static double z(Object e) { return ((Number)Reflect.call(e, "m_20189_|getZ")).doubleValue(); }
    /**
     * Returns the squared distance; callers compare it with squared limits.
     */
    private static double distance(Object a, Object b) { double dx=x(a)-x(b), dy=y(a)-y(b), dz=z(a)-z(b); return dx*dx+dy*dy+dz*dz; }
    private static UUID uuid(Object e) { return (UUID)Reflect.call(e, "m_20148_|getUUID"); }
    private static long time(Object l) { return ((Number)Reflect.call(l, "m_46467_|getGameTime")).longValue(); }
    private static String dimension(Object l) { return Reflect.call(Reflect.call(l, "m_46472_|dimension"), "m_135782_|location").toString(); }
    @SuppressWarnings("unchecked") private static List<Object> players(Object l) { return (List<Object>)Reflect.call(l, "m_6907_|players"); }
    private static double readDouble(Object tag, String k) { return ((Number)Reflect.call(tag, "m_128459_|getDouble", P+k)).doubleValue(); }
    private static String readString(Object tag, String k) { return (String)Reflect.call(tag, "m_128461_|getString", P+k); }
    private static void put(Object tag, String k, String v) { Reflect.call(tag, "m_128359_|putString", P+k, v); }
    private static Object pos(int x, int y, int z) { return Reflect.make("net.minecraft.core.BlockPos", x, y, z); }
    private static boolean loaded(Object l, int x, int y, int z) { return Boolean.TRUE.equals(Reflect.call(l, "m_46805_|hasChunkAt", pos(x, y, z))); }
    private static void stop(Object e) { Reflect.call(e, "m_20334_|setDeltaMovement", 0.0, 0.0, 0.0); }
    private static double clamp(double v, double a, double b) { return Math.max(a, Math.min(b, v)); }
    /**
     * Moves v toward target by at most step per call.
     */
    private static double approach(double v, double target, double step) { return v + clamp(target-v, -step, step); }
    private CelestialLife429() {}
    /**
     * Per-entity state: smoothed guide velocity, last seen health (-1 before the first tick) and
     * the tick when fleeing ends.
     */
    private static final class Motion { double vx, vy, vz; float hp = -1; long fleeUntil; }
}
