/*
 * Checks the mod's structure commands against a fixed world: a separate jungle launcher for the
 * pit, then in-process runs for the camp, the church and the lost valley. Each test drives the
 * shared Game host with Game.run script lines and reads back the log lines they print. It then
 * inspects the world directly through level, which resolves a dimension id, and start, which asks
 * a chunk for its start of a structure id. Tests that move the player or change saved state put
 * them back in finally blocks, so later tests find the player at overworld spawn and the church
 * ledger as it was.
 */
package com.talvalor.ouvinte.flesh;

import static org.junit.jupiter.api.Assertions.*;

import host.Game;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The mod's structures (seed 0): the jungle pit into the garden, Ítalo's camp in the garden, the church located on its ring, the lost valley searched for and reached. */
class StructureJobsTest {
    @BeforeEach void fresh() { Game.fresh(); }
    /**
     * Matches by substring, so a caller can check the fixed part of a line whose tail varies.
     */
    private static boolean printed(List<String> out, String text) { return out.stream().anyMatch(l -> l.contains(text)); }
    /**
     * Builds a ResourceKey for the id in the registry key passed and fetches the server's loaded
     * level for it.
     */
    private static ServerLevel level(String id) { return Game.get().server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(id))); }
    /**
     * chunkX and chunkZ are chunk coordinates, not block coordinates.
     */
    private static StructureStart start(ServerLevel level, String structure, int chunkX, int chunkZ) {
        // Looks the structure up by id in the registry, then asks that chunk for its start of this
        // structure.
        Structure s = BuiltInRegistries.of(Registries.f_256944_).m_7745_(new ResourceLocation(structure));
        return level.m_6325_(chunkX, chunkZ).m_213652_(s);
    }

    /** Needs a jungle overworld, so it runs a launcher of its own. */
    @Test void theJunglePitIsFoundAndDropsThePlayerIntoTheGardenWhichTheSeedLeavesForOutsideThePit() throws Exception {
        // The script is fed to the child launcher one command per line: find the pit, stand on it,
        // use the seed twice with 240 ticks and a status after each use, then quit.
        Process java = Game.separate("minecraft:jungle", "/ouvinte poco_selva\ntick 20\ntp 162.5 58 178.5\ntick 40\ngive semente_elenora439\nuse\ntick 240\nstatus\nuse\ntick 240\nstatus\nquit\n");
        // The whole output is read before waitFor, so the child never waits on a full pipe; it is
        // decoded as UTF-8 because the expected chat lines carry accented text.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(); java.getInputStream().transferTo(bytes); java.waitFor();
        String out = bytes.toString(StandardCharsets.UTF_8);
        assertTrue(out.contains("[chat] Poço da Selva: X 162, Y 59, Z 178 (minecraft:overworld)."), out);
        assertTrue(out.contains("[dimension] Dev: minecraft:overworld -> ouvinte:jardim_devorador"), "the shaft takes the player to the garden: " + out);
        assertTrue(out.contains("[dimension] Dev: ouvinte:jardim_devorador -> minecraft:overworld") && out.contains("[status] Dev in minecraft:overworld"), "the seed leaves the player outside the pit: " + out);
        // indexOf being less than lastIndexOf proves the overworld-to-garden line was printed at
        // least twice: once by the shaft and again by the second seed use.
        assertTrue(out.indexOf("[dimension] Dev: minecraft:overworld -> ouvinte:jardim_devorador") < out.lastIndexOf("[dimension] Dev: minecraft:overworld -> ouvinte:jardim_devorador") && out.contains("[status] Dev in ouvinte:jardim_devorador"), "used outside, the seed takes the player back in: " + out);
    }

    @Test void theCampIsFoundInTheGardenWhereItWasBuilt() {
        ServerLevel garden = level("ouvinte:jardim_devorador");
        // Collects the ids of every structure set the garden's generator holds, so the assertion
        // below proves exactly one set is left.
        List<String> sets = garden.m_7726_().m_255415_().m_255252_().stream().map(h -> h.m_203543_().orElseThrow().m_135782_().toString()).toList();
        assertEquals(List.of("ouvinte:acampamento_italo440"), sets, "the church and the pit are filtered out of the garden");
        List<String> out = Game.run("/ouvinte acampamento", "tick 20");
        // The finally block cancels any search the command left running and sends the player home,
        // even when an assertion fails.
        try {
            assertTrue(printed(out, "[chat] Acampamento de Ítalo: X 376, Y 68, Z 184 (ouvinte:jardim_devorador)."), out.toString());
            // Chunk 23, 11 covers blocks 368 to 383 in X and 176 to 191 in Z, which holds the
            // located X 376, Z 184.
            StructureStart camp = start(garden, "ouvinte:acampamento_italo440", 23, 11);
            assertTrue(camp.m_73603_());
            assertEquals(64, camp.m_73601_().m_162396_(), "on the garden's grass");
            // A chest at a fixed block inside the camp shows its template was actually placed, not
            // only planned.
            assertTrue(String.valueOf(garden.m_8055_(new BlockPos(377, 65, 188))).contains("minecraft:chest"), "its template was placed");
            // Creative: the garden's residents, which hunt a player they find at the camp, can't end the visit early.
            Game.get().player.m_143403_(net.minecraft.world.level.GameType.CREATIVE);
            // Standing at the camp for 200 ticks gives the repair time to run; the ledger key
            // checked next names the position 368 61 176, which also lies in chunk 23, 11.
            Game.run("tp 376.5 66 185.5 ouvinte:jardim_devorador", "tick 200");
            assertTrue(((CompoundTag) StructureRepair444.ledger(garden)).m_128471_("camp/368/61/176/0"), "its chest and tent signature are recognised and its repair runs");
        } finally { StructureSearch442.cancel(Game.get().player); Game.run("tp 0.5 65 0.5 overworld"); }
    }

    @Test void bothChurchCommandsLocateTheChurchOnItsRing() {
        ServerLevel overworld = level("minecraft:overworld");
        // Keeps the ledger as it was, then saves an empty tag so the search starts with no
        // remembered site; the finally block saves the kept tag back.
        CompoundTag before = ((CompoundTag) ChurchTravel441.ledger(overworld)).m_6426_();
        ChurchTravel441.save(overworld, new CompoundTag());
        // Away from spawn: the search near the player loads the chunks around it.
        Game.run("tp 3000.5 65 3000.5 overworld");
        try {
            // The 300-tick wait gives the search time to finish before the output is read.
            List<String> out = Game.run("/ouvinte santuario localizar", "tick 300");
            assertTrue(printed(out, "[chat] Igreja do Olho: X -697, Y 65, Z -5965 (mundo normal)."), out.toString());
            // Z chunk -373 is the floor of -5965 / 16 = -372.8, the chunk holding the located Z.
            StructureStart church = start(overworld, "ouvinte:sanctuary438", -45, -373);
            assertTrue(church.m_73603_());
            assertEquals(53, church.m_73601_().m_162396_(), "the church floor (local y 11) is the ground the mod rebuilds it on");
            CompoundTag site = (CompoundTag) ChurchTravel441.ledger(overworld);
            // church441 set and repair441 unset means the site is remembered with no rebuild
            // queued.
            assertTrue(site.m_128471_("church441") && !site.m_128471_("repair441"), "found by its markers and remembered, no rebuild pending: " + site);
            // Only 20 ticks here: the second command answers from the saved site rather than a new
            // search.
            assertTrue(printed(Game.run("/ouvinte igreja localizar", "tick 20"), "[chat] Igreja do Olho: X -697, Y 65, Z -5965 (mundo normal)."), "the saved site");
            // The bells rung in the order 0, 2, 1 open the crypt's gate.
            out = Game.run("/ouvinte igreja", "tick 300", "useon -703 64 -5947", "tick 10", "useon -691 64 -5947", "tick 10", "useon -697 64 -5947", "tick 5");
            // The teleport target -696.5 65.0 -5964.5 is the centre of the located block X -697, Z
            // -5965.
            assertTrue(printed(out, "[teleport] Dev -> -696.5 65.0 -5964.5") && printed(out, "block.iron_door.open"), out.toString());
            // A fixed block below the church that no longer holds iron bars shows the gate opened.
            assertFalse(String.valueOf(overworld.m_8055_(new BlockPos(-686, 56, -5934))).contains("iron_bars"), "the bars are gone");
        } finally { ChurchTravel441.save(overworld, before); Game.run("tp 0.5 65 0.5 overworld"); }
    }

    @Test void twoSanctuaryBooksReadAtTheirLecternsAndTheOpenGatePlayTheFinale() {
        ServerLevel overworld = level("minecraft:overworld");
        List<String> out = new ArrayList<>(Game.run("/ouvinte igreja"));
        // Travel time varies, so it ticks in steps of 50, up to 1800, and stops as soon as the
        // teleport to the church has printed.
        for (int t = 0; t < 1800 && !printed(out, "[teleport] Dev -> -696.5 65.0 -5964.5"); t += 50) out.addAll(Game.run("tick 50"));
        try {
            // Creative: the reading is long and quiet, and the Listener's hunts could end the visit early.
            Game.get().player.m_143403_(net.minecraft.world.level.GameType.CREATIVE);
            Game.run("tick 10", "/ouvinte santuario reiniciar");
            var box = start(overworld, "ouvinte:sanctuary438", -45, -373).m_73601_();
            List<BlockPos> lecterns = new ArrayList<>(); BlockPos core = null;
            // Walks every block of the church's bounding box, collecting lecterns by their block
            // entity type and the block whose marker has role core; each hit is stored through
            // m_7949_, not the loop variable itself.
            for (BlockPos p : BlockPos.m_121940_(new BlockPos(box.m_162395_(), box.m_162396_(), box.m_162398_()), new BlockPos(box.m_162399_(), box.m_162400_(), box.m_162401_()))) {
                if (overworld.m_7702_(p) instanceof LecternBlockEntity) lecterns.add(p.m_7949_());
                Object marker = Sanctuary438.marker(overworld, p);
                if (marker != null && Chronicles432.str(marker, "role").equals("core")) core = p.m_7949_();
            }
            assertEquals(4, lecterns.size(), "the template's lecterns hold the four books");
            // Only the first two lecterns in scan order are read: for each, the player stands on
            // top, uses it, waits 100 ticks and closes the screen.
            for (BlockPos at : lecterns.subList(0, 2)) Game.run("tp " + (at.m_123341_() + .5) + " " + (at.m_123342_() + 1) + " " + (at.m_123343_() + .5), "useon " + at.m_123341_() + " " + at.m_123342_() + " " + at.m_123343_(), "tick 100", "close");
            Object progress = Sanctuary438.progress(Game.get().player, Sanctuary438.VISITS.get(Game.get().player).site);
            // books is a bit mask, so bitCount counts distinct books: two reads give 2 wherever
            // their bits sit.
            assertEquals(2, Integer.bitCount(Chronicles432.integer(progress, "books")), "each book read for 100 ticks at its lectern counts");
            // Rings the bells in the same order as the church test, then stands on the core for 10
            // ticks; the finale shows as the door sound and the darkness effect command.
            out = Game.run("useon -703 64 -5947", "tick 10", "useon -691 64 -5947", "tick 10", "useon -697 64 -5947", "tick 5", "close",
                    "tp " + (core.m_123341_() + .5) + " " + (core.m_123342_() + 1) + " " + (core.m_123343_() + .5), "tick 10");
            assertTrue(printed(out, "block.iron_door.open") && printed(out, "/effect give @s minecraft:darkness 4 0 true"), out.toString());
        } finally { Game.run("close", "tp 0.5 65 0.5 overworld"); }
    }

    @Test void theLostValleyIsSearchedForOverTicksPlacedAndReachedAtItsVillageAndMine() {
        try {
            // Game.of keeps only chat lines; two requests in one run show the second is refused
            // while the first search is still going.
            assertEquals(List.of("[chat] Procurando o vale...", "[chat] O vale não pode ser aberto agora."), Game.of("chat", Game.run("/ouvinte vila", "/ouvinte vila")), "a second request while the search runs");
            List<String> out = Game.run("tick 400");
            assertTrue(printed(out, "[teleport] Dev -> 919.5 65.0 963.5") && printed(out, "[chat] Você chegou ao vale."), "at the village: " + out);
            // From anchor 919 64 906 the sign block 917 67 856 is 2 west, 3 up and 50 north.
            assertTrue(String.valueOf(level("minecraft:overworld").m_8055_(new BlockPos(917, 67, 856))).contains("sign"), "the valley (anchor 919 64 906) is placed: its closing sign");
            out = Game.run("/ouvinte mina", "tick 400");
            // The mine arrival at Z 844.5 is 119 blocks north of the village arrival at Z 963.5.
            assertTrue(printed(out, "[teleport] Dev -> 919.5 65.0 844.5") && printed(out, "[chat] Você chegou ao vale."), "at the mine: " + out);
        } finally { LostValley50.cancel(Game.get().player); Game.run("tp 0.5 65 0.5 overworld"); }
    }
}
