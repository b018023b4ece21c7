/*
 * Drives client-side lunar encounter audio through reflection, and registers a model layer and one
 * renderer factory for four entity types. Each client tick fades an ambient loop and a battle loop
 * toward target gains, then starts, restarts or stops them. A server signal that the music ledger
 * accepts plays a one-shot farewell track and holds the other music silent for 260 ticks. All
 * state is static and tied to the level object last seen; a level change, an absent or dead
 * player, or reset() stops every sound and clears the ledger.
 */
package com.talvalor.ouvinte.flesh.client;

import com.talvalor.ouvinte.flesh.LunarAudioSync428;
import com.talvalor.ouvinte.flesh.LunarEntities428;
import com.talvalor.ouvinte.flesh.LunarIntegration428;
import com.talvalor.ouvinte.flesh.Reflect;
import com.talvalor.ouvinte.flesh.WorldPeace452;

import java.lang.reflect.Proxy;
import java.util.function.Supplier;

public final class LunarClient428 {
    /**
     * Handles to the sounds now playing, or null when none is playing; world is the level they
     * belong to, compared by identity.
     */
    private static Object ambience;
    private static Object battle;
    private static Object farewell;
    private static Object world;

    /**
     * Current fade levels, moved each tick toward the targets computed in tick.
     */
    private static float ambientGain;
    private static float battleGain;

    /**
     * deathHold counts down the ticks after a farewell starts. The retry counters give each newly
     * started loop 40 ticks during which the isActive check is skipped.
     */
    private static int deathHold;
    private static int ambientRetry;
    private static int battleRetry;

    private static final LunarMusicLedger429 MUSIC = new LunarMusicLedger429();

    private LunarClient428() { }

    public static void layers(Object event) {
        Reflect.call(event,
                "registerLayerDefinition",
                Reflect.stat("com.talvalor.ouvinte.flesh.client.LunarModel428", "LAYER"),
                (Supplier<Object>) LunarModels428::layer);
    }

    public static void renderers(Object event) {
        Class<?> provider =
                Reflect.type("net.minecraft.client.renderer.entity.EntityRendererProvider");

        // One proxy serves all four registrations. Object methods are answered locally, any other
        // call with exactly one argument builds a LunarRenderer428 from it, and other arities
        // throw.
        Object renderer = Proxy.newProxyInstance(
                provider.getClassLoader(),
                new Class<?>[]{provider},
                (proxy, method, args) -> {
                    if (method.getName().equals("toString")) {
                        return "LunarRenderer428";
                    }
                    if (method.getName().equals("hashCode")) {
                        return System.identityHashCode(proxy);
                    }
                    if (method.getName().equals("equals")) {
                        return proxy == args[0];
                    }
                    if (args == null || args.length != 1) {
                        throw new UnsupportedOperationException(method.toString());
                    }
                    return Reflect.make(
                            "com.talvalor.ouvinte.flesh.client.LunarRenderer428",
                            args[0]);
                });

        for (String id : new String[]{
                "lunar_sovereign",
                "moon_moth",
                "moon_hare",
                "lantern_stag"
        }) {
            Reflect.call(event, "registerEntityRenderer", LunarEntities428.type(id), renderer);
        }
    }

    private static Object mc() {
        return Reflect.staticCall("net.minecraft.client.Minecraft", "m_91087_|getInstance");
    }

    private static Object manager() {
        return Reflect.call(mc(), "m_91106_|getSoundManager");
    }

    /**
     * Finishes the sound itself, then asks the manager to stop it; null is ignored so callers can
     * pass unset handles.
     */
    private static void stop(Object sound) {
        if (sound == null) return;
        Reflect.call(sound, "finish");
        Reflect.call(manager(), "m_120399_|stop", sound);
    }

    /**
     * Sets the gain before handing the sound to the manager, and returns it so the caller keeps
     * the handle.
     */
    private static Object play(String id, boolean loop, float gain) {
        Object sound = Reflect.make(
                "com.talvalor.ouvinte.flesh.client.EncounterMusicSound",
                id,
                loop);
        Reflect.call(sound, "gain", gain);
        Reflect.call(manager(), "m_120367_|play", sound);
        return sound;
    }

    /**
     * True while other music should stay off: when owlFar is set, a battle is running, a farewell
     * hold is active, or the current level is lunar.
     */
    public static boolean blocked(boolean owlFar) {
        return owlFar
                || MUSIC.battle()
                || deathHold > 0
                || LunarIntegration428.isLunar(Reflect.field(mc(), "f_91073_|level"));
    }

    public static void signal(LunarAudioSync428.Signal signal) {
        if (WorldPeace452.clientQuiet453()) return;

        Object level = Reflect.field(mc(), "f_91073_|level");
        if (level == null) return;

        Object current = Reflect.call(level, "m_46472_|dimension");
        Object key = Reflect.call(current, "m_135782_|location");

        // Signals for another dimension are ignored; the match is on the string form of the
        // dimension's location.
        if (!key.toString().equals(signal.dimension())) {
            return;
        }

        if (level != world) {
            reset();
            world = level;
        }

        // Only signals the ledger accepts restart the farewell. The previous farewell is stopped
        // first so two never overlap, and the 260-tick hold forces both loop targets to 0.
        if (MUSIC.accept(
                signal.encounter(),
                signal.mode(),
                signal.sequence())) {
            stop(farewell);
            farewell = play("lunar_farewell428", false, 0.82F);
            deathHold = 260;
        }
    }

    public static void tick(Object client, Object level) {
        if (WorldPeace452.clientQuiet453()) return;

        // world is updated even to null, so the level null check below runs after the old sounds
        // are gone.
        if (level != world) {
            reset();
            world = level;
        }

        if (level == null) return;

        boolean lunar = LunarIntegration428.isLunar(level);

        // Outside lunar levels, with no battle, no hold and both gains already at 0, the tick does
        // no work.
        if (!lunar
                && !MUSIC.battle()
                && deathHold == 0
                && battleGain == 0.0F
                && ambientGain == 0.0F) {
            return;
        }

        if (Boolean.TRUE.equals(Reflect.call(client, "m_91104_|isPaused"))) return;

        Object player = Reflect.field(client, "f_91074_|player");
        // reset() clears world, so it is set back here; otherwise the next tick would see a new
        // level and reset again.
        if (player == null
                || !Boolean.TRUE.equals(Reflect.call(player, "m_6084_|isAlive"))) {
            reset();
            world = level;
            return;
        }

        Object music = Reflect.call(client, "m_91397_|getMusicManager");
        Object current = Reflect.field(music, "f_120179_|currentMusic");

        if (current != null && HorrorMusic51.vanillaTrack(current)) {
            Reflect.call(music, "m_120186_|stopPlaying");
        }

        MUSIC.tick();
        if (deathHold > 0) deathHold--;

        Object options = Reflect.field(client, "f_91066_|options");

        boolean audible = true;
        // audible stays true only if both MASTER and MUSIC volumes are above 0; either one at 0
        // fades both loops out.
        for (String source : new String[]{"MASTER", "MUSIC"}) {
            audible &= ((Number) Reflect.call(
                    options,
                    "m_92147_|getSoundSourceVolume",
                    Reflect.stat("net.minecraft.sounds.SoundSource", source)
            )).floatValue() > 0.0F;
        }

        // Example: in a lunar level during a battle with no hold, ambient targets 0.07 under
        // battle at 0.82; during a hold both targets are 0.
        float ambientTarget = audible && lunar
                ? deathHold > 0 ? 0.0F
                : MUSIC.battle() ? 0.07F : 0.65F
                : 0.0F;

        float battleTarget = audible && MUSIC.battle() && deathHold == 0
                ? 0.82F
                : 0.0F;

        // At 0.008 per tick, ambient needs about 82 ticks to go from 0 to 0.65; battle at 0.018
        // reaches 0.82 in about 46.
        ambientGain = approach(ambientGain, ambientTarget, 0.008F);
        battleGain = approach(battleGain, battleTarget, 0.018F);

        if (ambientRetry > 0) ambientRetry--;
        if (battleRetry > 0) battleRetry--;

        // After the retry window, a loop the manager no longer reports as active is dropped so the
        // block below can start it again.
        if (ambience != null
                && ambientRetry == 0
                && !Boolean.TRUE.equals(Reflect.call(manager(), "m_120403_|isActive", ambience))) {
            stop(ambience);
            ambience = null;
        }

        if (battle != null
                && battleRetry == 0
                && !Boolean.TRUE.equals(Reflect.call(manager(), "m_120403_|isActive", battle))) {
            stop(battle);
            battle = null;
        }

        // The 0.001 threshold keeps a loop from starting at a near-silent gain.
        if (ambience == null && ambientGain > 0.001F) {
            ambience = play("lunar_ambience428", true, ambientGain);
            ambientRetry = 40;
        }

        if (battle == null && battleGain > 0.001F) {
            battle = play("lunar_battle428", true, battleGain);
            battleRetry = 40;
        }

        // Gain is pushed every tick. approach clamps to its target, so a fade-out reaches exactly
        // 0 and the loop is then stopped.
        if (ambience != null) {
            Reflect.call(ambience, "gain", ambientGain);
            if (ambientGain == 0.0F) {
                stop(ambience);
                ambience = null;
            }
        }

        if (battle != null) {
            Reflect.call(battle, "gain", battleGain);
            if (battleGain == 0.0F) {
                stop(battle);
                battle = null;
            }
        }

        // The farewell track is kept until the hold runs out.
        if (farewell != null && deathHold == 0) {
            stop(farewell);
            farewell = null;
        }
    }

    public static float approach(float value,
                                 float target,
                                 float step) {
        if (WorldPeace452.clientQuiet453()) return 0.0F;
        // Moves by at most step and clamps at the target; for example, 0.645 toward 0.65 with step
        // 0.008 gives 0.65, not 0.653.
        return value < target
                ? Math.min(target, value + step)
                : Math.max(target, value - step);
    }

    /**
     * Zeroes all state including world, so the next tick or signal treats its level as new.
     */
    public static void reset() {
        stop(ambience);
        stop(battle);
        stop(farewell);

        ambience = null;
        battle = null;
        farewell = null;
        world = null;

        ambientGain = 0.0F;
        battleGain = 0.0F;

        ambientRetry = 0;
        battleRetry = 0;
        deathHold = 0;

        MUSIC.clear();
    }
}
