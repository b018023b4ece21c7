// Stand-in for Forge's net.minecraftforge.fml.ModContainer (not the real class): a loaded mod's info.
package net.minecraftforge.fml;

import net.minecraftforge.forgespi.language.IModInfo;

public class ModContainer {
    private final IModInfo info;
    public ModContainer(IModInfo info) { this.info = info; }
    public String getModId() { return info.getModId(); }
    public IModInfo getModInfo() { return info; }
}
