/*
 * Runs smoke tests against the one shared in-process game. Each test first resets it to a plain
 * start through Game.fresh(). The tests check that the mod's class was constructed, that the
 * server logged its start, that the host is logged in, and that the help command answers with its
 * eight lines. They also check that two hundred ticks log no missing method or field.
 */
package host;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LauncherTest {
    /**
     * Runs before every test, so the state a test sees does not depend on the tests that ran
     * before it.
     */
    @BeforeEach void fresh() { Game.fresh(); }

    @Test void modLoadsServerStartsAndHelpAnswers() {
        Launcher l = Game.get();
        assertNotNull(ModLoader.mod, "the @Mod class was constructed");
        assertTrue(Log.lines().stream().anyMatch(s -> s.startsWith("[server] started")), "the server started");
        assertEquals(l.player, l.server.m_6846_().m_11255_("Dev"), "the host is logged in");
        List<String> help = Game.of("chat", Game.run("/ouvinte ajuda"));
        assertEquals(8, help.size(), "eight help lines: " + help);
        assertTrue(help.stream().allMatch(s -> s.startsWith("[chat] /ouvinte ")), help.toString());
    }

    @Test void twoHundredTicksReachNoMissingMember() {
        Game.run("tick 200");
        List<String> missing = Log.lines().stream().filter(s -> s.contains("Missing method") || s.contains("Missing field")).toList();
        assertTrue(missing.isEmpty(), missing.toString());
    }
}
