// Stand-in for Forge's net.minecraftforge.fml.ModList (not the real class): the mods host.ModLoader read from META-INF/mods.toml.
package net.minecraftforge.fml;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraftforge.forgespi.language.IModFileInfo;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> mods = new ConcurrentHashMap<>();
    public static ModList get() { return INSTANCE; }
    public void add(ModContainer container) { mods.put(container.getModId(), container); }
    public boolean isLoaded(String modId) { return mods.containsKey(modId); }
    public Optional<? extends ModContainer> getModContainerById(String modId) { return Optional.ofNullable(mods.get(modId)); }
    public IModFileInfo getModFileById(String modId) { ModContainer c = mods.get(modId); return c == null ? null : c.getModInfo().getOwningFile(); }
}
