/*
 * Manages one mimic "double" per player inside the ouvinte:house_loop dimension, linked both ways:
 * the entity's persistent data carries a mark flag and its owner's UUID, while the player's
 * FleshJourney data stores the entity's UUID under KEY. spawn creates the double and writes both
 * links; tick, driven per player, finds it through the stored UUID, holds it still facing the
 * player and periodically re-sends a signal; cleanup discards it and clears the player's record.
 * ai runs on the entity side and discards any double whose owner link no longer checks out in both
 * directions.
 */
package com.talvalor.ouvinte.flesh;

import java.util.List;
import java.util.UUID;

public final class DreamDouble47 {
    private static final String KEY = "houseLoop47Double";
    private static final String MARK = "horrorDouble47";
    private static final String OWNER = "horrorDouble47Owner";

    private DreamDouble47() {
    }

    // Keeps a marked double frozen while its owner is alive in the house loop; otherwise discards it.
    public static boolean ai(Object self) {
        // A true from ReturnHome418.hold ends the method with true before any of the double's own
        // checks.
        if (ReturnHome418.hold(self)) return true;

        var tag = Reflect.call(self, "getPersistentData");
        // Unmarked entities return false so ordinary mimics are not touched here.
        if (!(Boolean) Reflect.call(tag, "m_128471_|getBoolean", MARK)) return false;

        var level = Reflect.call(self, "m_9236_|level");
        Object owner = null;
        var selected = (String) Reflect.call(tag, "m_128461_|getString", OWNER);
        // The owner is searched only among this level's players when it is the house loop;
        // elsewhere owner stays null and the double is discarded.
        if (dimension(level).equals("ouvinte:house_loop")) {
            for (var player : (List<?>) Reflect.call(level, "m_6907_|players")) {
                if (!Reflect.call(player, "m_20148_|getUUID").toString().equals(selected)) continue;
                owner = player;
                break;
            }
        }
        // The final check requires the owner's stored KEY to name this very entity, so an older
        // double whose record was overwritten by a later spawn removes itself.
        if (owner == null || !(Boolean) Reflect.call(owner, "m_6084_|isAlive")
            || !HouseLoop47.active(owner)
            || !Reflect.call(self, "m_20148_|getUUID").toString()
                .equals(Reflect.call(FleshJourney.data(owner), "m_128461_|getString", KEY))) {
            Reflect.call(self, "m_146870_|discard");
            return true;
        }
        // Target, motion and navigation are reset on every call, so the double stands still even
        // if its own goals ran.
        age(self, 239);
        Reflect.call(self, "m_6710_|setTarget", new Object[]{null});
        Reflect.call(self, "m_20334_|setDeltaMovement", 0.0, 0.0, 0.0);
        Reflect.call(Reflect.call(self, "m_21573_|getNavigation"), "m_26573_|stop");
        return true;
    }

    public static void spawn(Object player, Object level, double x, double y, double z) {
        if (WorldPeace452.suppress(player)) return;
        // cleanup runs before the dimension check, so a spawn outside the house loop still removes
        // any previous double and its record.
        cleanup(player);
        if (!dimension(level).equals("ouvinte:house_loop")) return;

        var type = Reflect.call(Reflect.call(
            Reflect.stat("com.talvalor.ouvinte.Content", "PLAYER_MIMIC"), "get"), "m_20615_|create", level);
        if (type == null) return;
        Reflect.call(type, "imitate", player, player);
        Reflect.call(Reflect.call(type, "getPersistentData"), "m_128379_|putBoolean", MARK, true);
        Reflect.call(Reflect.call(type, "getPersistentData"), "m_128359_|putString", OWNER,
            Reflect.call(player, "m_20148_|getUUID").toString());
        Reflect.call(type, "m_7678_|moveTo", x, y, z, 180.0F, 0.0F);
        Reflect.call(type, "m_20331_|setInvulnerable", true);
        Reflect.call(type, "m_21530_|setPersistenceRequired");
        Reflect.call(type, "m_20225_|setSilent", true);
        Reflect.call(type, "m_20340_|setCustomNameVisible", false);
        age(type, 239);
        // If the level rejects the entity, no UUID is recorded and no signal is sent, leaving the
        // player with no double.
        if (!(Boolean) Reflect.call(level, "m_7967_|addFreshEntity", type)) return;
        Reflect.call(FleshJourney.data(player), "m_128359_|putString", KEY,
            Reflect.call(type, "m_20148_|getUUID").toString());
        HorrorSignals47.send(player, 7, 600, ((Number) Reflect.call(type, "m_19879_|getId")).intValue());
    }

    public static void tick(Object player) {
        if (WorldPeace452.suppress(player)) return;
        var double_ = resolve(player);
        if (double_ == null) return;
        var level = Reflect.call(player, "m_9236_|level");
        // Leaving the house loop or dying removes the double through cleanup.
        if (!dimension(level).equals("ouvinte:house_loop")
            || !(Boolean) Reflect.call(player, "m_6084_|isAlive")) {
            cleanup(player);
            return;
        }

        age(double_, 239);
        Reflect.call(double_, "m_20334_|setDeltaMovement", 0.0, 0.0, 0.0);
        Reflect.call(Reflect.call(double_, "m_21573_|getNavigation"), "m_26573_|stop");
        Reflect.call(Reflect.call(double_, "m_21563_|getLookControl"), "m_24960_|setLookAt", player, 6.0F, 6.0F);
        // The signal fires only on game times divisible by 80, e.g. 160 sends and 161 returns
        // early.
        if (((Number) Reflect.call(level, "m_46467_|getGameTime")).longValue() % 80L != 0L) return;

        HorrorSignals47.send(player, 7, 160, ((Number) Reflect.call(double_, "m_19879_|getId")).intValue());
    }

    public static void cleanup(Object player) {
        var double_ = resolve(player);
        if (double_ != null) Reflect.call(double_, "m_146870_|discard");
        // The key is removed even when resolve found no entity, so an unresolvable record does not
        // linger.
        Reflect.call(FleshJourney.data(player), "m_128473_|remove", KEY);
    }

    private static Object resolve(Object player) {
        var value = (String) Reflect.call(FleshJourney.data(player), "m_128461_|getString", KEY);
        // An empty record or a malformed UUID yields null instead of an exception.
        if (value.isEmpty()) return null;
        UUID id;
        try {
            id = UUID.fromString(value);
        } catch (IllegalArgumentException ex) {
            return null;
        }
        // The house-loop level is fetched from the server rather than the player's current level,
        // so the double is still found after the player has left that dimension.
        var server = Reflect.call(Reflect.call(player, "m_9236_|level"), "m_7654_|getServer");
        var dimension = Reflect.stat("net.minecraft.core.registries.Registries", "f_256858_|DIMENSION");
        var level = Reflect.staticCall("net.minecraft.resources.ResourceKey", "m_135785_|create",
            dimension, Reflect.resource("ouvinte:house_loop"));
        level = Reflect.call(server, "m_129880_|getLevel", level);
        return level == null ? null : Reflect.call(level, "m_8791_|getEntity", id);
    }

    private static void age(Object entity, int value) {
        Reflect.call(Reflect.field(entity, "f_19804_|entityData"), "m_135381_|set",
            Reflect.stat("com.talvalor.ouvinte.entity.PlayerMimicEntity", "AGE"), value);
    }

    private static String dimension(Object level) {
        // Yields the dimension id as "namespace:path", the form compared against
        // "ouvinte:house_loop".
        return Reflect.call(Reflect.call(level, "m_46472_|dimension"), "m_135782_|location").toString();
    }
}
