/*
 * Tracks the castle encounter state sent by the server and turns it into client music and
 * ambience. signal stores the latest encounter, phase, quiet flag and sequence and grants a
 * 240-tick lease; tick runs update at the end of each client tick, which counts the lease down and
 * starts, keeps or stops the two looping sounds. All state is static and bound to the level object
 * it was recorded for, so a level change or disconnect clears it through reset. quietSpace and
 * encounterActive read that same state.
 */
package com.talvalor.ouvinte.flesh.client;

import com.talvalor.ouvinte.flesh.CastleClientSync56;
import com.talvalor.ouvinte.flesh.Reflect;
import com.talvalor.ouvinte.flesh.WorldPeace452;

import java.util.Optional;
import java.util.UUID;

public final class CastlePresentation56 {
   private static final String BIOME = "ouvinte:pale_dominion56";
   private static Object world;
   private static UUID encounter = CastleClientSync56.NONE;
   private static int phase, lease, musicRetry, ambientRetry;
   /**
    * -1 lets the first signal after a reset pass the ordering check, since any sequence of zero or
    * more is greater.
    */
   private static long sequence = -1L;
   private static boolean quiet, reported;
   private static Object music, ambience;
   private CastlePresentation56() {}
   private static Object mc() {return Reflect.staticCall("net.minecraft.client.Minecraft", "m_91087_|getInstance");}
   private static Object manager() {return Reflect.call(mc(), "m_91106_|getSoundManager");}
   private static Object currentWorld() {return Reflect.field(mc(), "f_91073_|level");}
   private static Object player() {return Reflect.field(mc(), "f_91074_|player");}
   private static String dim(Object level) {return Reflect.call(Reflect.call(level, "m_46472_|dimension"), "m_135782_|location").toString();}
   private static boolean alive(Object e) {return e != null && Boolean.TRUE.equals(Reflect.call(e, "m_6084_|isAlive")) && !Boolean.TRUE.equals(Reflect.call(e, "m_5833_|isSpectator"));}
   public static void signal(CastleClientSync56.Signal next) {
      if (WorldPeace452.clientQuiet453()) return;
      Object level = currentWorld();
      // Signals for another dimension are ignored, and a dead or spectating player drops
      // active-phase signals but still accepts phase 0.
      if (level == null || !next.dimension().equals(dim(level)) || (next.phase() > 0 && !alive(player()))) return;
      if (level != world) {reset(); world = level;}
      // Equal sequences pass, so a repeated signal refreshes the lease; only older ones are
      // dropped.
      if (next.sequence() < sequence) return;
      // A new encounter id ends the old track so the next update starts a fresh one.
      if (!encounter.equals(next.encounter())) stopMusic();
      encounter = next.encounter(); phase = next.phase(); quiet = next.quiet();
      // Only signals renew the lease; without one for 240 unpaused ticks, the encounter and quiet
      // state lapse.
      lease = 240; sequence = next.sequence();
   }
   public static boolean quietSpace() {
      Object level = currentWorld(), player = player();
      if (level == null || player == null || !"minecraft:overworld".equals(dim(level))) return false;
      // An unexpired quiet or active signal decides first; otherwise the biome at the player's
      // block does.
      if (level == world && lease > 0 && (quiet || phase > 0)) return true;
      Optional<?> key = (Optional<?>) Reflect.call(Reflect.call(level, "m_204166_|getBiome", Reflect.call(player, "m_20183_|blockPosition")), "m_203543_|unwrapKey");
      return key.isPresent() && BIOME.equals(Reflect.call(key.get(), "m_135782_|location").toString());
   }
   public static boolean encounterActive() {
      Object level = currentWorld();
      return level != null && level == world && phase > 0 && lease > 0 && "minecraft:overworld".equals(dim(level)) && alive(player());
   }
   public static void tick(Object event) {
      if (WorldPeace452.clientQuiet453()) return;
      if (!"END".equals(String.valueOf(Reflect.field(event, "phase")))) return;
      // Only the first failure is printed, but every failure resets state so the next tick starts
      // clean.
      try {update();} catch (RuntimeException exception) {if (!reported) {reported = true; System.err.println("[Ouvinte castle presentation] " + exception);} reset();}
   }
   private static boolean audible(String category) {
      Object options = Reflect.field(mc(), "f_91066_|options");
      // Both the master and the category volume must be above zero; a muted category stops its
      // sound on each tick.
      return ((Number) Reflect.call(options, "m_92147_|getSoundSourceVolume", Reflect.stat("net.minecraft.sounds.SoundSource", "MASTER"))).floatValue() > 0F
            && ((Number) Reflect.call(options, "m_92147_|getSoundSourceVolume", Reflect.stat("net.minecraft.sounds.SoundSource", category))).floatValue() > 0F;
   }
   public static void update() {
      if (WorldPeace452.clientQuiet453()) return;
      Object level = currentWorld(), player = player();
      if (level != world) {reset(); world = level;}
      // State is cleared but the level is kept, so the next tick does not reset again through the
      // level check.
      if (level == null || !"minecraft:overworld".equals(dim(level)) || !alive(player)) {reset(); world = level; return;}
      // Pausing freezes the lease and both retry counters.
      if (Boolean.TRUE.equals(Reflect.call(mc(), "m_91104_|isPaused"))) return;
      if (lease > 0) lease--;
      if (encounterActive() && audible("MUSIC")) {
         if (musicRetry > 0) musicRetry--;
         // A finished sound is dropped only once its 40-tick retry delay has run out, giving play
         // time to take effect before it is checked.
         if (music != null && musicRetry == 0 && !Boolean.TRUE.equals(Reflect.call(manager(), "m_120403_|isActive", music))) stopMusic();
         if (music == null && musicRetry == 0) {music = Reflect.make("com.talvalor.ouvinte.flesh.client.EncounterMusicSound", "knight_battle56", true); Reflect.call(manager(), "m_120367_|play", music); musicRetry = 40;}
         // Volume rises with phase: phase 3 gives 0.62 + 0.18 = 0.80.
         if (music != null) Reflect.call(music, "gain", .62F + phase * .06F);
      } else stopMusic();
      // Ambience needs no active encounter, so the two loops are not kept running together.
      if (!encounterActive() && quietSpace() && audible("AMBIENT")) {
         if (ambientRetry > 0) ambientRetry--;
         if (ambience != null && ambientRetry == 0 && !Boolean.TRUE.equals(Reflect.call(manager(), "m_120403_|isActive", ambience))) stopAmbience();
         if (ambience == null && ambientRetry == 0) {ambience = new CastleAmbientSound56("castle_ambience56", true); Reflect.call(manager(), "m_120367_|play", ambience); ambientRetry = 40;}
      } else stopAmbience();
   }
   private static void stopMusic() {if (music != null) {Reflect.call(music, "finish"); Reflect.call(manager(), "m_120399_|stop", music); music = null;} musicRetry = 0;}
   private static void stopAmbience() {if (ambience != null) {Reflect.call(ambience, "finish"); Reflect.call(manager(), "m_120399_|stop", ambience); ambience = null;} ambientRetry = 0;}
   private static void reset() {stopMusic(); stopAmbience(); world = null; encounter = CastleClientSync56.NONE; lease = 0; phase = 0; sequence = -1L; quiet = false;}
   public static void disconnect(Object event) {reset();}
}
