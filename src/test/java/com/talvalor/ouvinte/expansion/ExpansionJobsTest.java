/*
 * Plays the Unmade/red world jobs through Game.run commands as a player would. Each test reads the
 * captured output lines tagged [chat], [sound], [entity] or [actionbar], and the per-player data
 * that Director.data returns. Before each test, own resets the game and joins a new operator far
 * out on negative x. After it, back removes that player and selects the one that was active
 * before, so tests do not see each other's state. Tests that summon a Listener clear
 * OuvintePresence first, since a second summon adds nothing while one is present.
 */
package com.talvalor.ouvinte.expansion;

import static org.junit.jupiter.api.Assertions.*;

import com.talvalor.ouvinte.Director;
import com.talvalor.ouvinte.OuvintePresence;
import com.talvalor.ouvinte.entity.ListenerEntity;
import host.Game;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Unmade/red world jobs as a player runs them: the wandering door, the trap and its exits, the silent hunt, headphones, music box. */
class ExpansionJobsTest {
    static ServerPlayer player() { return Game.get().player; }
    static boolean red() { return RedWorld.isRed(player().m_9236_()); }
    /**
     * n counts the tests run since the class loaded and sets both the name and the place. For n =
     * 1 this gives ExpansionQA1, hx = -3300 and home "-3300.5 65 0.5", 300 blocks from the next
     * test's home.
     */
    private ServerPlayer before; private static int n; static String home; static int hx;
    /** Acts as a fresh player of its own (an operator), far from what other tests left at the world spawn. */
    @BeforeEach void own() { Game.fresh(); before = player(); String me = "ExpansionQA" + ++n; hx = -3000 - 300 * n; home = hx + ".5 65 0.5"; Game.run("join " + me, "player " + me, "tp " + home + " overworld"); Game.get().server.setPermissionLevel(player().m_20148_(), 2); }
    /**
     * The test player is removed through a server call rather than a command, and then Game is
     * pointed back at the player saved in own.
     */
    @AfterEach void back() { Game.get().server.m_6846_().m_11286_(player()); Game.run("player " + before.m_6302_()); }
    /**
     * Matches a whole chat line exactly; partial text does not count.
     */
    static boolean said(List<String> out, String text) { return out.contains("[chat] " + text); }

    @Test void doorLeadsIntoTheRedWorldWhichHoldsThePlayerUntilItsExitOrARescue() {
        Game.run("tp " + home + " overworld", "look 0 0", "tick 1");
        OuvintePresence.clear(Game.get().server);
        List<String> out = Game.run("/ouvinte porta");
        // The door's coordinates appear only in a chat line, so they are parsed out of all the
        // output joined together.
        Matcher at = Pattern.compile("\\[chat\\] Uma porta apareceu em (-?\\d+) (-?\\d+) (-?\\d+)\\.").matcher(String.join("\n", out));
        assertTrue(at.find(), out.toString());
        String door = at.group(1) + " " + at.group(2) + " " + at.group(3);
        out = Game.run("useon " + door);
        // Two uses are needed. The first only opens the door and keeps the player out of the red
        // world; the second moves them in and sets redTrapped.
        assertTrue(said(out, "Não abra esta porta.") && !red(), "the first use only opens the door: " + out);
        Game.run("useon " + door);
        assertTrue(red() && Director.data(player()).m_128471_("redTrapped"), "the open door takes the player in");
        // A teleport while trapped must fail, and the door command must refuse to work from the
        // red world.
        Game.run("tp " + home + " overworld");
        assertTrue(red(), "a trapped player cannot travel out");
        assertTrue(said(Game.run("/ouvinte porta"), "A porta só aparece no mundo normal."));
        // A seal and an exit are placed beside a point near the refuge. Using the seal only gives
        // the hint, while the exit frees the player and clears redTrapped.
        Game.run("tp 192.5 67 200.5", "place 190 67 200 ouvinte:red_seal", "place 193 67 201 ouvinte:red_exit");
        assertTrue(said(Game.run("useon 190 67 200"), "Procure Aureliano no refúgio. Ele conhece o caminho do coração."));
        Game.run("useon 193 67 201");
        assertTrue(!red() && !Director.data(player()).m_128471_("redTrapped"), "the exit near the refuge lets the player out");

        // This is the second way out: the player enters again by command, and the rescue command
        // brings them back and leaves infectionPending unset.
        Game.run("/ouvinte entreparedes");
        assertTrue(red());
        out = Game.run("/ouvinte resgatar_vermelho");
        assertTrue(!red() && said(out, "Você foi resgatado.") && !Director.data(player()).m_128471_("infectionPending"), out.toString());
    }

    @Test void silentHuntSendsOneBoundSilentListenerAndNoSecond() {
        Game.run("tp " + home + " overworld", "tick 1");
        OuvintePresence.clear(Game.get().server);
        // The finally block clears the summoned Listener even when an assertion fails, so it
        // cannot reach later tests.
        try {
            List<String> out = Game.run("/ouvinte perseguicao_silenciosa");
            assertTrue(said(out, "Ficou silencioso demais.") && out.stream().anyMatch(l -> l.startsWith("[entity] added ouvinte:listener")), out.toString());
            ListenerEntity l = (ListenerEntity) OuvintePresence.current(Game.get().server);
            assertTrue(l.silentHunt() && l.m_20270_(player()) >= 19, "silent, 20-30 blocks away");
            // Locale.ROOT keeps a dot as the decimal point, so the text matches the position
            // format of the sound line.
            String where = String.format(java.util.Locale.ROOT, " at %.1f %.1f %.1f ", l.m_20185_(), l.m_20186_(), l.m_20189_());
            assertTrue(out.stream().anyMatch(s -> s.startsWith("[sound] ouvinte:bone_break47") && s.contains(where)), "the warning sounds where the Listener stands: " + out);
            assertTrue(Director.data(player()).m_128454_("quietUntil") > player().m_9236_().m_46467_());
            // A second summon while the first Listener is present adds no entity.
            out = Game.run("/ouvinte perseguicao_silenciosa");
            assertTrue(out.stream().noneMatch(s -> s.startsWith("[entity] added")), "the presence is taken: " + out);
        } finally { OuvintePresence.clear(Game.get().server); }
    }

    @Test void headphonesHearStaticWithACooldownAndCurseOnTheThirdListen() {
        Game.run("tp " + home + " overworld");
        OuvintePresence.clear(Game.get().server);
        Game.run("give ouvinte:cursed_headphones", "tick 1");
        ItemStack phones = player().m_21205_();
        // Two uses with no tick between them fall inside the cooldown, giving one static message
        // and Curse 1.
        List<String> out = Game.run("use", "use");
        assertEquals(1, out.stream().filter(s -> s.equals("[actionbar] Só estática.")).count(), "a second use within the cooldown does nothing: " + out);
        assertEquals(1, phones.m_41783_().m_128451_("Curse"));
        // Each wait of 161 ticks lets the next use count. The third listen brings Curse to 3,
        // shows the loud-headphones message and sets a headphoneLure time in the future.
        out = Game.run("tick 161", "use", "tick 161", "use");
        assertTrue(said(out, "Os fones ficaram altos demais. Algo ouviu você.") && phones.m_41783_().m_128451_("Curse") == 3, out.toString());
        assertTrue(Director.data(player()).m_128454_("headphoneLure") > player().m_9236_().m_46467_());
    }

    /** A sneak-use with an empty hand reaches the block, as at a real server. */
    @Test void musicBoxPlaysTwelveNotesAndASneakUseTakesItBack() {
        Game.run("tp " + home + " overworld", "give ouvinte:music_box", "place " + (hx + 6) + " 65 6 ouvinte:music_box");
        List<String> out = Game.run("useon " + (hx + 6) + " 65 6", "tick 500");
        // Notes are counted only at the box's block centre (hx + 6.5, 65.5, 6.5), and 500 ticks
        // leave time for all twelve.
        assertEquals(12, out.stream().filter(s -> s.startsWith("[sound] minecraft:block.note_block") && s.contains("at " + (hx + 6.5) + " 65.5 6.5")).count(), out.toString());
        int before = player().m_150109_().m_18947_(ExpansionContent.BOX.get());
        var inv = player().m_150109_();
        // Picks the first of slots 0..8 whose check passes; if none passes, the selection stays as
        // it was.
        for (int i = 0; i < 9; i++) if (inv.f_35974_.get(i).m_41619_()) { inv.f_35977_ = i; break; }
        // Sneaking is switched on for this one use and turned off in finally, even if the command
        // throws.
        player().m_20260_(true);
        try { Game.run("useon " + (hx + 6) + " 65 6"); } finally { player().m_20260_(false); }
        // The sneak-use must remove the block and add one box to the inventory compared with the
        // count before.
        assertTrue(player().m_9236_().m_8055_(new net.minecraft.core.BlockPos(hx + 6, 65, 6)).m_60795_());
        assertEquals(before + 1, player().m_150109_().m_18947_(ExpansionContent.BOX.get()));
    }

    /** In the red world the box goes on solid ground at height 65, beside the player and not in their feet. */
    @Test void inTheRedWorldTheMusicBoxIsPlacedBesideThePlayerNotInsideThem() {
        Game.run("/ouvinte entreparedes", "give ouvinte:music_box 2");
        // Two stone floor blocks at y 64, with air above them at 65 and 66, make room for a box
        // next to the player's spot.
        for (int x = 200; x <= 201; x++) Game.run("place " + x + " 64 210 minecraft:stone", "place " + x + " 65 210 minecraft:air", "place " + x + " 66 210 minecraft:air");
        // The player stands over x 200 and uses both floor blocks. The space at their feet must
        // stay empty at height 65, and the neighbouring space must get the decoy block.
        Game.run("tp 200.5 65 210.5", "useon 200 64 210", "useon 201 64 210");
        Level red = player().m_9236_();
        assertTrue(red.m_8055_(new BlockPos(200, 65, 210)).m_60795_(), "not in the player's feet");
        assertEquals(ExpansionContent.DECOY.get(), red.m_8055_(new BlockPos(201, 65, 210)).m_60734_(), "beside the player");
    }

    @Test void speakingLoudTwiceInARowMarksTheVoiceNoise() {
        // Breaking this block starts the noise window that the last assertion checks.
        Game.run("break " + (hx + 2) + " 64 0");
        long broke = player().m_9236_().m_46467_();
        // A quiet frame, then one at 0.3: a single loud frame must not set voiceUntil.
        Game.run("speak 0", "speak 0.3");
        assertFalse(Director.data(player()).m_128441_("voiceUntil"), "one loud frame is not speech yet");
        // The second loud frame in a row sets voiceUntil to 12 ticks past the current game time.
        // noiseUntil keeps the 60 ticks from the break instead of being shortened.
        Game.run("speak 0.3");
        assertEquals(player().m_9236_().m_46467_() + 12, Director.data(player()).m_128454_("voiceUntil"));
        assertEquals(broke + 60, Director.data(player()).m_128454_("noiseUntil"), "speech does not cut short the noise of a broken block");
    }
}
