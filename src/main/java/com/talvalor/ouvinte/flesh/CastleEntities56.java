/*
 * Registers eight castle entity types and their spawn eggs through reflective calls. It then
 * routes each entity's lifecycle hooks (construction, ticks, interaction, damage, death, removal)
 * to boss, haunt, dragon and expansion handlers, chosen by the entity's kind string. register
 * fills TYPES, and type, attributes and spawn read from it, so register must run before any of
 * them. The SPECS rows drive hitbox size, attribute values and egg colours. The many one-line
 * static helpers forward to OceanEntities54 so sibling classes can reach them through this class.
 */
package com.talvalor.ouvinte.flesh;

import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Supplier;

/** Registration and shared behaviour of the castle entities. */
public final class CastleEntities56 {

    /**
     * One row per entity: id serves as registry path and kind string, width and height set the
     * hitbox, health/speed/damage feed attributes, base and trim are the spawn egg colours.
     */
    public record Spec(String id, float width, float height, double health, double speed,
                       double damage, int base, int trim) {
    }

    /**
     * Row order sets registration order and the order eggs appear in the creative tab; ids ending
     * in 419 are treated specially in construct and damageAmount.
     */
    public static final Spec[] SPECS = {
        new Spec("ossuary_dragon419", 8.0F, 5.0F, 1000.0, 0.30, 18.0, 0x242330, 0xCEC7AD),
        new Spec("hollow_guard419", 1.0F, 2.8F, 70.0, 0.25, 9.0, 0x343741, 0x9EDDDD),
        new Spec("cursed_scribe419", 0.9F, 2.5F, 48.0, 0.22, 6.0, 0x362238, 0xC1A079),
        new Spec("royal_crawler419", 1.8F, 0.9F, 38.0, 0.34, 7.0, 0x635C51, 0xDFD5B9),
        new Spec("ghost_knight56", 2.6F, 5.8F, 1350.0, 0.29, 12.0, 0x747D7F, 0xB3F4EC),
        new Spec("chest_mimic56", 1.25F, 1.15F, 42.0, 0.31, 7.0, 0x69533A, 0x902E43),
        new Spec("castle_ghost56", 0.9F, 2.7F, 32.0, 0.27, 6.0, 0x8D9694, 0xD2E1D7),
        new Spec("oath_crystal56", 1.4F, 2.6F, 22.0, 0.0, 0.0, 0x475B5E, 0xD7FAF0)
    };

    /**
     * Holds the holder returned by the entity registry's register call, keyed by spec id, not the
     * built type itself; type calls get on it.
     */
    private static final Map<String, Object> TYPES = new LinkedHashMap<>();
    /**
     * Set before any work, so a second call returns at once, and a call that failed partway also
     * leaves later calls doing nothing.
     */
    private static boolean registered;

    public static synchronized void register() {
        if (registered) return;
        registered = true;
        // The expansion registers first, before any castle type.
        CastleExpansion419.register();
        Object entities = Reflect.stat("com.talvalor.ouvinte.Content", "ENTITIES");
        Object items = Reflect.stat("com.talvalor.ouvinte.Content", "ITEMS");
        for (Spec spec : SPECS) {
            // The supplier defers build until the registry asks for the type.
            Object type = Reflect.call(entities, "register", spec.id(), (Supplier<Object>) () -> build(spec));
            TYPES.put(spec.id(), type);
            // The egg gets a supplier that resolves the holder only when the egg needs its entity
            // type, plus the spec's two colours.
            Reflect.call(items, "register", spec.id() + "_spawn_egg", (Supplier<Object>) () ->
                Reflect.make("net.minecraftforge.common.ForgeSpawnEggItem", (Supplier<Object>) () -> Reflect.call(type, "get"),
                    spec.base(), spec.trim(), Reflect.make("net.minecraft.world.item.Item$Properties")));
        }
    }

    private static Object build(Spec spec) {
        // The factory interface is only reachable by name, so a dynamic proxy implements it.
        Class<?> factoryType = Reflect.type("net.minecraft.world.entity.EntityType$EntityFactory");
        // Factory proxy: two-argument calls construct a CastleEntity56, Object methods are answered locally.
        Object factory = Proxy.newProxyInstance(factoryType.getClassLoader(), new Class<?>[] {factoryType}, (proxy, method, args) -> {
            // Any two-argument call is taken as the factory call, and both arguments are passed
            // straight to the CastleEntity56 constructor; this check runs before the Object method
            // names.
            if (args != null && args.length == 2) return Reflect.make("com.talvalor.ouvinte.flesh.CastleEntity56", args[0], args[1]);
            if (method.getName().equals("toString")) return spec.id();
            if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
            // Identity equality, matching the identity hash code above.
            if (method.getName().equals("equals")) return proxy == args[0];
            throw new UnsupportedOperationException(method.toString());
        });
        // Every castle entity uses the CREATURE category.
        Object builder = Reflect.staticCall("net.minecraft.world.entity.EntityType$Builder", "m_20704_|of",
            factory, Reflect.stat("net.minecraft.world.entity.MobCategory", "CREATURE"));
        // Example: ossuary_dragon419 gets an 8.0 by 5.0 hitbox.
        builder = Reflect.call(builder, "m_20699_|sized", spec.width(), spec.height());
        // Tracking range 16 and update interval 2 apply to every spec alike.
        builder = Reflect.call(builder, "m_20702_|clientTrackingRange", 16);
        builder = Reflect.call(builder, "m_20717_|updateInterval", 2);
        // The build key is namespaced, e.g. "ouvinte:ghost_knight56".
        return Reflect.call(builder, "m_20712_|build", "ouvinte:" + spec.id());
    }

    public static Object type(String id) {
        // An unknown id, or a call before register, throws NullPointerException with the id as
        // message.
        Object holder = Objects.requireNonNull(TYPES.get(id), id);
        return Reflect.call(holder, "get");
    }

    public static void attributes(Object events) {
        for (Spec spec : SPECS) {
            // Each spec starts from a fresh mob attribute builder.
            Object builder = Reflect.staticCall("net.minecraft.world.entity.Mob", "m_21552_|createMobAttributes");
            String[] names = {"f_22276_|MAX_HEALTH", "f_22279_|MOVEMENT_SPEED", "f_22277_|FOLLOW_RANGE", "f_22281_|ATTACK_DAMAGE", "f_22278_|KNOCKBACK_RESISTANCE"};
            // Follow range is fixed at 80; knockback resistance is 1.0 only for ghost_knight56,
            // else 0.5. Example: ghost_knight56 yields 1350, 0.29, 80, 12, 1.0.
            double[] values = {spec.health(), spec.speed(), 80.0, spec.damage(), spec.id().equals("ghost_knight56") ? 1.0 : 0.5};
            // names and values are read by the same index, so both arrays must keep equal length
            // and matching order.
            for (int i = 0; i < names.length; i++) {
                builder = Reflect.call(builder, "m_22268_|add",
                    Reflect.stat("net.minecraft.world.entity.ai.attributes.Attributes", names[i]), values[i]);
            }
            // events is used through a put call keyed by the resolved entity type.
            Reflect.call(events, "put", type(spec.id()), Reflect.call(builder, "m_22265_|build"));
        }
    }

    public static void creative(Object event) {
        // The lance goes in first, then eggs in SPECS order, skipping ids the expansion reports as
        // retired.
        Reflect.call(event, "m_246326_|accept", OceanEntities54.item("knight_lance419"));
        for (Spec spec : SPECS) if (!CastleExpansion419.retired(spec.id())) Reflect.call(event, "m_246326_|accept", OceanEntities54.item(spec.id() + "_spawn_egg"));
    }

    public static String kind(Object entity) { return NativeFlesh.kind(entity); }
    /**
     * Matches the exact class name, so subclasses are not counted as residents.
     */
    public static boolean resident(Object entity) { return entity != null && entity.getClass().getName().equals("com.talvalor.ouvinte.flesh.CastleEntity56"); }
    public static boolean knight(Object entity) { return resident(entity) && kind(entity).equals("ghost_knight56"); }
    public static boolean crystal(Object entity) { return resident(entity) && kind(entity).equals("oath_crystal56"); }

    static Object level(Object entity) { return OceanEntities54.level(entity); }
    static Object data(Object entity) { return OceanEntities54.data(entity); }
    static boolean client(Object entity) { return OceanEntities54.client(entity); }
    static long time(Object entity) { return OceanEntities54.time(entity); }
    static double coord(Object entity, int axis) { return OceanEntities54.coord(entity, axis); }
    static UUID uuid(Object entity) { return OceanEntities54.uuid(entity); }
    static int integer(Object entity, String key) { return OceanEntities54.integer(entity, key); }
    static long number(Object entity, String key) { return OceanEntities54.longValue(entity, key); }
    static double decimal(Object entity, String key) { return OceanEntities54.decimal(entity, key); }
    static String string(Object entity, String key) { return OceanEntities54.string(entity, key); }
    static boolean bool(Object entity, String key) { return OceanEntities54.bool(entity, key); }
    static void put(Object entity, String key, int value) { OceanEntities54.put(entity, key, value); }
    static void put(Object entity, String key, long value) { OceanEntities54.put(entity, key, value); }
    static void put(Object entity, String key, double value) { OceanEntities54.put(entity, key, value); }
    static void put(Object entity, String key, String value) { OceanEntities54.put(entity, key, value); }
    static void put(Object entity, String key, boolean value) { OceanEntities54.put(entity, key, value); }
    static boolean alive(Object entity) { return OceanEntities54.alive(entity); }
    static boolean target(Object entity) { return OceanEntities54.target(entity); }
    static boolean peaceful(Object entity) { return OceanEntities54.peaceful(entity); }
    static Object find(Object level, String id) { return OceanEntities54.find(level, id); }
    /**
     * Compares the dimension id string; a null dimension gives false.
     */
    static boolean overworld(Object level) { return "minecraft:overworld".equals(OceanEntities54.dimension(level)); }
    static void stop(Object entity) { OceanEntities54.stop(entity); }
    static void face(Object entity, double x, double z) { OceanEntities54.face(entity, x, z); }
    static double squared(Object a, Object b) { return OceanEntities54.squared(a, b); }
    static void damage(Object target, Object source, float amount) { OceanEntities54.damage(target, source, amount); }

    public static Object spawn(Object level, String id, double x, double y, double z) {
        // Nothing spawns on the client side; the method returns null there.
        if (client(level)) return null;
        Object entity = Reflect.call(type(id), "m_20615_|create", level);
        if (entity == null) return null;
        Reflect.call(entity, "m_7678_|moveTo", x, y, z, 0.0F, 0.0F);
        Object data = data(entity);
        // Home coordinates go into the entity data before it joins the level.
        put(data, "castle56HomeX", x); put(data, "castle56HomeY", y); put(data, "castle56HomeZ", z);
        // Returns the entity only when addFreshEntity returns TRUE, otherwise null.
        return Boolean.TRUE.equals(Reflect.call(level, "m_7967_|addFreshEntity", entity)) ? entity : null;
    }

    public static void construct(Object entity) {
        Reflect.call(entity, "m_21530_|setPersistenceRequired");
        Reflect.call(entity, "m_20225_|setSilent", true);
        String id = kind(entity);
        // Of the eight specs, only chest_mimic56 keeps gravity and AI.
        if (id.endsWith("419") || id.equals("ghost_knight56") || id.equals("oath_crystal56") || id.equals("castle_ghost56")) {
            Reflect.call(entity, "m_20242_|setNoGravity", true);
            Reflect.call(entity, "m_21557_|setNoAi", true);
        }
        // Only the dragon is healed to its maximum health at construction.
        if (id.equals("ossuary_dragon419")) Reflect.call(entity, "m_21153_|setHealth", Reflect.call(entity, "m_21233_|getMaxHealth"));
        // Every castle entity starts in phase 1.
        Reflect.call(entity, "setCastlePhase56", 1);
    }

    public static void goals(Object entity) {
        // FloatGoal at priority 0, so it runs ahead of any goals added with higher numbers.
        Reflect.call(Reflect.field(entity, "f_21345_|goalSelector"), "m_25352_|addGoal", 0, Reflect.make("net.minecraft.world.entity.ai.goal.FloatGoal", entity));
    }

    public static void tickBase432(Object entity) {
        // Ticks run only on the server and only while alive.
        if (client(level(entity)) || !alive(entity)) return;
        // A true return from the expansion consumes the tick, and no castle handler runs.
        if (CastleExpansion419.entityTick(entity)) return;
        if (knight(entity)) CastleBoss56.tick(entity);
        else if (crystal(entity)) CastleBoss56.crystalTick(entity);
        else CastleHaunts56.entityTick(entity);
    }
    /**
     * Delegates straight to Chronicles432, which may call tickBase432.
     */
    public static void tick(Object entity) { Chronicles432.castleTick(entity); }

    public static Object interact(Object entity, Object player, Object hand) {
        // Only chest_mimic56 and castle_ghost56 respond; all others pass.
        return kind(entity).equals("chest_mimic56") || kind(entity).equals("castle_ghost56") ? CastleHaunts56.interact(entity, player, hand) : Reflect.stat("net.minecraft.world.InteractionResult", "PASS");
    }

    public static float damageAmount(Object entity, Object source, float amount) {
        // Client side, NaN, infinite, zero or negative amounts all yield 0, e.g. -3.0 gives 0.
        if (client(level(entity)) || !Float.isFinite(amount) || amount <= 0) return 0;
        if (knight(entity)) return CastleBoss56.damageAmount(entity, source, amount);
        if (crystal(entity)) return CastleBoss56.crystalDamage(entity, source, amount);
        // The dragon check comes after knight and crystal and before the 419 pass-through.
        if (DragonBoss422.isDragon(entity)) return DragonBoss422.damage(entity, amount);
        // Other 419 kinds take the full amount without triggering a haunt hit.
        if (kind(entity).endsWith("419")) return amount;
        CastleHaunts56.hit(entity, source);
        return amount;
    }

    public static void damaged(Object entity, boolean changed) {
        // Runs only when the damage changed something and the entity is the knight.
        if (changed && knight(entity)) CastleBoss56.damaged(entity);
    }

    public static boolean beginDeath(Object entity, Object source) {
        if (DragonBoss422.isDragon(entity)) return DragonBoss422.beginDeath(entity);
        // Entities that are neither dragon nor knight return false.
        return knight(entity) && CastleBoss56.beginDeath(entity, source);
    }

    public static boolean deathTick(Object entity) {
        if (DragonBoss422.isDragon(entity)) return DragonBoss422.deathTick(entity);
        // Entities that are neither dragon nor knight return true at once.
        return !knight(entity) || CastleBoss56.deathTick(entity);
    }

    public static void died(Object entity, Object source) {
        if (client(level(entity))) return;
        if (knight(entity)) CastleBoss56.died(entity);
        else if (crystal(entity)) CastleBoss56.crystalDied(entity);
        else if (!CastleExpansion419.died(entity)) CastleHaunts56.died(entity, source);
    }

    public static Object culling(Object entity) {
        Object box = Reflect.call(entity, "m_20191_|getBoundingBox");
        // inflate adds to each side, so the dragon's 8 by 5 box becomes 56 by 25 by 56.
        if (kind(entity).equals("ossuary_dragon419")) return Reflect.call(box, "m_82377_|inflate", 24.0, 10.0, 24.0);
        // The knight grows by 6, 4 and 6 per side; every other kind grows by 1.
        return Reflect.call(box, "m_82377_|inflate", knight(entity) ? 6.0 : 1.0, knight(entity) ? 4.0 : 1.0, knight(entity) ? 6.0 : 1.0);
    }

    /**
     * The expansion is notified first; for the knight, remember runs before clear.
     */
    public static void removed(Object entity) { CastleExpansion419.removed(entity); if (knight(entity)) { CastleBoss56.remember(entity); CastleBoss56.clear(entity); } }
    private CastleEntities56() { }
}
