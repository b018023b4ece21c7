/*
 * Sends the player to the heaven and hell realms and back through chat commands, and checks the
 * results in printed lines and world state. These cover inhabitants, a repaired cathedral block,
 * the burned listener that comes and goes with the visitor, and a guide that upgrades the
 * crucifix. The dim() helper gives the player's current dimension id. printed() matches substrings
 * of output lines.
 */
package com.talvalor.ouvinte.flesh;

import static org.junit.jupiter.api.Assertions.*;

import host.Game;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Heaven and hell visits: terrain generates, inhabitants are kept, the burned listener follows and leaves with the visitor. */
class RealmJobsTest {
    static boolean printed(List<String> out, String text) { return out.stream().anyMatch(l -> l.contains(text)); }
    static String dim() { return Game.get().player.m_9236_().m_46472_().m_135782_().toString(); }

    @BeforeEach void fresh() { Game.fresh(); }

    @Test void heavenVisitKeepsInhabitantsAndLeaves() {
        List<String> out = Game.run("/ouvinte ceu", "tick 30");
        // Fails on any error line or on the message saying heaven is closed.
        assertFalse(out.stream().anyMatch(l -> l.startsWith("[error]") || l.contains("céu está fechado")), () -> String.join("\n", out));
        assertEquals("ouvinte:high_heaven", dim());
        // Each of the five kinds must have an entity in the player's level; the failing kind names
        // the assertion.
        for (String kind : new String[] {"guiding_dawn", "guiding_memory", "guiding_mercy", "creator_eye", "sky_ray"})
            assertTrue(Game.get().player.m_284548_().allEntities().stream().anyMatch(e -> String.valueOf(net.minecraft.core.registries.BuiltInRegistries.f_256780_.m_7981_(e.m_6095_())).equals("ouvinte:" + kind)), kind);
        assertTrue(printed(Game.run("/ouvinte sair_reino", "tick 2"), "ouvinte:high_heaven -> minecraft:overworld"));
        assertEquals("minecraft:overworld", dim());
    }

    @Test void heavenRepairFillsAMissingCathedralCell() {
        Game.run("/ouvinte ceu", "tick 2");
        var player = Game.get().player; var heaven = player.m_284548_();
        // Picks the candidate cell nearest the player by squared distance.
        HeavenGeometry430.Cell cell = HeavenGeometry430.candidates().stream().min(java.util.Comparator.comparingDouble(c -> player.m_20275_(c.x(), c.y(), c.z()))).orElseThrow();
        var ledger = (net.minecraft.nbt.CompoundTag) StructureRepair444.ledger(heaven);
        // Deletes the ledger key of every site from 0 through pavilions().length inclusive. With 3
        // pavilions that is 4 keys.
        for (int site = 0; site <= HeavenGeometry430.pavilions().length; site++) ledger.m_128473_(StructureRepair430.key(site));
        // Saves the emptied ledger and clears the cursors, so no recorded progress lets the repair
        // pass over the cell.
        StructureRepair444.save(heaven, ledger); StructureRepair430.CURSORS.clear();
        var pos = new net.minecraft.core.BlockPos(cell.x(), cell.y(), cell.z());
        heaven.m_7731_(pos, (net.minecraft.world.level.block.state.BlockState) NaturalCave48.state("minecraft:air"), 18);
        // 21 ticks is just over one second of 20 ticks.
        Game.run("tick 21");
        assertEquals(NaturalCave48.state(cell.block()), heaven.m_8055_(pos), "the missing " + cell + " is filled within a second");
        Game.run("/ouvinte sair_reino", "tick 2");
    }

    @Test void hellVisitBringsOwnedListenerRemovedOnLeave() {
        List<String> out = Game.run("/ouvinte inferno", "tick 10");
        assertEquals("ouvinte:ashen_hell", dim());
        assertTrue(printed(out, "added ouvinte:burned_listener"), () -> String.join("\n", out));
        List<String> back = Game.run("/ouvinte sair_reino", "tick 2");
        assertEquals("minecraft:overworld", dim());
        assertTrue(printed(back, "removed ouvinte:burned_listener"), () -> String.join("\n", back));
        // Outside a realm, leaving is refused with the realm message.
        assertTrue(printed(Game.run("/ouvinte sair_reino"), "[chat]"));
    }

    @Test void aSkyGuideSpeaksAndUpgradesTheBindingCrucifix() {
        Game.run("/ouvinte ceu", "tick 2");
        try {
            var player = Game.get().player;
            var mercy = player.m_284548_().allEntities().stream().filter(e -> String.valueOf(net.minecraft.core.registries.BuiltInRegistries.f_256780_.m_7981_(e.m_6095_())).equals("ouvinte:guiding_mercy")).findFirst().orElseThrow();
            // Stands one block east of the guide so the interaction can reach it.
            List<String> out = Game.run(String.format(java.util.Locale.ROOT, "tp %.1f %.1f %.1f", mercy.m_20185_() + 1, mercy.m_20186_(), mercy.m_20189_()), "interact guiding_mercy");
            // Needs a chat line and the guide's CONSUME log tagged with its entity id.
            assertTrue(out.stream().anyMatch(l -> l.startsWith("[chat] ")) && printed(out, "guiding_mercy#" + mercy.m_19879_() + ": CONSUME"), out.toString());
            // Waits 11 ticks, hands over the crucifix, then interacts again. The expected chat
            // text comes from the loaded language table.
            out = Game.run("tick 11", "give binding_crucifix", "interact guiding_mercy");
            assertTrue(printed(out, "[chat] " + net.minecraft.locale.Language.m_128107_().m_6834_("message.ouvinte.sky52.upgraded")), out.toString());
            // The held item must now be the celestial crucifix.
            assertEquals("ouvinte:celestial_crucifix", String.valueOf(net.minecraft.core.registries.BuiltInRegistries.f_257033_.m_7981_(player.m_21205_().m_41720_())));
        } finally { Game.run("/ouvinte sair_reino", "tick 2"); }
    }
}
