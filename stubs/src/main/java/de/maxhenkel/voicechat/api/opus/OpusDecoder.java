// Stand-in for the Simple Voice Chat API's de.maxhenkel.voicechat.api.opus.OpusDecoder (not the real type): only the members the mod uses.
package de.maxhenkel.voicechat.api.opus;

public interface OpusDecoder {
    short[] decode(byte[] data);
    void close();
}
