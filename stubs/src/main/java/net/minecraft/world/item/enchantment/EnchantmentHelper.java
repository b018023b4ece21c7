// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.enchantment.EnchantmentHelper (not the real class): enchantments are not modelled, so every bonus is nothing.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.item.ItemStack;

public class EnchantmentHelper {
    /** getDamageBonus */
    public static float m_44833_(ItemStack stack, MobType type) { return 0.0F; }
    /** doPostHurtEffects */
    public static void m_44823_(LivingEntity target, Entity attacker) {}
    /** doPostDamageEffects */
    public static void m_44896_(LivingEntity attacker, Entity target) {}
    /** getFireAspect */
    public static int m_44914_(LivingEntity entity) { return 0; }
}
