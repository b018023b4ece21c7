// Stand-in for Forge's net.minecraftforge.forgespi.language.IModInfo (not the real interface): one [[mods]] entry of mods.toml.
package net.minecraftforge.forgespi.language;

import org.apache.maven.artifact.versioning.ArtifactVersion;

public interface IModInfo {
    String getModId();
    String getDisplayName();
    ArtifactVersion getVersion();
    IModFileInfo getOwningFile();
}
