// Stand-in for Minecraft 1.20.1's net.minecraft.server.packs.repository.PackSource (not the real class): where a pack came from.
package net.minecraft.server.packs.repository;

import net.minecraft.network.chat.Component;

public interface PackSource {
    /** decorate */
    Component m_10540_(Component name);
    /** shouldAddAutomatically */
    boolean m_245251_();
}
