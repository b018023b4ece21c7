/*
 * Runs the mod's castle, dream, haunting, lore, cave, lance and abyss commands on a running server
 * through the Game harness, then checks the tagged lines it prints and the resulting blocks and
 * entities. The castle tests share one located castle. The first call to castle() runs the search
 * and caches the result, and every later test reuses it instead of searching again. Positions in
 * those tests are offsets from that cached point. Each test starts from Game.fresh(). Tests that
 * move the player or spawn entities undo that in a finally block through home() or settle(), so
 * the next test begins at the spawn.
 */
package com.talvalor.ouvinte.flesh;

import static org.junit.jupiter.api.Assertions.*;

import host.Game;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs of analysis-flesh-1 §1: the pale castle (search, shape, knight, haunts, castle commands), the eye village and home double, hauntings, lore books, the cave and the abyss search. */
class FleshCastleJobsTest {
    /**
     * Cached castle reference point {x, y, z}, null until castle() first fills it. It is static
     * and this class never clears it, so it outlives Game.fresh() and every test after the first
     * search reads the same array.
     */
    private static int[] site;

    private static ServerPlayer player() { return Game.get().player; }
    private static ServerLevel overworld() { return Game.get().server.m_129783_(); }
    /**
     * Substring match on any line, so a prefix such as "[chat] Castelo: " also finds the full
     * coordinate line.
     */
    private static boolean printed(List<String> out, String text) { return out.stream().anyMatch(l -> l.contains(text)); }
    /**
     * Puts the player back on the spawn column in the overworld with GameType.SURVIVAL. Tests that
     * leave the player elsewhere call it, mostly through settle(), so later tests do not start in
     * a dream, arena or other dimension.
     */
    private static void home() { Game.run("tp 0.5 65 0.5 overworld"); player().m_143403_(GameType.SURVIVAL); player().m_21153_(20f); }
    /** Home, past the scene isolation a dream or cave visit leaves behind and the castle music's client lease. */
    private static void settle() { home(); Game.run("tick 250"); }
    @BeforeEach void fresh() { Game.fresh(); }
    /**
     * Returns the block's registry id as text (for example "minecraft:air"), so assertions compare
     * plain strings.
     */
    private static String block(ServerLevel level, int x, int y, int z) { return BuiltInRegistries.f_256975_.m_7981_(level.m_8055_(new BlockPos(x, y, z)).m_60734_()).toString(); }
    /**
     * Returns a new list on each call, so callers can discard the listed entities with forEach
     * without changing the level's own collection while iterating. Entities for which m_213877_
     * holds are left out.
     */
    private static List<Entity> all(ServerLevel level, String type) {
        List<Entity> out = new ArrayList<>(); for (Entity e : level.m_8583_()) if (BuiltInRegistries.f_256780_.m_7981_(e.m_6095_()).toString().equals(type) && !e.m_213877_()) out.add(e); return out;
    }
    /** Ticks until a line containing text is printed (or limit ticks pass); returns all printed lines. */
    private static List<String> until(String text, int limit, String... lines) {
        // The commands' output is copied into an ArrayList so the later tick output can be
        // appended to it.
        List<String> out = new ArrayList<>(Game.run(lines));
        // The text is checked before each 50-tick step, so a limit of 600 allows at most 12 steps.
        // The stop can come up to 49 ticks after the line was first printed.
        for (int t = 0; t < limit && !printed(out, text); t += 50) out.addAll(Game.run("tick 50"));
        return out;
    }
    /** The castle the search finds from the spawn, built chunk by chunk by the pale castle feature (searched once per run). */
    private static synchronized int[] castle() {
        // synchronized keeps two callers from both running the search; once filled, the same array
        // is returned for the rest of the run.
        if (site != null) return site;
        // The search builds chunks as it goes, so the test waits up to 2400 ticks for the
        // "Castelo: x y z" line.
        List<String> out = until("[chat] Castelo: ", 2400, "/ouvinte castelo localizar");
        assertTrue(printed(out, "[chat] Procurando o castelo..."), out.toString());
        assertTrue(printed(out, "[chat] Preparando o castelo... "), "the progress is shown while the chunks are prepared");
        assertFalse(printed(out, "[Ouvinte pale castle]"), "no castle error");
        // The lines are joined so one regex can scan all of the output. The first match wins, and
        // signed integers are accepted.
        Matcher m = Pattern.compile("Castelo: (-?\\d+) (-?\\d+) (-?\\d+)").matcher(String.join("\n", out));
        assertTrue(m.find(), out.toString());
        // The announced point is stored one block lower and 100 blocks further north. For example,
        // "Castelo: 320 70 -480" becomes {320, 69, -580}. Teleport checks add +1 and +100.5 back
        // to land on the announced point.
        site = new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)) - 100};
        return site;
    }

    @Test void castleSearchFindsABuiltCastleWithItsFoundationsGateStripAndVault() {
        int[] s = castle();
        ServerLevel w = overworld();
        assertEquals("minecraft:polished_blackstone_bricks", block(w, s[0], s[1], s[2] - 24), "processional strip floor before the arena gate");
        assertEquals("minecraft:red_carpet", block(w, s[0], s[1] + 1, s[2] - 24), "its carpet");
        assertEquals("minecraft:polished_blackstone_bricks", block(w, s[0] - 20, s[1] - 12, s[2] + 40), "the vault floor below ground");
        // This is the centre of the reference point's chunk. For x = -5, floorDiv gives -1, so the
        // column is -16 + 8 = -8; a plain x / 16 would give 0 + 8 = 8 instead.
        assertEquals("minecraft:chiseled_quartz_block", block(w, Math.floorDiv(s[0], 16) * 16 + 8, s[1] - 46, Math.floorDiv(s[2], 16) * 16 + 8), "the finished chunk's marker row");
        settle();
        // Both commands start a search, but the assertion below expects exactly one "Procurando"
        // line, because a search already under way for the player absorbs the second command.
        List<String> out = Game.run("/ouvinte castelo", "/ouvinte castelo localizar");
        assertEquals(1, out.stream().filter(l -> l.equals("[chat] Procurando o castelo...")).count(), "one search per player: " + out);
        out = until("[chat] Você chegou ao castelo.", 2400);
        // Locale.ROOT keeps the dot as the decimal separator, so the formatted text matches the
        // harness line on any default locale.
        assertTrue(printed(out, String.format(java.util.Locale.ROOT, "[teleport] Dev -> %.1f %d.0 %.1f", s[0] + .5, s[1] + 1, s[2] + 100.5)), "lands on the gate strip south of the castle: " + out);
        settle();
    }

    @Test void bossCommandBringsThePlayerToTheArenaStartsTheKnightAndReopensTheGateWhenLeft() {
        int[] s = castle();
        // Waits for the knight's entity line, then checks the arena landing 39.5 blocks north of
        // the reference point.
        List<String> out = until("[entity] added ouvinte:ghost_knight56", 2400, "/ouvinte castelo boss");
        try {
            assertTrue(printed(out, String.format(java.util.Locale.ROOT, "[teleport] Dev -> %.1f %d.0 %.1f", s[0] + .5, s[1] + 1, s[2] - 39.5)), "lands in the arena: " + out);
            // The bossbar and music lines appear a tick or two after the knight is added, so two
            // more ticks are run before checking them.
            out.addAll(Game.run("tick 2"));
            assertTrue(printed(out, "[bossbar] shown \"Oathbound\" for Dev"), out.toString());
            assertTrue(printed(out, "[music] play ouvinte:knight_battle56"));
            assertFalse(printed(out, "Nenhum castelo encontrado"), "the start does not fail the search: " + out);
            assertEquals("minecraft:iron_bars", block(overworld(), s[0], s[1] + 5, s[2] - 36), "the gate closes behind the player");
            assertEquals(3, all(overworld(), "ouvinte:oath_crystal56").size(), "three oath crystals shield the first phase");
        } finally { home(); }
        // Runs after home() in the finally block, so the arena is empty for these 200 ticks and
        // the gate at s[2] - 36 can reopen.
        out = Game.run("tick 200");
        assertEquals("minecraft:air", block(overworld(), s[0], s[1] + 5, s[2] - 36), "the gate opens once the arena stays empty");
        assertTrue(printed(out, "[bossbar] hidden"), "the bar leaves the player who left: " + out);
        player().getPersistentData().m_128473_("castleBoss56MusicBoss"); // the unwon fight's music would follow this player into other tests
        settle();
    }

    @Test void castleResidentsCommandsAndRefusalsOutside() {
        // These commands run at the spawn, before castle() moves anything, so they exercise the
        // refusals outside a castle.
        List<String> out = Game.run("/ouvinte dragao", "/ouvinte castelo atualizar", "/ouvinte castelo segredo", "tick 2");
        assertFalse(printed(out, "ossuary_dragon419"), "no dragon outside a castle");
        assertFalse(printed(out, "update started"), "no upgrade outside a castle");
        assertTrue(printed(out, "Entre no castelo primeiro"), out.toString());
        int[] s = castle();
        // The player stands 20 blocks south of the reference point, and 30 ticks let nearby
        // residents load.
        Game.run(String.format("tp %d.5 %d %d.5 overworld", s[0], s[1] + 1, s[2] + 20), "tick 30");
        try {
            // Only residents within 60 blocks horizontally and 20 vertically of the player's spot
            // (offset 0,20) are checked, with a 3-block tolerance. For example, the offset {10, 0,
            // 50} gives hypot(10, 30) ≈ 31.6, so it is checked.
            for (String kind : new String[] {"ouvinte:chest_mimic56", "ouvinte:castle_ghost56"})
                for (int[] o : kind.endsWith("mimic56") ? CastleLegacy415.mimics() : CastleLegacy415.ghosts())
                    if (Math.hypot(o[0], o[2] - 20) < 60 && Math.abs(o[1]) < 20)
                        assertTrue(all(overworld(), kind).stream().anyMatch(e -> Math.abs(e.m_20185_() - (s[0] + o[0] + .5)) < 3 && Math.abs(e.m_20189_() - (s[2] + o[2] + .5)) < 3), kind + " lives at its place " + o[0] + "," + o[2]);
            out = Game.run("/ouvinte castelo atualizar", "/ouvinte dragao", "/ouvinte castelo segredo", "tick 5");
            assertTrue(printed(out, "Castle lighting and rooms update started"), out.toString());
            assertTrue(printed(out, "[entity] added ouvinte:ossuary_dragon419"), "the dragon appears: " + out);
            // The dragon must be more than 100 blocks above the reference y.
            assertTrue(all(overworld(), "ouvinte:ossuary_dragon419").stream().anyMatch(e -> e.m_20186_() > s[1] + 100), "above the castle");
            assertFalse(printed(out, "Entre no castelo primeiro"), "the secret answers inside");
        } finally { all(overworld(), "ouvinte:ossuary_dragon419").forEach(Entity::m_146870_); settle(); }
    }

    @Test void secretArchiveLecternsHoldTheirBooksAndTheBookshelfOpensThePassage() {
        int[] s = castle();
        // Moves 70 blocks west, runs the secret command and waits 100 ticks. It then uses the
        // bookshelf 6 blocks further west and waits up to 600 ticks for the piston contraction
        // sound.
        List<String> out = until("block.piston.contract", 600, String.format("tp %d.5 %d %d.5 overworld", s[0] - 70, s[1] + 1, s[2] + 11), "/ouvinte castelo segredo", "tick 100", String.format("useon %d %d %d", s[0] - 76, s[1] + 1, s[2] + 11), "tick 1");
        try {
            assertTrue(printed(out, "block.piston.contract"), out.toString());
            // The cell checked is one block above the bookshelf that was used.
            assertEquals("minecraft:air", block(overworld(), s[0] - 76, s[1] + 2, s[2] + 11), "the bookshelf opens the passage");
            // Three lecterns sit 5 blocks apart on one row, 11 blocks below the reference floor.
            // The cast fails with ClassCastException if another kind of block entity stands there.
            for (int x : new int[] {-108, -103, -98}) assertTrue(((net.minecraft.world.level.block.entity.LecternBlockEntity) overworld().m_7702_(new BlockPos(s[0] + x, s[1] - 11, s[2] + 4))).m_59567_(), "the archive lectern holds its book");
        } finally { settle(); }
    }

    @Test void theKeepTopIsBuiltAndTheRitualAtItsAltarSummonsTheDragon() {
        int[] s = castle();
        ServerLevel w = overworld();
        assertEquals("minecraft:lodestone", block(w, s[0], s[1] + 125, s[2] - 67), "the ritual altar on the keep's rooftop");
        assertEquals("minecraft:stone_bricks", block(w, s[0] - 18, s[1] + CastleShape56.MAX_Y, s[2] - 124), "the shape's highest block");
        // The knight beaten (the boss fight's own ledger) and a night hour: conditions the ritual reads, set here.
        var ledger = Game.get().server.m_129897_().m_78044_(new net.minecraft.resources.ResourceLocation("ouvinte", "castle_boss56"));
        // The day time is saved so the finally block can restore it after the test forces 18000.
        long day = w.m_46468_();
        // The won flag lives under the castle's own key in the castle_boss56 storage. It is
        // removed again in the finally block so later boss tests still see an unwon fight.
        ledger.m_128379_(CastleBoss56.key(s) + "/Won", true); w.m_8615_(18000L);
        try {
            String altar = s[0] + " " + (s[1] + 125) + " " + (s[2] - 67);
            // The player builds the altar's ring: sky crystal ore 4 blocks out on each side, crying obsidian on the corners.
            for (int[] a : new int[][] {{4, 0}, {-4, 0}, {0, 4}, {0, -4}, {4, 4}, {4, -4}, {-4, 4}, {-4, -4}})
                Game.run("place " + (s[0] + a[0]) + " " + (s[1] + 125) + " " + (s[2] - 67 + a[1]) + (a[0] != 0 && a[1] != 0 ? " minecraft:crying_obsidian" : " ouvinte:sky_crystal_ore"));
            // The player stands one block off the altar, 126 blocks above the reference floor. The
            // offerings are in the inventory before the altar is used.
            List<String> out = Game.run("tp " + (s[0] + 1.5) + " " + (s[1] + 126) + " " + (s[2] - 66.5) + " overworld", "give ouvinte:sky_crystal 8", "give minecraft:echo_shard 4", "give minecraft:netherite_ingot 1", "give minecraft:nether_star 1", "useon " + altar, "tick 1");
            assertTrue(printed(out, "[entity] added ouvinte:ossuary_dragon419"), "the altar is found in the castle and the offerings taken: " + out);
        } finally { ledger.m_128473_(CastleBoss56.key(s) + "/Won"); w.m_8615_(day); all(w, "ouvinte:ossuary_dragon419").forEach(Entity::m_146870_); settle(); }
    }

    @Test void eyeVillageDreamRunsFromEntryToWallAndRestoresTheInventoryOnLeaving() {
        // The bread gives the inventory something in it, so the later checks can tell that it was
        // taken and then given back.
        Game.run("give minecraft:bread 5");
        List<String> out = Game.run("/ouvinte vila_olho", "tick 70");
        try {
            assertTrue(printed(out, "[dimension] Dev: minecraft:overworld -> ouvinte:eye_village"), out.toString());
            assertFalse(printed(out, "[error] feature ouvinte:eye_village417"), "the village is built: " + out);
            assertTrue(player().m_150109_().m_7983_(), "the dream takes the inventory");
            // An empty result means the repeated command produced no dimension line.
            assertTrue(Game.of("dimension", Game.run("/ouvinte vila_olho")).isEmpty(), "no second entry while dreaming");
            out = Game.run("/ouvinte vila_olho revelar", "tick 100");
            assertTrue(printed(out, "-> ouvinte:eye_village_awake"), "the village wakes: " + out);
            out = Game.run("/ouvinte vila_olho parede", "tick 5");
            // The flesh wall reports exactly 1024 changed blocks.
            assertTrue(printed(out, "[blocks] 1024 changed in ouvinte:eye_village_awake"), "the flesh wall closes in: " + out);
        } finally { out = Game.run("/ouvinte sair_vila_olho", "tick 2"); }
        assertTrue(printed(out, "-> minecraft:overworld"), out.toString());
        assertFalse(player().m_150109_().m_7983_(), "the inventory comes back");
        assertTrue(Game.of("dimension", Game.run("/ouvinte sair_vila_olho")).isEmpty(), "leaving twice does nothing");
        settle();
    }

    @Test void homeDoubleNeedsAHouse() {
        assertTrue(printed(Game.run("/ouvinte duplo_casa"), "No suitable house nearby"));
        assertTrue(Game.run("/ouvinte duplo_casa parar").stream().noneMatch(l -> l.contains("player_mimic")), "nothing to stop");
    }

    @Test void houseLoopCountsItsLoopsThenTheChamberReturnsHome() {
        // The home the mod learned where other tests opened containers is forgotten: the house is the one by the spawn.
        for (String k : new String[] {"X", "Y", "Z", "Dimension"}) com.talvalor.ouvinte.Director.data(player()).m_128473_("horror47Home" + k);
        // A door at 3 65 3 (a door also fills the cell above it) and stone overhead at 3 70 5 make
        // the house by the spawn.
        Game.run("place 3 65 3 oak_door", "place 3 70 5 stone");
        try {
            List<String> out = new ArrayList<>(Game.run("/ouvinte casa_loop", "tick 40"));
            // Each of the four passes walks the player between z 3.5 and z -2.5 at y 80, with 16
            // ticks on each side and one tick after the second jump.
            for (int i = 0; i < 4; i++) out.addAll(Game.run("tick 16", "tp 0.5 80 3.5", "tick 16", "tp 0.5 80 -2.5", "tick 1"));
            assertTrue(printed(out, "[teleport] Dev -> 0.5 32.0 0.5"), "the fourth loop leads to the chamber: " + Game.of("dimension", out));
            assertTrue(printed(Game.run("tick 240"), "ouvinte:house_loop -> minecraft:overworld"), "home after the chamber");
        } finally { for (int y : new int[] {65, 66, 70}) overworld().m_7731_(new BlockPos(3, y, y < 70 ? 3 : 5), net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(), 3); }
    }

    /**
     * The "normal" level is stored as intensity 2. The test turns hauntings back to normal at the
     * end so later tests keep the default.
     */
    @Test void hauntingsProjectAnApparitionAndSwitchingOffClearsThem() {
        List<String> out = Game.run("/ouvinte terror normal", "/ouvinte cortesao_fantasma", "tick 5");
        assertTrue(printed(out, "Novas assombrações: normais."), out.toString());
        assertTrue(printed(out, "[entity] added ouvinte:cortesao_vazio435"), "the apparition is its own registered type: " + out);
        assertEquals(2, player().getPersistentData().m_128469_("ouvinteChronicles432").m_128451_("intensity"), "intensity kept in the player's data");
        out = Game.run("/ouvinte terror desligar", "tick 2");
        assertTrue(printed(out, "Novas assombrações: desligadas."));
        assertTrue(all(overworld(), "ouvinte:cortesao_vazio435").isEmpty(), "switching off removes the projections");
        Game.run("/ouvinte terror normal");
    }

    @Test void loreCommandsDropTheArchiveBooksAndTheRitual() {
        List<String> out = Game.run("/ouvinte lore livros", "/ouvinte ritual_livro", "tick 1");
        // Exactly seven item entities must appear: six archive books from one command and the
        // ritual book from the other.
        assertEquals(7, out.stream().filter(l -> l.startsWith("[entity] added minecraft:item")).count(), "six archive books and the ritual: " + out);
        all(overworld(), "minecraft:item").forEach(Entity::m_146870_);
    }

    @Test void caveCommandTakesThePlayerInAndLeaveBringsThemBack() {
        // Waits up to 600 ticks for the arrival message, then up to 200 more for the vine.
        List<String> out = until("Você está na caverna.", 600, "/ouvinte caverna");
        try {
            assertTrue(printed(out, "[actionbar] Você entrou no jardim."), out.toString());
            out.addAll(until("added ouvinte:killing_vine", 200));
            assertTrue(printed(out, "added ouvinte:carnivorous_plant") && printed(out, "added ouvinte:killing_vine"), "the garden's plants come in the chunks around the player: " + out);
            assertTrue(player().m_20186_() < 40, "underground");
        } finally { out = Game.run("/ouvinte sair_jardim", "tick 5"); }
        // The return point is the spawn because each test starts fresh.
        assertTrue(printed(out, "[teleport] Dev -> 0.5 65.0 0.5"), "back at the saved return point: " + out);
        settle();
    }

    @Test void theOathboundLanceChargesWhileHeldInUse() {
        // Bob joins and the player gets the lance at z -9, starting to use it.
        Game.run("join Bob", "give knight_lance419", "tp 0.5 65 -9", "use");
        ServerPlayer bob = Game.get().server.m_6846_().m_11255_("Bob");
        // Running at the other player, 10 blocks a second, lance held up.
        for (int i = 1; i <= 16; i++) Game.run("tp 0.5 65 " + (-9 + .5 * i), "tick 1");
        // Releasing ends the use; the hit must already have landed during the charge.
        Game.run("release");
        // Bob's health below 20 shows the charge did damage.
        assertTrue(bob.m_21223_() < 20, "the charge hits");
    }

    @Test void abyssSearchAnswersNotFoundAwayFromTheOcean() {
        // 1200 ticks is long enough for the search to answer, so exactly two chat lines are
        // expected.
        List<String> out = Game.run("/ouvinte abismo", "tick 1200");
        assertEquals(2, Game.of("chat", out).size(), "a searching line, then a not-found line: " + out);
        assertEquals("minecraft:overworld", player().m_9236_().m_46472_().m_135782_().toString(), "plains hold no abyss");
    }
}
