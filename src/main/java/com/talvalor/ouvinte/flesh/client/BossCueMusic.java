/*
 * Plays boss encounter music on the client from cue signals and advances it once per client tick.
 * signal() filters an incoming signal by the client's dimension and the player's state, records it
 * as the one current cue and resets playback state when the boss or cue changes. update() stops
 * other music, starts an EncounterMusicSound for the cue and restarts cue 1 whenever it ends,
 * while cue 2 plays once and is finished after 240 ticks. Both methods share the static fields
 * below, and any change of world clears all of them through end().
 */
package com.talvalor.ouvinte.flesh.client;

import com.talvalor.ouvinte.flesh.BossCueSession;
import com.talvalor.ouvinte.flesh.Reflect;
import com.talvalor.ouvinte.flesh.WorldPeace452;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/** Client-side playback of boss encounter cues. */
public final class BossCueMusic {
  private static BossCueSession.Signal current;
  private static Object lastWorld;
  /**
   * age counts ticks of cue 2 playback; retry is a countdown of ticks during which the sound's
   * activity is not checked and no new sound is started.
   */
  private static Object sound; private static int age; private static int retry;
  /**
   * Set once a sound has been started for the current cue; cue 2 is not started again while it is
   * set.
   */
  private static boolean attempted;
  /**
   * Bosses whose cue 2 has finished, so a later signal for them is ignored until end() clears the
   * set.
   */
  private static final Set<UUID> completed = new HashSet<>();

  private BossCueMusic() {}
  private static Object mc() { return Reflect.staticCall("net.minecraft.client.Minecraft", "m_91087_|getInstance"); }
  private static String dimension(Object level) {
    return Reflect.call(Reflect.call(level, "m_46472_|dimension"), "m_135782_|location").toString();
  }
  private static Object manager() { return Reflect.call(mc(), "m_91106_|getSoundManager"); }

  /** Applies a cue signal; a queen cue never replaces a running mother cue. */
  public static void signal(BossCueSession.Signal next) {
    if (WorldPeace452.clientQuiet453()) return;
    Object client = mc();
    Object level = Reflect.field(client, "f_91073_|level");
    Object player = Reflect.field(client, "f_91074_|player");
    if (level == null || player == null || !(Boolean) Reflect.call(player, "m_6084_|isAlive")
        || !next.dimension().equals(dimension(level))) return;
    // A new world discards all state, including the completed set.
    if (level != lastWorld) { end(); lastWorld = level; }
    if (!next.playing()) {
      // A stop signal only ends playback when it matches the current boss and cue; other stop
      // signals are dropped.
      if (current != null && current.boss().equals(next.boss()) && current.cue() == next.cue()) finishCue();
      return;
    }
    // A cue 2 already at 240 ticks or already finished for this boss is not accepted, so a
    // repeated signal cannot replay it.
    if (next.cue() == 2
        && (next.age() >= 240 || completed.contains(next.boss()))) return;
    if (current != null && current.cue() == 2
        && next.cue() == 1) return;
    boolean sameCue = current != null && current.boss().equals(next.boss())
        && current.cue() == next.cue();
    // A different cue starts fresh from the signal's age; a repeated cue 2 only moves age forward,
    // never back.
    if (!sameCue) { stopSound(); attempted = false; retry = 0; age = next.age(); }
    else if (next.cue() == 2) age = Math.max(age, next.age());
    current = next; lastWorld = level;
  }

  public static boolean active() { return current != null; }

  public static void update() {
    if (WorldPeace452.clientQuiet453()) return;
    Object client = mc();
    Object level = Reflect.field(client, "f_91073_|level");
    Object player = Reflect.field(client, "f_91074_|player");
    // The world check comes before the player checks so a world change clears state even with no
    // level or player.
    if (level != lastWorld) { end(); lastWorld = level; }
    if (level == null || player == null || !(Boolean) Reflect.call(player, "m_6084_|isAlive")
        || (Boolean) Reflect.call(player, "m_5833_|isSpectator")) { end(); return; }
    if (current == null) return;
    if (!current.dimension().equals(dimension(level))) { end(); lastWorld = level; return; }
    // While paused nothing advances, including the cue 2 age.
    if ((Boolean) Reflect.call(client, "m_91104_|isPaused")) return;
    // The comparison uses age before the increment: from 238, ticks at 238 and 239 continue and
    // the tick at 240 finishes the cue.
    if (current.cue() == 2 && age++ >= 240) {
      finishCue(); return;
    }
    // Stopping resets retry, so cue 1 restarts once the encounter is over, but a cue 2 that
    // already started stays silent because attempted remains set.
    if (CastlePresentation56.encounterActive()) { stopSound(); return; }

    Reflect.call(Reflect.call(client, "m_91397_|getMusicManager"), "m_120186_|stopPlaying");
    Object options = Reflect.field(client, "f_91066_|options");
    // The sound is stopped when either the music or the master volume is exactly zero.
    boolean silencedOutside = ((Number) Reflect.call(options, "m_92147_|getSoundSourceVolume",
        Reflect.stat("net.minecraft.sounds.SoundSource", "MUSIC"))).floatValue() == 0.0F
        || ((Number) Reflect.call(options, "m_92147_|getSoundSourceVolume",
        Reflect.stat("net.minecraft.sounds.SoundSource", "MASTER"))).floatValue() == 0.0F;
    if (silencedOutside) { stopSound(); return; }
    if (retry > 0) retry--;
    // Once the retry delay runs out, an ended sound finishes cue 2, while for cue 1 the code below
    // starts it again in the same tick.
    if (sound != null && retry == 0 && !(Boolean) Reflect.call(manager(), "m_120403_|isActive", sound)) {
      stopSound();
      if (current.cue() == 2) { finishCue(); return; }
    }
    if (sound == null && retry == 0 && (!attempted || current.cue() == 1)) {
      // The boolean argument is true only for cue 1.
      sound = Reflect.make("com.talvalor.ouvinte.flesh.client.EncounterMusicSound",
          current.cue() == 1 ? "queen_combat" : "mother_dying",
          current.cue() == 1);
      Reflect.call(sound, "gain", 0.8F);
      Reflect.call(manager(), "m_120367_|play", sound);
      // The 20-tick retry gives the new sound time to start before isActive is checked.
      attempted = true; retry = 20;
    }
  }

  private static void stopSound() {
    if (sound != null) { Reflect.call(sound, "finish"); Reflect.call(manager(), "m_120399_|stop", sound); sound = null; }
    retry = 0;
  }

  private static void finishCue() {
    // Only cue 2 is recorded, which is what makes it play once per boss.
    if (current != null && current.cue() == 2) completed.add(current.boss());
    stopSound(); current = null; attempted = false; age = 0;
  }

  public static void end() {
    // Unlike finishCue, this also forgets completed bosses and the last world.
    stopSound(); current = null; lastWorld = null; attempted = false; age = 0; completed.clear();
  }
}
