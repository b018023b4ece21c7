// Stand-in for Minecraft 1.20.1's net.minecraft.server.packs.PackResources (not the real class): an opened resource pack.
package net.minecraft.server.packs;

public interface PackResources extends AutoCloseable {
    /** packId */
    String m_8017_();
    @Override default void close() {}
}
