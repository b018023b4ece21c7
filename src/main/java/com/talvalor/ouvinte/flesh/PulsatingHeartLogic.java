/*
 * Implements the heart through Reflect, naming game members as strings. use() refuses dead
 * players, spectators and items on cooldown. On the server it grants regeneration and absorption
 * and starts a cooldown.
 */
package com.talvalor.ouvinte.flesh;

import java.util.List;

public final class PulsatingHeartLogic {
    /**
     * Durations are in game ticks at 20 per second: 8 s of regeneration, 20 s of absorption and a
     * 60 s cooldown.
     */
    public static final int REGEN_TICKS = 160;
    public static final int ABSORPTION_TICKS = 400;
    public static final int COOLDOWN_TICKS = 1200;

    public static Object use(Object level, Object player, Object hand) {
        Object stack = Reflect.call(player, "m_21120_|getItemInHand", hand);
        boolean remote = (Boolean) Reflect.field(level, "f_46443_|isClientSide");
        Object cooldowns = Reflect.call(player, "m_36335_|getCooldowns");
        Object item = Reflect.call(stack, "m_41720_|getItem");
        if (!(Boolean) Reflect.call(player, "m_6084_|isAlive")
                || (Boolean) Reflect.call(player, "m_5833_|isSpectator")
                || (Boolean) Reflect.call(cooldowns, "m_41519_|isOnCooldown", item)) {
            return Reflect.staticCall("net.minecraft.world.InteractionResultHolder",
                    "m_19100_|fail", stack);
        }
        // Effects and the cooldown are applied only on the server. The client just reports
        // success, which sidedSuccess receives through the remote flag.
        if (!remote) {
            // Amplifier 1 means regeneration II, and amplifier 0 means absorption I.
            effect(player, "minecraft:regeneration", REGEN_TICKS, 1);
            effect(player, "minecraft:absorption", ABSORPTION_TICKS, 0);
            Reflect.call(cooldowns, "m_41524_|addCooldown", item, COOLDOWN_TICKS);
        }
        return Reflect.staticCall("net.minecraft.world.InteractionResultHolder",
                "m_19092_|sidedSuccess", stack, remote);
    }

    /**
     * Looks the effect up by id in the Forge registry and adds a new instance with ambient off and
     * particles visible.
     */
    private static void effect(Object target, String id, int ticks, int amplifier) {
        Object effect = Reflect.call(
                Reflect.stat("net.minecraftforge.registries.ForgeRegistries", "MOB_EFFECTS"),
                "getValue", Reflect.resource(id));
        Reflect.call(target, "m_7292_|addEffect",
                Reflect.make("net.minecraft.world.effect.MobEffectInstance",
                        effect, ticks, amplifier, false, true));
    }

    @SuppressWarnings("unchecked")
    public static void tooltip(List tip) {
        tip.add(Reflect.staticCall("com.talvalor.ouvinte.Text", "client",
                "item.ouvinte.pulsating_heart.desc", new Object[0]));
        tip.add(Reflect.staticCall("com.talvalor.ouvinte.Text", "client",
                "tooltip.ouvinte.pulsating_heart.stats", new Object[0]));
    }

    private PulsatingHeartLogic() {}
}
