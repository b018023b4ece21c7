/*
 * A Netherite-tier SwordItem used as a held-charge lance. It refuses tool actions and block
 * breaking, adds 1.5 reach in the main hand and hands its combat to WeaponNative429. Left-clicking
 * an entity jabs in place of the normal hit. Holding use in the main hand reports each tick's
 * elapsed time to charge until release calls stopCharge, and both act only on the server.
 */
package com.talvalor.ouvinte.flesh;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.ToolAction;

public final class OathboundLance429 extends SwordItem {
    /**
     * A fixed id, so the reach modifier is the same one every time the attribute map is built.
     */
    private static final UUID REACH = UUID.fromString("1375670a-6f49-473c-bf2f-f5c564c51429");

    public OathboundLance429(Item.Properties properties) {
        // The SwordItem arguments are the tier, an attack damage bonus of 3 and an attack speed
        // modifier of -3.0.
        super(Tiers.valueOf("NETHERITE"), 3, -3.0F,
                properties.m_41503_(2031));
    }

    @Override
    public boolean canPerformAction(ItemStack stack, ToolAction action) { return false; }

    @Override
    public boolean m_6777_(
            BlockState state,
            Level level, BlockPos position, Player player) {
        return false;
    }

    @Override
    public boolean onBlockStartBreak(ItemStack stack, BlockPos position, Player player) {
        // Returning true tells Forge to cancel the block break.
        return true;
    }

    @Override
    public boolean onLeftClickEntity(ItemStack stack, Player player, Entity target) {
        // Returning true cancels the vanilla attack on both sides, so the server-side jab replaces
        // it.
        if (!player.m_9236_().f_46443_) WeaponNative429.jab(player);
        return true;
    }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        // Other slots keep the inherited modifiers; the main hand gets them plus an additive 1.5
        // reach.
        if (slot != EquipmentSlot.MAINHAND) return super.m_7167_(slot);
        return ImmutableMultimap.<Attribute, AttributeModifier>builder()
                .putAll(super.m_7167_(slot))
                .put(ForgeMod.ENTITY_REACH.get(), new AttributeModifier(REACH,
                        "Oathbound spear reach", 1.5, AttributeModifier.Operation.ADDITION))
                .build();
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(
            Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Off-hand use, or a true result from the player's m_36335_().m_41519_ check on this item,
        // returns early with the stack.
        if (hand != InteractionHand.MAIN_HAND || player.m_36335_().m_41519_(this)) {
            return InteractionResultHolder.m_19100_(stack);
        }
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public int m_8105_(ItemStack stack) { return 72000; }

    @Override
    public UseAnim m_6164_(ItemStack stack) { return UseAnim.valueOf("SPEAR"); }

    @Override
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int usageLeft) {
        if (!level.f_46443_ && entity instanceof Player player) {
            // Passes the elapsed use ticks: with a duration of 72000, a usageLeft of 71980 passes
            // 20.
            WeaponNative429.charge(player, stack, m_8105_(stack) - usageLeft);
        }
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int usageLeft) {
        if (!level.f_46443_ && entity instanceof Player player) WeaponNative429.stopCharge(player);
    }

    @Override
    public void m_7373_(
            ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.ouvinte.knight_lance419.desc"));
    }
}
