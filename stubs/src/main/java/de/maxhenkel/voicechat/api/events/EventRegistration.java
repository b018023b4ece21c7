// Stand-in for the Simple Voice Chat API's de.maxhenkel.voicechat.api.events.EventRegistration (not the real type): only the members the mod uses.
package de.maxhenkel.voicechat.api.events;

import java.util.function.Consumer;

public interface EventRegistration {
    <T extends Event> void registerEvent(Class<T> eventClass, Consumer<T> onEvent);
}
