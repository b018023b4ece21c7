/*
 * A Netherite-tier sword subclass with an attack bonus of 1 and a speed modifier of -3.4, whose
 * smash is split across two hooks in WeaponNative429. beginSmash runs on the left click and
 * finishSmash runs when the hit lands. Repair material is decided by WeaponNative429.isMoonshard.
 */
package com.talvalor.ouvinte.flesh;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ToolAction;

/**
 * Mace that starts a smash on left click and finishes it on hit; it performs no tool actions.
 */
public final class LunarMace429 extends SwordItem {
    public LunarMace429(Item.Properties properties) {
        // The item properties also get m_41503_(500) before they reach the base constructor.
        super(Tiers.valueOf("NETHERITE"), 1, -3.4f, properties.m_41503_(500));
    }
    @Override public boolean canPerformAction(ItemStack stack, ToolAction action) { return false; }
    @Override public boolean onLeftClickEntity(ItemStack stack, Player player, Entity target) {
        WeaponNative429.beginSmash(player, target);
        // Returning false lets the normal attack go on, so the hit hook below still fires.
        return false;
    }
    @Override public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        WeaponNative429.finishSmash(attacker, target);
        // The base hit handling still runs after the smash finishes, and its result is returned.
        return super.m_7579_(stack, target, attacker);
    }
    /**
     * Only a stack that WeaponNative429 accepts as a moonshard can repair the mace.
     */
    @Override public boolean m_6832_(ItemStack stack, ItemStack material) { return WeaponNative429.isMoonshard(material); }
    @Override public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // The tooltip adds one translated line from this key.
        tooltip.add(Component.m_237115_("item.ouvinte.lunar_mace429.desc"));
    }
}
