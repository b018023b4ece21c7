// Stand-in for Minecraft 1.20.1's net.minecraft.world.food.FoodData (not the real class): food, saturation and exhaustion, kept for real; hunger does not starve.
package net.minecraft.world.food;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

public class FoodData {
    private int foodLevel = 20; private float saturationLevel = 5f, exhaustionLevel;
    public int m_38702_() { return foodLevel; }
    /**
     * Clamped to 0–20 here; Minecraft's stores the value as given.
     */
    public void m_38705_(int level) { foodLevel = Math.max(0, Math.min(20, level)); }
    public float m_38722_() { return saturationLevel; }
    public void m_38717_(float level) { saturationLevel = level; }
    public float m_150380_() { return exhaustionLevel; }
    public void m_38703_(float amount) { exhaustionLevel = Math.min(exhaustionLevel + amount, 40f); }
    public void m_38707_(int food, float saturation) { foodLevel = Math.min(food + foodLevel, 20); saturationLevel = Math.min(saturationLevel + food * saturation * 2f, foodLevel); }
    public boolean m_38721_() { return foodLevel < 20; }
    public void m_38710_(Player player) {
        // Only spends exhaustion, Peaceful included; Minecraft's spares food on Peaceful, heals
        // when fed and deals starvation damage.
        if (exhaustionLevel > 4f) { exhaustionLevel -= 4f; if (saturationLevel > 0) saturationLevel = Math.max(saturationLevel - 1f, 0); else foodLevel = Math.max(foodLevel - 1, 0); }
    }
    public void m_38715_(CompoundTag tag) { if (tag.m_128425_("foodLevel", 99)) { foodLevel = tag.m_128451_("foodLevel"); saturationLevel = tag.m_128457_("foodSaturationLevel"); exhaustionLevel = tag.m_128457_("foodExhaustionLevel"); } }
    public void m_38719_(CompoundTag tag) { tag.m_128405_("foodLevel", foodLevel); tag.m_128350_("foodSaturationLevel", saturationLevel); tag.m_128350_("foodExhaustionLevel", exhaustionLevel); }
}
