// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.Item (not the real class): only the members the mod calls or overrides.
package net.minecraft.world.item;

import java.util.List;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ToolAction;

/**
 * Nothing here is edible or glints: use only passes, use duration is 0, the animation NONE and
 * isFoil false, where Minecraft's eats food items and glints enchanted stacks.
 */
public class Item implements ItemLike {
    private final int maxStackSize;
    private final int maxDamage;
    /**
     * Handed back as is by the rarity getter, enchanted or not; Minecraft's raises an enchanted
     * common or uncommon stack to rare, and rare to epic.
     */
    private final Rarity rarity;
    private final boolean fireResistant;
    private final Item craftingRemainingItem;
    private String descriptionId;

    public Item(Item.Properties properties) {
        maxStackSize = properties.maxStackSize; maxDamage = properties.maxDamage; rarity = properties.rarity;
        fireResistant = properties.fireResistant; craftingRemainingItem = properties.craftingRemainingItem;
    }

    /** asItem */
    @Override public Item m_5456_() { return this; }
    /** getMaxStackSize */
    public int m_41459_() { return maxStackSize; }
    /** getMaxDamage */
    public int m_41462_() { return maxDamage; }
    /** canBeDepleted */
    public boolean m_41465_() { return maxDamage > 0; }
    /** isFireResistant */
    public boolean m_41475_() { return fireResistant; }
    /** getCraftingRemainingItem */
    public Item m_41469_() { return craftingRemainingItem; }
    /** getRarity: enchanted stacks are raised one step */
    public Rarity m_41460_(ItemStack stack) { return rarity; }
    /** getDescriptionId: item.namespace.path from the registry id */
    public String m_5524_() {
        // Unregistered items get item.unregistered and slashes in the path stay; Minecraft's item
        // registry keys unknown items as air, and its id builder turns slashes into dots.
        if (descriptionId == null) { var id = BuiltInRegistries.f_257033_.m_7981_(this); descriptionId = id == null ? "item.unregistered" : "item." + id.m_135827_() + "." + id.m_135815_(); }
        return descriptionId;
    }
    /** getDescriptionId(stack) */
    public String m_5671_(ItemStack stack) { return m_5524_(); }
    /** getName */
    public Component m_7626_(ItemStack stack) { return Component.m_237115_(m_5671_(stack)); }
    /** getDescription */
    public Component m_41466_() { return Component.m_237115_(m_5524_()); }

    /** use */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) { return InteractionResultHolder.m_19098_(player.m_21120_(hand)); }
    /** useOn */
    public InteractionResult m_6225_(UseOnContext context) { return InteractionResult.PASS; }
    /** inventoryTick */
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {}
    /** appendHoverText */
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {}
    /** isFoil */
    public boolean m_5812_(ItemStack stack) { return false; }
    /** getUseAnimation */
    public UseAnim m_6164_(ItemStack stack) { return UseAnim.NONE; }
    /** getUseDuration */
    public int m_8105_(ItemStack stack) { return 0; }
    /** releaseUsing */
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {}
    /** onUseTick */
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {}
    /** finishUsingItem */
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) { return stack; }
    /** hurtEnemy */
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) { return false; }
    /** interactLivingEntity */
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) { return InteractionResult.PASS; }
    /** canAttackBlock */
    public boolean m_6777_(BlockState state, Level level, BlockPos pos, Player player) { return true; }
    /** isValidRepairItem */
    public boolean m_6832_(ItemStack stack, ItemStack repair) { return false; }
    /** getDefaultAttributeModifiers */
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) { return ImmutableMultimap.of(); }

    /** Forge: whether the stack can do a tool action. */
    public boolean canPerformAction(ItemStack stack, ToolAction action) { return false; }
    /** Forge: true cancels the block break. */
    public boolean onBlockStartBreak(ItemStack stack, BlockPos pos, Player player) { return false; }
    /** Forge: true cancels the attack. */
    public boolean onLeftClickEntity(ItemStack stack, Player player, Entity entity) { return false; }
    /** Forge: the stack's attribute modifiers for a slot. */
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) { return m_7167_(slot); }

    /** Forge: furnace burn time in ticks; -1 leaves it to the vanilla table. */
    public int getBurnTime(ItemStack stack, net.minecraft.world.item.crafting.RecipeType<?> recipeType) { return -1; }

    /**
     * Unregistered items print their class name; Minecraft's prints air.
     */
    @Override public String toString() { var id = BuiltInRegistries.f_257033_.m_7981_(this); return id == null ? getClass().getSimpleName() : id.m_135815_(); }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        Item craftingRemainingItem;
        Rarity rarity = Rarity.COMMON;
        boolean fireResistant;

        public Properties() {}
        /** stacksTo */
        public Item.Properties m_41487_(int max) { if (maxDamage > 0) throw new RuntimeException("Unable to have damage AND stack."); maxStackSize = max; return this; }
        /** defaultDurability */
        public Item.Properties m_41499_(int damage) { return maxDamage == 0 ? m_41503_(damage) : this; }
        /** durability */
        public Item.Properties m_41503_(int damage) { maxDamage = damage; maxStackSize = 1; return this; }
        /** craftRemainder */
        public Item.Properties m_41495_(Item item) { craftingRemainingItem = item; return this; }
        /** rarity */
        public Item.Properties m_41497_(Rarity rarity) { this.rarity = rarity; return this; }
        /** fireResistant */
        public Item.Properties m_41486_() { fireResistant = true; return this; }
    }
}
