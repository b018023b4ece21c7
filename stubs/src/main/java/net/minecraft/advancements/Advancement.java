// Stand-in for Minecraft 1.20.1's net.minecraft.advancements.Advancement (not the real class): an id, a title and the names of its criteria, read from data/<namespace>/advancements/<path>.json.
package net.minecraft.advancements;

import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class Advancement {
    private final ResourceLocation id;
    private final Component title;
    private final Set<String> criteria;
    public Advancement(ResourceLocation id, Component title, Set<String> criteria) { this.id = id; this.title = title; this.criteria = criteria; }
    /** getId */
    public ResourceLocation m_138327_() { return id; }
    /** getCriteria names */
    public Set<String> criteria() { return criteria; }
    /** getChatComponent */
    public Component m_138330_() { return title; }
    @Override public String toString() { return id.toString(); }
}
