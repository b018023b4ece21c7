// Stand-in for Minecraft 1.20.1's net.minecraft.client.sounds.AudioStream (not the real interface): decoded audio read in chunks.
package net.minecraft.client.sounds;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;
import javax.sound.sampled.AudioFormat;

public interface AudioStream extends Closeable {
    /** getFormat */
    AudioFormat m_6206_();
    /** read: up to size bytes; an empty buffer means the end */
    ByteBuffer m_7118_(int size) throws IOException;
}
