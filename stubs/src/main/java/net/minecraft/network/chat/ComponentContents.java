// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.ComponentContents (not the real class): the text a component carries, before siblings.
package net.minecraft.network.chat;

public interface ComponentContents {
    ComponentContents f_237124_ = new ComponentContents() { @Override public String text() { return ""; } };
    /** The resolved plain text of these contents. */
    String text();
}
