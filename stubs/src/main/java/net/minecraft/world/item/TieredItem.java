// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.TieredItem (not the real class): an item made of a tier.
package net.minecraft.world.item;

public class TieredItem extends Item {
    private final Tier tier;
    public TieredItem(Tier tier, Item.Properties properties) { super(properties.m_41499_(tier.m_6609_())); this.tier = tier; }
    /** getTier */
    public Tier m_43314_() { return tier; }
    /** isValidRepairItem: none, the tier's ingredients are not modelled */
    @Override public boolean m_6832_(ItemStack stack, ItemStack repair) { return false; }
}
