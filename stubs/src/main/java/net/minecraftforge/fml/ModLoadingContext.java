// Stand-in for Forge's net.minecraftforge.fml.ModLoadingContext (not the real class): keeps the configs the mod registers.
package net.minecraftforge.fml;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraftforge.fml.config.IConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private final List<ModConfig> configs = new CopyOnWriteArrayList<>();
    private final Map<Class<?>, Supplier<?>> extensionPoints = new ConcurrentHashMap<>();
    /**
     * Forge answers "minecraft" when no mod is active. This stub starts from a fixed namespace
     * that changes only through setActiveNamespace.
     */
    private String activeNamespace = "ouvinte";
    public static ModLoadingContext get() { return INSTANCE; }
    public String getActiveNamespace() { return activeNamespace; }
    public void setActiveNamespace(String id) { activeNamespace = id; }
    public void registerConfig(ModConfig.Type type, IConfigSpec<?> spec) { registerConfig(type, spec, activeNamespace + "-" + type.extension() + ".toml"); }
    public void registerConfig(ModConfig.Type type, IConfigSpec<?> spec, String fileName) { configs.add(new ModConfig(type, spec, activeNamespace, fileName)); }
    public <T> void registerExtensionPoint(Class<? extends T> point, Supplier<T> extension) { extensionPoints.put(point, extension); }
    public <T> java.util.Optional<T> getExtensionPoint(Class<T> point) { @SuppressWarnings("unchecked") Supplier<T> s = (Supplier<T>) extensionPoints.get(point); return s == null ? java.util.Optional.empty() : java.util.Optional.of(s.get()); }
    /** The configs registered so far, in order (read by host.ModLoader). */
    public List<ModConfig> getConfigs() { return configs; }
}
