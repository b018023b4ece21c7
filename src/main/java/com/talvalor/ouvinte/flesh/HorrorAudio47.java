/*
 * Holds the mod's horror sound ids, registers a sound event for each through the registrar and id
 * map kept as static fields of Content, and plays them to one player. register must run before
 * play can resolve an event. play routes the id through localized, which swaps three spoken clips
 * for their _en variants when the player's language does not start with pt.
 */
package com.talvalor.ouvinte.flesh;

import java.util.Map;
import java.util.function.Supplier;

public final class HorrorAudio47 {
  public static final String[] IDS = {"bone_break47", "three_knocks47", "breath47", "question47",
      "question47_en", "self47", "self47_en", "repeater47", "repeater47_en", "worm_ambient47",
      "eye_worm47", "plant_snap47", "garden_rustle47", "shadow_burn47", "queen_rupture47"};
  private static boolean registered;

  public static synchronized void register() {
    // The flag is set only after the whole loop, so if a registration throws partway through, the
    // flag stays false and a later call starts again from the first id.
    if (registered) return;
    Object sounds = Reflect.stat("com.talvalor.ouvinte.Content", "SOUNDS");
    Map audio = (Map) Reflect.stat("com.talvalor.ouvinte.Content", "AUDIO");
    for (String id : IDS) {
      audio.put(id, Reflect.call(sounds, "register", id,
          (Supplier<Object>) () -> Reflect.staticCall("net.minecraft.sounds.SoundEvent",
              "m_262824_|createVariableRangeEvent", Reflect.resource("ouvinte:" + id))));
    }
    registered = true;
  }

  public static String localized(Object player, String id) {
    if (!id.equals("question47") && !id.equals("self47") && !id.equals("repeater47")) return id;
    String language = (String) Reflect.call(FleshJourney.data(player), "m_128461_|getString", "language");
    // Empty or auto defers to the player's own language setting; if that call throws a runtime
    // exception, Portuguese is assumed.
    if (language.isEmpty() || language.equals("auto")) {
      try {
        language = (String) Reflect.call(player, "getLanguage");
      } catch (RuntimeException e) {
        language = "pt_br";
      }
    }
    // For example, self47 with en_us becomes self47_en, while pt_br keeps self47.
    return language.startsWith("pt") ? id : id + "_en";
  }

  public static void play(Object player, String id, float volume, float pitch) {
    Object event = Reflect.staticCall("com.talvalor.ouvinte.Content", "sound", localized(player, id));
    // Volume is clamped to 0–1 and pitch to 0.5–2, so inputs of 1.4 and 0.3 become 1 and 0.5.
    Reflect.call(player, "m_6330_|playNotifySound", event,
        Reflect.stat("net.minecraft.sounds.SoundSource", "AMBIENT"), Math.max(0f, Math.min(1f, volume)),
        Math.max(0.5f, Math.min(2f, pitch)));
  }

  private HorrorAudio47() {}
}
