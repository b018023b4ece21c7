// Stand-in for Minecraft 1.20.1's net.minecraft.resources.ResourceLocation (not the real class): only the members the mod calls.
package net.minecraft.resources;

public class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace;
    private final String path;

    public ResourceLocation(String namespace, String path) {
        // Malformed input throws IllegalArgumentException here, whereas Minecraft throws its own
        // ResourceLocationException.
        if (!namespace.matches("[a-z0-9_.-]+")) throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace of location: " + namespace + ":" + path);
        if (!path.matches("[a-z0-9/._-]*")) throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of location: " + namespace + ":" + path);
        this.namespace = namespace; this.path = path;
    }
    /** "namespace:path", or "minecraft:path" without a colon */
    public ResourceLocation(String location) { this(split(location)[0], split(location)[1]); }
    private static String[] split(String location) {
        int colon = location.indexOf(':');
        return colon < 0 ? new String[]{"minecraft", location} : new String[]{colon == 0 ? "minecraft" : location.substring(0, colon), location.substring(colon + 1)};
    }
    /** tryParse: null when malformed */
    public static ResourceLocation m_135820_(String location) { try { return new ResourceLocation(location); } catch (IllegalArgumentException e) { return null; } }
    /** getPath */
    public String m_135815_() { return path; }
    /** getNamespace */
    public String m_135827_() { return namespace; }
    /** toLanguageKey */
    public String m_214298_() { return namespace + "." + path; }
    @Override public String toString() { return namespace + ":" + path; }
    @Override public boolean equals(Object o) { return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path); }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    @Override public int compareTo(ResourceLocation o) { int c = path.compareTo(o.path); return c != 0 ? c : namespace.compareTo(o.namespace); }
}
