// Stand-in for Minecraft 1.20.1's net.minecraft.client.resources.DefaultPlayerSkin (not the real class): the default skin and arm model picked from a player's UUID.
package net.minecraft.client.resources;

import java.util.UUID;
import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin {
    private static final String[] NAMES = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};
    private static boolean slim(UUID id) { return Math.floorMod(id.hashCode(), 2) == 1; }
    /** getDefaultSkin */
    public static ResourceLocation m_118627_(UUID id) { return new ResourceLocation("minecraft", "textures/entity/player/" + (slim(id) ? "slim/" : "wide/") + NAMES[Math.floorMod(id.hashCode() / 2, NAMES.length)] + ".png"); }
    /** getSkinModelName */
    public static String m_118629_(UUID id) { return slim(id) ? "slim" : "default"; }
}
