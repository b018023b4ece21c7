/*
 * Keeps a server-wide "liberated" flag in command storage and, once it is set, takes the ouvinte
 * content out of the running game. `load` reads the flag for each new server, and `liberate`
 * writes it, ends other boss fights, closes pits, awards an advancement and cleans every online
 * player. The server tick then drives infection cleanup, and every 20 ticks it purges entities and
 * cleans and scans players. While `blocked` is true, the join, travel and chunk listeners stop
 * ouvinte mobs, stop player travel into ouvinte dimensions and trigger portal cleanup, except for
 * players in an active final boss fight. The static state `current`, `free`, `ticks` and `cleaned`
 * is shared by these paths and reset when the server stops.
 */
package com.talvalor.ouvinte.flesh;

import com.talvalor.ouvinte.PossessionEvents;
import com.talvalor.ouvinte.infection.Infection;
import com.talvalor.ouvinte.infection.InfectionState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class WorldPeace452 {
    static final String KEY = "ouvinte:world_peace452";
    public static volatile boolean clientFree;
    public static volatile boolean clientEncounter;
    /**
     * The server that `free` was read for; `blocked` compares it with the running server so a
     * stale flag is not applied.
     */
    static volatile MinecraftServer current;
    static volatile boolean free;
    static boolean registered;
    static int ticks;
    /**
     * UUIDs of players already cleaned in this server session; a logout removes the entry so a
     * rejoin cleans again.
     */
    static final Set<UUID> cleaned = new HashSet<>();

    static CompoundTag read(MinecraftServer server) {
        Object storage = Garden439.typed(
            server,
            "net.minecraft.world.level.storage.CommandStorage"
        );
        Object value = Garden439.typed(
            storage,
            "net.minecraft.nbt.CompoundTag",
            new ResourceLocation(KEY)
        );
        return (CompoundTag) value;
    }

    static void write(MinecraftServer server, CompoundTag value) {
        Object storage = Garden439.typed(
            server,
            "net.minecraft.world.level.storage.CommandStorage"
        );
        Garden439.typed(storage, "void", new ResourceLocation(KEY), value);
    }

    /**
     * With a known server, the flag counts only while that same server instance is still current;
     * with none, as on a client, the value falls back to `clientFree`.
     */
    public static boolean blocked() {
        return current != null
            ? free && ServerLifecycleHooks.getCurrentServer() == current
            : clientFree;
    }

    public static boolean clientQuiet453() {
        return clientFree || clientEncounter;
    }

    /**
     * True whenever the world is blocked, and otherwise only for a server player who is in an
     * active final boss fight.
     */
    public static boolean suppress(Object event) {
        if (blocked()) return true;
        ServerPlayer player = player(event);
        return player != null && FinalBoss448.active(player);
    }

    /**
     * Resolves a server player from a player object or from several event shapes, checked in
     * order; any other source, or a non-server player, gives null.
     */
    static ServerPlayer player(Object source) {
        if (source instanceof ServerPlayer player) return player;
        if (source instanceof TickEvent.PlayerTickEvent event
            && event.player instanceof ServerPlayer player) return player;
        if (source instanceof EntityEvent event
            && event.getEntity() instanceof ServerPlayer player) return player;
        if (source instanceof PlayerEvent event
            && event.getEntity() instanceof ServerPlayer player) return player;
        if (source instanceof LivingEvent event
            && event.getEntity() instanceof ServerPlayer player) return player;
        return null;
    }

    /**
     * The generator edits are made on live objects, so they are reapplied on every load while the
     * flag is set; per-session cleanup records are reset first.
     */
    public static void load(MinecraftServer server) {
        current = server;
        CompoundTag value = read(server);
        free = value.m_128471_("liberated");
        cleaned.clear();
        PortalCleanup452.clear();
        if (free) filter(server);
    }

    static boolean modLiving(Entity entity) {
        ResourceLocation type = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        return entity instanceof LivingEntity && type != null && type.m_135827_().equals("ouvinte");
    }

    /**
     * A fight entity is protected only while its fight has not ended and the fight is a test,
     * already won, or the world is not yet free; once `free` is true, only test or won fights
     * protect their entities.
     */
    static boolean ownedTest(Entity entity) {
        FinalBoss448.Fight fight = FinalBoss448.ENTITIES.get(entity.m_20148_());
        return fight != null && !fight.ended
            && (fight.test || fight.won || !free);
    }

    /**
     * The stored flag, victor and time are written only on the first liberation. The later steps
     * run on every call, including from login, so they must be safe to repeat.
     */
    public static void liberate(Object source) {
        ServerPlayer player = (ServerPlayer) source;
        MinecraftServer server = player.m_9236_().m_7654_();
        current = server;
        if (!free) {
            CompoundTag value = read(server);
            value.m_128379_("liberated", true);
            value.m_128359_("victor", player.m_20148_().toString());
            value.m_128356_("at", player.m_9236_().m_46467_());
            write(server, value);
            free = true;
            filter(server);
        }
        // Iterates over a copy, so `FightS` can change while fights end; the liberating player's
        // own fight and test fights are left running.
        for (FinalBoss448.Fight fight
            : new ArrayList<>(FinalBoss448.FIGHTS.values())) {
            if (fight.player != player && !fight.test) {
                FinalBoss448.end(fight, true);
            }
        }
        // Each pit's chunks are closed before the map is cleared, so no open handle is left
        // behind.
        for (Map<?, ?> pits : Pit443.PITS.values()) {
            for (Object raw : pits.values()) {
                Pit443.Pit pit = (Pit443.Pit) raw;
                if (pit.chunks != null) pit.chunks.close();
            }
        }
        Pit443.PITS.clear();
        award(player);
        for (ServerPlayer target : server.m_6846_().m_11314_()) {
            clean(target);
        }
        purge(server);
    }

    static void award(ServerPlayer player) {
        Object manager = Chronicles432.c(
            player.m_9236_().m_7654_(),
            "m_129889_|getAdvancements"
        );
        Object advancement = Chronicles432.c(
            manager,
            "m_136041_|getAdvancement",
            new ResourceLocation("ouvinte:mundo_livre452")
        );
        // If the advancement is not found, no award is made and nothing fails.
        if (advancement == null) return;
        Chronicles432.c(
            Chronicles432.c(player, "m_8960_|getAdvancements"),
            "m_135988_|award",
            advancement,
            "libertou"
        );
    }

    /**
     * Unlike the per-level filter, this runs on every level, overworld included, and drops only
     * the poco_selva440 structure set, then resets the same generator caches.
     */
    static void filter(MinecraftServer server) {
        String source = "ouvinte:poco_selva440";
        for (ServerLevel world : server.m_129785_()) {
            Object generator = Chronicles432.c(
                world.m_7726_(),
                "m_255415_|getGeneratorState"
            );
            List<?> original = (List<?>) Chronicles432.c(
                generator,
                "m_255252_|possibleStructureSets"
            );
            List<Object> retained = new ArrayList<>();
            for (Object entry : original) {
                Optional<?> key = (Optional<?>) Chronicles432.c(
                    entry,
                    "m_203543_|unwrapKey"
                );
                String id = key.isPresent()
                    ? String.valueOf(Chronicles432.c(key.get(), "m_135782_|location"))
                    : "";
                if (!id.equals(source)) retained.add(entry);
            }
            if (retained.size() == original.size()) continue;
            WorldGeneration440.set(
                generator,
                "f_254708_|possibleStructureSets",
                List.copyOf(retained)
            );
            ((Map<?, ?>) Reflect.field(generator, "f_254729_|placementsForStructure"))
                .clear();
            ((Map<?, ?>) Reflect.field(generator, "f_254674_|ringPositions"))
                .clear();
            WorldGeneration440.set(
                generator,
                "f_254710_|hasGeneratedPositions",
                false
            );
        }
    }

    /**
     * Works on a snapshot, so entities can be discarded during the loop. Ouvinte living entities
     * that no live fight protects are removed, and any other possessed living entity is released
     * instead.
     */
    static void purge(MinecraftServer server) {
        for (ServerLevel world : server.m_129785_()) {
            for (Entity entity : snapshot(world)) {
                if (modLiving(entity) && !ownedTest(entity)) {
                    entity.m_146870_();
                } else if (entity instanceof LivingEntity living
                    && PossessionEvents.active(living)) {
                    PossessionEvents.release(living);
                }
            }
        }
    }

    static List<Entity> snapshot(ServerLevel world) {
        List<Entity> found = new ArrayList<>();
        world.m_8583_().forEach(found::add);
        return found;
    }

    static void clean(ServerPlayer player) {
        // `Set.add` returns false for a UUID already present, so each player is cleaned at most
        // once per session.
        if (!cleaned.add(player.m_20148_())) return;
        PossessionEvents.release(player);
        AbyssEntrance54.cancel(player);
        StructureSearch442.cancel(player);
        Travel441.Job job = Travel441.JOBS.get(player);
        // Only travel heading into an ouvinte dimension is cancelled; other pending trips keep
        // going.
        if (job != null && EyeVillage417.dim(job.target).startsWith("ouvinte:")) {
            Travel441.cancel(player);
        }
        PeaceNet452.send(player);
        for (String key : new String[] {
            "infectionChannelPos", "infectionChannelTicks", "ouvintePossession",
            "redAbduction", "dreamPending", "trapped", "chasing",
            "recoverAdventure", "redRecovery", "internalTransfer"
        }) {
            // The player data is fetched again for each of the ten keys, and each key is removed
            // from it.
            Object data = Reflect.staticCall("com.talvalor.ouvinte.Director", "data", player);
            Chronicles432.c(data, "m_128473_|remove", key);
        }
        // A copy of the effect list is used, so effects can be removed while looping; only effects
        // registered under the "ouvinte" namespace are taken off.
        for (MobEffectInstance effect : new ArrayList<>(player.m_21220_())) {
            ResourceLocation id = ForgeRegistries.MOB_EFFECTS.getKey(effect.m_19544_());
            if (id != null && id.m_135827_().equals("ouvinte")) {
                player.m_21195_(effect.m_19544_());
            }
        }
        Chronicles432.command(player, "stopsound @s");
        boolean trapped = EyeVillage417.dim(Chronicles432.world(player)).startsWith("ouvinte:");
        // A player still in an ouvinte dimension is sent to the overworld shared spawn, one block
        // up, unless a boss fight or a pending trip already controls them.
        if (trapped && !FinalBoss448.active(player) && !Travel441.pending(player)) {
            ServerLevel overworld = player.m_9236_().m_7654_().m_129783_();
            BlockPos spawn = overworld.m_220360_();
            Travel441.back(
                player,
                overworld,
                spawn.m_123341_(),
                spawn.m_123342_() + 1,
                spawn.m_123343_(),
                0,
                0
            );
        }
    }

    /**
     * Runs at the end of each server tick. A change of server instance triggers `load`, so the
     * flag always matches the running server.
     */
    static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (current != event.getServer()) load(event.getServer());
        if (!free) return;
        ticks++;
        for (ServerLevel world : current.m_129785_()) {
            InfectionState state = InfectionState.get(world);
            // Active infection, or leftover edits with no cleanup running, is switched into
            // cleaning mode and marked, and from then on `cleanupStep` advances it on each tick.
            if (state.active || (!state.cleaning && !state.edits.isEmpty())) {
                state.active = false;
                state.cleaning = true;
                state.paused = false;
                state.m_77762_();
            }
            if (state.cleaning) Infection.cleanupStep(world, state, 32);
        }
        // `ticks` grows only while free, so the heavier sweep runs on ticks 20, 40, 60 and so on,
        // which at 20 ticks a second is once a second.
        if (ticks % 20 == 0) {
            purge(current);
            for (ServerPlayer player : current.m_6846_().m_11314_()) {
                clean(player);
                PortalCleanup452.scan(player);
            }
        }
        PortalCleanup452.tick();
    }

    /**
     * Refuses a transfer only while blocked and only when a server player heads for a level in the
     * "ouvinte" namespace without an active final boss fight.
     */
    public static boolean deniedTransfer(Object player, Object destination) {
        if (!blocked()) return false;
        if (!(player instanceof ServerPlayer target)
            || !(destination instanceof ServerLevel world)) return false;
        return world.m_46472_().m_135782_().m_135827_().equals("ouvinte")
            && !FinalBoss448.active(target);
    }

    static void join(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        Entity entity = event.getEntity();
        // Scene actors owned by a live fight are let in before any other check.
        if (CinematicActors455.isScene(entity) && ownedTest(entity)) return;
        // Applies whether or not the world is free: a non-player living entity, other than the
        // eye, spawning within a horizontal distance of 80 of a ready, unfinished fight in the
        // same level is refused. For example, offsets of 50 and 60 give about 78.1 and it is
        // removed, while 60 and 60 give about 84.9 and it is kept.
        if (entity instanceof LivingEntity
            && !(entity instanceof Player)
            && !(entity instanceof EyeEntity448)) {
            for (FinalBoss448.Fight fight : FinalBoss448.FIGHTS.values()) {
                if (!fight.ready || fight.ended
                    || fight.world != event.getLevel()) continue;
                double distance = Math.hypot(
                    entity.m_20185_() - fight.x,
                    entity.m_20189_() - fight.z
                );
                if (distance < 80) {
                    event.setCanceled(true);
                    entity.m_146870_();
                    return;
                }
            }
        }
        // Past the arena check, ouvinte mobs are refused only once the world is blocked.
        if (!blocked()) return;
        if (modLiving(entity) && !ownedTest(entity)) {
            event.setCanceled(true);
            entity.m_146870_();
        }
    }

    static void travel(EntityTravelToDimensionEvent event) {
        if (!blocked()) return;
        Entity entity = event.getEntity();
        if (!(entity instanceof ServerPlayer player)) return;
        if (event.getDimension().m_135782_().m_135827_().equals("ouvinte")
            && !FinalBoss448.active(player)) event.setCanceled(true);
    }

    /**
     * Join and travel listen at highest priority so their cancels land before other listeners; the
     * tick runs at lowest priority, after other work for that tick.
     */
    public static void register() {
        if (registered) return;
        registered = true;
        PeaceNet452.register();
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false,
            EntityJoinLevelEvent.class, WorldPeace452::join);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false,
            EntityTravelToDimensionEvent.class, WorldPeace452::travel);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false,
            TickEvent.ServerTickEvent.class, WorldPeace452::tick);
        Chronicles432.on(
            "net.minecraftforge.event.server.ServerStartedEvent",
            event -> load((MinecraftServer) Chronicles432.c(event, "getServer"))
        );
        Chronicles432.on(
            "net.minecraftforge.event.server.ServerStoppedEvent",
            event -> {
                // Clearing all server-bound state lets a later server in the same process start
                // from its own stored flag.
                current = null;
                free = false;
                cleaned.clear();
                PortalCleanup452.clear();
            }
        );
        Chronicles432.on(
            "net.minecraftforge.event.entity.player.PlayerEvent$PlayerLoggedInEvent",
            event -> {
                Object player = Chronicles432.c(event, "getEntity");
                if (!EyeVillage417.serverPlayer(player)) return;
                // A player whose progress shows the eye defeated triggers liberation. Otherwise a
                // blocked world cleans the player, and an unblocked one only sends the peace
                // state.
                if (Chronicles432.bool(
                    FinalProgress448.progress(player),
                    "eyeDefeated"
                )) liberate(player);
                else if (blocked()) clean((ServerPlayer) player);
                else PeaceNet452.send(player);
            }
        );
        Chronicles432.on(
            "net.minecraftforge.event.entity.player.PlayerEvent$PlayerLoggedOutEvent",
            event -> cleaned.remove(
                Chronicles432.uuid(Chronicles432.c(event, "getEntity"))
            )
        );
        Chronicles432.on(
            "net.minecraftforge.event.level.ChunkEvent$Load",
            event -> {
                Object world = Chronicles432.c(event, "getLevel");
                // Portal cleanup on chunk load runs only while blocked and only for server levels.
                if (!blocked() || !(world instanceof ServerLevel server)) return;
                PortalCleanup452.chunk(
                    server,
                    Chronicles432.c(event, "getChunk")
                );
            }
        );
        Chronicles432.on(
            "net.minecraftforge.event.RegisterCommandsEvent",
            WorldPeace452::commands
        );
    }

    /**
     * Builds "ouvinte olho jornada" and "ouvinte olho dimensao <route name>" and registers them
     * with the event's dispatcher. Both request position 0 for jornada and the route index for
     * each named stop.
     */
    static void commands(Object event) {
        Object root = Reflect.staticCall(
            "com.mojang.brigadier.builder.LiteralArgumentBuilder",
            "literal",
            "ouvinte"
        );
        Object eye = Reflect.staticCall(
            "com.mojang.brigadier.builder.LiteralArgumentBuilder",
            "literal",
            "olho"
        );
        Object jump = Reflect.staticCall(
            "com.mojang.brigadier.builder.LiteralArgumentBuilder",
            "literal",
            "dimensao"
        );
        Chronicles432.c(
            eye,
            "then",
            CastleExpansion419.node(
                "jornada",
                context -> DirectAccess453.request(context, false, "dimension", 0)
            )
        );
        for (int index = 0; index < WorldTour452.ROUTE.length; index++) {
            // The loop index is copied into a final local so each lambda captures its own
            // position.
            final int position = index;
            Chronicles432.c(
                jump,
                "then",
                CastleExpansion419.node(
                    WorldTour452.ROUTE[index],
                    context -> DirectAccess453.request(
                        context,
                        false,
                        "dimension",
                        position
                    )
                )
            );
        }
        // The child nodes are attached before the root is registered, so the whole tree is
        // registered at once.
        Chronicles432.c(eye, "then", jump);
        Chronicles432.c(root, "then", eye);
        Chronicles432.c(
            Chronicles432.c(event, "getDispatcher"),
            "register",
            root
        );
    }
}
