/*
 * Tests the post-game shortcut `/ouvinte olho concluir` and the epilogue it starts. The shortcut
 * is refused in survival. In creative, it sets the liberated state, flags the client and removes
 * the rift entity and the placed door blocks. The second test tours three realm dimensions before
 * concluding, then ticks until the player is back in the overworld. Both tests restore survival
 * mode and an unliberated state in a finally block through unliberate, so the liberated state is
 * gone before the next test.
 */
package com.talvalor.ouvinte.flesh;

import static org.junit.jupiter.api.Assertions.*;

import host.Game;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The post-game: `/ouvinte olho concluir` liberates the world, tells the client and clears the mod's doors and rifts. */
class PeaceJobsTest {
    @BeforeEach void fresh() { Game.fresh(); }

    @Test void concludeLiberatesTellsClientAndClearsDoorsAndRifts() {
        ServerPlayer p = Game.get().player;
        // Survival players cannot use the shortcut.
        assertFalse(Game.run("/ouvinte olho concluir").stream().anyMatch(l -> l.contains("Mundo Livre")));
        assertFalse(WorldPeace452.blocked());
        // Places two door blocks, one above the other, and opens a hell rift. The three ticks let
        // the rift entity appear before it is checked.
        Game.run("place 3 65 3 wandering_door", "place 3 66 3 wandering_door", "/ouvinte fenda inferno", "tick 3");
        assertTrue(p.m_284548_().allEntities().stream().anyMatch(e -> String.valueOf(net.minecraft.core.registries.BuiltInRegistries.f_256780_.m_7981_(e.m_6095_())).equals("ouvinte:hell_rift")));
        // Creative mode is what lets the shortcut run. The finally block puts survival back even
        // if an assertion fails.
        p.m_143403_(GameType.CREATIVE);
        try {
            // Doors are found by a scan every 20 ticks of the 49 chunks around the player, at least one chunk a tick: 70 ticks whatever the machine's speed.
            List<String> out = Game.run("/ouvinte olho concluir", "tick 70");
            assertFalse(out.stream().anyMatch(l -> l.startsWith("[error]")), () -> String.join("\n", out));
            assertTrue(WorldPeace452.blocked());
            assertTrue(WorldPeace452.clientFree, "PeaceNet452 reached the client");
            assertTrue(out.stream().anyMatch(l -> l.contains("removed ouvinte:hell_rift")), () -> String.join("\n", out));
            // Both door blocks must now be air.
            assertTrue(p.m_284548_().m_8055_(new BlockPos(3, 65, 3)).m_60795_(), "the wandering door is gone");
            assertTrue(p.m_284548_().m_8055_(new BlockPos(3, 66, 3)).m_60795_());
        } finally { unliberate(p); }
    }

    @Test void theTourStopsHoldAndTheEpilogueCrossesTheOceanBackHome() {
        ServerPlayer p = Game.get().player;
        p.m_143403_(GameType.CREATIVE);
        try {
            // Starts the tour and gives it 400 ticks before the first stop is requested.
            Game.run("/ouvinte olho testar", "tick 400");
            for (String stop : new String[] {"drowned_expanse", "ashen_hell", "high_heaven"}) {
                // After 300 ticks at each stop, the player must still be in that dimension.
                Game.run("/ouvinte olho dimensao " + stop, "tick 300");
                assertEquals("ouvinte:" + stop, p.m_9236_().m_46472_().m_135782_().toString(), "the tour's stop holds");
            }
            List<String> out = new java.util.ArrayList<>(Game.run("/ouvinte olho concluir"));
            // Ticks in steps of 200, at most 60 steps or 12000 ticks, stopping once the player is
            // in the overworld. All output is kept so the crossing line can be searched.
            for (int t = 0; t < 12000 && !p.m_9236_().m_46472_().m_135782_().toString().equals("minecraft:overworld"); t += 200) out.addAll(Game.run("tick 200"));
            assertTrue(out.stream().anyMatch(l -> l.startsWith("[dimension] Dev:") && l.endsWith("-> ouvinte:drowned_expanse")), "the epilogue crosses the ocean");
            assertEquals("minecraft:overworld", p.m_9236_().m_46472_().m_135782_().toString(), "and comes home");
        } finally { Game.run("/ouvinte olho sair", "tick 5"); unliberate(p); }
    }

    private static void unliberate(ServerPlayer p) {
        // Rewrites the saved tag with liberated false.
        CompoundTag t = WorldPeace452.read(Game.get().server); t.m_128379_("liberated", false); WorldPeace452.write(Game.get().server, t);
        Chronicles432.put(FinalProgress448.progress(p), "eyeDefeated", false);
        // Loads after the writes, so the state the next test meets is the one just saved.
        WorldPeace452.load(Game.get().server);
        WorldPeace452.clientFree = false;
        p.m_143403_(GameType.SURVIVAL);
    }
}
