/*
 * Lights the spot at a server player's head, or else at their feet, while they hold the pulse
 * lantern, and keeps that light alive by rescheduling its block tick. When a scheduled tick
 * reaches expire and no living holder still wants that exact spot, the light is removed.
 * inventoryTick refreshes the light every fourth tick. use also shows a distance hint, plays a
 * heartbeat with a ring of red particles, makes nearby mod entities glow and grants an
 * advancement, behind a 40-tick cooldown. Every game call goes through Reflect, several lookups
 * are cached in static fields, and each failing feature is logged only once.
 */
package com.talvalor.ouvinte.flesh;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Luz por bloco colocada acima do jogador ou na sua posição enquanto ele segura a lanterna;
 * o bloco de luz expira sozinho quando deixa de ser renovado.
 */
public final class PulseLanternLogic {
    /**
     * Delay in ticks before a placed light's next scheduled tick; inventoryTick calls illuminate
     * every 4 ticks, which is shorter than this.
     */
    private static final int LIGHT_TICK = 6;
    /**
     * Feature names already logged; report prints only the first failure under each name for the
     * life of the process.
     */
    private static final Set<String> REPORTED = new HashSet<>();
    /**
     * Lazy caches where null means not looked up yet; airState is filled by removeLight, the
     * others by their accessors below.
     */
    private static Object lanternItem, lightBlock, lightState, airState;

    /**
     * Fetches an entry by resource location from the named ForgeRegistries registry, such as
     * ITEMS, BLOCKS or MOB_EFFECTS.
     */
    private static Object registry(String registry, String location) {
        return Reflect.call(Reflect.stat("net.minecraftforge.registries.ForgeRegistries", registry),
                "getValue", Reflect.resource(location));
    }

    private static Object lantern() {
        if (lanternItem == null) lanternItem = registry("ITEMS", "ouvinte:pulse_lantern");
        return lanternItem;
    }

    private static Object light() {
        if (lightBlock == null) lightBlock = registry("BLOCKS", "ouvinte:pulse_light");
        return lightBlock;
    }

    private static Object lightState() {
        if (lightState == null) lightState = Reflect.call(light(), "m_49966_|defaultBlockState");
        return lightState;
    }

    /**
     * A state counts as this class's light only when it belongs to the lantern light block;
     * placement, renewal and removal all rely on this test.
     */
    private static boolean ownLight(Object state) {
        return (Boolean) Reflect.call(state, "m_60713_|is", light());
    }

    private static boolean alive(Object e) {
        return (Boolean) Reflect.call(e, "m_6084_|isAlive")
            && !(Boolean) Reflect.call(e, "m_5833_|isSpectator");
    }

    /**
     * Checks the main hand, then the offhand, comparing each stack's item to the lantern by
     * identity.
     */
    private static boolean held(Object player) {
        for (String n : new String[]{"m_21205_|getMainHandItem", "m_21206_|getOffhandItem"}) {
            if (Reflect.call(Reflect.call(player, n), "m_41720_|getItem") == lantern()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The spot above the block position is tried before the position itself. A spot qualifies when
     * it is air or already holds this light, and its fluid state is empty. Because an existing
     * light counts, a player standing still keeps getting the same spot back, which is what lets
     * expire match it. Returns null when both spots are blocked or wet.
     */
    private static Object desiredPosition(Object level, Object player) {
        Object chest = Reflect.call(player, "m_20183_|blockPosition");
        Object head = Reflect.call(chest, "m_7494_|above");
        for (Object pos : new Object[]{head, chest}) {
            Object state = Reflect.call(level, "m_8055_|getBlockState", pos);
            boolean replaceable = ownLight(state)
                || (Boolean) Reflect.call(state, "m_60795_|isAir");
            if (replaceable && (Boolean) Reflect.call(Reflect.call(level, "m_6425_|getFluidState", pos),
                    "m_76178_|isEmpty")) return pos;
        }
        return null;
    }

    private static void illuminate(Object level, Object player) {
        Object pos = desiredPosition(level, player);
        if (pos == null) return;
        Object old = Reflect.call(level, "m_8055_|getBlockState", pos);
        // Skipping setBlock when the light is already present avoids a block update on every
        // refresh; only the tick is renewed.
        if (!ownLight(old)) {
            Reflect.call(level, "m_7731_|setBlock", pos, lightState(), 3);
        }
        Reflect.call(level, "m_186460_|scheduleTick", pos, light(), LIGHT_TICK);
    }

    /**
     * Runs only for living, non-spectator server players, only for the selected stack or the exact
     * offhand stack, and only on ticks divisible by 4. For example, tickCount 8 lights and
     * tickCount 9 is skipped.
     */
    public static void inventoryTick(Object stack, Object level, Object entity, int slot, boolean selected) {
        try {
            if (!Reflect.type("net.minecraft.server.level.ServerPlayer").isInstance(entity)
                || !alive(entity)) return;
            // Without this check a lantern sitting anywhere else in the inventory would also
            // produce light.
            if (!selected && Reflect.call(entity, "m_21206_|getOffhandItem") != stack) return;
            if (((Number) Reflect.field(entity, "f_19797_|tickCount")).intValue() % 4 != 0) return;
            illuminate(level, entity);
        } catch (Throwable e) {
            report("light", e);
        }
    }

    /**
     * Renova a luz enquanto algum jogador vivo segura a lanterna nesta posição; caso contrário a remove.
     */
    public static void expire(Object level, Object position) {
        try {
            Object state = Reflect.call(level, "m_8055_|getBlockState", position);
            // A tick for a position whose light was already replaced does nothing.
            if (!ownLight(state)) return;
            // The first living player who holds a lantern and whose desired spot equals this
            // position renews the light. If a player moves to a new spot, the old light falls
            // through to removal.
            for (Object player : (List<?>) Reflect.call(level, "m_6907_|players")) {
                if (!alive(player) || !held(player) || !position.equals(desiredPosition(level, player))) {
                    continue;
                }
                Reflect.call(level, "m_186460_|scheduleTick", position, light(), LIGHT_TICK);
                return;
            }
            removeLight(level, position);
        } catch (Throwable e) {
            // Even after an error the light is removed, so a failure cannot leave a light in
            // place; a second failure is ignored.
            report("expiry", e);
            try {
                removeLight(level, position);
            } catch (Throwable ignored) {}
        }
    }

    private static void removeLight(Object level, Object position) {
        // Re-checks ownership so that a block placed there in the meantime is never overwritten.
        if (!ownLight(Reflect.call(level, "m_8055_|getBlockState", position))) return;
        if (airState == null) {
            airState = Reflect.call(registry("BLOCKS", "minecraft:air"), "m_49966_|defaultBlockState");
        }
        Object fluid = Reflect.call(level, "m_6425_|getFluidState", position);
        // A position that still reports a fluid gets water's default state rather than air.
        Object replacement = (Boolean) Reflect.call(fluid, "m_76178_|isEmpty")
            ? airState
            : Reflect.call(registry("BLOCKS", "minecraft:water"), "m_49966_|defaultBlockState");
        Reflect.call(level, "m_7731_|setBlock", position, replacement, 3);
    }

    public static Object use(Object level, Object player, Object hand) {
        Object stack = Reflect.call(player, "m_21120_|getItemInHand", hand);
        // On the client, or for a non-server player, this returns at once with a success result
        // and does nothing else.
        boolean remote = (Boolean) Reflect.field(level, "f_46443_|isClientSide");
        if (remote || !Reflect.type("net.minecraft.server.level.ServerPlayer").isInstance(player)) {
            return Reflect.staticCall("net.minecraft.world.InteractionResultHolder",
                "m_19092_|sidedSuccess", stack, remote);
        }
        try {
            Object cooldowns = Reflect.call(player, "m_36335_|getCooldowns");
            Object item = Reflect.call(stack, "m_41720_|getItem");
            // While the item is on cooldown the use still reports success but does nothing, so
            // repeated clicks within 40 ticks are ignored.
            if ((Boolean) Reflect.call(cooldowns, "m_41519_|isOnCooldown", item)) {
                return Reflect.staticCall("net.minecraft.world.InteractionResultHolder",
                    "m_19092_|sidedSuccess", stack, remote);
            }
            illuminate(level, player);
            Reflect.call(cooldowns, "m_41524_|addCooldown", item, 40);
            // guide has no try of its own, so if it throws, the outer catch reports "use" and the
            // next three steps are skipped. Those three each catch their own errors, so one of
            // them failing does not stop the others.
            guide(level, player);
            try { pulse(level, player); } catch (Throwable error) { report("pulse", error); }
            try { reveal(level, player); } catch (Throwable error) { report("reveal", error); }
            try {
                FleshJourney.command(player, "advancement grant @s only ouvinte:flesh/pulse_lantern");
            } catch (Throwable error) { report("advancement", error); }
        } catch (Throwable e) {
            report("use", e);
        }
        return Reflect.staticCall("net.minecraft.world.InteractionResultHolder",
            "m_19092_|sidedSuccess", stack, remote);
    }

    /**
     * Outside the consumed world only the no_pulse message is shown. Inside it, redChoice 1 points
     * to (192, 67, 200) as the exit, and any other value points to the heart at (0, 26, 0). For
     * example, a non-red player at (0, 26, 40) gets dx 0, dy 0, dz -40, so the distance is 40.
     */
    private static void guide(Object level, Object player) {
        String dimension = Reflect.call(Reflect.call(level, "m_46472_|dimension"), "m_135782_|location").toString();
        if (!dimension.equals("ouvinte:consumed_world")) {
            message(player, "message.ouvinte.pulse_lantern.no_pulse");
            return;
        }
        boolean red = ((Integer) Reflect.call(FleshJourney.data(player), "m_128451_|getInt", "redChoice")) == 1;
        double x = number(player, "m_20185_|getX"), y = number(player, "m_20186_|getY"),
            z = number(player, "m_20189_|getZ");
        double dx = (red ? 192 : 0) - x, dy = (red ? 67 : 26) - y, dz = (red ? 200 : 0) - z;
        int distance = (int) Math.round(Math.sqrt(dx * dx + dy * dy + dz * dz));
        // The message arguments are the rounded straight-line distance followed by the target's x,
        // y and z.
        message(player, red ? "message.ouvinte.pulse_lantern.exit" : "message.ouvinte.pulse_lantern.heart",
            distance, red ? 192 : 0, red ? 67 : 26, red ? 200 : 0);
    }

    private static double number(Object entity, String name) {
        return ((Number) Reflect.call(entity, name)).doubleValue();
    }

    private static void message(Object player, String key, Object... args) {
        Object text = Reflect.staticCall("com.talvalor.ouvinte.Text", "tr", player, key, args);
        // Passing true shows the text as an overlay message rather than in chat.
        Reflect.call(player, "m_5661_|displayClientMessage", text, true);
    }

    /**
     * The heartbeat is played with playNotifySound at volume 0.55 and pitch 1.1. Then 16 red dust
     * bursts are spaced 22.5 degrees apart on a circle of radius 1.8, drawn 0.9 above the player's
     * Y.
     */
    private static void pulse(Object level, Object player) {
        Object sound = Reflect.staticCall("com.talvalor.ouvinte.Content", "sound", "heartbeat");
        Object source = Reflect.stat("net.minecraft.sounds.SoundSource", "PLAYERS");
        Reflect.call(player, "m_6330_|playNotifySound", sound, source, 0.55F, 1.1F);
        Object red = Reflect.make("org.joml.Vector3f", 0.95F, 0.12F, 0.12F);
        Object particle = Reflect.make("net.minecraft.core.particles.DustParticleOptions", red, 1.0F);
        double x = number(player, "m_20185_|getX"), y = number(player, "m_20186_|getY") + 0.9,
            z = number(player, "m_20189_|getZ");
        for (int i = 0; i < 16; i++) {
            // For example, i = 4 gives an angle of pi/2, so that point sits 1.8 blocks along +z
            // from the player.
            double angle = i * Math.PI / 8.0;
            Reflect.call(level, "m_8767_|sendParticles", particle, x + Math.cos(angle) * 1.8, y,
                z + Math.sin(angle) * 1.8, 2, 0.06, 0.06, 0.06, 0.0);
        }
    }

    private static void reveal(Object level, Object player) {
        // The player's bounding box is grown by 12 blocks on every side.
        Object box = Reflect.call(Reflect.call(player, "m_20191_|getBoundingBox"), "m_82400_|inflate", 12.0);
        Object glow = registry("MOB_EFFECTS", "minecraft:glowing");
        Object entityTypes = Reflect.stat("net.minecraftforge.registries.ForgeRegistries", "ENTITY_TYPES");
        for (Object entity : (List<?>) Reflect.call(level, "m_45976_|getEntitiesOfClass",
                Reflect.type("net.minecraft.world.entity.LivingEntity"), box)) {
            Object id = Reflect.call(entityTypes, "getKey", Reflect.call(entity, "m_6095_|getType"));
            // Only entity types in the ouvinte namespace qualify; a null key becomes the string
            // "null" and is skipped.
            if (!String.valueOf(id).startsWith("ouvinte:")
                || (Boolean) Reflect.call(entity, "m_5833_|isSpectator")) continue;
            // Glowing lasts 60 ticks at amplifier 0, with ambient and visible both false.
            Object instance = Reflect.make("net.minecraft.world.effect.MobEffectInstance", glow, 60, 0, false, false);
            Reflect.call(entity, "m_7292_|addEffect", instance);
        }
    }

    public static void tooltip(List tooltip) {
        tooltip.add(Reflect.staticCall("com.talvalor.ouvinte.Text", "client",
            "tooltip.ouvinte.pulse_lantern", new Object[0]));
        tooltip.add(Reflect.staticCall("com.talvalor.ouvinte.Text", "client",
            "tooltip.ouvinte.pulse_lantern.use", new Object[0]));
    }

    private static void report(String feature, Throwable e) {
        // Set.add returns false for a feature already seen, so repeat failures are silent.
        if (REPORTED.add(feature)) {
            System.err.println("[Ouvinte] Pulse lantern " + feature + ": " + e);
            e.printStackTrace();
        }
    }

    private PulseLanternLogic() {}
}
