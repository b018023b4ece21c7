/*
 * Declares the expansion's settings as one Forge config spec built in a static initializer. Each
 * switch, integer and fraction is defined with its key, its default and, where given, an allowed
 * range, and SPEC is built only after all of them are defined. Other code reads the public values;
 * Cadence, for example, checks NATURAL.
 */
package com.talvalor.ouvinte.expansion;

public final class ExpansionConfig {
    public static final net.minecraftforge.common.ForgeConfigSpec SPEC;
    public static final net.minecraftforge.common.ForgeConfigSpec.BooleanValue DOORS, VOICE, EVENTS, NATURAL, RED_VOCALS, INFECTION;
    public static final net.minecraftforge.common.ForgeConfigSpec.IntValue DOOR_LIFETIME, DOOR_COOLDOWN, VOICE_REPLY, INFECTION_SPEED;
    public static final net.minecraftforge.common.ForgeConfigSpec.DoubleValue DOOR_CHANCE, VOICE_THRESHOLD, RED_VOLUME;
    static {
        var b = new net.minecraftforge.common.ForgeConfigSpec.Builder();
        // When this is false, Cadence.friendChance and Cadence.uncanny return their inputs
        // unchanged, and uncanny stops counting misses.
        NATURAL = b.comment("Gentle bad-luck protection for rare events. Existing switches and zero chances remain respected.")
                .define("naturalEventCadence", true);
        EVENTS = b.define("newSoundEvents", true);
        DOORS = b.comment("Temporary doors appear while exploring the Overworld. Does not disable exits or ongoing quests.")
                .define("wanderingDoors", true);
        // Both values are in seconds: the lifetime defaults to 85 within 30..300, and the cooldown
        // defaults to 1200 within 300..14400.
        DOOR_LIFETIME = b.defineInRange("doorLifetimeSeconds", 85, 30, 300);
        DOOR_COOLDOWN = b.defineInRange("doorCooldownSeconds", 1200, 300, 14400);
        DOOR_CHANCE = b.comment("Roll every 150–240 seconds while moving. Gradual bad-luck protection, capped at 35 percent.")
                .defineInRange("doorChance", 0.14, 0.0, 1.0);
        VOICE = b.comment("Optional Simple Voice Chat activity detection. No recordings, speech recognition or external service. Muted/disabled and group-only speech is ignored.")
                .define("voiceActivity", true);
        // Defaults to 0.022 within 0.002..0.5; a higher value needs louder input before it
        // registers.
        VOICE_THRESHOLD = b.comment("Normalized PCM RMS. Increase if microphone noise attracts monsters.")
                .defineInRange("voiceThreshold", 0.022, 0.002, 0.5);
        VOICE_REPLY = b.defineInRange("voiceReplyCooldownSeconds", 75, 20, 600);
        RED_VOCALS = b.comment("The Unmade growls and screams. Its visible attack warning remains when disabled.")
                .define("unmadeVocalizations", true);
        RED_VOLUME = b.comment("Volume multiplier for The Unmade. Also controlled by Minecraft's Hostile Creatures slider.")
                .defineInRange("unmadeVoiceVolume", 0.90, 0.0, 1.5);
        INFECTION = b.comment("Escaping carries an outbreak to any dimension, including the Overworld and enclosed or underground locations. Disabling pauses existing outbreaks; cleanup stays available.")
                .define("fleshInfection", true);
        // With the default of 36, each wave requests 36 * 8 = 288 edits, as the comment describes.
        INFECTION_SPEED = b.comment("Base outbreak intensity: each wave requests intensity x 8 edits, up to ten waves per second within the tick time budget. Distant loaded regions receive new colonies. Sealing arteries slows and then stops expansion. No fixed area or total edit cap.")
                .defineInRange("infectionBlocksPerSecond", 36, 4, 128);
        // Must come after every define call, since the built spec holds only the values defined
        // before it.
        SPEC = b.build();
    }
    private ExpansionConfig() { }
}
