// Stand-in for Minecraft 1.20.1's net.minecraft.client.resources.language.LanguageManager (not the real class): the selected game language code, the launcher setting "host.language" (pt_br unless set, as Language reads it).
package net.minecraft.client.resources.language;

public class LanguageManager {
    private final String selected = System.getProperty("host.language", "pt_br");
    /** getSelected */
    public String m_264236_() { return selected; }
}
