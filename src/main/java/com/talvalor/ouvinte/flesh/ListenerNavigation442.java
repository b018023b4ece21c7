/*
 * Drives a listener mob toward a player with the mob's own pathfinder and watches whether it makes
 * progress. Each mob has a Route record in a weak map, which remembers the last progress point,
 * the goal of the last repath and the repath and detour deadlines. When the mob is in a special
 * state, or after a failed check, move hands off to pursuePositionBase442. A mob that has stalled
 * for more than 40 ticks is sent on one of six detour paths. Nearby wooden doors are opened every
 * 8 ticks.
 */
package com.talvalor.ouvinte.flesh;

import java.util.Map;
import java.util.WeakHashMap;

/** Per-listener path watchdog that re-paths or detours when the mob stops making progress. */
public final class ListenerNavigation442 {
    /**
     * next is the earliest repath tick, progressTick is the last tick the mob moved, x and z are
     * where it moved to, gx, gy and gz are the last goal, and ready marks the one-time navigator
     * setup.
     */
    static final class Route { long next, progressTick, detourUntil; double x, z, gx, gy, gz; boolean ready; }
    /**
     * Weak keys let a Route be dropped once its mob is no longer referenced elsewhere.
     */
    static final Map<Object, Route> ROUTES = new WeakHashMap<>();

    static double axis(Object target, int index) {
        // Index 0, 1 or 2 selects the x, y or z field of the target.
        return ((Number) Reflect.field(target, new String[]{"f_82479_|x", "f_82480_|y", "f_82481_|z"}[index])).doubleValue();
    }

    public static boolean move(Object listener, Object player, double amount) {
        if (!Double.isFinite(amount) || amount <= 0.0D) return false;
        // Any mode other than 0, or a ceiling, frozen or banishing state, skips the path watchdog
        // and uses the base pursuit directly.
        if (!Integer.valueOf(0).equals(Chronicles432.c(listener, "mode")) || Boolean.TRUE.equals(Chronicles432.c(listener, "ceiling")) || Boolean.TRUE.equals(Chronicles432.c(listener, "frozen")) || Boolean.TRUE.equals(Chronicles432.c(listener, "banishing"))) return Boolean.TRUE.equals(Chronicles432.c(listener, "pursuePositionBase442", player, amount));
        double x = axis(player, 0), y = axis(player, 1), z = axis(player, 2); if (!Double.isFinite(x + y + z)) return false;
        Object nav = Chronicles432.c(listener, "m_21573_|getNavigation"); Route route = ROUTES.computeIfAbsent(listener, key -> new Route()); long now = Chronicles432.now(listener);
        double sx = Chronicles432.xyz(listener, 0), sz = Chronicles432.xyz(listener, 2);
        if (!route.ready) {
            Chronicles432.c(nav, "m_26477_|setCanOpenDoors", true);
            Chronicles432.c(nav, "m_148214_|setCanPassDoors", true);
            Chronicles432.c(nav, "m_7008_|setCanFloat", true);
            route.ready = true; route.progressTick = now; route.x = sx; route.z = sz;
        }
        // Counts as progress only when the mob has moved more than 0.75 blocks since the last
        // progress point.
        if (Math.hypot(sx - route.x, sz - route.z) > 0.75D) { route.progressTick = now; route.x = sx; route.z = sz; }
        boolean stuck = now - route.progressTick > 40, moving = !Boolean.TRUE.equals(Chronicles432.c(nav, "m_26571_|isDone"));
        openDoor(listener, nav);
        // Keep the current path while a detour runs or the goal has barely moved.
        if (moving && !stuck && (now < route.detourUntil || now < route.next && Math.hypot(x - route.gx, z - route.gz) < 2.5D && Math.abs(y - route.gy) < 1.5D)) {
            Chronicles432.c(nav, "m_26517_|setSpeedModifier", amount); return true;
        }
        route.next = now + 12; route.gx = x; route.gy = y; route.gz = z;
        boolean primary = Boolean.TRUE.equals(Chronicles432.c(listener, "pursuePositionBase442", player, amount));
        Object path = Chronicles432.c(nav, "m_26570_|getPath"); boolean usable = path != null && Boolean.TRUE.equals(Chronicles432.c(path, "m_77403_|canReach"));
        // The base pursuit's result stands only when the mob is not stuck and the new path can
        // reach the goal.
        if (!stuck && primary && usable) return true;
        double direction = Math.atan2(z - sz, x - sx);
        // Tries four goals 2 blocks off the player along each axis, then two points 4 blocks from
        // the mob at plus and minus 1.2 radians from the direction to the player.
        for (double[] route2 : new double[][]{{x + 2, y, z}, {x - 2, y, z}, {x, y, z + 2}, {x, y, z - 2}, {sx + Math.cos(direction + 1.2D) * 4, Chronicles432.xyz(listener, 1), sz + Math.sin(direction + 1.2D) * 4}, {sx + Math.cos(direction - 1.2D) * 4, Chronicles432.xyz(listener, 1), sz + Math.sin(direction - 1.2D) * 4}}) {
            Object goal = EyeVillage417.pos((int) Math.floor(route2[0]), (int) Math.floor(route2[1]), (int) Math.floor(route2[2]));
            if (!Boolean.TRUE.equals(Chronicles432.c(Chronicles432.world(listener), "m_46805_|hasChunkAt", goal))) continue;
            Object candidate = Chronicles432.c(nav, "m_7864_|createPath", goal, 0);
            // A detour holds the path for 32 ticks and resets the progress clock.
            if (candidate != null && Boolean.TRUE.equals(Chronicles432.c(candidate, "m_77403_|canReach")) && Boolean.TRUE.equals(Chronicles432.c(nav, "m_26536_|moveTo", candidate, amount))) { route.detourUntil = now + 32; route.progressTick = now; route.x = sx; route.z = sz; return true; }
        }
        return primary;
    }

    static void openDoor(Object listener, Object nav) {
        // Runs only on game ticks divisible by 8, then scans the 3 by 3 columns at the mob's feet
        // level.
        if (Chronicles432.now(listener) % 8L != 0L) return;
        int cx = (int) Math.floor(Chronicles432.xyz(listener, 0)), y = (int) Math.floor(Chronicles432.xyz(listener, 1)), cz = (int) Math.floor(Chronicles432.xyz(listener, 2)); Object level = Chronicles432.world(listener);
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
            Object pos = EyeVillage417.pos(cx + dx, y, cz + dz); if (!Boolean.TRUE.equals(Chronicles432.c(level, "m_46805_|hasChunkAt", pos))) continue;
            Object state = Chronicles432.c(level, "m_8055_|getBlockState", pos); String text = String.valueOf(state);
            // Matches closed doors by the text of the block state and excludes iron doors and
            // trapdoors; setOpen is then called only if the block's class is DoorBlock.
            if (text.contains("_door") && !text.contains("iron_door") && !text.contains("trapdoor") && text.contains("open=false")) {
                Object block = Chronicles432.c(state, "m_60734_|getBlock"); if (block.getClass().getSimpleName().equals("DoorBlock")) Chronicles432.c(block, "m_153165_|setOpen", listener, level, state, pos, true);
            }
        }
    }
}
