/*
 * Boots the mod outside Forge in one pass, and load runs only once per JVM. It reads mods.toml
 * into the mod list and constructs each @Mod class. It then registers event subscribers, starts
 * voice plugins and collects game test classes. Last, it posts the registry, attribute, setup and
 * config events to the mod bus.
 */
package host;

import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Stream;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.forgespi.locating.IModFile;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegisterEvent;
import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

/** Part of the stand-in launcher (not Forge): the mod loader's part — mods.toml, @Mod, @Mod.EventBusSubscriber, plugins, game tests, mod-bus setup events. */
public final class ModLoader {
    public static final String PACKAGE = "com/talvalor/ouvinte";
    /** The @Mod instance, the voice chat plugins made (and started), the @GameTestHolder classes found, and the attributes from EntityAttributeCreationEvent. */
    public static Object mod;
    public static final List<VoicechatPlugin> VOICE_PLUGINS = new ArrayList<>();
    public static final List<Class<?>> GAME_TESTS = new ArrayList<>();
    public static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> ATTRIBUTES = new HashMap<>();
    /** Posts the client's mod-bus events (layers, renderers, key mappings, dimension effects, client setup); the launcher may replace it. */
    public static Consumer<IEventBus> postClientEvents = bus -> bus.post(new FMLClientSetupEvent());
    private static boolean loaded;

    public static synchronized void load() throws Exception {
        if (loaded) return; loaded = true;
        BuiltInRegistries.bootstrap();
        Path root = classesRoot();
        readModsToml(root);
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ForgeMod.register(modBus);
        List<Class<?>> classes = scan(root);
        for (Class<?> c : classes) {
            Mod m = c.getAnnotation(Mod.class);
            if (m == null) continue;
            ModLoadingContext.get().setActiveNamespace(m.value());
            mod = c.getConstructor().newInstance();
            Log.print("mod", "constructed " + m.value() + " (" + c.getName() + ")");
        }
        for (Class<?> c : classes) {
            Mod.EventBusSubscriber s = c.getAnnotation(Mod.EventBusSubscriber.class);
            // The subscriber's modid is not checked, so any annotated class in the package whose
            // dist matches gets registered; Forge registers it only for the mod it names.
            if (s != null && Arrays.asList(s.value()).contains(FMLEnvironment.dist)) s.bus().bus().register(c);
            if (c.isAnnotationPresent(ForgeVoicechatPlugin.class)) { VoicechatPlugin plugin = (VoicechatPlugin) c.getConstructor().newInstance(); VOICE_PLUGINS.add(plugin); VoiceChat.start(plugin); }
            if (c.isAnnotationPresent(GameTestHolder.class)) GAME_TESTS.add(c);
        }
        List<ResourceKey<? extends Registry<?>>> keys = new ArrayList<>(DeferredRegister.KEYS);
        keys.sort(Comparator.comparing((ResourceKey<? extends Registry<?>> k) -> { String id = k.m_135782_().toString(); return id.equals("minecraft:block") ? 0 : id.equals("minecraft:item") ? 1 : 2; }).thenComparing(k -> k.m_135782_().toString()));
        // A RegisterEvent goes out only for registries that some DeferredRegister targets (blocks
        // first, then items, then the rest by id), whereas Forge posts one for every registry.
        for (ResourceKey<? extends Registry<?>> key : keys) modBus.post(new RegisterEvent(key));
        modBus.post(new EntityAttributeCreationEvent(ATTRIBUTES));
        modBus.post(new FMLCommonSetupEvent());
        if (FMLEnvironment.dist.isClient()) postClientEvents.accept(modBus);
        // Loading is posted for each registered config without reading any config file, unlike
        // Forge, which loads the file first.
        for (ModConfig config : ModLoadingContext.get().getConfigs()) modBus.post(new ModConfigEvent.Loading(config));
        Log.print("mod", "loaded: " + keys.size() + " registries, " + ATTRIBUTES.size() + " attribute sets, " + VOICE_PLUGINS.size() + " voice plugins, " + GAME_TESTS.size() + " game test classes, " + ModLoadingContext.get().getConfigs().size() + " configs");
    }

    /** The directory or jar holding the mod (its META-INF/mods.toml beside its classes, not the tests'), as a Path (a jar is opened as a zip file system). */
    static Path classesRoot() throws IOException {
        String found = ModLoader.class.getClassLoader().getResource("META-INF/mods.toml") != null ? "META-INF/mods.toml" : PACKAGE;
        URL url = ModLoader.class.getClassLoader().getResource(found);
        if (url == null) throw new IllegalStateException(PACKAGE + " is not on the classpath");
        URI uri = URI.create(url.toString());
        if (uri.getScheme().equals("jar")) {
            String jar = uri.toString().substring(4, uri.toString().indexOf("!/"));
            FileSystem fs = FileSystems.newFileSystem(Paths.get(URI.create(jar)), (ClassLoader) null);
            return fs.getPath("/");
        }
        Path dir = Paths.get(uri);
        for (String ignored : found.split("/")) dir = dir.getParent();
        return dir;
    }

    /** Class files under the mod's package; a class that cannot load here (a client class whose stand-in is missing) is skipped with a note. */
    static List<Class<?>> scan(Path root) throws IOException {
        List<Class<?>> out = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root.resolve(PACKAGE))) {
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class")).sorted()::iterator) {
                String name = root.relativize(p).toString().replace('\\', '/').replace('/', '.');
                name = name.substring(0, name.length() - ".class".length());
                // A class that fails to link is skipped with a note, where Forge reads annotations
                // from the class files without loading them.
                try { out.add(Class.forName(name, false, ModLoader.class.getClassLoader())); }
                catch (LinkageError | ClassNotFoundException e) { Log.print("mod", "skipped " + name + ": " + e); }
            }
        }
        return out;
    }

    /** [[mods]] entries of META-INF/mods.toml: modId, version, displayName. */
    static void readModsToml(Path root) throws IOException {
        InputStream in = ModLoader.class.getClassLoader().getResourceAsStream("META-INF/mods.toml");
        if (in == null) return;
        String text; try (in) { text = new String(in.readAllBytes(), StandardCharsets.UTF_8); }
        Map<String, String> cur = null; List<Map<String, String>> mods = new ArrayList<>();
        for (String line : text.split("\r?\n")) {
            String l = line.trim();
            if (l.startsWith("[")) { cur = l.equals("[[mods]]") ? new LinkedHashMap<>() : null; if (cur != null) mods.add(cur); continue; }
            int eq = l.indexOf('=');
            if (cur == null || eq < 0 || l.startsWith("#")) continue;
            String v = l.substring(eq + 1).trim();
            if (v.startsWith("\"") && v.lastIndexOf('"') > 0) v = v.substring(1, v.lastIndexOf('"'));
            cur.put(l.substring(0, eq).trim(), v);
        }
        ModFile file = new ModFile(root);
        for (Map<String, String> m : mods) {
            String id = m.get("modId");
            ModList.get().add(new ModContainer(new ModInfo(id, m.getOrDefault("displayName", id), new DefaultArtifactVersion(m.getOrDefault("version", "0.0NONE")), file)));
        }
    }

    /** Public classes, since the mod reaches these by reflection. */
    public record ModFile(Path root) implements IModFile, IModFileInfo {
        @Override public Path findResource(String... parts) { Path p = root; for (String s : parts) p = p.resolve(s); return p; }
        @Override public IModFile getFile() { return this; }
    }
    public record ModInfo(String getModId, String getDisplayName, ArtifactVersion getVersion, IModFileInfo getOwningFile) implements IModInfo {}

    private ModLoader() {}
}
