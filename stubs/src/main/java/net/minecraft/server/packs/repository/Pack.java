// Stand-in for Minecraft 1.20.1's net.minecraft.server.packs.repository.Pack (not the real class): a pack on offer, not yet opened.
package net.minecraft.server.packs.repository;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;

public class Pack {
    private final String id;
    private final Component title;
    private final boolean required;
    private final ResourcesSupplier resources;
    private final Position defaultPosition;
    private final PackSource packSource;

    /**
     * The factory ignores the PackType and reads no metadata, so unlike the game it never yields
     * null for an unreadable pack.
     */
    private Pack(String id, Component title, boolean required, ResourcesSupplier resources, Position position, PackSource source) { this.id = id; this.title = title; this.required = required; this.resources = resources; this.defaultPosition = position; this.packSource = source; }
    /** readMetaAndCreate */
    public static Pack m_245429_(String id, Component title, boolean required, ResourcesSupplier resources, PackType type, Position position, PackSource source) { return new Pack(id, title, required, resources, position, source); }
    /** getId */
    public String m_10446_() { return id; }
    /** getTitle */
    public Component m_10429_() { return title; }
    /** open */
    public PackResources m_10445_() { return resources.m_247679_(id); }

    public enum Position { TOP, BOTTOM }

    @FunctionalInterface
    public interface ResourcesSupplier {
        /** open */
        PackResources m_247679_(String id);
    }
}
