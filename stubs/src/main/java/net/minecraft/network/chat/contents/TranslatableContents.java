// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.contents.TranslatableContents (not the real class): a lang key and its arguments, resolved through Language.
package net.minecraft.network.chat.contents;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public class TranslatableContents implements ComponentContents {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");
    private final String key;
    private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, String fallback, Object[] args) { this.key = key; this.fallback = fallback; this.args = args; }
    /** getKey */
    public String m_237508_() { return key; }
    /** getArgs */
    public Object[] m_237523_() { return args; }
    /** %s and %n$s take the arguments in turn or by number; %% is a percent sign */
    @Override public String text() {
        String format = Language.m_128107_().m_118919_(key, fallback == null ? key : fallback);
        StringBuilder out = new StringBuilder(); Matcher m = FORMAT.matcher(format); int last = 0, next = 0;
        while (m.find()) {
            out.append(format, last, m.start()); last = m.end();
            if (m.group(2).equals("%")) { out.append('%'); continue; }
            // A conversion other than %s or %% is copied as written, and an out-of-range index is
            // skipped; Minecraft instead treats such a template as invalid and shows the whole
            // string unformatted.
            if (!m.group(2).equals("s")) { out.append(m.group()); continue; }
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            if (index >= 0 && index < args.length) out.append(args[index] instanceof Component c ? c.getString() : String.valueOf(args[index]));
        }
        return out.append(format.substring(last)).toString();
    }
    @Override public boolean equals(Object o) { return o instanceof TranslatableContents t && t.key.equals(key) && java.util.Arrays.equals(t.args, args); }
    @Override public int hashCode() { return key.hashCode(); }
    @Override public String toString() { return "translation{key='" + key + "'}"; }
}
