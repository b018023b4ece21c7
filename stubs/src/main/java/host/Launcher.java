/*
 * Builds the server levels from the classpath data, posts the server lifecycle events in start
 * order, logs the host in and mirrors its level in the in-process client. Each typed line then
 * runs one player action, which posts the matching Forge event before acting. After every line the
 * host and acting player are looked up again and block changes are printed.
 */
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;
import net.minecraft.client.KeyMapping;
import net.minecraftforge.client.event.InputEvent;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Part of the stand-in launcher (not Forge, not Minecraft): loads the mod, starts a single-player server with one
 * logged-in player and its client, then runs typed lines (see {@link #line}). Settings are system properties:
 * host.floor (overworld floor height, 64), host.biome (overworld biome, minecraft:plains), host.seed (0),
 * host.player (the host's name, Dev), host.gamemode (the host's game mode, survival; the world's cheats setting).
 */
public final class Launcher {
    public static final int FLOOR = Integer.getInteger("host.floor", 64);
    public static final String BIOME = System.getProperty("host.biome", "minecraft:plains");
    public static final long SEED = Long.getLong("host.seed", 0L);
    public final MinecraftServer server;
    /** The host (its client is the launcher's client); a respawn puts a new ServerPlayer here. */
    public ServerPlayer host;
    /** The player the typed lines act as (the host until a `player` line switches). */
    public ServerPlayer player;
    private boolean running = true;
    private int areas;

    public static void main(String[] args) throws Exception {
        Launcher launcher = start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String l; launcher.running && (l = in.readLine()) != null; ) launcher.line(l);
        if (launcher.running) launcher.line("quit");
    }

    /** Loads the mod (once per process), starts the server and logs the host in. */
    public static Launcher start() throws Exception {
        Log.keepErr();
        ModLoader.postClientEvents = Launcher::clientEvents;
        ModLoader.load();
        return new Launcher();
    }

    private Launcher() throws Exception {
        String name = System.getProperty("host.player", "Dev");
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        server = new MinecraftServer(profile);
        ServerLifecycleHooks.setCurrentServer(server);
        Structures.load(resourceDirs("data"));
        // The overworld is always flat at FLOOR over one fixed biome, whatever the seed, where a
        // real overworld uses the noise generator.
        server.addLevel(new ServerLevel(server, Level.f_46428_, new FlatLevelSource(new FixedBiomeSource(Biome.byId(new ResourceLocation(BIOME))), -64, FLOOR), -64, 384, SEED));
        Features.install(server.m_129783_(), resourceDirs("data"), BIOME);
        dimensions();
        MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
        for (ServerLevel level : server.m_129785_()) MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(level));
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().m_82094_(), net.minecraft.commands.Commands.CommandSelection.INTEGRATED, new net.minecraft.commands.CommandBuildContext() {}));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        Log.print("server", "started: " + String.join(", ", levelNames()));
        // Only the host's client is in this process: messages to other players' clients are not handled by it, and it sends as the host.
        net.minecraftforge.network.simple.SimpleChannel.hasClient = p -> host == null || p.m_20148_().equals(host.m_20148_());
        net.minecraftforge.network.simple.SimpleChannel.localPlayer = () -> host;
        host = player = login(profile);
        if (System.getProperty("host.gamemode") != null) host.m_143403_(net.minecraft.world.level.GameType.valueOf(System.getProperty("host.gamemode").toUpperCase(java.util.Locale.ROOT)));
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = new ClientLevel(host.m_284548_());
        mc.setWorld(level, new LocalPlayer(level, host));
        // The client follows the host at once, as the real one does on the server's respawn packet (sent before anything else
        // of the new level), so messages sent right after a dimension change or a respawn reach it in the new level.
        MinecraftForge.EVENT_BUS.addListener(net.minecraftforge.eventbus.api.EventPriority.LOWEST, false, net.minecraftforge.event.entity.EntityTravelToDimensionEvent.class, e -> { if (e.getEntity() == host) clientTo(server.m_129880_(e.getDimension()), null); });
        MinecraftForge.EVENT_BUS.addListener(net.minecraftforge.eventbus.api.EventPriority.HIGHEST, false, net.minecraftforge.event.entity.player.PlayerEvent.PlayerRespawnEvent.class, e -> { if (e.getEntity().m_20148_().equals(host.m_20148_())) clientTo(((ServerPlayer) e.getEntity()).m_284548_(), (ServerPlayer) e.getEntity()); });
        blocks();
    }

    /** The client's level becomes a mirror of the given one, with a new local player for a respawned host. */
    private static void clientTo(ServerLevel level, ServerPlayer respawned) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || level == null) return;
        mc.f_91073_ = new ClientLevel(level);
        if (respawned == null) mc.f_91074_.m_284535_(mc.f_91073_);
        else { mc.f_91074_ = new LocalPlayer(mc.f_91073_, respawned); mc.m_91118_(mc.f_91074_); }
    }

    /** The client's mod-bus events, posted by ModLoader after common setup: layers, renderers (baked against them), key mappings, dimension effects, client setup. */
    static void clientEvents(net.minecraftforge.eventbus.api.IEventBus bus) {
        Minecraft mc = Minecraft.m_91087_();
        Map<ModelLayerLocation, java.util.function.Supplier<LayerDefinition>> layers = new LinkedHashMap<>();
        bus.post(new EntityRenderersEvent.RegisterLayerDefinitions(layers));
        Map<ModelLayerLocation, LayerDefinition> baked = new LinkedHashMap<>();
        layers.forEach((k, v) -> baked.put(k, v.get()));
        mc.m_167973_().putAll(baked);
        bus.post(new EntityRenderersEvent.RegisterRenderers());
        mc.m_91290_().bake(mc.m_167973_());
        bus.post(new RegisterKeyMappingsEvent(new ArrayList<>()));
        bus.post(new RegisterDimensionSpecialEffectsEvent(mc.dimensionEffects()));
        bus.post(new net.minecraftforge.event.AddPackFindersEvent(net.minecraft.server.packs.PackType.CLIENT_RESOURCES, mc.m_91099_()::addPackFinder));
        bus.post(new FMLClientSetupEvent());
    }

    /** One ServerLevel per data/NS/dimension/NAME.json on the classpath, its generator decoded by the codec registered for the generator's type. */
    private void dimensions() throws Exception {
        for (Path data : resourceDirs("data")) {
            List<Path> files;
            // The datapack's biomes enter the biome registry before any level is made.
            try (Stream<Path> s = Files.walk(data, 4)) { s.filter(p -> p.getNameCount() >= 3 && p.getParent().getFileName().toString().equals("biome") && p.getParent().getParent().getFileName().toString().equals("worldgen") && p.toString().endsWith(".json"))
                .forEach(p -> Biome.byId(new ResourceLocation(p.getParent().getParent().getParent().getFileName().toString(), p.getFileName().toString().replace(".json", "")))); }
            try (Stream<Path> s = Files.walk(data, 3)) { files = s.filter(p -> p.getNameCount() >= 2 && p.getParent().getFileName().toString().equals("dimension") && p.toString().endsWith(".json")).sorted().toList(); }
            for (Path file : files) {
                String ns = file.getParent().getParent().getFileName().toString(), path = file.getFileName().toString().replace(".json", "");
                JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                int minY = -64, height = 384;
                if (json.get("type") != null && json.get("type").isJsonPrimitive()) {
                    ResourceLocation type = new ResourceLocation(json.get("type").getAsString());
                    Path typeFile = data.resolve(type.m_135827_()).resolve("dimension_type").resolve(type.m_135815_() + ".json");
                    if (Files.exists(typeFile)) {
                        JsonObject dt = JsonParser.parseString(Files.readString(typeFile)).getAsJsonObject();
                        if (dt.has("min_y")) minY = dt.get("min_y").getAsInt();
                        if (dt.has("height")) height = dt.get("height").getAsInt();
                    }
                }
                JsonObject gen = json.getAsJsonObject("generator");
                ResourceLocation genType = new ResourceLocation(gen.get("type").getAsString());
                Codec<? extends ChunkGenerator> codec = BuiltInRegistries.f_256914_.m_7745_(genType);
                ChunkGenerator generator;
                if (codec != null) generator = codec.parse(JsonOps.INSTANCE, gen).getOrThrow(false, e -> Log.print("error", ns + ":" + path + ": " + e));
                else {
                    // Vanilla generators: flat ones keep their layers' height and biome; any other is flat at the launcher's floor.
                    JsonObject flat = gen.has("settings") ? gen.getAsJsonObject("settings") : new JsonObject();
                    int floor = FLOOR;
                    if (flat.has("layers")) { floor = minY - 1; for (JsonElement layer : flat.getAsJsonArray("layers")) floor += layer.getAsJsonObject().get("height").getAsInt(); }
                    if (!genType.toString().equals("minecraft:flat")) Log.print("server", ns + ":" + path + ": generator " + genType + " is not rebuilt, flat in its stead");
                    BiomeSource biomes = gen.has("biome_source") ? BiomeSource.f_47888_.parse(JsonOps.INSTANCE, gen.get("biome_source")).getOrThrow(false, e -> {}) : new FixedBiomeSource(flat.has("biome") ? Biome.byId(new ResourceLocation(flat.get("biome").getAsString())) : Biome.plains());
                    generator = new FlatLevelSource(biomes, minY, floor);
                }
                ServerLevel level = new ServerLevel(server, ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(ns, path)), generator, minY, height, SEED);
                server.addLevel(level);
                // A flat dimension with "features": true decorates its chunks with its biome's features, the biome modifiers' among them.
                JsonObject settings = gen.has("settings") ? gen.getAsJsonObject("settings") : new JsonObject();
                if (codec == null && settings.has("features") && settings.get("features").getAsBoolean()) Features.install(level, resourceDirs("data"), settings.has("biome") ? settings.get("biome").getAsString() : "minecraft:plains");
            }
        }
    }

    /** Every directory named dir at a classpath root (a jar's is opened as a zip file system). */
    static List<Path> resourceDirs(String dir) throws Exception {
        List<Path> out = new ArrayList<>();
        for (java.net.URL url : Collections.list(Launcher.class.getClassLoader().getResources(dir))) {
            URI uri = url.toURI();
            if (!uri.getScheme().equals("jar")) { out.add(Paths.get(uri)); continue; }
            FileSystem fs;
            try { fs = FileSystems.newFileSystem(uri, Map.of()); } catch (FileSystemAlreadyExistsException e) { fs = FileSystems.getFileSystem(uri); }
            out.add(fs.getPath(dir));
        }
        return out;
    }

    private ServerPlayer login(GameProfile profile) {
        ServerLevel overworld = server.m_129783_();
        ServerPlayer p = new ServerPlayer(server, overworld, profile);
        BlockPos spawn = overworld.m_220360_();
        p.m_7678_(spawn.m_123341_() + .5, spawn.m_123342_(), spawn.m_123343_() + .5, 0, 0);
        // The player joins exactly at the overworld's shared spawn with no spread, unlike vanilla,
        // which scatters survival players within the spawn radius. No connection or login packets
        // exist here.
        server.m_6846_().m_11261_(p);
        return p;
    }

    /** Runs one typed line; returns what it printed. */
    public List<String> feed(String... lines) {
        int mark = Log.size();
        for (String l : lines) line(l);
        return Log.since(mark);
    }

    /** One typed line, one action. */
    public void line(String text) {
        String l = text.strip();
        if (l.isEmpty() || !running) return;
        String[] a = l.split("\\s+");
        try {
            if (l.startsWith("/")) server.m_129892_().m_230957_(player.m_20203_(), l.substring(1));
            else switch (a[0]) {
                case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
                case "give" -> give(a[1], a.length > 2 ? Integer.parseInt(a[2]) : 1);
                case "use" -> use();
                case "useon" -> useOn(pos(a, 1));
                case "release" -> release();
                case "attack" -> attack(a[1]);
                case "interact" -> interact(a[1]);
                case "sneak" -> { player.m_20260_(a[1].equals("on")); Log.print("sneak", player.m_6302_() + (player.m_6144_() ? " crouches" : " stands")); }
                case "close" -> player.m_6915_();
                case "mods" -> mods(a[1]);
                case "speak" -> VoiceChat.speak(player, Float.parseFloat(a[1]));
                case "break" -> breakBlock(pos(a, 1));
                case "place" -> place(pos(a, 1), a[4]);
                case "tp" -> tp(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]), a.length > 4 ? a[4] : null);
                case "look" -> { player.m_146922_(Float.parseFloat(a[1])); player.m_146926_(Float.parseFloat(a[2])); player.m_5616_(Float.parseFloat(a[1])); Log.print("look", player.m_6302_() + " yaw " + a[1] + " pitch " + a[2]); }
                case "join" -> join(a[1]);
                case "player" -> { ServerPlayer p = server.m_6846_().m_11255_(a[1]); if (p == null) Log.print("error", "no player " + a[1]); else { player = p; Log.print("player", "acting as " + p.m_6302_()); } }
                case "key" -> key(a[1]);
                case "click" -> click(l.substring(5).strip());
                case "frame" -> frame();
                case "gametest" -> gametest();
                case "status" -> status();
                case "quit" -> quit();
                default -> Log.print("error", "unknown line: " + l);
            }
        } catch (RuntimeException | LinkageError e) {
            Log.print("error", l + ": " + e);
            e.printStackTrace();
        }
        follow();
        blocks();
    }

    /** After a respawn the player list holds a new ServerPlayer for the same profile: the host and the acting player follow it. */
    private void follow() {
        ServerPlayer h = server.m_6846_().m_11259_(host.m_20148_()), p = server.m_6846_().m_11259_(player.m_20148_());
        if (h != null) host = h;
        if (p != null) player = p;
    }

    private static BlockPos pos(String[] a, int i) { return new BlockPos(Integer.parseInt(a[i]), Integer.parseInt(a[i + 1]), Integer.parseInt(a[i + 2])); }
    private static ResourceLocation id(String s) { return new ResourceLocation(s.contains(":") ? s : "minecraft:" + s); }
    private static String at(BlockPos p) { return p.m_123341_() + " " + p.m_123342_() + " " + p.m_123343_(); }
    private static String xyz(Entity e) { return String.format(Locale.ROOT, "%.1f %.1f %.1f", e.m_20185_(), e.m_20186_(), e.m_20189_()); }

    /** Ticks the server (and the client after it) n times. */
    public void tick(int n) {
        for (int i = 0; i < n && running; i++) {
            server.m_5705_(() -> true);
            client().tick();
            blocks();
        }
    }

    /** The client, its level moved to the host's dimension if the host has changed dimension. */
    private Minecraft client() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ != null && mc.f_91073_.server() != host.m_9236_()) { mc.f_91073_ = new ClientLevel(host.m_284548_()); mc.f_91074_.m_284535_(mc.f_91073_); }
        return mc;
    }

    /** Prints the block changes each level counted since the last look. */
    private void blocks() {
        for (ServerLevel level : server.m_129785_()) if (level.blockChanges > 0) { Log.print("blocks", level.blockChanges + " changed in " + level.m_46472_().m_135782_()); level.blockChanges = 0; }
    }

    private void give(String item, int count) {
        ResourceLocation rl = id(item);
        Item it = BuiltInRegistries.f_257033_.m_7804_(rl) ? BuiltInRegistries.f_257033_.m_7745_(rl) : null;
        if (it == null && !item.contains(":")) { rl = new ResourceLocation("ouvinte", item); it = BuiltInRegistries.f_257033_.m_7804_(rl) ? BuiltInRegistries.f_257033_.m_7745_(rl) : null; }
        if (it == null) { Log.print("error", "no item " + item); return; }
        var inv = player.m_150109_();
        if (!inv.m_36054_(new ItemStack(it, count))) player.m_36176_(new ItemStack(it, count), false);
        // the hand takes the item where it landed: its hotbar slot is selected, a stack past the hotbar is swapped into it (as pick block does)
        if (!inv.m_36056_().m_150930_(it)) for (int i = 0; i < inv.f_35974_.size(); i++) if (inv.f_35974_.get(i).m_150930_(it)) {
            if (i < 9) { inv.f_35977_ = i; break; }
            for (int h = 0; h < 9; h++) if (inv.f_35974_.get(h).m_41619_()) { inv.f_35977_ = h; break; }
            inv.f_35974_.set(i, inv.f_35974_.set(inv.f_35977_, inv.f_35974_.get(i))); break;
        }
        ItemStack hand = player.m_21120_(InteractionHand.MAIN_HAND);
        Log.print("give", count + " " + rl + " to " + player.m_6302_() + " (in hand: " + hand.m_41613_() + " " + BuiltInRegistries.f_257033_.m_7981_(hand.m_41720_()) + ")");
    }

    private void use() {
        InteractionHand hand = InteractionHand.MAIN_HAND;
        ItemStack stack = player.m_21120_(hand);
        if (keyCancelled(1)) return;
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand))) { Log.print("use", "cancelled"); return; }
        if (stack.m_41619_()) { Log.print("use", "empty hand"); return; }
        InteractionResultHolder<ItemStack> r = stack.m_41720_().m_7203_(player.m_9236_(), player, hand);
        if (r.m_19095_() != stack) player.m_21008_(hand, r.m_19095_());
        Log.print("use", BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()) + ": " + r.m_19089_());
    }

    private void useOn(BlockPos pos) {
        InteractionHand hand = InteractionHand.MAIN_HAND;
        // The hit is always the top face at the block's centre, whereas the real client takes the
        // face and point the player is looking at.
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false);
        if (keyCancelled(1)) return;
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit);
        if (MinecraftForge.EVENT_BUS.post(event)) { Log.print("use", "on " + at(pos) + " cancelled: " + event.getCancellationResult()); return; }
        InteractionResult r = player.f_8941_.m_7179_(player, player.m_9236_(), player.m_21120_(hand), hand, hit);
        Log.print("use", "on " + BuiltInRegistries.f_256975_.m_7981_(player.m_9236_().m_8055_(pos).m_60734_()) + " at " + at(pos) + ": " + r);
    }

    /** Lets go of the use key: the item held in use is released (releaseUsingItem). */
    private void release() {
        if (!player.m_6117_()) { Log.print("error", "nothing in use"); return; }
        ItemStack stack = player.m_21211_();
        player.m_5810_();
        Log.print("release", BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()) + " by " + player.m_6302_());
    }

    /** The entity named by a numeric id, a player name or an entity type (the nearest of that type). */
    private Entity entity(String what) {
        Level level = player.m_9236_();
        if (what.matches("\\d+")) return level.m_6815_(Integer.parseInt(what));
        ServerPlayer p = server.m_6846_().m_11255_(what);
        if (p != null) return p;
        ResourceLocation type = new ResourceLocation(what.contains(":") ? what : "ouvinte:" + what);
        Entity best = null;
        for (Entity e : level.allEntities()) {
            ResourceLocation t = BuiltInRegistries.f_256780_.m_7981_(e.m_6095_());
            if (e != player && (type.equals(t) || !what.contains(":") && t != null && t.m_135815_().equals(what)) && (best == null || e.m_20280_(player) < best.m_20280_(player))) best = e;
        }
        return best;
    }

    /** The host's client sees the attack (0) or use (1) key first; a press it cancels never reaches the server. */
    private boolean keyCancelled(int button) {
        if (player != host || !MinecraftForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(button, null, InteractionHand.MAIN_HAND))) return false;
        Log.print(button == 0 ? "attack" : "use", "key cancelled by the client"); return true;
    }

    private void attack(String what) {
        Entity target = entity(what);
        if (target == null) { Log.print("error", "no entity " + what); return; }
        if (keyCancelled(0)) return;
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(player, target))) { Log.print("attack", "cancelled"); return; }
        float before = target instanceof LivingEntity le ? le.m_21223_() : 0;
        // No reach check is made before the attack, unlike the real server, which ignores attacks
        // on entities out of reach.
        player.m_5706_(target);
        Log.print("attack", player.m_6302_() + " -> " + name(target) + (target instanceof LivingEntity le ? " health " + before + " -> " + le.m_21223_() : ""));
    }

    /** Right-click on an entity, as the server handles it: Forge's EntityInteract (a cancel answers its result), then the entity's own interaction; the off hand is tried when the main hand passes. */
    private void interact(String what) {
        Entity target = entity(what);
        if (target == null) { Log.print("error", "no entity " + what); return; }
        if (keyCancelled(1)) return;
        InteractionResult r = InteractionResult.PASS;
        // As with attack, the target's distance is not checked here, though the real server does
        // check it.
        for (InteractionHand hand : InteractionHand.values()) {
            if (player.m_5833_()) break;
            PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(player, hand, target);
            r = MinecraftForge.EVENT_BUS.post(event) ? event.getCancellationResult() : target.m_6096_(player, hand);
            if (r.m_19077_()) break;
        }
        Log.print("interact", player.m_6302_() + " -> " + name(target) + ": " + r);
    }

    /** The mod list's Config button for a mod: the screen its ConfigScreenFactory makes, over the open one. */
    private void mods(String id) {
        if (ModList.get().getModContainerById(id).isEmpty()) { Log.print("error", "no mod " + id); return; }
        var factory = ModLoadingContext.get().getExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class);
        if (factory.isEmpty()) { Log.print("mods", id + " has no config screen"); return; }
        Minecraft mc = Minecraft.m_91087_();
        mc.m_91152_(factory.get().screenFunction().apply(mc, mc.f_91080_));
    }

    private static String name(Entity e) { return BuiltInRegistries.f_256780_.m_7981_(e.m_6095_()) + "#" + e.m_19879_(); }

    private void breakBlock(BlockPos pos) {
        Level level = player.m_9236_();
        BlockState state = level.m_8055_(pos);
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player))) { Log.print("break", at(pos) + " cancelled"); return; }
        // The block goes at once, with no mining progress or tool check as the real game mode's
        // breaking has. It drops its loot unless the player is in creative.
        boolean done = level.m_7740_(pos, !player.m_7500_(), player, 512);
        Log.print("break", BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()) + " at " + at(pos) + (done ? "" : " (nothing)"));
    }

    private void place(BlockPos pos, String block) {
        ResourceLocation rl = id(block);
        if (!BuiltInRegistries.f_256975_.m_7804_(rl) && !block.contains(":")) rl = new ResourceLocation("ouvinte", block);
        if (!BuiltInRegistries.f_256975_.m_7804_(rl)) { Log.print("error", "no block " + block); return; }
        Block b = BuiltInRegistries.f_256975_.m_7745_(rl);
        Level level = player.m_9236_();
        BlockSnapshot snapshot = BlockSnapshot.create(level.m_46472_(), level, pos);
        // The block's default state is set, not the state it would take from the player's facing
        // and the clicked face, and nothing is taken from the held stack as real placement does in
        // survival.
        level.m_7731_(pos, b.m_49966_(), 11);
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(snapshot, level.m_8055_(pos.m_7495_()), player))) {
            level.m_7731_(pos, snapshot.getReplacedBlock(), 11);
            Log.print("place", rl + " at " + at(pos) + " cancelled");
        } else {
            b.m_6402_(level, pos, b.m_49966_(), player, player.m_21120_(InteractionHand.MAIN_HAND));
            Log.print("place", rl + " at " + at(pos));
        }
    }

    private void tp(double x, double y, double z, String dimension) {
        ServerLevel to = player.m_284548_();
        if (dimension != null) {
            to = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, id(dimension.contains(":") || dimension.equals("overworld") || dimension.startsWith("the_") ? dimension : "ouvinte:" + dimension)));
            if (to == null) { Log.print("error", "no dimension " + dimension + " (" + String.join(", ", levelNames()) + ")"); return; }
        }
        player.m_8999_(to, x, y, z, player.m_146908_(), player.m_146909_());
    }

    private void join(String name) {
        if (server.m_6846_().m_11255_(name) != null) { Log.print("error", name + " is already online"); return; }
        login(new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name));
    }

    /** Presses a key mapping (by its id, or the part after key.ouvinte.), then runs one client tick so the mod's polling sees it. */
    private void key(String name) {
        String id = KeyMapping.all().containsKey(name) ? name : "key.ouvinte." + name;
        if (!KeyMapping.press(id)) { Log.print("error", "no key mapping " + name + " " + KeyMapping.all().keySet()); return; }
        Log.print("key", id);
        client().tick();
    }

    /** Presses a button on the open screen, by its label (case and accents as shown) or its number from 1. */
    private void click(String label) {
        // A second player has no client here: while acting as it, dead, a click on Respawn asks the server for its respawn as its death screen would.
        if (player != host && player.m_21224_() && label.equalsIgnoreCase("respawn")) { Log.print("click", "Respawn (" + player.m_6302_() + ")"); server.m_6846_().m_11236_(player, false); return; }
        Screen screen = Minecraft.m_91087_().f_91080_;
        if (screen == null) { Log.print("error", "no screen is open"); return; }
        List<Button> buttons = screen.buttons();
        Button hit = null;
        if (label.matches("\\d+") && Integer.parseInt(label) >= 1 && Integer.parseInt(label) <= buttons.size()) hit = buttons.get(Integer.parseInt(label) - 1);
        for (Button b : buttons) if (hit == null && b.m_6035_().getString().equalsIgnoreCase(label)) hit = b;
        for (Button b : buttons) if (hit == null && b.m_6035_().getString().toLowerCase(Locale.ROOT).contains(label.toLowerCase(Locale.ROOT))) hit = b;
        if (hit == null) { Log.print("error", "no button " + label + " on " + screen.m_96636_().getString() + " " + buttons.stream().map(b -> b.m_6035_().getString()).toList()); return; }
        Log.print("click", hit.m_6035_().getString());
        hit.m_5691_();
    }

    /** Renders one client frame of the host's level. */
    private void frame() {
        Minecraft mc = client();
        Minecraft.Frame f = mc.renderFrame(1f, mc.f_91073_.m_104735_());
        int vertices = f.vertices().values().stream().mapToInt(Integer::intValue).sum();
        Log.print("frame", f.entities() + " entities drawn, " + vertices + " vertices in " + f.vertices().size() + " render types, " + f.guiFills() + " HUD fills" + (f.guiTexts().isEmpty() ? "" : ", HUD text " + f.guiTexts()));
        f.failures().forEach((e, x) -> Log.print("frame", "renderer failed for " + name(e) + ": " + x));
    }

    /** Runs every @GameTest of the @GameTestHolder classes, each on a fresh area of the overworld, and prints its result. */
    private void gametest() {
        List<Method> tests = new ArrayList<>();
        for (Class<?> c : ModLoader.GAME_TESTS) for (Method m : c.getDeclaredMethods()) if (m.isAnnotationPresent(GameTest.class)) tests.add(m);
        tests.sort(Comparator.comparing((Method m) -> m.getDeclaringClass().getSimpleName()).thenComparing(Method::getName));
        int passed = 0;
        for (Method m : tests) {
            String name = (m.getDeclaringClass().getSimpleName() + "." + m.getName()).toLowerCase(Locale.ROOT);
            String failure = gametest(m);
            if (failure == null) passed++;
            Log.print("gametest", (failure == null ? "PASS " : "FAIL ") + name + (failure == null ? "" : ": " + failure));
        }
        Log.print("gametest", tests.size() + " run, " + passed + " passed, " + (tests.size() - passed) + " failed");
    }

    /** One test: null when it passed, else why it failed. */
    private String gametest(Method m) {
        GameTest spec = m.getAnnotation(GameTest.class);
        ServerLevel level = server.m_129783_();
        // Each test gets its own area, 4096 blocks further along x per test, at the floor height.
        // No structure template is built there and tests are not run in batches, unlike the real
        // game test framework.
        int x = 4096 * ++areas;
        GameTestHelper helper = new GameTestHelper(level, new BlockPos(x, FLOOR, 0));
        try {
            m.setAccessible(true);
            m.invoke(null, helper);
            for (int t = 0; t < spec.m_177042_() && !helper.succeeded() && running; t++) tick(1);
            return helper.succeeded() ? null : "timed out after " + spec.m_177042_() + " ticks";
        } catch (InvocationTargetException e) {
            Throwable c = e.getCause();
            return c instanceof net.minecraft.gametest.framework.GameTestAssertException ? c.getMessage() : c.toString();
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            return e.toString();
        } finally {
            // A test that stops at a failed check leaves the players it put in the level's list: only logged-in ones stay.
            level.m_6907_().retainAll(server.m_6846_().m_11314_());
        }
    }

    private List<String> levelNames() { List<String> out = new ArrayList<>(); for (ServerLevel l : server.m_129785_()) out.add(l.m_46472_().m_135782_().toString()); return out; }

    private void status() {
        Log.print("status", player.m_6302_() + " in " + player.m_9236_().m_46472_().m_135782_() + " at " + xyz(player) + String.format(Locale.ROOT, " yaw %.0f pitch %.0f", player.m_146908_(), player.m_146909_())
                + ", health " + player.m_21223_() + "/" + player.m_21233_() + ", " + player.f_8941_.m_9290_() + ", holding " + player.m_21120_(InteractionHand.MAIN_HAND).m_41613_() + " " + (player.m_21120_(InteractionHand.MAIN_HAND).m_41619_() ? "nothing" : BuiltInRegistries.f_257033_.m_7981_(player.m_21120_(InteractionHand.MAIN_HAND).m_41720_())));
        Log.print("status", "tick " + server.m_129921_() + ", players " + Arrays.toString(server.m_6846_().m_11291_()));
        for (ServerLevel l : server.m_129785_()) Log.print("status", l.m_46472_().m_135782_() + ": " + l.allEntities().size() + " entities");
        Screen s = Minecraft.m_91087_().f_91080_;
        if (s != null) Log.print("status", "screen " + s.m_96636_().getString());
    }

    /** Stops the server as the real one does: ServerStoppingEvent, the players log out, ServerStoppedEvent. */
    public void quit() {
        if (!running) return;
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        Minecraft.m_91087_().setWorld(null, null);
        server.m_6846_().m_11302_();
        for (ServerLevel level : server.m_129785_()) MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        server.m_7570_(false);
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        ServerLifecycleHooks.setCurrentServer(null);
        running = false;
        Log.print("server", "stopped");
    }

    public boolean running() { return running; }
}
