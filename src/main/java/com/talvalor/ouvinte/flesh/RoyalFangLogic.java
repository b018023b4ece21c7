/*
 * Applies poison to a struck target and builds the sword's tooltip line, reaching game types
 * through reflection so callers pass plain Objects.
 */
package com.talvalor.ouvinte.flesh;

import java.util.List;

/**
 * Regras puras da Presa Real.
 */
public final class RoyalFangLogic {
    /**
     * 80 ticks, which is four seconds at the game's 20 ticks per second.
     */
    public static final int POISON_TICKS = 80;

    public static void afterHit(Object target, Object attacker) {
        Object level = Reflect.call(target, "m_9236_|level");
        // Runs only on the server side and only while the target is alive, so the client never
        // adds its own copy of the effect.
        if (!(Boolean) Reflect.field(level, "f_46443_|isClientSide")
                && (Boolean) Reflect.call(target, "m_6084_|isAlive")) {
            Object poison = Reflect.call(Reflect.stat("net.minecraftforge.registries.ForgeRegistries", "MOB_EFFECTS"),
                    "getValue", Reflect.resource("minecraft:poison"));
            // Poison is added at amplifier 0 (level I), not ambient and with particles shown.
            Reflect.call(target, "m_7292_|addEffect", Reflect.make("net.minecraft.world.effect.MobEffectInstance",
                    poison, POISON_TICKS, 0, false, true));
        }
    }

    public static void tooltip(List tooltip) {
        tooltip.add(Reflect.staticCall("com.talvalor.ouvinte.Text", "client", "tooltip.ouvinte.royal_fang",
                new Object[0]));
    }

    private RoyalFangLogic() {
    }
}
