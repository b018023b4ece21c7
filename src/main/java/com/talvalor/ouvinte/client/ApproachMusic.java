package com.talvalor.ouvinte.client;

import com.talvalor.ouvinte.Content;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** Music cue played while an approach is active. */
public final class ApproachMusic extends AbstractTickableSoundInstance {
    private static ApproachMusic current;
    private static boolean requested;
    private static int elapsed;
    private static int fade;
    private ApproachMusic() {
        super(Content.sound("approach_music"), SoundSource.RECORDS, RandomSource.m_216327_());
        this.f_119578_ = false;
        this.f_119582_ = true;
        this.f_119580_ = SoundInstance.Attenuation.NONE;
        // 0.72 is the starting value that the fade in update() scales down from.
        this.f_119573_ = 0.72F;
    }
    /** Starts the cue, stopping any nightmare music first so the two don't overlap. */
    public static void begin() { end(); NightmareMusic.end(); requested = true; update(); NightmareMusic.warnIfMuted(); }
    /** Starts a 30-tick fade-out if the cue has been requested. */
    public static void finish() { if (requested) fade = 30; }
    /** Called each client tick; starts, fades or times out the cue. */
    public static void update() {
        if (!requested) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null || !mc.f_91074_.m_6084_()) { end(); return; }
        if (mc.m_91104_()) return; // keep the approach cue alive behind the pause menu
        // Stop on its own after 260 ticks.
        if (++elapsed > 260) { end(); return; }
        if (fade > 0) {
            // Linear fade: fade 30 gives 0.72, fade 15 gives 0.36. Reaching 0 ends the cue.
            if (current != null) current.f_119573_ = 0.72F * fade / 30F;
            if (--fade == 0) { end(); return; }
        }
        // An instance is only created while both values are above 0. Otherwise this is retried
        // each tick until elapsed runs out.
        if (current == null && mc.f_91066_.m_92147_(SoundSource.MASTER) > 0F
                && mc.f_91066_.m_92147_(SoundSource.RECORDS) > 0F) {
            mc.m_91397_().m_120186_();
            current = new ApproachMusic();
            mc.m_91106_().m_120367_(current);
        }
    }
    /** Stops the cue and clears all state. */
    public static void end() {
        requested = false;
        elapsed = 0;
        fade = 0;
        if (current != null) {
            current.m_119609_();
            Minecraft.m_91087_().m_91106_().m_120399_(current);
            current = null;
        }
    }
    /**
     * Once end() clears requested, any instance still playing stops itself on its next tick.
     */
    @Override public void m_7788_() { if (!requested) { m_119609_(); } }
}
