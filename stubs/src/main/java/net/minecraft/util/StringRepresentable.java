// Stand-in for Minecraft 1.20.1's net.minecraft.util.StringRepresentable (not the real class): only the members the mod calls.
package net.minecraft.util;

public interface StringRepresentable {
    String m_7912_();
}
