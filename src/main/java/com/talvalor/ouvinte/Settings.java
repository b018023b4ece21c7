/*
 * Declares every configuration option as a ForgeConfigSpec value, all defined in one static block
 * under a single horror section and exposed as public fields. Other code reads an option through
 * its get call, as Protection does with WARD_RADIUS and Speech with VOICES; the values only hold
 * loaded data once SPEC is registered with Forge.
 */
package com.talvalor.ouvinte;

import net.minecraftforge.common.ForgeConfigSpec;

public final class Settings {
    /**
     * The fields are final but declared without values because the builder has to define them in
     * sequence inside the static block, and SPEC can only be built after all of them.
     */
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.BooleanValue ENCOUNTERS;
    public static final ForgeConfigSpec.BooleanValue VOICES;
    public static final ForgeConfigSpec.BooleanValue BREAK_BLOCKS;
    public static final ForgeConfigSpec.BooleanValue AMBIENT_CREATURES;
    public static final ForgeConfigSpec.BooleanValue EVENTS;
    public static final ForgeConfigSpec.BooleanValue CEILING_AMBUSHES;
    public static final ForgeConfigSpec.BooleanValue ANIMAL_POSSESSION;
    public static final ForgeConfigSpec.BooleanValue PLAYER_POSSESSION;
    public static final ForgeConfigSpec.BooleanValue WINDOW_EVENTS;
    public static final ForgeConfigSpec.BooleanValue APPROACH_EVENTS;
    public static final ForgeConfigSpec.BooleanValue PLAYER_COPIES;
    public static final ForgeConfigSpec.BooleanValue JULIO_CABINS;
    public static final ForgeConfigSpec.BooleanValue HIDE_AND_SEEK;
    public static final ForgeConfigSpec.BooleanValue RANDOM_SOUNDS;
    public static final ForgeConfigSpec.IntValue FIRST_DELAY;
    public static final ForgeConfigSpec.IntValue INTERVAL;
    public static final ForgeConfigSpec.IntValue HUNT_SECONDS;
    public static final ForgeConfigSpec.DoubleValue CHANCE;
    public static final ForgeConfigSpec.DoubleValue GAZE_CHANCE;
    public static final ForgeConfigSpec.DoubleValue CEILING_CHANCE;
    public static final ForgeConfigSpec.DoubleValue ANIMAL_CHANCE;
    public static final ForgeConfigSpec.DoubleValue PLAYER_CHANCE;
    public static final ForgeConfigSpec.IntValue WARD_RADIUS;

    static {
        // The builder keeps state: each define between push("horror") and pop is placed under the
        // horror path, and a comment call attaches only to the define that follows it.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        b.comment("O Ouvinte / The Listener. Os tempos estão em segundos.").push("horror");
        ENCOUNTERS = b.comment("Encontros espontâneos no mundo normal e no Vazio.").define("naturalEncounters", true);
        FIRST_DELAY = b.comment("Tempo mínimo após entrar/renascer antes do primeiro encontro.")
                .defineInRange("firstEncounterSeconds", 180, 30, 7200);
        INTERVAL = b.comment("Intervalo mínimo entre tentativas por jogador.").defineInRange("encounterIntervalSeconds", 160, 30, 7200);
        // Chances are probabilities from 0 to 1; the 0.65 default means about two in three
        // eligible attempts.
        CHANCE = b.comment("Chance em cada tentativa elegível, em local escuro.").defineInRange("encounterChance", 0.65D, 0D, 1D);
        HUNT_SECONDS = b.comment("Duração máxima da perseguição comum. Não afeta o chefe.").defineInRange("huntSeconds", 55, 15, 180);
        VOICES = b.comment("Falas de voz sintética; legendas permanecem ativadas.").define("syntheticVoices", true);
        BREAK_BLOCKS = b.comment("Quebra apenas vidros, portas de madeira e alçapões de madeira. Respeita mobGriefing. Ferro e demais blocos ficam intactos.")
                .define("breakBlocks", true);
        // Options defined without a comment call, like this one, appear in the config file with no
        // explanation.
        AMBIENT_CREATURES = b.define("ambientCreatures", true);
        EVENTS = b.comment("Eventos ambientais e o pesadelo I AM GOD. A fuga final da missão permanece ativa.").define("horrorEvents", true);
        GAZE_CHANCE = b.comment("Chance de um encontro usar o modo que congela enquanto é observado.")
                .defineInRange("gazeModeChance", 0.45D, 0D, 1D);
        // Protection.nearestWard uses this as the half-width of its scan cube, so the limit of 12
        // caps one call at 25 cubed, 15625 positions, and the minimum of 3 at 343.
        WARD_RADIUS = b.defineInRange("silenceWardRadius", 7, 3, 12);
        CEILING_AMBUSHES = b.define("ceilingAmbushes", true);
        ANIMAL_POSSESSION = b.define("animalPossession", true);
        PLAYER_POSSESSION = b.define("playerPossession", true);
        CEILING_CHANCE = b.comment("Chance por entrada numa casa elegível; intervalo de 15 minutos após sucesso.")
                .defineInRange("ceilingAmbushChance", 0.06D, 0D, 1D);
        ANIMAL_CHANCE = b.comment("Base multiplicada de 1,75 até 5 conforme os dias passam. Tentativas a cada 75–45 segundos; intervalo de 6–3 minutos após sucesso.")
                .defineInRange("animalPossessionChance", 0.08D, 0D, 1D);
        PLAYER_CHANCE = b.comment("Chance a cada 90 segundos com outro jogador próximo; intervalo de 25 minutos após sucesso; a cadência natural 3.0 pode elevar a chance após tentativas sem evento.")
                .defineInRange("playerPossessionChance", 0.005D, 0D, 1D);
        WINDOW_EVENTS = b.define("windowApparitions", true);
        // Saved files are matched by this key string, so changing it would stop existing saved
        // values from applying.
        APPROACH_EVENTS = b.comment("Aproximação de 10.000 blocos. O nome antigo da chave é mantido para preservar as configurações salvas.")
                .define("approachFrom1000", true);
        PLAYER_COPIES = b.define("playerCopies", true);
        JULIO_CABINS = b.comment("Cabanas com os diários de Julio em novos chunks do mundo normal.").define("julioCabins", true);
        HIDE_AND_SEEK = b.comment("Esconde-esconde ocasional a partir do terceiro dia.").define("hideAndSeek", true);
        RANDOM_SOUNDS = b.comment("Passos, arranhões e sussurros ocasionais, principalmente em cavernas.").define("randomSounds", true);
        b.pop();
        // Built last so the spec contains every value defined above.
        SPEC = b.build();
    }
}
