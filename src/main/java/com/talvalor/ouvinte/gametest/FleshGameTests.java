/*
 * Game tests for the Listener's withdrawal after one kill, a death prevented by a totem, the end
 * of a shared corridor hunt, and the Red creature in its dimension: collision size, pathing
 * through a doorway, telegraphed attacks and the in-place update of old rooms. Players that must
 * really die are built by damageable, while bystanders are fake players added to the level's
 * player list and removed in finally blocks. Director.data gives each player a tag that the tests
 * write hunt state into and read cooldowns and flags back from.
 */
package com.talvalor.ouvinte.gametest;

import com.talvalor.ouvinte.Content;
import com.talvalor.ouvinte.Director;
import com.talvalor.ouvinte.entity.ListenerEntity;
import com.talvalor.ouvinte.expansion.ExpansionContent;
import com.talvalor.ouvinte.expansion.FleshEnvironment;
import com.talvalor.ouvinte.expansion.RedEntity;
import com.talvalor.ouvinte.expansion.RedWorld;
import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("ouvinte")
@PrefixGameTestTemplate(false)
public final class FleshGameTests {

    /**
     * Builds a real ServerPlayer instead of a fake one, so the attacks go through normal damage
     * and death handling. It reuses the network connection field of a fake player, so anything the
     * server sends to this player has a target.
     */
    private static ServerPlayer damageable(ServerLevel level, String name) {
        GameProfile profile = new GameProfile(UUID.randomUUID(), name);
        ServerPlayer player = new ServerPlayer(level.m_7654_(), level, profile);
        player.f_8906_ = FakePlayerFactory
                .get(level, new GameProfile(UUID.randomUUID(), "NetworkSink")).f_8906_;
        player.m_143403_(GameType.SURVIVAL);
        // Advances the new player 61 ticks, then zeroes f_19802_ and sets health to 20, so each
        // test starts from a settled, full-health state.
        for (int i = 0; i < 61; i++) player.m_8119_();
        player.f_19802_ = 0;
        player.m_21153_(20F);
        return player;
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100, m_177043_ = "flesh_single_victim")
    public static void listener_withdraws_after_one_kill_and_cannot_hit_a_second_player(GameTestHelper h) {
        ServerLevel level = h.m_177100_();
        ServerPlayer dead = damageable(level, "FirstVictimQA");
        FakePlayer survivor = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "SurvivorQA"));
        BlockPos origin = h.m_177449_(new BlockPos(3, 2, 3));
        dead.m_143403_(GameType.SURVIVAL);
        survivor.m_143403_(GameType.SURVIVAL);
        dead.m_7678_(origin.m_123341_(), origin.m_123342_(), origin.m_123343_(), 0, 0);
        survivor.m_7678_(origin.m_123341_() + 1, origin.m_123342_(), origin.m_123343_(), 0, 0);
        // With 1 health left and the attribute below set to 40, one hit is enough to kill, so the
        // test reaches the death path in a single call.
        dead.m_21153_(1F);
        survivor.m_21153_(20F);
        // The survivor is added to the level's player list so code that looks up nearby players
        // can find it. The finally block takes it out again.
        level.m_6907_().add(survivor);
        try {

        ListenerEntity listener = (ListenerEntity) ((EntityType) Content.LISTENER.get()).m_20615_(level);
        listener.m_20219_(dead.m_20182_());
        listener.bind(dead, false);
        listener.hunt();
        listener.m_21051_(Attributes.f_22281_).m_22100_(40);
        boolean killed = listener.m_7327_(dead);
        h.m_246336_(killed && !dead.m_6084_(),
                "Fixture must cause an actual player death through the attack code");
        h.m_246336_(listener.m_213877_() && listener.m_5448_() == null,
                "The killer is removed immediately and forgets its target");
        // Health is recorded before a second attack in the same tick, so any damage at all, even
        // with the attack reported as failed, breaks the check.
        float before = survivor.m_21223_();
        h.m_246336_(!listener.m_7327_(survivor) && survivor.m_21223_() == before,
                "Even a same-tick second attack cannot hurt the other player");
        // The cooldown must reach at least 1200 ticks past the current game time. At game time
        // 5000, for example, graceUntil must be 6200 or more.
        h.m_246336_(Director.data(survivor).m_128454_("graceUntil") >= level.m_46467_() + 1200,
                "Nearby survivor receives a real encounter cooldown");
        } finally {
            level.m_6907_().remove(survivor);
        }
        h.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100, m_177043_ = "flesh_totem")
    public static void surviving_with_a_totem_does_not_count_as_a_kill(GameTestHelper h) {
        ServerLevel level = h.m_177100_();
        ServerPlayer player = damageable(level, "TotemQA");
        player.m_143403_(GameType.SURVIVAL);
        player.m_21153_(1F);
        // The prevented-death item goes in the off hand. Its slot is then checked for emptiness to
        // show it was used up.
        player.m_21008_(InteractionHand.OFF_HAND, new ItemStack(Items.f_42747_));
        ListenerEntity listener = (ListenerEntity) ((EntityType) Content.LISTENER.get()).m_20615_(level);
        listener.hunt();
        listener.m_21051_(Attributes.f_22281_).m_22100_(40);
        h.m_246336_(listener.m_7327_(player), "The totem fixture must take damage");
        h.m_246336_(player.m_6084_() && player.m_21206_().m_41619_(),
                "Vanilla consumes the totem and keeps its player alive");
        // The attack still returns true, so the check shows that removing the Listener depends on
        // the player actually dying, not on a hit landing.
        h.m_246336_(!listener.m_213877_(), "A prevented death does not despawn the Listener");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 150, m_177043_ = "flesh_corridor_withdrawal")
    public static void shared_corridor_hunt_stays_over_after_the_first_death(GameTestHelper h) {
        ServerLevel level = h.m_177100_();
        ServerPlayer victim = damageable(level, "CorridorVictim");
        FakePlayer survivor = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "CorridorSurvivor"));
        victim.m_143403_(GameType.SURVIVAL);
        victim.m_21153_(1F);
        level.m_6907_().add(survivor);
        try {
        ListenerEntity listener = (ListenerEntity) ((EntityType) Content.LISTENER.get()).m_20615_(level);
        listener.bind(victim, false);
        listener.startCorridor();
        listener.m_21051_(Attributes.f_22281_).m_22100_(40);
        // Marking the survivor's data as in a chase, with chaseMonster set to the listener's UUID,
        // makes the two players share one hunt. This lets the kill on one player be seen in the
        // other's data.
        Director.data(survivor).m_128379_("chaseActive", true);
        Director.data(survivor).m_128362_("chaseMonster", listener.m_20148_());
        h.m_246336_(listener.m_7327_(victim) && !victim.m_6084_(),
                "The corridor hunter kills the first player");
        h.m_246336_(listener.m_213877_() && Director.data(survivor).m_128471_("chaseDefeated"),
                "The shared hunt will not automatically respawn for the survivor");
        } finally {
            level.m_6907_().remove(survivor);
        }
        h.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 180, m_177043_ = "flesh_large_route")
    public static void large_flesh_body_navigates_the_real_room_opening(GameTestHelper h) {
        // Runs in the Red dimension, so the rooms the path test crosses are that dimension's
        // generated rooms.
        ServerLevel level = h.m_177100_().m_7654_().m_129880_(RedWorld.DIMENSION);
        RedEntity red = (RedEntity) ((EntityType) ExpansionContent.RED.get()).m_20615_(level);
        h.m_246336_(red.m_20206_() == 5F && red.m_20205_() == 2.1F,
                "Entity collision body is actually large, not just renderer scaling");
        // Loads the three by three chunks around the origin so the rooms exist before placement
        // and pathfinding.
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) level.m_6325_(x, z);
        red.m_7678_(.5, 65, .5, 0, 0);
        red.m_6853_(true);
        // Asks for a path to (16,65,0) with accuracy 0. The check then requires the path to reach
        // that block, not stop near it.
        Path path = red.m_21573_().m_7864_(new BlockPos(16, 65, 0), 0);
        h.m_246336_(path != null && path.m_77403_(),
                "A full-size monster can reach the next room through the three-wide doorway");
        // The block at (8,67,4) may be any of the three room materials, since the update code can
        // turn plaster into another material.
        h.m_246336_(level.m_8055_(new BlockPos(8, 67, 4)).m_60713_((Block) ExpansionContent.PITTED.get())
                        || level.m_8055_(new BlockPos(8, 67, 4)).m_60713_((Block) ExpansionContent.FLESH.get())
                        || level.m_8055_(new BlockPos(8, 67, 4)).m_60713_((Block) ExpansionContent.PLASTER.get()),
                "Room boundary remains solid");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100, m_177043_ = "flesh_telegraph")
    public static void roar_and_windup_cannot_damage_the_player_immediately(GameTestHelper h) {
        ServerLevel level = h.m_177100_();
        FakePlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "TelegraphQA"));
        player.m_143403_(GameType.SURVIVAL);
        BlockPos origin = h.m_177449_(new BlockPos(3, 2, 3));
        player.m_7678_(origin.m_123341_(), origin.m_123342_(), origin.m_123343_(), 0, 0);
        RedEntity red = (RedEntity) ((EntityType) ExpansionContent.RED.get()).m_20615_(level);
        // The creature starts two blocks from the player along x.
        red.m_7678_(player.m_20185_() + 2, player.m_20186_(), player.m_20189_(), 0, 0);
        red.bind(player);
        float health = player.m_21223_();
        red.roar();
        // While the 48-tick roar runs, both starting a strike and attacking must fail and health
        // must stay at its stored value.
        h.m_246336_(red.roarTicks() == 48 && !red.beginStrike(player) && !red.m_7327_(player)
                        && player.m_21223_() == health,
                "Scream is a visible warning, never an instant hit");
        RedEntity close = (RedEntity) ((EntityType) ExpansionContent.RED.get()).m_20615_(level);
        // The second creature copies the first one's position, so it is also two blocks away,
        // which counts as close for a strike.
        close.m_20219_(red.m_20182_());
        close.bind(player);
        h.m_246336_(close.beginStrike(player) && close.strikeTicks() == 28,
                "Close prey starts a timed windup");
        h.m_246336_(!close.m_7327_(player) && player.m_21223_() == health,
                "Damage is locked until the strike contact frame");

        CompoundTag saved = new CompoundTag();
        close.m_20240_(saved);
        RedEntity reloaded = (RedEntity) ((EntityType) ExpansionContent.RED.get()).m_20615_(level);
        reloaded.m_20258_(saved);
        // Reloading the mid-windup creature from its tag must give zero strike ticks and a refused
        // attack, so a saved windup cannot land at once after loading.
        h.m_246336_(reloaded.strikeTicks() == 0 && !reloaded.m_7327_(player),
                "Chunk reload cancels a pending blow and grants brief recovery");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 160, m_177043_ = "flesh_migrate")
    public static void old_room_skin_updates_without_erasing_seals_or_progress(GameTestHelper h) {
        ServerLevel red = h.m_177100_().m_7654_().m_129880_(RedWorld.DIMENSION);
        FakePlayer player = FakePlayerFactory.get(red, new GameProfile(UUID.randomUUID(), "OldFleshRoomQA"));
        // Picks a random room slot from 2000 to 11999. At 256 blocks per slot, the player lands on
        // an x not used by other runs, so each run reads only the blocks it placed; slot 2000, for
        // example, gives x 512000.5.
        int slot = 2000 + Math.floorMod(UUID.randomUUID().getLeastSignificantBits(), 10000);
        player.m_7678_(256 * slot + .5, 65, .5, 0, 0);
        red.m_46865_(player.m_20183_());
        BlockPos wall = player.m_20183_().m_7918_(3, 2, 3);
        BlockPos seal = player.m_20183_().m_7918_(2, 0, 2);
        red.m_46597_(wall, ((Block) ExpansionContent.PLASTER.get()).m_49966_());
        red.m_46597_(seal, ((Block) ExpansionContent.SEAL.get()).m_49966_());
        // Quest step 3 and an order array are written before the update, so the check after it can
        // show that this saved progress was not reset.
        Director.data(player).m_128405_("redStep", 3);
        Director.data(player).m_128385_("redOrder", new int[]{2, 0, 4, 1, 3});

        // One environment tick must both upgrade the plaster wall and leave the seal block and the
        // saved step untouched.
        FleshEnvironment.tick(player);
        h.m_246336_(!red.m_8055_(wall).m_60713_((Block) ExpansionContent.PLASTER.get()),
                "Legacy room material is upgraded in place");
        h.m_246336_(red.m_8055_(seal).m_60713_((Block) ExpansionContent.SEAL.get()),
                "Interactive seal is preserved");
        h.m_246336_(Director.data(player).m_128451_("redStep") == 3,
                "Saved quest checkpoint remains intact");
        h.m_177412_();
    }

}
