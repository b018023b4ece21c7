/*
 * Runs a per-level outbreak. tick drives it by level.m_46467_() timing, keeps its progress in the
 * shared InfectionState, and hands start, spread, boss and status work to ContainmentProgression
 * and UnboundedInfection. Players end it by channelling while holding NEEDLE: interact opens a
 * channel in the player's Director data, and channelTick advances or cancels it on each call. A
 * finished channel seals a vein, or ends the outbreak at the heart once every vein is sealed and
 * no boss is born. finish stops the outbreak and switches it to cleaning, after which tick calls
 * cleanupStep in slices until every recorded block edit is undone.
 */
package com.talvalor.ouvinte.infection;

import com.talvalor.ouvinte.Content;
import com.talvalor.ouvinte.Director;
import com.talvalor.ouvinte.Text;
import com.talvalor.ouvinte.expansion.ExpansionConfig;
import com.talvalor.ouvinte.flesh.ContainmentProgression;
import com.talvalor.ouvinte.flesh.UnboundedInfection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class Infection {
    /**
     * An immutable set built with Set.of, which rejects duplicate entries with an exception when
     * the class initialises.
     */
    private static final Set<Block> NATURAL = Set.of(Blocks.f_50440_, Blocks.f_50493_, Blocks.f_50546_,
        Blocks.f_152549_, Blocks.f_50599_, Blocks.f_50195_, Blocks.f_50069_, Blocks.f_152550_, Blocks.f_152496_,
        Blocks.f_50334_, Blocks.f_50228_, Blocks.f_50122_, Blocks.f_49992_, Blocks.f_49993_, Blocks.f_49994_,
        Blocks.f_50129_, Blocks.f_220864_, Blocks.f_152544_, Blocks.f_50127_, Blocks.f_50352_, Blocks.f_50134_);

    /**
     * Forwarders like this one keep Infection as the single entry point while
     * ContainmentProgression and UnboundedInfection hold the logic; results pass through
     * unchanged.
     */
    public static void afterEscape(ServerPlayer player) {
        ContainmentProgression.afterEscape(player);
    }

    public static boolean tryStart(ServerPlayer player) {
        return ContainmentProgression.tryStart(player);
    }

    /**
     * Returns the block that m_7495_ gives from the MOTION_BLOCKING_NO_LEAVES heightmap position
     * of the column. It returns null when the check on pos or either check on that block fails, so
     * callers must treat null as no usable ground.
     */
    private static BlockPos surface(ServerLevel level, BlockPos pos) {
        if (!level.m_46805_(pos)) return null;
        BlockPos top = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos).m_7495_();
        return level.m_46739_(top) && level.m_46805_(top) ? top : null;
    }

    /**
     * Accepts ground only if it is eligible, both blocks above it pass m_60795_, and a sparse grid
     * around it matches. Because the step is max(1, size), size 3 samples dx and dz in {-3, 0, 3},
     * which is nine columns, while size 0 samples only the centre. Each sampled surface must
     * exist, lie within 2 of ground's height, be eligible and pass m_45527_ one block up. Last, no
     * ServerPlayer may be inside the box around ground's upper block grown by size + 1 sideways
     * and 2 vertically.
     */
    private static boolean safeSite(ServerLevel level, BlockPos ground, int size) {
        if (!eligible(level, ground) || !level.m_8055_(ground.m_7494_()).m_60795_()
                || !level.m_8055_(ground.m_6630_(2)).m_60795_()) return false;
        for (int dx = -size; dx <= size; dx += Math.max(1, size)) {
            for (int dz = -size; dz <= size; dz += Math.max(1, size)) {
                BlockPos s = surface(level, ground.m_7918_(dx, 0, dz));
                if (s == null || Math.abs(s.m_123342_() - ground.m_123342_()) > 2 || !eligible(level, s)
                        || !level.m_45527_(s.m_7494_())) return false;
            }
        }
        return level.m_45976_(ServerPlayer.class, new AABB(ground.m_7494_()).m_82377_(size + 1, 2, size + 1)).isEmpty();
    }

    public static boolean startAt(ServerLevel level, BlockPos origin, List<BlockPos> spawns) {
        return ContainmentProgression.startAt(level, origin, spawns);
    }

    public static boolean eligible(ServerLevel level, BlockPos pos) {
        return UnboundedInfection.eligible(level, pos);
    }

    public static boolean record(ServerLevel level, InfectionState state, BlockPos pos, BlockState block) {
        return UnboundedInfection.record(level, state, pos, block);
    }

    public static int spreadStep(ServerLevel level, InfectionState state, int budget) {
        return UnboundedInfection.spreadStep(level, state, budget);
    }

    /**
     * The 20-tick block handles pending starts and cleanup before the active check, so cleanupStep
     * keeps restoring blocks after finish has cleared active.
     */
    public static void tick(ServerLevel level) {
            ContainmentProgression.tick(level);
        var state = InfectionState.get(level);
        if (level.m_46467_() % 20L == 0L) {
            for (var player : level.m_6907_()) {
                // Inside the 20-tick block, the extra % 100 test gives a player flagged
                // infectionPending a tryStart attempt only on multiples of 100, e.g. at 100 and
                // 200 but not at 120.
                if (!Director.data(player).m_128471_("infectionPending") || !player.m_6084_()
                        || level.m_46467_() % 100L != 0L) continue;
                tryStart(player);
            }
            if (state.cleaning) cleanupStep(level, state, 96);
        }
        if (!state.active) return;
        // The distance comparison passes for every finite value, so nearby holds every player that
        // passes the m_6084_ and m_5833_ checks.
        var nearby = level.m_6907_().stream().filter(p -> p.m_6084_() && !p.m_5833_()
            && p.m_20182_().m_82557_(Vec3.m_82512_(state.origin)) < Double.POSITIVE_INFINITY).toList();
        if (level.m_46467_() % 20L == 0L) nearby.forEach(player -> inform(player, state));
        // Channels advance on every call, not only every 20th, and the 200 and 240 durations in
        // channelTick count these calls.
        nearby.forEach(player -> channelTick(player, state));
        if (level.m_46467_() % 20L != 0L) return;
        // Everything below runs once per 20 ticks, and only while not paused, enabled in
        // ExpansionConfig and not on PEACEFUL. So age counts those 20-tick steps, not ticks.
        if (state.paused || !ExpansionConfig.INFECTION.get()
                || level.m_46791_() == Difficulty.PEACEFUL) return;
        state.age++;
        int budget = InfectionRules.spreadBudget(ExpansionConfig.INFECTION_SPEED.get(), state.sealedCount());
        spreadStep(level, state, budget);

        // The stage depends only on the edit count and bossBorn, and players are told only when it
        // changes.
        int stage = InfectionRules.stage(state.edits.size(), state.bossBorn);
        if (stage != state.stage) {
            state.stage = stage;
            for (var player : nearby) player.m_213846_(Text.tr(player, "infection.ouvinte.stage" + stage));
        }

        if (!state.bossBorn && state.edits.size() >= Integer.MAX_VALUE) spawnBoss(level, state, false);
        if (state.bossBorn && state.boss != null && state.age % 5 == 0) {
            // Checked every five seconds, so the absence counter advances by five.
            if (level.m_8791_(state.boss) == null && level.m_143340_(state.bossPosition)) {
                // Four checks in a row that fail to find the boss (5, 10, 15, 20) trigger a
                // replacement spawn. Any check that finds the boss, or where m_143340_ fails,
                // resets the counter.
                if ((state.recoverySeconds += 5) >= 20) spawnBoss(level, state, true);
            } else state.recoverySeconds = 0;
        }

        // age advances once per 20-tick step, so the pulse plays every 8 steps and status every
        // 30, e.g. both at age 120.
        if (state.age % 8 == 0) for (var player : nearby) if (player.m_20238_(Vec3.m_82512_(state.origin)) < 5184)
            player.m_6330_(Content.sound("flesh_pulse"), SoundSource.AMBIENT, 0.22F, 0.65F);
        if (state.age % 30 == 0) nearby.forEach(player -> status(player, true));
        state.m_77762_();
    }

    private static void inform(ServerPlayer player, InfectionState state) {
            ContainmentProgression.inform(player, state);
    }

    public static void status(ServerPlayer player, boolean action) {
            ContainmentProgression.status(player, action);
    }

    /**
     * Checks run in a fixed order: player state, an active outbreak, a target that is the heart or
     * a listed vein, the 12.0 threshold, NEEDLE in hand, the vein not yet sealed, and for the
     * heart every vein sealed with no boss born. Each failure sends its own message and leaves any
     * current channel untouched.
     */
    public static void interact(ServerPlayer player, BlockPos pos, boolean heart) {
        if (!player.m_6084_() || player.m_5833_()) return;
        var state = InfectionState.get(player.m_284548_());
        if (!state.active) return;
        int vein = state.veins.indexOf(pos);
        // For a vein, the index found here is also its bit in state.sealed.
        if (heart ? !pos.equals(state.origin) : vein < 0) return;
        if (player.m_20238_(Vec3.m_82512_(pos)) > 12.0) {
            player.m_5661_(Text.tr(player, "infection.ouvinte.approach"), true);
            return;
        }
        if (!player.m_21205_().m_150930_(InfectionContent.NEEDLE.get())) {
            player.m_213846_(Text.tr(player, "infection.ouvinte.use_needle"));
            return;
        }
        if (!heart && state.sealed(vein)) {
            player.m_213846_(Text.tr(player, "infection.ouvinte.already_sealed"));
            return;
        }
        if (heart && (!state.allSealed() || state.bossBorn)) {
            player.m_213846_(Text.tr(player, state.bossBorn ? "infection.ouvinte.kill_boss" : "infection.ouvinte.veins_first"));
            return;
        }
        CompoundTag data = Director.data(player);
        // Already channelling this node in the current outbreak.
        if (data.m_128441_("infectionChannelPos") && data.m_128454_("infectionChannelPos") == pos.m_121878_()
                && data.m_128403_("infectionChannelId") && state.outbreak.equals(data.m_128342_("infectionChannelId"))) return;
        // The same node in a new outbreak falls through and restarts the channel: progress resets
        // to 0, and health and the outbreak id are stored for channelTick to compare against.
        data.m_128356_("infectionChannelPos", pos.m_121878_());
        data.m_128405_("infectionChannel", 0);
        data.m_128350_("infectionChannelHealth", player.m_21223_());
        data.m_128362_("infectionChannelId", state.outbreak);
        // A player who fails m_6144_ here gets 30 calls of grace to start it; one who passes gets
        // none.
        data.m_128405_("infectionCrouchGrace", player.m_6144_() ? 0 : 30);
        player.m_213846_(Text.tr(player, "infection.ouvinte.hold"));
    }

    /**
     * The player must fail m_7500_ and m_5833_ and be under 9216 (96 * 96) by m_20280_.
     */
    private static boolean isTargetable(FleshColossus boss, ServerPlayer player) {
        return !player.m_7500_() && !player.m_5833_() && player.m_20280_(boss) < 96 * 96;
    }

    /**
     * Repeats every check from interact on each call and also cancels when health falls below the
     * last stored value, so damage taken between calls ends the channel.
     */
    private static void channelTick(ServerPlayer player, InfectionState state) {
        CompoundTag data = Director.data(player);
        if (!data.m_128441_("infectionChannelPos")) return;
        BlockPos pos = BlockPos.m_122022_(data.m_128454_("infectionChannelPos"));
        int vein = state.veins.indexOf(pos);
        boolean heart = pos.equals(state.origin);
        if (!data.m_128403_("infectionChannelId") || !state.outbreak.equals(data.m_128342_("infectionChannelId"))
                || !player.m_6084_() || (!heart && vein < 0) || (heart && (!state.allSealed() || state.bossBorn))
                || (!heart && state.sealed(vein)) || player.m_20238_(Vec3.m_82512_(pos)) > 12.0
                || !player.m_21205_().m_150930_(InfectionContent.NEEDLE.get()) || player.m_21223_() < data.m_128457_("infectionChannelHealth")) {
            cancelChannel(player);
            return;
        }
        // Grace applies only before any progress. With infectionChannel at 0 and grace 30, the
        // player has 30 calls to pass m_6144_ and is prompted at grace 30, 20 and 10. After the
        // first progress tick, failing the check cancels the channel at once.
        if (!player.m_6144_()) {
            int grace = data.m_128451_("infectionCrouchGrace");
            if (data.m_128451_("infectionChannel") == 0 && grace > 0) {
                data.m_128405_("infectionCrouchGrace", grace - 1);
                if (grace % 10 == 0) player.m_5661_(Text.tr(player, "infection.ouvinte.crouch_now"), true);
                return;
            }
            cancelChannel(player);
            return;
        }
        data.m_128473_("infectionCrouchGrace");
        // Health is stored again only while progressing, so during grace the comparison is still
        // against the value stored by interact.
        data.m_128350_("infectionChannelHealth", player.m_21223_());
        int ticks = data.m_128451_("infectionChannel") + 1;
        data.m_128405_("infectionChannel", ticks);
        int duration = heart ? 240 : 200;
        // Every 10 calls this shows the percent as ticks * 100 / duration with integer division,
        // e.g. 120 of 240 for the heart gives 50 and 130 of 200 for a vein gives 65.
        if (ticks % 10 == 0) {
            player.m_5661_(Text.tr(player, "infection.ouvinte.channel", ticks * 100 / duration), true);
            player.m_284548_().m_8767_(ParticleTypes.f_175829_, pos.m_123341_() + 0.5,
                pos.m_123342_() + 1.2, pos.m_123343_() + 0.5, 4, 0.3, 0.3, 0.3, 0.0);
        }
        if (ticks >= duration) {
            // Removing the position first makes later calls return at the top, so the same node
            // cannot finish twice.
            data.m_128473_("infectionChannelPos");
            // Finishing the heart passes victory false, so players get the contained message and
            // no SHARD reward.
            if (heart) finish(player.m_284548_(), state, false);
            else { seal(player.m_284548_(), state, vein);
                player.m_213846_(Text.tr(player, "infection.ouvinte.sealed", state.sealedCount())); }
        }
    }

    /**
     * Removes only infectionChannelPos; the other channel keys stay until the next interact
     * rewrites them. The interrupted message is sent only when a channel existed, so finish can
     * call this for every player.
     */
    public static void cancelChannel(ServerPlayer player) {
        if (!Director.data(player).m_128441_("infectionChannelPos")) return;
        Director.data(player).m_128473_("infectionChannelPos");
        player.m_5661_(Text.tr(player, "infection.ouvinte.interrupted"), true);
    }

    public static void seal(ServerLevel level, InfectionState state, int vein) {
        // Ignores an index outside state.veins or one already sealed; vein 2, for example, sets
        // the bit worth 4.
        if (vein < 0 || vein >= state.veins.size() || state.sealed(vein)) return;
        state.sealed |= 1 << vein;
        state.m_77762_();
        BlockPos pos = state.veins.get(vein);
        var edit = state.edits.get(pos.m_121878_());
        // The block is swapped only while it still equals the recorded placed state. The new Edit
        // keeps the original, so cleanupStep later compares against the sealed state and restores
        // the original block.
        if (edit != null && level.m_8055_(pos).equals(edit.placed())) {
            BlockState next = edit.placed().m_61124_(InfectionNode.SEALED, true);
            level.m_7731_(pos, next, 2);
            state.edits.put(pos.m_121878_(), new InfectionState.Edit(edit.original(), next));
        }
        level.m_5594_(null, pos, Content.sound("flesh_shift"), SoundSource.BLOCKS, 0.9F, 0.55F);
        level.m_8767_(ParticleTypes.f_123746_, pos.m_123341_() + 0.5, pos.m_123342_() + 1,
            pos.m_123343_() + 0.5, 32, 0.5, 0.7, 0.5, 0.04);
            // Progression hooks run after the bit, block, sound and particles are done, so they
            // see the vein as sealed.
            ContainmentProgression.afterSeal(level, state, vein);
    }

    public static boolean spawnBoss(ServerLevel level, InfectionState state, boolean replacement) {
            return ContainmentProgression.spawnBoss(level, state, replacement);
    }

    public static void finish(ServerLevel level, InfectionState state, boolean victory) {
        // Returns at once when not active, so a second call, e.g. from the limpar command, changes
        // nothing.
        if (!state.active) return;
        state.active = false;
        // Setting cleaning hands the level to cleanupStep, which tick runs every 20 ticks until
        // edits is empty.
        state.cleaning = true;
        state.won = victory;
        state.paused = false;
        state.m_77762_();
        if (state.boss != null && level.m_8791_(state.boss) instanceof FleshColossus colossus)
            colossus.m_146870_();
        for (var player : level.m_6907_()) {
            cancelChannel(player);
            // Players under 384 * 384 by m_20238_ get the outcome message. On victory each also
            // gets 8 SHARD, and m_36176_ is used when m_36356_ returns false.
            if (player.m_20238_(Vec3.m_82512_(state.origin)) < 384 * 384) {
                player.m_213846_(Text.tr(player, victory ? "infection.ouvinte.victory" : "infection.ouvinte.contained"));
                if (victory) {
                    ItemStack reward = new ItemStack((ItemLike) Content.SHARD.get(), 8);
                    if (!player.m_36356_(reward)) player.m_36176_(reward, false);
                }
            }
        }
    }

    /**
     * Looks at no more than min(512, budget * 4) entries and stops after budget loaded ones. With
     * tick's budget of 96, that is up to 384 entries looked at and 96 handled per call.
     */
    public static int cleanupStep(ServerLevel level, InfectionState state, int budget) {
        if (!state.cleaning) return 0;
        int restored = 0;
        int checked = 0;
        var it = state.edits.entrySet().iterator();
        List<Map.Entry<Long, InfectionState.Edit>> deferred = new ArrayList<>();
        while (it.hasNext() && checked < Math.min(512, budget * 4) && restored < budget) {
            var entry = it.next();
            checked++;
            BlockPos pos = BlockPos.m_122022_(entry.getKey());
            // Entries whose position fails m_46805_ are removed and put back after the loop rather
            // than while edits is being iterated, so they stay pending for a later call.
            if (!level.m_46805_(pos)) {
                deferred.add(Map.entry(entry.getKey(), entry.getValue()));
                it.remove();
                continue;
            }
            var edit = entry.getValue();
                // Restore only while the placed state is still there and no block entity occupies the spot;
                // the entry is dropped either way.
                if (level.m_8055_(pos).equals(edit.placed()) && level.m_7702_(pos) == null) level.m_7731_(pos, edit.original(), 2);
                    it.remove();
                    // restored counts every loaded entry that is dropped, including ones whose
                    // block was left as it was.
                    restored++;
        }
        for (var deferredEntry : deferred) state.edits.put(deferredEntry.getKey(), deferredEntry.getValue());
        // Cleaning ends only when no entries remain, so entries that keep failing m_46805_ keep
        // cleaning true. The last call also clears frontier, veins and boss.
        if (state.edits.isEmpty()) {
            state.cleaning = false;
            state.frontier.clear();
            state.veins.clear();
            state.boss = null;
        }
        state.m_77762_();
        return restored;
    }

    private Infection() {}
}
