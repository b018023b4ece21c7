package com.talvalor.ouvinte.flesh;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Game;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Quiet442: the repentant's cross keeps the hauntings meant for its carrier away. */
class QuietJobsTest {
    @BeforeEach void fresh() { Game.fresh(); Game.run("/ouvinte terror normal"); }

    @Test void theCrossRefusesAHauntingUntilItIsGone() {
        List<String> out = Game.run("give cruz_arrependido442", "/ouvinte cortesao_fantasma", "tick 5");
        assertTrue(out.stream().noneMatch(l -> l.startsWith("[entity] added ouvinte:cortesao_vazio435")), "carrying the cross: " + out);
        Game.get().player.m_150109_().m_6211_();
        out = Game.run("/ouvinte cortesao_fantasma", "tick 5");
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[entity] added ouvinte:cortesao_vazio435")), "without it: " + out);
        Game.run("/ouvinte terror desligar", "tick 2", "/ouvinte terror normal");
    }
}
