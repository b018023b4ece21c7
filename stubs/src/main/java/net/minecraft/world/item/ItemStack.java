// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.ItemStack (not the real class): only the members the mod calls; count, tag and damage are kept for real.
package net.minecraft.world.item;

import java.util.function.Consumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack((Item) null);
    /**
     * An air item with a positive count is not empty here; Minecraft's emptiness test also checks
     * for air.
     */
    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(ItemLike item) { this(item, 1); }
    public ItemStack(ItemLike item, int count) { this.item = item == null ? null : item.m_5456_(); this.count = count; }

    /** of: reads id, Count and tag */
    public static ItemStack m_41712_(CompoundTag tag) {
        Item item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(tag.m_128461_("id")));
        if (item == null) return f_41583_;
        ItemStack stack = new ItemStack(item, tag.m_128445_("Count"));
        if (tag.m_128425_("tag", 10)) stack.tag = tag.m_128469_("tag").m_6426_();
        return stack;
    }
    /** save */
    public CompoundTag m_41739_(CompoundTag out) {
        ResourceLocation id = item == null ? null : BuiltInRegistries.f_257033_.m_7981_(item);
        // No ForgeCaps entry is written, unlike Forge's, which saves capability data.
        out.m_128359_("id", id == null ? "minecraft:air" : id.toString()); out.m_128344_("Count", (byte) count);
        if (tag != null) out.m_128365_("tag", tag.m_6426_());
        return out;
    }
    /** isEmpty */
    public boolean m_41619_() { return this == f_41583_ || item == null || count <= 0; }
    /** getItem */
    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; }
    /** is */
    public boolean m_150930_(Item other) { return m_41720_() == other; }
    /** getCount */
    public int m_41613_() { return m_41619_() ? 0 : count; }
    /** setCount */
    public void m_41764_(int count) { if (this != f_41583_) this.count = count; }
    /** grow */
    public void m_41769_(int amount) { m_41764_(count + amount); }
    /** shrink */
    public void m_41774_(int amount) { m_41769_(-amount); }
    /** getMaxStackSize */
    public int m_41741_() { return m_41619_() ? 64 : item.m_41459_(); }
    /** isStackable */
    public boolean m_41753_() { return m_41741_() > 1 && !m_41768_(); }
    /** split: takes up to count off this stack into a new one */
    public ItemStack m_41620_(int count) { int n = Math.min(count, m_41613_()); ItemStack out = m_255036_(n); m_41774_(n); return out; }
    /** copy */
    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count); if (tag != null) copy.tag = tag.m_6426_(); return copy;
    }
    /** copyWithCount */
    public ItemStack m_255036_(int count) { ItemStack copy = m_41777_(); copy.m_41764_(count); return copy; }
    /** hasTag */
    public boolean m_41782_() { return !m_41619_() && tag != null && !tag.m_128456_(); }
    /** getTag */
    public CompoundTag m_41783_() { return tag; }
    /** getOrCreateTag */
    public CompoundTag m_41784_() { if (tag == null) tag = new CompoundTag(); return tag; }
    /** setTag */
    public void m_41751_(CompoundTag tag) { this.tag = tag; }
    /** getTagElement */
    public CompoundTag m_41737_(String key) { return tag != null && tag.m_128425_(key, 10) ? tag.m_128469_(key) : null; }
    /** getOrCreateTagElement */
    public CompoundTag m_41698_(String key) { if (m_41737_(key) == null) m_41784_().m_128365_(key, new CompoundTag()); return tag.m_128469_(key); }
    /** removeTagKey */
    public void m_41749_(String key) { if (tag != null) { tag.m_128473_(key); if (tag.m_128456_()) tag = null; } }
    /** isDamageableItem */
    public boolean m_41763_() { return !m_41619_() && item.m_41462_() > 0 && (tag == null || !tag.m_128471_("Unbreakable")); }
    /** isDamaged */
    public boolean m_41768_() { return m_41763_() && m_41773_() > 0; }
    /** getDamageValue */
    public int m_41773_() { return tag == null ? 0 : tag.m_128451_("Damage"); }
    /** setDamageValue */
    public void m_41721_(int damage) { m_41784_().m_128405_("Damage", Math.max(0, damage)); }
    /** getMaxDamage */
    public int m_41776_() { return m_41619_() ? 0 : item.m_41462_(); }
    /** hurtAndBreak: creative players take no wear; a broken stack shrinks and calls back */
    public <T extends LivingEntity> void m_41622_(int amount, T entity, Consumer<T> onBroken) {
        // Runs on client and server alike and skips Unbreaking and the broken-item stat;
        // Minecraft's wears items only on the server and lets Unbreaking spare some points.
        if (!m_41763_() || entity instanceof net.minecraft.world.entity.player.Player p && p.m_7500_()) return;
        int damage = m_41773_() + amount; m_41721_(damage);
        if (damage >= m_41776_()) { onBroken.accept(entity); m_41774_(1); m_41721_(0); }
    }
    /** getHoverName: the custom name from display.Name, or else the item's */
    public Component m_41611_() {
        CompoundTag display = m_41737_("display");
        if (display != null && display.m_128425_("Name", 8)) {
            String json = display.m_128461_("Name");
            // Bad JSON comes back as literal text and stays stored; Minecraft's drops the bad name
            // and falls back to the item's name.
            try { return Component.Serializer.m_130701_(json); } catch (RuntimeException e) { return Component.m_237113_(json); }
        }
        return m_41619_() ? Component.m_237115_("block.minecraft.air") : item.m_7626_(this);
    }
    /** setHoverName: null clears it */
    public ItemStack m_41714_(Component name) {
        if (name == null) { CompoundTag display = m_41737_("display"); if (display != null) display.m_128473_("Name"); }
        else m_41698_("display").m_128359_("Name", Component.Serializer.m_130703_(name));
        return this;
    }
    /** hasCustomHoverName */
    public boolean m_41788_() { CompoundTag display = m_41737_("display"); return display != null && display.m_128425_("Name", 8); }
    /** isSameItemSameTags */
    public static boolean m_150942_(ItemStack a, ItemStack b) { return a.m_150930_(b.m_41720_()) && (a.m_41619_() && b.m_41619_() || java.util.Objects.equals(a.tag, b.tag)); }
    /** matches: item, count and tag */
    public static boolean m_41728_(ItemStack a, ItemStack b) { return a.m_41619_() && b.m_41619_() || a.m_41613_() == b.m_41613_() && m_150942_(a, b); }
    @Override public String toString() { return m_41613_() + " " + (m_41619_() ? "air" : item.toString()); }
}
