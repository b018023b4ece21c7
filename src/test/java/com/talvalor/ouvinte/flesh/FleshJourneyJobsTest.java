/*
 * Drives the consumed-world journey, final fight, lunar realm, garden, incubation and their items
 * through the Game harness and asserts on printed lines, entities, blocks and stored data. Several
 * tests set the command storage ouvinte:flesh with /data commands and read it back through
 * stored(). Because that storage outlives a single test, out() resets its prepared, phase and
 * valves entries and leaves the consumed world. Every test starts from Game.fresh(). Those that
 * change dimension or spawn entities undo that in finally blocks.
 */
package com.talvalor.ouvinte.flesh;

import static org.junit.jupiter.api.Assertions.*;

import com.talvalor.ouvinte.Director;
import com.talvalor.ouvinte.expansion.RedWorld;
import host.Game;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs of analysis-flesh-2 §1: the consumed world journey, the final fight, the lunar realm, the garden, the incubation. */
class FleshJourneyJobsTest {
    private static ServerPlayer player() { return Game.get().player; }
    private static boolean printed(List<String> out, String text) { return out.stream().anyMatch(l -> l.contains(text)); }
    /**
     * Returns the player to the spawn column in the overworld, in survival.
     */
    private static void home() { Game.run("tp 0.5 65 0.5 overworld"); player().m_143403_(GameType.SURVIVAL); }
    @BeforeEach void fresh() { Game.fresh(); }

    @Test void entreparedesLandsOnTheRefugeFloorAndTheWorldBreathes() {
        // The 100 ticks let the per-second journey tick run several times, so the breath sound and
        // the floor message get printed.
        List<String> out = Game.run("/ouvinte entreparedes", "tick 100");
        try {
            assertTrue(printed(out, "[dimension] Dev: minecraft:overworld -> ouvinte:consumed_world"), out.toString());
            assertTrue(printed(out, "[chat] O chão respira."));
            assertTrue(printed(out, "playsound ouvinte:flesh_breath"), "the per-second journey tick runs");
            // The player must stand at exactly y 67.0, the refuge floor.
            assertEquals(67.0, player().m_20186_(), 1e-6, "stands on the refuge floor");
            assertTrue(player().m_9236_().m_8055_(new BlockPos(192, 66, 200)).m_280296_());
            // redTrapped is set on entry. RedWorld.leave(player(), true) in the finally block must
            // clear it, which the final assertion checks.
            assertTrue(Director.data(player()).m_128471_("redTrapped"));
            // While inside, a second entry prints no arrival line.
            assertFalse(printed(Game.run("/ouvinte entreparedes"), "O chão respira"), "no second entry while inside");
        } finally { RedWorld.leave(player(), true); home(); }
        assertFalse(Director.data(player()).m_128471_("redTrapped"));
    }

    @Test void theHeartCannotBeBrokenWhileValvesRemain() {
        // This sets two of the three valves as broken and puts the player just above the heart at
        // 0 26 0.
        Game.run("/data modify storage ouvinte:flesh phase set value 0", "/data modify storage ouvinte:flesh valves set value 2", "tp 0.5 27 0.5 consumed_world");
        try {
            List<String> out = Game.run("break 0 26 0");
            assertTrue(printed(out, "[break] 0 26 0 cancelled"), out.toString());
            assertTrue(printed(out, "Os três nódulos ainda pulsam"));
            // With all three valves broken, the neighbouring block at 0 26 1 must break. The heart
            // itself is not retried.
            Game.run("/data modify storage ouvinte:flesh valves set value 3");
            assertFalse(printed(Game.run("break 0 26 1"), "cancelled"), "other blocks break");
        } finally { Game.run("/data modify storage ouvinte:flesh valves set value 0"); home(); }
    }

    /**
     * This reads the same named storage that the /data commands write, so values set by command
     * are visible here as ints. A missing key reads as 0.
     */
    private static int stored(String key) { return Game.get().server.m_129897_().m_78044_(new net.minecraft.resources.ResourceLocation("ouvinte", "flesh")).m_128451_(key); }
    /**
     * Reads the block in whatever level the player is in now, not always the overworld.
     */
    private static String block(int x, int y, int z) { return net.minecraft.core.registries.BuiltInRegistries.f_256975_.m_7981_(player().m_9236_().m_8055_(new BlockPos(x, y, z)).m_60734_()).toString(); }
    /** Leaves the consumed world and lets the next entry prepare the heart, valves and exit again. */
    private static void out() { Game.run("/data modify storage ouvinte:flesh prepared set value 0", "/data modify storage ouvinte:flesh phase set value 0", "/data modify storage ouvinte:flesh valves set value 0"); if (RedWorld.isRed(player().m_9236_())) RedWorld.leave(player(), true); home(); }

    @Test void theThreeValvesGuardTheHeartUntilEachIsBroken() {
        // Clearing prepared forces the heart and valves to be rebuilt. The 40 ticks at 0.5 30 0.5
        // let them be placed.
        Game.run("/data modify storage ouvinte:flesh prepared set value 0", "/ouvinte entreparedes", "tp 0.5 30 0.5 consumed_world", "tick 40");
        try {
            assertEquals("ouvinte:heart_core", block(0, 26, 0));
            for (int[] v : new int[][] {{18, 22, 0}, {-18, 22, 0}, {0, 22, -18}}) assertEquals("ouvinte:artery_valve", block(v[0], v[1], v[2]));
            // valves counts broken valves: 0 at first, then 1 after the first break.
            assertEquals(0, stored("valves"), "all three valves stand");
            Game.run("break 18 22 0", "tick 20");
            assertEquals(1, stored("valves"));
            Game.run("break -18 22 0", "break 0 22 -18", "tick 20");
            // Once all three valves are broken, breaking the heart succeeds and phase becomes 1.
            List<String> out = Game.run("break 0 26 0", "tick 20");
            assertTrue(printed(out, "[break] ouvinte:heart_core at 0 26 0"), out.toString());
            assertEquals(1, stored("phase"), "the heart broke");
        } finally { out(); }
    }

    @Test void aurelianoWaitsInTheRefugeAndHisFirstWordsShowInChat() {
        ((CompoundTag) FleshJourney.data(player())).m_128473_("horror47HeardAureliano");
        Game.run("/ouvinte entreparedes", "tick 20");
        try {
            // Aureliano must stand within a box around 192, 67, 196: 7 blocks in x, 2 in y and 10
            // in z.
            assertTrue(player().m_9236_().allEntities().stream().anyMatch(e -> e.m_6095_() == NativeFlesh.type("aureliano") && Math.abs(e.m_20185_() - 192) < 7 && Math.abs(e.m_20189_() - 196) < 10 && Math.abs(e.m_20186_() - 67) < 2), "inside the refuge hall");
            List<String> out = Game.run("tp 192.5 67 196 consumed_world", "interact aureliano");
            // This is an exact line match against the translated text of
            // horror.ouvinte.aureliano_first, not a substring match.
            assertTrue(out.contains("[chat] " + net.minecraft.locale.Language.m_128107_().m_6834_("horror.ouvinte.aureliano_first")), out.toString());
        } finally { out(); }
    }

    @Test void theRefugeRedExitTakesThePlayerOut() {
        Game.run("/data modify storage ouvinte:flesh prepared set value 0", "/ouvinte entreparedes", "tick 20");
        try {
            List<String> out = Game.run("useon 195 67 205", "tick 2");
            assertTrue(printed(out, "[dimension] Dev: ouvinte:consumed_world -> minecraft:overworld"), out.toString());
        } finally { out(); }
    }

    @Test void fleshCreaturesComeToAPlayerWalkingTheConsumedWorld() {
        // FleshShape.surface plus one puts the player on the ground at 100, 100.
        Game.run("/ouvinte entreparedes", "tp 100.5 " + (FleshShape.surface(100, 100) + 1) + " 100.5 consumed_world");
        try {
            List<String> added = Game.of("entity", Game.run("tick 620"));
            // Any flesh worm variant, a nerve watcher or a wandering lung passes the check.
            assertTrue(added.stream().anyMatch(l -> l.matches("\\[entity\\] added ouvinte:(flesh_worm\\w*|nerve_watcher|wandering_lung) .*")), added.toString());
        } finally { out(); }
    }

    @Test void eyeRehearsalPlaysItsScenesAndCombatSpeaks() {
        // Creative mode keeps the rehearsal's combat from killing the player.
        player().m_143403_(GameType.CREATIVE);
        try {
            List<String> out = Game.run("/ouvinte olho ensaio", "tick 400");
            assertTrue(printed(out, "-> ouvinte:palco_do_olho448"), "the arena is built and the player moved there");
            assertTrue(printed(out, "added ouvinte:olho_final448"));
            assertTrue(printed(out, "[sound] play ouvinte:olho_chegada448 (voice)"), "scene 1 speaks its first line");
            out = Game.run("/ouvinte olho fase3", "tick 200");
            assertTrue(printed(out, "[sound] play ouvinte:olho_resistencia448 (voice)"), "phase 3 in combat speaks line 13");
            out = Game.run("/ouvinte olho sair", "tick 100");
            assertTrue(printed(out, "ouvinte:palco_do_olho448 -> minecraft:overworld"), out.toString());
        } finally { Game.run("/ouvinte olho sair", "tick 5"); home(); }
    }

    @Test void lunarCommandsAndTheSeleneFightSendItsMusic() {
        Game.noSelene();
        try {
            List<String> out = Game.run("/ouvinte lunar enter", "tick 2");
            assertTrue(printed(out, "-> ouvinte:lunar_realm"), out.toString());
            out = Game.run("/ouvinte lunar boss", "tick 2");
            // orElseThrow fails the test if no entity passes LunarEntities428::isBoss.
            Entity boss = player().m_9236_().allEntities().stream().filter(LunarEntities428::isBoss).findFirst().orElseThrow();
            assertEquals(640f, ((LivingEntity) boss).m_21233_(), "Selene has her attributes");
            out = Game.run("attack lunar_sovereign", "tick 40");
            assertTrue(printed(out, "[bossbar] shown \"Selene, the Unforgotten\""), out.toString());
            assertTrue(printed(out, "[music] play ouvinte:lunar_battle428"), "LunarAudioSync428 reaches the client");
            out = Game.run("/ouvinte lunar leave", "tick 2");
            assertTrue(printed(out, "ouvinte:lunar_realm -> minecraft:overworld"));
        } finally { home(); }
    }

    @Test void selenesSweepShowsItsParticle() {
        Game.noSelene();
        try {
            Game.run("/ouvinte lunar enter", "tick 2", "/ouvinte lunar boss", "tick 2", "attack lunar_sovereign");
            Entity boss = player().m_9236_().allEntities().stream().filter(LunarEntities428::isBoss).findFirst().orElseThrow();
            // The player stands 3.5 blocks north of Selene, and 180 ticks give her time for a
            // sweep.
            List<String> out = Game.run("tp " + boss.m_20185_() + " " + boss.m_20186_() + " " + (boss.m_20189_() - 3.5), "tick 180");
            assertTrue(printed(out, "[particle] minecraft:sweep_attack"), out.toString());
        } finally { Game.run("/ouvinte lunar leave", "tick 2"); home(); }
    }

    @Test void theGardenerAppearsWhereNoPlayerSeesIt() {
        try {
            Game.run("tp 100.5 65 100.5 jardim_devorador");
            Object garden = player().m_9236_(), ledger = Garden439.ledger(garden);
            // This clears the current gardener and its respawn time, and sets the arrival to
            // -1200, so the gardener is due.
            Chronicles432.put(ledger, "gardener440", ""); Chronicles432.put(ledger, "gardenerRespawn440", 0L);
            Chronicles432.put(Garden439.state(player()), "arrived443", -1200L);
            // A ring of stone at eye height hides the player from every spot around.
            for (int x = 99; x <= 101; x++) for (int z = 99; z <= 101; z++) if (x != 100 || z != 100) Game.run("place " + x + " 66 " + z + " stone");
            List<String> out = new java.util.ArrayList<>();
            // The loop runs one tick at a time, up to 220 ticks, and stops as soon as the gardener
            // is added.
            for (int t = 0; t < 220 && !printed(out, "added ouvinte:jardineiro439"); t++) out.addAll(Game.run("tick 1"));
            assertTrue(player().m_9236_().allEntities().stream().anyMatch(e -> String.valueOf(net.minecraft.core.registries.BuiltInRegistries.f_256780_.m_7981_(e.m_6095_())).equals("ouvinte:jardineiro439")), out.toString());
        } finally {
            // The finally block removes every gardener so none carries into later tests.
            player().m_9236_().allEntities().stream().filter(e -> String.valueOf(net.minecraft.core.registries.BuiltInRegistries.f_256780_.m_7981_(e.m_6095_())).equals("ouvinte:jardineiro439")).forEach(Entity::m_146870_);
            home();
        }
    }

    @Test void theGardenerSpeaksToWhoRightClicksHim() {
        try {
            // The gardener is summoned 1.5 blocks from the player, close enough to interact.
            List<String> out = Game.run("tp 0.5 65 0.5 jardim_devorador", "/summon ouvinte:jardineiro439 2 65 0", "interact jardineiro439");
            assertTrue(out.stream().anyMatch(l -> l.startsWith("[chat] O Jardineiro: ")), out.toString());
        } finally {
            player().m_9236_().allEntities().stream().filter(e -> String.valueOf(net.minecraft.core.registries.BuiltInRegistries.f_256780_.m_7981_(e.m_6095_())).equals("ouvinte:jardineiro439")).forEach(Entity::m_146870_);
            home();
        }
    }

    @Test void theRoyalFangPoisonsWhatItHits() {
        Game.run("join Bob", "give royal_fang", "attack Bob");
        assertTrue(Game.get().server.m_6846_().m_11255_("Bob").m_21023_(net.minecraft.world.effect.MobEffects.f_19614_));
    }

    @Test void theLunarMaceSmashesWhatItHitsAfterAFall() {
        // Eight ticks of falling from y 75 before the hit make it count as a smash.
        List<String> out = Game.run("join Bob", "give lunar_mace429", "tp 0.5 75 0.5", "tick 8", "attack Bob");
        assertTrue(printed(out, "[packet] ouvinte:weapons429 SmashFeedback") && printed(out, "minecraft:block.anvil.land"), out.toString());
    }

    @Test void gardenTestsSpawnOnlyInTheGardenAndOverworldTicksCleanly() {
        assertTrue(printed(Game.run("/ouvinte dinossauro"), "Use este teste no Jardim Devorador."));
        // After the refusal, 40 overworld ticks must print no error lines.
        List<String> out = Game.run("tick 40");
        assertFalse(printed(out, "[error]"), out.toString());
        try {
            out = Game.run("tp 0.5 65 0.5 jardim_devorador", "/ouvinte dinossauro");
            assertTrue(printed(out, "added ouvinte:dinossauro440"), out.toString());
        } finally { home(); }
    }

    @Test void incubationEndsInABloodEchoOfThePlayer() {
        List<String> out = Game.run("/ouvinte incubacao fast", "tick 200");
        assertTrue(printed(out, "[sound] ouvinte:infection_birth55"), out.toString());
        assertTrue(printed(out, "added ouvinte:blood_echo55 \"Dev\""));
        assertFalse(printed(out, "[error]"));
    }

    @Test void aurelianoTradesMapCompassAndBookForFleshAndTheNestCompassToACrouchingPlayer() {
        ((CompoundTag) FleshJourney.data(player())).m_128473_("fleshTradeStory");
        Entity aureliano = BuiltInRegistries.f_256780_.m_7745_(new ResourceLocation("ouvinte", "aureliano")).m_20615_(player().m_9236_());
        // Aureliano is placed two blocks east of the player and added to the level.
        aureliano.m_7678_(2.5, 65, 0.5, 0, 0); player().m_9236_().m_7967_(aureliano);
        try {
            List<String> out = Game.run("give rotten_flesh 6", "interact aureliano");
            assertTrue(printed(out, "Aureliano: trato feito.") && printed(out, "Aureliano: a carne nasceu"), out.toString());
            // Six rotten flesh must buy the three items, which fill the first three inventory
            // slots in this order.
            assertEquals(List.of("minecraft:filled_map", "minecraft:compass", "minecraft:written_book"), held(3), "the flesh paid for the map, the compass and the book");
            // After 11 ticks, a second payment made while sneaking is answered with the nest
            // compass line.
            out = Game.run("tick 11", "give rotten_flesh 6", "sneak on", "interact aureliano");
            assertTrue(printed(out, "Aureliano: esta agulha ainda se lembra do ninho."), out.toString());
        } finally { Game.run("sneak off"); aureliano.m_146870_(); }
    }
    /**
     * Returns the item ids of the first n main inventory slots; an empty slot reads as
     * minecraft:air.
     */
    private static List<String> held(int n) { return player().m_150109_().f_35974_.subList(0, n).stream().map(s -> String.valueOf(BuiltInRegistries.f_257033_.m_7981_(s.m_41720_()))).toList(); }

    @Test void walkingOverJuliosDroppedDiaryFindsIt() {
        // The progress tag is read live, so the later flag checks see changes made during ticks.
        CompoundTag progress = (CompoundTag) FinalProgress448.progress(player());
        progress.m_128473_("diaryFound");
        // The diary lies 4 blocks east of the player, out of pickup range until the teleport.
        ItemEntity diary = new ItemEntity(player().m_9236_(), 4.5, 65.1, 0.5, (ItemStack) FinalLore448.diary());
        player().m_9236_().m_7967_(diary);
        Game.run("tick 1");
        assertFalse(progress.m_128471_("diaryFound"), "out of reach");
        Game.run("tp 4.5 65 0.5", "tick 1");
        // Stepping onto the diary sets diaryFound and removes the item entity.
        assertTrue(progress.m_128471_("diaryFound") && diary.m_213877_());
    }
}
