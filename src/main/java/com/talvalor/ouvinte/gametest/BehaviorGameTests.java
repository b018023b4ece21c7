/*
 * Game tests that spawn a ListenerEntity in a test structure and check three behaviours. The first
 * checks that non-player mobs are refused as targets while a survival player is accepted. The
 * second builds a low tunnel and checks that the mob shrinks to fit and finds a full route through
 * it. The third checks a ceiling leap toward a player, and checks that a preview-marked mob cannot
 * launch that leap. Each test uses m_246336_ assertions, which fail the test with the given
 * message, and then calls m_177412_ as its last step.
 */
package com.talvalor.ouvinte.gametest;

import com.talvalor.ouvinte.Content;
import com.talvalor.ouvinte.entity.ListenerEntity;
import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * In-game tests that place entities and observe the listener's targeting,
 * pathing and ceiling behaviour.
 */
@GameTestHolder("ouvinte")
@PrefixGameTestTemplate(false)
public final class BehaviorGameTests {
  @GameTest(m_177046_ = "empty", m_177042_ = 100, m_177043_ = "ouvinte_player_only")
  public static void refuses_animal_villager_and_golem_targets(GameTestHelper helper) {
    ServerLevel level = helper.m_177100_();
    ListenerEntity monster = Content.LISTENER.get().m_20615_(level);
    // The mob is put into mode 0 and hunting state before any targets are offered, so the refusals
    // are tested while the mob is actively hunting.
    monster.setMode(0);
    monster.hunt();
    // The human is represented by a real FakePlayer in the next assertion.
    for (EntityType<? extends PathfinderMob> type : List.of(
        EntityType.f_20557_, EntityType.f_20510_, EntityType.f_20520_,
        EntityType.f_20499_, EntityType.f_20492_, EntityType.f_20460_)) {
      LivingEntity other = type.m_20615_(level);
      float health = other.m_21223_();
      // The target setter is called directly, and the next check expects that the mob still has no
      // target afterwards.
      monster.m_6710_(other);
      helper.m_246336_(monster.m_5448_() == null, "Non-player entities cannot become targets");
      // The health is recorded before the attack. The attack call must return false and the health
      // must stay the same, so the mob can neither choose nor damage these mobs.
      helper.m_246336_(!monster.m_7327_(other) && other.m_21223_() == health,
          "Even a direct attack call preserves non-player health");
    }
    // A random UUID gives each run a fresh fake player, and survival mode is then set explicitly.
    FakePlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "PlayerTargetQA"));
    player.m_143403_(GameType.SURVIVAL);
    monster.m_6710_(player);
    helper.m_246336_(monster.m_5448_() == player, "A survival player remains a valid target");
    helper.m_177412_();
  }

  @GameTest(m_177046_ = "empty", m_177042_ = 120, m_177043_ = "ouvinte_compact_route")
  public static void finds_a_route_through_a_one_block_high_tunnel(GameTestHelper helper) {
    ServerLevel level = helper.m_177100_();
    BlockPos origin = helper.m_177449_(new BlockPos(1, 1, 1));
    for (int x = 0; x <= 12; x++) {
      for (int z = 0; z <= 2; z++) {
        for (int y = 0; y <= 5; y++) {
          // Trace: floor y=0, side walls z=0 and z=2, end walls x=0 and x=12. For x 4 to 8, every
          // layer from y=2 upward is solid. This leaves a corridor one block wide at z=1, whose
          // middle five columns are open only at y=1, so it is one block high there.
          boolean wall = y == 0 || z == 0 || z == 2 || x == 0 || x == 12
              || (x >= 4 && x <= 8 && y >= 2);
          level.m_46597_(origin.m_7918_(x, y, z), (wall ? Blocks.f_50069_ : Blocks.f_50016_).m_49966_());
        }
      }
    }
    ListenerEntity mob = Content.LISTENER.get().m_20615_(level);
    // The mob is placed at local x=1, in the open part before the tunnel.
    mob.m_7678_(origin.m_123341_() + 1.5, origin.m_123342_() + 1, origin.m_123343_() + 1.5, 0.0f, 0.0f);
    mob.hunt();
    mob.m_6853_(true);
    // Local x=10 is past the low section (x 4 to 8), so any route to it must pass through the
    // one-block gap.
    Vec3 destination = new Vec3(origin.m_123341_() + 10.5, origin.m_123342_() + 1, origin.m_123343_() + 1.5);
    helper.m_246336_(mob.pursuePosition(destination, 1.0), "The real navigator accepts the route after a compact probe");
    // A collision height under 1.0 is required, because a taller mob could not enter a
    // one-block-high opening.
    helper.m_246336_(mob.crouching() && mob.m_20206_() < 1.0f,
        "The collision height is compact before attempting entry");
    Path path = mob.m_21573_().m_26570_();
    // The navigator's current path must exist and pass its reach check, which shows it goes
    // through the tunnel rather than stopping short.
    helper.m_246336_(path != null && path.m_77403_(), "The compact route reaches the far end of the actual tunnel");
    helper.m_177412_();
  }

  @GameTest(m_177046_ = "empty", m_177042_ = 100, m_177043_ = "ouvinte_ceiling_attack")
  public static void ceiling_release_restores_gravity_and_keeps_preview_safe(GameTestHelper helper) {
    ServerLevel level = helper.m_177100_();
    FakePlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "CeilingAttackQA"));
    player.m_143403_(GameType.SURVIVAL);
    BlockPos at = helper.m_177449_(new BlockPos(3, 2, 3));
    player.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, 0.0f, 0.0f);
    ListenerEntity mob = Content.LISTENER.get().m_20615_(level);
    // The mob is placed 5 blocks directly above the player, so the leap has clear vertical room to
    // fall.
    mob.m_7678_(player.m_20185_(), player.m_20186_() + 5.0, player.m_20189_(), 0.0f, 0.0f);
    mob.hangFromCeiling();
    mob.releaseCeilingAttack(player);
    helper.m_246336_(!mob.ceiling() && !mob.m_20068_() && mob.crouching(),
        "The attack releases the ceiling while keeping a compact falling pose");
    // A negative vertical velocity shows the leap started downward; phase 1 and the player target
    // show the pursuit has begun.
    helper.m_246336_(mob.phase() == 1 && mob.m_5448_() == player && mob.m_20184_().f_82480_ < 0.0,
        "The leap moves down and pursues the player");
    ListenerEntity preview = Content.LISTENER.get().m_20615_(level);
    preview.hangFromCeiling();
    // Preview is set after hanging, so the mob is already on the ceiling when the release is
    // refused; the test checks that it stays there.
    preview.previewCeiling();
    preview.releaseCeilingAttack(player);
    helper.m_246336_(preview.ceiling(), "The explicit demonstration command cannot become an attack");
    helper.m_177412_();
  }
}
