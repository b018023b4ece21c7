// Stand-in for Minecraft 1.20.1's net.minecraft.server.packs.repository.RepositorySource (not the real class): offers packs to a repository.
package net.minecraft.server.packs.repository;

import java.util.function.Consumer;

public interface RepositorySource {
    /** loadPacks */
    void m_7686_(Consumer<Pack> onLoad);
}
