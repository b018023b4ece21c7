/*
 * Drives the ocean realm through Game.run, which takes chat commands and driver steps such as
 * "tick" or "useon" and returns the printed lines. Each test reads those lines and the world:
 * dimension ids, block ids, entities and chest slots. Each test starts with Game.fresh(). After
 * each test, quietRealm leaves the realm, removes every leviath entity and deletes the boss and
 * journey records. This keeps a fight started by the ritual from reaching the next test. The last
 * test starts its own process with an ocean overworld and reads that process's output until a roar
 * line appears.
 */
package com.talvalor.ouvinte.flesh;

import static org.junit.jupiter.api.Assertions.*;

import host.Game;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Drowned Expanse: entry and upkeep, the island's story props, the ritual and Leviath, protection, leaving; the ocean's roars and sightings. */
class OceanJobsTest {
    /**
     * Resolves the level afresh on every call from the key ouvinte:drowned_expanse, so a helper
     * never keeps a level object from before a reset.
     */
    static ServerLevel ocean() { return Game.get().server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("ouvinte", "drowned_expanse"))); }
    /**
     * Returns the registry id of the block as text, e.g. "minecraft:sea_lantern", so assertions
     * compare plain strings.
     */
    static String block(int x, int y, int z) { return BuiltInRegistries.f_256975_.m_7981_(ocean().m_8055_(new BlockPos(x, y, z)).m_60734_()).toString(); }
    /**
     * Matches a substring anywhere in any line, so a short text such as "added ouvinte:leviath"
     * finds the longer log line that contains it.
     */
    static boolean printed(List<String> out, String text) { return out.stream().anyMatch(l -> l.contains(text)); }
    /**
     * The failure message is built only on failure, by a supplier, and shows the whole output.
     */
    static void noErrors(List<String> out) { assertFalse(out.stream().anyMatch(l -> l.startsWith("[error]")), () -> String.join("\n", out)); }
    @BeforeEach void fresh() { Game.fresh(); }
    /** Ends a fight the ritual started as if it had not begun (no mod command does): the boss goes, and so do the realm's and the boss ledger's records of it, which would bring it back. */
    @AfterEach void quietRealm() {
        Game.run("/ouvinte oceano exit");
        // String.valueOf turns a missing id into the text "null", so an unregistered type fails
        // the comparison instead of throwing.
        ocean().allEntities().stream().filter(e -> "ouvinte:leviath".equals(String.valueOf(BuiltInRegistries.f_256780_.m_7981_(e.m_6095_())))).forEach(e -> e.m_146870_());
        Game.run("/data remove storage ouvinte:ocean_journey54 active", "/data remove storage ouvinte:ocean_journey54 bossId", "/data remove storage ouvinte:ocean_entities54/ouvinte/drowned_expanse bossId", "/data remove storage ouvinte:ocean_entities54/ouvinte/drowned_expanse bossActive");
    }

    @Test void enterGetsUpkeepResidentsAndIslandProps() {
        // Every check below reads the world after these 105 ticks. The chart count is checked
        // again after 100 more.
        List<String> out = Game.run("/ouvinte oceano", "tick 105");
        noErrors(out);
        // The player's current dimension id must be the ocean realm's.
        assertEquals("ouvinte:drowned_expanse", Game.get().player.m_9236_().m_46472_().m_135782_().toString());
        // Upkeep (OceanEntities54.maintain via OceanBosses55.maintain) runs: residents near the island exist.
        assertTrue(ocean().allEntities().stream().anyMatch(e -> "ouvinte:ocean_worm".equals(String.valueOf(BuiltInRegistries.f_256780_.m_7981_(e.m_6095_())))), () -> String.join("\n", out));
        // Terrain: the temple altar's amethyst cluster has its properties.
        assertEquals("minecraft:amethyst_cluster", block(144, 82, 0));
        // The island chest holds the castaway book and the chart OceanIsland443 adds once.
        Container chest = (Container) ocean().m_7702_(new BlockPos(OceanRealm54.CHEST_X, OceanRealm54.CHEST_Y, OceanRealm54.CHEST_Z));
        // book becomes true if any slot holds the item. charts counts the slots whose tag has
        // IslandChart443 set, so one charted slot gives 1.
        boolean book = false; int charts = 0;
        for (int i = 0; i < chest.m_6643_(); i++) {
            var s = chest.m_8020_(i);
            book |= s.m_150930_(net.minecraft.world.item.Items.f_42615_);
            // Untagged stacks are skipped by the null check before the flag is read.
            if (s.m_41783_() != null && s.m_41783_().m_128471_("IslandChart443")) charts++;
        }
        assertTrue(book);
        assertEquals(1, charts);
        Game.run("tick 100");
        // The count restarts from zero, so a chart added again during the extra ticks would make
        // it 2 and fail.
        charts = 0;
        for (int i = 0; i < chest.m_6643_(); i++) if (chest.m_8020_(i).m_41783_() != null && chest.m_8020_(i).m_41783_().m_128471_("IslandChart443")) charts++;
        assertEquals(1, charts, "the chart is given once");
        List<String> exit = Game.run("/ouvinte oceano exit");
        assertTrue(printed(exit, "ouvinte:drowned_expanse -> minecraft:overworld"), () -> String.join("\n", exit));
    }

    @Test void aWormBitesAPlayerInTheWater() {
        // Gives worms 25 ticks to appear. orElseThrow fails the test if no worm exists.
        Game.run("/ouvinte oceano", "tick 25");
        var worm = ocean().allEntities().stream().filter(e -> "ouvinte:ocean_worm".equals(String.valueOf(BuiltInRegistries.f_256780_.m_7981_(e.m_6095_())))).findFirst().orElseThrow();
        // Locale.ROOT keeps a dot as the decimal mark in the coordinates. Teleporting onto the
        // worm puts the player within its reach for the three ticks.
        List<String> out = Game.run(String.format(java.util.Locale.ROOT, "tp %.2f %.2f %.2f", worm.m_20185_(), worm.m_20186_(), worm.m_20189_()), "tick 3");
        // Both must hold: health below the full 20 and the worm's hostile sound printed.
        assertTrue(Game.get().player.m_21223_() < 20 && printed(out, "[sound] ouvinte:ocean_worm54 HOSTILE"), () -> String.join("\n", out));
    }

    @Test void ritualSealsNeedPearlsThenAltarSummonsLeviath() {
        Game.run("/ouvinte oceano ritual", "tick 2");
        assertEquals(4, Game.get().player.m_150109_().m_18947_(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("ouvinte:brine_pearl"))), "the ritual command gives four pearls");
        var hand = Game.get().player.m_21205_();
        // Empties whatever the hand holds, so the clicks that follow are made without a pearl.
        if (!hand.m_41619_()) hand.m_41764_(0);
        // Without a pearl the click is swallowed and the seal stays unlit; the altar alone summons nothing.
        List<String> bare = Game.run("useon 136 81 -5", "useon 144 81 0");
        assertTrue(printed(bare, "on 136 81 -5 cancelled"));
        assertNotEquals("minecraft:sea_lantern", block(136, 81, -5));
        assertFalse(printed(bare, "added ouvinte:leviath"));
        // Ritual blocks cannot be broken.
        assertTrue(printed(Game.run("break 144 81 0"), "144 81 0 cancelled"));
        // The second click lands on a seal that is already lit. Of four pearls, two seals take one
        // each, leaving the 2 checked below.
        Game.run("give brine_pearl 4", "useon 136 81 -5", "useon 136 81 -5", "useon 152 81 -5");
        assertEquals("minecraft:sea_lantern", block(136, 81, -5));
        assertEquals("minecraft:sea_lantern", block(152, 81, -5));
        assertEquals(2, Game.get().player.m_21205_().m_41613_(), "a lit seal takes no second pearl");
        // A third seal takes one pearl, leaving 1, and the altar takes the last. That is why the
        // hand is empty afterwards. The 20 ticks let the summon run.
        List<String> out = Game.run("useon 144 81 9", "useon 144 81 0", "tick 20");
        noErrors(out);
        assertTrue(printed(out, "added ouvinte:leviath"), () -> String.join("\n", out));
        assertTrue(printed(out, "advancement grant @s only ouvinte:ocean/sea_god_awakened54"));
        assertTrue(Game.get().player.m_21205_().m_41619_());
        // The fight runs: the battle music starts and the temple collapses into water.
        List<String> fight = Game.run("tick 60");
        noErrors(fight);
        // The music may start during the summoning ticks or the 60 that follow, so either output
        // counts.
        assertTrue(printed(out, "play ouvinte:leviath_battle54") || printed(fight, "play ouvinte:leviath_battle54"), () -> String.join("\n", fight));
        // The collapse is reported in the summoning output as 48 changed blocks.
        assertTrue(printed(out, "48 changed in ouvinte:drowned_expanse"), "the temple collapses");
    }

    @Test void theCommandedRoarsPlayBesideThePlayer() {
        var p = Game.get().player;
        // Builds the tail expected after each sound id, i.e. the "439" suffix, source, target and
        // position. The position is 8 blocks east and south of the player and 2 above, followed by
        // volume 18, pitch 1 and minimum volume 0.
        String at = String.format(Locale.ROOT, "439 ambient @s %.3f %.3f %.3f 18.000 1.000 0", p.m_20185_() + 8, p.m_20186_() + 2, p.m_20189_() + 8);
        List<String> out = Game.of("command", Game.run("/ouvinte rugido_leviata", "/ouvinte rugido_godzilla", "/ouvinte rugido_oceano"));
        List<String> roars = List.of("[command] Dev: /playsound ouvinte:rugido_leviata" + at, "[command] Dev: /playsound ouvinte:rugido_colosso" + at);
        // The first two commands have fixed sounds, with godzilla mapping to colosso. The third
        // may play either one, so it is checked by membership.
        assertTrue(out.size() == 3 && roars.equals(out.subList(0, 2)) && roars.contains(out.get(2)), () -> String.join("\n", out));
    }

    @Test void aSightingRaisesTheAbyssalSilhouetteWithItsRoarAtIt() {
        assertTrue(printed(Game.run("/ouvinte godzilla_andando"), "[chat] Teste perto da superfície do mundo do oceano"), "no sighting away from the ocean realm's surface");
        // Puts the player at height 180 over the ocean realm's origin.
        Game.run("tp 0.5 180 0.5 drowned_expanse", "tick 2");
        for (String[] sighting : new String[][]{{"godzilla_andando", "colosso_abissal439"}, {"godzilla_nadando", "dorsais_abissais439"}}) {
            List<String> out = Game.run("/ouvinte " + sighting[0]);
            Entity scene = (Entity) OceanDread439.SCENES.get(Game.get().player);
            // The scene's horizontal distance from the origin, where the player stands, must be
            // under 230.
            assertTrue(printed(out, "added ouvinte:" + sighting[1]) && Math.hypot(scene.m_20185_(), scene.m_20189_()) < 230, () -> String.join("\n", out));
            // The roar sits at the scene's x and z but at y 183, three blocks above the player's
            // 180.
            assertTrue(printed(out, String.format(Locale.ROOT, "/playsound ouvinte:rugido_colosso439 ambient @s %.3f 183.000 %.3f 18.000", scene.m_20185_(), scene.m_20189_())), () -> String.join("\n", out));
        }
    }

    /** Needs an ocean overworld, so it runs a launcher of its own, read until the roar (its first comes 6000 to 12000 ticks after the first check). */
    @Test void aRoarComesByItselfOverAnOverworldOcean() throws Exception {
        // Runs 12100 ticks, past the latest first roar at 12000, then quits.
        Process java = Game.separate("minecraft:ocean", "tick 12100\nquit\n"); List<String> out = new ArrayList<>();
        String roar = null;
        try (var in = new BufferedReader(new InputStreamReader(java.getInputStream(), StandardCharsets.UTF_8))) {
            // Stops at the first roar line or at the end of output. Every earlier line is kept for
            // the failure message.
            for (String l; roar == null && (l = in.readLine()) != null; ) if (l.contains("/playsound ouvinte:rugido_")) roar = l; else out.add(l);
        } finally { java.destroy(); }
        assertNotNull(roar, () -> String.join("\n", out));
        // With the "[command] Dev: /playsound sound source @s" shape seen in the other tests,
        // words 6, 7 and 8 are x, y and z.
        String[] at = roar.split(" ");
        // Horizontal distance from the spawn. For example, x 55.5 and z 0.5 give exactly 55.
        assertEquals(55, Math.hypot(Double.parseDouble(at[6]) - 0.5, Double.parseDouble(at[8]) - 0.5), 0.01, "55 blocks from the player at the spawn (0.5 65 0.5): " + roar);
        assertEquals("70.000", at[7], "five blocks above the player: " + roar);
    }
}
