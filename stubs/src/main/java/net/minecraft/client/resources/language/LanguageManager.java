// Stand-in for Minecraft 1.20.1's net.minecraft.client.resources.language.LanguageManager (not the real class): the selected game language code.
package net.minecraft.client.resources.language;

public class LanguageManager {
    private final String selected = "en_us";
    /** getSelected */
    public String m_264236_() { return selected; }
}
