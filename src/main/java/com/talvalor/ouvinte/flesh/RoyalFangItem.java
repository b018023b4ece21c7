/*
 * A netherite-tier sword that keeps the usual melee behaviour and hands hit effects and tooltip
 * text to RoyalFangLogic.
 */
package com.talvalor.ouvinte.flesh;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** Presa Real: espada que envenena o alvo atingido. */
public final class RoyalFangItem extends SwordItem {
    public RoyalFangItem(Item.Properties properties) {
        // The tier is looked up by enum name; 3 and -2.4F are the damage and attack-speed
        // modifiers passed to the sword constructor.
        super(Tiers.valueOf("NETHERITE"), 3, -2.4F, properties);
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // The parent result is kept and returned unchanged, and the poison step runs after it
        // whatever that result is.
        boolean hit = super.m_7579_(stack, target, attacker);
        RoyalFangLogic.afterHit(target, attacker);
        return hit;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List tooltip,
            TooltipFlag flag) {
        // Only the single royal fang line is added, because the parent tooltip method is not
        // called.
        RoyalFangLogic.tooltip(tooltip);
    }
}
