/*
 * Keeps two ouvinte structure sets out of every dimension except the overworld by editing each
 * server level's generator state when that level loads. `loaded` resolves the generator for a
 * non-overworld server level and hands it to `filter`, which asks `excluded` about each structure
 * set's id. When anything is dropped, it writes the shortened list back through `set` and resets
 * the generator's cached placement data. `register` hooks `loaded` to the level-load event once.
 */
package com.talvalor.ouvinte.flesh;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class WorldGeneration440 {
    static boolean registered;

    /**
     * True only outside the overworld and only for the two listed ids; for example,
     * "ouvinte:sanctuary438" in "minecraft:the_nether" gives true, but the same id in
     * "minecraft:overworld" gives false.
     */
    public static boolean excluded(String dimension, String structure) {
        return !dimension.equals("minecraft:overworld")
            && (structure.equals("ouvinte:sanctuary438") || structure.equals("ouvinte:poco_selva440"));
    }

    /**
     * Walks from the runtime class up through its superclasses, trying each "|"-separated name at
     * every level; for "a|b", a is tried and then b on the class, then both on its parent. The
     * first match is written and ends the search. A missing field just moves on, any other
     * reflective failure is wrapped, and no match anywhere throws.
     */
    static void set(Object target, String names, Object value) {
        Class<?> type = target.getClass();
        while (type != null) {
            for (String name : names.split("\\|")) {
                try {
                    Field field = type.getDeclaredField(name);
                    field.setAccessible(true);
                    field.set(target, value);
                    return;
                } catch (NoSuchFieldException ignored) {
                } catch (ReflectiveOperationException failure) {
                    throw new IllegalStateException(failure);
                }
            }
            type = type.getSuperclass();
        }
        throw new IllegalStateException("Missing generation field " + names);
    }

    public static void filter(Object generator, String dimension) {
        if (dimension.equals("minecraft:overworld")) return;
        List<?> original = (List<?>) Chronicles432.c(
            generator,
            "m_255252_|possibleStructureSets"
        );
        List<Object> retained = new ArrayList<>();
        for (Object entry : original) {
            Optional<?> key = (Optional<?>) Chronicles432.c(
                entry,
                "m_203543_|unwrapKey"
            );
            // An entry without a key gets an empty id, which never matches an excluded id, so it
            // is kept.
            String id = key.isPresent()
                ? String.valueOf(Chronicles432.c(key.get(), "m_135782_|location"))
                : "";
            if (!excluded(dimension, id)) retained.add(entry);
        }
        // Nothing was removed, so the generator is left untouched and its caches are kept.
        if (retained.size() == original.size()) return;
        set(generator, "f_254708_|possibleStructureSets", List.copyOf(retained));
        ((Map<?, ?>) Reflect.field(generator, "f_254729_|placementsForStructure"))
            .clear();
        ((Map<?, ?>) Reflect.field(generator, "f_254674_|ringPositions"))
            .clear();
        set(generator, "f_254710_|hasGeneratedPositions", false);
    }

    static void loaded(Object event) {
        Object world = Chronicles432.c(event, "getLevel");
        // Client-side levels are skipped, so only server generators are changed.
        if (Chronicles432.client(world)) return;
        String dimension = EyeVillage417.dim(world);
        if (dimension.equals("minecraft:overworld")) return;
        Object source = Chronicles432.c(world, "m_7726_|getChunkSource");
        Object generator = Chronicles432.c(
            source,
            "m_255415_|getGeneratorState"
        );
        filter(generator, dimension);
    }

    public static void register() {
        // The static flag keeps the listener from being added twice.
        if (registered) return;
        registered = true;
        Chronicles432.on(
            "net.minecraftforge.event.level.LevelEvent$Load",
            WorldGeneration440::loaded
        );
    }
}
