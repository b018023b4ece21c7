// Stand-in for Minecraft 1.20.1's net.minecraft.client.KeyMapping (not the real class): a named key with its queued presses; the launcher's `key` line presses one.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.LinkedHashMap;
import java.util.Map;

public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();
    private final String name, category; private final InputConstants.Type type; private final int key;
    private int clickCount;
    public KeyMapping(String name, InputConstants.Type type, int key, String category) { this.name = name; this.type = type; this.key = key; this.category = category; ALL.put(name, this); }
    /** consumeClick */
    public boolean m_90859_() { if (clickCount == 0) return false; clickCount--; return true; }
    /** One press and release of the mapping called name (its id, e.g. key.ouvinte.reduce); false if no such mapping exists. */
    public static boolean press(String name) { KeyMapping k = ALL.get(name); if (k == null) return false; k.clickCount++; return true; }
    public static Map<String, KeyMapping> all() { return ALL; }
}
