/*
 * Registers this mod's entity types, items and sound events with the registries held in static
 * fields of com.talvalor.ouvinte.Content, which it finds by reflection. It then supplies the
 * attribute maps and creative-tab entries for them. register() stores each entity registration in
 * TYPES. type(), attributes() and creative() read those entries, so register() must run first;
 * until it does, attributes() adds nothing. Nothing is built at registration time: each entry
 * hands the registry a Supplier, and build() later makes a proxy factory so that every one of
 * these types creates an EyeEntity448, sized according to its id.
 */
package com.talvalor.ouvinte.flesh;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public final class FinalContent448 {
    public static final String BOSS = "olho_final448";
    public static final String MEMORY = "lembranca448";
    public static final String ECHO = "eco_do_olho448";
    public static final String HALLUCINATION = "ouvinte_alucinacao450";
    public static final String PROP = "lembranca_objeto451";
    public static final String GLYPH = "sinal_do_olho451";
    public static final String SEAL = "selo_do_olho455";
    public static final String DIM = "ouvinte:palco_do_olho448";
    /**
     * PIECES, BOSSES and NAMES each hold ten entries; fragment() turns PIECES into item names.
     */
    public static final String[] PIECES = {"voz", "mae", "coroa", "juramento", "osso",
            "dente", "mandibula", "mare", "raiz", "lua"};
    public static final String[] BOSSES = {"listener", "flesh_mother", "flesh_worm_queen",
            "ghost_knight56", "ossuary_dragon419", "megalodon", "mosasaurus",
            "leviath", "jardineiro439", "lunar_sovereign"};
    public static final String[] NAMES = {"O Ouvinte", "A Mãe", "Rainha da Carne",
            "Oathbound", "Dragão do Ossuário", "Megalodon", "Mosasaurus", "Leviath",
            "O Jardineiro", "Selene"};
    /**
     * Insertion order is kept, so attributes() visits the types in the order register() listed
     * them, starting with BOSS.
     */
    static final Map<String, Object> TYPES = new LinkedHashMap<>();
    static boolean registered;
    /**
     * For example, fragment(0) gives "fragmento_voz448"; an index outside 0..9 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String fragment(int index) { return "fragmento_" + PIECES[index] + "448"; }
    public static void register() {
        // Once the flag is set, later calls return at once, so no id is registered twice.
        if (registered) return; registered = true;
        Object entities = Reflect.stat("com.talvalor.ouvinte.Content", "ENTITIES");
        for (String id : new String[]{BOSS, MEMORY, ECHO, HALLUCINATION, PROP, GLYPH, SEAL}) {
            // The lambda captures id, and build(id) runs only when the registry calls the
            // supplier.
            TYPES.put(id, Chronicles432.c(entities, "register", id, (Supplier<Object>) () -> build(id)));
        }
        Object items = Reflect.stat("com.talvalor.ouvinte.Content", "ITEMS");
        List<String> itemNames = new ArrayList<>();
        for (int i = 0; i < PIECES.length; i++) itemNames.add(fragment(i));
        // This gives eleven item names in all: the ten fragments in PIECES order, then the
        // reunited iris.
        itemNames.add("iris_reunida448");
        for (String name : itemNames) Chronicles432.c(items, "register", name, (Supplier<Object>) () -> {
            // Each item gets its own Properties with a stack size of 1 and EPIC rarity.
            Object p = Reflect.make("net.minecraft.world.item.Item$Properties");
            Chronicles432.c(p, "m_41487_|stacksTo", 1);
            Chronicles432.c(p, "m_41497_|rarity", Reflect.stat("net.minecraft.world.item.Rarity", "EPIC"));
            return Reflect.make("net.minecraft.world.item.Item", p); });
        Object sounds = Reflect.stat("com.talvalor.ouvinte.Content", "SOUNDS");
        List<String> soundNames = new ArrayList<>(List.of(
                "olho_julio_fim448", "olho_derrota448", "olho_musica1_448", "olho_memoria_448",
                "olho_musica2_448", "olho_musica3_448", "olho_desfecho451", "olho_carga451",
                "olho_impacto451", "olho_fratura451", "olho_corte451"));
        // The per-voice sounds from FinalLore448.VOICES are appended after the eleven fixed names,
        // each wrapped as "olho_" + voice + "448".
        for (String voice : FinalLore448.VOICES) soundNames.add("olho_" + voice + "448");
        for (String name : soundNames) Chronicles432.c(sounds, "register", name, (Supplier<Object>) () ->
                Reflect.staticCall("net.minecraft.sounds.SoundEvent", "m_262824_|createVariableRangeEvent", Reflect.resource("ouvinte:" + name)));
    }
    @SuppressWarnings("unchecked") static Object build(String id) {
        Class<?> factory = Reflect.type("net.minecraft.world.entity.EntityType$EntityFactory");
        // Proxy implementing EntityFactory: every entity of these types is an EyeEntity448
        Object fac = Proxy.newProxyInstance(factory.getClassLoader(), new Class<?>[]{factory}, (p, method, args) -> {
            // Object methods are answered here so the proxy can sit in maps or be printed without
            // building an entity; equality is by identity.
            if (method.getName().equals("toString")) return id;
            if (method.getName().equals("hashCode")) return System.identityHashCode(p);
            if (method.getName().equals("equals")) return p == args[0];
            // Any other call, which is the factory's create call, builds an EyeEntity448 from its
            // first two arguments, so the id does not affect which class is made.
            return Reflect.make("com.talvalor.ouvinte.flesh.EyeEntity448", args[0], args[1]);
        });
        Object b = Reflect.staticCall("net.minecraft.world.entity.EntityType$Builder", "m_20704_|of", fac, Reflect.stat("net.minecraft.world.entity.MobCategory", "MISC"));
        // For example, BOSS is 9 wide and 12 tall; MEMORY matches no test and falls through to the
        // default of 0.65 by 1.9.
        float width = id.equals(SEAL) ? 1.4F : id.equals(GLYPH) ? 0.1F : id.equals(PROP) ? 0.4F : id.equals(BOSS) ? 9F : id.equals(ECHO) ? 3F : id.equals(HALLUCINATION) ? 1F : 0.65F;
        float height = id.equals(SEAL) ? 2.2F : id.equals(GLYPH) ? 0.1F : id.equals(PROP) ? 0.2F : id.equals(BOSS) ? 12F : id.equals(ECHO) ? 3F : id.equals(HALLUCINATION) ? 3.2F : 1.9F;
        Chronicles432.c(b, "m_20699_|sized", width, height);
        Chronicles432.c(b, "m_20702_|clientTrackingRange", 24);
        Chronicles432.c(b, "m_20717_|updateInterval", 1);
        return Chronicles432.c(b, "m_20712_|build", "ouvinte:" + id);
    }
    public static Object type(String id) { return Chronicles432.c(TYPES.get(id), "get"); }
    public static void attributes(Object map) { for (String id : TYPES.keySet()) {
        Object supplier = Reflect.staticCall("net.minecraft.world.entity.Mob", "m_21552_|createMobAttributes");
        // The boss gets 1000 max health and every other type gets 20; all of them get knockback
        // resistance 1.0.
        Chronicles432.c(supplier, "m_22268_|add", Reflect.stat("net.minecraft.world.entity.ai.attributes.Attributes", "f_22276_|MAX_HEALTH"), id.equals(BOSS) ? 1000.0 : 20.0);
        Chronicles432.c(supplier, "m_22268_|add", Reflect.stat("net.minecraft.world.entity.ai.attributes.Attributes", "f_22278_|KNOCKBACK_RESISTANCE"), 1.0);
        Chronicles432.c(map, "put", type(id), Chronicles432.c(supplier, "m_22265_|build"));
    }}
    /**
     * Adds the ten fragments in PIECES order, then the iris, then the diary stack, which goes
     * through a different accept overload.
     */
    public static void creative(Object output) { for (int i = 0; i < PIECES.length; i++)
        Chronicles432.c(output, "m_246326_|accept", Chronicles432.c(EyeVillage417.item("ouvinte:" + fragment(i), 1), "m_41720_|getItem"));
        Chronicles432.c(output, "m_246326_|accept", Chronicles432.c(EyeVillage417.item("ouvinte:iris_reunida448", 1), "m_41720_|getItem"));
        Chronicles432.c(output, "m_246342_|accept", FinalLore448.diary());
    }
}
