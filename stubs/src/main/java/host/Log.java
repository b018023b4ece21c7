package host;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Part of the stand-in launcher (not Forge, not Minecraft): prints what a player would see or hear, and keeps each line so tests can read them back. */
public final class Log {
    private static final List<String> LINES = new ArrayList<>();
    private static boolean quiet = Boolean.getBoolean("host.quiet");

    public static synchronized void print(String kind, String text) {
        String line = "[" + kind + "] " + text;
        LINES.add(line);
        if (!quiet) System.out.println(line);
    }
    /** From now on each line written to System.err is also kept (as "[stderr] ..."), so tests can read the mod's own error reports. */
    public static synchronized void keepErr() {
        if (System.err instanceof Tee) return;
        System.setErr(new Tee(System.err));
    }
    private static final class Tee extends PrintStream {
        Tee(PrintStream err) {
            super(new OutputStream() {
                private final ByteArrayOutputStream line = new ByteArrayOutputStream();
                @Override public void write(int b) {
                    err.write(b);
                    if (b != '\n') { line.write(b); return; }
                    synchronized (Log.class) { LINES.add("[stderr] " + line.toString(StandardCharsets.UTF_8).stripTrailing()); }
                    line.reset();
                }
                @Override public void flush() { err.flush(); }
            }, true, StandardCharsets.UTF_8);
        }
    }
    /** Every line printed so far. */
    public static synchronized List<String> lines() { return new ArrayList<>(LINES); }
    /** The lines printed since {@code mark} (a size of {@link #lines()} taken before). */
    public static synchronized List<String> since(int mark) { return new ArrayList<>(LINES.subList(Math.min(mark, LINES.size()), LINES.size())); }
    public static synchronized int size() { return LINES.size(); }
    public static synchronized void clear() { LINES.clear(); }
    public static void quiet(boolean q) { quiet = q; }
    private Log() {}
}
