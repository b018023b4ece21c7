/*
 * Registers eight realm entity types, spawn eggs for every kind that is not a rift, and two chunk
 * generators, then supplies their attributes, creative-tab entries and server tick behaviour, all
 * through reflective calls. Rifts and burned listeners are tied to an owning player and are
 * discarded when that player is gone. The other kinds are pinned to a stored home position in the
 * heaven dimension, either bobbing in place or, for sky rays, orbiting. Owned spawns are tracked
 * in OWNED so cleanup can discard them, while per-level Residents state keeps one live copy of
 * each fixed heaven inhabitant and saves their UUIDs in command storage. register must run before
 * type, which reads the registry objects that register stores in TYPES.
 */
package com.talvalor.ouvinte.flesh;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Supplier;

public final class RealmEntities52 {

    /**
     * Compared against the string that dim produces for a level's dimension location.
     */
    public static final String HEAVEN = "ouvinte:high_heaven";
    public static final String HELL = "ouvinte:ashen_hell";
    /**
     * Persistent-data key for the owning player's UUID string; the tick and spawn code writes and
     * reads the same key as a literal.
     */
    public static final String OWNER = "realm52Owner";

    /**
     * width and height go to the builder's sized call, health, speed and damage go to attributes,
     * and color and trim colour the spawn egg.
     */
    public record Spec(String id, float width, float height, double health,
            double speed, double damage, int color, int trim) {}

    /**
     * Array order fixes the order of registration, attribute entries and creative entries; ids
     * ending in "rift" get no spawn egg.
     */
    public static final Spec[] SPECS = {
        new Spec("guiding_dawn", 0.70f, 1.30f, 40.0, 0.0, 0.0, 0xFFE5A1, 0xFFFFFF),
        new Spec("guiding_memory", 0.70f, 1.30f, 40.0, 0.0, 0.0, 0x80E6EF, 0xFFFFFF),
        new Spec("guiding_mercy", 0.70f, 1.30f, 40.0, 0.0, 0.0, 0xC8B5FF, 0xFFFFFF),
        new Spec("sky_ray", 1.80f, 0.60f, 24.0, 0.0, 0.0, 0x94D9E9, 0xF4E5B2),
        new Spec("creator_eye", 12.0f, 9.0f, 1000.0, 0.0, 0.0, 0xE8D7A2, 0x7294AC),
        new Spec("burned_listener", 0.85f, 2.90f, 100.0, 0.29, 5.0, 0x1C1515, 0xDE5E22),
        new Spec("sky_rift", 4.20f, 0.15f, 1.0, 0.0, 0.0, 0xB9EDFF, 0xFFEFAE),
        new Spec("hell_rift", 4.20f, 0.15f, 1.0, 0.0, 0.0, 0x82201B, 0xFFA04C),
    };
    /**
     * Maps each spec id to the object returned by the entity registry; it is filled only by
     * register and keeps insertion order.
     */
    private static final Map<String, Object> TYPES = new LinkedHashMap<>();
    /**
     * Weak keys let a level's Residents be dropped once nothing else references that level.
     */
    private static final Map<Object, Residents> WORLDS = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Player UUID to the entities spawned with that player as owner; entries leave only through
     * cleanup.
     */
    private static final Map<UUID, List<Object>> OWNED = new HashMap<>();
    /**
     * Guards against registering twice; reported makes maintain print at most one error.
     */
    private static boolean registered;
    private static boolean reported;

    /**
     * A repeated call skips every registration and only forwards to LunarIntegration428.register.
     */
    public static synchronized void register() {
        if (registered) { LunarIntegration428.register(); return; }
        registered = true;
        var entities = Reflect.stat("com.talvalor.ouvinte.Content", "ENTITIES");
        var items = Reflect.stat("com.talvalor.ouvinte.Content", "ITEMS");
        for (var spec : SPECS) {
            // The supplier defers buildType until the registry asks for the type.
            var type = Reflect.call(entities, "register", spec.id(),
                    (Supplier<Object>) () -> buildType(spec));
            TYPES.put(spec.id(), type);
            // The egg's supplier resolves the type through get when it is called, because the type
            // does not exist yet while registration runs.
            if (!spec.id().endsWith("rift"))
                Reflect.call(items, "register", spec.id() + "_spawn_egg",
                        (Supplier<Object>) () -> Reflect.make(
                                "net.minecraftforge.common.ForgeSpawnEggItem",
                                (Supplier<Object>) () -> Reflect.call(type, "get"),
                                spec.color(), spec.trim(),
                                Reflect.make("net.minecraft.world.item.Item$Properties")));
        }
        // Generator names match the path part of HEAVEN and HELL.
        var generators = Reflect.stat("com.talvalor.ouvinte.Content", "GENERATORS");
        Reflect.call(generators, "register", "high_heaven",
                (Supplier<Object>) () -> Reflect.stat(
                        "com.talvalor.ouvinte.flesh.HeavenChunkGenerator52", "CODEC"));
        Reflect.call(generators, "register", "ashen_hell",
                (Supplier<Object>) () -> Reflect.stat(
                        "com.talvalor.ouvinte.flesh.InfernoChunkGenerator52", "CODEC"));
        LunarIntegration428.register();
    }

    /**
     * Builds one entity type per spec around a dynamic proxy that implements
     * EntityType$EntityFactory. Burned listeners are MONSTER and every other kind is CREATURE, and
     * each type tracks clients within range 16, updates every 2 ticks, is fire immune and is built
     * under the id "ouvinte:" plus the spec id.
     */
    private static Object buildType(Spec spec) {
        Class<?> factory = Reflect.type("net.minecraft.world.entity.EntityType$EntityFactory");
        // Any two-argument call is treated as the factory method and constructs RealmEntity52 from
        // both arguments. toString, hashCode and equals are answered so the proxy still behaves as
        // an ordinary object, and anything else throws.
        var handler = (InvocationHandler) (proxy, method, args) -> {
            if (args != null && args.length == 2)
                return Reflect.make("com.talvalor.ouvinte.flesh.RealmEntity52",
                        args[0], args[1]);
            if (method.getName().equals("toString"))
                return "Ouvinte realm entity " + spec.id();
            if (method.getName().equals("hashCode"))
                return System.identityHashCode(proxy);
            if (method.getName().equals("equals"))
                return proxy == args[0];
            throw new UnsupportedOperationException(method.toString());
        };
        var factoryProxy = Proxy.newProxyInstance(
                factory.getClassLoader(), new Class<?>[] { factory }, handler);
        var builder = Reflect.call(Reflect.staticCall(
                        "net.minecraft.world.entity.EntityType$Builder", "m_20704_|of",
                        factoryProxy, Reflect.stat("net.minecraft.world.entity.MobCategory",
                                spec.id().equals("burned_listener") ? "MONSTER" : "CREATURE")),
                "m_20699_|sized", spec.width(), spec.height());
        builder = Reflect.call(builder, "m_20702_|clientTrackingRange", 16);
        builder = Reflect.call(builder, "m_20717_|updateInterval", 2);
        builder = Reflect.call(builder, "m_20719_|fireImmune");
        return Reflect.call(builder, "m_20712_|build", "ouvinte:" + spec.id());
    }

    /**
     * An unknown id, or a call before register, fails with a NullPointerException whose message is
     * the id.
     */
    public static Object type(String id) {
        return Reflect.call(Objects.requireNonNull(TYPES.get(id), id), "get");
    }

    public static String kind(Object entity) {
        return NativeFlesh.kind(entity);
    }

    /**
     * Each spec gets a fresh builder from createMobAttributes and five values added from the
     * parallel arrays, which must keep the same length and order. Follow range 128 and knockback
     * resistance 1.0 are fixed, so creator_eye, for example, ends up with 1000 health, speed 0,
     * damage 0, 128 and 1.0.
     */
    public static void attributes(Object builder) {
        for (var spec : SPECS) {
            var result = Reflect.staticCall("net.minecraft.world.entity.Mob",
                    "m_21552_|createMobAttributes");
            String[] attrs = { "f_22276_|MAX_HEALTH", "f_22279_|MOVEMENT_SPEED",
                    "f_22277_|FOLLOW_RANGE", "f_22281_|ATTACK_DAMAGE",
                    "f_22278_|KNOCKBACK_RESISTANCE" };
            double[] values = { spec.health(), spec.speed(), 128.0, spec.damage(), 1.0 };
            for (int i = 0; i < attrs.length; i++) result =
                Reflect.call(result, "m_22268_|add",
                        Reflect.stat("net.minecraft.world.entity.ai.attributes.Attributes", attrs[i]),
                        values[i]);
            Reflect.call(builder, "put", type(spec.id()),
                    Reflect.call(result, "m_22265_|build"));
        }
        LunarEntities428.attributes(builder);
        CelestialLife429.attributesFauna(builder);
    }

    /**
     * Egg items are looked up as "ouvinte:<id>_spawn_egg", the same name register uses, and rifts
     * are skipped because they have no egg.
     */
    public static void creative(Object event) {
        var forgeItems = Reflect.stat("net.minecraftforge.registries.ForgeRegistries", "ITEMS");
        for (var spec : SPECS) {
            if (spec.id().endsWith("rift")) continue;
            Reflect.call(event, "m_246326_|accept",
                    Reflect.call(forgeItems, "getValue",
                            Reflect.resource("ouvinte:" + spec.id() + "_spawn_egg")));
        }
        LunarEntities428.creative(event);
        CelestialLife429.creativeFauna(event);
        WeaponCombat429.creative(event);
    }

    private static Object level(Object entity) { return Reflect.call(entity, "m_9236_|level"); }
    private static Object data(Object entity) { return Reflect.call(entity, "getPersistentData"); }
    private static String dim(Object level) {
        return Reflect.call(Reflect.call(level, "m_46472_|dimension"), "m_135782_|location").toString();
    }
    private static boolean client(Object level) {
        return Boolean.TRUE.equals(Reflect.field(level, "f_46443_|isClientSide"));
    }
    private static long now(Object level) {
        return ((Number) Reflect.call(level, "m_46467_|getGameTime")).longValue();
    }
    /**
     * Axis 0 reads X, 1 reads Y, and any other value reads Z.
     */
    private static double xyz(Object entity, int axis) {
        return ((Number) Reflect.call(entity, axis == 0 ? "m_20185_|getX"
                : axis == 1 ? "m_20186_|getY" : "m_20189_|getZ")).doubleValue();
    }
    private static double number(Object tag, String key) {
        return ((Number) Reflect.call(tag, "m_128459_|getDouble", key)).doubleValue();
    }
    private static String string(Object tag, String key) {
        return (String) Reflect.call(tag, "m_128461_|getString", key);
    }

    /**
     * Every kind is made persistent and silent. The burned listener then hands off to
     * BurnedListener52 and keeps gravity and vulnerability, while the others float and are
     * invulnerable.
     */
    public static void construct(Object mob) {
        Reflect.call(mob, "m_21530_|setPersistenceRequired");
        Reflect.call(mob, "m_20225_|setSilent", true);
        if (kind(mob).equals("burned_listener")) { BurnedListener52.construct(mob); return; }
        Reflect.call(mob, "m_20242_|setNoGravity", true);
        Reflect.call(mob, "m_20331_|setInvulnerable", true);
    }

    public static void goals(Object mob) {
        if (kind(mob).equals("burned_listener")) BurnedListener52.goals(mob);
    }

    /**
     * Only kinds starting with "guiding_" react to interaction; all others return PASS.
     */
    public static Object interact(Object mob, Object player, Object hand) {
        return kind(mob).startsWith("guiding_")
                ? SkyGuides52.interact(mob, player, hand)
                : Reflect.stat("net.minecraft.world.InteractionResult", "PASS");
    }

    /**
     * Runs only on the server side. Owned kinds are checked against their owner first, and the
     * remaining kinds move only in the heaven dimension.
     */
    public static void tickOriginal429(Object mob) {
        var level = level(mob);
        if (client(level)) return;
        String kind = kind(mob);
        var tag = data(mob);
        if (kind.equals("burned_listener") || kind.endsWith("rift")) {
            var owner = string(tag, "realm52Owner");
            // An entity with no stored owner is kept. One whose owner is not alive among this
            // level's players is discarded before any other tick logic runs.
            if (!owner.isEmpty() && owner(level, owner) == null) {
                Reflect.call(mob, "m_146870_|discard");
                return;
            }
            if (kind.equals("burned_listener")) { BurnedListener52.tick(mob); return; }
            int age = ((Number) Reflect.field(mob, "f_19797_|tickCount")).intValue();
            int lifetime = ((Number) Reflect.call(tag, "m_128451_|getInt", "realm52Lifetime")).intValue();
            // An unset lifetime of 0 becomes 100, and any lifetime is clamped to 1..200. For
            // example, a stored 500 discards the rift once its age passes 200 ticks.
            if (age > Math.max(1, Math.min(200, lifetime == 0 ? 100 : lifetime)))
                Reflect.call(mob, "m_146870_|discard");
            return;
        }

        if (!HEAVEN.equals(dim(level))) return;
        // Entities created by spawn already have a home; any other entity adopts its current
        // position on its first heaven tick.
        if (!Boolean.TRUE.equals(Reflect.call(tag, "m_128441_|contains", "realm52HomeY")))
            home(mob, xyz(mob, 0), xyz(mob, 1), xyz(mob, 2));

        double tick = ((Number) Reflect.field(mob, "f_19797_|tickCount")).doubleValue();
        // floorMod keeps the UUID hash in 0..359, turned into radians, so instances of the same
        // kind move out of phase.
        double offset = Math.floorMod(Reflect.call(mob, "m_20148_|getUUID").hashCode(),
                360) * Math.PI / 180.0;
        double x = number(tag, "realm52HomeX");
        double y = number(tag, "realm52HomeY");
        double z = number(tag, "realm52HomeZ");
        // Sky rays circle 9 blocks around home at 0.009 radians per tick, about 698 ticks per lap,
        // and bob 1.3 blocks. Yaw is set from the negated angle in degrees.
        if (kind.equals("sky_ray")) {
            double angle = tick * 0.009 + offset;
            x += Math.cos(angle) * 9.0;
            z += Math.sin(angle) * 9.0;
            y += Math.sin(tick * 0.025 + offset) * 1.3;
            float yaw = (float)(-angle * 180.0 / Math.PI);
            Reflect.call(mob, "m_146922_|setYRot", yaw);
            Reflect.call(mob, "m_5618_|setYBodyRot", yaw);
        } else {
            // Other kinds only bob vertically, 0.25 blocks for creator_eye and 0.18 for the rest.
            y += Math.sin(tick * 0.035 + offset)
                    * (kind.equals("creator_eye") ? 0.25 : 0.18);
        }
        // pinned to its home position with a gentle bob
        Reflect.call(mob, "m_20334_|setDeltaMovement", 0.0, 0.0, 0.0);
        Reflect.call(mob, "m_6034_|setPos", x, y, z);
        if (kind.equals("creator_eye")) SkyGuides52.eyeTick(mob);
    }

    /**
     * Only players in the given level are searched, so an owner who has left that level counts as
     * absent.
     */
    private static Object owner(Object level, String uuid) {
        for (var player : (List<?>) Reflect.call(level, "m_6907_|players"))
            if (Reflect.call(player, "m_20148_|getUUID").toString().equals(uuid)
                    && Boolean.TRUE.equals(Reflect.call(player, "m_6084_|isAlive")))
                return player;
        return null;
    }

    private static void home(Object mob, double x, double y, double z) {
        var tag = data(mob);
        Reflect.call(tag, "m_128347_|putDouble", "realm52HomeX", x);
        Reflect.call(tag, "m_128347_|putDouble", "realm52HomeY", y);
        Reflect.call(tag, "m_128347_|putDouble", "realm52HomeZ", z);
    }

    /**
     * Loads the chunk holding x,z before creating the mob, using floorDiv so negative coordinates
     * land correctly: x = -0.5 floors to -1 and falls in chunk -1. Returns null if creation or
     * adding fails, and records in OWNED only mobs that were actually added.
     */
    private static Object spawn(Object level, String kind, double x, double y, double z,
                                Object owner) {
        Reflect.call(level, "m_6325_|getChunk",
                Math.floorDiv((int) Math.floor(x), 16), Math.floorDiv((int) Math.floor(z), 16));
        var mob = Reflect.call(type(kind), "m_20615_|create", level);
        if (mob == null) return null;
        Reflect.call(mob, "m_7678_|moveTo", x, y, z, 0f, 0f);
        home(mob, x, y, z);
        if (owner != null) Reflect.call(data(mob), "m_128359_|putString", "realm52Owner",
                Reflect.call(owner, "m_20148_|getUUID").toString());
        if (!Boolean.TRUE.equals(Reflect.call(level, "m_7967_|addFreshEntity", mob))) return null;
        if (owner != null) OWNED.computeIfAbsent((UUID) Reflect.call(owner, "m_20148_|getUUID"),
                id -> new ArrayList<>()).add(mob);
        return mob;
    }

    public static Object portal(Object level, double x, double y, double z, boolean heaven,
                                Object owner) {
        return spawn(level, heaven ? "sky_rift" : "hell_rift", x, y, z, owner);
    }

    /**
     * Heaven entry only runs maintain. Any other entry first discards the player's owned entities,
     * then spawns a burned listener only in the hell dimension, 16 blocks along +X and 10 along
     * +Z, at the height SkyRealms52.height gives.
     */
    public static void enter(Object player, boolean heaven) {
        if (WorldPeace452.suppress(player)) return;
        if (heaven) { maintain(player); return; }
        cleanup(player);
        var level = level(player);
        if (!HELL.equals(dim(level))) return;
        double x = xyz(player, 0) + 16.0, z = xyz(player, 2) + 10.0;
        spawn(level, "burned_listener", x,
                SkyRealms52.height(false, (int) Math.floor(x), (int) Math.floor(z)), z, player);
    }

    /**
     * Removing the list makes a second call for the same player do nothing.
     */
    public static void cleanup(Object player) {
        var uuid = (UUID) Reflect.call(player, "m_20148_|getUUID");
        var list = OWNED.remove(uuid);
        if (list != null) for (var entity : list) Reflect.call(entity, "m_146870_|discard");
    }

    /**
     * Finds a public method by return type name and argument fit, so storage methods are selected
     * by signature rather than by name.
     */
    private static Object typed(Object instance, String returnName, Object... args) {
        for (Method method : instance.getClass().getMethods())
            if (method.getReturnType().getName().equals(returnName)
                    && Reflect.fits(method.getParameterTypes(), args))
                try { return method.invoke(instance, args); }
                catch (ReflectiveOperationException e) { throw Reflect.fail("realm inhabitants storage", e); }
        throw new IllegalStateException("Missing realm storage method " + returnName);
    }

    /**
     * storage and data are fetched once per level, tick is the last game time maintain processed,
     * and missing holds the game time each inhabitant was first seen missing.
     */
    private static final class Residents {
        Object storage, data;
        long tick = -1L;
        final Map<String, Long> missing = new HashMap<>();
    }

    /**
     * If typed throws, data stays null and loading is retried on the next call.
     */
    private static Residents state(Object level) {
        var state = WORLDS.computeIfAbsent(level, ignored -> new Residents());
        if (state.data == null) {
            state.storage = typed(Reflect.call(level, "m_7654_|getServer"),
                    "net.minecraft.world.level.storage.CommandStorage");
            state.data = typed(state.storage, "net.minecraft.nbt.CompoundTag",
                    Reflect.resource("ouvinte:sky_inhabitants52"));
        }
        return state;
    }

    /**
     * Runs at most once per game tick per level, even with several players present. Failures are
     * caught, only the first one is printed, and later ones are silent.
     */
    public static void maintain(Object player) {
        var level = level(player);
        if (client(level) || !HEAVEN.equals(dim(level))) return;
        try {
            var state = state(level);
            long now = now(level);
            if (state.tick == now) return;
            state.tick = now;
            resident(level, state, "guiding_dawn", -10.0, 131.0, 10.0, now);
            resident(level, state, "guiding_memory", 0.0, 131.0, -14.0, now);
            resident(level, state, "guiding_mercy", 10.0, 131.0, 10.0, now);
            resident(level, state, "creator_eye", 0.0, 188.0, -72.0, now);
            // Five rays sit 72 degrees apart on a radius of 32 at heights 146 to 154. Index 1, for
            // example, sits near x 9.9, z 30.4 at y 148.
            for (int index = 0; index < 5; index++) {
                double angle = index * Math.PI * 2.0 / 5.0;
                resident(level, state, "sky_ray_" + index,
                        Math.cos(angle) * 32.0, 146 + index * 2, Math.sin(angle) * 32.0, now);
            }
        } catch (RuntimeException error) {
            if (!reported) { reported = true; System.err.println("[Ouvinte realms] Inhabitants: " + error); }
        }
    }

    /**
     * Keeps one live entity per table name, spawning at once when no UUID is stored. Otherwise it
     * waits until the stored entity has been absent for 200 ticks: first seen missing at tick
     * 1000, it respawns at 1200.
     */
    private static void resident(Object level, Residents state, String table, double x, double y,
                                  double z, long now) {
        Reflect.call(level, "m_6325_|getChunk", Math.floorDiv((int) Math.floor(x), 16),
                Math.floorDiv((int) Math.floor(z), 16));
        String old = string(state.data, table);
        if (!old.isEmpty()) {
            // A ray orbits within 9 blocks of its anchor, so every chunk within 10 blocks is
            // loaded before the lookup can find it.
            if (table.startsWith("sky_ray_"))
                for (int laneX = Math.floorDiv((int) Math.floor(x - 10.0), 16);
                     laneX <= Math.floorDiv((int) Math.floor(x + 10.0), 16); laneX++)
                    for (int laneZ = Math.floorDiv((int) Math.floor(z - 10.0), 16);
                         laneZ <= Math.floorDiv((int) Math.floor(z + 10.0), 16); laneZ++)
                        Reflect.call(level, "m_6325_|getChunk", laneX, laneZ);
            Object entity = null;
            try { entity = Reflect.call(level, "m_8791_|getEntity", UUID.fromString(old)); }
            catch (IllegalArgumentException ignored) {
                // stored identity is not a UUID; treated as missing
            }
            if (entity != null
                    && Boolean.TRUE.equals(Reflect.call(entity, "m_6084_|isAlive"))) {
                state.missing.remove(table);
                return;
            }
            var since = state.missing.putIfAbsent(table, now);
            // respawn only once the resident has been missing for 200 ticks
            if (since == null || now - since < 200L) return;
        }
        // Table names sky_ray_0 to sky_ray_4 all spawn the sky_ray kind.
        var kind = table.startsWith("sky_ray_") ? "sky_ray" : table;
        var mob = spawn(level, kind, x, y, z, null);
        if (mob == null) return;
        Reflect.call(state.data, "m_128359_|putString", table,
                Reflect.call(mob, "m_20148_|getUUID").toString());
        // Saves the updated tag back through the storage method that returns void and takes the id
        // and the tag.
        typed(state.storage, "void", Reflect.resource("ouvinte:sky_inhabitants52"), state.data);
        state.missing.remove(table);
    }

    private RealmEntities52() {}

    /**
     * When CelestialLife429.guideTick reports it handled the mob, the realm tick is skipped.
     */
    public static void tickOriginal430(Object mob) {
        if (CelestialLife429.guideTick(mob)) return;
        tickOriginal429(mob);
    }

    /**
     * Entry point for each tick: scene actors are skipped entirely, and portal handling can take
     * over before the realm logic runs.
     */
    public static void tick(Object mob) {
        if (CinematicActors455.isScene(mob)) return;
        if (SharedSkyPassage430.portalEntityTick(mob)) return;
        tickOriginal430(mob);
    }
}
