// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.item.ItemEntity (not the real class): a dropped stack lying in the level.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.f_41583_; private int age, pickupDelay; private boolean unlimited;
    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) { super(EntityType.f_20461_, level); m_6034_(x, y, z); item = stack; }
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) { this(level, x, y, z, stack); m_20334_(dx, dy, dz); }
    public ItemStack m_32055_() { return item; }
    public void m_32045_(ItemStack stack) { item = stack; }
    public void m_32010_(int ticks) { pickupDelay = ticks; }
    public void m_32060_() { pickupDelay = 10; }
    public void m_32061_() { pickupDelay = 0; }
    public boolean m_32063_() { return pickupDelay > 0; }
    public void m_149678_() { unlimited = true; }
    public int m_32059_() { return age; }
    /** playerTouch: once the pickup delay is over, EntityItemPickupEvent (a cancel leaves the item), then as much of the stack as fits goes into the inventory; an emptied one is removed. */
    @Override public void m_6123_(net.minecraft.world.entity.player.Player player) {
        // Vanilla also lets only the item's target player take it and awards the pickup stat;
        // neither happens here.
        if (m_9236_().f_46443_ || pickupDelay > 0 || net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.EntityItemPickupEvent(player, this))) return;
        int count = item.m_41613_(); var id = net.minecraft.core.registries.BuiltInRegistries.f_257033_.m_7981_(item.m_41720_());
        if (!player.m_150109_().m_36054_(item) && item.m_41613_() == count) return;
        host.Log.print("pickup", player.m_6302_() + " picked up " + (count - item.m_41613_()) + " " + id);
        if (item.m_41619_()) { m_146870_(); item.m_41764_(count); }
    }
    @Override protected void m_8097_() {}
    @Override public void m_8119_() { super.m_8119_(); if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--; if (!unlimited && ++age >= 6000) m_146870_(); }
    @Override protected void m_7378_(CompoundTag tag) { if (tag.m_128441_("Item")) item = ItemStack.m_41712_(tag.m_128469_("Item")); age = tag.m_128451_("Age"); }
    /**
     * Vanilla also saves pickup delay, health and lifespan, and keeps unlimited lifetime in Age;
     * here a reload forgets the delay and the unlimited flag.
     */
    @Override protected void m_7380_(CompoundTag tag) { if (!item.m_41619_()) tag.m_128365_("Item", item.m_41739_(new CompoundTag())); tag.m_128405_("Age", age); }
}
