/*
 * Builds a settings screen of centred 260-pixel buttons that cycle or toggle values held in
 * ClientOptions, saving each change at once. Language and voice-reaction changes also push
 * preferences through syncPreferences, while the reduced and jumpscare toggles stay local. Button
 * labels are read from the current option values only when the buttons are built, so every click
 * handler saves first and then calls m_232761_. The Done button and m_7379_ both return to the
 * screen that opened this one.
 */
package com.talvalor.ouvinte.client;

import com.talvalor.ouvinte.ClientOptions;
import com.talvalor.ouvinte.Packets;
import com.talvalor.ouvinte.Text;
import com.talvalor.ouvinte.flesh.client.ClassicVisuals47;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Client options screen: language, reduced effects, jumpscares and voice reaction. */
public final class OuvinteConfigScreen extends Screen {
    /**
     * Screen that m_7379_ restores, so leaving this screen goes back to the caller instead of
     * closing every menu.
     */
    private final Screen parent;

    public OuvinteConfigScreen(Screen parent) {
        super(Component.m_237113_("O Ouvinte"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        // Half of the 260-pixel button width is 130, which centres the column. Rows start 70 above
        // the middle and sit 30 apart; Done is at 150, which leaves one empty row.
        int x = f_96543_ / 2 - 130;
        int y = f_96544_ / 2 - 70;
        m_142416_(Button.m_253074_(languageLabel(), button -> {
            String current = ClientOptions.LANGUAGE.get();
            // Cycles auto → pt_br → en_us → auto. Any stored value other than "auto" or "pt_br"
            // also falls through to "auto", so an unexpected value recovers on the next click.
            String next = current.equals("auto") ? "pt_br"
                : current.equals("pt_br") ? "en_us" : "auto";
            ClientOptions.LANGUAGE.set(next);
            ClientOptions.LANGUAGE.save();
            // Language changes what syncPreferences sends, so it is pushed right after saving.
            syncPreferences();
            m_232761_();
        }).m_252987_(x, y, 260, 22).m_253136_());
        m_142416_(Button.m_253074_(
            Text.client("config.ouvinte.reduced",
                Text.client(ClientOptions.REDUCED.get() ? "config.ouvinte.on" : "config.ouvinte.off")),
            button -> {
                // Flips the stored flag and saves it. This option is not sent anywhere else, so
                // there is no sync call.
                ClientOptions.REDUCED.set(!ClientOptions.REDUCED.get());
                ClientOptions.REDUCED.save();
                m_232761_();
            }).m_252987_(x, y + 30, 260, 22).m_253136_());
        m_142416_(Button.m_253074_(
            Text.client("config.ouvinte.jumpscares",
                Text.client(ClientOptions.JUMPSCARES.get() ? "config.ouvinte.on" : "config.ouvinte.off")),
            button -> {
                ClientOptions.JUMPSCARES.set(!ClientOptions.JUMPSCARES.get());
                ClientOptions.JUMPSCARES.save();
                m_232761_();
            }).m_252987_(x, y + 60, 260, 22).m_253136_());
        m_142416_(Button.m_253074_(
            Text.client("config.ouvinte.voice_reaction",
                Text.client(ClientOptions.VOICE_REACTION.get() ? "config.ouvinte.on" : "config.ouvinte.off")),
            button -> {
                ClientOptions.VOICE_REACTION.set(!ClientOptions.VOICE_REACTION.get());
                ClientOptions.VOICE_REACTION.save();
                // Voice reaction is synced as well, although its value is not part of the packet
                // built by syncPreferences.
                syncPreferences();
                m_232761_();
            }).m_252987_(x, y + 90, 260, 22).m_253136_());
        m_142416_(Button.m_253074_(Text.client("config.ouvinte.done"), button -> m_7379_())
            .m_252987_(x, y + 150, 260, 22).m_253136_());
        ClassicVisuals47.addButton(this);
    }

    private Component languageLabel() {
        // "auto" and any unknown value show the automatic label, matching the cycle's fallback.
        String label = switch (ClientOptions.LANGUAGE.get()) {
            case "pt_br" -> "Português (Brasil)";
            case "en_us" -> "English";
            default -> "Minecraft / Automático";
        };
        return Text.client("config.ouvinte.language", label);
    }

    /**
     * Static so it can be called outside this screen. It returns without sending while f_91074_ is
     * null. With "auto", the voice language comes from the game's current language code, and any
     * code starting with "pt" maps to pt_br while everything else maps to en_us; for example pt_pt
     * gives pt_br and de_de gives en_us. The raw setting is sent alongside the resolved voice.
     */
    public static void syncPreferences() {
        var minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) return;
        String language = ClientOptions.LANGUAGE.get();
        String voice = language.equals("auto") ? minecraft.m_91102_().m_264236_() : language;
        Packets.preferences(language, voice.startsWith("pt") ? "pt_br" : "en_us");
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        // Title sits 105 above the middle, above the first row at -70. The note at +108 sits just
        // under Done, whose 22-pixel button spans +80 to +102.
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, f_96544_ / 2 - 105, 0xD6E6DF);
        graphics.m_280653_(f_96547_, Text.client("config.ouvinte.note"),
            f_96543_ / 2, f_96544_ / 2 + 108, 0x95A9A5);
        // Called after the text is drawn so the widgets are painted on top of it.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        f_96541_.m_91152_(parent);
    }
}
