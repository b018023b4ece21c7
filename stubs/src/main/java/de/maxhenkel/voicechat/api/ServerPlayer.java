// Stand-in for the Simple Voice Chat API's de.maxhenkel.voicechat.api.ServerPlayer (not the real type): only the members the mod uses.
package de.maxhenkel.voicechat.api;

public interface ServerPlayer {
    /** The game's own player object. */
    Object getPlayer();
}
