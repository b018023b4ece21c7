/*
 * Drives the outbreak commands and the containment needle as an operator would, each test as a
 * newly joined player placed 300 blocks further west than the last, away from the spawn. idle()
 * ends and cleans any outbreak left in the shared overworld InfectionState, so each test starts
 * with it inactive and calls it again at the end. The tests read that same state object while
 * commands change it. own() and back() swap the host's player in and out around each test.
 */
package com.talvalor.ouvinte.infection;

import static org.junit.jupiter.api.Assertions.*;

import com.talvalor.ouvinte.Director;
import host.Game;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The outbreak jobs as an operator and a player run them: the /ouvinte infeccao commands, the needle channel, the boss command. */
class InfectionJobsTest {
    static ServerPlayer player() { return Game.get().player; }
    static ServerLevel overworld() { return Game.get().server.m_129783_(); }
    private ServerPlayer before; private static int n; static String home;
    /** Acts as a fresh player of its own (an operator), far from what other tests left at the world spawn. */
    @BeforeEach void own() { Game.fresh(); before = player(); String me = "InfectionQA" + ++n; home = (3000 - 300 * n) + ".5 65 0.5"; Game.run("join " + me, "player " + me, "tp " + home + " overworld"); Game.get().server.setPermissionLevel(player().m_20148_(), 2); }
    /**
     * Takes the test's player off the server's player list and makes the earlier player current
     * again by name.
     */
    @AfterEach void back() { Game.get().server.m_6846_().m_11286_(player()); Game.run("player " + before.m_6302_()); }
    static boolean said(List<String> out, String text) { return out.contains("[chat] " + text); }

    /** Ends an outbreak left by another test, restores its blocks and lets tryStart's 100-tick retry lapse. */
    static InfectionState idle() {
        Game.run("tp " + home + " overworld", "look 0 0");
        player().m_20260_(false);
        InfectionState s = InfectionState.get(overworld());
        if (s.active) Infection.finish(overworld(), s, false);
        // Runs cleanup in steps of 4096, for at most 1000 steps, until the state stops cleaning.
        for (int i = 0; i < 1000 && s.cleaning; i++) Infection.cleanupStep(overworld(), s, 4096);
        Game.run("tick 101");
        return s;
    }

    @Test void operatorCommandsStartReportPauseResumeAndClearAnOutbreak() {
        InfectionState s = idle();
        List<String> out = Game.run("/ouvinte infeccao iniciar");
        // A new outbreak must open with exactly 10 veins.
        assertTrue(s.active && s.veins.size() == 10 && said(out, "A infecção começou aqui."), out.toString());
        assertTrue(Game.run("/ouvinte infeccao status").stream().anyMatch(l -> l.startsWith("[chat] Seladas: 0 · Veia: ")));
        Game.run("/ouvinte infeccao pausar");
        // Counts edits before and after 60 ticks: paused, the count must not change; resumed, it
        // must rise.
        int edits = s.edits.size();
        Game.run("tick 60");
        assertTrue(s.paused && s.edits.size() == edits, "a paused outbreak does not grow");
        Game.run("/ouvinte infeccao retomar", "tick 60");
        assertTrue(!s.paused && s.edits.size() > edits, "a resumed outbreak grows");
        edits = s.edits.size();
        out = Game.run("/ouvinte infeccao limpar", "tick 40");
        // After 40 ticks of clearing the edit count must be lower, showing the rollback has
        // started.
        assertTrue(!s.active && s.edits.size() < edits, "clearing ends it and rolls the flesh back: " + out);
        idle();
    }

    @Test void crouchedNeedleChannelSealsTwoVeinsAndTheMotherIsBornWhileMovingAwayOrAnEarlyHeartDoNot() {
        InfectionState s = idle();
        // The outbreak is paused at once, so it does not spread while the veins are channelled.
        Game.run("/ouvinte infeccao iniciar", "/ouvinte infeccao pausar", "give ouvinte:containment_needle");
        BlockPos heart = s.origin, v = s.veins.get(0), w = s.veins.get(1);
        Game.run("tp " + (heart.m_123341_() + 1.5) + " " + heart.m_123342_() + " " + (heart.m_123343_() + .5));
        // Used on the heart before any vein is sealed, the needle is refused with a chat line.
        assertTrue(said(Game.run("useon " + heart.m_123341_() + " " + heart.m_123342_() + " " + heart.m_123343_()), "Sele as veias primeiro."));
        Game.run("sneak on");
        try {
            Game.run("tp " + (v.m_123341_() + 1.5) + " " + v.m_123342_() + " " + (v.m_123343_() + .5));
            List<String> out = Game.run("useon " + v.m_123341_() + " " + v.m_123342_() + " " + v.m_123343_(), "tick 199");
            // 199 ticks leave vein 0 unsealed and one more seals it: a vein takes exactly 200
            // ticks of channelling.
            assertTrue(said(out, "Segure. Não solte.") && !s.sealed(0), "a vein takes 200 ticks: " + out);
            out = Game.run("tick 1");
            assertTrue(s.sealed(0) && said(out, "Veia selada. 1 no total.") && overworld().m_8055_(v).m_61143_(InfectionNode.SEALED), out.toString());
            Game.run("tp " + (w.m_123341_() + 1.5) + " " + w.m_123342_() + " " + (w.m_123343_() + .5), "useon " + w.m_123341_() + " " + w.m_123342_() + " " + w.m_123343_(), "tick 20");
            // Moving from +1.5 to +9.5 in X, 8 blocks away, after 20 ticks interrupts the channel
            // and leaves vein 1 unsealed.
            out = Game.run("tp " + (w.m_123341_() + 9.5) + " " + w.m_123342_() + " " + (w.m_123343_() + .5), "tick 1");
            assertTrue(out.contains("[actionbar] O selo foi interrompido.") && !s.sealed(1), out.toString());
            // A full 200-tick channel seals vein 1; the outbreak is then resumed, and the mother
            // must appear within 20 ticks.
            out = Game.run("tp " + (w.m_123341_() + 1.5) + " " + w.m_123342_() + " " + (w.m_123343_() + .5), "useon " + w.m_123341_() + " " + w.m_123342_() + " " + w.m_123343_(), "tick 200", "/ouvinte infeccao retomar", "tick 20");
            assertTrue(s.sealed(1) && said(out, "A Mãe nasceu.") && overworld().m_8791_(s.boss) instanceof FleshColossus, out.toString());
        } finally { Game.run("sneak off"); idle(); }
    }

    @Test void bossCommandWaitsForTwoSealedVeinsThenBringsOneMother() {
        InfectionState s = idle();
        List<String> out = Game.run("/ouvinte boss_carne");
        assertTrue(s.active && s.boss == null && out.stream().noneMatch(l -> l.startsWith("[entity] added ouvinte:flesh_mother")), "no boss on a fresh outbreak: " + out);
        s.sealed = 3;
        out = Game.run("/ouvinte boss_carne");
        assertTrue(overworld().m_8791_(s.boss) instanceof FleshColossus && out.stream().anyMatch(l -> l.startsWith("[entity] added ouvinte:flesh_mother")), out.toString());
        out = Game.run("/ouvinte boss_carne");
        // A third command while the mother lives must add no entity.
        assertTrue(out.stream().noneMatch(l -> l.startsWith("[entity] added ouvinte:flesh_mother")), "only one mother at a time");
        FleshColossus boss = (FleshColossus) overworld().m_8791_(s.boss);
        Game.run("/ouvinte infeccao limpar");
        assertTrue(boss.m_213877_() && !s.active, "clearing the outbreak takes the mother away");
        idle();
    }

    /** An escape whose first start failed leaves the outbreak pending; it starts on a later pass, whatever tick the player joined on. */
    @Test void aPendingOutbreakStartsOnALaterPassForAPlayerWhoJoinedBetweenSeconds() {
        InfectionState s = idle();
        String me = player().m_6302_();
        Game.get().server.m_6846_().m_11286_(player());
        // Waits 21 ticks plus the ticks left to the next multiple of 20, so the rejoin lands one
        // tick past a whole second: from game time 1005 it waits 15 + 21 = 36, reaching 1041.
        Game.run("tick " + (21 + Math.floorMod(-overworld().m_46467_(), 20)), "join " + me, "player " + me, "tp " + home + " overworld");
        // Checks that game time and the player's f_19797_ differ by a non-multiple of 20.
        assertNotEquals(0, Math.floorMod(overworld().m_46467_() - player().f_19797_, 20), "the player's ticks are out of step with the game time");
        // The pending flag is set straight in the player's data, without a failed start.
        Director.data(player()).m_128379_("infectionPending", true);
        // 200 ticks cover several later passes, and the flag must be cleared once the outbreak
        // starts.
        Game.run("tick 200");
        assertTrue(s.active && !Director.data(player()).m_128471_("infectionPending"));
        idle();
    }
}
