// Stand-in for the Simple Voice Chat API's de.maxhenkel.voicechat.api.VoicechatConnection (not the real type): only the members the mod uses.
package de.maxhenkel.voicechat.api;

public interface VoicechatConnection {
    ServerPlayer getPlayer();
    boolean isInGroup();
    boolean isConnected();
    boolean isDisabled();
}
