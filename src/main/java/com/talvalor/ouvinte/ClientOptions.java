/*
 * Builds a Forge config spec in one static block: a language choice and four on/off switches are
 * defined on a shared builder, and SPEC is built from it last.
 */
package com.talvalor.ouvinte;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

public final class ClientOptions {
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.ConfigValue<String> LANGUAGE;
    public static final ForgeConfigSpec.BooleanValue REDUCED, JUMPSCARES, VOICE_REACTION,CLASSIC;
    static {
        var b = new ForgeConfigSpec.Builder();
        // Only the three listed strings pass validation, and auto is the default.
        LANGUAGE=b.comment("Text in dialogue, journal and HUD: auto / pt_br / en_us. Item names follow Minecraft. New voices are in English.").defineInList("language","auto",List.of("auto","pt_br","en_us"));
        VOICE_REACTION=b.comment("Allow monsters to react to audio you send through Simple Voice Chat.").define("voiceReaction",true);
        REDUCED=b.define("reducedVisualEffects",false);
        JUMPSCARES=b.comment("Show the close-up face during scare events; gameplay still continues.").define("jumpscareImages",true);
        CLASSIC=b.define("classicVisuals",false);
        // Must stay the last call so that every value defined above is part of the built spec.
        SPEC=b.build();
    }
}
