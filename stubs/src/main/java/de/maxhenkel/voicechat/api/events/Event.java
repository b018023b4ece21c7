// Stand-in for the Simple Voice Chat API's de.maxhenkel.voicechat.api.events.Event (not the real type): only the members the mod uses.
package de.maxhenkel.voicechat.api.events;

public interface Event {}
