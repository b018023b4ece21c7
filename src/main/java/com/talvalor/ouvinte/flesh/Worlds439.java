/*
 * Registers four custom entity types, two single-stack items and two sound events through the
 * mod's registers, then supplies the attribute, construction and tick hooks for those entities.
 * register runs its body once, guarded by TYPES, which maps each id to what the entity register
 * returned. type and attributes read TYPES, so they need register to have run and the registry to
 * be filled. Each entity type is built from a reflective proxy factory that creates WorldEntity439
 * for the first two ids and GardenEntity440 for the other two.
 */
package com.talvalor.ouvinte.flesh;

import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public final class Worlds439 {
    public static final String[] IDS = {
        "colosso_abissal439", "dorsais_abissais439", "jardineiro439", "dinossauro440"};
    public static final String[] NAMES = {
        "Silhueta Abissal", "Placas do Abismo", "O Jardineiro", "Enxertossauro"};
    public static final String[] SOUNDS = {"rugido_leviata439", "rugido_colosso439"};
    /**
     * Width and height per IDS entry, in blocks.
     */
    static final float[][] SIZES = {{96f, 65f}, {96f, 34f}, {.7f, 1.95f}, {1.6f, 2.6f}};
    /**
     * Insertion order follows IDS; a non-empty map also marks registration as done.
     */
    static final Map<String, Object> TYPES = new LinkedHashMap<>();

    public static void register() {
        if (!TYPES.isEmpty()) return;
        Object entities = Reflect.stat("com.talvalor.ouvinte.Content", "ENTITIES");
        for (int i = 0; i < IDS.length; i++) {
            final int index = i;
            TYPES.put(IDS[i], Reflect.call(entities, "register", IDS[i],
                (Supplier<Object>) () -> build(index)));
        }
        Object items = Reflect.stat("com.talvalor.ouvinte.Content", "ITEMS");
        Reflect.call(items, "register", "semente_elenora439", (Supplier<Object>) () -> {
            Object properties = Reflect.make("net.minecraft.world.item.Item$Properties");
            Reflect.call(properties, "m_41487_|stacksTo", 1);
            return Reflect.make("net.minecraft.world.item.Item", properties);
        });
        Reflect.call(items, "register", "cruz_arrependido442", (Supplier<Object>) () -> {
            Object properties = Reflect.make("net.minecraft.world.item.Item$Properties");
            Reflect.call(properties, "m_41487_|stacksTo", 1);
            return Reflect.make("net.minecraft.world.item.Item", properties);
        });
        Object sounds = Reflect.stat("com.talvalor.ouvinte.Content", "SOUNDS");
        for (String sound : SOUNDS) Reflect.call(sounds, "register", sound,
            (Supplier<Object>) () -> Reflect.staticCall("net.minecraft.sounds.SoundEvent",
                "m_262824_|createVariableRangeEvent", Reflect.resource("ouvinte:" + sound)));
    }

    static Object build(int index) {
        // The factory interface is implemented by a dynamic proxy: toString, hashCode and equals
        // are answered directly, any other call must carry exactly two arguments and constructs
        // the entity class reflectively from them.
        Class factoryType = Reflect.type("net.minecraft.world.entity.EntityType$EntityFactory");
        Object proxy = Proxy.newProxyInstance(factoryType.getClassLoader(), new Class<?>[]{factoryType},
            (self, method, args) -> {
                if (method.getName().equals("toString")) return "Worlds439 " + IDS[index];
                if (method.getName().equals("hashCode")) return System.identityHashCode(self);
                if (method.getName().equals("equals")) return self == args[0];
                if (args == null || args.length != 2) {
                    throw new UnsupportedOperationException(method.toString());
                }
                return Reflect.make(index < 2 ? "com.talvalor.ouvinte.flesh.WorldEntity439"
                    : "com.talvalor.ouvinte.flesh.GardenEntity440", args[0], args[1]);
            });
        Object builder = Reflect.staticCall("net.minecraft.world.entity.EntityType$Builder",
            "m_20704_|of", proxy, Reflect.stat("net.minecraft.world.entity.MobCategory",
                index < 2 ? "MISC" : index == 2 ? "CREATURE" : "MONSTER"));
        builder = Reflect.call(builder, "m_20699_|sized", SIZES[index][0], SIZES[index][1]);
        builder = Reflect.call(builder, "m_20702_|clientTrackingRange", 16);
        builder = Reflect.call(builder, "m_20717_|updateInterval", 2);
        return Reflect.call(builder, "m_20712_|build", "ouvinte:" + IDS[index]);
    }

    /**
     * Resolves the registered object's current value; TYPES.get is null before register has run.
     */
    public static Object type(String id) {
        return Reflect.call(TYPES.get(id), "get");
    }

    /**
     * Every id gets base mob attributes, only the last two ids add their own through
     * GardenResidents440, and each result is stored under the resolved type.
     */
    public static void attributes(Object map) {
        for (String id : IDS) {
            Object builder = Reflect.staticCall("net.minecraft.world.entity.Mob",
                "m_21552_|createMobAttributes");
            if (id.equals(IDS[2]) || id.equals(IDS[3])) {
                GardenResidents440.attributes(builder, id);
            }
            Reflect.call(map, "put", type(id), Reflect.call(builder, "m_22265_|build"));
        }
    }

    /**
     * After the shared setup, the mob is marked persistent so it does not despawn.
     */
    public static void construct(Object mob) {
        HauntEntities435.construct(mob);
        Reflect.call(mob, "m_21530_|setPersistenceRequired");
    }

    public static void tick(Object entity) {
        OceanDread439.entityTick(entity);
    }
}
