/*
 * Hands ownership of a shared AshenGarden47 scene to another eligible player when the owner is
 * missing or about to leave. owner receives the current owner and looks for a successor only when
 * that owner is null on the server. beforeDetach runs for a departing player who owns a natural
 * garden scene and passes ownership on before they go. successor picks the first eligible player
 * in the level's list, and adopt gives that player a garden tag and makes them the scene owner,
 * saving both.
 */
package com.talvalor.ouvinte.flesh;

import java.util.ArrayList;
import java.util.List;

public final class SharedGarden430 {
    private static Object garden(String name, Object... values) {
        return EventAccess430.call("AshenGarden47", name, values);
    }

    private static List<Object> players(Object level) {
        // Returns a copy of the level's player list for iteration.
        return new ArrayList<>((List<?>) Reflect.call(level, "m_6907_|players"));
    }

    static boolean canHandoff(int phase, boolean closed, boolean complete,
                              String owner) {
        // Handoff needs phase 0 to 3, a scene neither closed nor complete, and a recorded owner:
        // phase 4 or an empty owner returns false.
        if (phase < 0 || phase > 3 || closed || complete || owner.isEmpty()) {
            return false;
        }
        return true;
    }

    private static Object successor(Object level, Object scene, Object exclude) {
        if (!canHandoff(EventAccess430.integer(scene, "phase"),
                EventAccess430.flag(scene, "closed49"),
                EventAccess430.flag(scene, "complete"),
                EventAccess430.string(scene, "owner"))) {
            return null;
        }
        int[] anchor = (int[]) garden("anchorTag", scene);
        for (Object player : players(level)) {
            // Skips the excluded player, the recorded owner, and any dead, spectating, creative or
            // sleeping player.
            if (player == exclude
                    || EventAccess430.id(player).equals(
                    EventAccess430.string(scene, "owner"))
                    || !EventAccess430.alive(player)
                    || EventAccess430.spectator(player)
                    || EventAccess430.creative(player)
                    || Boolean.TRUE.equals(Reflect.call(player,
                    "m_5803_|isSleeping"))) continue;
            // A candidate must also be inside the garden at the scene anchor and not active in a
            // HouseLoop47 or EyeVillage417 scene.
            if (!Boolean.TRUE.equals(garden("inside", level, player, anchor))
                    || HouseLoop47.active(player)
                    || EyeVillage417.active(player)) continue;
            return player;
        }
        return null;
    }

    private static Object adopt(Object level, Object scene, Object player) {
        Object tag = garden("tag");
        int[] anchor = (int[]) garden("anchorTag", scene);
        // The new tag marks the player as active in a natural garden, keyed and positioned at the
        // scene anchor.
        EventAccess430.put(tag, "natural48", true);
        EventAccess430.put(tag, "active", true);
        EventAccess430.put(tag, "cave",
                (String) garden("key", new Object[]{anchor}));
        EventAccess430.put(tag, "cx", anchor[0]);
        EventAccess430.put(tag, "cy", anchor[1]);
        EventAccess430.put(tag, "cz", anchor[2]);
        garden("save", player, tag);
        EventAccess430.put(scene, "owner", EventAccess430.id(player));
        // In phase 3 the scene's shadow flag is cleared when ownership changes.
        if (EventAccess430.integer(scene, "phase") == 3) {
            EventAccess430.put(scene, "shadow", false);
        }
        garden("saveScene", level, scene);
        return player;
    }

    public static Object owner(Object owner, Object level, Object scene) {
        // An existing owner, or any call on the client, is returned unchanged; with no successor
        // the result is null.
        if (owner != null || EventAccess430.client(level)) return owner;
        Object successor = successor(level, scene, null);
        return successor == null ? null : adopt(level, scene, successor);
    }

    public static void beforeDetach(Object player) {
        if (EventAccess430.client(EventAccess430.level(player))) return;
        Object tag = garden("n", player);
        if (!EventAccess430.flag(tag, "active")
                || !EventAccess430.flag(tag, "natural48")) return;
        Object overworld = HouseLoop47.sceneLevel(player,
                "minecraft:overworld");
        if (overworld == null) return;
        int[] anchor = (int[]) garden("anchorTag", tag);
        Object scene = garden("scene", overworld, anchor, false);
        // Acts only when the departing player is the scene's recorded owner.
        if (!EventAccess430.id(player).equals(EventAccess430.string(scene, "owner"))) {
            return;
        }
        // The departing player is excluded so that ownership cannot pass back to them.
        Object successor = successor(overworld, scene, player);
        if (successor != null) adopt(overworld, scene, successor);
    }

    private SharedGarden430() {}
}
