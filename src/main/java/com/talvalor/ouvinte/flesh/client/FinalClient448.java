/*
 * Client side of the final encounter. It registers the model layer and entity renderers, takes
 * FinalNet448.Signal updates in signal(), and on each unpaused client tick eases music volume,
 * counts down voice time and drives FilmVisibility456.readyTick. It also draws letterbox bars,
 * fades and subtitles after the GUI. All handlers share the static state below. reset() clears it
 * when a session ends, the player logs out, or 400 ticks pass without a packet. Time between
 * packets is estimated from the local tick counter.
 */
package com.talvalor.ouvinte.flesh.client;

import com.talvalor.ouvinte.flesh.CinematicActors455;
import com.talvalor.ouvinte.flesh.Director451;
import com.talvalor.ouvinte.flesh.Epilogue454;
import com.talvalor.ouvinte.flesh.FinalContent448;
import com.talvalor.ouvinte.flesh.FinalLore448;
import com.talvalor.ouvinte.flesh.FinalNet448;
import com.talvalor.ouvinte.flesh.Reflect;
import com.talvalor.ouvinte.flesh.WorldPeace452;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraftforge.eventbus.api.Event;

public final class FinalClient448 {
  static Object call(Object target, String name, Object... args) { return Reflect.call(target, name, args); }
  static void on(String event, Consumer<Object> handler) { FinalNet448.listen(event, handler); }
  static Object world(Object player) { return call(player, "m_9236_|level"); }

  public static void layers(Object event) {
    // The layer key is read from FinalModel448.LAYER, and FinalModels448.layer supplies its
    // definition.
    call(event, "registerLayerDefinition", Reflect.stat("com.talvalor.ouvinte.flesh.client.FinalModel448", "LAYER"), (Supplier<Object>) FinalModels448::layer);
  }
  public static void renderers(Object event) {
    Class<?> provider = Reflect.type("net.minecraft.client.renderer.entity.EntityRendererProvider");
    // The proxy answers toString, hashCode and equals by identity; any other call builds a
    // FinalRenderer448 from the first argument. One factory serves all five types below.
    Object factory = Proxy.newProxyInstance(provider.getClassLoader(), new Class<?>[] { provider }, (proxy, method, rendererArgs) -> {
      if (method.getName().equals("toString")) return "FinalRenderer448";
      if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
      if (method.getName().equals("equals")) return proxy == rendererArgs[0];
      return Reflect.make("com.talvalor.ouvinte.flesh.client.FinalRenderer448", rendererArgs[0]);
    });
    for (String eye : new String[] {"olho_final448", "lembranca448", "eco_do_olho448", "lembranca_objeto451", "selo_do_olho455"}) call(event, "registerEntityRenderer", FinalContent448.type(eye), factory);
    hallucinations(event);
    call(event, "registerEntityRenderer", FinalContent448.type("sinal_do_olho451"), (EntityRendererProvider) GlyphRenderer451::new);
  }
  public static void hallucinations(Object event) { call(event, "registerEntityRenderer", FinalContent448.type("ouvinte_alucinacao450"), (EntityRendererProvider) HallucinationRenderer450::new); }
  static Object minecraft() { return Reflect.staticCall("net.minecraft.client.Minecraft", "m_91087_|getInstance"); }
  static boolean valid() { return state != null && valid(state); }
  /**
   * False with no player; otherwise the signal's dimension string must equal the player's current
   * dimension location.
   */
  static boolean valid(FinalNet448.Signal data) { Object player = Reflect.field(minecraft(), "f_91074_|player"); return player != null && data.dimension().equals(String.valueOf(call(call(world(player), "m_46472_|dimension"), "m_135782_|location"))); }
  static void play(FinalSound448 sound) { call(call(minecraft(), "m_91106_|getSoundManager"), "m_120367_|play", sound); }
  /**
   * Accepts null; the sound is finished before the sound manager is told to stop it.
   */
  static void stop(FinalSound448 sound) { if (sound != null) { sound.finish(); call(call(minecraft(), "m_91106_|getSoundManager"), "m_120399_|stop", sound); } }
  /**
   * serial -1 makes any later serial other than -1 count as a new voice line.
   */
  public static void reset() { FilmCamera451.restore(); stop(music); stop(previous); stop(voice); voice = null; previous = null; music = null; state = null; track = ""; serial = -1; voiceTicks = 0; previousGain = 0; gain = 0; retry = 0; WorldPeace452.clientEncounter = false; }
  static double sceneAge(FinalNet448.Signal data, double partial) {
    double age = data.age() + partial;
    // Scene 7 when ready: age plus partial is capped just below the end of the current shot.
    // Example: a shot starting at 200 and lasting 5 seconds caps at 299.999. When not ready, the
    // packet age is held without interpolation.
    if (data.scene() == 7) return data.sceneReady() ? Math.min(age, Epilogue454.start(Epilogue454.index(data.age())) + Epilogue454.SHOTS[Epilogue454.index(data.age())].seconds() * 20 - 0.001) : data.age();
    // In scene 8 the first 40 ticks are capped at 40; age 38 with partial 5 gives 40.
    return data.scene() == 8 && data.age() <= 40 ? Math.min(40, age) : age;
  }
  public static String trackFor(int scene) { return scene == 5 || scene == 7 ? "olho_desfecho451" : "olho_musica1_448"; }

  /**
   * tick counts unpaused client ticks, lastPacket is the tick of the last signal, and retry is a
   * countdown before music may be started again.
   */
  static FinalNet448.Signal state; static FinalSound448 music, previous, voice; static String track = ""; static float previousGain, gain; static int serial = -1, voiceTicks; static long tick, lastPacket; static int retry;
  private static final String[] LAYERS = { "MASTER", "MUSIC" };
  /**
   * Example: elapsed 1000 in the last packet and 15 ticks since gives 1015; never negative.
   */
  public static int elapsed() { return state == null ? 0 : Math.max(0, state.elapsed() + (int) (tick - lastPacket)); }
  /**
   * Music is not started while MASTER or MUSIC volume is zero.
   */
  static boolean audible() { Object options = Reflect.field(minecraft(), "f_91066_|options"); for (String source : LAYERS) if (((Number) call(options, "m_92147_|getSoundSourceVolume", Reflect.stat("net.minecraft.sounds.SoundSource", source))).floatValue() <= 0.0f) return false; return true; }
  static void ensureMusic() {
    if (state == null || !audible()) return;
    if (retry > 0) { retry--; return; }
    Object sound = call(minecraft(), "m_91106_|getSoundManager");
    // Starts or restarts when there is no sound or it is no longer active, positioned at elapsed()
    // with gain at least 0.1. It then waits 40 ticks before checking again.
    if (music == null || !Boolean.TRUE.equals(call(sound, "m_120403_|isActive", music))) { stop(music); music = new FinalSound448(track, true, elapsed()); music.gain(Math.max(0.1f, gain)); play(music); retry = 40; }
  }
  public static void signal(FinalNet448.Signal next) {
    // An inactive signal only ends the matching session; one for another session is ignored.
    if (!next.active()) { if (state != null && state.session().equals(next.session())) reset(); return; }
    if (state == null || !state.session().equals(next.session())) { reset(); PeaceClient452.quietForFight(); }
    WorldPeace452.clientEncounter = true;
    state = next; lastPacket = tick;
    String scored = trackFor(next.scene());
    // On a track change, music restarts after two ticks and fades in from zero gain.
    if (!track.equals(scored)) { stop(music); music = null; retry = 2; gain = 0; track = scored; }
    // A voice plays only on a new serial; an index outside VOICES leaves no voice playing.
    if (next.serial() != serial) { serial = next.serial(); stop(voice); voice = null; if (next.voice() >= 0 && next.voice() < FinalLore448.VOICES.length) { voice = new FinalSound448("olho_" + FinalLore448.VOICES[next.voice()] + "448", false); play(voice); } }
    // voiceTicks counts down in tick() and controls both subtitles and music ducking.
    voiceTicks = next.ttl();
    ensureMusic();
  }
  static void tick(Object event) {
    if (!"END".equals(String.valueOf(Reflect.field(event, "phase")))) return;
    // While paused, tick does not advance, so elapsed time and the 400-tick timeout are frozen.
    if (Boolean.TRUE.equals(call(minecraft(), "m_91104_|isPaused"))) return;
    tick++; if (state == null) return;
    if (tick - lastPacket > 400) { reset(); return; }
    // Vanilla music is stopped on every tick of the encounter.
    if (voiceTicks > 0) voiceTicks--; FilmVisibility456.readyTick(); call(call(minecraft(), "m_91397_|getMusicManager"), "m_120186_|stopPlaying");
    // Target gain: 0.38 under a voice line, 0.65 in cinematic scenes, 0.86 otherwise.
    float valueNow = voiceTicks > 0 ? 0.38f : Director451.cinematic(state.scene()) ? 0.65f : 0.86f;
    // Scene 7 fades out over the last 100 ticks before END_TICKS; 50 ticks left halves the target.
    if (state.scene() == 7) valueNow *= Math.min(1.0f, Math.max(0.0f, (Director451.END_TICKS - (state.age() + tick - lastPacket)) / 100.0f));
    // Moves 9% of the gap each tick: from 0 toward 0.86, the first tick gives 0.0774.
    gain += (valueNow - gain) * 0.09f; if (music != null) music.gain(gain); ensureMusic();
  }
  /**
   * Greedy word wrap; a single word wider than the limit still gets its own line, since an empty
   * line is never pushed.
   */
  static List<String> wrap(Object font, String text, int width) { List<String> out = new ArrayList<>(); String line = ""; for (String word : text.split(" ")) { String next = line.isEmpty() ? word : line + " " + word; if (((Number) call(font, "m_92895_|width", next)).intValue() > width && !line.isEmpty()) { out.add(line); line = word; } else line = next; } if (!line.isEmpty()) out.add(line); return out; }
  static void overlay(Object event) {
    if (state == null || !valid()) return;
    Object graphics = call(event, "getGuiGraphics"), window = call(minecraft(), "m_91268_|getWindow"), font = Reflect.field(minecraft(), "f_91062_|font");
    int width = ((Number) call(window, "m_85445_|getGuiScaledWidth")).intValue(), height = ((Number) call(window, "m_85446_|getGuiScaledHeight")).intValue();
    if (Director451.cinematic(state.scene())) {
      // Top bar is height/15 but at least 8 pixels; the bottom bar below uses height/15 without a
      // minimum.
      call(graphics, "m_280509_|fill", 0, 0, width, Math.max(8, height / 15), 0xd8000000);
      call(graphics, "m_280509_|fill", 0, height - height / 15, width, height, 0xd8000000);
    }
    if (state.phase() >= 2 && state.scene() == 0) {
      // Alpha pulses between 0x16 and 0x2e along the side edges.
      int alpha = 0x16 + (int)(12 * (1 + Math.sin(tick * 0.025)));
      call(graphics, "m_280509_|fill", 0, 0, 9, height, alpha << 24);
      call(graphics, "m_280509_|fill", width - 9, 0, width, height, alpha << 24);
    }
    if (Director451.cinematic(state.scene())) {
      double partial = tick - lastPacket;
      // partial here is whole ticks since the packet, and the remaining voice time shrinks by the
      // same amount.
      Director451.View camera = Director451.sample(state.scene(), sceneAge(state, partial), state.voice(), Math.max(0, state.ttl() - partial));
      // fade from 0 to 1 becomes a black overlay alpha from 0 to 255.
      if (camera.fade() > 0) call(graphics, "m_280509_|fill", 0, 0, width, height, ((int)(255 * camera.fade())) << 24);
    }
    if (voiceTicks > 0 && state.voice() >= 0 && state.voice() < FinalLore448.TEXT.length) {
      List<String> lines = wrap(font, FinalLore448.TEXT[state.voice()], Math.min(420, width - 36));
      // The box sits above the bottom edge and grows upward; height 240 with two lines gives y
      // 171.
      int y = height - 49 - lines.size() * 10;
      call(graphics, "m_280509_|fill", 10, y - 5, width - 10, y + lines.size() * 10 + 3, 0xc0000000);
      // Each line is centred on its own measured width.
      for (String line : lines) { int lw = ((Number) call(font, "m_92895_|width", line)).intValue(); call(graphics, "m_280488_|drawString", font, line, (width - lw) / 2, y, 0xffe8d6ae); y += 10; }
    }
  }

  static boolean registered;
  /**
   * The flag keeps a second call from adding duplicate listeners.
   */
  public static void register(Object modBus) { if (registered) return; registered = true;
    PeaceClient452.register(); FilmVisibility456.register();
    // Name tags are denied for scene actors.
    on("net.minecraftforge.client.event.RenderNameTagEvent", event -> { if (CinematicActors455.isScene(call(event, "getEntity"))) call(event, "setResult", Event.Result.DENY); });
    on("net.minecraftforge.event.TickEvent$ClientTickEvent", FinalClient448::tick);
    on("net.minecraftforge.event.TickEvent$RenderTickEvent", FilmCamera451::frame);
    on("net.minecraftforge.client.event.RenderGuiOverlayEvent$Pre", FilmCamera451::hud);
    on("net.minecraftforge.client.event.ViewportEvent$ComputeFov", FilmCamera451::fov);
    on("net.minecraftforge.client.event.RenderGuiEvent$Post", FinalClient448::overlay);
    on("net.minecraftforge.client.event.ClientPlayerNetworkEvent$LoggingOut", event -> reset());
  }
}
