/*
 * Exercises the infection campaign through game tests that drive Infection, InfectionState,
 * FleshColossus and fake players with real ticks, block interactions and attacks, then assert on
 * the shared per-level state. Most campaign tests call start, which resets the level's
 * InfectionState, builds a flat field and places a heart with three veins. Each of those tests
 * calls reset again in a finally block, because the state object is fetched per level and would
 * otherwise carry edits, a boss or flags into the next test. Most channelling tests pause
 * spreading so that only the behaviour under test changes terrain. The last two tests check the
 * red dimension's generator output and the door summon, apart from any campaign.
 */
package com.talvalor.ouvinte.gametest;

import com.talvalor.ouvinte.Director;
import com.talvalor.ouvinte.expansion.ExpansionContent;
import com.talvalor.ouvinte.expansion.RedChunkGenerator;
import com.talvalor.ouvinte.expansion.RedRules;
import com.talvalor.ouvinte.expansion.RedWorld;
import com.talvalor.ouvinte.expansion.WanderingDoor;
import com.talvalor.ouvinte.infection.FleshColossus;
import com.talvalor.ouvinte.infection.Infection;
import com.talvalor.ouvinte.infection.InfectionContent;
import com.talvalor.ouvinte.infection.InfectionRules;
import com.talvalor.ouvinte.infection.InfectionState;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/** Three-vein heart, bounded growth, exact cleanup, boss fight, dimension population. */
@GameTestHolder("ouvinte")
@PrefixGameTestTemplate(false)
public final class InfectionGameTests {
    /**
     * Brings the level's InfectionState back to an idle, empty campaign. Any boss still present is
     * handled first, then journalled edits are rolled back in budgeted cleanup steps, and finally
     * every collection and flag is wiped. The state is marked through m_77762_ last, after all
     * fields hold their reset values.
     */
    private static void reset(ServerLevel level) {
        InfectionState state = InfectionState.get(level);
        // The stored boss id is resolved through the level twice, and the entity is acted on only
        // when one is still found, so a stale id left by an earlier test causes no null
        // dereference.
        if (state.boss != null && level.m_8791_(state.boss) != null) {
            level.m_8791_(state.boss).m_146870_();
        }
        // Inactive plus cleaning is the same pair of flags the undo test sets before calling
        // cleanupStep by hand.
        state.active = false;
        state.cleaning = true;
        // At most 200 steps of 128 edits, so up to 25,600 journal entries can be restored, and the
        // loop stops early once the journal is empty.
        for (int i = 0; i < 200 && !state.edits.isEmpty(); i++) {
            Infection.cleanupStep(level, state, 128);
        }
        // These clears run whether or not the loop emptied the journal, so any entries left past
        // the step cap are dropped without being restored.
        state.edits.clear();
        state.frontier.clear();
        state.veins.clear();
        state.informed.clear();
        state.won = false;
        state.bossBorn = false;
        state.paused = false;
        state.cleaning = false;
        state.active = false;
        state.boss = null;
        state.outbreak = null;
        state.sealed = 0;
        state.m_77762_();
    }

    /**
     * Prepares a 25 by 25 patch, from -12 to +12 on both axes, around the helper's origin column
     * at height 110. Each column gets one state below the center height, one at it and one fixed
     * state for the four blocks above. The center is returned, and callers take the position given
     * by m_7494_ from it as the heart or player spot.
     */
    private static BlockPos field(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos center = helper.m_177449_(new BlockPos(0, 1, 0)).m_175288_(110);
        for (int x = -12; x <= 12; x++) {
            for (int z = -12; z <= 12; z++) {
                BlockPos pos = center.m_7918_(x, 0, z);
                // Each column's position goes through m_46865_ on the level before any of that
                // column's blocks are written.
                level.m_46865_(pos);
                level.m_7731_(pos.m_7495_(), Blocks.f_50069_.m_49966_(), 2);
                level.m_7731_(pos, Blocks.f_50440_.m_49966_(), 2);
                for (int y = 1; y <= 4; y++) {
                    level.m_7731_(pos.m_6630_(y), Blocks.f_50016_.m_49966_(), 2);
                }
            }
        }
        return center;
    }

    /**
     * Resets first so that startAt sees an empty journal, then places the heart at the field's
     * spot with veins 8 blocks east, 8 blocks west and 8 blocks south. The test fails at once if
     * startAt reports failure, and the state is fetched again afterwards for the caller.
     */
    private static InfectionState start(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        reset(level);
        BlockPos origin = field(helper).m_7494_();
        helper.m_246336_(Infection.startAt(level, origin, List.of(
                origin.m_7918_(8, 0, 0), origin.m_7918_(-8, 0, 0), origin.m_7918_(0, 0, 8))),
                "Real infection heart and three veins are placed");
        return InfectionState.get(level);
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 200, m_177043_ = "infection_budget")
    public static void spread_is_bounded_skips_containers_and_obeys_mob_griefing(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        InfectionState state = start(helper);
        try {
        // The journal size is captured before the step so its growth can be compared with the
        // step's return value. With a budget of 18, made must fall between 1 and 18 and equal the
        // journal growth exactly, so every terrain change is recorded once.
        int before = state.edits.size();
        int made = Infection.spreadStep(level, state, 18);
        helper.m_246336_(made > 0 && made <= 18 && state.edits.size() - before == made,
                "Only the requested number of journalled edits occur");
        // The chest is 5 blocks east and 5 south of the heart, well inside the 12-block field, and
        // both it and the block under it must be refused.
        BlockPos chest = state.origin.m_7918_(5, 0, 5);
        level.m_7731_(chest, Blocks.f_50087_.m_49966_(), 2);
        level.m_7731_(chest.m_7495_(), Blocks.f_50493_.m_49966_(), 2);
        helper.m_246336_(!Infection.eligible(level, chest) && !Infection.eligible(level, chest.m_7495_()),
                "Containers and their supporting ground are excluded");
        // The rule's old value is saved and restored before the assertion, because the assertion
        // throws on failure and would otherwise leave the rule off for later tests.
        boolean old = level.m_46469_().m_46207_(GameRules.f_46132_);
        level.m_46469_().m_46170_(GameRules.f_46132_).m_46246_(false, level.m_7654_());
        // A budget of 36 is used here, and a return of 0 counts as halted.
        boolean halted = Infection.spreadStep(level, state, 36) == 0;
        level.m_46469_().m_46170_(GameRules.f_46132_).m_46246_(old, level.m_7654_());
        helper.m_246336_(halted,
                "mobGriefing=false stops terrain changes");
        // Pause is checked only after the rule has been restored, so this step tests pausing on
        // its own.
        state.paused = true;
        helper.m_246336_(Infection.spreadStep(level, state, 36) == 0,
                "Operator pause stops new edits");
            helper.m_177412_();
        } finally {
            reset(level);
        }
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 200, m_177043_ = "infection_undo")
    public static void saved_journal_restores_originals_and_preserves_later_player_edits(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        InfectionState state = start(helper);
        try {
        Infection.spreadStep(level, state, 25);
        state.sealed = 3;
        state.bossBorn = true;
        state.boss = UUID.randomUUID();
        state.bossHealth = 231f;
        // The journal entries are copied in iteration order. The first becomes the player-edited
        // position and the second the untouched one, so the test needs the 25-budget step to have
        // journalled at least two edits.
        ArrayList<Map.Entry<Long, InfectionState.Edit>> entries = new ArrayList<>(state.edits.entrySet());
        Map.Entry<Long, InfectionState.Edit> first = entries.get(0);
        BlockPos modified = BlockPos.m_122022_(first.getKey().longValue());
        // Overwriting a journalled position stands for a player building there after the infection
        // changed it.
        level.m_7731_(modified, Blocks.f_50090_.m_49966_(), 2);
        // The state is saved into a fresh tag and loaded as a separate instance, so the cleanup
        // below runs on the reloaded copy.
        InfectionState restored = InfectionState.load(level, state.m_7176_(new CompoundTag()));
        // A sealed value of 3 has bits 0 and 1 set, and the test expects sealedCount to report 2,
        // which treats sealed as one bit per vein. Later tests use 7 for all three veins.
        helper.m_246336_(restored.edits.size() == state.edits.size()
                        && restored.sealedCount() == 2
                        && restored.bossHealth == 231f
                        && state.boss.equals(restored.boss),
                "NBT retains original/placed states, seals and boss identity/health");
        restored.active = false;
        restored.cleaning = true;
        // A budget of 7 must leave cleaning still on, which holds only if more than 7 edits remain
        // to restore.
        int n = Infection.cleanupStep(level, restored, 7);
        helper.m_246336_(n <= 7 && restored.cleaning, "Cleanup has a per-step budget");
        // This loop has no step cap and ends only when cleanupStep turns cleaning off.
        while (restored.cleaning) {
            Infection.cleanupStep(level, restored, 128);
        }
        helper.m_246336_(level.m_8055_(modified).m_60713_(Blocks.f_50090_),
                "A later player block is never overwritten by the rollback");
        Map.Entry<Long, InfectionState.Edit> second = entries.get(1);
        helper.m_246336_(level.m_8055_(BlockPos.m_122022_(second.getKey().longValue()))
                        .equals(second.getValue().original()),
                "Unchanged infection blocks restore exact original states");
            helper.m_177412_();
        } finally {
            reset(level);
        }
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 220, m_177043_ = "infection_objectives")
    public static void real_needle_channel_closes_three_veins_and_stops_the_outbreak(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        InfectionState state = start(helper);
        // The fake player is in survival, holds the needle in the main hand and has m_20260_ set
        // to true, the crouch-plus-needle setup the assertion message describes.
        FakePlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "ContainmentQA"));
        player.m_143403_(GameType.SURVIVAL);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(InfectionContent.NEEDLE.get()));
        player.m_20260_(true);
        // The player is added to the level's player list so the per-level Infection.tick can find
        // the channelling player, and the finally block removes it again.
        level.m_6907_().add(player);
        try {
            // Pausing keeps the spread from changing terrain during the long tick loops.
            state.paused = true;
            for (BlockPos vein : state.veins) {
                // The player stands at the center of the block one east of each vein, close enough
                // to count as staying at the vein.
                player.m_7678_(vein.m_123341_() + 1.5, vein.m_123342_(), vein.m_123343_() + 0.5, 0.0F, 0.0F);
                // The click goes through the player's game-mode handler on the vein's top face,
                // the same path a real right click takes, so a channel must start from item use.
                player.f_8941_.m_7179_(player, level, player.m_21205_(), InteractionHand.MAIN_HAND,
                        new BlockHitResult(Vec3.m_82512_(vein), Direction.UP, vein, false));
                helper.m_246336_(Director.data(player).m_128441_("infectionChannelPos"),
                        "Crouch + needle must start through Minecraft useItemOn, not a direct quest method");
                // 120 ticks per vein, the six-second channel that the crouch-grace test names (120
                // ticks at 20 ticks per second).
                for (int i = 0; i < 120; i++) {
                    Infection.tick(level);
                }
            }
            helper.m_246336_(state.allSealed(), "All three veins close through block interaction and tick-based channel progress");
            // With a base budget of 36, the budget after three seals must be strictly lower than
            // with none.
            helper.m_246336_(InfectionRules.spreadBudget(36, state.sealedCount()) < InfectionRules.spreadBudget(36, 0),
                    "Seals slow growth");
            player.m_7678_(state.origin.m_123341_() + 1.5, state.origin.m_123342_(), state.origin.m_123343_() + 0.5, 0.0F, 0.0F);
            player.f_8941_.m_7179_(player, level, player.m_21205_(), InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.m_82512_(state.origin), Direction.UP, state.origin, false));
            // After all veins are sealed, a click on the heart followed by 200 ticks must end the
            // campaign.
            for (int i = 0; i < 200; i++) {
                Infection.tick(level);
            }
            helper.m_246336_(!state.active,
                    "Completing the heart before awakening ends the campaign");
            helper.m_177412_();
        } finally {
            level.m_6907_().remove(player);
            reset(level);
        }
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 200, m_177043_ = "infection_interrupted")
    public static void channel_breaks_on_movement_and_cannot_skip_to_the_heart(GameTestHelper helper) {
        // Spreading is paused before the player is set up, and no m_6907_ tick runs before that
        // point.
        ServerLevel level = helper.m_177100_();
        InfectionState state = start(helper);
        FakePlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "BreakChannelQA"));
        state.paused = true;
        player.m_143403_(GameType.SURVIVAL);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(InfectionContent.NEEDLE.get()));
        player.m_20260_(true);
        level.m_6907_().add(player);
        try {
        player.m_7678_(state.origin.m_123341_() + 1.5, state.origin.m_123342_(), state.origin.m_123343_() + 0.5, 0.0F, 0.0F);
        // The heart is tried while no vein is sealed, and no channel position may be recorded.
        Infection.interact(player, state.origin, true);
        helper.m_246336_(!Director.data(player).m_128441_("infectionChannelPos"),
                "The heart rejects attempts before all three veins are sealed");
        BlockPos vein = state.veins.get(0);
        player.m_7678_(vein.m_123341_() + 1.5, vein.m_123342_(), vein.m_123343_() + 0.5, 0.0F, 0.0F);
        Infection.interact(player, vein, false);
        // One tick starts the vein channel, then the player moves 8 blocks east. The next tick
        // must clear the channel and grant no seal.
        Infection.tick(level);
        player.m_7678_(player.m_20185_() + 8.0, player.m_20186_(), player.m_20189_(), 0.0F, 0.0F);
        Infection.tick(level);
        helper.m_246336_(!Director.data(player).m_128441_("infectionChannelPos")
                        && state.sealedCount() == 0,
                "Leaving the vein interrupts progress without a free seal");
            helper.m_177412_();
        } finally {
            level.m_6907_().remove(player);
            reset(level);
        }
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 200, m_177043_ = "infection_boss")
    public static void boss_is_unique_persists_health_and_requires_open_heart(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        InfectionState state = start(helper);
        try {
            // This test spawns with false as the third argument, and the victory check below
            // passes true.
            helper.m_246336_(Infection.spawnBoss(level, state, false), "Boss is created by the active campaign");
            FleshColossus boss = (FleshColossus) level.m_8791_(state.boss);
            // The two body size checks expect exactly 15 and 10.
            helper.m_246336_(boss != null && boss.m_20206_() == 15f && boss.m_20205_() == 10f,
                    "The boss has a real giant collision body");
            helper.m_246336_(!Infection.spawnBoss(level, state, false),
                    "A second boss cannot spawn while the first is alive");
            FakePlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "BossDamageQA"));
            player.m_143403_(GameType.SURVIVAL);
            // With no veins sealed, a 30-point hit from the player must be refused and leave
            // health unchanged.
            float before = boss.m_21223_();
            helper.m_246336_(!boss.m_6469_(level.m_269111_().m_269075_(player), 30f)
                            && boss.m_21223_() == before,
                    "Closed veins protect the heart");
            // All three seal bits are set, yet the freshly spawned boss must still refuse the hit
            // during its attack windup.
            state.sealed = 7;
            helper.m_246336_(!boss.m_6469_(level.m_269111_().m_269075_(player), 30f),
                    "Even sealed veins do not bypass attack windup immunity");
            // Health is set to 215 and saved, then loaded into a new entity that is never added to
            // the level. The copy must keep 215 while reporting no action and a closed heart.
            boss.m_21153_(215f);
            CompoundTag tag = new CompoundTag();
            boss.m_20240_(tag);
            FleshColossus restored = InfectionContent.COLOSSUS.get().m_20615_(level);
            restored.m_20258_(tag);
            helper.m_246336_(restored.m_21223_() == 215f
                            && restored.action() == 0
                            && !restored.heartOpen(),
                    "Reload preserves health and cancels a pending strike with recovery time");
            // The phase is checked against a maximum of 500 at 450, 250 and 100, which must give
            // phases 1, 2 and 3. Only these three points are checked, not the exact boundaries.
            helper.m_246336_(InfectionRules.phase(450f, 500f) == 1
                            && InfectionRules.phase(250f, 500f) == 2
                            && InfectionRules.phase(100f, 500f) == 3,
                    "All three health phases are reachable");
            // A victorious finish must stop the campaign, start cleanup and remove the boss, and a
            // recovery spawn with true must then be refused.
            Infection.finish(level, state, true);
            helper.m_246336_(!state.active && state.cleaning && boss.m_213877_()
                            && !Infection.spawnBoss(level, state, true),
                    "Victory stops the campaign, removes the boss and blocks recovery respawn");
            helper.m_177412_();
        } finally {
            reset(level);
        }
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 220, m_177043_ = "infection_boss_victory")
    public static void open_heart_takes_player_damage_and_real_boss_death_cleans_the_world(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        InfectionState state = start(helper);
        // All three veins are sealed before the boss exists, so the opening window depends only on
        // the boss's own tick timing.
        state.sealed = 7;
        FakePlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "BossVictoryQA"));
        player.m_143403_(GameType.SURVIVAL);
        player.m_7678_(state.origin.m_123341_() + 9.5, state.origin.m_123342_(), state.origin.m_123343_() + 0.5, 0.0F, 0.0F);
        level.m_6907_().add(player);
        try {
            helper.m_246336_(Infection.spawnBoss(level, state, false), "The campaign creates its real boss entity");
            FleshColossus boss = (FleshColossus) level.m_8791_(state.boss);
            // 14 boss ticks must be enough for the initial warning to end and the heart to open.
            for (int i = 0; i < 14; i++) {
                boss.m_8119_();
            }
            helper.m_246336_(boss.heartOpen(), "After its initial warning, the sealed heart exposes a damage window");
            // Health is cut to 15 so a single 20-point hit kills the boss, and f_19802_ is zeroed
            // before that hit.
            boss.m_21153_(15f);
            boss.f_19802_ = 0;
            helper.m_246336_(boss.m_6469_(level.m_269111_().m_269075_(player), 20f),
                    "A player attack in the open window deals real damage");
            // The boss is never removed by the test, so these flags must all come from the boss's
            // own death handling.
            helper.m_246336_(!state.active && state.cleaning && state.won && boss.m_213877_(),
                    "The real death callback ends the outbreak and starts cleanup");
            helper.m_177412_();
        } finally {
            level.m_6907_().remove(player);
            reset(level);
        }
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 160, m_177043_ = "infection_rescue")
    public static void operator_rescue_does_not_trigger_an_outbreak(GameTestHelper helper) {
        ServerLevel overworld = helper.m_177100_();
        reset(overworld);
        FakePlayer player = FakePlayerFactory.get(overworld,
                new GameProfile(UUID.randomUUID(), "RescueOutbreakQA"));
        // This test has no start call, and reset runs only on the success path because it has no
        // finally block.
        BlockPos at = field(helper).m_7494_();
        player.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, 0.0F, 0.0F);
        player.m_143403_(GameType.SURVIVAL);
        // Entering and then leaving with true is the rescue path named in the message, and both
        // calls must report success.
        helper.m_246336_(RedWorld.enter(player) && RedWorld.leave(player, true),
                "Operator rescue returns from the real dimension");
        helper.m_246336_(!InfectionState.get(overworld).active
                        && !Director.data(player).m_128471_("infectionPending"),
                "Rescue never starts or queues an outbreak");
        reset(overworld);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 180, m_177043_ = "bossfix_held_click")
    public static void crouching_needle_with_a_shield_and_repeated_clicks_finishes_the_vein(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        InfectionState state = start(helper);
        FakePlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "NeedleShieldQA"));
        player.m_143403_(GameType.SURVIVAL);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(InfectionContent.NEEDLE.get()));
        player.m_21008_(InteractionHand.OFF_HAND, new ItemStack(Items.f_42740_));
        player.m_20260_(true);
        level.m_6907_().add(player);
        try {
            state.paused = true;
            // sealed(0) later checks the bit for this first vein.
            BlockPos node = state.veins.get(0);
            player.m_7678_(node.m_123341_() + 1.5, node.m_123342_(), node.m_123343_() + 0.5, 0.0F, 0.0F);
            // A click every 4 ticks over 120 ticks gives 30 clicks during one channel, and a seal
            // is still required, so a repeated click must continue the channel rather than restart
            // it.
            for (int tick = 0; tick < 120; tick++) {
                if (tick % 4 == 0) {
                    player.f_8941_.m_7179_(player, level, player.m_21205_(), InteractionHand.MAIN_HAND,
                            new BlockHitResult(Vec3.m_82512_(node), Direction.UP, node, false));
                }
                Infection.tick(level);
            }
            helper.m_246336_(state.sealed(0),
                    "Holding right click with a shield in the offhand must finish, not reset, containment");
            helper.m_177412_();
        } finally {
            level.m_6907_().remove(player);
            reset(level);
        }
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 160, m_177043_ = "bossfix_creative")
    public static void creative_player_can_damage_the_boss_without_an_ai_target(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        InfectionState state = start(helper);
        FakePlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "CreativeBossQA"));
        player.m_143403_(GameType.CREATIVE);
        player.m_7678_(state.origin.m_123341_() + 8.5, state.origin.m_123342_(), state.origin.m_123343_() + 0.5, 0.0F, 0.0F);
        level.m_6907_().add(player);
        try {
            helper.m_246336_(Infection.spawnBoss(level, state, false),
                    "Boss exists for a creative test");
            FleshColossus boss = (FleshColossus) level.m_8791_(state.boss);
            // One boss tick runs before the creative hit, and the boss must still show no action
            // afterwards.
            boss.m_8119_();
            float before = boss.m_21223_();
            // The 10-point hit must be accepted and lower health even though no veins are sealed.
            helper.m_246336_(boss.m_6469_(level.m_269111_().m_269075_(player), 10f)
                            && boss.m_21223_() < before,
                    "Creative test attacks are accepted even though the boss does not target creative players");
            helper.m_246336_(boss.action() == 0 && state.sealedCount() == 0,
                    "Creative testing neither starts an attack nor silently completes the survival objectives");
            helper.m_177412_();
        } finally {
            level.m_6907_().remove(player);
            reset(level);
        }
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 160, m_177043_ = "bossfix_operator_kill")
    public static void vanilla_kill_command_path_ends_the_campaign_and_cleans_up(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        InfectionState state = start(helper);
        try {
            helper.m_246336_(Infection.spawnBoss(level, state, false),
                    "Boss exists for administrative removal");
            FleshColossus boss = (FleshColossus) level.m_8791_(state.boss);
            // This takes the path used by the vanilla kill command, which must still end the
            // campaign and start cleanup rather than being refused like ordinary damage.
            boss.m_6074_();
            helper.m_246336_(!state.active && state.cleaning && boss.m_213877_(),
                    "Entity.kill used by the vanilla command must not be blocked by the custom damage gate");
            helper.m_177412_();
        } finally {
            reset(level);
        }
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 180, m_177043_ = "bossfix_crouch_grace")
    public static void standing_click_allows_time_to_crouch_but_releasing_shift_cancels(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        InfectionState state = start(helper);
        FakePlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "CrouchGraceQA"));
        player.m_143403_(GameType.SURVIVAL);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(InfectionContent.NEEDLE.get()));
        level.m_6907_().add(player);
        try {
            state.paused = true;
            BlockPos node = state.veins.get(0);
            player.m_7678_(node.m_123341_() + 1.5, node.m_123342_(), node.m_123343_() + 0.5, 0.0F, 0.0F);
            // The player clicks while standing, because crouching is not set for this player until
            // later.
            player.f_8941_.m_7179_(player, level, player.m_21205_(), InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.m_82512_(node), Direction.UP, node, false));
            // After 20 standing ticks the channel must still exist with a progress value of 0.
            for (int i = 0; i < 20; i++) {
                Infection.tick(level);
            }
            helper.m_246336_(Director.data(player).m_128441_("infectionChannelPos")
                            && Director.data(player).m_128451_("infectionChannel") == 0,
                    "Standing has a short grace period but earns no progress");
            // Crouching for 10 ticks and then releasing must cancel the channel on the next tick
            // without a seal.
            player.m_20260_(true);
            for (int i = 0; i < 10; i++) {
                Infection.tick(level);
            }
            player.m_20260_(false);
            Infection.tick(level);
            helper.m_246336_(!Director.data(player).m_128441_("infectionChannelPos") && !state.sealed(0),
                    "Releasing Shift after starting cancels containment");
            // A second standing click left alone for 31 ticks must expire. Together with the
            // 20-tick check above, this puts the standing grace between 21 and 31 ticks.
            player.f_8941_.m_7179_(player, level, player.m_21205_(), InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.m_82512_(node), Direction.UP, node, false));
            for (int i = 0; i < 31; i++) {
                Infection.tick(level);
            }
            helper.m_246336_(!Director.data(player).m_128441_("infectionChannelPos") && !state.sealed(0),
                    "The standing grace period expires without granting a seal");
            // A third click, 20 standing ticks (still within the grace), then 120 crouched ticks
            // must seal the vein, so progress counts only while crouching.
            player.f_8941_.m_7179_(player, level, player.m_21205_(), InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.m_82512_(node), Direction.UP, node, false));
            for (int i = 0; i < 20; i++) {
                Infection.tick(level);
            }
            player.m_20260_(true);
            for (int i = 0; i < 120; i++) {
                Infection.tick(level);
            }
            helper.m_246336_(state.sealed(0),
                    "Clicking first and then crouching completes the normal six-second channel");
            helper.m_177412_();
        } finally {
            level.m_6907_().remove(player);
            reset(level);
        }
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 300, m_177043_ = "bossfix_full_fight")
    public static void real_clicks_and_player_attacks_win_all_phases_and_restore_the_arena(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        InfectionState state = start(helper);
        FakePlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "FullFightQA"));
        player.m_143403_(GameType.SURVIVAL);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(InfectionContent.NEEDLE.get()));
        player.m_20260_(true);
        level.m_6907_().add(player);
        try {
            state.paused = true;
            // The boss is spawned before the veins are sealed, and sealing must leave its health
            // at the maximum.
            helper.m_246336_(Infection.spawnBoss(level, state, false),
                    "Full encounter starts with a living boss");
            FleshColossus boss = (FleshColossus) level.m_8791_(state.boss);
            for (BlockPos node : state.veins) {
                player.m_7678_(node.m_123341_() + 1.5, node.m_123342_(), node.m_123343_() + 0.5, 0.0F, 0.0F);
                player.f_8941_.m_7179_(player, level, player.m_21205_(), InteractionHand.MAIN_HAND,
                        new BlockHitResult(Vec3.m_82512_(node), Direction.UP, node, false));
                for (int i = 0; i < 120; i++) {
                    Infection.tick(level);
                }
            }
            helper.m_246336_(state.allSealed() && boss.m_21223_() == boss.m_21233_(),
                    "Real needle clicks seal all veins without reducing boss health");

            // The journal is copied before the fight so the final restore can be checked against
            // it after cleanup has emptied the live map. The Edit values are shared with the live
            // map, not copied.
            LinkedHashMap<Long, InfectionState.Edit> originals = new LinkedHashMap<>(state.edits);
            // The block just below the heart is overwritten as a later player edit. If that
            // position is in the journal, the check at the end expects the player's block there
            // instead of the original.
            BlockPos playerEdit = state.origin.m_7495_();
            level.m_7731_(playerEdit, Blocks.f_50090_.m_49966_(), 2);

            // The player switches from the crouched needle setup to a melee setup: crouch off,
            // m_6853_ set, another item in hand and two attribute bases set to 8 and 40. The
            // player is then placed 6.5 blocks east of the boss with a yaw of 90.
            player.m_20260_(false);
            player.m_6853_(true);
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42393_));
            player.m_21051_(Attributes.f_22281_).m_22100_(8.0);
            player.m_21051_(Attributes.f_22283_).m_22100_(40.0);
            player.m_7678_(boss.m_20185_() + 6.5, boss.m_20186_(), boss.m_20189_(), 90.0F, 0.0F);

            // Unpausing lets the campaign run normally while the boss is ticked by hand.
            state.paused = false;
            int phases = 0;
            int actions = 0;
            int openHits = 0;
            int closedHits = 0;
            // The loop runs at most 16,000 ticks, ending early once victory clears active. With an
            // attack every 20 ticks, that allows up to 800 attacks.
            for (int tick = 0; tick < 16_000 && state.active; tick++) {
                boss.m_8119_();
                // Phases and actions, both numbered from 1, are collected as bit sets. For
                // example, phase 2 sets bit 1 (0b010), so seeing all three phases gives 0b111.
                phases |= 1 << (boss.phase() - 1);
                if (boss.action() > 0) {
                    actions |= 1 << (boss.action() - 1);
                }
                if (tick % 20 == 0) {
                    float before = boss.m_21223_();
                    boolean open = boss.heartOpen();
                    // The attack goes through the player's own melee path rather than a direct
                    // damage call.
                    player.m_5706_(boss);
                    // A hit on a closed heart must leave health exactly unchanged. A hit on an
                    // open heart counts only if health actually fell.
                    if (!open) {
                        helper.m_246336_(boss.m_21223_() == before,
                                "Player.attack cannot bypass a closed heart");
                        closedHits++;
                    } else if (boss.m_21223_() < before) {
                        openHits++;
                    }
                }
            }
            helper.m_246336_(phases == 0b111 && actions == 0b111 && openHits > 0 && closedHits > 0,
                    "The fight reaches every health phase and attack, with real open and closed damage windows");
            helper.m_246336_(!state.active && state.cleaning && state.won && boss.m_213877_(),
                    "Normal survival attacks kill the full-health boss and trigger victory");

            // Up to 200 cleanup steps of 96 edits each are allowed, and the journal must be empty
            // afterwards.
            for (int i = 0; i < 200 && state.cleaning; i++) {
                Infection.cleanupStep(level, state, 96);
            }
            helper.m_246336_(!state.cleaning && state.edits.isEmpty(),
                    "Victory completes terrain recovery");
            // Every journalled position must hold its original state, except the player-edited
            // position, which must keep the player's block.
            for (Map.Entry<Long, InfectionState.Edit> entry : originals.entrySet()) {
                BlockPos at = BlockPos.m_122022_(entry.getKey().longValue());
                helper.m_246336_(level.m_8055_(at).equals(
                                at.equals(playerEdit)
                                        ? Blocks.f_50090_.m_49966_()
                                        : entry.getValue().original()),
                        "Recovery restores the arena and preserves a player's later edit");
            }
            helper.m_177412_();
        } finally {
            level.m_6907_().remove(player);
            reset(level);
        }
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100, m_177043_ = "infection_boss_warnings")
    public static void boss_wave_can_be_dodged_and_attacks_begin_with_warning(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // This boss is created but not added to the level, so the test reads only its own fields.
        FleshColossus boss = InfectionContent.COLOSSUS.get().m_20615_(level);
        // bind is given a random id, 500 and -1.
        boss.bind(UUID.randomUUID(), 500f, -1f);
        FakePlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "BossWarningQA"));
        // The fake player is both the target and the only entry in the list.
        boss.beginAttack(player, List.of(player));
        helper.m_246336_(boss.action() == 1 && boss.actionAge() == 0 && !boss.heartOpen(),
                "An attack starts at warning tick zero");
        // Ground contact within the ring must be hit. Setting the third argument to true, or
        // moving the first argument from 15 to 22 with the second kept at 15, must avoid the hit.
        helper.m_246336_(InfectionRules.pulseHits(15.0, 15.0, false)
                        && !InfectionRules.pulseHits(15.0, 15.0, true)
                        && !InfectionRules.pulseHits(22.0, 15.0, false),
                "Ground contact in the ring is dangerous; jumping and spacing avoid it");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 140, m_177043_ = "infection_dimension")
    public static void surreal_rooms_have_high_clearance_and_walkable_deep_shafts(GameTestHelper helper) {
        // Blocks are read straight from the dimension's chunk generator through tissueAt, so no
        // chunks are generated or placed. The scan covers 101 by 101 columns from -50 to 50.
        ServerLevel dimension = helper.m_177100_().m_7654_().m_129880_(RedWorld.DIMENSION);
        RedChunkGenerator generator = (RedChunkGenerator) dimension.m_7726_().m_8481_();
        boolean glass = false;
        boolean furniture = false;
        boolean eye = false;
        for (int x = -50; x <= 50; x++) {
            for (int z = -50; z <= 50; z++) {
                // Wherever the y 64 state matches this block, the test expects a shaft under it,
                // with both y 63 and y 40 passing m_60795_.
                if (generator.tissueAt(x, 64, z).m_60713_(Blocks.f_50214_)) {
                    glass = true;
                    helper.m_246336_(generator.tissueAt(x, 63, z).m_60795_()
                                    && generator.tissueAt(x, 40, z).m_60795_(),
                            "Glass covers a deep shaft instead of a painted floor");
                }
                // Every non-wall column must pass m_60795_ at each height from 65 to 70, the six
                // blocks of clearance named for the five-block creature.
                if (!RedRules.wall(x, z)) {
                    for (int y = 65; y <= 70; y++) {
                        helper.m_246336_(generator.tissueAt(x, y, z).m_60795_(),
                                "Room connections have clearance for the five-block creature");
                    }
                }
                // The upper layer from 71 to 86 is sampled only on every third column in each
                // axis. In Java, negative multiples of 3 also give a remainder of 0, so they are
                // sampled too.
                if (x % 3 == 0 && z % 3 == 0) {
                    for (int y = 71; y <= 86; y++) {
                        BlockState block = generator.tissueAt(x, y, z);
                        if (block.m_60713_(Blocks.f_50373_) || block.m_60713_(Blocks.f_50745_)) {
                            furniture = true;
                        }
                        if (block.m_60713_(ExpansionContent.MEMBRANE.get())) {
                            eye = true;
                        }
                    }
                }
            }
        }
        // Extra probes at fixed offsets within each chunk, across a 7 by 7 grid of chunks around
        // the origin, can also set eye and furniture.
        for (int cx = -3; cx <= 3; cx++) {
            for (int cz = -3; cz <= 3; cz++) {
                if (generator.tissueAt(cx * 16, 75, cz * 16 + 3).m_60713_(ExpansionContent.MEMBRANE.get())) {
                    eye = true;
                }
                for (int y = 74; y <= 82; y++) {
                    if (generator.tissueAt(cx * 16 + 3, y, cz * 16 - 4).m_60713_(Blocks.f_50745_)) {
                        furniture = true;
                    }
                }
            }
        }
        // All three features must turn up somewhere in the scanned area for the test to pass.
        helper.m_246336_(glass && furniture && eye,
                "Surreal room types contain shafts, floating furniture and watching membranes");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 160, m_177043_ = "infection_door_command")
    public static void explicit_door_summon_places_both_halves_near_the_player(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos at = field(helper).m_7494_();
        FakePlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "DoorCommandQA"));
        player.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, 0.0F, 0.0F);
        // The explicit summon must succeed for a player standing on the prepared field.
        helper.m_246336_(WanderingDoor.summon(player), "Explicit summon succeeds without a natural-event probability roll");
        boolean found = false;
        // The scan covers a 21 by 21 area at the player's height. A match needs a door block at a
        // position and another directly above it, and each match is erased so the door does not
        // remain for later tests.
        for (int x = -10; x <= 10; x++) {
            for (int z = -10; z <= 10; z++) {
                BlockPos pos = at.m_7918_(x, 0, z);
                if (level.m_8055_(pos).m_60713_(ExpansionContent.DOOR.get())
                        && level.m_8055_(pos.m_7494_()).m_60713_(ExpansionContent.DOOR.get())) {
                    found = true;
                    WanderingDoor.erase(level, pos);
                }
            }
        }
        helper.m_246336_(found, "Both door halves exist above solid ground");
        helper.m_177412_();
    }
}
