// Stand-in for Forge's net.minecraftforge.forgespi.locating.IModFile (not the real interface): the mod's classes root (directory or jar).
package net.minecraftforge.forgespi.locating;

import java.nio.file.Path;

public interface IModFile {
    Path findResource(String... pathName);
}
