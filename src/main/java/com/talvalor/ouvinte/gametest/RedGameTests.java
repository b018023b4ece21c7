/*
 * Game tests for the red dimension expansion: each method builds what it needs in the test level,
 * drives the real entity, world and quest code, checks conditions paired with a message, and ends
 * with the same helper call. The first four cover registration, NBT round trips of the listener
 * and the generated room layout. The last walks a fake player through entry, seals, altar and
 * exit. Its shared state is the per-player tag from Director.data, whose keys the test reads and
 * also edits to clear click state, skip the finale timer and undo the outbreak it starts.
 */
package com.talvalor.ouvinte.gametest;

import com.talvalor.ouvinte.Content;
import com.talvalor.ouvinte.Director;
import com.talvalor.ouvinte.entity.ListenerEntity;
import com.talvalor.ouvinte.expansion.ExpansionContent;
import com.talvalor.ouvinte.expansion.RedChunkGenerator;
import com.talvalor.ouvinte.expansion.RedRules;
import com.talvalor.ouvinte.expansion.RedWorld;
import com.talvalor.ouvinte.infection.Infection;
import com.talvalor.ouvinte.infection.InfectionState;
import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("ouvinte")
@PrefixGameTestTemplate(false)
public final class RedGameTests {
    @GameTest(m_177046_ = "empty", m_177042_ = 100, m_177043_ = "red_registry")
    public static void dimension_and_optional_voice_content_load_without_voicechat(GameTestHelper h) {
        ServerLevel red = h.m_177100_().m_7654_().m_129880_(RedWorld.DIMENSION);
        h.m_246336_(red != null, "New dimension is registered without Simple Voice Chat");
        h.m_246336_(red.m_7726_().m_8481_() instanceof RedChunkGenerator,
                "Custom room generator is installed");
        h.m_246336_(ExpansionContent.HEADPHONES.isPresent() && ExpansionContent.BOX.isPresent(),
                "Both craftable tools are registered");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100, m_177043_ = "red_persistence")
    public static void transformation_and_silent_hunt_survive_save(GameTestHelper h) {
        ListenerEntity listener = Content.LISTENER.get().m_20615_(h.m_177100_());
        listener.startSilentHunt();
        listener.reveal();
        CompoundTag tag = new CompoundTag();
        listener.m_20240_(tag);
        // A second listener of the same type loads the saved tag, so the checks see only what went
        // through NBT.
        ListenerEntity loaded = Content.LISTENER.get().m_20615_(h.m_177100_());
        loaded.m_20258_(tag);
        h.m_246336_(loaded.silentHunt() && loaded.trueForm(), "Both new encounter flags survive NBT");
        // No ticks run between reveal and saving, so a progress of 0 is what the save held and
        // what the reload must keep.
        h.m_246336_(loaded.transformProgress() == 0, "Transformation resumes at its saved stage");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100, m_177043_ = "red_decoys")
    public static void thrown_sound_updates_hearing_target(GameTestHelper h) {
        ListenerEntity listener = Content.LISTENER.get().m_20615_(h.m_177100_());
        listener.setMode(0);
        Vec3 sound = new Vec3(31, 66, 19);
        // Only X and Z of the heard position are checked against the saved HeardX and HeardZ keys;
        // the Y of 66 and the argument 100 are not asserted.
        listener.hearAt(sound, 100);
        CompoundTag tag = new CompoundTag();
        listener.m_20240_(tag);
        h.m_246336_(tag.m_128459_("HeardX") == 31 && tag.m_128459_("HeardZ") == 19,
                "Real listener saves the audible position, not an invented player target");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100, m_177043_ = "red_generator")
    public static void room_floor_and_seal_routes_exist(GameTestHelper h) {
        ServerLevel red = h.m_177100_().m_7654_().m_129880_(RedWorld.DIMENSION);
        h.m_246336_(red != null, "Red world exists");
        // Each node entry gives x in slot 0 and z in slot 1; the seal is checked at y 65 for room
        // at that block and the one above, and for a floor below that passes the solidity check.
        for (int[] node : RedRules.NODES) {
            BlockPos seal = new BlockPos(node[0], 65, node[1]);
            red.m_46865_(seal);
            h.m_246336_(red.m_8055_(seal).m_60795_() && red.m_8055_(seal.m_7494_()).m_60795_(),
                    "A seal position has standing clearance");
            h.m_246336_(red.m_8055_(seal.m_7495_()).m_60804_(red, seal.m_7495_()),
                    "Seal floor is solid");
        }
        // The chunk at the origin is requested before reading the room edge: x 8 at z 0 must be
        // open, while x 8 at z 5 on the same edge must still be wall.
        red.m_46865_(new BlockPos(0, 65, 0));
        h.m_246336_(red.m_8055_(new BlockPos(8, 65, 0)).m_60795_(),
                "Room boundary has its intended opening");
        h.m_246336_(!red.m_8055_(new BlockPos(8, 65, 5)).m_60795_(),
                "Room wall still exists");
        h.m_177412_();
    }

    /** Walks the whole quest from entry through the seals and the altar to the escape and return. */
    @GameTest(m_177046_ = "empty", m_177042_ = 400, m_177043_ = "red_return")
    public static void red_quest_checkpoints_lock_and_restore_the_player(GameTestHelper h) {
        ServerLevel overworld = h.m_177100_();
        FakePlayer player = FakePlayerFactory.get(overworld, new GameProfile(UUID.randomUUID(), "RedReturnQA"));
        // The return spot sits at height 120 above a column taken from relative (3,2,3), with a
        // block placed under it and two blocks cleared, so the final position check compares
        // against a known standing place.
        BlockPos saved = h.m_177449_(new BlockPos(3, 2, 3)).m_175288_(120);
        overworld.m_46597_(saved.m_7495_(), Blocks.f_50069_.m_49966_());
        overworld.m_46597_(saved, Blocks.f_50016_.m_49966_());
        overworld.m_46597_(saved.m_7494_(), Blocks.f_50016_.m_49966_());
        // Half-block offsets centre the player on the block, which the exact block-position check
        // at the end depends on.
        player.m_7678_(saved.m_123341_() + 0.5D, saved.m_123342_(), saved.m_123343_() + 0.5D, 0.0F, 0.0F);
        player.m_143403_(GameType.SURVIVAL);

        h.m_246336_(RedWorld.enter(player), "Door journey enters the new dimension");
        CompoundTag tag = Director.data(player);
        h.m_246336_(RedWorld.isRed(player.m_9236_()) && tag.m_128471_("redTrapped"),
                "The player is actually inside the saved quest");
        h.m_246336_(player.f_8941_.m_9290_() == GameType.ADVENTURE,
                "Puzzle rules use Adventure mode");

        // Exit, seal and altar positions all come from the player's room centre at y 65; the
        // player stands 2.5 along x and 0.5 along z from each target before interacting, and the
        // codes used here are 1 for the exit, 0 for seals and 2 for the altar.
        BlockPos exit = new BlockPos(RedWorld.center(player), 65, -5);
        player.m_7678_(exit.m_123341_() + 2.5D, 65.0D, exit.m_123343_() + 0.5D, 0.0F, 0.0F);
        RedWorld.interact(player, exit, 1);
        h.m_246336_(RedWorld.isRed(player.m_9236_()) && tag.m_128471_("redTrapped"),
                "An unfinished quest cannot use the exit");

        // Seals are visited in the order stored in redOrder, so the test follows whatever sequence
        // entry generated; redClick is removed before each interaction so an earlier click does
        // not carry over, and six quest ticks run with the tick counter set to 20 each time.
        for (int node : tag.m_128465_("redOrder")) {
            BlockPos seal = RedWorld.nodePosition(player, node);
            player.m_7678_(seal.m_123341_() + 2.5D, 65.0D, seal.m_123343_() + 0.5D, 0.0F, 0.0F);
            player.m_20260_(true);
            tag.m_128473_("redClick");
            RedWorld.interact(player, seal, 0);
            for (int i = 0; i < 6; i++) {
                player.f_19797_ = 20;
                RedWorld.tick(player);
            }
        }
        h.m_246336_(tag.m_128451_("redStep") == 5,
                "All five correct seals complete via real block interaction and server quest ticks");
        RedWorld.resume(player); // Reconnect recovery must never reopen a solved seal.
        h.m_246336_(tag.m_128451_("redStep") == 5,
                "Reconnect recovery preserves seal checkpoints");

        BlockPos altar = new BlockPos(RedWorld.center(player) - 3, 65, -3);
        player.m_7678_(altar.m_123341_() + 2.5D, 65.0D, altar.m_123343_() + 0.5D, 0.0F, 0.0F);
        tag.m_128473_("redClick");
        RedWorld.interact(player, altar, 2);
        h.m_246336_(tag.m_128451_("redChoice") == 1, "Destroying the source selects the chase route");

        // redFinal is written as 75 directly so the exit sees a completed finale without waiting
        // it out.
        tag.m_128405_("redFinal", 75);
        tag.m_128473_("redClick");
        player.m_7678_(exit.m_123341_() + 2.5D, 65.0D, exit.m_123343_() + 0.5D, 0.0F, 0.0F);
        RedWorld.interact(player, exit, 1);
        h.m_246336_(player.m_9236_() == overworld && !tag.m_128471_("redTrapped"),
                "Completed finale restores the original dimension");
        h.m_246336_(player.f_8941_.m_9290_() == GameType.SURVIVAL,
                "Original game mode is restored");
        h.m_246336_(player.m_20183_().equals(saved), "Safe saved return position is restored");
        h.m_246336_(tag.m_128471_("infectionPending") || InfectionState.get(overworld).active,
                "A real escape begins or queues the new outbreak");
        // The outbreak started or queued by the escape is ended and the pending flag removed, so
        // later tests do not inherit it.
        Infection.finish(overworld, InfectionState.get(overworld), false);
        tag.m_128473_("infectionPending");
        h.m_177412_();
    }
}
