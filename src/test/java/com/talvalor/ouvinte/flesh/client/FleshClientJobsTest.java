/*
 * Checks the client side of the flesh package in the in-process host: every entity renderer, model
 * poses, HUD and camera cues, music and ambience, the final fight's film camera and the classic
 * pack toggle. A server-side trigger (a spawned entity, a HorrorSignals47.send cue, a sync message
 * sent on the mod's channel, or a command) is followed by Game.run ticks and frames. The test then
 * reads the log lines printed, often narrowed by Game.of to one tag such as music or frame. roll()
 * reads the camera roll by posting a camera-angles event, and after() brackets an action with a
 * log mark. Tests that move the player or change sound, camera or screen state restore it before
 * ending.
 */
package com.talvalor.ouvinte.flesh.client;

import static org.junit.jupiter.api.Assertions.*;

import com.talvalor.ouvinte.flesh.CastleClientSync56;
import com.talvalor.ouvinte.flesh.HorrorSignals47;
import com.talvalor.ouvinte.flesh.OceanClientSync54;
import com.talvalor.ouvinte.flesh.Reflect;
import host.Game;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.network.PacketDistributor;
import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The jobs of flesh/client: renderers and models, horror cues and camera, boss music and ambience, the final fight's film, the classic pack. */
class FleshClientJobsTest {
    @BeforeEach void fresh() { Game.fresh(); }
    /**
     * Sends the player back to overworld spawn and waits two ticks; tests that travel end with it
     * so later tests start where they expect.
     */
    static ServerPlayer home() { Game.get().player.m_21153_(Game.get().player.m_21233_()); Game.run("tp 0.5 65 0.5 overworld", "tick 2"); return Game.get().player; }
    /**
     * Creates the entity of type id in the player's current level, sets its position to x y z with
     * zero angles and adds it to the level; each caller discards what it spawned.
     */
    static Entity spawn(String id, double x, double y, double z) {
        ServerLevel level = Game.get().player.m_284548_();
        Entity e = BuiltInRegistries.f_256780_.m_7745_(new ResourceLocation(id)).m_20615_(level);
        e.m_7678_(x, y, z, 0, 0); level.m_7967_(e); return e;
    }
    static List<String> music(List<String> lines) { return Game.of("music", lines); }
    /** What the action (a message the server sends, handled at once in process) and then the lines printed. */
    static List<String> after(Runnable action, String... lines) { int mark = host.Log.size(); action.run(); Game.run(lines); return host.Log.since(mark); }
    static boolean has(List<String> lines, String text) { return lines.stream().anyMatch(l -> l.contains(text)); }
    /**
     * Flattens six float fields of every part under root, in traversal order, into one list, so
     * two renders can be compared with equals.
     */
    static List<Float> poses(ModelPart root) { return root.m_171331_().flatMap(p -> java.util.stream.Stream.of(p.f_104200_, p.f_104201_, p.f_104202_, p.f_104203_, p.f_104204_, p.f_104205_)).toList(); }

    @Test void everyRegisteredRendererDrawsAFrameOfItsEntity() {
        List<Entity> spawned = new ArrayList<>();
        int i = 0;
        for (ResourceLocation id : BuiltInRegistries.f_256780_.m_6566_())
            if (id.m_135827_().equals("ouvinte")) { spawned.add(spawn(id.toString(), 4 + i % 10 * 3, 65, 4 + i / 10 * 3)); i++; }
        // More than 60 guards against a registry that holds only some of the mod's types.
        assertTrue(spawned.size() > 60, "the mod's entity types are registered: " + spawned.size());
        try {
            // A whole frame with every entity in view must first print no renderer failure line.
            List<String> frame = Game.of("frame", Game.run("frame"));
            assertFalse(has(frame, "renderer failed"), frame.toString());
            Minecraft mc = Minecraft.m_91087_();
            for (Entity e : spawned) {
                // Then each entity alone must render with no failures, count as one drawn entity
                // and emit vertices, so a renderer that draws nothing is caught too.
                Minecraft.Frame f = mc.renderFrame(1f, List.of(e));
                assertTrue(f.failures().isEmpty() && f.entities() == 1 && f.vertices().values().stream().mapToInt(Integer::intValue).sum() > 0,
                        BuiltInRegistries.f_256780_.m_7981_(e.m_6095_()) + " drew " + f);
            }
        } finally { spawned.forEach(e -> e.m_142687_(Entity.RemovalReason.DISCARDED)); }
    }

    @Test void nativeFleshAndHauntsShowOnlyTheirOwnFigureAndMoveWithAge() {
        Minecraft mc = Minecraft.m_91087_();
        for (String id : new String[]{"flesh_worm", "nerve_watcher", "wandering_lung", "flesh_repeater", "aureliano", "flesh_worm_queen", "flesh_eye_worm", "carnivorous_plant", "killing_vine",
                "cortesao_vazio435", "sineiro435", "respirante435", "castle_ghost56"}) {
            Entity e = spawn("ouvinte:" + id, 6, 65, 6);
            try {
                mc.renderFrame(1f, List.of(e));
                // Reaches the root part of the entity's model through its renderer; the same root
                // is read after each frame, so the second render's poses show up in it.
                ModelPart root = ((net.minecraft.client.model.HierarchicalModel<?>) ((LivingEntityRenderer<?, ?>) mc.m_91290_().m_114382_(e)).m_7200_()).m_142109_();
                List<Float> young = poses(root);
                assertEquals(1, root.f_104213_.values().stream().filter(p -> p.f_104207_).count(), id + " shows one figure of " + root.f_104213_.keySet());
                // Sets f_19797_ to 37 and renders again; the first render gave the baseline at the
                // spawn value, so any changed float proves age drives the pose.
                e.f_19797_ = 37;
                mc.renderFrame(1f, List.of(e));
                assertNotEquals(young, poses(root), id + " is posed by its age");
            } finally { e.m_142687_(Entity.RemovalReason.DISCARDED); }
        }
    }

    @Test void horrorCuesDrawOnTheHudSwayTheCameraAndSilence() {
        ServerPlayer p = Game.get().player;
        // Both texts are resolved through the client's translations, so the expected HUD lines
        // match whatever language is loaded.
        String who = com.talvalor.ouvinte.Text.client("hud.ouvinte.who_are_you").getString(), me = com.talvalor.ouvinte.Text.client("hud.ouvinte.who_am_i").getString();
        try {
            HorrorSignals47.send(p, 1, 200, 3);
            // The HUD text must hold the question at least twice after 40 ticks.
            assertTrue(has(Game.run("tick 40", "frame"), "HUD text [" + who + ", " + who), "questions multiply over time");
            HorrorSignals47.send(p, 2, 40, 0);
            assertTrue(has(Game.run("tick 20", "frame"), "4 HUD fills"), "the eyelids close as two bars with their shade");
            HorrorSignals47.send(p, 3, 60, 0);
            List<String> frame = Game.of("frame", Game.run("tick 10", "frame"));
            assertTrue(has(frame, "HUD text [" + me + "]") && !has(frame, who), "who-am-I replaces the questions: " + frame);
            // Cue 4 is triggered through the terror_test command rather than by
            // HorrorSignals47.send.
            Game.run("/ouvinte terror_test distort", "tick 20");
            assertNotEquals(0f, roll(), "cue 4 sways the camera");
            HorrorSignals47.send(p, 5, 1, 0);
            // Checked with no tick in between: cue 5 brings the roll back to 0 at once.
            assertEquals(0f, roll());
            assertTrue(has(Game.run("frame"), "0 HUD fills"), "cue 5 resets every effect");
            // Starts an ambience sound straight on the client's sound manager, so the silence cue
            // has something to stop.
            Minecraft.m_91087_().m_91106_().m_120367_(new CastleAmbientSound56("castle_ambience56", true));
            assertTrue(has(after(() -> HorrorSignals47.send(p, 6, 60, 0), "tick 1"), "stop ouvinte:castle_ambience56"), "silence stops what plays");
            Minecraft.m_91087_().m_91106_().m_120367_(new CastleAmbientSound56("castle_ambience56", true));
            // Started again while silence lasts, the sound must be missing from the engine's
            // playing list.
            assertFalse(Minecraft.m_91087_().m_91106_().engine().playing().stream().anyMatch(s -> s instanceof CastleAmbientSound56), "and nulls new sounds");
        } finally { HorrorSignals47.send(p, 5, 1, 0); Game.run("tick 1"); }
    }

    /**
     * Posts a camera-angles event built with zero angles; whatever listener sways or shakes the
     * camera writes its roll, so a non-zero result means an effect is active.
     */
    static float roll() {
        Minecraft mc = Minecraft.m_91087_();
        ViewportEvent.ComputeCameraAngles e = new ViewportEvent.ComputeCameraAngles(mc.f_91063_, mc.f_91063_.m_109153_(), 0f, 0, 0, 0);
        MinecraftForge.EVENT_BUS.post(e);
        return e.getRoll();
    }

    static AbstractSoundInstance vanillaTrack() {
        // Each call builds a new instance of vanilla game music on the music channel, with
        // f_119578_ set in its initializer.
        return new AbstractSoundInstance(new ResourceLocation("minecraft", "music.game"), SoundSource.MUSIC, RandomSource.m_216327_()) {{ f_119578_ = true; }};
    }

    @Test void vanillaMusicIsKeptOffInTheModsDimensions() {
        Minecraft mc = Minecraft.m_91087_();
        assertTrue(has(after(() -> mc.m_91397_().start(vanillaTrack()), "tick 2"), "play minecraft:music.game"), "vanilla music plays in the overworld");
        assertTrue(has(music(Game.run("tp 0.5 80 0.5 interstice", "tick 2")), "stop minecraft:music.game"), "and stops in the interstice");
        mc.m_91397_().start(vanillaTrack());
        // Refusal is checked in the engine's playing list by location, not in the log.
        assertFalse(mc.m_91106_().engine().playing().stream().anyMatch(s -> s.m_7904_().toString().equals("minecraft:music.game")), "a new vanilla track is refused there");
        home();
        mc.m_91397_().m_120186_();
    }

    @Test void aGiantWormNearbyShakesTheCamera() {
        assertEquals(0f, roll());
        Entity worm = spawn("ouvinte:flesh_worm_giant", 10, 65, 0.5);
        try { Game.run("tick 2"); assertNotEquals(0f, roll(), "the camera shakes within 48 blocks"); }
        finally { worm.m_142687_(Entity.RemovalReason.DISCARDED); }
        // Twenty tick-and-frame pairs let the shake decay until the roll is exactly 0 again.
        for (int i = 0; i < 20; i++) Game.run("tick", "frame");
        assertEquals(0f, roll(), "and settles frame by frame once the worm is gone");
    }

    @Test void theQueenFightPlaysItsCombatMusic() {
        Entity queen = spawn("ouvinte:flesh_worm_queen", 6, 65, 6);
        try {
            assertTrue(has(music(Game.run("tick 5", "/ouvinte terror_test queen_phase 2", "tick 60")), "play ouvinte:queen_combat"));
        } finally { queen.m_142687_(Entity.RemovalReason.DISCARDED); }
        // Gives the client 40 more ticks after the queen is discarded, before the next test
        // starts.
        Game.run("tick 40");
    }

    @Test void vesperPlaysItsPhaseMusicFromCues12And13() {
        ServerPlayer p = Game.get().player;
        Entity dragon = spawn("ouvinte:ossuary_dragon419", 6, 65, 6);
        try { assertTrue(has(music(Game.run("tick 30")), "play ouvinte:vesper_battle420"), "the dragon's pulse starts phase 1"); }
        finally { assertTrue(has(after(() -> dragon.m_142687_(Entity.RemovalReason.DISCARDED), "tick 2"), "stop ouvinte:vesper_battle420"), "its removal ends the music"); }
        // 77 is the encounter the later cue 13 must match; cue 12 with 360 starts the phase-1
        // track again after the dragon's removal stopped it.
        assertTrue(has(after(() -> HorrorSignals47.send(p, 12, 360, 77), "tick 2"), "play ouvinte:vesper_battle420"));
        // Cue 12 with 560 crossfades; 45 ticks give time for both the new track to start and the
        // old one to stop.
        List<String> fade = music(after(() -> HorrorSignals47.send(p, 12, 560, 77), "tick 45"));
        assertTrue(has(fade, "play ouvinte:vesper_phase2_422") && has(fade, "stop ouvinte:vesper_battle420"), "phase 2 crossfades: " + fade);
        // Cue 13 for encounter 5 must print no stop line at all while encounter 77 plays.
        assertFalse(has(after(() -> HorrorSignals47.send(p, 13, 1, 5), "tick 2"), "stop"), "cue 13 of another encounter is ignored");
        assertTrue(has(after(() -> HorrorSignals47.send(p, 13, 1, 77), "tick 2"), "stop ouvinte:vesper_phase2_422"));
    }

    static void send(Object message) {
        ServerPlayer p = Game.get().player;
        // Fetches the mod's Packets.CHANNEL by reflection and sends message to the local player
        // alone, through a target built from a supplier of that player.
        Reflect.call(Reflect.stat("com.talvalor.ouvinte.Packets", "CHANNEL"), "send", PacketDistributor.PLAYER.with((Supplier<ServerPlayer>) () -> p), message);
    }

    @Test void theCastleKnightsMusicFollowsTheEncounterAndQuietBringsAmbience() {
        ServerPlayer p = Game.get().player;
        UUID fight = UUID.randomUUID();
        long now = p.m_284548_().m_46467_();
        // The fight signal carries game time now + 1000 and the quiet one now + 1001.
        assertTrue(has(after(() -> send(new CastleClientSync56.Signal("minecraft:overworld", fight, 2, false, now + 1000)), "tick 2"), "play ouvinte:knight_battle56"));
        List<String> quiet = after(() -> send(new CastleClientSync56.Signal("minecraft:overworld", CastleClientSync56.NONE, 0, true, now + 1001)), "tick 2");
        assertTrue(has(quiet, "stop ouvinte:knight_battle56") && has(quiet, "play ouvinte:castle_ambience56"), "the fight's end stops the music; the quiet castle has its ambience: " + quiet);
        // Passes through the nightmare dimension before going home.
        Game.run("tp 0.5 80 0.5 nightmare", "tick 2");
        home();
    }

    @Test void paleDominionBiomePlaysTheCastleAmbience() throws Exception {
        // A separate launcher started in the pale_dominion56 biome; three ticks are enough for the
        // ambience line to print.
        Process java = Game.separate("ouvinte:pale_dominion56", "tick 3\nquit\n");
        ByteArrayOutputStream out = new ByteArrayOutputStream(); java.getInputStream().transferTo(out); java.waitFor();
        assertTrue(out.toString(StandardCharsets.UTF_8).contains("[sound] play ouvinte:castle_ambience56"), out.toString(StandardCharsets.UTF_8));
    }

    @Test void theOceanFightPlaysItsTrackInTheDrownedExpanse() {
        ServerPlayer p = Game.get().player;
        Game.run("tp 0.5 120 0.5 drowned_expanse", "tick 2");
        // The realm's upkeep syncs stage 0 every 20 ticks: the fight's signal is not sent on the tick before it, so the client sees it for a tick.
        if (p.m_9236_().m_46467_() % 20 == 19) Game.run("tick 1");
        // Copied into a mutable list because the lines from the stage 0 sync are appended to it.
        List<String> fight = new java.util.ArrayList<>(after(() -> OceanClientSync54.sync(p, 2), "tick 2"));
        assertTrue(has(fight, "play ouvinte:leviath_battle54"));
        // The server's own upkeep also syncs stage 0 every 100 ticks while no fight is on, so the stop may come from either.
        fight.addAll(after(() -> OceanClientSync54.sync(p, 0), "tick 2"));
        String text = String.join("\n", fight);
        // Compares the last stop with the first play, so a stop printed before the fight began
        // cannot pass.
        assertTrue(text.lastIndexOf("stop ouvinte:leviath_battle54") > text.indexOf("play ouvinte:leviath_battle54"), "stage 0 ends it");
        Game.run("/ouvinte oceano exit");
        home();
    }

    @Test void theLunarRealmPlaysItsAmbienceAndSelenesBattle() {
        Game.noSelene();
        // Entered as a player does: the realm sends anyone standing below its floor (y 72) back home.
        assertTrue(has(music(Game.run("/ouvinte lunar enter", "tick 20")), "play ouvinte:lunar_ambience428"));
        List<String> fight = music(Game.run("/ouvinte lunar boss", "tick 20", "attack lunar_sovereign", "tick 60"));
        assertTrue(has(fight, "play ouvinte:lunar_battle428"), fight.toString());
        // Discards every entity in the level but the player, the boss among them, before going
        // home.
        Game.get().player.m_284548_().allEntities().stream().filter(e -> e != Game.get().player).toList().forEach(e -> e.m_142687_(Entity.RemovalReason.DISCARDED));
        home();
    }

    @Test void theConfigScreenTogglesTheClassicTexturePack() {
        List<String> open = Game.run("key configure");
        assertTrue(has(open, "[screen] open"), open.toString());
        // The button label is the translated config text with trailing colons and whitespace
        // stripped, as the click command looks it up.
        String label = com.talvalor.ouvinte.Text.client("config.ouvinte.classic", "").getString().replaceAll("[:\\s]+$", "");
        assertTrue(has(Game.run("click " + label), "[resources] selected packs [ouvinte:classic47]"), "the pack is selected");
        assertTrue(has(Game.run("click " + label), "[resources] selected packs []"), "and deselected");
        Minecraft.m_91087_().m_91152_(null);
    }

    @Test void theEyeTestPlaysTheScoreLetterboxesAndFilmsTheLocalPlayerUntilLeft() {
        ServerPlayer p = Game.get().player;
        Minecraft mc = Minecraft.m_91087_();
        // Tried first in survival mode, where the command only answers with a chat refusal.
        assertTrue(has(Game.run("/ouvinte olho testar"), "[chat] Este teste exige modo criativo."), "survival is refused");
        p.m_143403_(net.minecraft.world.level.GameType.CREATIVE);
        try {
            List<String> out = Game.run("/ouvinte olho testar", "tick 300", "frame");
            assertTrue(has(music(out), "play ouvinte:olho_musica1_448"), "the fight's score plays: " + music(out));
            // The frame line must show three HUD fills and the subtitle; two of them are the
            // letterbox bars.
            assertTrue(has(Game.of("frame", out), "3 HUD fills, HUD text [Então você reuniu os fragmentos."), "two letterbox bars and a subtitle: " + Game.of("frame", out));
            // The film camera is the current camera, yet a frame drawn with the local player still
            // counts one entity.
            assertTrue(mc.m_91288_() instanceof FilmCamera451 && mc.renderFrame(1f, List.of(mc.f_91074_)).entities() == 1, "the film camera draws the local player");
            out = Game.run("/ouvinte olho sair", "tick 5", "frame");
            assertTrue(has(music(out), "stop ouvinte:olho_musica1_448"), "leaving stops the score: " + out);
            // Giving the camera back means m_91288_ is the local player again, with no HUD fills
            // and no HUD text left.
            assertTrue(has(Game.of("frame", out), "0 HUD fills") && !has(out, "HUD text") && mc.m_91288_() == mc.f_91074_, "and gives the camera back: " + Game.of("frame", out));
        } finally { Game.run("/ouvinte olho sair", "tick 100"); }
    }
}
