// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.MapItem (not the real class): only the members the mod calls; map data lives in the level's saved data.
package net.minecraft.world.item;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

public class MapItem extends Item {
    public MapItem(Item.Properties properties) { super(properties); }
    /** create: a fresh map centred by scale, stored under a new id */
    public static ItemStack m_42886_(Level level, int x, int z, byte scale, boolean trackingPosition, boolean unlimitedTracking) {
        ItemStack stack = new ItemStack(Items.f_42573_);
        int id = level.m_7354_();
        level.m_142325_(m_42848_(id), MapItemSavedData.m_164780_(x, z, scale, trackingPosition, unlimitedTracking, level.m_46472_()));
        stack.m_41784_().m_128405_("map", id);
        return stack;
    }
    /** makeKey */
    public static String m_42848_(int id) { return "map_" + id; }
    /** getMapId */
    public static Integer m_151131_(ItemStack stack) { var tag = stack.m_41783_(); return tag != null && tag.m_128425_("map", 99) ? tag.m_128451_("map") : null; }
    /** getSavedData */
    public static MapItemSavedData m_42853_(ItemStack stack, Level level) { Integer id = m_151131_(stack); return id == null ? null : level.m_7489_(m_42848_(id)); }
}
