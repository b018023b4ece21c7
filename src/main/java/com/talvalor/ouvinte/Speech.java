/*
 * Voices a named line to one player: sends the translated voice.ouvinte text in aqua italic and
 * plays the voice_ sound for that line, taking its _en recording when the player's voiceLanguage
 * is en_us and such a recording exists.
 */
package com.talvalor.ouvinte;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;

public final class Speech {
    public static void say(ServerPlayer player, String line) {
        player.m_5661_(Text.tr(player, "voice.ouvinte." + line).m_6881_()
                .m_130944_(ChatFormatting.AQUA, ChatFormatting.ITALIC), true);
        String language = Director.data(player).m_128461_("voiceLanguage");
        String sound = "voice_" + line;
        if (language.equals("en_us") && Content.AUDIO.containsKey(sound + "_en")) sound += "_en";
        // If VOICES is off or no recording is registered, a quieter ambient sound plays instead.
        if (Settings.VOICES.get() && Content.AUDIO.containsKey(sound)) {
            player.m_6330_(Content.sound(sound), SoundSource.HOSTILE, 0.7F, 1F);
        } else {
            player.m_6330_(Content.sound("ambient"), SoundSource.HOSTILE, 0.45F, 0.9F);
        }
    }
}
