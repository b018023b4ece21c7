// Stand-in for the Simple Voice Chat API's de.maxhenkel.voicechat.api.events.MicrophonePacketEvent (not the real type): only the members the mod uses.
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;

public interface MicrophonePacketEvent extends Event {
    VoicechatConnection getSenderConnection();
    MicrophonePacket getPacket();
}
