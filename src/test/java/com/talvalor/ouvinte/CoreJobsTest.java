/*
 * Each test drives the mod by typing launcher lines through Game.run and checks the returned
 * output lines by substring, with expected text built from lang keys by tr so it matches whatever
 * language the launcher runs in. All tests share one host player and its CompoundTag from
 * Director.data. fresh() clears two keys before every test, and tests that change wait keys
 * snapshot the tag first and put those keys back in a finally block. rounds is the shared driver
 * for behaviour that comes by itself: it fixes the day time and random seeds, then ticks in
 * 20-tick rounds until a predicate is met.
 */
package com.talvalor.ouvinte;

import static org.junit.jupiter.api.Assertions.*;

import com.talvalor.ouvinte.entity.ListenerEntity;
import com.talvalor.ouvinte.world.EchoWorld;
import host.Game;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The core jobs (root package, entity/, world/, client/) driven through the launcher's typed lines. */
class CoreJobsTest {
    /**
     * The pattern comes from the live Language table and is formatted with Locale.ROOT, so an
     * expectation like tr("message.ouvinte.seal", 1) yields the same text the mod sends in the
     * launcher's language.
     */
    private static String tr(String key, Object... args) { return String.format(Locale.ROOT, Language.m_128107_().m_6834_(key), args); }
    private static ServerPlayer dev() { return Game.get().player; }
    private static CompoundTag data() { return Director.data(dev()); }
    /**
     * A substring match on any line, so "[chat] " passes for any chat line at all.
     */
    private static boolean said(List<String> out, String text) { return out.stream().anyMatch(l -> l.contains(text)); }
    /**
     * Only ListenerEntity instances in the host's level are kept, minus those for which m_213877_
     * holds, the same check the crucifix test uses to tell that a Listener is gone.
     */
    private static List<ListenerEntity> listeners() { return dev().m_284548_().allEntities().stream().filter(e -> e instanceof ListenerEntity && !e.m_213877_()).map(e -> (ListenerEntity) e).toList(); }
    /**
     * Sums stack counts over every slot holding the item, so a before/after difference measures
     * what a command gave, whatever slot it lands in and whatever was already carried.
     */
    private static int count(Item item) { int n = 0; var inv = dev().m_150109_(); for (int i = 0; i < inv.m_6643_(); i++) if (inv.m_8020_(i).m_150930_(item)) n += inv.m_8020_(i).m_41613_(); return n; }
    /**
     * Locale.ROOT keeps the decimal point a dot even under pt_br; for example, x 10.5 with dx 2
     * gives "tp 12.50 …".
     */
    private static String tp(Entity e, double dx) { return String.format(Locale.ROOT, "tp %.2f %.2f %.2f", e.m_20185_() + dx, e.m_20186_(), e.m_20189_()); }

    /** Each test starts fresh (Game.fresh) with no approach or silence left in the player's data. */
    @BeforeEach void fresh() { Game.fresh(); data().m_128473_("approachAge"); data().m_128473_("silencedUntil"); }

    /**
     * Counts are taken before the commands, so items already carried do not matter: each of kit
     * and protecao must add exactly one of its item.
     */
    @Test void infoCommandsAnswerFromModsTomlAndLang() {
        List<String> out = Game.run("/ouvinte versao", "/ouvinte tensao");
        assertTrue(out.stream().anyMatch(l -> l.matches("\\[chat\\] Ouvinte \\d+\\.\\d+.*")), out.toString());
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[chat] ") && l.contains("%") && !l.contains("command.ouvinte")), out.toString());
        int resonators = count(Content.RESONATOR.get()), crucifixes = count(Content.CRUCIFIX.get());
        Game.run("/ouvinte kit", "/ouvinte protecao");
        assertEquals(resonators + 1, count(Content.RESONATOR.get()));
        assertEquals(crucifixes + 1, count(Content.CRUCIFIX.get()), "protecao gives a crucifix");
    }

    @Test void aPlayerWhoIsNoOperatorGetsNoOuvinteCommandWhileTheHostKeepsThem() {
        // Three of these five lines are ouvinte commands typed as the second player, so exactly
        // three "Unknown command" lines are expected; join and player give none.
        List<String> out = Game.run("join Bob", "player Bob", "/ouvinte ajuda", "/ouvinte dimensao", "/ouvinte");
        assertEquals(3, Game.of("chat", out).stream().filter(l -> l.equals("[chat] Unknown command")).count(), out.toString());
        assertTrue(said(Game.run("player Dev", "/ouvinte ajuda"), "/ouvinte ajuda"), "the host keeps them");
    }

    @Test void olharSpawnsOneListenerThatHuntsUnwatchedAndLimparClearsIt() {
        List<String> out = Game.run("/ouvinte olhar");
        assertTrue(said(out, "[entity] added ouvinte:listener"), out.toString());
        ListenerEntity l = listeners().get(0);
        assertTrue(said(Game.run("/ouvinte localizar"), String.valueOf(l.m_146903_())));
        assertTrue(said(Game.run("/ouvinte forma"), tr("command.ouvinte.presence_busy")), "one presence per server");
        // atan2(dx, -dz) gives the yaw facing away from the Listener; with it 10 blocks toward +x,
        // the result is 90°, which faces -x. The player then has its back turned for 125 ticks,
        // and the Listener must close at least 1.5 blocks.
        double start = l.m_20270_(dev()), yaw = Math.toDegrees(Math.atan2(l.m_20185_() - dev().m_20185_(), dev().m_20189_() - l.m_20189_()));
        Game.run(String.format(Locale.ROOT, "look %.1f 0", yaw), "tick 125");
        assertTrue(l.m_20270_(dev()) < start - 1.5, "it closes in: " + start + " -> " + l.m_20270_(dev()));
        // The extra tick lets the removal take effect before listeners() is read.
        out = Game.run("/ouvinte limpar", "tick 1");
        assertTrue(said(out, tr("command.ouvinte.cleared")) && listeners().isEmpty(), out.toString());
    }

    @Test void aproximacaoEndsWithAListenerInFrontAndItsMusicLasts() {
        // Twenty ticks in, the music must have started and not yet stopped; the later tick calls
        // continue the same approach, at 120 and 205 ticks in total.
        List<String> out = Game.run("/ouvinte aproximacao", "tick 20");
        assertTrue(said(out, "[music] play ouvinte:approach_music") && !said(out, "[music] stop ouvinte:approach_music"), out.toString());
        assertTrue(said(Game.run("tick 100"), "[sound] minecraft:"), "footsteps behind");
        out = Game.run("tick 85");
        assertTrue(said(out, "ouvinte:ambush_scream"), out.toString());
        ListenerEntity l = listeners().get(0);
        // Yaw 0 faces +z, so a larger z than the player's means the Listener ended in front,
        // within 6 blocks.
        assertTrue(l.m_20189_() > dev().m_20189_() && l.m_20270_(dev()) < 6, "in front (yaw 0 faces +z): " + l.m_20182_());
        assertFalse(data().m_128441_("approachAge"));
    }

    @Test void aTotemKeepsTheListenersPreyAliveAndTheListenerStays() {
        Game.run("/ouvinte olhar", "give totem_of_undying");
        dev().m_21153_(1f);
        // Steps of 5 ticks, at most 60 of them, ending early once the held stack passes the check
        // the assertion calls used up.
        for (int t = 0; t < 300 && !dev().m_21205_().m_41619_(); t += 5) Game.run("tick 5");
        assertTrue(dev().m_6084_() && dev().m_21205_().m_41619_(), "the totem is used up and the player lives");
        assertFalse(listeners().isEmpty(), "a prevented death does not send the Listener away");
        // Clears the Listener the test spawned, since fresh() does not.
        Game.run("/ouvinte limpar", "tick 1");
    }

    /** The day time set and seeded randoms: up to 12 rounds of 20 ticks, each with the wait kept under key in the player's data cleared, until done. */
    private static List<String> rounds(long time, String key, Predicate<List<String>> done) {
        // The day time is saved and put back at the end. Both randoms are seeded with 47 so each
        // run draws the same values and the outcome repeats.
        ServerLevel w = dev().m_284548_(); long day = w.m_46468_(); w.m_8615_(time); dev().m_217043_().m_188584_(47); w.f_46441_.m_188584_(47);
        List<String> out = new ArrayList<>();
        // done is tested before every round, so output that already satisfies it stops the loop.
        // Clearing the wait key each round lets the next attempt come due at once, so at most 240
        // ticks pass.
        for (int i = 0; i < 12 && !done.test(out); i++) { data().m_128473_(key); out.addAll(Game.run("tick 20")); }
        w.m_8615_(day); return out;
    }
    /** A Listener of the Director's own, not an apparition of the flesh part's hauntings (tagged ouvinte_haunt432), which come on their own clock. */
    private static Stream<ListenerEntity> natural() { return listeners().stream().filter(l -> !l.m_19880_().contains("ouvinte_haunt432")); }
    /**
     * The output list is ignored; the world is checked instead, so the same method serves as the
     * rounds predicate and as the final assertion.
     */
    private static boolean came(List<String> out) { return natural().findAny().isPresent(); }
    /**
     * Any one of the seven voice lines shown in the action bar counts as an event.
     */
    private static boolean event(List<String> out) { return Stream.of("steps", "door", "remember", "behind", "heartbeat", "village", "closer").anyMatch(k -> said(out, "[actionbar] " + tr("voice.ouvinte." + k))); }

    /** Puts the waits that a test changed back as they were before it, so the tests after it keep their grace and clocks. */
    private static void restore(CompoundTag before) {
        // A key the snapshot lacked is removed rather than left with the test's value, so a grace
        // or clock set inside a test never leaks into the next one.
        for (String k : List.of("graceUntil", "nextEvent", "nextAttempt", "naturalListenerRest47")) if (before.m_128441_(k)) data().m_128365_(k, before.m_128423_(k)); else data().m_128473_(k);
        Game.run("/ouvinte limpar", "tick 1");
    }

    @Test void inTheDarkPastTheGraceAListenerComesByItself() {
        CompoundTag before = data().m_6426_();
        try {
            // nextEvent at Long.MAX_VALUE keeps horror events from competing. Grace ends 600 ticks
            // ahead, longer than the 240 ticks one rounds call can run, so the whole first phase
            // stays inside it.
            data().m_128356_("nextEvent", Long.MAX_VALUE); data().m_128473_("naturalListenerRest47"); data().m_128356_("graceUntil", dev().m_9236_().m_46467_() + 600);
            assertFalse(came(rounds(18000L, "nextAttempt", CoreJobsTest::came)), "none in the grace");
            data().m_128473_("graceUntil");
            // Time 6000 is daytime and 18000 is night here, matching the messages "by day" and "in
            // the dark".
            assertFalse(came(rounds(6000L, "nextAttempt", CoreJobsTest::came)), "none by day under the open sky");
            List<String> out = rounds(18000L, "nextAttempt", CoreJobsTest::came);
            assertTrue(natural().anyMatch(l -> l.ownedBy(dev())), out.toString());
        } finally { restore(before); }
    }

    @Test void aSilenceWardHoldsHorrorEventsOffThatComeByThemselvesInTheDark() {
        CompoundTag before = data().m_6426_();
        try {
            // nextAttempt at Long.MAX_VALUE keeps Listeners from arriving, so only events are
            // measured.
            data().m_128356_("nextAttempt", Long.MAX_VALUE); data().m_128473_("graceUntil");
            Game.run("place 1 65 0 ouvinte:silence_ward");
            List<String> out = rounds(18000L, "nextEvent", CoreJobsTest::event);
            assertFalse(event(out), "the ward holds every event off: " + out);
            // The ward is broken at the same position it was placed, so the second run has no
            // ward.
            Game.run("break 1 65 0");
            out = rounds(18000L, "nextEvent", CoreJobsTest::event);
            assertTrue(event(out), out.toString());
        } finally { restore(before); }
    }

    @Test void voiceLinesPlayInTheGameLanguage() {
        // The tests run in the launcher's default language, pt_br: the client reports it and the Portuguese clip plays.
        List<String> out = Game.run("/ouvinte dimensao", "tick 5", "/ouvinte resgatar");
        assertTrue(out.contains("[sound] ouvinte:voice_escape to Dev"), out.toString());
    }

    @Test void echoQuestSealsGateAndFinalChase() {
        List<String> out = Game.run("/ouvinte dimensao", "tick 60");
        assertTrue(EchoWorld.isEcho(dev().m_9236_()) && said(out, tr("message.ouvinte.enter")), out.toString());
        assertTrue(said(Game.run("useon 0 73 -4"), tr("message.ouvinte.exit_locked", 0)), "the gate is locked without seals");
        assertTrue(said(Game.run("useon -5 73 3"), "[chat] "), "the speaker tells a lore line");
        assertFalse(said(Game.run("useon 320 73 0"), tr("message.ouvinte.seal", 1)), "too far from the seal");
        int records = count(Content.RECORD.get());
        // The first use at the seal seals it and the second only reports that it is already
        // sealed; seals stays 1, so a repeated use never counts twice.
        out = Game.run("tp 320 73 2", "useon 320 73 0", "useon 320 73 0");
        assertTrue(said(out, tr("message.ouvinte.seal", 1)) && said(out, tr("message.ouvinte.already_seal")), out.toString());
        assertEquals(1, data().m_128451_("seals"));
        assertEquals(records + 1, count(Content.RECORD.get()), "a lost recording per seal");
        out = Game.run("give resonator", "use");
        // The resonator's action-bar text must include 330, the distance that follows from the
        // compass pointing to the next shrine.
        assertTrue(out.stream().anyMatch(s -> s.startsWith("[actionbar] ") && s.contains("330")), "the compass points to the next shrine: " + out);
        out = Game.run("/ouvinte fuga", "tick 50");
        assertTrue(said(out, "ouvinte:voice_run_final") && said(out, tr("message.ouvinte.chase_start")), out.toString());
        assertEquals("ouvinte:nightmare", dev().m_9236_().m_46472_().m_135782_().toString());
        int charms = count(Content.SILENCE.get());
        // Keeps the current x and moves to z 560, which must complete the escape within 6 ticks.
        out = Game.run(String.format(Locale.ROOT, "tp %.1f 65 560", dev().m_20185_()), "tick 6");
        assertTrue(said(out, tr("message.ouvinte.escape_complete")), out + " " + data());
        assertTrue(data().m_128471_("cleared") && !data().m_128471_("trapped"));
        assertEquals("minecraft:overworld", dev().m_9236_().m_46472_().m_135782_().toString());
        assertEquals(charms + 1, count(Content.SILENCE.get()), "the finale's reward");
    }

    @Test void resonatorNeedsObsidianOutsideEchoAndReiniciarResetsTheQuest() {
        List<String> out = Game.run("give resonator", "use");
        assertTrue(said(out, tr("message.ouvinte.use_obsidian")), out.toString());
        // The 100 ticks pass before useon so the placed obsidian is in the world when the
        // resonator is used on it.
        Game.run("place 2 65 2 obsidian", "tick 100", "useon 2 65 2");
        assertTrue(EchoWorld.isEcho(dev().m_9236_()));
        // Seals are set directly to 7 to show that reiniciar resets any count to 0 and that voltar
        // still refuses the exit before the run is done.
        data().m_128405_("seals", 7);
        out = Game.run("/ouvinte voltar", "/ouvinte reiniciar");
        assertTrue(EchoWorld.isEcho(dev().m_9236_()), "no exit before the run is done");
        assertTrue(said(out, tr("message.ouvinte.reset")) && data().m_128451_("seals") == 0, out.toString());
        Game.run("/ouvinte resgatar", "break 2 65 2");
        assertFalse(data().m_128471_("trapped"));
    }

    @Test void silenceCharmAndCrucifix() {
        // The second use falls inside the cooldown the first one started, so the launcher reports
        // it as FAIL.
        List<String> out = Game.run("give silence_charm", "use", "use");
        assertTrue(said(out, tr("message.ouvinte.silenced")) && said(out, "silence_charm: FAIL"), "second use waits the cooldown: " + out);
        assertTrue(data().m_128454_("silencedUntil") > dev().m_9236_().m_46467_());
        Game.run("/ouvinte testar");
        ListenerEntity l = listeners().get(0);
        // Moves 2 blocks along x from the Listener so the held crucifix is in range on the next
        // ticks.
        Game.run(tp(l, 2), "give binding_crucifix", "tick 4");
        assertTrue(l.banishing() || l.m_213877_(), "the held crucifix banishes it");
        Game.run("tick 90");
        assertTrue(l.m_213877_(), "gone after the banish spin and death");
    }

    @Test void scaresNeedTheirPlace() {
        assertTrue(said(Game.run("/ouvinte teto"), tr("command.ouvinte.ceiling_space")));
        assertTrue(said(Game.run("/ouvinte janela"), tr("command.ouvinte.window_space")));
        // These five planks give the ceiling scare its space. The same five are broken afterwards,
        // so later tests start on the bare ground that made teto and janela refuse at first.
        List<String> out = Game.run("place 0 68 0 oak_planks", "place 0 68 2 oak_planks", "place 0 68 1 oak_planks", "place -3 66 0 oak_planks", "place 0 66 -3 oak_planks", "/ouvinte teto ver");
        assertTrue(said(out, tr("command.ouvinte.ceiling_preview")) && listeners().get(0).ceiling(), out.toString());
        Game.run("/ouvinte limpar", "tick 1", "break 0 68 0", "break 0 68 2", "break 0 68 1", "break -3 66 0", "break 0 66 -3");
        out = Game.run("/ouvinte animais");
        // Three animals are expected in this world.
        assertTrue(said(out, tr("command.ouvinte.animals", 3)), out.toString());
        out = Game.run("/ouvinte sons pedras");
        assertTrue(said(out, "ouvinte:cave_stones") && said(out, tr("command.ouvinte.sound")), out.toString());
        assertTrue(said(Game.run("/ouvinte copia"), "[entity] added ouvinte:player_mimic \"Dev\""));
        Game.run("/ouvinte limpar", "tick 1");
        out = Game.run("/ouvinte esconder", "tick 40");
        assertTrue(said(out, tr("message.ouvinte.hide_start")) && said(out, "[actionbar] "), out.toString());
    }

    @Test void theModListOpensTheConfigScreen() {
        Game.run("mods ouvinte");
        assertInstanceOf(com.talvalor.ouvinte.client.OuvinteConfigScreen.class, Minecraft.m_91087_().f_91080_);
        Game.run("click " + tr("config.ouvinte.done"));
    }

    @Test void clientKeysScreenAndFrame() {
        // The option is toggled, checked, then toggled back, so the test leaves it as it found it.
        boolean reduced = ClientOptions.REDUCED.get();
        assertTrue(said(Game.run("key reduce"), tr(reduced ? "message.ouvinte.effects_full" : "message.ouvinte.effects_reduced")));
        assertEquals(!reduced, ClientOptions.REDUCED.get());
        Game.run("key reduce");
        assertTrue(said(Game.run("key configure"), "[screen] open"));
        Game.run("click " + tr("config.ouvinte.done"));
        assertNull(Minecraft.m_91087_().f_91080_, "done closes the screen");
        Game.run("/ouvinte testar", "look 0 0", "tick 1");
        List<String> out = Game.of("frame", Game.run("frame"));
        // The frame line must show a nonzero entity count, a nonzero vertex count and at least two
        // render types, one for the body and one for the eyes layer.
        assertTrue(out.get(0).matches("\\[frame\\] [1-9]\\d* entities drawn, [1-9]\\d* vertices in ([2-9]|\\d\\d+) render types.*"), "body and eyes layer: " + out);
        assertTrue(out.stream().noneMatch(l -> l.contains("failed for ouvinte:listener")), out.toString());
        out = Game.run("/ouvinte musica", "tick 20");
        assertTrue(said(out, "[music] play ouvinte:nightmare_music") && !said(out, "stop ouvinte:nightmare_music"), out.toString());
    }

    @Test void theCreativeTabListsTheModsItemsEachOnce() {
        CreativeModeTab tab = BuiltInRegistries.f_279662_.m_7745_(new ResourceLocation("ouvinte", "ouvinte"));
        assertEquals(tr("itemGroup.ouvinte"), tab.m_40786_().getString());
        assertTrue(tab.m_40787_().m_150930_(Content.RESONATOR.get()), "the resonator is its icon");
        List<ItemStack> stacks = tab.m_261235_();
        List<String> ids = stacks.stream().map(s -> BuiltInRegistries.f_257033_.m_7981_(s.m_41720_()).toString()).toList();
        assertTrue(ids.containsAll(List.of("ouvinte:resonator", "ouvinte:containment_needle", "ouvinte:pulse_lantern", "ouvinte:moonshard")), ids.toString());
        // Stacks are compared by item plus m_41783_, so two stacks of one item that differ there
        // still count as distinct.
        assertEquals(stacks.size(), stacks.stream().map(s -> s.m_41720_() + " " + s.m_41783_()).distinct().count(), "the creative screen refuses a stack listed twice: " + ids);
    }

    @Test void aFriendTakesTheHostsBodyUntilAListenerComesOut() {
        List<String> out = Game.run("join Bob", "/ouvinte em Bob possuir Bob");
        assertTrue(said(out, tr("command.ouvinte.friend")), out.toString());
        // Ten ticks into the possession, the HUD text is shown and the use key is cancelled on the
        // client.
        out = Game.run("/ouvinte em Bob possuir Dev", "tick 10", "frame", "use");
        assertTrue(said(out, "[actionbar] Algo tomou o seu corpo...") && said(out, "HUD text [ELE ESTÁ USANDO O SEU CORPO]") && said(out, "[use] key cancelled by the client"), out.toString());
        // After 180 more ticks a Listener comes out and control returns, so use is no longer
        // cancelled.
        out = Game.run("tick 180", "use");
        assertTrue(said(out, "[entity] added ouvinte:listener") && said(out, "[actionbar] Você recuperou o controle do seu corpo.") && !said(out, "key cancelled"), out.toString());
        Game.run("/ouvinte limpar", "tick 1");
    }

    @Test void cabanaBuildsJuliosCabinOnNaturalGroundOnly() {
        List<String> out = Game.run("tp 5000.5 65 -5000.5", "/ouvinte cabana");
        // tr with three empty arguments, stripped, leaves the fixed text of the cabin message,
        // which picks its chat line.
        String told = Game.of("chat", out).stream().filter(l -> l.contains(tr("command.ouvinte.cabin", "", "", "").strip())).findFirst().orElseThrow(() -> new AssertionError(out));
        // Every character except digits, minus signs and spaces is removed, and the rest is split
        // into the told x, y and z.
        int[] p = Arrays.stream(told.replaceAll("[^-\\d ]", "").trim().split(" +")).mapToInt(Integer::parseInt).toArray();
        // Largest axis distance from the block the player stands in; tp to 5000.5, -5000.5 puts it
        // at block 5000, -5001. A cabin told at x 5020 must give 20, inside 16 to 40.
        int away = Math.max(Math.abs(p[0] - 5000), Math.abs(p[2] + 5001));
        assertTrue(away >= 16 && away <= 40, told);
        // The told place is the top of the centre column, above the roof: the floor is 5 below it.
        assertTrue(dev().m_9236_().m_8055_(new BlockPos(p[0], p[1] - 5, p[2])).m_60713_(Blocks.f_50741_), "spruce floor under " + told);
        // Two blocks west of the centre, one above the floor level.
        assertTrue(dev().m_9236_().m_8055_(new BlockPos(p[0] - 2, p[1] - 4, p[2])).m_60713_(Blocks.f_50091_), "crafting table west of the centre");
        // The Echo has no natural ground, so cabana must refuse there with cabin_space.
        assertTrue(said(Game.run("/ouvinte dimensao", "/ouvinte cabana"), tr("command.ouvinte.cabin_space")), "the Echo has no natural ground");
    }
}
