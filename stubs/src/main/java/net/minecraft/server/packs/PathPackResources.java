// Stand-in for Minecraft 1.20.1's net.minecraft.server.packs.PathPackResources (not the real class): a resource pack read from a folder.
package net.minecraft.server.packs;

import java.nio.file.Path;

public class PathPackResources implements PackResources {
    private final String name;
    private final Path root;
    private final boolean isBuiltin;
    public PathPackResources(String name, Path root, boolean isBuiltin) { this.name = name; this.root = root; this.isBuiltin = isBuiltin; }
    @Override public String m_8017_() { return name; }
    public Path root() { return root; }
}
