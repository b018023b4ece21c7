/*
 * Decides whether a server-side player is inside a secluded scene or in a short grace period after
 * leaving one, and uses that to block spawning, targeting, attacks and nearby Listener entities.
 * playerTick, run for each player, stores a game-time deadline EXIT_REST ticks ahead in the
 * player's data while the player is in a scene. protectedPlayer treats a player as protected while
 * in a scene or until that deadline passes. The methods ending in Base432 hold the Listener logic,
 * while listenerTick, listenerBlocked and allowAttack forward to Chronicles432. A runtime failure
 * is printed once per label and then answered with the non-protecting result.
 */
package com.talvalor.ouvinte.flesh;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class SceneIsolation49 {
    /**
     * Blocks around a protected player inside which a Listener position counts as blocked; it is
     * compared squared, so 64 becomes 4096.
     */
    public static final double QUIET_RADIUS = 64.0;
    /**
     * Grace length in game ticks after a player's last tick inside a scene.
     */
    public static final long EXIT_REST = 120L;

    /**
     * Key in the player data under which playerTick stores the grace deadline.
     */
    private static final String UNTIL = "sceneIsolation49Until";
    /**
     * Labels already printed by report, so each failing label is logged at most once per run.
     */
    private static final Set<String> REPORTED = new HashSet<>();

    private static Object level(Object value) {
        return Reflect.call(value, "m_9236_|level");
    }

    private static boolean client(Object level) {
        return Boolean.TRUE.equals(Reflect.field(level, "f_46443_|isClientSide"));
    }

    private static long now(Object level) {
        return ((Number) Reflect.call(level, "m_46467_|getGameTime")).longValue();
    }

    /**
     * Axis 0 selects X, axis 1 selects Y, and any other value selects Z.
     */
    private static double xyz(Object entity, int axis) {
        return ((Number) Reflect.call(entity, axis == 0
                ? "m_20185_|getX"
                : axis == 1
                ? "m_20186_|getY"
                : "m_20189_|getZ")).doubleValue();
    }

    private static String dimension(Object entity) {
        Object key = Reflect.call(entity, "m_46472_|dimension");
        Object location = Reflect.call(key, "m_135782_|location");
        return location.toString();
    }

    private static boolean player(Object value) {
        return value != null && Reflect.type("net.minecraft.server.level.ServerPlayer")
                .isInstance(value);
    }

    private static boolean privateDimension(Object entity) {
        String dimension = dimension(entity);
        // Five fixed dimension ids count as private; the result then passes through EyeVillage417
        // and LunarIntegration428, either of which can change it.
        boolean result = "ouvinte:house_loop".equals(dimension)
                || "ouvinte:ashen_garden".equals(dimension)
                || "ouvinte:high_heaven".equals(dimension)
                || "ouvinte:ashen_hell".equals(dimension)
                || "ouvinte:drowned_expanse".equals(dimension);
        result = LunarIntegration428.isolated(EyeVillage417.isolated(result, entity), entity);
        return result;
    }

    private static boolean scene(Object entity) {
        Object level = level(entity);
        // The checks short-circuit in order, so the coordinate lookups for caves and the abyss
        // only run when every earlier check fails.
        boolean result = privateDimension(level)
                || HouseLoop47.active(entity)
                || AshenGarden47.active(entity)
                || AshenGarden47.isolated49(entity)
                || CastleWorld56.inCastle(entity)
                || NaturalCave48.contains(level, xyz(entity, 0), xyz(entity, 1), xyz(entity, 2))
                || AbyssEntrance54.inside(level, xyz(entity, 0), xyz(entity, 1), xyz(entity, 2));
        // EyeVillage417 receives the combined result and decides the final answer.
        result = EyeVillage417.protectedScene(result, entity);
        return result;
    }

    public static void playerTick(Object player) {
        try {
            // Only server-side players are stamped; anything else returns at once.
            if (!player(player) || client(level(player))) return;
            if (scene(player)) {
                Object data = FleshJourney.data(player);
                // The deadline is rewritten on every tick in a scene, so it runs out EXIT_REST
                // ticks after the last such tick: a last scene tick at 1000 stores 1120.
                Reflect.call(data, "m_128356_|putLong", UNTIL,
                        now(level(player)) + EXIT_REST);
            }
        } catch (RuntimeException error) {
            report("player grace", error);
        }
    }

    public static boolean protectedPlayer(Object player) {
        try {
            if (!player(player) || client(level(player))) return false;
            if (scene(player)) return true;
            Object data = FleshJourney.data(player);
            long until = ((Number) Reflect.call(data, "m_128454_|getLong",
                    UNTIL)).longValue();
            long remaining = until - now(level(player));
            // The remaining time must lie in (0, EXIT_REST]. With until 1120, game time 1050
            // leaves 70 and the player is protected, while 1120 leaves 0 and they are not. A
            // deadline more than 120 ticks ahead is not honoured.
            return remaining > 0L && remaining <= EXIT_REST;
        } catch (RuntimeException error) {
            report("player guard", error);
            return false;
        }
    }

    public static boolean spawnAllowed(Object player) {
        return !protectedPlayer(player);
    }

    public static Object filterTarget(Object value) {
        return protectedPlayer(value) ? null : value;
    }

    public static boolean listener(Object entity) {
        // Walks the class chain comparing names, so subclasses of ListenerEntity also match
        // without the class being referenced directly.
        if (entity == null) return false;
        for (Class<?> type = entity.getClass(); type != null;
             type = type.getSuperclass()) {
            if (type.getName().equals(
                    "com.talvalor.ouvinte.entity.ListenerEntity")) return true;
        }
        return false;
    }

    public static boolean listenerBlockedBase432(Object entity, Object level, double x,
                                                 double y, double z) {
        // Non-Listeners and client levels are never blocked.
        if (!listener(entity) || client(level)) return false;
        if (privateDimension(level) || CastleWorld56.contains(level, x, y, z)
                || NaturalCave48.contains(level, x, y, z)
                || AbyssEntrance54.inside(level, x, y, z)) return true;
        for (Object player : (List<?>) Reflect.call(level, "m_6907_|players")) {
            double dx = x - xyz(player, 0);
            double dy = y - xyz(player, 1);
            double dz = z - xyz(player, 2);
            // The squared distance is tested before protectedPlayer, so only nearby players get
            // the scene check: an offset of 30, 40, 0 gives 2500, which is at most 4096 and
            // counts.
            if (dx * dx + dy * dy + dz * dz <= QUIET_RADIUS * QUIET_RADIUS
                    && protectedPlayer(player)) return true;
        }
        return false;
    }

    public static boolean listenerTickBase432(Object listener) {
        try {
            if (!listener(listener) || client(level(listener))) return false;
            Object target = Reflect.call(listener, "m_5448_|getTarget");
            // Goes on to removal when the current target is protected or the Listener's own
            // position is blocked; this goes through the public listenerBlocked, so Chronicles432
            // decides the block.
            if (!protectedPlayer(target) && !listenerBlocked(listener, level(listener),
                    xyz(listener, 0), xyz(listener, 1), xyz(listener, 2))) {
                return false;
            }
            // Clears the target, stops navigation and zeroes motion, then discards the entity;
            // returning true tells callers the Listener was removed.
            Reflect.call(listener, "m_6710_|setTarget", new Object[]{null});
            Reflect.call(Reflect.call(listener, "m_21573_|getNavigation"),
                    "m_26573_|stop");
            Reflect.call(listener, "m_20334_|setDeltaMovement", 0.0, 0.0, 0.0);
            Reflect.call(listener, "m_146870_|discard");
            return true;
        } catch (RuntimeException error) {
            report("Listener tick", error);
            return false;
        }
    }

    public static boolean allowAttackBase432(Object attacker, Object target) {
        if (protectedPlayer(target)) return false;
        // Refuses an attack on a protected target; otherwise it runs the attacker's listenerTick,
        // which can discard the attacker, and allows the attack only if that did not happen.
        return !listenerTick(attacker);
    }

    private static void report(String label, RuntimeException error) {
        if (REPORTED.add(label)) {
            System.err.println("[Ouvinte 4.9 isolation] " + label + ": " + error);
        }
    }

    private SceneIsolation49() {}

    // Public entry points route through Chronicles432.
    public static boolean listenerTick(Object listener) {
        return Chronicles432.isolationTick(listener);
    }

    public static boolean listenerBlocked(Object entity, Object level, double x,
                                          double y, double z) {
        return Chronicles432.isolationBlocked(entity, level, x, y, z);
    }

    public static boolean allowAttack(Object attacker, Object target) {
        return Chronicles432.allowAttack(attacker, target);
    }
}
