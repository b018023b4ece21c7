/*
 * Sets terror to normal before each test and checks two things. First, a held repentant's cross
 * stops a haunting from spawning its courtier until the inventory is cleared. Second, `/ouvinte
 * em` runs a sound haunting as the named players. The behind helper checks that a sound line sits
 * behind a given player, not just anywhere near them.
 */
package com.talvalor.ouvinte.flesh;

import static org.junit.jupiter.api.Assertions.*;

import host.Game;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Quiet442: the repentant's cross keeps the hauntings meant for its carrier away; `/ouvinte em <jogadores>` aims a haunting at other players. */
class QuietJobsTest {
    @BeforeEach void fresh() { Game.fresh(); Game.run("/ouvinte terror normal"); }

    @Test void theCrossRefusesAHauntingUntilItIsGone() {
        List<String> out = Game.run("give cruz_arrependido442", "/ouvinte cortesao_fantasma", "tick 5");
        assertTrue(out.stream().noneMatch(l -> l.startsWith("[entity] added ouvinte:cortesao_vazio435")), "carrying the cross: " + out);
        // Clears the whole inventory, which takes the cross away.
        Game.get().player.m_150109_().m_6211_();
        out = Game.run("/ouvinte cortesao_fantasma", "tick 5");
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[entity] added ouvinte:cortesao_vazio435")), "without it: " + out);
        Game.run("/ouvinte terror desligar", "tick 2", "/ouvinte terror normal");
    }

    /** Whether a printed [sound] plays 6 to 10 blocks behind the player (who faces south), give or take its sideways 4. */
    private static boolean behind(String sound, net.minecraft.world.entity.Entity p) {
        // The word after "at" starts the x, y, z coordinates of the sound.
        List<String> w = List.of(sound.split(" ")); int at = w.indexOf("at");
        // side is the offset east of the player. back is how far the sound lies on the north side,
        // which is behind a player facing south.
        double side = Double.parseDouble(w.get(at + 1)) - p.m_20185_(), back = p.m_20189_() - Double.parseDouble(w.get(at + 3));
        // For example, side 3 and back 11 give 8, inside 5.8 to 10.2, so this counts as behind.
        return Math.abs(side) <= 4.1 && back - side >= 5.8 && back - side <= 10.2;
    }

    @Test void aCommandAimedAtOtherPlayersRunsOnceAsEachOfThem() {
        // Alex joins, stands at 100.5 65 100.5 facing south, and control returns to Dev.
        Game.run("join Alex", "player Alex", "tp 100.5 65 100.5", "look 0 0", "player Dev");
        var alex = Game.get().server.m_6846_().m_11255_("Alex"); var host = Game.get().host;
        List<String> out = Game.of("sound", Game.run("/ouvinte em Alex sons pedras"));
        assertTrue(out.size() == 1 && out.get(0).contains("cave_stones") && behind(out.get(0), alex), "behind Alex, not the host: " + out);
        out = Game.of("sound", Game.run("/ouvinte em @a sons pedras"));
        // Targeting @a must produce two sounds, one behind each player.
        assertTrue(out.size() == 2 && out.stream().anyMatch(l -> behind(l, alex)) && out.stream().anyMatch(l -> behind(l, host)), "one for each player: " + out);
        assertEquals(List.of(), Game.of("sound", Game.run("/ouvinte em Ninguem sons pedras")), "an unknown name runs it for nobody");
    }
}
