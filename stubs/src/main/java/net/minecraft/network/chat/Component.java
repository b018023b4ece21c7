// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.Component (not the real class): only the members the mod calls; getString() resolves lang keys.
package net.minecraft.network.chat;

import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.Message;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component extends Message {
    /** getContents */
    ComponentContents m_214077_();
    /** getSiblings */
    List<Component> m_7360_();
    /** The formats applied to this component (its style, reduced to ChatFormatting). */
    List<ChatFormatting> formats();

    /** The plain text with lang keys resolved and siblings appended. */
    @Override default String getString() {
        StringBuilder b = new StringBuilder(m_214077_().text());
        for (Component sibling : m_7360_()) b.append(sibling.getString());
        return b.toString();
    }
    /** plainCopy */
    default MutableComponent m_6879_() { return new MutableComponent(m_214077_()); }
    /** copy */
    default MutableComponent m_6881_() {
        MutableComponent copy = m_6879_(); copy.formats().addAll(formats());
        for (Component sibling : m_7360_()) copy.m_7220_(sibling.m_6881_());
        return copy;
    }

    /** literal */
    static MutableComponent m_237113_(String text) { return new MutableComponent(new LiteralContents(text)); }
    /** nullToEmpty */
    static Component m_130674_(String text) { return text == null ? m_237119_() : m_237113_(text); }
    /** empty */
    static MutableComponent m_237119_() { return new MutableComponent(ComponentContents.f_237124_); }
    /** translatable */
    static MutableComponent m_237115_(String key) { return new MutableComponent(new TranslatableContents(key, null, new Object[0])); }
    /** translatable */
    static MutableComponent m_237110_(String key, Object... args) { return new MutableComponent(new TranslatableContents(key, null, args)); }
    /** translatableWithFallback */
    static MutableComponent m_264568_(String key, String fallback) { return new MutableComponent(new TranslatableContents(key, fallback, new Object[0])); }

    /** JSON text as in commands and item names: text, translate/with, color, bold/italic/underlined/strikethrough/obfuscated, extra. */
    class Serializer {
        /** fromJson */
        public static MutableComponent m_130701_(String json) { return read(JsonParser.parseString(json)); }
        /** toJson */
        public static String m_130703_(Component component) { return write(component).toString(); }
        static MutableComponent read(JsonElement e) {
            if (e.isJsonPrimitive()) return m_237113_(e.getAsString());
            // An empty JSON array gives an empty component in this stub, while Minecraft's
            // serializer throws a JsonParseException for it.
            if (e.isJsonArray()) { MutableComponent first = null; for (JsonElement x : e.getAsJsonArray()) if (first == null) first = read(x); else first.m_7220_(read(x)); return first == null ? m_237119_() : first; }
            JsonObject o = e.getAsJsonObject(); MutableComponent c;
            if (o.has("translate")) {
                Object[] args = new Object[0];
                if (o.has("with")) { JsonArray with = o.getAsJsonArray("with"); args = new Object[with.size()]; for (int i = 0; i < args.length; i++) args[i] = read(with.get(i)); }
                c = new MutableComponent(new TranslatableContents(o.get("translate").getAsString(), o.has("fallback") ? o.get("fallback").getAsString() : null, args));
            } else c = m_237113_(o.has("text") ? o.get("text").getAsString() : "");
            // Only ChatFormatting colour names are read, so a hex "#RRGGBB" colour, which
            // Minecraft accepts, is dropped here.
            if (o.has("color")) { ChatFormatting f = ChatFormatting.m_126657_(o.get("color").getAsString()); if (f != null) c.m_130940_(f); }
            for (String flag : new String[]{"bold", "italic", "underlined", "strikethrough", "obfuscated"})
                if (o.has(flag) && o.get(flag).getAsBoolean()) c.m_130940_(ChatFormatting.m_126657_(flag.equals("underlined") ? "underline" : flag));
            if (o.has("extra")) for (JsonElement x : o.getAsJsonArray("extra")) c.m_7220_(read(x));
            return c;
        }
        static JsonObject write(Component c) {
            JsonObject o = new JsonObject();
            if (c.m_214077_() instanceof TranslatableContents t) {
                o.addProperty("translate", t.m_237508_());
                if (t.m_237523_().length > 0) { JsonArray with = new JsonArray(); for (Object a : t.m_237523_()) { if (a instanceof Component ac) with.add(write(ac)); else with.add(String.valueOf(a)); } o.add("with", with); }
            } else o.addProperty("text", c.m_214077_().text());
            for (ChatFormatting f : c.formats()) { if (f.m_126664_()) o.addProperty("color", f.m_126666_()); else if (f.m_126661_()) o.addProperty(f == ChatFormatting.UNDERLINE ? "underlined" : f.m_126666_(), true); }
            if (!c.m_7360_().isEmpty()) { JsonArray extra = new JsonArray(); for (Component s : c.m_7360_()) extra.add(write(s)); o.add("extra", extra); }
            return o;
        }
    }
}
