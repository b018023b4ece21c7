/*
 * Checks the decision functions by calling them with plain numbers and flags at the values where
 * each outcome flips, so a changed threshold fails here before it reaches play. The posture tests
 * thread a State through repeated step calls to count how many consecutive frames a switch needs.
 */
package com.talvalor.ouvinte;

import static org.junit.jupiter.api.Assertions.*;

import com.talvalor.ouvinte.expansion.RedRules;
import com.talvalor.ouvinte.infection.InfectionRules;
import host.Game;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.StainedGlassPaneBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import org.junit.jupiter.api.Test;

/** The pure rules the Listener, quest, red expansion and infection jobs decide with, at their branches and boundaries. */
class RulesTest {
    /**
     * Tolerance for double comparisons: results such as 1.16 or 0.308 must match to nine decimals.
     */
    private static final double E = 1e-9;
    /**
     * Feeds each returned State into the next step with the same inputs, so the result shows
     * whether a switch has happened after exactly that many consecutive calls.
     */
    private static PostureRules.State run(PostureRules.State s, int calls, boolean standHere, boolean standAhead, boolean crawlHere, boolean crawlAhead, boolean moving) {
        for (int i = 0; i < calls; i++) s = PostureRules.step(s, standHere, standAhead, crawlHere, crawlAhead, moving);
        return s;
    }
    /**
     * Resolves a block id in the minecraft namespace through BuiltInRegistries and asks
     * BreakPolicy.allows about the value it yields.
     */
    private static boolean breaks(String id) { return BreakPolicy.allows(BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation("minecraft", id)).m_49966_()); }

    /**
     * Checked points: distance stays at 10000 up to tick 20, is 7500 at tick 110 and reaches 0 at
     * 200. Tick 110 is halfway from 20 to 200, yet only a quarter of the gap has closed, so the
     * approach starts slow and speeds up.
     */
    @Test void approachHoldsThenClosesAndFootstepsQuicken() {
        assertEquals(10000, ApproachRules.distance(-5));
        assertEquals(10000, ApproachRules.distance(20), "held for the first 20 ticks");
        assertEquals(7500, ApproachRules.distance(110));
        assertEquals(111, ApproachRules.distance(199), "still short of the player one tick before the end");
        assertEquals(0, ApproachRules.distance(200));
        // The tick-by-tick check stops any change to the curve from making the approach step back
        // between the sampled points.
        for (int t = 1; t <= 200; t++) assertTrue(ApproachRules.distance(t) <= ApproachRules.distance(t - 1), "never backs off at " + t);
        // Footstep gaps shrink from 20 ticks at the start to a floor of 4, first reached at tick
        // 192 and kept for any later tick.
        assertEquals(20, ApproachRules.footstepInterval(-30));
        assertEquals(10, ApproachRules.footstepInterval(120));
        assertEquals(5, ApproachRules.footstepInterval(191));
        assertEquals(4, ApproachRules.footstepInterval(192));
        assertEquals(4, ApproachRules.footstepInterval(100000));
    }

    @Test void breakPolicyAllowsGlassAndWoodenDoorsOnly() {
        // The returned value is discarded; the call runs before any registry lookup below.
        Game.get();
        for (String id : new String[] {"glass", "tinted_glass", "red_stained_glass", "glass_pane", "oak_door", "crimson_door", "oak_trapdoor", "spruce_trapdoor"})
            assertTrue(breaks(id), id);
        for (String id : new String[] {"iron_door", "iron_trapdoor", "stone", "dark_oak_stairs"}) assertFalse(breaks(id), id);
        // A pane built directly, never looked up by id, must also pass, which a check on
        // registered ids alone would miss.
        assertTrue(BreakPolicy.allows(new StainedGlassPaneBlock(BlockBehaviour.Properties.m_284310_()).m_49966_()));
    }

    /**
     * With the last flag false it drops whatever the other arguments are. Otherwise it needs at
     * least 16 ticks, the fifth flag set (target visible), a third argument of at least -0.5, and
     * a second argument under a reach that depends on the rest.
     */
    @Test void ceilingDropNeedsDelaySightAndReach() {
        assertTrue(CeilingRules.drops(0, 50, -10, false, false, false), "no roof: always drops");
        assertFalse(CeilingRules.drops(15, 1, 1, true, true, true), "too early");
        assertTrue(CeilingRules.drops(16, 1, 1, false, true, true));
        assertFalse(CeilingRules.drops(100, 1, 1, true, false, true), "target not visible");
        assertTrue(CeilingRules.drops(16, 1, -.5, false, true, true));
        assertFalse(CeilingRules.drops(16, 1, -.51, false, true, true), "target above the ceiling");
        // Unwatched and before tick 70, the reach is 3.2 and exclusive: 3.19 drops, 3.2 does not.
        assertTrue(CeilingRules.drops(16, 3.19, 1, false, true, true));
        assertFalse(CeilingRules.drops(16, 3.2, 1, false, true, true));
        // Watching widens the reach to 9 even at tick 16. Without watching, tick 70 lifts the
        // reach to 6, while tick 69 still refuses 5.
        assertTrue(CeilingRules.drops(16, 8.99, 1, true, true, true), "watched widens to 9");
        assertFalse(CeilingRules.drops(16, 9, 1, true, true, true));
        assertFalse(CeilingRules.drops(69, 5, 1, false, true, true));
        assertTrue(CeilingRules.drops(70, 5.99, 1, false, true, true), "after 70 ticks reach is 6");
        assertFalse(CeilingRules.drops(70, 6, 1, false, true, true));
    }

    /**
     * Outcome takes two counters, a seen flag and a distance. Seen at under 18 is FOUND and is
     * checked before escape, so it wins even at 900/900. Otherwise, 240 on both counters or 900 on
     * the first alone gives ESCAPED; 239/899 and 899/239 keep searching.
     */
    @Test void hideAndSeekRoundEnds() {
        assertEquals(HideAndSeekRules.FOUND, HideAndSeekRules.outcome(900, 900, true, 17.9), "found beats escaped");
        assertEquals(HideAndSeekRules.SEARCHING, HideAndSeekRules.outcome(0, 0, true, 18));
        assertEquals(HideAndSeekRules.SEARCHING, HideAndSeekRules.outcome(0, 0, false, 1), "unseen is not found");
        assertEquals(HideAndSeekRules.ESCAPED, HideAndSeekRules.outcome(240, 240, true, 18));
        assertEquals(HideAndSeekRules.SEARCHING, HideAndSeekRules.outcome(239, 899, false, 30));
        assertEquals(HideAndSeekRules.SEARCHING, HideAndSeekRules.outcome(899, 239, false, 30));
        assertEquals(HideAndSeekRules.ESCAPED, HideAndSeekRules.outcome(900, 0, false, 30));
    }

    /**
     * Pressure rises by 1 when the flag is true and falls by 2 when it is false, within 0 to 600.
     * The stored value is clamped first, so 5000 becomes 600 and then 598, and -50 becomes 0 and
     * then 1.
     */
    @Test void huntPressureAndSpeedsStayInRange() {
        assertEquals(6, HuntRules.pressure(5, true));
        assertEquals(3, HuntRules.pressure(5, false));
        assertEquals(0, HuntRules.pressure(1, false));
        assertEquals(600, HuntRules.pressure(600, true));
        assertEquals(598, HuntRules.pressure(5000, false), "stored value clamped before stepping");
        assertEquals(1, HuntRules.pressure(-50, true));
        // Pursuit runs from 1.0 to 1.32, with 1.16 at pressure 300, midway. Corridor speed runs
        // from 0.36 to 0.43, and both clamp pressure that is out of range.
        assertEquals(1.0, HuntRules.pursuitMultiplier(-10), E);
        assertEquals(1.16, HuntRules.pursuitMultiplier(300), E);
        assertEquals(1.32, HuntRules.pursuitMultiplier(9000), E);
        assertEquals(0.36, HuntRules.corridorSpeed(-1), E);
        assertEquals(0.43, HuntRules.corridorSpeed(601), E);
    }

    /**
     * State holds crawling, blocked ticks and clear ticks. The step flags are, as these cases use
     * them: stand here, stand ahead, crawl here, crawl ahead and moving.
     */
    @Test void postureSwitchesWithHysteresis() {
        PostureRules.State standing = new PostureRules.State(false, 0, 0), crawling = new PostureRules.State(true, 0, 0);
        // If standing does not fit here but crawling does, one call switches, with no count.
        assertTrue(PostureRules.step(standing, false, false, true, true, false).crawling(), "only crawling fits here: at once");
        // Moving into a passage too low to stand in takes 4 consecutive calls; after 3 the player
        // is still standing.
        assertFalse(run(standing, 3, true, false, true, true, true).crawling());
        assertTrue(run(standing, 4, true, false, true, true, true).crawling(), "4 moving calls facing a low passage");
        // A stationary call zeroes the blocked count, so stopping restarts the 4-call wait.
        assertEquals(0, PostureRules.step(new PostureRules.State(false, 3, 0), true, false, true, true, false).blockedTicks(), "standing still resets");
        // Getting up is slower: 9 clear calls keep crawling, and the 10th stands with clearTicks
        // at 10.
        assertTrue(run(crawling, 9, true, true, true, true, true).crawling());
        PostureRules.State up = run(crawling, 10, true, true, true, true, true);
        assertFalse(up.crawling(), "10 clear calls stand up");
        assertEquals(10, up.clearTicks());
        // Either a low passage ahead or no room to stand here zeroes clearTicks, even one call
        // short of standing.
        assertEquals(0, PostureRules.step(new PostureRules.State(true, 0, 9), true, false, true, true, true).clearTicks(), "low passage ahead resets");
        assertEquals(0, PostureRules.step(new PostureRules.State(true, 0, 9), false, true, true, true, true).clearTicks(), "no room here resets");
    }

    @Test void postureBlendStepsAndSmooths() {
        // approach moves by at most the step toward the target and never past it.
        assertEquals(0.25f, PostureRules.approach(0, 1, 0.25f), 1e-6);
        assertEquals(0.6f, PostureRules.approach(0.5f, 0.6f, 0.25f), 1e-6, "stops at the target");
        assertEquals(0.75f, PostureRules.approach(1, 0, 0.25f), 1e-6);
        // smooth clamps its input to 0..1. An input of 0.25 gives 3(0.25)^2 - 2(0.25)^3 = 0.1875 -
        // 0.03125 = 0.15625, and 0.5 stays at 0.5.
        assertEquals(0f, PostureRules.smooth(-2), 1e-6);
        assertEquals(0.15625f, PostureRules.smooth(0.25f), 1e-6);
        assertEquals(0.5f, PostureRules.smooth(0.5f), 1e-6);
        assertEquals(1f, PostureRules.smooth(3), 1e-6);
    }

    /**
     * Records live in the low five bits, so 31 means all five. ESCAPED_FLAG and CHASE_FLAG sit
     * outside those bits and must be neither counted nor kept by collect.
     */
    @Test void questMaskIgnoresFlagBits() {
        int flags = QuestRules.ESCAPED_FLAG | QuestRules.CHASE_FLAG;
        assertEquals(0, QuestRules.count(flags));
        assertEquals(5, QuestRules.count(31 | flags));
        assertEquals(0b10101, QuestRules.collect(0b10001 | flags, 2), "sets the record, drops flags");
        assertEquals(0b1, QuestRules.collect(0b1, 0), "collecting twice changes nothing");
        // Indexes outside 0..4 throw instead of touching a flag bit.
        assertThrows(IllegalArgumentException.class, () -> QuestRules.collect(0, -1));
        assertThrows(IllegalArgumentException.class, () -> QuestRules.collect(0, 5));
        assertFalse(QuestRules.all(30 | flags));
        assertTrue(QuestRules.all(31 | QuestRules.CHASE_FLAG));
        // Exit needs all five records and the second argument true; either one alone is refused.
        assertFalse(QuestRules.canExit(31, false));
        assertFalse(QuestRules.canExit(15, true));
        assertTrue(QuestRules.canExit(31, true));
        // Encounter time shortens as records are collected: 55 with none, 30 with three, and five
        // records hit a floor of 18. Flags alone change nothing.
        assertEquals(55, QuestRules.encounterSeconds(55, flags));
        assertEquals(30, QuestRules.encounterSeconds(55, 0b111));
        assertEquals(18, QuestRules.encounterSeconds(55, 31), "raised to 18");
        assertEquals(1.425, QuestRules.aggression(31 | flags), E);
    }

    /**
     * Forty seeds, negative ones included, must each yield a valid order, and the same seed must
     * give the same order twice.
     */
    @Test void redSealOrderIsSeededPermutationFollowedStrictly() {
        for (long seed = -20; seed < 20; seed++) assertTrue(RedRules.validOrder(RedRules.order(seed)), "seed " + seed);
        assertArrayEquals(RedRules.order(1234L), RedRules.order(1234L));
        // A valid order has exactly five entries and holds each of 0..4 once. A wrong length, a
        // duplicate or a value out of range is refused.
        assertFalse(RedRules.validOrder(new int[] {0, 1, 2, 3}));
        assertFalse(RedRules.validOrder(new int[] {0, 1, 2, 3, 3}));
        assertFalse(RedRules.validOrder(new int[] {0, 1, 2, 3, 5}));
        assertFalse(RedRules.validOrder(new int[] {-1, 1, 2, 3, 4}));
        // nextStep advances only when the used seal equals order[step]. At step 0, seal 3 matches
        // and gives 1; at step 1 the expected seal is 0, so seal 3 leaves the step at 1.
        int[] order = {3, 0, 4, 1, 2};
        assertEquals(1, RedRules.nextStep(0, 3, order));
        assertEquals(1, RedRules.nextStep(1, 3, order), "wrong seal leaves the step");
        assertEquals(5, RedRules.nextStep(4, 2, order));
        // Step 5 means finished and stays 5, and -1 stays -1. An invalid order never advances,
        // even on a matching seal.
        assertEquals(5, RedRules.nextStep(5, 2, order), "finished stays finished");
        assertEquals(-1, RedRules.nextStep(-1, 3, order));
        assertEquals(0, RedRules.nextStep(0, 3, new int[] {3, 3, 4, 1, 2}), "bad order never advances");
    }

    @Test void redProgressChanceAndMaze() {
        // Checked points: with the flag true, 10 drops by 2 to 8, and 1 floors at 0. With the flag
        // false and a second argument of 2, the value rises by 1 to 11, while 1 or 0 leave 75 and
        // 45 as they are.
        assertEquals(8, RedRules.finalProgress(10, 2, true));
        assertEquals(11, RedRules.finalProgress(10, 2, false));
        assertEquals(75, RedRules.finalProgress(75, 1, false));
        assertEquals(45, RedRules.finalProgress(45, 0, false));
        assertEquals(0, RedRules.finalProgress(1, 2, true));
        // The values fit base × (1 + 0.18 × misses), with misses clamped to 0..8 and the raised
        // result capped at 0.35. For example, 0.2 with 3 misses gives 0.308, and 0.1 with 50
        // misses counts as 8 and gives 0.1 × 2.44 = 0.244.
        assertEquals(0.0, RedRules.chance(0.0, 5), E);
        assertEquals(0.2, RedRules.chance(0.2, -3), E);
        assertEquals(0.308, RedRules.chance(0.2, 3), E);
        assertEquals(0.35, RedRules.chance(0.2, 8), E);
        assertEquals(0.244, RedRules.chance(0.1, 50), E, "misses count up to 8");
        assertEquals(0.5, RedRules.chance(0.5, 5), E, "no raise at or above 0.35");
        // A base above 1 is clamped to 1.
        assertEquals(1.0, RedRules.chance(3.0, 0), E);
        // The room spans -55..55 on both axes, inclusive. 56 is outside, and any point outside
        // counts as wall.
        assertTrue(RedRules.room(55, -55));
        assertFalse(RedRules.room(56, 0));
        assertTrue(RedRules.wall(0, -56), "outside the room is wall");
        assertFalse(RedRules.wall(0, 0));
        // The walls checked here run along x or z at ±8 and 24, with three-block gaps at -1..1.
        // The corner (8,8), where two walls meet, stays solid.
        assertTrue(RedRules.wall(8, 8), "cell corner");
        for (int z = -1; z <= 1; z++) { assertFalse(RedRules.wall(8, z), "gap z=" + z); assertFalse(RedRules.wall(z, -8), "gap x=" + z); }
        assertTrue(RedRules.wall(8, 2));
        assertTrue(RedRules.wall(-8, -2));
        assertTrue(RedRules.wall(2, 24));
    }

    @Test void infectionSpreadStageAndPhase() {
        // Severity is clamped to 0..100, and 1800 gives 50.
        assertEquals(0, InfectionRules.severity(-5));
        assertEquals(50, InfectionRules.severity(1800));
        assertEquals(100, InfectionRules.severity(100000));
        // For a first argument of 40, the budget is 80 with 9 sealed, 160 with 3, and 320 with 2
        // or fewer, negatives included; from 10 sealed on it is 0. A first argument of 0 gives 0,
        // 1 is raised to 16, and 1000 is held at 768.
        assertEquals(0, InfectionRules.spreadBudget(0, 0));
        assertEquals(0, InfectionRules.spreadBudget(40, 10), "ten sealed stops spread");
        assertEquals(80, InfectionRules.spreadBudget(40, 9));
        assertEquals(320, InfectionRules.spreadBudget(40, 2));
        assertEquals(160, InfectionRules.spreadBudget(40, 3));
        assertEquals(320, InfectionRules.spreadBudget(40, -3));
        assertEquals(16, InfectionRules.spreadBudget(1, 0));
        assertEquals(768, InfectionRules.spreadBudget(1000, 0));
        // The flag forces stage 3. Otherwise stage 1 starts at 500 and stage 2 at 1800.
        assertEquals(3, InfectionRules.stage(0, true));
        assertEquals(2, InfectionRules.stage(1800, false));
        assertEquals(1, InfectionRules.stage(1799, false));
        assertEquals(1, InfectionRules.stage(500, false));
        assertEquals(0, InfectionRules.stage(499, false));
        // Phase rises as the first argument falls against the second: with 300, the value 250
        // gives 1, 150 gives 2 and 90 gives 3.
        assertEquals(1, InfectionRules.phase(250, 300));
        assertEquals(2, InfectionRules.phase(150, 300));
        assertEquals(3, InfectionRules.phase(90, 300));
        // pulseHits is true in a band around the radius: with radius 4, distances 3 and 5.5 hit
        // while 2.3 and 5.7 miss. Cover blocks the hit even at the radius itself.
        assertTrue(InfectionRules.pulseHits(3, 4, false));
        assertTrue(InfectionRules.pulseHits(5.5, 4, false));
        assertFalse(InfectionRules.pulseHits(5.7, 4, false));
        assertFalse(InfectionRules.pulseHits(2.3, 4, false));
        assertFalse(InfectionRules.pulseHits(4, 4, true), "cover blocks");
    }
}
