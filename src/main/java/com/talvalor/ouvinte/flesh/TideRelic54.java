/*
 * Works on the server only. A player holding the relic in the main hand or the off hand gets water
 * breathing; while in water they also get dolphin's grace and night vision. Effects are refreshed
 * every 20 ticks, and one translated line is added to the tooltip.
 */
package com.talvalor.ouvinte.flesh;

import java.util.List;

public final class TideRelic54 {
    public static void inventoryTick(Object stack, Object level, Object entity, boolean selected) {
        if (OceanEntities54.client(level) || !Reflect.type("net.minecraft.world.entity.player.Player").isInstance(entity)) return;
        // The off-hand check compares by identity, so only this exact stack counts there.
        if (!selected && Reflect.call(entity, "m_21206_|getOffhandItem") != stack) return;
        // Every effect duration is longer than this 20-tick refresh period, so held effects do not
        // lapse between refreshes.
        if (((Number) Reflect.field(entity, "f_19797_|tickCount")).intValue() % 20 != 0) return;
        effect(entity, "minecraft:water_breathing", 80);
        if (Boolean.TRUE.equals(Reflect.call(entity, "m_20069_|isInWater"))) {
            effect(entity, "minecraft:dolphins_grace", 60);
            effect(entity, "minecraft:night_vision", 240);
        }
    }

    private static void effect(Object player, String key, int duration) {
        Object effect = Reflect.call(Reflect.stat("net.minecraftforge.registries.ForgeRegistries", "MOB_EFFECTS"),
                "getValue", Reflect.resource(key));
        // Amplifier 0, with ambient and visible both false, so the effects show no particles.
        Reflect.call(player, "m_7292_|addEffect",
                Reflect.make("net.minecraft.world.effect.MobEffectInstance", effect, duration, 0, false, false));
    }

    public static void tooltip(List tooltip) {
        tooltip.add(Reflect.staticCall("net.minecraft.network.chat.Component", "m_237115_|translatable",
                "item.ouvinte.tide_relic.desc"));
    }

    private TideRelic54() {}
}
