/*
 * Registers six aquatic entity types, their spawn eggs, four extra items and a chunk generator
 * codec through reflection, then drives those entities on the server. Each tick hands leviaths and
 * OceanBosses55 secondaries to their own handlers; all other entities either chase a nearby player
 * (ocean_worm only) or circle a stored home point. A per-level Ledger, kept in a weak synchronized
 * map and backed by the server's command storage, records resident and boss UUIDs, positions,
 * health and respawn cooldowns. maintain uses it to replace missing residents, and summonLeviath
 * uses it to restore the boss with its saved health ratio. register must run before type or
 * attributes, because both read the TYPES map it fills.
 */
package com.talvalor.ouvinte.flesh;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Supplier;

public final class OceanEntities54 {
    /**
     * TAG prefixes the persistent-data keys, giving names such as "ocean54Home" and "ocean54X";
     * maintain and summonLeviath compare the level's dimension against the same literal as
     * DIMENSION.
     */
    public static final String TAG = "ocean54", DIMENSION = "ouvinte:drowned_expanse";
    /**
     * width and height size the entity type, health and damage feed its attributes, and color and
     * trim are the spawn egg's two colors.
     */
    public record Spec(String id, float width, float height, double health, double damage, int color, int trim) {}
    /**
     * register, attributes and creative all iterate this array, so its order is the registration
     * and creative-tab order.
     */
    public static final Spec[] SPECS = {
        new Spec("ocean_worm", 1.4F, 1.0F, 30, 4, 0x152E36, 0x9F6672),
        new Spec("abyssal_ray", 2.8F, 0.75F, 24, 0, 0x183F52, 0x83C6C4),
        new Spec("distant_titan", 18.0F, 8.0F, 1000, 0, 0x05151D, 0x173D48),
        new Spec("leviath", 16.5F, 15.0F, 1200, 8, 0x142E36, 0x9E303B),
        new Spec("mosasaurus", 11.0F, 9.0F, 950, 14, 0x164542, 0x929B71),
        new Spec("megalodon", 10.0F, 8.0F, 850, 15, 0x172A38, 0xA7B7BA)
    };
    private static final String[] ITEMS = {"brine_pearl", "leviath_fang", "heart_of_tides", "tide_relic"};
    /**
     * Maps a spec id to the handle returned by ENTITIES.register; type(id) calls get on that
     * handle, and the LinkedHashMap keeps SPECS order.
     */
    private static final Map<String, Object> TYPES = new LinkedHashMap<>();
    /**
     * Holds one Ledger per level object; weak keys let an unloaded level be collected, and
     * levelUnload also removes its entry explicitly.
     */
    private static final Map<Object, Ledger> WORLDS = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Guards against a second registration; it is only read and written inside the synchronized
     * register method.
     */
    private static boolean registered;

    /**
     * storage is the server's command storage and nbt the compound read from it. tick is the game
     * time of the last maintain pass, or -1 before any pass. missing maps a resident key or "boss"
     * to the game time its saved entity was first not found.
     */
    private static final class Ledger { Object storage, nbt; long tick = -1; final Map<String, Long> missing = new HashMap<>(); }

    /**
     * Repeated calls return at once; the registry suppliers are lazy, so build and item
     * construction run later, when each registry entry is resolved.
     */
    public static synchronized void register() {
        if (registered) return;
        registered = true;
        final Object entities = Reflect.stat("com.talvalor.ouvinte.Content", "ENTITIES");
        final Object items = Reflect.stat("com.talvalor.ouvinte.Content", "ITEMS");
        for (Spec spec : SPECS) {
            Object type = Reflect.call(entities, "register", spec.id(), (Supplier<Object>) () -> build(spec));
            TYPES.put(spec.id(), type);
            // The egg receives a supplier that calls type.get, so the entity type is looked up
            // only when the egg needs it, not while the item is being created.
            Reflect.call(items, "register", spec.id() + "_spawn_egg", (Supplier<Object>) () -> Reflect.make(
                "net.minecraftforge.common.ForgeSpawnEggItem", (Supplier<Object>) () -> Reflect.call(type, "get"),
                spec.color(), spec.trim(), Reflect.make("net.minecraft.world.item.Item$Properties")));
        }
        // brine_pearl keeps default properties, leviath_fang and heart_of_tides become RARE, and
        // tide_relic becomes EPIC, stacks to one and is built as TideRelicItem54.
        for (String name : ITEMS) Reflect.call(items, "register", name, (Supplier<Object>) () -> {
            Object props = Reflect.make("net.minecraft.world.item.Item$Properties");
            if (!name.equals("brine_pearl"))
                props = Reflect.call(props, "m_41497_|rarity", Reflect.stat("net.minecraft.world.item.Rarity",
                    name.equals("tide_relic") ? "EPIC" : "RARE"));
            if (name.equals("tide_relic")) props = Reflect.call(props, "m_41487_|stacksTo", 1);
            return Reflect.make(name.equals("tide_relic") ? "com.talvalor.ouvinte.flesh.TideRelicItem54"
                : "net.minecraft.world.item.Item", props);
        });
        // Registers the drowned_expanse chunk generator codec, read lazily from
        // OceanChunkGenerator54.CODEC.
        Object generators = Reflect.stat("com.talvalor.ouvinte.Content", "GENERATORS");
        Reflect.call(generators, "register", "drowned_expanse",
            (Supplier<Object>) () -> Reflect.stat("com.talvalor.ouvinte.flesh.OceanChunkGenerator54", "CODEC"));
    }

    private static Object build(Spec spec) {
        // Builds the EntityType for a spec in the CREATURE category, using the spec's size and a
        // client update interval of 2 ticks.
        Class<?> factoryType = Reflect.type("net.minecraft.world.entity.EntityType$EntityFactory");
        // The factory interface is only reachable reflectively, so it is implemented through a proxy.
        Object factory = Proxy.newProxyInstance(factoryType.getClassLoader(), new Class<?>[] {factoryType},
            (proxy, method, args) -> {
                // A two-argument call is the factory's create method, which turns its arguments
                // into a new OceanEntity54. A proxy also routes toString, hashCode and equals
                // through this handler, so those cases are answered below.
                if (args != null && args.length == 2)
                    return Reflect.make("com.talvalor.ouvinte.flesh.OceanEntity54", args[0], args[1]);
                if (method.getName().equals("toString")) return "Ouvinte aquatic " + spec.id();
                if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
                // Identity equality matches the identityHashCode returned for hashCode.
                if (method.getName().equals("equals")) return proxy == args[0];
                throw new UnsupportedOperationException(method.toString());
            });
        Object category = Reflect.stat("net.minecraft.world.entity.MobCategory", "CREATURE");
        Object builder = Reflect.staticCall("net.minecraft.world.entity.EntityType$Builder", "m_20704_|of", factory, category);
        builder = Reflect.call(builder, "m_20699_|sized", spec.width(), spec.height());
        // distant_titan, leviath and every OceanBosses55 kind get tracking range 20; all other
        // kinds get 12.
        int tracking = spec.id().equals("distant_titan") || spec.id().equals("leviath")
            || OceanBosses55.isKind(spec.id()) ? 20 : 12;
        builder = Reflect.call(builder, "m_20702_|clientTrackingRange", tracking);
        builder = Reflect.call(builder, "m_20717_|updateInterval", 2);
        // The type is built with the spec id in the "ouvinte" namespace, for example
        // "ouvinte:megalodon".
        return Reflect.call(builder, "m_20712_|build", "ouvinte:" + spec.id());
    }

    /**
     * Throws NullPointerException with the id as its message when the id is not in SPECS or
     * register has not run yet.
     */
    public static Object type(String id) { return Reflect.call(Objects.requireNonNull(TYPES.get(id), id), "get"); }

    /**
     * For each spec, starts from Mob's default attributes and puts the built attribute set into
     * the builder under that spec's entity type.
     */
    public static void attributes(Object builder) {
        for (Spec spec : SPECS) {
            Object attrs = Reflect.staticCall("net.minecraft.world.entity.Mob", "m_21552_|createMobAttributes");
            // keys and values are parallel arrays: entry i of one pairs with entry i of the other,
            // so both must keep the same length and order.
            String[] keys = {"f_22276_|MAX_HEALTH", "f_22279_|MOVEMENT_SPEED", "f_22277_|FOLLOW_RANGE",
                "f_22281_|ATTACK_DAMAGE", "f_22278_|KNOCKBACK_RESISTANCE"};
            // Health and attack damage come from the spec, movement speed is 0.25 and follow range
            // 128. Knockback resistance is 1 for leviath and OceanBosses55 kinds and 0.6 for the
            // rest.
            double[] values = {spec.health(), 0.25, 128, spec.damage(),
                spec.id().equals("leviath") || OceanBosses55.isKind(spec.id()) ? 1 : 0.6};
            for (int i = 0; i < keys.length; i++)
                attrs = Reflect.call(attrs, "m_22268_|add",
                    Reflect.stat("net.minecraft.world.entity.ai.attributes.Attributes", keys[i]), values[i]);
            Reflect.call(builder, "put", type(spec.id()), Reflect.call(attrs, "m_22265_|build"));
        }
    }

    public static Object item(String path) {
        Object items = Reflect.stat("net.minecraftforge.registries.ForgeRegistries", "ITEMS");
        // A path without a namespace gets "ouvinte:", so "brine_pearl" looks up
        // "ouvinte:brine_pearl", while "minecraft:diamond" is used unchanged.
        return Reflect.call(items, "getValue", Reflect.resource(path.contains(":") ? path : "ouvinte:" + path));
    }

    public static void creative(Object output) {
        // The four extra items are added first, then the six spawn eggs.
        for (String name : ITEMS) Reflect.call(output, "m_246326_|accept", item(name));
        for (Spec spec : SPECS) Reflect.call(output, "m_246326_|accept", item(spec.id() + "_spawn_egg"));
    }

    /**
     * These thin reflective wrappers over entity, level and tag access are shared by the rest of
     * this file and by other classes in the package.
     */
    static Object level(Object entity) { return Reflect.call(entity, "m_9236_|level"); }
    static Object data(Object entity) { return Reflect.call(entity, "getPersistentData"); }
    static String dimension(Object level) {
        Object key = Reflect.call(level, "m_46472_|dimension");
        return Reflect.call(key, "m_135782_|location").toString();
    }
    /**
     * A null or non-Boolean field value counts as the server side.
     */
    static boolean client(Object level) { return Boolean.TRUE.equals(Reflect.field(level, "f_46443_|isClientSide")); }
    static long time(Object level) { return ((Number) Reflect.call(level, "m_46467_|getGameTime")).longValue(); }
    static double coord(Object entity, int axis) {
        return ((Number) Reflect.call(entity, axis == 0 ? "m_20185_|getX" : axis == 1 ? "m_20186_|getY" : "m_20189_|getZ")).doubleValue();
    }
    static UUID uuid(Object entity) { return (UUID) Reflect.call(entity, "m_20148_|getUUID"); }
    static double decimal(Object tag, String key) { return ((Number) Reflect.call(tag, "m_128459_|getDouble", key)).doubleValue(); }
    static int integer(Object tag, String key) { return ((Number) Reflect.call(tag, "m_128451_|getInt", key)).intValue(); }
    /**
     * Minecraft compound tags return 0, "" or false for absent keys; tick relies on this when it
     * treats a missing Expires as no expiry and a missing Owner as unowned.
     */
    static long longValue(Object tag, String key) { return ((Number) Reflect.call(tag, "m_128454_|getLong", key)).longValue(); }
    static String string(Object tag, String key) { return (String) Reflect.call(tag, "m_128461_|getString", key); }
    static boolean bool(Object tag, String key) { return Boolean.TRUE.equals(Reflect.call(tag, "m_128471_|getBoolean", key)); }
    static void put(Object tag, String key, double value) { Reflect.call(tag, "m_128347_|putDouble", key, value); }
    static void put(Object tag, String key, int value) { Reflect.call(tag, "m_128405_|putInt", key, value); }
    static void put(Object tag, String key, long value) { Reflect.call(tag, "m_128356_|putLong", key, value); }
    static void put(Object tag, String key, String value) { Reflect.call(tag, "m_128359_|putString", key, value); }
    static void put(Object tag, String key, boolean value) { Reflect.call(tag, "m_128379_|putBoolean", key, value); }
    /**
     * A null entity counts as dead, so a null result from find can be passed in directly.
     */
    static boolean alive(Object entity) { return entity != null && Boolean.TRUE.equals(Reflect.call(entity, "m_6084_|isAlive")); }

    public static String kind(Object entity) { return NativeFlesh.kind(entity); }

    public static boolean ocean(Object entity) {
        // Compares the exact class name, so a subclass of OceanEntity54 does not count.
        return entity != null && entity.getClass().getName().equals("com.talvalor.ouvinte.flesh.OceanEntity54");
    }

    public static boolean leviath(Object entity) { return ocean(entity) && kind(entity).equals("leviath"); }

    /**
     * Every new mob is made persistent, silent, gravity-free and AI-less; in this file its
     * movement comes only from tick through swim. distant_titan is also made invulnerable.
     */
    public static void construct(Object mob) {
        Reflect.call(mob, "m_21530_|setPersistenceRequired");
        Reflect.call(mob, "m_20225_|setSilent", true);
        Reflect.call(mob, "m_20242_|setNoGravity", true);
        Reflect.call(mob, "m_21557_|setNoAi", true);
        if (kind(mob).equals("distant_titan")) Reflect.call(mob, "m_20331_|setInvulnerable", true);
    }

    /**
     * Adds no goals, since construct turns AI off.
     */
    public static void goals(Object mob) { }

    static boolean target(Object entity) {
        // A valid target is alive and neither a spectator nor in creative mode.
        return alive(entity) && !Boolean.TRUE.equals(Reflect.call(entity, "m_5833_|isSpectator"))
            && !Boolean.TRUE.equals(Reflect.call(entity, "m_7500_|isCreative"));
    }

    /**
     * Matches when the difficulty's string form equals "peaceful", ignoring case.
     */
    static boolean peaceful(Object level) { return Reflect.call(level, "m_46791_|getDifficulty").toString().equalsIgnoreCase("peaceful"); }

    /**
     * Stores the anchor point that tick circles. Setting Home to true stops tick from replacing
     * the anchor with the entity's current position.
     */
    static void home(Object entity, double x, double y, double z) {
        Object data = data(entity);
        put(data, TAG + "Home", true);
        put(data, TAG + "X", x);
        put(data, TAG + "Y", y);
        put(data, TAG + "Z", z);
    }

    static void stop(Object entity) { Reflect.call(entity, "m_20334_|setDeltaMovement", 0.0, 0.0, 0.0); }

    static void face(Object entity, double dx, double dz) {
        // Near-zero horizontal vectors are skipped because their direction is meaningless. Worked
        // example: moving toward +z gives yaw 0, and moving toward +x gives atan2(-1, 0), which is
        // -90 degrees.
        if (Math.abs(dx) + Math.abs(dz) < 0.0001) return;
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        Reflect.call(entity, "m_146922_|setYRot", yaw);
        Reflect.call(entity, "m_5618_|setYBodyRot", yaw);
        Reflect.call(entity, "m_5616_|setYHeadRot", yaw);
    }

    /**
     * Moves at most speed blocks toward the point in a single move call. Motion is zeroed before
     * and after the move, so no momentum carries into the next tick.
     */
    static void swim(Object entity, double x, double y, double z, double speed) {
        double dx = x - coord(entity, 0), dy = y - coord(entity, 1), dz = z - coord(entity, 2);
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        stop(entity);
        // Below 0.01 blocks the entity neither turns nor moves, which also avoids dividing by a
        // near-zero distance.
        if (distance < 0.01) return;
        // Example: a target 10 blocks away at speed 0.12 gives scale 0.012, a step of 0.12 blocks;
        // a target 0.05 away gives scale 1, so the entity covers the full 0.05.
        double scale = Math.min(speed, distance) / distance;
        face(entity, dx, dz);
        Object mover = Reflect.stat("net.minecraft.world.entity.MoverType", "SELF");
        Object motion = Reflect.make("net.minecraft.world.phys.Vec3", dx * scale, dy * scale, dz * scale);
        Reflect.call(entity, "m_6478_|move", mover, motion);
        stop(entity);
    }

    public static Object spawn(Object level, String id, double x, double y, double z) {
        // Loads the chunk that holds the point first. floorDiv maps x = -1 to chunk -1, not chunk
        // 0.
        Reflect.call(level, "m_6325_|getChunk", Math.floorDiv((int) Math.floor(x), 16), Math.floorDiv((int) Math.floor(z), 16));
        Object entity = Reflect.call(type(id), "m_20615_|create", level);
        if (entity == null) return null;
        Reflect.call(entity, "m_7678_|moveTo", x, y, z, 0F, 0F);
        home(entity, x, y, z);
        // Returns null when creation fails or the level refuses to add the entity; otherwise
        // returns the entity, already homed at its spawn point.
        return Boolean.TRUE.equals(Reflect.call(level, "m_7967_|addFreshEntity", entity)) ? entity : null;
    }

    public static void tick(Object entity) {
        Object level = level(entity);
        // tick runs only on the server and only for living entities.
        if (client(level) || !alive(entity)) return;
        if (leviath(entity)) { upgradeLeviath55(entity); OceanBattle54.tick(entity); return; }
        if (OceanBosses55.secondary(entity)) { OceanBosses55.tick(entity); return; }
        Object data = data(entity);
        // An entity without a stored home anchors on the position it has at its first tick.
        if (!bool(data, TAG + "Home")) home(entity, coord(entity, 0), coord(entity, 1), coord(entity, 2));
        String owner = string(data, TAG + "Owner");
        long expires = longValue(data, TAG + "Expires");
        // Expires 0 means no expiry; any positive time discards the entity once the game time
        // reaches it.
        if (expires > 0 && time(level) >= expires) { Reflect.call(entity, "m_146870_|discard"); return; }
        if (!owner.isEmpty()) {
            Object player = find(level, owner);
            // An owner who cannot be found does not cause a discard; only an owner who is found
            // dead, or reported dying by OceanBattle54, does.
            if (player != null && (!alive(player) || OceanBattle54.dying(player))) {
                Reflect.call(entity, "m_146870_|discard"); return;
            }
        }
        String kind = kind(entity);
        double tick = ((Number) Reflect.field(entity, "f_19797_|tickCount")).doubleValue();
        // Gives each entity its own orbit angle: the UUID hash mod 360 in degrees, converted to
        // radians. floorMod keeps negative hashes in range, so a hash of -7 gives 353 degrees.
        double phase = Math.floorMod(uuid(entity).hashCode(), 360) * Math.PI / 180.0;
        double x = decimal(data, TAG + "X"), y = decimal(data, TAG + "Y"), z = decimal(data, TAG + "Z");
        Object threat = null;
        // An unowned ocean_worm searches 13 blocks and an owned one 48; every other kind gets 0
        // and skips the search.
        double best = kind.equals("ocean_worm") ? owner.isEmpty() ? 13 : 48 : 0;
        // Only players who are in water, not spectators and not in creative count. The nearest one
        // wins, provided it is also within 48 blocks horizontally of the worm's home.
        if (best > 0 && !peaceful(level)) for (Object player : (List<?>) Reflect.call(level, "m_6907_|players")) {
            if (!target(player) || !Boolean.TRUE.equals(Reflect.call(player, "m_20069_|isInWater"))) continue;
            double distance = Math.sqrt(squared(entity, player));
            if (distance < best && Math.hypot(coord(player, 0) - x, coord(player, 2) - z) < 48) { best = distance; threat = player; }
        }
        if (threat != null) {
            swim(entity, coord(threat, 0), coord(threat, 1) + 0.1, coord(threat, 2), 0.19);
            // A bite needs a distance under 2.5 blocks and happens at most once every 35 ticks,
            // tracked by the Bite timestamp. It deals a fixed 4 damage.
            if (best < 2.5 && time(level) >= longValue(data, TAG + "Bite")) {
                damage(entity, threat, 4F); put(data, TAG + "Bite", time(level) + 35);
                sound(entity, "ocean_worm54", 0.8F, 0.9F);
            }
        } else {
            // distant_titan circles at radius 34 at 0.0025 radians per tick, about 2513 ticks per
            // lap. abyssal_ray uses radius 12 and other kinds radius 9, both at 0.007, about 898
            // ticks per lap.
            double radius = kind.equals("distant_titan") ? 34 : kind.equals("abyssal_ray") ? 12 : 9;
            double speed = kind.equals("distant_titan") ? 0.0025 : 0.007;
            double angle = tick * speed + phase;
            // The vertical bob has amplitude 4 for distant_titan and 2 for other kinds, with a
            // period of 2π/0.012, about 524 ticks.
            swim(entity, x + Math.cos(angle) * radius,
                y + Math.sin(tick * 0.012 + phase) * (kind.equals("distant_titan") ? 4 : 2),
                z + Math.sin(angle) * radius, kind.equals("distant_titan") ? 0.16 : 0.12);
        }
        // The worm's ambient sound plays every 230 ticks, with its pitch varying between 0.68 and
        // 0.92 as sin(tick) changes.
        if (kind.equals("ocean_worm") && (int) tick % 230 == 0)
            sound(entity, "ocean_worm54", 0.65F, 0.8F + (float) (Math.sin(tick) * 0.12));
        // The position is written to the ledger every 40 ticks, starting at tick 0.
        if ((int) tick % 40 == 0) remember(entity);
    }

    static double squared(Object a, Object b) {
        // Returns the squared 3D distance, so callers take the square root only when they need the
        // true distance.
        double dx = coord(a, 0) - coord(b, 0), dy = coord(a, 1) - coord(b, 1), dz = coord(a, 2) - coord(b, 2);
        return dx * dx + dy * dy + dz * dz;
    }

    // Raises a leviath still on the 700 base max health to 1200, keeping its health ratio; runs once per entity.
    public static void upgradeLeviath55(Object entity) {
        if (!leviath(entity) || client(level(entity)) || !alive(entity) || OceanBattle54.dying(entity)) return;
        Object data = data(entity);
        // The ocean55Stats marker makes the upgrade run once. It is set even when the base was not
        // 700, so such an entity is never rescaled later.
        if (integer(data, "ocean55Stats") >= 1) return;
        Object attribute = Reflect.call(entity, "m_21051_|getAttribute",
            Reflect.stat("net.minecraft.world.entity.ai.attributes.Attributes", "f_22276_|MAX_HEALTH"));
        if (attribute == null) return;
        double old = ((Number) Reflect.call(attribute, "m_22115_|getBaseValue")).doubleValue();
        // Example: 350 of 700 health becomes 350/700 × 1200 = 600 of 1200. The result is clamped
        // to between 0.01 and the new maximum, and an old maximum below 1 is treated as 1.
        if (old == 700) {
            float beforeMax = ((Number) Reflect.call(entity, "m_21233_|getMaxHealth")).floatValue();
            float beforeHealth = ((Number) Reflect.call(entity, "m_21223_|getHealth")).floatValue();
            Reflect.call(attribute, "m_22100_|setBaseValue", 1200.0);
            float afterMax = ((Number) Reflect.call(entity, "m_21233_|getMaxHealth")).floatValue();
            Reflect.call(entity, "m_21153_|setHealth",
                Math.max(0.01F, Math.min(afterMax, beforeHealth / Math.max(1, beforeMax) * afterMax)));
        }
        put(data, "ocean55Stats", 1);
    }

    static void damage(Object attacker, Object target, float amount) {
        Object sources = Reflect.call(attacker, "m_269291_|damageSources");
        // The damage source is a mob attack attributed to the attacker.
        Object source = Reflect.call(sources, "m_269333_|mobAttack", attacker);
        Reflect.call(target, "m_6469_|hurt", source, amount);
    }

    static void sound(Object entity, String name, float volume, float pitch) {
        // The sound plays one block above the entity's position, through OceanAudio54.at.
        Reflect.staticCall("com.talvalor.ouvinte.flesh.OceanAudio54", "at", level(entity),
            coord(entity, 0), coord(entity, 1) + 1.0, coord(entity, 2), name, volume, pitch);
    }

    public static int phase(Object mob) {
        // Passes the mob's current and maximum health to OceanBattle54.phase.
        float health = ((Number) Reflect.call(mob, "m_21223_|getHealth")).floatValue();
        float max = ((Number) Reflect.call(mob, "m_21233_|getMaxHealth")).floatValue();
        return OceanBattle54.phase(health, max);
    }

    public static boolean onHurt(Object mob, Object source, float amount) {
        // Damage is refused for distant_titan and for any mob that OceanBattle54 reports as dying;
        // every other mob takes damage.
        return !kind(mob).equals("distant_titan") && !OceanBattle54.dying(mob);
    }

    public static void damaged(Object entity, boolean handled) {
        // Only applied damage (handled) has any effect. Secondaries go to OceanBosses55, and a
        // server-side leviath plays its hurt sound at most once every 30 ticks.
        if (handled && OceanBosses55.secondary(entity)) { OceanBosses55.damaged(entity); return; }
        if (handled && leviath(entity) && !client(level(entity))) {
            Object data = data(entity);
            long now = time(level(entity));
            if (now >= longValue(data, "ocean54HurtSound")) {
                put(data, "ocean54HurtSound", now + 30); sound(entity, "leviath_hurt54", 1.1F, 0.9F);
            }
        }
    }

    static void drop(Object entity, String item, int amount) {
        // The item name follows item()'s namespace rule.
        Reflect.call(entity, "m_19983_|spawnAtLocation", Reflect.make("net.minecraft.world.item.ItemStack", item(item), amount));
    }

    static boolean loot(Object level) {
        // Returns the doMobLoot game rule; only true enables the drops in died.
        Object rules = Reflect.call(level, "m_46469_|getGameRules");
        Object key = Reflect.stat("net.minecraft.world.level.GameRules", "f_46135_|RULE_DOMOBLOOT");
        return Boolean.TRUE.equals(Reflect.call(rules, "m_46207_|getBoolean", key));
    }

    public static void died(Object entity, Object source) {
        // Secondaries are handed to OceanBosses55. For the others, death results are granted once
        // per entity, guarded by the ocean54Rewards flag.
        if (OceanBosses55.secondary(entity)) { OceanBosses55.died(entity); return; }
        Object level = level(entity);
        if (client(level)) return;
        Object data = data(entity);
        if (bool(data, "ocean54Rewards")) return;
        // For an encounter copy, authoritative discards the entity and returns false, so no
        // rewards are granted and the flag is not set.
        if (leviath(entity) && !authoritative(entity)) return;
        put(data, "ocean54Rewards", true);
        if (leviath(entity)) {
            // A leviath reports its defeat, clears the ledger's boss record and, when mob loot is
            // on, drops a fixed set of items.
            OceanJourney54.defeated(level, entity);
            completed(entity);
            if (loot(level)) {
                drop(entity, "tide_relic", 1); drop(entity, "heart_of_tides", 1); drop(entity, "leviath_fang", 2);
                drop(entity, "minecraft:diamond", 6); drop(entity, "minecraft:netherite_scrap", 2);
            }
        } else if (kind(entity).equals("ocean_worm") && string(data, TAG + "Owner").isEmpty() && loot(level)) {
            // floorMod of the hash by 2 is 0 or 1, so each unowned worm drops one or two pearls, a
            // count fixed by its UUID.
            drop(entity, "brine_pearl", 1 + Math.floorMod(uuid(entity).hashCode(), 2));
        }
        String resident = string(data, TAG + "Resident");
        if (!resident.isEmpty()) {
            Ledger ledger = stored(level);
            // Example: a resident that dies at time 5000 gets DeadUntil 6800, and resident() will
            // not respawn it before then. Clearing Id makes the next spawn start fresh.
            put(ledger.nbt, resident + "DeadUntil", time(level) + 1_800L);
            put(ledger.nbt, resident + "Id", "");
            save(ledger);
        }
    }

    // Invokes the first public method with the given return type whose parameters accept the arguments.
    private static Object typed(Object owner, String returnType, Object... arguments) {
        // getMethods returns methods in no fixed order, so when several public methods share the
        // return type and fit the arguments, the first one found is invoked.
        for (Method method : owner.getClass().getMethods())
            if (method.getReturnType().getName().equals(returnType)
                && Reflect.fits(method.getParameterTypes(), arguments)) {
                try { return method.invoke(owner, arguments); }
                catch (ReflectiveOperationException failure) { throw Reflect.fail("ocean ledger", failure); }
            }
        // Finding no matching method throws an exception rather than returning null.
        throw new IllegalStateException("Missing ocean storage " + returnType);
    }

    private static Ledger ledger(Object level) {
        // computeIfAbsent on the synchronized wrapper runs under the map's lock.
        Ledger ledger = WORLDS.computeIfAbsent(level, ignored -> new Ledger());
        // On first use, finds the server's command storage as the public method returning
        // CommandStorage. It then reads the compound stored under the location built from the
        // dimension, for example "ouvinte:drowned_expanse" becomes
        // ouvinte:ocean_entities54/ouvinte/drowned_expanse.
        if (ledger.nbt == null) {
            Object server = Reflect.call(level, "m_7654_|getServer");
            ledger.storage = typed(server, "net.minecraft.world.level.storage.CommandStorage");
            ledger.nbt = typed(ledger.storage, "net.minecraft.nbt.CompoundTag",
                Reflect.resource("ouvinte:ocean_entities54/" + dimension(level).replace(':', '/')));
        }
        return ledger;
    }

    private static void save(Ledger ledger) {
        // Writes the whole compound back under the location held in its own storageKey entry,
        // through the storage's void method that takes a location and a tag.
        typed(ledger.storage, "void", Reflect.resource(string(ledger.nbt, "storageKey")), ledger.nbt);
    }

    private static Ledger stored(Object level) {
        // Refreshes storageKey on each call; every save in this file uses a ledger obtained here,
        // so the key save reads is always present.
        Ledger ledger = ledger(level);
        put(ledger.nbt, "storageKey", "ouvinte:ocean_entities54/" + dimension(level).replace(':', '/'));
        return ledger;
    }

    static Object find(Object level, String id) {
        if (id.isEmpty()) return null;
        // An empty or malformed UUID string gives null instead of an exception.
        try { return Reflect.call(level, "m_8791_|getEntity", UUID.fromString(id)); }
        catch (IllegalArgumentException ignored) { return null; }
    }

    private static void loadSaved(Object level, Object tag, String prefix) {
        // Loads the 3×3 square of chunks around the position saved under the prefix before the
        // entity is looked up again. Example: X = -5 is in chunk -1, so chunks -2 to 0 are loaded.
        double x = decimal(tag, prefix + "X"), z = decimal(tag, prefix + "Z");
        int center = Math.floorDiv((int) Math.floor(x), 16);
        int central = Math.floorDiv((int) Math.floor(z), 16);
        for (int cx = -1; cx <= 1; cx++) for (int cz = -1; cz <= 1; cz++)
            Reflect.call(level, "m_6325_|getChunk", center + cx, central + cz);
    }

    static void remember(Object entity) {
        if (OceanBosses55.secondary(entity)) { OceanBosses55.remember(entity); return; }
        Object level = level(entity);
        Object data = data(entity);
        if (client(level)) return;
        // An encounter leviath is stored under "boss", any other entity under its resident key; an
        // entity with neither is not recorded.
        String key = leviath(entity) && bool(data, TAG + "Encounter") ? "boss"
            : string(data, TAG + "Resident");
        if (key.isEmpty()) return;
        Ledger ledger = stored(level);
        // Only the entity whose UUID matches the recorded id updates the record, so a stale copy
        // cannot overwrite it.
        if (!uuid(entity).toString().equals(string(ledger.nbt, key + "Id"))) return;
        put(ledger.nbt, key + "X", coord(entity, 0));
        put(ledger.nbt, key + "Y", coord(entity, 1));
        put(ledger.nbt, key + "Z", coord(entity, 2));
        // For the boss, health, maximum health, the dying flag and the death age are also saved,
        // so summonLeviath can restore them.
        if (key.equals("boss")) {
            put(ledger.nbt, "bossHealth", ((Number) Reflect.call(entity, "m_21223_|getHealth")).doubleValue());
            put(ledger.nbt, "bossMaxHealth", ((Number) Reflect.call(entity, "m_21233_|getMaxHealth")).doubleValue());
            put(ledger.nbt, "bossDying", OceanBattle54.dying(entity));
            put(ledger.nbt, "bossDeathAge", integer(data, "ocean54DeathAge"));
        }
        save(ledger);
    }

    static boolean authoritative(Object entity) {
        // Entities that are not part of the encounter always count as authoritative.
        if (!bool(data(entity), TAG + "Encounter")) return true;
        Ledger ledger = stored(level(entity));
        // An encounter leviath counts only while the journey is unwon and its UUID is the recorded
        // bossId; otherwise it is discarded and false is returned.
        if (!OceanJourney54.won(level(entity))
            && uuid(entity).toString().equals(string(ledger.nbt, "bossId"))) return true;
        Reflect.call(entity, "m_146870_|discard");
        return false;
    }

    public static Object summonLeviath(Object level, Object source) {
        // Acts only on the server, in ouvinte:drowned_expanse, and before the journey is won.
        if (client(level) || !"ouvinte:drowned_expanse".equals(dimension(level))
            || OceanJourney54.won(level)) return null;
        Ledger ledger = stored(level);
        Object active = find(level, string(ledger.nbt, "bossId"));
        // A loaded boss with the saved id is reused and the encounter is marked started.
        if (active != null) { ledger.missing.remove("boss"); OceanJourney54.started(level, active); return active; }
        boolean continuing = !string(ledger.nbt, "bossId").isEmpty();
        if (continuing) {
            loadSaved(level, ledger.nbt, "boss");
            Object found = find(level, string(ledger.nbt, "bossId"));
            if (found != null) { ledger.missing.remove("boss"); return found; }
            // The first miss records the time and returns null; a replacement spawns only after
            // 200 ticks, for example from time 1200 when the first miss was at 1000.
            Long missing = ledger.missing.putIfAbsent("boss", time(level));
            if (missing == null || time(level) - missing < 200) return null;
        }
        // Without a saved boss, the leviath spawns fresh at (159, 89, 0).
        double sourceX = continuing ? decimal(ledger.nbt, "bossX") : 159;
        double sourceY = continuing ? decimal(ledger.nbt, "bossY") : 89;
        double sourceZ = continuing ? decimal(ledger.nbt, "bossZ") : 0;
        boolean dying = continuing && bool(ledger.nbt, "bossDying");
        int deathAge = integer(ledger.nbt, "bossDeathAge");
        // The saved Y is clamped to between 32 and 163.
        Object leviath = spawn(level, "leviath", sourceX, Math.max(32, Math.min(163, sourceY)), sourceZ);
        if (leviath == null) return null;
        Object data = data(leviath);
        put(data, TAG + "Encounter", true);
        // The boss is homed at (144, 89, 0) wherever it was spawned.
        home(leviath, 144, 89, 0);
        if (continuing) {
            double max = ((Number) Reflect.call(leviath, "m_21233_|getMaxHealth")).doubleValue();
            double saved = decimal(ledger.nbt, "bossMaxHealth");
            // A missing or zero saved maximum falls back to 700. Example: 300 saved of 700 with a
            // new maximum of 1200 restores 514.3, and the result is kept at least 1.
            if (saved <= 0) saved = 700;
            Reflect.call(leviath, "m_21153_|setHealth",
                (float) Math.max(1, Math.min(max, decimal(ledger.nbt, "bossHealth") / saved * max)));
        }
        put(ledger.nbt, "bossId", uuid(leviath).toString());
        put(ledger.nbt, "bossActive", true);
        ledger.missing.remove("boss");
        // remember runs after bossId is set, so its id check passes and the position is stored.
        remember(leviath);
        OceanJourney54.started(level, leviath);
        sound(leviath, "leviath_awaken54", 2.0F, 0.9F);
        // A boss that was saved while dying resumes its death sequence with the saved age.
        if (dying) { put(data, "ocean54DeathAge", deathAge); OceanBattle54.beginDeath(leviath, null); }
        return leviath;
    }

    static void completed(Object entity) {
        Ledger ledger = stored(level(entity));
        // The boss record is cleared only when this entity is the recorded boss; OceanBattle54
        // state is cleared in every case.
        if (uuid(entity).toString().equals(string(ledger.nbt, "bossId"))) {
            put(ledger.nbt, "bossActive", false); put(ledger.nbt, "bossDying", false);
            put(ledger.nbt, "bossId", ""); save(ledger);
        }
        OceanBattle54.clear(entity);
    }

    public static void maintain(Object entity) {
        Object level = level(entity);
        // OceanBosses55.maintain runs for every caller; the rest runs only on the server, in the
        // drowned expanse.
        OceanBosses55.maintain(level);
        if (client(level) || !"ouvinte:drowned_expanse".equals(dimension(level))) return;
        OceanIsland443.initialize(level);
        Ledger ledger = stored(level);
        long now = time(level);
        // Runs at most once per 100 game ticks per level; the initial tick of -1 lets the first
        // call through. Example: after a pass at 500, a call at 550 returns and one at 600
        // proceeds.
        if (ledger.tick >= 0 && now - ledger.tick < 100) return;
        ledger.tick = now;
        // While the journey is unwon and an encounter is active or the boss is flagged active,
        // summonLeviath keeps the leviath present.
        if (!OceanJourney54.won(level)
            && (OceanJourney54.encounterActive(level) || bool(ledger.nbt, "bossActive")))
            summonLeviath(level, entity);
        // Twelve fixed resident spots as {x, y, z}. Index 0-5 are ocean_worm, 6-9 abyssal_ray and
        // 10-11 distant_titan, keyed "resident" plus the index.
        double[][] spots = {
            {40, 140, 30}, {75, 115, -28}, {100, 100, 36}, {178, 114, 34}, {205, 132, -25},
            {60, 75, 70}, {-60, 155, 42}, {30, 150, -72}, {210, 154, 90}, {-80, 130, -60},
            {90, 70, -145}, {250, 110, 125}
        };
        List<?> players = (List<?>) Reflect.call(level, "m_6907_|players");
        for (int i = 0; i < spots.length; i++) {
            boolean watched = false;
            for (Object player : players)
                if (alive(player)
                    && Math.hypot(coord(player, 0) - spots[i][0], coord(player, 2) - spots[i][2]) <= 220) {
                    watched = true; break;
                }
            if (!watched) continue;
            String type = i < 6 ? "ocean_worm" : i < 10 ? "abyssal_ray" : "distant_titan";
            resident(level, ledger, "resident" + i, type, spots[i], now);
        }
    }

    private static void resident(Object level, Ledger ledger, String key, String type,
                                 double[] pos, long now) {
        // No respawn happens while the resident's DeadUntil cooldown is running.
        if (now < longValue(ledger.nbt, key + "DeadUntil")) return;
        String id = string(ledger.nbt, key + "Id");
        if (!id.isEmpty()) {
            // A loaded resident is kept. On the first miss, its saved chunks are loaded and the
            // method returns; a replacement comes only once 200 ticks have passed since that miss.
            // With maintain's 100-tick interval, that is the third pass.
            if (find(level, id) != null) { ledger.missing.remove(key); return; }
            Long first = ledger.missing.putIfAbsent(key, now);
            if (first == null) { loadSaved(level, ledger.nbt, key); return; }
            if (now - first < 200) return;
        }
        Object entity = spawn(level, type, pos[0], pos[1], pos[2]);
        if (entity == null) return;
        // The Resident tag ties the entity to its ledger key, so remember and died can find its
        // record.
        put(data(entity), TAG + "Resident", key);
        put(ledger.nbt, key + "Id", uuid(entity).toString());
        ledger.missing.remove(key);
        remember(entity);
    }

    public static void entityLeave(Object event) {
        Object entity = Reflect.call(event, "getEntity");
        // When an ocean entity leaves the level, its position is saved and its battle state
        // cleared.
        if (!ocean(entity)) return;
        remember(entity);
        OceanBattle54.clear(entity);
    }

    public static void levelUnload(Object event) {
        Object level = Reflect.call(event, "getLevel");
        OceanBattle54.levelUnload(event);
        OceanBosses55.levelUnload(event);
        // The level's Ledger is dropped after the other handlers, so a reloaded level reads
        // storage again.
        WORLDS.remove(level);
    }

    /**
     * Forwards each player event to both boss handlers.
     */
    public static void playerEvent(Object event) { OceanBattle54.playerEvent(event); OceanBosses55.playerEvent(event); }

    /**
     * The private constructor prevents instances; all members are static.
     */
    private OceanEntities54() { }
}
