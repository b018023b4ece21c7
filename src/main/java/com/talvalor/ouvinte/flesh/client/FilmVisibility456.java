/*
 * Client-side visibility and readiness for the cinematic scenes. While the current signal's scene
 * counts as cinematic, the block screen overlay and the hand are cancelled, and a FilmCamera451
 * camera gets pushed-out fog planes. readyTick runs once per client tick from FinalClient448.tick
 * while scene 7 is not yet ready. It checks the ground around both ends of the current shot and,
 * for shots 5 and 16, that the required actors are near. After three passing ticks in a row it
 * sends a readiness message, at most once every 20 ticks.
 */
package com.talvalor.ouvinte.flesh.client;

import com.talvalor.ouvinte.flesh.CinematicActors455;
import com.talvalor.ouvinte.flesh.CinematicReady456;
import com.talvalor.ouvinte.flesh.Director451;
import com.talvalor.ouvinte.flesh.Epilogue454;
import com.talvalor.ouvinte.flesh.FinalNet448;
import com.talvalor.ouvinte.flesh.NativeFlesh;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.event.RenderBlockScreenEffectEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;

public final class FilmVisibility456 {
  /**
   * awaiting keys the shot being waited on, stable counts consecutive passing ticks, and sent is
   * the tick of the last send; -100 lets the first send through at once.
   */
  static String awaiting = ""; static int stable; static long sent = -100L;
  /**
   * False when no signal has arrived yet, so every handler does nothing outside the encounter.
   */
  static boolean cinematic() { FinalNet448.Signal state = FinalClient448.state; return state != null && state.active() && Director451.cinematic(state.scene()); }
  static void overlay(RenderBlockScreenEffectEvent event) { if (cinematic()) event.setCanceled(true); }
  static void hand(RenderHandEvent event) { if (cinematic()) event.setCanceled(true); }
  /**
   * Forge only applies changed fog distances when the event is cancelled; the distances are raised
   * to at least 32 and 96 and never lowered.
   */
  static void fog(ViewportEvent.RenderFog event) { if (cinematic() && event.getCamera().m_90592_() instanceof FilmCamera451) { event.setNearPlaneDistance(Math.max(32, event.getNearPlaneDistance())); event.setFarPlaneDistance(Math.max(96, event.getFarPlaneDistance())); event.setCanceled(true); } }
  // Both the start (offset 0) and end (offset 3) point of a shot need their surrounding 3x3 chunks loaded.
  static boolean chunks(ClientLevel world, double originX, double[] points) {
    // Each point is an x,y,z triple whose x is relative to originX; the grid steps 16 blocks in x
    // and z, and the first failing position returns false.
    for (int index : new int[] {0, 3}) for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) if (!world.m_46805_(BlockPos.m_274561_(originX + points[index] + x * 16, points[index + 1], points[index + 2] + z * 16))) return false;
    return true;
  }
  static boolean guides(ClientLevel world, FinalNet448.Signal state, int shot) {
    // Only shots 5 and 16 depend on actors; every other shot passes.
    if (shot != 5 && shot != 16) return true;
    int present = 0;
    for (Entity entity : world.m_104735_()) if (CinematicActors455.isScene(entity) && !(entity.m_20185_() < state.originX() - 4) && !(entity.m_20185_() > state.originX() + 40)) {
      String kind = NativeFlesh.kind(entity);
      // Each kind sets its own bit, so duplicates of a kind change nothing.
      if (kind.equals("guiding_dawn")) present |= 1; if (kind.equals("guiding_memory")) present |= 2; if (kind.equals("guiding_mercy")) present |= 4;
    }
    // Shot 5 needs only the dawn actor (bit 1); shot 16 needs all three (mask 7).
    return shot == 5 ? (present & 1) != 0 : present == 7;
  }
  static void readyTick() {
    FinalNet448.Signal state = FinalClient448.state;
    // Leaving scene 7, becoming ready or changing dimension clears tracking, so a later wait
    // starts from zero.
    if (state == null || state.scene() != 7 || state.sceneReady() || !FinalClient448.valid()) { awaiting = ""; stable = 0; return; }
    int shot = Epilogue454.index(state.age());
    String key = state.session() + ":" + shot + ":" + state.dimension();
    // A new session, shot or dimension restarts both the count and the send throttle.
    if (!key.equals(awaiting)) { awaiting = key; stable = 0; sent = -100; }
    ClientLevel world = Minecraft.m_91087_().f_91073_;
    Epilogue454.Shot data = Epilogue454.SHOTS[shot];
    // Any failed check zeroes the count, so the three ticks must be consecutive.
    if (world == null || !chunks(world, state.originX(), data.from()) || !chunks(world, state.originX(), data.to()) || !guides(world, state, shot)) { stable = 0; return; }
    stable++;
    // Example: checks pass on ticks 100, 101 and 102, so it sends at 102; if still waiting, the
    // next send comes no sooner than tick 122.
    if (stable >= 3 && FinalClient448.tick - sent >= 20) { CinematicReady456.send(state.session(), shot); sent = FinalClient448.tick; }
  }
  static void register() {
    // LOWEST priority with receiveCanceled true runs these after other listeners, even for events
    // that are already cancelled.
    MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, RenderBlockScreenEffectEvent.class, FilmVisibility456::overlay);
    MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, RenderHandEvent.class, FilmVisibility456::hand);
    MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, ViewportEvent.RenderFog.class, FilmVisibility456::fog);
  }
}
