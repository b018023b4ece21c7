/*
 * Plays distant roar sounds to players who are in ocean biomes or in an ocean dimension, and now
 * and then spawns a scene entity far ahead of the player that moves across open water. A
 * per-player tick handler times the roars with a "Worlds439" compound stored on the player and a
 * cooldown shared by each level in WORLD_NEXT. Each spawned scene is tracked in SCENES under its
 * owning player, with at most three per level. entityTick moves each scene along a straight path
 * stored in its own data until it expires, loses its owner or leaves water. register must run once
 * to hook the tick, command, logout, death, clone, join and unload events that create and tear
 * down this state.
 */
package com.talvalor.ouvinte.flesh;

import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;
import java.util.WeakHashMap;

public final class OceanDread439 {
    public static final float ROAR_VOLUME = 18.0F;
    static final Random RANDOM = new Random();
    /**
     * Maps each owning player to its single active scene entity. The weak keys let a player object
     * that is no longer referenced be collected even if cleanup never ran.
     */
    static final Map<Object, Object> SCENES = new WeakHashMap<>();
    /**
     * Holds the earliest game time at which any player in a level may trigger the next roar. It is
     * set to now + 1600 each time one fires, so roars from several players in one level come at
     * least 1600 ticks apart.
     */
    static final Map<Object, Long> WORLD_NEXT = new WeakHashMap<>();
    static boolean registered;

    /**
     * Writes the fetched compound back under the same key, so a fresh compound returned for a
     * missing key becomes part of the player data and later puts on it persist.
     */
    static Object state439(Object player) {
        Object data = Chronicles432.c(Chronicles432.data(player), "m_128469_|getCompound", "Worlds439");
        Chronicles432.c(Chronicles432.data(player), "m_128365_|put", "Worlds439", data);
        return data;
    }

    static String dim(Object player) {
        return EyeVillage417.dim(Chronicles432.world(player));
    }

    static boolean oceanRealm(Object player) {
        return "ouvinte:drowned_expanse".equals(dim(player));
    }

    /**
     * Returns the location of the biome's registry key, or an empty string when the holder has no
     * key. The empty string matches no id in oceanBiome.
     */
    static String biome(Object level, Object pos) {
        Object key = Chronicles432.c(Chronicles432.c(level, "m_204166_|getBiome", pos), "m_203543_|unwrapKey");
        return ((Optional<?>) key).isPresent() ? String.valueOf(Chronicles432.c(((Optional<?>) key).get(), "m_135782_|location")) : "";
    }

    /**
     * Accepts "minecraft:ocean" and any vanilla id ending in "_ocean". For example,
     * "minecraft:deep_cold_ocean" passes and "minecraft:river" fails. The plain ocean needs its
     * own check because it ends in ":ocean".
     */
    public static boolean oceanBiome(String id) {
        return id.equals("ouvinte:abysmal_ocean")
                || (id.startsWith("minecraft:") && (id.endsWith("_ocean") || id.equals("minecraft:ocean")));
    }

    /**
     * Unloaded chunks count as not water. Otherwise the text of the block state must contain
     * "minecraft:water".
     */
    static boolean water(Object level, int x, int y, int z) {
        Object pos = EyeVillage417.pos(x, y, z);
        return Boolean.TRUE.equals(Chronicles432.c(level, "m_46805_|hasChunkAt", pos))
                && String.valueOf(Chronicles432.c(level, "m_8055_|getBlockState", pos)).contains("minecraft:water");
    }

    /**
     * Enabled, living, non-spectating players qualify anywhere in the ocean dimension. In the
     * overworld they must be in an ocean biome and either be at Y 57 or above or stand in a water
     * block. Every other dimension is refused.
     */
    static boolean eligible(Object player) {
        if (!Chronicles432.enabled(player) || Chronicles432.spectator(player)
                || !Boolean.TRUE.equals(Chronicles432.c(player, "m_6084_|isAlive"))) return false;
        if (oceanRealm(player)) return true;
        if (!dim(player).equals("minecraft:overworld")) return false;
        Object pos = Chronicles432.c(player, "m_20183_|blockPosition");
        return oceanBiome(biome(Chronicles432.world(player), pos))
                && (Chronicles432.xyz(player, 1) >= 57.0
                || water(Chronicles432.world(player), (int) Math.floor(Chronicles432.xyz(player, 0)),
                (int) Math.floor(Chronicles432.xyz(player, 1)), (int) Math.floor(Chronicles432.xyz(player, 2))));
    }

    /**
     * floorMod keeps the offset within 0..6000 even for a negative roll, so the delay spans 6000
     * to 12000 ticks. For example, a roll of -1 gives 6000 + 6000 = 12000.
     */
    public static long roarDelay(int roll) {
        return 6000 + Math.floorMod(roll, 6001);
    }

    /**
     * Gives about a 1 in 20 chance for a uniform roll, and negative multiples such as -20 also
     * pass.
     */
    public static boolean rareSilhouette(int roll) {
        return Math.floorMod(roll, 20) == 0;
    }

    /**
     * kind indexes Worlds439.SOUNDS, and every caller in this class passes 0 or 1.
     */
    static void roar(Object player, int kind, double x, double y, double z) {
        if (WorldPeace452.suppress(player))
            return;
        Chronicles432.sound(player, "ouvinte:" + Worlds439.SOUNDS[kind], x, y, z, ROAR_VOLUME, 1.0F);
    }

    /**
     * Plays the roar +8 on X and Z and +2 on Y from the source, and returns 1 as the command
     * result or 0 when suppressed.
     */
    static int roarTest(Object source, int kind) {
        if (WorldPeace452.suppress(source))
            return 0;
        roar(source, kind,
                Chronicles432.xyz(source, 0) + 8.0,
                Chronicles432.xyz(source, 1) + 2.0,
                Chronicles432.xyz(source, 2) + 8.0);
        return 1;
    }

    /**
     * Treats unloaded chunks as solid. A loaded block is solid when its collision shape is not
     * empty.
     */
    static boolean solid(Object level, int x, int y, int z) {
        Object pos = EyeVillage417.pos(x, y, z);
        if (!Boolean.TRUE.equals(Chronicles432.c(level, "m_46805_|hasChunkAt", pos))) return true;
        Object state = Chronicles432.c(level, "m_8055_|getBlockState", pos);
        return !Boolean.TRUE.equals(Chronicles432.c(Chronicles432.c(state, "m_60812_|getCollisionShape", level, pos), "m_83281_|isEmpty"));
    }

    /**
     * Discards the player's previous scene first, then returns null if the level already holds
     * three scenes, the entity type id is not registered, or create or addFreshEntity fails. The
     * whole motion path is stored in the entity's data so that entityTick can rebuild the position
     * from elapsed time alone.
     */
    static Object spawn(Object player, int kind, double x, double y, double z, double dx, double dz, boolean manual) {
        if (WorldPeace452.suppress(player))
            return null;
        Object level = Chronicles432.world(player);
        if (SCENES.containsKey(player)) cleanup(player);
        // At most three scenes per level at once
        if (SCENES.values().stream().filter(scene -> Chronicles432.world(scene) == level).count() >= 3) return null;
        Object type = Chronicles432.c(Reflect.stat("net.minecraftforge.registries.ForgeRegistries", "ENTITY_TYPES"),
                "getValue", Reflect.resource("ouvinte:" + Worlds439.IDS[kind]));
        if (type == null) return null;
        Object scene = Chronicles432.c(type, "m_20615_|create", level);
        if (scene == null) return null;
        Object data = Chronicles432.data(scene);
        Chronicles432.put(data, "scene439", true);
        Chronicles432.put(data, "owner439", Chronicles432.uuid(player).toString());
        Chronicles432.put(data, "kind439", kind);
        Chronicles432.put(data, "manual439", manual);
        Chronicles432.put(data, "start439", Chronicles432.now(player));
        // Sets the lifetime in ticks: 480 for kind 0, 380 for kind 1 and 160 for any other kind.
        Chronicles432.put(data, "end439", Chronicles432.now(player) + (kind == 0 ? 480 : (kind == 1 ? 380 : 160)));
        Chronicles432.put(data, "x439", x);
        Chronicles432.put(data, "y439", y);
        Chronicles432.put(data, "z439", z);
        Chronicles432.put(data, "dx439", dx);
        Chronicles432.put(data, "dz439", dz);
        // atan2(-dx, dz) gives the game's yaw, where 0 faces +Z. For example, dx=0, dz=1 gives 0°
        // and dx=-1, dz=0 gives 90°.
        Chronicles432.put(data, "yaw439", Math.toDegrees(Math.atan2(-dx, dz)));
        Chronicles432.c(scene, "m_7678_|moveTo", x, y, z, (float) Math.toDegrees(Math.atan2(-dx, dz)), 0.0F);
        HauntEntities435.construct(scene);
        Chronicles432.c(scene, "m_20049_|addTag", "ouvinte_scene439");
        // A failed add returns before the put below, so SCENES only records entities that actually
        // entered the level.
        if (!Boolean.TRUE.equals(Chronicles432.c(level, "m_7967_|addFreshEntity", scene))) return null;
        SCENES.put(player, scene);
        return scene;
    }

    static double d(Object data, String key) {
        return CastleEntities56.decimal(data, key);
    }

    /**
     * Works only in the ocean dimension with the player between Y 168 and 208. It tries 15
     * candidate spots: 224, 208 and 192 blocks along the look direction, each at offsets of 0,
     * ±0.45 and ±0.9 radians, and spawns at the first spot whose path is all water.
     */
    static boolean sighting(Object player, int kind, boolean test) {
        if (WorldPeace452.suppress(player))
            return false;
        if (!oceanRealm(player) || Chronicles432.xyz(player, 1) < 168.0 || Chronicles432.xyz(player, 1) > 208.0)
            return false;
        Object level = Chronicles432.world(player);
        double yaw = Math.toRadians(((Number) Chronicles432.c(player, "m_146908_|getYRot")).doubleValue());
        // Probe spots ahead of the player; the path the scene will travel must be open water
        for (int distance : new int[]{224, 208, 192}) for (double offset : new double[]{0.0, 0.45, -0.45, 0.9, -0.9}) {
            double angle = yaw + offset;
            double dx = -Math.sin(angle), dz = Math.cos(angle);
            double x = Chronicles432.xyz(player, 0) + dx * distance, z = Chronicles432.xyz(player, 2) + dz * distance;
            // This is the perpendicular to the look direction, scaled to 0.11 blocks per tick, and
            // it becomes the scene's per-tick motion, so the scene crosses the player's view
            // sideways.
            double sideX = dz * 0.11, sideZ = -dx * 0.11;
            boolean visible = true;
            // Samples 12 points at Y 178 where the scene will be after step × 8 ticks, which is up
            // to 480 ticks and matches kind 0's lifetime. Step 60 lies 60 × 8 × 0.11 = 52.8 blocks
            // sideways, each sample widened ±12 blocks along the look direction.
            for (int step : new int[]{0, 20, 40, 60})
                for (int width : new int[]{-12, 0, 12})
                    if (!water(level, (int) Math.floor(x + dx * width + sideX * step * 8.0), 178,
                            (int) Math.floor(z + dz * width + sideZ * step * 8.0))) {
                        visible = false;
                        break;
                    }
            // Kind 0 spawns at Y 151 and other kinds at 169.5. test becomes the manual flag, which
            // lets command-spawned scenes outlive a disabled player setting in entityTick. On
            // success a kind 1 roar plays at the spot, at Y 183.
            if (visible && spawn(player, kind, x, kind == 0 ? 151.0 : 169.5, z, sideX, sideZ, test) != null) {
                roar(player, 1, x, 183.0, z);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 1 when a scene spawned. Otherwise it sends the player a hint about position and
     * loaded terrain and returns 0.
     */
    static int sightingTest(Object source, int kind) {
        if (WorldPeace452.suppress(source))
            return 0;
        if (sighting(source, kind, true))
            return 1;
        Chronicles432.message(source, "Teste perto da superfície do mundo do oceano, com terreno carregado a pelo menos 192 blocos à frente (distância de visão: 14 chunks ou mais).");
        return 0;
    }

    static boolean gardener(Object player, boolean manual) {
        return GardenResidents440.summonGardener(player, manual);
    }

    /**
     * Looks the scene up by owner, and does nothing when the player has none.
     */
    static void cleanup(Object player) {
        Object scene = SCENES.remove(player);
        if (scene != null) Chronicles432.c(scene, "m_146870_|discard");
    }

    /**
     * Matches by entity identity across all values because the owner is not known here.
     */
    static void remove(Object scene) {
        SCENES.values().removeIf(value -> value == scene);
        Chronicles432.c(scene, "m_146870_|discard");
    }

    /**
     * Runs only on the server. An entity without the scene flag gets a timer instead: its first
     * tick stores now + 400, and once that time is reached the entity is discarded.
     */
    public static void entityTick(Object entity) {
        if (Chronicles432.client(Chronicles432.world(entity))) return;
        Chronicles432.safe(() -> {
        Object data = Chronicles432.data(entity);
        long now = Chronicles432.now(entity);
        if (!Chronicles432.bool(data, "scene439")) {
            long preview = Chronicles432.number(data, "preview439");
            if (preview == 0) Chronicles432.put(data, "preview439", now + 400);
            else if (now >= preview) Chronicles432.c(entity, "m_146870_|discard");
            return;
        }
        Object server = Chronicles432.c(Chronicles432.world(entity), "m_7654_|getServer");
        Object player = Chronicles432.c(Chronicles432.c(server, "m_6846_|getPlayerList"),
                "m_11259_|getPlayer", UUID.fromString(Chronicles432.str(data, "owner439")));
        // Removes the scene when the owner is gone, in another level, dead or spectating, when the
        // owner is disabled and the scene was not manual, when the end time has passed, or when
        // the owner is more than 304 blocks away horizontally.
        if (player == null || Chronicles432.world(player) != Chronicles432.world(entity)
                || !Boolean.TRUE.equals(Chronicles432.c(player, "m_6084_|isAlive"))
                || Chronicles432.spectator(player)
                || (!Chronicles432.enabled(player) && !Chronicles432.bool(data, "manual439"))
                || now >= Chronicles432.number(data, "end439")
                || Math.hypot(Chronicles432.xyz(player, 0) - Chronicles432.xyz(entity, 0),
                Chronicles432.xyz(player, 2) - Chronicles432.xyz(entity, 2)) > 304.0) {
            remove(entity);
            return;
        }
        long age = now - Chronicles432.number(data, "start439");
        int kind = Chronicles432.integer(data, "kind439");
        // Derives the position from elapsed ticks rather than adding a step each tick. For
        // example, at age 100 with dx 0.11 the scene sits 11 blocks from its start even if some
        // ticks were missed.
        double x = d(data, "x439") + d(data, "dx439") * age;
        double z = d(data, "z439") + d(data, "dz439") * age;
        double y = d(data, "y439");
        float yaw = (float) d(data, "yaw439");
        // Kind 2 turns to face the owner. After 25 ticks it vanishes with spore particles when
        // within √20 ≈ 4.47 blocks horizontally, or, after 60 ticks, when the player looks at a
        // point 2.6 above it.
        if (kind == 2) {
            double dx = Chronicles432.xyz(player, 0) - x, dz = Chronicles432.xyz(player, 2) - z;
            yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
            if (age > 25 && (dx * dx + dz * dz < 20.0 || age > 60 && Chronicles432.looking(player, x, y + 2.6, z))) {
                Chronicles432.particles(player, "spore_blossom_air", x, y + 1.0, z, 18);
                remove(entity);
                return;
            }
        } else {
            // Other kinds end once their column at Y 178 is no longer water. They then bob on a
            // sine with a period of about 180 ticks (2π / 0.035), with an amplitude of 0.22 for
            // kind 1 and 0.12 otherwise.
            if (!water(Chronicles432.world(entity), (int) Math.floor(x), 178, (int) Math.floor(z))) {
                remove(entity);
                return;
            }
            y += Math.sin(age * 0.035) * (kind == 1 ? 0.22 : 0.12);
        }
        Chronicles432.c(entity, "m_7678_|moveTo", x, y, z, yaw, 0.0F);
        // Clearing the velocity leaves moveTo as the only source of position each tick.
        Chronicles432.c(entity, "m_20334_|setDeltaMovement", 0.0, 0.0, 0.0);
        Chronicles432.c(entity, "m_5616_|setYHeadRot", yaw);
        Chronicles432.c(entity, "m_5618_|setYBodyRot", yaw);
        // Every 8 ticks, kind 1 sends splash particles 5 blocks to each side on X, at Y 180.3.
        if (kind == 1 && age % 8 == 0) for (int side : new int[]{-5, 5})
            Chronicles432.particles(player, "splash", x + side, 180.3, z, 7);
        });
    }

    /**
     * Handles only the END phase for server players. It first tears down a scene whose owner
     * changed level, died or is spectating, or whose end time has passed.
     */
    static void tick(Object event) {
        if (WorldPeace452.suppress(event))
            return;
        if (!"END".equals(String.valueOf(Reflect.field(event, "phase")))) return;
        Object player = Reflect.field(event, "player");
        if (!EyeVillage417.serverPlayer(player)) return;
        Object scene = SCENES.get(player);
        if (scene != null && (Chronicles432.world(scene) != Chronicles432.world(player)
                || !Boolean.TRUE.equals(Chronicles432.c(player, "m_6084_|isAlive"))
                || Chronicles432.spectator(player)
                || Chronicles432.now(player) >= Chronicles432.number(Chronicles432.data(scene), "end439"))) cleanup(player);
        // The rest runs once every 20 ticks, and only while the player has no active scene.
        if (Chronicles432.now(player) % 20 != 0 || SCENES.containsKey(player)) return;
        // In the garden dimension, Garden439.horror replaces all of the ocean logic.
        if ("ouvinte:jardim_devorador".equals(dim(player))) {
            Garden439.horror(player);
            return;
        }
        if (!eligible(player)) return;
        Object data = state439(player);
        long next = Chronicles432.number(data, "nextRoar439"), now = Chronicles432.now(player);
        // The first eligible check only schedules, so the first roar comes 6000 to 12000 ticks
        // later instead of at once.
        if (next == 0) {
            Chronicles432.put(data, "nextRoar439", now + roarDelay(RANDOM.nextInt()));
            return;
        }
        // Both the player's own time and the level's shared time must have passed. Both are
        // rescheduled before the effect is chosen, so a failed sighting still uses up the slot and
        // falls back to a plain roar.
        if (now < next || now < WORLD_NEXT.getOrDefault(Chronicles432.world(player), 0L)) return;
        Chronicles432.put(data, "nextRoar439", now + roarDelay(RANDOM.nextInt()));
        WORLD_NEXT.put(Chronicles432.world(player), now + 1600);
        // In the ocean dimension about 1 in 20 slots tries a kind 0 or kind 1 sighting. When it
        // spawns, its own roar replaces the ambient one.
        if (oceanRealm(player) && rareSilhouette(RANDOM.nextInt()) && sighting(player, RANDOM.nextInt(2), false)) return;
        // Places the fallback roar at a random point on a 55-block circle around the player, 5
        // blocks above.
        double angle = RANDOM.nextDouble() * Math.PI * 2.0;
        roar(player, RANDOM.nextInt(2), Chronicles432.xyz(player, 0) + Math.cos(angle) * 55.0,
                Chronicles432.xyz(player, 1) + 5.0, Chronicles432.xyz(player, 2) + Math.sin(angle) * 55.0);
    }

    /**
     * Builds one "ouvinte" root with subcommands. Each handler returns 1 on success or 0 as its
     * command result.
     */
    static void commands(Object event) {
        Object literal = Reflect.staticCall("com.mojang.brigadier.builder.LiteralArgumentBuilder", "literal", "ouvinte");
        Chronicles432.c(literal, "then", CastleExpansion419.node("rugido_oceano", source -> roarTest(source, RANDOM.nextInt(2))));
        Chronicles432.c(literal, "then", CastleExpansion419.node("rugido_leviata", source -> roarTest(source, 0)));
        Chronicles432.c(literal, "then", CastleExpansion419.node("rugido_godzilla", source -> roarTest(source, 1)));
        Chronicles432.c(literal, "then", CastleExpansion419.node("godzilla_andando", source -> sightingTest(source, 0)));
        Chronicles432.c(literal, "then", CastleExpansion419.node("godzilla_nadando", source -> sightingTest(source, 1)));
        Chronicles432.c(literal, "then", CastleExpansion419.node("jardim", source -> Garden439.enter(source) ? 1 : 0));
        Chronicles432.c(literal, "then", CastleExpansion419.node("sair_jardim", source -> Garden439.leave(source) ? 1 : 0));
        Chronicles432.c(literal, "then", CastleExpansion419.node("jardineiro", source -> {
            if (gardener(source, true)) return 1;
            Chronicles432.message(source, "No Jardim Devorador, olhe para um trecho de chão livre para testar o Jardineiro.");
            return 0;
        }));
        Chronicles432.c(Chronicles432.c(event, "getDispatcher"), "register", literal);
    }

    /**
     * synchronized with the flag so that repeated calls add no duplicate listeners. The related
     * garden and world-generation classes are registered first.
     */
    public static synchronized void register() {
        if (registered) return;
        registered = true;
        Garden439.register();
        GardenResidents440.register();
        GardenEntrance440.register();
        WorldGeneration440.register();
        Chronicles432.on("net.minecraftforge.event.TickEvent$PlayerTickEvent", OceanDread439::tick);
        Chronicles432.on("net.minecraftforge.event.RegisterCommandsEvent", OceanDread439::commands);
        // Logging out, changing dimension and, below, dying all discard the player's scene.
        Chronicles432.on("net.minecraftforge.event.entity.player.PlayerEvent$PlayerLoggedOutEvent",
                event -> cleanup(Chronicles432.c(event, "getEntity")));
        Chronicles432.on("net.minecraftforge.event.entity.player.PlayerEvent$PlayerChangedDimensionEvent",
                event -> cleanup(Chronicles432.c(event, "getEntity")));
        Chronicles432.on("net.minecraftforge.event.entity.living.LivingDeathEvent", event -> {
            Object entity = Chronicles432.c(event, "getEntity");
            if (EyeVillage417.serverPlayer(entity)) cleanup(entity);
        });
        // Copies the original player's "Worlds439" compound onto the new player entity, so roar
        // scheduling carries over to the new entity.
        Chronicles432.on("net.minecraftforge.event.entity.player.PlayerEvent$Clone", event -> {
            Object original = Chronicles432.c(event, "getOriginal");
            Chronicles432.c(Chronicles432.data(Chronicles432.c(event, "getEntity")), "m_128365_|put", "Worlds439",
                    Chronicles432.c(state439(original), "m_6426_|copy"));
        });
        // Scenes are transient; drop any that come back from a saved chunk
        Chronicles432.on("net.minecraftforge.event.entity.EntityJoinLevelEvent", event -> {
            Object entity = Chronicles432.c(event, "getEntity");
            // Cancels only server-side joins loaded from disk. Freshly spawned scenes are not
            // loaded from disk, so they join normally.
            if (!Chronicles432.client(Chronicles432.c(event, "getLevel")) && Chronicles432.bool(Chronicles432.data(entity), "scene439")
                    && Boolean.TRUE.equals(Chronicles432.c(event, "loadedFromDisk"))) {
                Chronicles432.c(event, "setCanceled", true);
                remove(entity);
            }
        });
        // Unloading a level drops its scenes from SCENES and its cooldown entry from WORLD_NEXT.
        Chronicles432.on("net.minecraftforge.event.level.LevelEvent$Unload", event -> {
            Object level = Chronicles432.c(event, "getLevel");
            SCENES.entrySet().removeIf(entry -> Chronicles432.world(entry.getValue()) == level);
            WORLD_NEXT.remove(level);
        });
    }
}
