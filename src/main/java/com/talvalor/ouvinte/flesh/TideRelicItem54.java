/*
 * Item whose inventory-tick and tooltip callbacks forward to TideRelic54, where the behaviour
 * lives.
 */
package com.talvalor.ouvinte.flesh;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public final class TideRelicItem54 extends Item {
    public TideRelicItem54(Item.Properties properties) { super(properties); }

    @Override public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        // The slot number is dropped; only the selected flag decides main-hand use.
        TideRelic54.inventoryTick(stack, level, entity, selected);
    }

    @Override public void m_7373_(ItemStack stack, Level level, List tooltip, TooltipFlag flag) {
        // Only the tooltip list is passed on; level and flag are unused.
        TideRelic54.tooltip(tooltip);
    }
}
