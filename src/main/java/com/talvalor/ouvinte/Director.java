/*
 * Runs a per-player horror director that keeps each player's quest state in an "ouvinte" compound
 * nested inside the persisted player data. Login, respawn and clone events reset grace timers,
 * flag players who need recovery and carry that compound over to the new player entity. Once a
 * second per player, the tick handler measures threat from nearby listeners and sends it with seal
 * and world flags to the client. It then plays ambient cues and, after a chain of gates, rolls for
 * a natural listener spawn. findSpawn and spawn place a listener behind the player, and the
 * "ouvinte" command tree exposes test, item, travel, reset and sound actions, with accented
 * aliases redirected to their plain nodes.
 */
package com.talvalor.ouvinte;

import com.talvalor.ouvinte.entity.ListenerEntity;
import com.talvalor.ouvinte.expansion.ExpansionContent;
import com.talvalor.ouvinte.expansion.RedWorld;
import com.talvalor.ouvinte.flesh.Horror47Hooks;
import com.talvalor.ouvinte.flesh.NaturalListenerPacing47;
import com.talvalor.ouvinte.flesh.SceneIsolation49;
import com.talvalor.ouvinte.flesh.StoryRevision;
import com.talvalor.ouvinte.infection.InfectionContent;
import com.talvalor.ouvinte.world.ChaseWorld;
import com.talvalor.ouvinte.world.EchoWorld;
import com.talvalor.ouvinte.world.JulioCabinFeature;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.Comparator;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;

import org.apache.maven.artifact.versioning.ArtifactVersion;

/**
 * The handlers are instance methods, so the event bus only calls them when an instance of this
 * class is registered; the static helpers are shared with other classes.
 */
public final class Director {

    /**
     * Returns the mod's compound from inside the persisted player tag, creating both levels when
     * they are absent. Callers write straight into the returned tag, and every flag and timer in
     * this class lives there.
     */
    public static CompoundTag data(Player player) {
        CompoundTag root = player.getPersistentData();
        if (!root.m_128441_(Player.PERSISTED_NBT_TAG)) {
            root.m_128365_(Player.PERSISTED_NBT_TAG, new CompoundTag());
        }
        CompoundTag persisted = root.m_128469_(Player.PERSISTED_NBT_TAG);
        if (!persisted.m_128441_("ouvinte")) {
            persisted.m_128365_("ouvinte", new CompoundTag());
        }
        return persisted.m_128469_("ouvinte");
    }

    /**
     * Prepares a player after login: the Echo data is migrated before the tag is read, so the
     * checks below see the migrated state.
     */
    @SubscribeEvent
    public void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        EchoWorld.migrate(player);
        CompoundTag tag = data(player);
        // The grace period is counted in game ticks, so the configured seconds are multiplied by
        // 20; a setting of 60 gives graceUntil = now + 1200.
        tag.m_128356_("graceUntil", player.m_9236_().m_46467_() + Settings.FIRST_DELAY.get() * 20L);
        // A leftover internalTransfer flag from an earlier session is dropped so it cannot affect
        // this one.
        tag.m_128473_("internalTransfer");
        // A player who logs into a chase world whose stored layout is not 22 is marked for
        // recovery instead of being left in that layout.
        if (ChaseWorld.isChase(player.m_9236_()) && tag.m_128451_("chaseLayout") != 22) {
            tag.m_128379_("recoverAdventure", true);
        }
        // Logging into Echo makes sure the world is built around the player and re-marks them as
        // trapped.
        if (EchoWorld.isEcho(player.m_9236_())) {
            EchoWorld.ensureBuilt(player.m_284548_());
            tag.m_128379_("trapped", true);
        }
        // Trapped but standing in neither special world means the session ended mid-transfer, so
        // the player is flagged for recovery.
        if (tag.m_128471_("trapped") && !EchoWorld.isEcho(player.m_9236_()) && !ChaseWorld.isChase(player.m_9236_())) {
            tag.m_128379_("recoverAdventure", true);
        }
        // The guide is reissued once whenever the stored journal version is below 7; raising that
        // constant hands every existing player a new guide on their next login.
        if (!tag.m_128471_("journal") || tag.m_128451_("journalVersion") < 7) {
            giveGuide(player);
            tag.m_128379_("journal", true);
            tag.m_128405_("journalVersion", 7);
        }
    }

    /**
     * Replaces the new entity's persisted compound with the one read from the original, so seals,
     * journal flags and timers follow the player to the new entity.
     */
    @SubscribeEvent
    public void clone(PlayerEvent.Clone event) {
        CompoundTag root = event.getEntity().getPersistentData();
        root.m_128365_(Player.PERSISTED_NBT_TAG, event.getOriginal().getPersistentData()
                .m_128469_(Player.PERSISTED_NBT_TAG).m_6426_());
    }

    /**
     * A respawn restarts the same grace period as login, so no encounter can begin right after
     * death.
     */
    @SubscribeEvent
    public void respawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            data(player).m_128356_("graceUntil", player.m_9236_().m_46467_() + Settings.FIRST_DELAY.get() * 20L);
        }
    }

    /**
     * Drives ambience and encounters for one player; the legacy skip and StoryRevision run before
     * the phase filter, so StoryRevision sees every tick event that gets past the skip.
     */
    @SubscribeEvent
    public void tick(TickEvent.PlayerTickEvent event) {
        if (Horror47Hooks.skipLegacy(event)) {
            return;
        }
        StoryRevision.tick(event);
        // Everything after this point runs only in the END phase, for server players, on every
        // twentieth player tick, which is once a second.
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer player)
                || player.f_19797_ % 20 != 0) {
            return;
        }
        ServerLevel level = player.m_284548_();
        CompoundTag tag = data(player);
        long now = level.m_46467_();
        boolean ecg = EchoWorld.isEcho(level);
        // Players excluded here still receive their seals with zero threat, so the client display
        // is cleared while nothing else runs.
        if (!player.m_6084_() || player.m_5833_() || player.m_7500_()) {
            Packets.send(player, tag.m_128451_("seals"), 0.0F, 0);
            return;
        }
        // Listeners are gathered within 96 blocks, but the threat formula below gives zero beyond
        // 70 blocks, so listeners between 70 and 96 blocks only matter for the proximity check
        // further down.
        AABB nearby = player.m_20191_().m_82400_(96.0);
        List<ListenerEntity> listeners = level.m_6443_(ListenerEntity.class, nearby,
                listener -> listener.m_6084_());
        // Threat is the highest value over all listeners of base × (1 − distance/70), floored at
        // 0. A phase-0 listener at 35 blocks gives 0.4 × 0.5 = 0.2, and any other phase at 35
        // blocks gives 0.5.
        float threat = 0.0F;
        for (ListenerEntity listener : listeners) {
            float distance = player.m_20270_(listener);
            float base = listener.phase() == 0 ? 0.4F : 1.0F;
            threat = Math.max(threat, base * Math.max(0.0F, 1.0F - distance / 70.0F));
        }
        // Builds one int of flags: the seal bits stay in the low bits, 32 marks a cleared quest
        // and 64 marks the chase world, so seal values must stay below 32.
        Packets.send(player, tag.m_128451_("seals") | (tag.m_128471_("cleared") ? 32 : 0)
                | (ChaseWorld.isChase(level) ? 64 : 0), threat, 0);

        // In the chase world, or while an approach is running, only the client update above
        // happens.
        if (ChaseWorld.isChase(level) || tag.m_128441_("approachAge")) {
            return;
        }

        // In Echo, an ambient sound plays every 240 ticks (12 seconds) at volume 0.32 with pitch
        // between 0.8 and 1.0.
        if (ecg && player.f_19797_ % 240 == 0) {
            player.m_6330_(Content.sound("ambient"), SoundSource.AMBIENT, 0.32F,
                    0.8F + level.f_46441_.m_188501_() * 0.2F);
        }
        // A heartbeat plays every 60 ticks once the quiet period is over and threat exceeds 0.45.
        // Its volume is threat × 0.55 capped at 0.55, so threat 0.8 gives 0.44.
        if (now >= tag.m_128454_("quietUntil") && threat > 0.45 && player.f_19797_ % 60 == 0) {
            player.m_6330_(Content.sound("heartbeat"), SoundSource.HOSTILE, Math.min(0.55F, threat * 0.55F), 1.0F);
        }
        // Ambient sounds still play above; only encounters stop when they are disabled in the
        // config or the difficulty is peaceful.
        if (!Settings.ENCOUNTERS.get() || level.m_46791_() == Difficulty.PEACEFUL) {
            return;
        }
        boolean trapped = ecg;
        // Outside Echo, encounters are limited to the single dimension key checked here.
        if (!trapped && !level.m_46472_().equals(Level.f_46428_)) return;
        if (!OuvintePresence.available(player.f_8924_)) {
            return;
        }
        // Encounters wait for both the login/respawn grace period and the cooldown set by the
        // previous attempt.
        if (now < tag.m_128454_("graceUntil") || now < tag.m_128454_("nextAttempt") || player.m_5803_()) {
            return;
        }
        // No new encounter starts while a listener is already bound to this player or stands
        // within 32 blocks, since 1024 is 32 squared and the distance here is squared.
        if (listeners.stream().anyMatch(listener -> listener.ownedBy(player) || player.m_20280_(listener) < 1024.0)) {
            return;
        }
        if (trapped && QuestRules.all(tag.m_128451_("seals")) && !tag.m_128471_("cleared")) {
            // With every seal collected the finale is scheduled instead of a regular encounter.
            if (!tag.m_128441_("finalScheduled") && !tag.m_128441_("pendingTeleport")) {
                // Only the first check with all seals schedules the finale, 40 ticks (2 seconds)
                // ahead; the pending-teleport check stops it being scheduled again during a
                // transfer.
                tag.m_128356_("finalScheduled", now + 40L);
            }
            return;
        }
        // Inside Echo the wait depends on the seals collected; elsewhere it is the plain
        // configured interval in seconds.
        int seconds = trapped
                ? QuestRules.encounterSeconds(Settings.INTERVAL.get(), tag.m_128451_("seals"))
                : Settings.INTERVAL.get();
        // The next attempt is stored before the darkness, silence, chance and ward checks, so a
        // rejected attempt still waits the full interval. For example, 300 seconds gives now +
        // 6000 ticks.
        tag.m_128356_("nextAttempt", now + seconds * 20L);
        // Outside Echo, encounters only happen in the dark or at night.
        if (!trapped) {
            if (level.m_46803_(player.m_20183_()) > 7 && !level.m_46462_()) return;
        }
        // silencedUntil suppresses spawns without touching the cooldown already set above.
        if (tag.m_128454_("silencedUntil") > now) return;
        // Each seal adds 0.07 to the chance inside Echo. With a base of 0.2 and three seals, the
        // chance is 0.41, and it is capped at 1 before the roll.
        double chance = Settings.CHANCE.get() + (trapped ? QuestRules.count(tag.m_128451_("seals")) * 0.07 : 0.0);
        // A random double above the chance rejects the attempt, so a chance of 1 always passes.
        if (level.f_46441_.m_188500_() > Math.min(1.0, chance)) return;
        // Any ward the protection lookup finds for the player's position blocks the spawn.
        if (Protection.nearestWard(level, player.m_20183_()) != null) return;
        // The true form appears only inside Echo once three or more seals are collected.
        NaturalListenerPacing47.spawn(player, trapped && QuestRules.count(tag.m_128451_("seals")) >= 3);
    }

    /**
     * Searches for a free standing spot behind the player: up to 32 random columns, each tested at
     * several heights, returning the first fit or null.
     */
    public static Vec3 findSpawn(ServerPlayer player, int min, int max, double height) {
        ServerLevel level = player.m_284548_();
        RandomSource random = level.f_46441_;
        Vec3 look = player.m_20154_();
        // atan2 of the reversed look vector gives the horizontal angle pointing directly behind
        // the player, and cos/sin along it move away from their view.
        double rear = Math.atan2(-look.f_82481_, -look.f_82479_);
        for (int tries = 0; tries < 32; tries++) {
            // The angle is spread by up to ±1.9 radians around the rear direction, and the
            // distance is uniform between min and max.
            double angle = rear + (random.m_188500_() - 0.5) * 3.8;
            double distance = min + random.m_188500_() * (max - min);
            int x = (int) Math.floor(player.m_20185_() + Math.cos(angle) * distance);
            int z = (int) Math.floor(player.m_20189_() + Math.sin(angle) * distance);
            BlockPos column = new BlockPos(x, player.m_146904_(), z);
            if (!level.m_46805_(column)) {
                continue; // never force a chunk for a scare
            }
            int surface = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            // Heights are tried at the player's level first, then alternately 1 to 4 blocks up and
            // down. The value 1000 marks the final try at the heightmap surface rather than an
            // offset.
            int[] offsets = {0, 1, -1, 2, -2, 3, -3, 4, -4, 1000};
            for (int offset : offsets) {
                int y = offset == 1000 ? surface : player.m_146904_() + offset;
                // The body must fit between the bottom and top of the world; for example, a
                // 3.1-tall body cannot start within 3.1 blocks of the top.
                if (y <= level.m_141937_() || y + height >= level.m_151558_()) {
                    continue;
                }
                BlockPos feet = new BlockPos(x, y, z);
                // The block below the feet has to pass the state test, so the entity does not
                // float over air or thin blocks.
                if (!level.m_8055_(feet.m_7495_()).m_60804_(level, feet.m_7495_())) {
                    continue;
                }
                // The feet block must hold no fluid.
                if (!level.m_6425_(feet).m_76178_()) {
                    continue;
                }
                // The box is inset 0.05 on each side so that walls touching the column edges do
                // not count as collisions; the box must have no collisions and no liquid.
                AABB body = new AABB(x + 0.05, y, z + 0.05, x + 0.95, y + height, z + 0.95);
                if (level.m_45772_(body) && !level.m_46855_(body)) {
                    // Returns the centre of the block column at the found height.
                    return new Vec3(x + 0.5, y, z + 0.5);
                }
            }
        }
        return null;
    }

    /**
     * Creates and places a listener bound to the player, returning null when any gate, the spot
     * search, entity creation or adding the entity to the world fails.
     */
    public static ListenerEntity spawn(ServerPlayer player, boolean trueForm) {
        if (!SceneIsolation49.spawnAllowed(player)) {
            return null;
        }
        if (!OuvintePresence.available(player.f_8924_)) {
            return null;
        }
        // The true form needs a taller clearance (4.3 versus 3.1) and is placed 18 to 30 blocks
        // away like the normal form.
        Vec3 position = findSpawn(player, 18, 30, trueForm ? 4.3 : 3.1);
        if (position == null) {
            return null;
        }
        ListenerEntity listener = Content.LISTENER.get().m_20615_(player.m_284548_());
        if (listener == null) {
            return null;
        }
        listener.m_7678_(position.f_82479_, position.f_82480_, position.f_82481_, 0.0F, 0.0F);
        // Binding, revealing and hunting all happen before the entity is added to the level, so it
        // enters the world already in its final state.
        listener.bind(player, false);
        if (trueForm) {
            listener.reveal();
            listener.hunt();
        }
        return player.m_284548_().m_7967_(listener) ? listener : null;
    }

    /**
     * Gives the journal guide, dropping it at the player when the inventory refuses it.
     */
    public static void giveGuide(ServerPlayer player) {
        ItemStack guide = JulioJournals.guide();
        if (!player.m_150109_().m_36054_(guide)) {
            player.m_36176_(guide, false);
        }
    }

    /**
     * Same add-or-drop logic as giveGuide for any item and count.
     */
    private static void item(ServerPlayer player, Item item, int count) {
        ItemStack stack = new ItemStack(item, count);
        if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }
    }

    /**
     * Resets the Echo quest: removes the chase hunter and the stored boss, pulls the player out of
     * the chase world and clears the quest keys.
     */
    private static void resetQuest(ServerPlayer player) {
        CompoundTag tag = data(player);
        ChaseWorld.removeHunter(player);
        ServerLevel destination = player.f_8924_.m_129880_(EchoWorld.DIMENSION);
        if (destination != null && tag.m_128403_("boss")) {
            // Load the boss's chunk first so the entity can be found and removed.
            if (tag.m_128441_("bossPos")) {
                destination.m_46865_(BlockPos.m_122022_(tag.m_128454_("bossPos")));
            }
            Entity boss = destination.m_8791_(tag.m_128342_("boss"));
            // Only a ListenerEntity under the stored id is removed, so an unrelated entity with
            // that id is left alone.
            if (boss instanceof ListenerEntity) {
                boss.m_146870_();
            }
        }
        if (ChaseWorld.isChase(player.m_9236_()) && destination != null) {
            // A player in the chase world is moved into Echo at a fixed point, facing yaw 180.
            EchoWorld.transfer(player, destination, 0.5, 73.0, 2.5, 180.0F, 0.0F);
        }
        // Every scheduled or pending quest key is removed, so no finale or teleport fires after
        // the reset.
        for (String key : new String[]{"boss", "bossPos", "pendingTeleport", "finalScheduled",
                "godScheduled", "escapeReward", "recoverAdventure"}) {
            tag.m_128473_(key);
        }
        tag.m_128405_("seals", 0);
        tag.m_128379_("cleared", false);
        tag.m_128379_("godSeen", false);
        tag.m_128379_("chaseActive", false);
        tag.m_128379_("chaseDefeated", false);
        // The reset gives a fixed grace of 900 ticks (45 seconds) instead of the configured first
        // delay.
        tag.m_128356_("graceUntil", player.m_9236_().m_46467_() + 900L);
        player.m_213846_(Text.tr(player, "message.ouvinte.reset"));
    }

    /**
     * Builds the "ouvinte" command tree; the root and every alias check permission level 2.
     * Handlers return 1 on success and 0 on failure, except a few that return counts.
     */
    @SubscribeEvent
    public void commands(RegisterCommandsEvent event) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("ouvinte")
                .requires(source -> source.m_6761_(2));
        root.executes(context -> {
            help(context.getSource().m_81375_());
            return 1;
        });
        root.then(Commands.m_82127_("ajuda").executes(context -> {
            help(context.getSource().m_81375_());
            return 1;
        }));
        root.then(Commands.m_82127_("kit").executes(context -> {
            ServerPlayer player = context.getSource().m_81375_();
            item(player, InfectionContent.NEEDLE.get(), 1);
            item(player, ExpansionContent.HEADPHONES.get(), 1);
            item(player, ExpansionContent.BOX.get(), 1);
            item(player, Content.RESONATOR.get(), 1);
            item(player, Items.f_41999_, 1);
            item(player, Items.f_42383_, 1);
            item(player, Items.f_42740_, 1);
            item(player, Items.f_42580_, 16);
            item(player, Items.f_42000_, 32);
            giveGuide(player);
            return 1;
        }));
        root.then(Commands.m_82127_("testar").executes(context -> {
            ServerPlayer player = context.getSource().m_81375_();
            if (OuvintePresence.explainBusy(player)) {
                return 0;
            }
            ListenerEntity listener = spawn(player, false);
            player.m_213846_(Text.tr(player,
                    listener == null ? "message.ouvinte.no_room" : "message.ouvinte.test"));
            return listener == null ? 0 : 1;
        }));
        root.then(Commands.m_82127_("forma").executes(context -> {
            ServerPlayer player = context.getSource().m_81375_();
            if (OuvintePresence.explainBusy(player)) {
                return 0;
            }
            ListenerEntity listener = spawn(player, true);
            player.m_213846_(Text.tr(player,
                    listener == null ? "message.ouvinte.no_room" : "message.ouvinte.test"));
            return listener == null ? 0 : 1;
        }));
        root.then(Commands.m_82127_("olhar").executes(context -> {
            ServerPlayer player = context.getSource().m_81375_();
            if (OuvintePresence.explainBusy(player)) {
                return 0;
            }
            ListenerEntity listener = spawn(player, true);
            if (listener != null) {
                listener.setMode(1);
            }
            return listener == null ? 0 : 1;
        }));
        root.then(Commands.m_82127_("ouvir").executes(context -> {
            ServerPlayer player = context.getSource().m_81375_();
            if (OuvintePresence.explainBusy(player)) {
                return 0;
            }
            ListenerEntity listener = spawn(player, false);
            if (listener != null) {
                listener.setMode(0);
            }
            return listener == null ? 0 : 1;
        }));
        // The bare "teto" and "teto atacar" both run the attack version; only "ver" runs the
        // watch-only preview.
        root.then(Commands.m_82127_("teto")
                .executes(context -> ceilingCommand(context.getSource().m_81375_(), false))
                .then(Commands.m_82127_("atacar").executes(context -> ceilingCommand(context.getSource().m_81375_(), false)))
                .then(Commands.m_82127_("ver").executes(context -> ceilingCommand(context.getSource().m_81375_(), true))));
        // Each lambda captures its own selector, so "animal" and "deformado" share one body and
        // differ only in the variant flag and the fallback.
        for (String selector : new String[]{"animal", "deformado"}) {
            root.then(Commands.m_82127_(selector).executes(context -> {
                ServerPlayer player = context.getSource().m_81375_();
                // Picks the closest animal within 18 blocks that passes all three checks,
                // including one that excludes animals already possessed.
                Animal target = player.m_284548_()
                        .m_6443_(Animal.class, player.m_20191_().m_82400_(18.0),
                                animal -> animal.m_6084_() && !PossessionEvents.active(animal)
                                        && !animal.m_6162_())
                        .stream().min(Comparator.comparingDouble(player::m_20280_)).orElse(null);
                if (target == null) {
                    // Without a nearby animal the deformed variant falls back to a random ambush.
                    if (selector.equals("deformado")) {
                        return UncannyEvents.animals(player, false);
                    }
                    player.m_213846_(Text.tr(player, "command.ouvinte.no_animal"));
                    return 0;
                }
                return PossessionEvents.possessAnimal(player, target, selector.equals("deformado")) ? 1 : 0;
            }));
        }
        root.then(Commands.m_82127_("animais").executes(context -> {
            ServerPlayer player = context.getSource().m_81375_();
            int count = UncannyEvents.animals(player, true);
            // The message key depends on the count: one animal, several, or no space when zero
            // came back.
            player.m_213846_(Text.tr(player, count == 1
                            ? "command.ouvinte.one_animal"
                            : count > 1 ? "command.ouvinte.animals" : "command.ouvinte.no_space", count));
            return count;
        }));
        root.then(Commands.m_82127_("copia").executes(context -> {
            ServerPlayer player = context.getSource().m_81375_();
            if (OuvintePresence.explainBusy(player)) {
                return 0;
            }
            // Without an argument, the player is copied onto themselves; the argument form below
            // copies the named player.
            boolean ok = UncannyEvents.copy(player, player);
            if (!ok) player.m_213846_(Text.tr(player, "command.ouvinte.copy_space"));
            return ok ? 1 : 0;
        }).then(Commands.m_82129_("jogador", EntityArgument.m_91466_()).executes(context -> {
            ServerPlayer player = context.getSource().m_81375_();
            if (OuvintePresence.explainBusy(player)) {
                return 0;
            }
            return UncannyEvents.copy(player, EntityArgument.m_91474_(context, "jogador")) ? 1 : 0;
        })));
        root.then(Commands.m_82127_("aproximacao").executes(context -> {
            ServerPlayer player = context.getSource().m_81375_();
            if (OuvintePresence.explainBusy(player)) {
                return 0;
            }
            boolean ok = UncannyEvents.beginApproach(player);
            if (!ok) player.m_213846_(Text.tr(player, "command.ouvinte.busy"));
            return ok ? 1 : 0;
        }));
        root.then(Commands.m_82127_("janela").executes(context -> {
            ServerPlayer player = context.getSource().m_81375_();
            if (OuvintePresence.explainBusy(player)) {
                return 0;
            }
            boolean ok = UncannyEvents.window(player);
            if (!ok) player.m_213846_(Text.tr(player, "command.ouvinte.window_space"));
            return ok ? 1 : 0;
        }));
        root.then(Commands.m_82127_("cabana").executes(context -> {
            ServerPlayer player = context.getSource().m_81375_();
            BlockPos anchor = JulioCabinFeature.near(player);
            player.m_213846_(anchor == null
                    ? Text.tr(player, "command.ouvinte.cabin_space")
                    : Text.tr(player, "command.ouvinte.cabin", anchor.m_123341_(),
                            anchor.m_123342_(), anchor.m_123343_()));
            return anchor == null ? 0 : 1;
        }));
        root.then(Commands.m_82127_("anotacoes").executes(context -> {
            ServerPlayer player = context.getSource().m_81375_();
            for (int chapter = 0; chapter < JulioJournals.count(); chapter++) {
                ItemStack book = JulioJournals.chapter(chapter);
                if (!player.m_150109_().m_36054_(book)) {
                    player.m_36176_(book, false);
                }
            }
            return JulioJournals.count();
        }));
        root.then(Commands.m_82127_("musica").executes(context -> {
            ServerPlayer player = context.getSource().m_81375_();
            // Sends the seals with zero threat and mode 7 instead of the 0 used by the tick
            // handler.
            Packets.send(player, data(player).m_128451_("seals"), 0.0F, 7);
            return 1;
        }));
        root.then(Commands.m_82127_("possuir").then(Commands.m_82129_("jogador", EntityArgument.m_91466_())
                .executes(context -> {
            ServerPlayer player = context.getSource().m_81375_();
            ServerPlayer friend = EntityArgument.m_91474_(context, "jogador");
            if (OuvintePresence.explainBusy(player)) {
                return 0;
            }
            boolean ok = PossessionEvents.possessFriend(player, friend);
            if (!ok) player.m_213846_(Text.tr(player, "command.ouvinte.friend"));
            return ok ? 1 : 0;
        })));
        root.then(Commands.m_82127_("protecao").executes(context -> {
            ServerPlayer player = context.getSource().m_81375_();
            item(player, Content.WARD.get().m_5456_(), 1);
            item(player, Content.CRUCIFIX.get(), 1);
            return 1;
        }));
        root.then(Commands.m_82127_("deus").executes(context -> {
            ServerPlayer player = context.getSource().m_81375_();
            if (!EchoWorld.isEcho(player.m_9236_()) && !EchoWorld.enter(player)) {
                return 0;
            }
            data(player).m_128379_("godSeen", false);
            HorrorEvents.beginGod(player);
            return 1;
        }));
        root.then(Commands.m_82127_("fuga").executes(context -> {
            ServerPlayer player = context.getSource().m_81375_();
            if (!EchoWorld.isEcho(player.m_9236_()) && !EchoWorld.enter(player)) {
                return 0;
            }
            // Sets seals to 31, all five low bits and so every seal under the flag layout above,
            // and clears "cleared" before the finale begins.
            data(player).m_128405_("seals", 31);
            data(player).m_128379_("cleared", false);
            HorrorEvents.beginFinal(player);
            return 1;
        }));
        root.then(Commands.m_82127_("dimensao").executes(context ->
                EchoWorld.enter(context.getSource().m_81375_()) ? 1 : 0));
        root.then(Commands.m_82127_("voltar").executes(context ->
                EchoWorld.leave(context.getSource().m_81375_()) ? 1 : 0));
        // The Red world exit is tried first; the forced Echo exit runs only when that returns
        // false.
        root.then(Commands.m_82127_("resgatar").executes(context ->
                RedWorld.leave(context.getSource().m_81375_(), true)
                        || EchoWorld.leaveForced(context.getSource().m_81375_()) ? 1 : 0));
        root.then(Commands.m_82127_("chefe").executes(context -> {
            ServerPlayer player = context.getSource().m_81375_();
            if (!EchoWorld.isEcho(player.m_9236_()) && !EchoWorld.enter(player)) {
                return 0;
            }
            return EchoWorld.callBoss(player) != null ? 1 : 0;
        }));
        root.then(Commands.m_82127_("guia").executes(context -> {
            giveGuide(context.getSource().m_81375_());
            return 1;
        }));
        root.then(Commands.m_82127_("localizar").executes(context -> {
            // The text is built by a supplier and sent as command feedback for the source.
            context.getSource().m_288197_(() -> Component.m_237113_(
                    OuvintePresence.describe(context.getSource().m_81377_())), false);
            return 1;
        }));
        root.then(Commands.m_82127_("limpar").executes(context -> {
            ServerPlayer player = context.getSource().m_81375_();
            // Removes the presences on the server, then releases every possessed living entity
            // within 192 blocks. The result is never below 1, even when nothing was removed.
            int removed = OuvintePresence.clear(player.f_8924_);
            player.m_284548_().m_6443_(LivingEntity.class,
                    player.m_20191_().m_82400_(192.0), PossessionEvents::active)
                    .forEach(PossessionEvents::release);
            player.m_213846_(Text.tr(player, "command.ouvinte.cleared"));
            return Math.max(1, removed);
        }));
        root.then(Commands.m_82127_("reiniciar").executes(context -> {
            resetQuest(context.getSource().m_81375_());
            return 1;
        }));
        root.then(Commands.m_82127_("esconder").executes(context -> {
            ServerPlayer player = context.getSource().m_81375_();
            if (OuvintePresence.explainBusy(player)) {
                return 0;
            }
            boolean ok = DreadEvents.hide(player);
            if (!ok) player.m_213846_(Text.tr(player, "command.ouvinte.hide_failed"));
            return ok ? 1 : 0;
        }));

        // A bare "sons" plays the footsteps sound. The list includes "arranhao" both with and
        // without the accent, so either spelling works.
        LiteralArgumentBuilder<CommandSourceStack> sounds = Commands.m_82127_("sons")
                .executes(context -> {
                    ServerPlayer player = context.getSource().m_81375_();
                    DreadEvents.sound(player, "passos");
                    player.m_213846_(Text.tr(player, "command.ouvinte.sound"));
                    return 1;
                });
        for (String name : new String[]{"passos", "sussurro", "arranhao", "arranhão", "pedras", "monstro"}) {
            sounds.then(Commands.m_82127_(name).executes(context -> {
                ServerPlayer player = context.getSource().m_81375_();
                DreadEvents.sound(player, name);
                player.m_213846_(Text.tr(player, "command.ouvinte.sound"));
                return 1;
            }));
        }
        root.then(sounds);
        root.then(Commands.m_82127_("versao").executes(context -> {
            ServerPlayer player = context.getSource().m_81375_();
            ArtifactVersion version =
                    ModList.get().getModContainerById("ouvinte").orElseThrow()
                            .getModInfo().getVersion();
            player.m_213846_(Text.tr(player, "command.ouvinte.version", version.toString()));
            return 1;
        }));
        root.then(Commands.m_82127_("tensao").executes(context -> {
            ServerPlayer player = context.getSource().m_81375_();
            int day = DreadEvents.day(player);
            // The animal chance is shown as a rounded percentage, so 0.125 is shown as 13.
            player.m_213846_(Text.tr(player, "command.ouvinte.tension", day,
                    Math.round(HorrorProgression.animalChance(Settings.ANIMAL_CHANCE.get(), day) * 100.0),
                    HorrorProgression.animalRollSeconds(day), HorrorProgression.animalCooldownSeconds(day)));
            return 1;
        }));

        LiteralCommandNode<CommandSourceStack> registered = event.getDispatcher().register(root);
        // Each pair is alias then target; the target must be the exact literal of a child
        // registered above, because its node is looked up by name.
        String[][] aliases = {
                {"cópia", "copia"}, {"aproximação", "aproximacao"}, {"anotações", "anotacoes"},
                {"música", "musica"}, {"proteção", "protecao"}, {"dimensão", "dimensao"},
                {"versão", "versao"}, {"tensão", "tensao"}, {"esconde-esconde", "esconder"}
        };
        for (String[] alias : aliases) {
            CommandNode<CommandSourceStack> target = registered.getChild(alias[1]);
            // The alias copies the permission check, runs the target's command when used bare, and
            // redirects so the target's subcommands also work after it.
            registered.addChild(Commands.m_82127_(alias[0]).requires(source -> source.m_6761_(2))
                    .executes(target.getCommand()).redirect(target).build());
        }
    }

    private static void help(ServerPlayer player) {
        for (int line = 0; line < 8; line++) {
            player.m_213846_(Text.tr(player, "command.ouvinte.help" + line));
        }
    }

    /**
     * The attacking version refuses players who pass either of the two player checks, while the
     * watch-only version skips them; both versions stop when a presence is already busy.
     */
    private static int ceilingCommand(ServerPlayer player, boolean watchOnly) {
        if (!watchOnly && (player.m_7500_() || player.m_5833_())) {
            player.m_213846_(Text.tr(player, "command.ouvinte.ceiling_survival"));
            return 0;
        }
        if (OuvintePresence.explainBusy(player)) {
            return 0;
        }
        boolean ok = PossessionEvents.spawnCeiling(player, watchOnly);
        player.m_213846_(Text.tr(player, !ok ? "command.ouvinte.ceiling_space"
                : watchOnly ? "command.ouvinte.ceiling_preview" : "command.ouvinte.ceiling_attack"));
        return ok ? 1 : 0;
    }
}
