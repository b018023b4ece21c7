package host;

import java.util.List;

/** Test harness: one launcher per test run (the mod loads once per process), fed typed lines in process; its server and players are the world's state. */
public final class Game {
    private static Launcher launcher;

    public static synchronized Launcher get() {
        if (launcher == null) try { launcher = Launcher.start(); } catch (Exception e) { throw new IllegalStateException(e); }
        return launcher;
    }
    /** Runs the lines and returns what they printed. */
    public static List<String> run(String... lines) { return get().feed(lines); }
    /** Printed lines starting with [kind]. */
    public static List<String> of(String kind, List<String> lines) { return lines.stream().filter(l -> l.startsWith("[" + kind + "] ")).toList(); }
    private Game() {}
}
