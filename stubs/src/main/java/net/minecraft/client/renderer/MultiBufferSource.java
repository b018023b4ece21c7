// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.MultiBufferSource (not the real interface): hands out one vertex sink per render type; BufferSource counts what each received.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
    /** getBuffer */
    VertexConsumer m_6299_(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> buffers = new LinkedHashMap<>();
        public VertexConsumer m_6299_(RenderType type) { if (type == null) throw new NullPointerException("render type"); return buffers.computeIfAbsent(type, t -> new BufferBuilder()); }
        /** Vertices written so far, per render type. */
        public Map<RenderType, Integer> counts() { Map<RenderType, Integer> out = new LinkedHashMap<>(); buffers.forEach((t, b) -> out.put(t, b.vertices())); return out; }
        public int total() { return buffers.values().stream().mapToInt(BufferBuilder::vertices).sum(); }
    }
}
