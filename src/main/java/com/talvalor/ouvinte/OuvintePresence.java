/*
 * Limits listener and player-mimic bodies to the one whose UUID holds a persisted PresenceSlot.
 * The Record is saved data under a fixed name and holds that UUID with the body's last dimension
 * and block position. join admits a body only when the slot's claim accepts its UUID and cancels
 * it otherwise. leave frees the slot unless the body merely unloaded or changed dimension. Every
 * 20 ticks, tick refreshes the stored position and keeps a chunk ticket there so an unloaded body
 * can return, freeing the slot after 200 ticks with no body found; current, occupied, available
 * and clear all read or change this shared record.
 */
package com.talvalor.ouvinte;

import com.talvalor.ouvinte.entity.ListenerEntity;
import com.talvalor.ouvinte.entity.PlayerMimicEntity;
import com.talvalor.ouvinte.world.ChaseWorld;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** The server-wide unique physical presence: shared occupancy and a world-persistent position. */
public final class OuvintePresence {
    /**
     * Chunk ticket type keyed by the owner UUID and ordered by its natural order; this class adds
     * and removes it with level value 2.
     */
    private static final TicketType<UUID> TICKET = TicketType.m_9465_("ouvinte_presence",
            Comparator.naturalOrder(), 80);

    /** Persisted occupant of the presence slot with its last known dimension and position. */
    public static final class Record extends SavedData {
        /**
         * Only the slot owner, dimension and position are written out; live, missingTicks and the
         * ticket fields start empty after each load.
         */
        PresenceSlot slot = new PresenceSlot();
        ResourceKey<Level> dimension = Level.f_46428_;
        BlockPos position = BlockPos.f_121853_;
        /**
         * Caches the body found in the world; it is set to null when the body unloads, so lookups
         * fall back to the UUID.
         */
        LivingEntity live;
        /**
         * Ticks counted since the body was last found, raised by 20 on each check.
         */
        int missingTicks;
        /**
         * Remembers where the current ticket was added, so unticket can remove exactly that one.
         */
        ServerLevel ticketLevel;
        ChunkPos ticketChunk;
        UUID ticketOwner;

        static Record load(CompoundTag tag) {
            Record record = new Record();
            // A tag without an entity keeps the fresh slot, and a null parsed dimension id keeps
            // the default dimension.
            if (tag.m_128403_("entity")) {
                record.slot = new PresenceSlot(tag.m_128342_("entity"));
            }
            ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("dimension"));
            if (id != null) {
                record.dimension = ResourceKey.m_135785_(Registries.f_256858_, id);
            }
            record.position = BlockPos.m_122022_(tag.m_128454_("position"));
            return record;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            // Nothing is written while the slot has no owner, so a save made after clear loads
            // back as defaults.
            UUID id = slot.owner();
            if (id != null) {
                tag.m_128362_("entity", id);
                tag.m_128359_("dimension", dimension.m_135782_().toString());
                tag.m_128356_("position", position.m_121878_());
            }
            return tag;
        }

        void unticket() {
            if (ticketLevel != null) {
                // Removes the ticket using the same chunk, level value 2 and owner that tick used
                // when adding it, so the two calls match.
                ticketLevel.m_7726_().m_8438_(TICKET, ticketChunk, 2, ticketOwner);
            }
            ticketLevel = null;
            ticketChunk = null;
            ticketOwner = null;
        }

        /**
         * Called whenever the body is found: it copies the body's dimension and position and
         * resets the missing counter.
         */
        void track(LivingEntity entity) {
            live = entity;
            dimension = entity.m_9236_().m_46472_();
            position = entity.m_20183_();
            missingTicks = 0;
            m_77762_();
        }

        /**
         * Acts only when slot.release(expected) returns true; otherwise the ticket, the cached
         * body and the counter stay as they are.
         */
        void clear(UUID expected) {
            if (slot.release(expected)) {
                unticket();
                live = null;
                missingTicks = 0;
                m_77762_();
            }
        }
    }

    private static Record record(MinecraftServer server) {
        // Loads or creates the Record under a fixed name through the server's data storage.
        return server.m_129783_().m_8895_().m_164861_(Record::load, Record::new, "ouvinte_unique_presence");
    }

    private static boolean embodiment(Entity entity) {
        return entity instanceof ListenerEntity || entity instanceof PlayerMimicEntity;
    }

    /**
     * Prefers the cached body while it passes the m_213877_ and m_6084_ checks, and otherwise
     * looks the UUID up in the stored dimension; returns null when there is no owner, the
     * dimension is missing or no living entity matches.
     */
    public static LivingEntity current(MinecraftServer server) {
        Record record = record(server);
        UUID id = record.slot.owner();
        if (id == null) {
            return null;
        }
        if (record.live != null && !record.live.m_213877_() && record.live.m_6084_()) {
            return record.live;
        }
        ServerLevel level = server.m_129880_(record.dimension);
        net.minecraft.world.entity.Entity entity = level == null ? null : level.m_8791_(id);
        return entity instanceof LivingEntity living && living.m_6084_() ? living : null;
    }

    public static boolean occupied(MinecraftServer server) {
        Record r = record(server);
        // A cached body that fails m_6084_ frees the slot here, so the answer reflects it at once
        // rather than at the next tick.
        if (r.slot.owner() != null && r.live != null && !r.live.m_6084_()) {
            r.clear(r.slot.owner());
        }
        return r.slot.owner() != null;
    }

    public static boolean available(MinecraftServer server) {
        if (occupied(server)) {
            return false;
        }
        // The presence also counts as busy while any online player is possessed or has an
        // approachAge entry in its Director data.
        return server.m_6846_().m_11314_().stream().noneMatch(player ->
                PossessionEvents.active(player)
                        || Director.data(player).m_128441_("approachAge"));
    }

    public static boolean explainBusy(net.minecraft.server.level.ServerPlayer player) {
        if (available(player.f_8924_)) {
            return false;
        }
        // When busy, it tells the player why and returns true; when available, it returns false
        // without a message.
        player.m_213846_(Text.tr(player, "command.ouvinte.presence_busy"));
        return true;
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void join(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !embodiment(event.getEntity())) {
            return;
        }
        LivingEntity entity = (LivingEntity) event.getEntity();
        Record record = record(level.m_7654_());
        // When claim refuses the UUID, the join is cancelled and the record is left untouched.
        if (!record.slot.claim(entity.m_20148_())) {
            event.setCanceled(true);
            return;
        }
        record.track(entity);
    }

    @SubscribeEvent
    public void leave(EntityLeaveLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !embodiment(event.getEntity())) {
            return;
        }
        net.minecraft.world.entity.Entity entity = event.getEntity();
        Record record = record(level.m_7654_());
        if (!entity.m_20148_().equals(record.slot.owner())) {
            return;
        }
        // Unloading with its chunk keeps the slot and the last position so the ticket can reload
        // it; a dimension change keeps it for the copy that joined the new level; any other
        // removal frees the slot.
        if (entity.m_146911_() == net.minecraft.world.entity.Entity.RemovalReason.CHANGED_DIMENSION) {
            return;
        }
        if (entity.m_146911_() == net.minecraft.world.entity.Entity.RemovalReason.UNLOADED_TO_CHUNK) {
            record.position = entity.m_20183_();
            // Clearing the cached body makes current look the UUID up again once the chunk
            // reloads.
            record.live = null;
            record.m_77762_();
        } else {
            record.clear(entity.m_20148_());
        }
    }

    @SubscribeEvent
    public void tick(TickEvent.ServerTickEvent event) {
        // Runs once every 20 server ticks, at the end phase only.
        if (event.phase != TickEvent.Phase.END || event.getServer().m_129921_() % 20 != 0) {
            return;
        }
        MinecraftServer server = event.getServer();
        Record record = record(server);
        UUID id = record.slot.owner();
        if (id == null) {
            return;
        }
        LivingEntity entity = current(server);
        // A found body refreshes the record and a cached body that fails m_6084_ frees the slot;
        // otherwise the slot is kept and the missing counter below runs.
        if (entity != null) {
            record.track(entity);
        } else if (record.live != null && !record.live.m_6084_()) {
            record.clear(id);
            return;
        }
        ServerLevel level = server.m_129880_(record.dimension);
        // If the stored dimension no longer resolves to a level, the slot is freed.
        if (level == null) {
            record.clear(id);
            return;
        }
        ChunkPos chunk = new ChunkPos(record.position);
        // When the dimension, chunk or owner has changed, the old ticket is removed before the new
        // location is recorded, so only one is held at a time.
        if (level != record.ticketLevel || !chunk.equals(record.ticketChunk)
                || !id.equals(record.ticketOwner)) {
            record.unticket();
            record.ticketLevel = level;
            record.ticketChunk = chunk;
            record.ticketOwner = id;
        }
        // The ticket is added again on every check, at the recorded chunk.
        level.m_7726_().m_8387_(TICKET, chunk, 2, id);
        // While no body is found, the chunk at the last position is requested and the missing time
        // grows; after ten failed checks (200 ticks), and a fresh lookup that also finds nothing,
        // the slot is freed. Finding the body resets the count through track.
        if (entity == null) {
            level.m_46865_(record.position);
            record.missingTicks += 20;
            if (record.missingTicks >= 200 && current(server) == null) {
                record.clear(id);
            }
        }
    }

    /** Removes every physical body, frees the slot and gives players a grace period; returns the count. */
    public static int clear(MinecraftServer server) {
        // The stored chunk is requested first, so a body there is loaded and included in the scan
        // below.
        Record record = record(server);
        UUID id = record.slot.owner();
        if (id != null) {
            ServerLevel level = server.m_129880_(record.dimension);
            if (level != null) {
                level.m_46865_(record.position);
            }
        }

        int count = 0;
        // Bodies are collected before any is removed, so no level's entity collection changes
        // while it is being iterated.
        List<net.minecraft.world.entity.Entity> removing = new ArrayList<>();
        for (ServerLevel level : server.m_129785_()) {
            for (net.minecraft.world.entity.Entity entity : level.m_8583_()) {
                if (embodiment(entity) && !entity.m_213877_()) {
                    removing.add(entity);
                }
            }
        }
        for (net.minecraft.world.entity.Entity entity : removing) {
            // Listeners in mode 2 are passed to ChaseWorld.defeated before removal.
            if (entity instanceof ListenerEntity listener && listener.mode() == 2) {
                ChaseWorld.defeated(listener);
            }
            entity.m_146870_();
            count++;
        }
        // The slot is also freed directly, whether or not a leave event has already cleared it.
        if (id != null) {
            record.clear(id);
        }

        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            UncannyEvents.cancel(player);
            if (PossessionEvents.active(player)) {
                PossessionEvents.release(player);
            }
            // The grace time is the player's level m_46467_ value plus 6000.
            Director.data(player).m_128356_("graceUntil", player.m_9236_().m_46467_() + 6_000);
        }
        return count;
    }

    public static String describe(MinecraftServer server) {
        Record record = record(server);
        LivingEntity live = current(server);
        // A body that is found refreshes the stored position before it is printed.
        if (live != null) {
            record.track(live);
        }
        // Returns a fixed message when there is no owner, and otherwise the dimension id and the
        // three coordinates of the stored position.
        return record.slot.owner() == null
                ? "Nenhum Ouvinte físico ativo."
                : "Ouvinte em " + record.dimension.m_135782_() + ": " + record.position.m_123341_()
                        + ", " + record.position.m_123342_() + ", " + record.position.m_123343_() + " (um por servidor).";
    }
}
