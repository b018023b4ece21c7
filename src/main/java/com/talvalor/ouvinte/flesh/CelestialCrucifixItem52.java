/*
 * An item that forwards its inventory tick, right-click use and tooltip hooks to static methods in
 * SkyGuides52.
 */
package com.talvalor.ouvinte.flesh;

import com.talvalor.ouvinte.EchoItems;

import java.util.List;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** Crucifixo cujo comportamento é delegado a SkyGuides52. */
public final class CelestialCrucifixItem52 extends EchoItems.Crucifix {
    public CelestialCrucifixItem52(Item.Properties p) { super(p); }

    @Override public void m_6883_(ItemStack s, Level l, Entity e, int i, boolean sel) {
        SkyGuides52.inventoryTick(s, l, e, i, sel);
    }

    @Override public InteractionResultHolder m_7203_(
            Level l, Player p, InteractionHand h) {
        // SkyGuides52.use's result is cast here; if it returned any other type, this would throw
        // ClassCastException.
        return (InteractionResultHolder) SkyGuides52.use(l, p, h);
    }

    @Override public void m_7373_(ItemStack s, Level l, List tip, TooltipFlag f) {
        SkyGuides52.tooltip(s, tip);
    }
}
