/*
 * Server-side game tests for the Listener creature, its player-copy body, the single-monster slot
 * held by OuvintePresence, cabin generation and the journal books. Each test builds blocks or
 * entities in the test level, calls the code under test directly and checks each result with a
 * message that states the expected behaviour. OuvintePresence keeps server-wide state, so the slot
 * tests clear it before spawning and again in finally blocks; otherwise a failed check could leave
 * an occupant that rejects entities in later tests. The save tests write an entity into a
 * CompoundTag and load that tag into a fresh entity of the same type, so only state that went
 * through the tag can pass.
 */
package com.talvalor.ouvinte.gametest;

import com.talvalor.ouvinte.Content;
import com.talvalor.ouvinte.JulioJournals;
import com.talvalor.ouvinte.OuvintePresence;
import com.talvalor.ouvinte.entity.ListenerEntity;
import com.talvalor.ouvinte.entity.PlayerMimicEntity;
import com.talvalor.ouvinte.world.EchoWorld;
import com.talvalor.ouvinte.world.JulioCabinFeature;
import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * The tests register under the "ouvinte" namespace, and template prefixing is turned off so the
 * plain template name "empty" is used as written.
 */
@GameTestHolder("ouvinte")
@PrefixGameTestTemplate(false)
public final class ExpansionGameTests {

    @GameTest(m_177046_ = "empty", m_177042_ = 100, m_177043_ = "ouvinte_posture")
    public static void posture_recovers_without_a_target_and_respects_a_roof(GameTestHelper h) {
        ServerLevel level = h.m_177100_();
        BlockPos origin = h.m_177449_(new BlockPos(3, 2, 3));
        // Clears a column three by three blocks wide and six high above the origin, so no block
        // left in the template can act as a ceiling. The one floor block is placed only after
        // this.
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) for (int y = 0; y <= 5; y++) {
            level.m_46597_(origin.m_7918_(x, y, z), Blocks.f_50016_.m_49966_());
        }
        level.m_46597_(origin.m_7495_(), Blocks.f_50069_.m_49966_());
        ListenerEntity listener = (ListenerEntity) ((EntityType) Content.LISTENER.get()).m_20615_(level);
        // The +.5 offsets centre the creature on the cleared column, so the roof placed later sits
        // straight above its collision box.
        listener.m_7678_(origin.m_123341_() + .5, origin.m_123342_(), origin.m_123343_() + .5, 0, 0);
        listener.setCrawling(true);
        // Ten posture updates with a zero vector and false stand for idle ticks with no target.
        // Several calls give the recovery room to take effect if it happens over more than one
        // update.
        for (int i = 0; i < 10; i++) listener.updatePosture(Vec3.f_82478_, false);
        h.m_246336_(!listener.crouching(), "An idle creature can stand again without a player or animal target");

        // A block two above the origin forms the low roof. Twenty updates, twice the recovery
        // count, show that the crouch is held by the roof and not just slow to end.
        level.m_46597_(origin.m_6630_(2), Blocks.f_50705_.m_49966_());
        for (int i = 0; i < 20; i++) listener.updatePosture(Vec3.f_82478_, false);
        h.m_246336_(listener.crouching(), "A solid low ceiling keeps the compact collision box");
        level.m_46597_(origin.m_6630_(2), Blocks.f_50016_.m_49966_());
        for (int i = 0; i < 10; i++) listener.updatePosture(Vec3.f_82478_, false);
        h.m_246336_(!listener.crouching(), "Leaving the roof restores standing instead of a permanent bent pose");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 200, m_177043_ = "ouvinte_singleton")
    public static void two_players_and_two_dimensions_share_one_monster(GameTestHelper h) {
        ServerLevel level = h.m_177100_();
        // Clears the slot first, so an occupant left by another test cannot make the first
        // admission fail.
        OuvintePresence.clear(level.m_7654_());
        ListenerEntity primary = (ListenerEntity) ((EntityType) Content.LISTENER.get()).m_20615_(level);
        ListenerEntity secondary = (ListenerEntity) ((EntityType) Content.LISTENER.get()).m_20615_(level);
        // Random UUIDs give the two fake players different identities on every run, so each
        // creature is bound to a separate player.
        FakePlayer one = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "PresenceOne"));
        FakePlayer two = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "PresenceTwo"));
        BlockPos origin = h.m_177449_(new BlockPos(2, 3, 2));
        primary.m_7678_(origin.m_123341_(), origin.m_123342_(), origin.m_123343_(), 0, 0);
        primary.bind(one, false);
        primary.m_21557_(true);
        // Placing the second creature 400 blocks away shows that rejection does not depend on
        // distance from the first one.
        secondary.m_7678_(origin.m_123341_() + 400, origin.m_123342_(), origin.m_123343_(), 0, 0);
        secondary.bind(two, false);

        try {
            h.m_246336_(level.m_7967_(primary), "The first player's monster is admitted");
            h.m_246336_(!level.m_7967_(secondary), "The second player's distant monster is rejected");
            // The third creature targets a different ServerLevel. Its rejection means the slot is
            // kept per server, not per dimension.
            ServerLevel echo = level.m_7654_().m_129880_(EchoWorld.DIMENSION);
            h.m_246336_(echo != null, "The second dimension exists");
            ListenerEntity fromEcho = (ListenerEntity) ((EntityType) Content.LISTENER.get()).m_20615_(echo);
            fromEcho.m_7678_(0.5, 80, 0.5, 0, 0);
            h.m_246336_(!echo.m_7967_(fromEcho), "Another dimension cannot bypass the singleton");
            // Identity comparison (==) checks that the stored occupant is still the same primary
            // object after the three rejected admissions.
            h.m_246336_(OuvintePresence.current(level.m_7654_()) == primary, "Rejected entities cannot erase the active identity");
            // Removing the occupant frees the slot. Admitting the second creature right after
            // shows that the slot is released at once, with no extra tick.
            primary.m_146870_();
            h.m_246336_(level.m_7967_(secondary), "The next player can receive an encounter after removal");
        } finally {
            // Removal and clearing run even if a check fails, so no creature or slot state leaks
            // into other tests sharing the server.
            primary.m_146870_();
            secondary.m_146870_();
            OuvintePresence.clear(level.m_7654_());
        }
        h.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100, m_177043_ = "ouvinte_morph_singleton")
    public static void copied_body_releases_its_slot_before_transforming(GameTestHelper h) {
        ServerLevel level = h.m_177100_();
        OuvintePresence.clear(level.m_7654_());
        PlayerMimicEntity mimic = (PlayerMimicEntity) ((EntityType) Content.PLAYER_MIMIC.get()).m_20615_(level);
        ListenerEntity primary = (ListenerEntity) ((EntityType) Content.LISTENER.get()).m_20615_(level);
        BlockPos origin = h.m_177449_(new BlockPos(2, 3, 2));
        // Both bodies are placed at the same spot. A rejection therefore comes from the shared
        // slot and not from where they stand.
        mimic.m_7678_(origin.m_123341_(), origin.m_123342_(), origin.m_123343_(), 0, 0);
        primary.m_7678_(origin.m_123341_(), origin.m_123342_(), origin.m_123343_(), 0, 0);
        try {
            h.m_246336_(level.m_7967_(mimic), "A player copy occupies the same world slot");
            h.m_246336_(!level.m_7967_(primary), "A full monster cannot coexist with the copied body");
            // The order copy-out, then monster-in is the order a transformation must use. Adding
            // the monster first would be rejected, as the check above shows.
            mimic.m_146870_();
            h.m_246336_(level.m_7967_(primary), "Transformation admits the new body after releasing the old body");
            h.m_246336_(OuvintePresence.current(level.m_7654_()) == primary, "The transformed body owns the slot");
        } finally {
            mimic.m_146870_();
            primary.m_146870_();
            OuvintePresence.clear(level.m_7654_());
        }
        h.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100, m_177043_ = "ouvinte_mimic")
    public static void skin_identity_survives_saving(GameTestHelper h) {
        // A fixed UUID lets the loaded skin owner be compared against a known value.
        UUID id = UUID.fromString("05c1d9ac-a8c1-44bd-9368-c57989feb270");
        FakePlayer player = FakePlayerFactory.get(h.m_177100_(), new GameProfile(id, "SkinQA"));
        PlayerMimicEntity mimic = (PlayerMimicEntity) ((EntityType) Content.PLAYER_MIMIC.get()).m_20615_(h.m_177100_());
        // The same fake player is passed in both argument positions.
        mimic.imitate(player, player);
        CompoundTag saved = new CompoundTag();
        mimic.m_20240_(saved);
        PlayerMimicEntity restored = (PlayerMimicEntity) ((EntityType) Content.PLAYER_MIMIC.get()).m_20615_(h.m_177100_());
        restored.m_20258_(saved);
        // If the loaded skin owner is empty, orElseThrow throws, so a lost owner fails the test
        // through an exception and not through this message.
        h.m_246336_(((UUID) restored.skinOwner().orElseThrow()).equals(id),
                "The original player's skin UUID survives serialization");
        h.m_246336_(restored.m_7770_().getString().equals("SkinQA"), "The copied name survives serialization");
        // The held item of the loaded copy must be empty, so copying a player's look does not copy
        // what the player carries.
        h.m_246336_(restored.m_21205_().m_41619_(), "The copy does not duplicate the player's inventory");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100, m_177043_ = "ouvinte_window")
    public static void window_appearance_is_non_destructive(GameTestHelper h) {
        ListenerEntity ghost = (ListenerEntity) ((EntityType) Content.LISTENER.get()).m_20615_(h.m_177100_());
        // Window pose is set before saving, so the loaded entity can only show the pose and the
        // height 2 if both were written to the tag.
        ghost.windowApparition();
        CompoundTag saved = new CompoundTag();
        ghost.m_20240_(saved);
        ListenerEntity restored = (ListenerEntity) ((EntityType) Content.LISTENER.get()).m_20615_(h.m_177100_());
        restored.m_20258_(saved);
        h.m_246336_(restored.windowPose() && restored.m_20206_() == 2F,
                "Window pose and its height survive saving");
        BlockPos window = h.m_177449_(new BlockPos(1, 2, 1));
        h.m_177100_().m_46597_(window, Blocks.f_50058_.m_49966_());
        // The break attempt runs on the reloaded entity, so the no-break rule must hold for a pose
        // that came back from saved data.
        h.m_246336_(!restored.tryBreakObstacle(window), "Window apparition cannot break the glass");
        // The block is read back separately, because a false return alone would not prove that the
        // glass was left in place.
        h.m_246336_(h.m_177100_().m_8055_(window).m_60713_(Blocks.f_50058_), "The actual glass remains in the world");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100, m_177043_ = "ouvinte_books")
    public static void every_manuscript_is_a_resolved_book_by_julio(GameTestHelper h) {
        // The count of five is checked first, because the loop below walks through that same
        // count.
        h.m_246336_(JulioJournals.count() == 5, "Five cabin volumes are available");
        // The loop starts at -1 so the guide takes the first pass (i < 0). Passes 0 to 4 then
        // fetch each chapter, six books in all.
        for (int i = -1; i < JulioJournals.count(); i++) {
            ItemStack book = i < 0 ? JulioJournals.guide() : JulioJournals.chapter(i);
            CompoundTag tag = book.m_41783_();
            h.m_246336_(book.m_150930_(Items.f_42615_) && tag != null, "Each manuscript is a real written book");
            h.m_246336_(tag.m_128461_("author").equals("Julio") && tag.m_128471_("resolved"),
                    "Author and resolved pages are explicit");
            h.m_246336_(!tag.m_128437_("pages", 8).isEmpty(), "Each book contains actual pages");
        }
        h.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 200, m_177043_ = "ouvinte_cabins")
    public static void cabin_preserves_existing_chest_and_contains_journals(GameTestHelper h) {
        ServerLevel level = h.m_177100_();
        // The test needs room for a whole cabin, so the origin is taken from relative position
        // (8,2,8) and then given the fixed height 160 for the build area.
        BlockPos grounds = h.m_177449_(new BlockPos(8, 2, 8)).m_175288_(160);
        // Lays an 11 by 11 pad (x and z from -5 to 5): the bottom layer (y == 0) gets one block
        // type and the nine layers above are cleared. This gives the build check a flat, open
        // site.
        for (int x = -5; x <= 5; x++) for (int z = -5; z <= 5; z++) for (int y = 0; y <= 9; y++) {
            level.m_46597_(grounds.m_7918_(x, y, z), (y == 0 ? Blocks.f_50440_ : Blocks.f_50016_).m_49966_());
        }
        // A chest set inside the cabin footprint is the occupied block that the build must refuse
        // to cover.
        BlockPos occupied = grounds.m_7494_();
        level.m_46597_(occupied, Blocks.f_50087_.m_49966_());
        h.m_246336_(!JulioCabinFeature.build(level, grounds, 0),
                "A cabin cannot overwrite an existing chest");
        // Reading a pad block at offset (3,0,3) as well as the chest shows that the refused build
        // changed nothing else either.
        h.m_246336_(level.m_8055_(occupied).m_60713_(Blocks.f_50087_)
                && level.m_8055_(grounds.m_7918_(3, 0, 3)).m_60713_(Blocks.f_50440_),
                "Rejection occurs before any partial construction");

        level.m_46597_(occupied, Blocks.f_50016_.m_49966_());
        h.m_246336_(JulioCabinFeature.build(level, grounds, 0), "A cabin can be built in a clear flat area");
        // The chest offset (-2,1,-2) and lectern offset (1,1,-2) must match where the cabin layout
        // puts these blocks for build rotation 0. If the layout moves them, these casts read the
        // wrong block entity.
        ChestBlockEntity chest = (ChestBlockEntity) level.m_7702_(grounds.m_7918_(-2, 1, -2));
        LecternBlockEntity lectern = (LecternBlockEntity) level.m_7702_(grounds.m_7918_(1, 1, -2));
        // Slot 13 of the chest is where the check expects the manuscript to be.
        h.m_246336_(chest != null && chest.m_8020_(13).m_150930_(Items.f_42615_),
                "The cabin chest contains a manuscript");
        h.m_246336_(lectern != null && lectern.m_59566_().m_150930_(Items.f_42615_),
                "A second manuscript can be read on the lectern");
        h.m_177412_();
    }

}
