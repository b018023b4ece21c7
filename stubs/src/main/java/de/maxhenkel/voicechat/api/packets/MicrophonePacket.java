// Stand-in for the Simple Voice Chat API's de.maxhenkel.voicechat.api.packets.MicrophonePacket (not the real type): only the members the mod uses.
package de.maxhenkel.voicechat.api.packets;

public interface MicrophonePacket {
    byte[] getOpusEncodedData();
    boolean isWhispering();
}
