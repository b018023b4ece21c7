package host;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

/** Test harness: one launcher per test run (the mod loads once per process), fed typed lines in process; its server and players are the world's state. */
public final class Game {
    private static Launcher launcher;
    /** The mod's own way out of each of its dimensions that holds a player (the others let a teleport through). */
    private static final Map<String, String> EXITS = Map.ofEntries(Map.entry("ouvinte:echo_void", "/ouvinte resgatar"), Map.entry("ouvinte:nightmare", "/ouvinte resgatar"),
            Map.entry("ouvinte:consumed_world", "/ouvinte resgatar_vermelho"), Map.entry("ouvinte:eye_village", "/ouvinte sair_vila_olho"), Map.entry("ouvinte:eye_village_awake", "/ouvinte sair_vila_olho"),
            Map.entry("ouvinte:high_heaven", "/ouvinte sair_reino"), Map.entry("ouvinte:ashen_hell", "/ouvinte sair_reino"), Map.entry("ouvinte:ashen_garden", "/ouvinte sair_jardim"),
            Map.entry("ouvinte:house_loop", "/ouvinte sair_loop"), Map.entry("ouvinte:lunar_realm", "/ouvinte lunar leave"), Map.entry("ouvinte:drowned_expanse", "/ouvinte oceano exit"),
            Map.entry("ouvinte:palco_do_olho448", "/ouvinte olho sair"));

    public static synchronized Launcher get() {
        if (launcher == null) try { launcher = Launcher.start(); } catch (Exception e) { throw new IllegalStateException(e); }
        return launcher;
    }
    /** Runs the lines and returns what they printed. */
    public static List<String> run(String... lines) { return get().feed(lines); }
    /** Printed lines starting with [kind]. */
    public static List<String> of(String kind, List<String> lines) { return lines.stream().filter(l -> l.startsWith("[" + kind + "] ")).toList(); }

    /**
     * A plain start for a test, whatever the tests before it left: acting as the host, the only player online, respawned
     * through its death screen if it died, no screen open; out of the mod's scenes by the mod's own commands (its exit,
     * resgatar, limpar, reiniciar), at the overworld spawn facing south; healed, fed, survival, nothing held or worn, no
     * effects; no other entity within 64 blocks of the spawn; the core music ended; ticked past the scene protection; the
     * hauntings' clock unset, so the next haunting is scheduled anew (a test that wants one sets it with /ouvinte terror).
     */
    public static synchronized Launcher fresh() {
        Launcher l = get();
        run("player " + l.host.m_6302_());
        for (ServerPlayer p : List.copyOf(l.server.m_6846_().m_11314_())) if (p != l.host) l.server.m_6846_().m_11286_(p);
        if (l.host.m_21224_()) run("tick 1", "click Respawn");
        if (Minecraft.m_91087_().f_91080_ != null) Minecraft.m_91087_().f_91080_.m_7379_();
        String exit = EXITS.get(dimension(l.host));
        List<String> out = run(exit == null ? "tick 1" : exit, "/ouvinte resgatar", "/ouvinte limpar", "/ouvinte reiniciar", "tp 0.5 65 0.5 overworld", "look 0 0");
        if (!dimension(l.host).equals("minecraft:overworld")) throw new IllegalStateException("the host is held in " + dimension(l.host) + ": " + out);
        ServerPlayer p = l.host;
        p.m_143403_(GameType.SURVIVAL);
        p.m_21153_(p.m_21233_()); p.m_36324_().m_38705_(20); p.m_21219_(); p.m_20095_(); p.m_183634_(); p.m_20260_(false); p.m_6858_(false);
        p.m_150109_().m_6211_(); p.m_150109_().f_35977_ = 0; p.getPersistentData().m_128469_("ouvinteChronicles432").m_128473_("nextEvent");
        ServerLevel overworld = l.server.m_129783_();
        for (Entity e : overworld.allEntities()) if (!(e instanceof Player) && Math.abs(e.m_20185_()) < 64 && Math.abs(e.m_20189_()) < 64) e.m_146870_();
        com.talvalor.ouvinte.client.NightmareMusic.end(); com.talvalor.ouvinte.client.ApproachMusic.end();
        for (int t = 0; t < 13 && com.talvalor.ouvinte.flesh.SceneIsolation49.protectedPlayer(p); t++) run("tick 10");
        run("tick 1");
        return l;
    }
    /** No Selene left by another test in the lunar realm, alive or gone but still recorded (a recorded boss that is gone blocks a new one, as at a real server): a lunar fight starts anew. */
    public static void noSelene() {
        ServerLevel realm = get().server.m_129880_(net.minecraft.resources.ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256858_, new net.minecraft.resources.ResourceLocation("ouvinte", "lunar_realm")));
        realm.allEntities().stream().filter(com.talvalor.ouvinte.flesh.LunarEntities428::isBoss).forEach(Entity::m_146870_);
        run("/data remove storage ouvinte:lunar_residents428 lunar428BossId");
    }
    /** A launcher of its own in a new JVM, for a setting fixed at its start (the overworld's biome), fed the lines; what it prints is read from the process. */
    public static Process separate(String biome, String lines) throws Exception {
        List<String> cp = new ArrayList<>(List.of(System.getProperty("java.class.path").split(File.pathSeparator)));
        // a runner that loads tests through a class loader of its own holds the launcher's root there
        if (Game.class.getClassLoader() instanceof java.net.URLClassLoader urls) for (java.net.URL u : urls.getURLs()) cp.add(new File(u.toURI()).getPath());
        Process java = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java", "-cp", String.join(File.pathSeparator, cp),
                "-Dhost.biome=" + biome, "host.Launcher").redirectErrorStream(true).start();
        java.getOutputStream().write(lines.getBytes(StandardCharsets.UTF_8)); java.getOutputStream().close();
        return java;
    }
    private static String dimension(Entity e) { return e.m_9236_().m_46472_().m_135782_().toString(); }
    private Game() {}
}
