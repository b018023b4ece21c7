// Stand-in for Minecraft 1.20.1's net.minecraft.client.sounds.SoundBufferLibrary (not the real class): opens sound files as streams; nothing is decoded, so every stream is silent and empty.
package net.minecraft.client.sounds;

import java.nio.ByteBuffer;
import java.util.concurrent.CompletableFuture;
import javax.sound.sampled.AudioFormat;
import net.minecraft.resources.ResourceLocation;

public class SoundBufferLibrary {
    /** getStream */
    public CompletableFuture<AudioStream> m_120204_(ResourceLocation path, boolean looping) {
        return CompletableFuture.completedFuture(new AudioStream() {
            public AudioFormat m_6206_() { return new AudioFormat(44100, 16, 2, true, false); }
            public ByteBuffer m_7118_(int size) { return ByteBuffer.allocate(0); }
            public void close() {}
            @Override public String toString() { return "AudioStream[" + path + "]"; }
        });
    }
}
