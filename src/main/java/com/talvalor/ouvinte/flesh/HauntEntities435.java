/*
 * Registers twelve entity types through a registry found by reflection, and holds the hooks that
 * the entity class calls back into. IDS, NAMES and SIZES are parallel arrays that share one index.
 * register fills TYPES with one registry entry per id, and each entry's supplier builds its type
 * through build. type and attributes read TYPES, so register must run first. HauntEntity435 calls
 * construct from its constructor and tick on every tick; tick removes unprojected server-side
 * entities after a fixed delay.
 */
package com.talvalor.ouvinte.flesh;

import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public final class HauntEntities435 {
    /**
     * The position of an id here is the index used for NAMES, for SIZES and by build.
     */
    public static final String[] IDS = {
            "cortesao_vazio435", "sentinela_oco435", "dobrado435", "andarilho_inverso435",
            "batedor435", "rastejante_teto435", "folheador435", "olho_do_fundo435",
            "sineiro435", "carregador_luto435", "mandibula_alada435", "respirante435"};
    public static final String[] NAMES = {
            "Cortesão Vazio", "Sentinela Oco", "O Dobrado", "Andarilho Inverso",
            "O Batedor", "Rastejante do Teto", "O Folheador", "Olho do Fundo",
            "O Sineiro", "Carregador do Luto", "Mandíbula Alada", "O Respirante"};

    /**
     * Width and height pairs, one per id. For example, index 10 (mandibula_alada435) gets a 0.6 by
     * 0.6 box.
     */
    static final float[][] SIZES = {
            {.8f, 2.8f}, {.8f, 3f}, {.9f, 2.4f}, {1.2f, 1.6f},
            {1f, 2.3f}, {1.5f, 1.2f}, {1f, 1.9f}, {1.2f, 1.4f},
            {.95f, 2.8f}, {.85f, 2.7f}, {.6f, .6f}, {1.3f, 2.2f}};

    /**
     * Keeps registration order; the values are whatever the registry's register call returns, and
     * type later calls get on them.
     */
    static final Map<String, Object> TYPES = new LinkedHashMap<>();

    public static void register() {
        // A second call finds TYPES filled and returns, so nothing is registered twice.
        if (!TYPES.isEmpty()) return;
        var registry = Reflect.stat("com.talvalor.ouvinte.Content", "ENTITIES");
        for (int index = 0; index < IDS.length; index++) {
            // The lambda needs an effectively final copy because index keeps changing.
            int current = index;
            TYPES.put(IDS[index], Reflect.call(registry, "register", IDS[index],
                    (Supplier<Object>) () -> build(current)));
        }
    }

    static Object build(int index) {
        Class<?> factoryType = Reflect.type("net.minecraft.world.entity.EntityType$EntityFactory");
        Object factory = Proxy.newProxyInstance(factoryType.getClassLoader(),
                new Class<?>[]{factoryType}, (proxy, method, args) -> {
                    if (method.getName().equals("toString"))
                        return "Ouvinte apparition " + IDS[index];
                    if (method.getName().equals("hashCode"))
                        return System.identityHashCode(proxy);
                    if (method.getName().equals("equals"))
                        return proxy == args[0];
                    if (args != null && args.length == 2)
                        return Reflect.make("com.talvalor.ouvinte.flesh.HauntEntity435",
                                args[0], args[1]);
                    throw new UnsupportedOperationException(method.toString());
                });
        // Each builder call returns the builder, so the result is reassigned at every step.
        var builder = Reflect.staticCall("net.minecraft.world.entity.EntityType$Builder",
                "m_20704_|of", factory, Reflect.stat("net.minecraft.world.entity.MobCategory", "MISC"));
        builder = Reflect.call(builder, "m_20699_|sized", SIZES[index][0], SIZES[index][1]);
        builder = Reflect.call(builder, "m_20702_|clientTrackingRange", 10);
        builder = Reflect.call(builder, "m_20717_|updateInterval", 1);
        // The type is built under the name "ouvinte:" followed by the id.
        return Reflect.call(builder, "m_20712_|build", "ouvinte:" + IDS[index]);
    }

    /**
     * Returns the type by calling get on the stored registry entry, so the id must be one that
     * register added.
     */
    public static Object type(String id) {
        return Reflect.call(TYPES.get(id), "get");
    }

    /**
     * For every id, starts a fresh mob attribute set, sets MAX_HEALTH to 20 and puts the built
     * result into the given builder under that id's type.
     */
    public static void attributes(Object builder) {
        for (String id : IDS) {
            var attributes = Reflect.staticCall("net.minecraft.world.entity.Mob",
                    "m_21552_|createMobAttributes");
            attributes = Reflect.call(attributes, "m_22268_|add",
                    Reflect.stat("net.minecraft.world.entity.ai.attributes.Attributes",
                            "f_22276_|MAX_HEALTH"), 20D);
            Reflect.call(builder, "put", type(id), Reflect.call(attributes, "m_22265_|build"));
        }
    }

    public static void construct(Object entity) {
        Reflect.call(entity, "m_21557_|setNoAi", true);
        Reflect.call(entity, "m_20225_|setSilent", true);
        Reflect.call(entity, "m_20331_|setInvulnerable", true);
        Reflect.call(entity, "m_20242_|setNoGravity", true);
    }

    public static void tick(Object entity) {
        // Client-side worlds are skipped, so expiry is tracked only on the server.
        if (Chronicles432.client(Chronicles432.world(entity))) return;
        // When projectionTick returns true, the entity is handled there and the preview timer does
        // not run.
        if (Chronicles432.projectionTick(entity)) return;
        // Prévia sem projeção: some 600 ticks depois do primeiro tick no servidor
        Object data = Chronicles432.data(entity);
        long now = Chronicles432.now(entity);
        long expires = Chronicles432.number(data, "previewExpires435");
        // A stored value of 0 means no deadline has been set yet. For example, a first tick at
        // now=1000 stores 1600, and the first tick with now at 1600 or later discards the entity.
        if (expires == 0L) Chronicles432.put(data, "previewExpires435", now + 600L);
        else if (now >= expires) Reflect.call(entity, "m_146870_|discard");
    }
}
