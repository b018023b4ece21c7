/*
 * Registers a fixed table of creature specs as entity types with matching spawn eggs, then reuses
 * the same table for attribute setup and a creative tab listing. register must run first, because
 * it fills TYPES, which type and attributes read back by id. Each entity type is built only when
 * the registry calls its supplier. That build uses a proxy factory that constructs
 * NativeFleshEntity for every spec. All calls into the game go through Reflect, with class, field
 * and method names given as strings.
 */
package com.talvalor.ouvinte.flesh;

import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public final class NativeFlesh {
    /**
     * width and height size the hitbox; health, speed and damage become attributes; the two
     * colours go to the spawn egg.
     */
    public record Spec(String id, float width, float height, double health, double speed, double damage, int color1, int color2) {}

    /**
     * Order here sets registration order and the order eggs are sent to the creative output. The
     * last two entries have speed zero.
     */
    public static final Spec[] SPECS = {
            new Spec("flesh_worm_larva", .65f, .42f, 12, .19, 2, 0x882b38, 0xe5b49b),
            new Spec("flesh_worm", 1.05f, .68f, 28, .23, 4, 0x6c1729, 0xc97471),
            new Spec("flesh_worm_giant", 3.8f, 3.0f, 180, .29, 9, 0x401017, 0xbb5c63),
            new Spec("nerve_watcher", 1.1f, 1.85f, 30, .22, 3, 0x623437, 0xc8c292),
            new Spec("wandering_lung", 1.25f, 1.8f, 24, .16, 2, 0x9a3c59, 0xedd0ad),
            new Spec("aureliano", .65f, 2.15f, 50, .16, 0, 0x736252, 0xb79d87),
            new Spec("flesh_worm_queen", 4.2f, 6.2f, 420, .3, 11, 0xd3c2a4, 0x431526),
            new Spec("flesh_repeater", .9f, 2.55f, 46, .34, 6, 0x3b1720, 0xcebe9e),
            new Spec("flesh_eye_worm", 1.1f, .9f, 42, .16, 5, 0x08080c, 0xd4cbbb),

            new Spec("carnivorous_plant", 1.4f, 2.0f, 38, 0.0, 7, 0x292923, 0xac1738),
            new Spec("killing_vine", 0.8f, 2.3f, 28, 0.0, 5, 0x191d18, 0x95745f)
    };

    /**
     * Maps each spec id to the handle returned by the entity registry, in SPECS order. It stays
     * empty until register runs.
     */
    private static final Map<String, Object> TYPES = new LinkedHashMap<>();

    public static void register() {
        Object entities = Reflect.stat("com.talvalor.ouvinte.Content", "ENTITIES");
        Object items = Reflect.stat("com.talvalor.ouvinte.Content", "ITEMS");
        for (Spec spec : SPECS) {
            // buildType runs only when the registry invokes this supplier, not during the loop.
            Object type = Reflect.call(entities, "register", spec.id, (Supplier<Object>) () -> buildType(spec));
            TYPES.put(spec.id, type);
            // The egg gets a supplier that calls get on the stored handle, so the entity type is
            // fetched when the egg needs it rather than while registering. The egg is named id
            // plus "_spawn_egg", the name creative looks up.
            Reflect.call(items, "register", spec.id + "_spawn_egg", (Supplier<Object>) () -> Reflect.make(
                    "net.minecraftforge.common.ForgeSpawnEggItem",
                    (Supplier<Object>) () -> Reflect.call(type, "get"),
                    spec.color1,
                    spec.color2,
                    Reflect.make("net.minecraft.world.item.Item$Properties")));
        }
    }

    private static Object buildType(Spec spec) {
        Class<?> factoryClass = Reflect.type("net.minecraft.world.entity.EntityType$EntityFactory");
        // A call with two arguments constructs NativeFleshEntity from both. equals and hashCode
        // use proxy identity, and toString names the spec. Any other method throws
        // UnsupportedOperationException.
        Object factory = Proxy.newProxyInstance(factoryClass.getClassLoader(), new Class<?>[]{factoryClass}, (proxy, method, args) -> {
            if (args != null && args.length == 2) return Reflect.make("com.talvalor.ouvinte.flesh.NativeFleshEntity", args[0], args[1]);
            if (method.getName().equals("toString")) return "Ouvinte entity factory: " + spec.id;
            if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
            if (method.getName().equals("equals")) return proxy == args[0];
            throw new UnsupportedOperationException(method.toString());
        });
        // Only aureliano is CREATURE; every other id is MONSTER.
        Object category = Reflect.stat("net.minecraft.world.entity.MobCategory", spec.id.equals("aureliano") ? "CREATURE" : "MONSTER");
        Object builder = Reflect.staticCall("net.minecraft.world.entity.EntityType$Builder", "m_20704_|of", factory, category);
        builder = Reflect.call(builder, "m_20699_|sized", spec.width, spec.height);
        builder = Reflect.call(builder, "m_20702_|clientTrackingRange", 10);
        builder = Reflect.call(builder, "m_20717_|updateInterval", 2);
        // The registered name is "ouvinte:" plus the id, for example "ouvinte:flesh_worm".
        return Reflect.call(builder, "m_20712_|build", "ouvinte:" + spec.id);
    }

    public static Object type(String id) {
        return Reflect.call(TYPES.get(id), "get");
    }

    public static String kind(Object e) {
        // Returns the registry key of the type of e with "ouvinte:" removed, so
        // "ouvinte:nerve_watcher" gives "nerve_watcher". A null key yields "".
        Object key = Reflect.call(Reflect.stat("net.minecraftforge.registries.ForgeRegistries", "ENTITY_TYPES"), "getKey", Reflect.call(e, "m_6095_|getType"));
        return key == null ? "" : key.toString().replace("ouvinte:", "");
    }

    public static void attributes(Object attributeMap) {
        for (Spec spec : SPECS) {
            Object builder = Reflect.staticCall("net.minecraft.world.entity.Mob", "m_21552_|createMobAttributes");
            String[] names = {"f_22276_|MAX_HEALTH", "f_22279_|MOVEMENT_SPEED", "f_22277_|FOLLOW_RANGE", "f_22281_|ATTACK_DAMAGE", "f_22278_|KNOCKBACK_RESISTANCE"};
            // Only ids containing giant or queen count as large. flesh_worm_giant and
            // flesh_worm_queen get follow range 64 and knockback resistance .92; the rest get 32
            // and .15.
            boolean large = spec.id.contains("giant") || spec.id.contains("queen");
            double[] values = {spec.health, spec.speed, large ? 64 : 32, spec.damage, large ? .92 : .15};
            // names and values are paired by index, so both arrays must keep the same order and
            // length.
            for (int i = 0; i < names.length; i++) builder = Reflect.call(builder, "m_22268_|add", Reflect.stat("net.minecraft.world.entity.ai.attributes.Attributes", names[i]), values[i]);
            // type resolves the registered entity through TYPES, so this needs register to have
            // run and its entries to be available.
            Reflect.call(attributeMap, "put", type(spec.id), Reflect.call(builder, "m_22265_|build"));
        }
    }

    public static void creative(Object output) {
        Object items = Reflect.stat("net.minecraftforge.registries.ForgeRegistries", "ITEMS");
        // Looks up each egg by the name register gave it and adds it in SPECS order.
        for (Spec spec : SPECS) Reflect.call(output, "m_246326_|accept", Reflect.call(items, "getValue", Reflect.resource("ouvinte:" + spec.id + "_spawn_egg")));
    }

    private NativeFlesh() {}
}
