// Stand-in for the Simple Voice Chat API's de.maxhenkel.voicechat.api.events.PlayerDisconnectedEvent (not the real type): only the members the mod uses.
package de.maxhenkel.voicechat.api.events;

import java.util.UUID;

public interface PlayerDisconnectedEvent extends Event {
    UUID getPlayerUuid();
}
