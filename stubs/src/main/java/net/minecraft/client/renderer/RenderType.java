// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.RenderType (not the real class): a named render state for a texture; one instance per name and texture.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private static final Map<String, RenderType> TYPES = new ConcurrentHashMap<>();
    private final String name; private final ResourceLocation texture;
    private RenderType(String name, ResourceLocation texture) { this.name = name; this.texture = texture; }
    private static RenderType of(String name, ResourceLocation texture) { return TYPES.computeIfAbsent(name + "[" + texture + "]", k -> new RenderType(name, texture)); }
    /** entityCutoutNoCull */
    public static RenderType m_110458_(ResourceLocation texture) { return of("entity_cutout_no_cull", texture); }
    /** entityTranslucent */
    public static RenderType m_110473_(ResourceLocation texture) { return of("entity_translucent", texture); }
    /** eyes */
    public static RenderType m_110488_(ResourceLocation texture) { return of("eyes", texture); }
    public String name() { return name; }
    public ResourceLocation texture() { return texture; }
    @Override public String toString() { return name + "[" + texture + "]"; }
}
