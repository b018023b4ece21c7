/*
 * Runs the launcher's gametest line once and checks its report against the @GameTest methods found
 * by reflection on the five holder classes. Expected names are built as the simple class name, a
 * dot and the method name, in lower case, which is how the report prints them. TreeSets compare
 * both sides regardless of order. The report must hold one PASS or FAIL line per test plus a
 * summary line whose pass and fail counts are pinned exactly.
 */
package com.talvalor.ouvinte.gametest;

import static org.junit.jupiter.api.Assertions.*;

import host.Game;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import net.minecraft.gametest.framework.GameTest;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The launcher's gametest line does the game-test server's part for the mod's five @GameTestHolder classes. */
class GameTestJobsTest {
    @BeforeEach void fresh() { Game.fresh(); }

    @Test void gametestLineRunsEveryGameTestAndPrintsItsResult() {
        Set<String> expected = new TreeSet<>();
        for (Class<?> c : List.of(BehaviorGameTests.class, ExpansionGameTests.class, FleshGameTests.class, InfectionGameTests.class, RedGameTests.class))
            for (Method m : c.getDeclaredMethods()) if (m.isAnnotationPresent(GameTest.class)) expected.add((c.getSimpleName() + "." + m.getName()).toLowerCase(Locale.ROOT));
        List<String> out = Game.of("gametest", Game.run("gametest"));
        Set<String> printed = new TreeSet<>();
        // substring(16) drops the 16-character prefix "[gametest] PASS " or "[gametest] FAIL ",
        // and split(":")[0] cuts off a failure's message.
        for (String l : out) if (l.startsWith("[gametest] PASS ") || l.startsWith("[gametest] FAIL ")) printed.add(l.substring(16).split(":")[0]);
        assertEquals(expected, printed);
        // Any extra or duplicated line breaks this count of one line per test plus the summary.
        assertEquals(expected.size() + 1, out.size(), "one line per test and a summary: " + out);
        assertEquals("[gametest] " + expected.size() + " run, 15 passed, 21 failed", out.get(out.size() - 1), out.toString());
        assertTrue(out.contains("[gametest] PASS behaviorgametests.finds_a_route_through_a_one_block_high_tunnel"), "the Listener crawls where standing meets the tunnel's roof");
        assertTrue(out.contains("[gametest] PASS expansiongametests.every_manuscript_is_a_resolved_book_by_julio"), out.toString());
        assertTrue(out.contains("[gametest] FAIL redgametests.red_quest_checkpoints_lock_and_restore_the_player: Puzzle rules use Adventure mode"), "a failure carries its message");
    }
}
