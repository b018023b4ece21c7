// Stand-in for Forge's net.minecraftforge.fml.config.ModConfig (not the real class): a registered config; values live in memory.
package net.minecraftforge.fml.config;

import java.util.Locale;

public class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER; public String extension() { return name().toLowerCase(Locale.ROOT); } }
    private final Type type; private final IConfigSpec<?> spec; private final String modId, fileName;
    public ModConfig(Type type, IConfigSpec<?> spec, String modId, String fileName) { this.type = type; this.spec = spec; this.modId = modId; this.fileName = fileName; }
    public Type getType() { return type; }
    public IConfigSpec<?> getSpec() { return spec; }
    public String getModId() { return modId; }
    public String getFileName() { return fileName; }
    /**
     * Forge writes the loaded config file here. This stub only calls save on a ForgeConfigSpec and
     * does nothing for any other spec.
     */
    public void save() { if (spec instanceof net.minecraftforge.common.ForgeConfigSpec s) s.save(); }
}
