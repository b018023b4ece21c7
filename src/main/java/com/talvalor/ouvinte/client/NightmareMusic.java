/*
 * Plays a looping, non-attenuated track tied to the chase world, managed entirely through static
 * state that holds one live instance. startIntro opens a countdown that keeps the track alive
 * before the player reaches the chase world, and update decides each time it is called whether to
 * end, wait or (re)start the track. Reaching the chase world cancels the countdown, and leaving it
 * afterwards ends the music; end() clears all of the state at once. The instance's own tick stops
 * it when neither the chase nor the countdown applies, independently of update.
 */
package com.talvalor.ouvinte.client;

import com.talvalor.ouvinte.Content;
import com.talvalor.ouvinte.Text;
import com.talvalor.ouvinte.flesh.WorldPeace452;
import com.talvalor.ouvinte.world.ChaseWorld;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public final class NightmareMusic extends AbstractTickableSoundInstance {
    private static NightmareMusic current;
    private static int introTicks;
    /**
     * enteredCorridor records that the chase world was reached after the last startIntro;
     * retryTicks spaces out restart attempts.
     */
    private static boolean enteredCorridor;
    private static int retryTicks;

    private NightmareMusic() {
        super(Content.sound("nightmare_music"), SoundSource.RECORDS, RandomSource.m_216327_());
        f_119578_ = true;
        f_119579_ = 0;
        f_119582_ = true;
        // With no attenuation, the volume does not depend on the player's position.
        f_119580_ = SoundInstance.Attenuation.NONE;
        f_119573_ = 0.8F;
    }

    private static boolean inChase() {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91073_ != null && mc.f_91074_ != null && mc.f_91074_.m_6084_() && ChaseWorld.isChase(mc.f_91073_);
    }

    /**
     * Keeps the music playing during the intro countdown and while the player is in the chase
     * world, restarting it if it stopped; ends it once the player has left the chase world.
     */
    public static void update() {
        // The quiet check returns before any state changes, so counters neither tick down nor
        // reset while it holds.
        if (WorldPeace452.clientQuiet453()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || !mc.f_91074_.m_6084_()) {
            end();
            return;
        }
        boolean chase = inChase();
        // Leaving the chase world after having been in it ends the music at once, even if intro
        // time remains.
        if (enteredCorridor && !chase) {
            end();
            return;
        }
        // Once the chase world is reached, the intro countdown no longer matters.
        if (chase) {
            enteredCorridor = true;
            introTicks = 0;
        }
        // Both counters hold still while mc.m_91104_() is true.
        if (!mc.m_91104_() && introTicks > 0) {
            introTicks--;
        }
        if (!mc.m_91104_() && retryTicks > 0) {
            retryTicks--;
        }
        // An intro that runs out without the player reaching the chase world ends the music; for
        // example, an intro of 100 ends after 100 counted updates.
        if (!chase && introTicks == 0) {
            end();
            return;
        }
        // With either volume at zero, nothing is started, but the counters above have already
        // advanced.
        if (mc.f_91066_.m_92147_(SoundSource.RECORDS) == 0 || mc.f_91066_.m_92147_(SoundSource.MASTER) == 0) {
            return;
        }
        // Restarts happen only when no instance is live or the current one has stopped or is not
        // playing, and at most once per 10 counted updates because of the cooldown set below.
        if (retryTicks == 0 && (current == null || current.m_7801_() || !mc.m_91106_().m_120403_(current))) {
            if (current != null) {
                current.m_119609_();
                mc.m_91106_().m_120399_(current);
            }
            mc.m_91397_().m_120186_();
            current = new NightmareMusic();
            mc.m_91106_().m_120367_(current);
            retryTicks = 10;
        }
    }

    public static void startIntro(int duration) {
        if (WorldPeace452.clientQuiet453()) {
            return;
        }
        ApproachMusic.end();
        // Taking the maximum means a shorter request cannot cut short a longer intro that is still
        // running: 100 remaining and a request of 40 keeps 100.
        introTicks = Math.max(introTicks, duration);
        // Clearing the flag lets the chase-world exit check in update apply afresh to this intro.
        enteredCorridor = false;
        update();
        warnIfMuted();
    }

    public static void warnIfMuted() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null && (mc.f_91066_.m_92147_(SoundSource.RECORDS) == 0 || mc.f_91066_.m_92147_(SoundSource.MASTER) == 0)) {
            mc.f_91074_.m_5661_(Text.client("message.ouvinte.music_volume"), true);
        }
    }

    public static void end() {
        if (current != null) {
            current.m_119609_();
            Minecraft.m_91087_().m_91106_().m_120399_(current);
            current = null;
        }
        introTicks = 0;
        enteredCorridor = false;
        retryTicks = 0;
    }

    @Override
    public void m_7788_() {
        // The same condition as in update, checked from the sound's own tick, so the track stops
        // even if update is not being called.
        if (!inChase() && introTicks == 0) {
            m_119609_();
        }
    }
}
