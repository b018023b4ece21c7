package host;

/** Part of the stand-in launcher (not Forge, not Minecraft): prints what a player would see or hear. */
public final class Log {
    public static void print(String kind, String text) { System.out.println("[" + kind + "] " + text); }
    private Log() {}
}
