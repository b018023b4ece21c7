/*
 * Registers the pulse lantern item as a thin shell. Its per-tick inventory, use and tooltip
 * overrides each forward their arguments unchanged to PulseLanternLogic.
 */
package com.talvalor.ouvinte.flesh;

import java.util.List;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public final class PulseLanternItem extends Item {
    public PulseLanternItem(Properties p) {
        super(p);
    }

    @Override
    public void m_6883_(ItemStack s, Level l, Entity e, int slot, boolean held) {
        // Runs each tick while the stack sits in an entity's inventory. slot and held are passed
        // through to the logic.
        PulseLanternLogic.inventoryTick(s, l, e, slot, held);
    }

    @Override
    public InteractionResultHolder m_7203_(Level level, Player player, InteractionHand hand) {
        return (InteractionResultHolder)
                PulseLanternLogic.use(level, player, hand);
    }

    @Override
    public void m_7373_(ItemStack s, Level l, List t, TooltipFlag f) {
        PulseLanternLogic.tooltip(t);
    }
}
