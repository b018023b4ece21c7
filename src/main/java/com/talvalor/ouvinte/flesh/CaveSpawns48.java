/*
 * Decides whether a mob may appear or stay inside a natural cave, and applies that decision to
 * three kinds of Forge event: spawn-position checks, world joins and living ticks. Each handler
 * reads the level, entity and coordinates by reflection. It first lets SceneIsolation49 block or
 * handle the entity, then asks NaturalCave48 whether the point lies in a cave and consults the
 * allow rules. The allow rules combine the entity's registry id with garden flags held in its
 * persistent data. A failure in any handler is caught and printed at most once per context.
 */
package com.talvalor.ouvinte.flesh;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Dentro de uma caverna natural, apenas as plantas e sombras de jardim marcadas
 * entram ou vivem; as demais criaturas são negadas ou descartadas.
 */
public final class CaveSpawns48 {
    /**
     * Holds the context names already reported, so each kind of failure is printed only once; the
     * synchronized wrapper makes the check-and-add in report atomic across threads.
     */
    private static final Set<String> LOGGED = Collections.synchronizedSet(new HashSet<>());

    private CaveSpawns48() {}

    /**
     * Only two combinations pass: a garden48 plant or vine, or a garden47 player mimic. For
     * example, "ouvinte:killing_vine" with garden48 false and garden47 true returns false.
     */
    public static boolean allowed(String type, boolean garden48, boolean garden47) {
        String plant = "ouvinte:carnivorous_plant";
        String vine = "ouvinte:killing_vine";
        if (garden48 && (type.equals(plant) || type.equals(vine))) return true;
        return garden47 && type.equals("ouvinte:player_mimic");
    }

    private static boolean allowed(Object entity) {
        // String.valueOf turns a missing registry key into the text "null", which matches no
        // allowed id.
        String type = String.valueOf(Reflect.call(
                Reflect.stat("net.minecraftforge.registries.ForgeRegistries", "ENTITY_TYPES"),
                "getKey", Reflect.call(entity, "m_6095_|getType")));
        Object data = Reflect.call(entity, "getPersistentData");
        // Either of the two plant tags is enough to mark the entity as a garden plant.
        boolean gardenPlant = (boolean) Reflect.call(data,
                "m_128471_|getBoolean", "gardenPlant48")
                || (boolean) Reflect.call(data, "m_128471_|getBoolean", "gardenPlantTest48");
        boolean gardenShadow = (boolean) Reflect.call(data,
                "m_128471_|getBoolean", "gardenShadow47");
        return allowed(type, gardenPlant, gardenShadow);
    }

    public static void positionCheck(Object event) {
        try {
            Object level = Reflect.call(event, "getLevel");
            Object entity = Reflect.call(event, "getEntity");
            double x = ((Number) Reflect.call(event, "getX")).doubleValue();
            double y = ((Number) Reflect.call(event, "getY")).doubleValue();
            double z = ((Number) Reflect.call(event, "getZ")).doubleValue();
            // Because && binds tighter than ||, an isolation block denies the spawn even outside a
            // cave.
            if (SceneIsolation49.listenerBlocked(entity, level, x, y, z)
                    || NaturalCave48.contains(level, x, y, z) && !allowed(entity)) {
                Reflect.call(event, "setResult", Reflect.stat(
                        "net.minecraftforge.eventbus.api.Event$Result", "DENY"));
            }
        } catch (RuntimeException e) {
            report("position check", e);
        }
    }

    public static void entityJoin(Object event) {
        try {
            Object level = Reflect.call(event, "getLevel");
            Object entity = Reflect.call(event, "getEntity");
            // Only the server side decides joins; client-side joins pass untouched.
            if ((boolean) Reflect.field(level, "f_46443_|isClientSide")) return;
            double x = ((Number) Reflect.call(entity, "m_20185_|getX")).doubleValue();
            double y = ((Number) Reflect.call(entity, "m_20186_|getY")).doubleValue();
            double z = ((Number) Reflect.call(entity, "m_20189_|getZ")).doubleValue();
            if (SceneIsolation49.listenerBlocked(entity, level, x, y, z)) {
                Reflect.call(event, "setCanceled", true);
                return;
            }
            if (!Reflect.type("net.minecraft.world.entity.Mob").isInstance(entity)) return;
            // Non-hostile mobs that are loaded from disk, or that are animals, are let through.
            // Hostile mobs, and new non-animal mobs, still face the cave check.
            if (!hostile(entity) && ((boolean) Reflect.call(event, "loadedFromDisk")
                    || Reflect.type("net.minecraft.world.entity.animal.Animal")
                    .isInstance(entity))) return;
            if (NaturalCave48.contains(level, x, y, z) && !allowed(entity)) {
                Reflect.call(event, "setCanceled", true);
            }
        } catch (RuntimeException e) {
            report("entity join", e);
        }
    }

    public static void livingTick(Object event) {
        try {
            Object entity = Reflect.call(event, "getEntity");
            // Listener entities are handled entirely by SceneIsolation49 and skip the cave check.
            if (SceneIsolation49.listener(entity)) {
                SceneIsolation49.listenerTick(entity);
                return;
            }
            if (!Reflect.type("net.minecraft.world.entity.Mob").isInstance(entity)) return;
            // Examina cada criatura só a cada 20 ticks, não a cada tick.
            if (((Number) Reflect.field(entity, "f_19797_|tickCount")).intValue() % 20 != 0) return;
            Object level = Reflect.call(entity, "m_9236_|level");
            if ((boolean) Reflect.field(level, "f_46443_|isClientSide")) return;
            if (!hostile(entity)) return;
            if (NaturalCave48.contains(level, ((Number) Reflect.call(entity, "m_20185_|getX")).doubleValue(),
                    ((Number) Reflect.call(entity, "m_20186_|getY")).doubleValue(),
                    ((Number) Reflect.call(entity, "m_20189_|getZ")).doubleValue())
                    && !allowed(entity)) {
                // Removes a hostile, unflagged mob that is already inside a cave, which covers
                // mobs the join check let through.
                Reflect.call(entity, "m_146870_|discard");
            }
        } catch (RuntimeException e) {
            report("loaded entity", e);
        }
    }

    private static boolean hostile(Object entity) {
        // Any Monster subclass counts as hostile. Otherwise, every type in the ouvinte namespace
        // except aureliano also counts.
        if (Reflect.type("net.minecraft.world.entity.monster.Monster").isInstance(entity)) {
            return true;
        }
        String type = String.valueOf(Reflect.call(
                Reflect.stat("net.minecraftforge.registries.ForgeRegistries", "ENTITY_TYPES"),
                "getKey", Reflect.call(entity, "m_6095_|getType")));
        return type.startsWith("ouvinte:") && !type.equals("ouvinte:aureliano");
    }

    private static void report(String context, RuntimeException e) {
        // add returns false when the context is already present, so repeats are silent.
        if (LOGGED.add(context)) {
            System.err.println("[Ouvinte 4.8] Cave " + context + ": " + e);
        }
    }
}
