/*
 * Defines one Forge network channel and the four message records it carries: State, Possession and
 * Approach go from server to client and are handed to client effect classes on the main thread,
 * while Preferences goes from client to server and is saved into the sender's data tag. register()
 * gives these records discriminators 0 to 3 and then calls register on six other classes. The
 * static helpers build a record and choose who receives it, either one player or every player
 * tracking a host entity.
 */
package com.talvalor.ouvinte;

import com.talvalor.ouvinte.client.ApproachEffects;
import com.talvalor.ouvinte.client.Atmosphere;
import com.talvalor.ouvinte.client.PossessionEffects;
import com.talvalor.ouvinte.expansion.Noise;
import com.talvalor.ouvinte.flesh.BossCueSession;
import com.talvalor.ouvinte.flesh.CastleClientSync56;
import com.talvalor.ouvinte.flesh.HorrorSignals47;
import com.talvalor.ouvinte.flesh.LunarAudioSync428;
import com.talvalor.ouvinte.flesh.MotherMusicSession;
import com.talvalor.ouvinte.flesh.OceanClientSync54;

import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class Packets {
    /**
     * Both the client and server acceptance tests compare the peer's version string with equals,
     * so a peer reporting any other string is refused the channel.
     */
    private static final String VERSION = "4.14.1";
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation("ouvinte", "atmosphere"), () -> VERSION, VERSION::equals, VERSION::equals);

    public record State(int seals, float threat, int cue) {
        /**
         * The fields are written in the order seals, threat, cue, and decode must read them back
         * in that same order.
         */
        static void encode(State m, FriendlyByteBuf b) { b.m_130130_(m.seals); b.writeFloat(m.threat); b.m_130130_(m.cue); }
        static State decode(FriendlyByteBuf b) { return new State(b.m_130242_(), b.readFloat(), b.m_130242_()); }
        /**
         * enqueueWork moves the handling onto the main thread. DistExecutor only calls
         * Atmosphere.receive on the client dist, so the client class is not touched on a dedicated
         * server. The packet is marked handled right away, outside the queued task.
         */
        static void handle(State m, Supplier<NetworkEvent.Context> c) { c.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> Atmosphere.receive(m))); c.get().setPacketHandled(true); }
    }

    public static void register() {
        // The discriminator picks the decoder on the receiving side, so each index and direction
        // must line up on both ends of the connection.
        CHANNEL.registerMessage(0, State.class, State::encode, State::decode, State::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(1, Preferences.class, Preferences::encode, Preferences::decode, Preferences::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(2, Possession.class, Possession::encode, Possession::decode, Possession::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(3, Approach.class, Approach::encode, Approach::decode, Approach::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        MotherMusicSession.register();
        BossCueSession.register();
        HorrorSignals47.register();
        OceanClientSync54.register();
        CastleClientSync56.register();
        LunarAudioSync428.register();
    }

    public record Preferences(String language, String voiceLanguage, boolean voiceReaction) {
        static void encode(Preferences m, FriendlyByteBuf b) {
            // decode reads with the same limit of 16, in the same order of language, voice
            // language, then flag.
            b.m_130072_(m.language, 16);
            b.m_130072_(m.voiceLanguage, 16);
            b.writeBoolean(m.voiceReaction);
        }

        static Preferences decode(FriendlyByteBuf b) {
            return new Preferences(b.m_130136_(16), b.m_130136_(16), b.readBoolean());
        }

        static void handle(Preferences m, Supplier<NetworkEvent.Context> context) {
            context.get().enqueueWork(() -> {
                // The sender is looked up inside the queued task and checked for null before any
                // data is written.
                ServerPlayer p = context.get().getSender();
                // Ignore unknown senders and unsupported languages.
                if (p == null || !Text.validLanguage(m.language) || !Set.of("pt_br", "en_us").contains(m.voiceLanguage)) return;
                CompoundTag n = Director.data(p);
                // The world time is read here and stored below as localeChanged, marking when
                // these preferences were last accepted.
                long time = p.m_9236_().m_46467_();
                Noise.preference(p, m.voiceReaction);
                // The stored flag is the inverse of the packet's flag, so a voiceReaction of false
                // saves voiceOptOut as true.
                n.m_128379_("voiceOptOut", !m.voiceReaction);
                n.m_128359_("language", m.language); n.m_128359_("voiceLanguage", m.voiceLanguage);
                n.m_128356_("localeChanged", time);
            });
            context.get().setPacketHandled(true);
        }
    }

    /**
     * The voice flag is not passed in by the caller; it is read from the client option each time
     * this is sent.
     */
    public static void preferences(String language, String voiceLanguage) { CHANNEL.sendToServer(new Preferences(language, voiceLanguage, ClientOptions.VOICE_REACTION.get())); }

    public record Possession(int entityId, int age, boolean deformed, boolean player) {
        /**
         * The host is identified by its entity id, so the client has to resolve that id against
         * entities it already knows.
         */
        static void encode(Possession m, FriendlyByteBuf b) { b.m_130130_(m.entityId); b.writeInt(m.age); b.writeBoolean(m.deformed); b.writeBoolean(m.player); }
        static Possession decode(FriendlyByteBuf b) { return new Possession(b.m_130242_(), b.readInt(), b.readBoolean(), b.readBoolean()); }
        static void handle(Possession m, Supplier<NetworkEvent.Context> c) {
            c.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> PossessionEffects.receive(m)));
            c.get().setPacketHandled(true);
        }
    }

    public static void send(ServerPlayer p, int seals, float threat, int cue) { CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new State(seals, threat, cue)); }

    public static void possession(LivingEntity host, int age, boolean deformed, boolean player) {
        // TRACKING_ENTITY_AND_SELF delivers the packet to every player tracking the host, and also
        // to the host itself when the host is a player.
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> host), new Possession(host.m_19879_(), age, deformed, player));
    }

    public static void possessionTo(ServerPlayer viewer, LivingEntity host, int age, boolean deformed, boolean player) {
        // This sends the same record as possession, but only to the one viewer given.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer), new Possession(host.m_19879_(), age, deformed, player));
    }

    public record Approach(int age) {
        /**
         * The age is written as a plain four-byte int and read back with readInt.
         */
        static void encode(Approach m, FriendlyByteBuf b) { b.writeInt(m.age); }
        static Approach decode(FriendlyByteBuf b) { return new Approach(b.readInt()); }
        static void handle(Approach m, Supplier<NetworkEvent.Context> c) {
            c.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ApproachEffects.receive(m)));
            c.get().setPacketHandled(true);
        }
    }

    public static void approach(ServerPlayer p, int age) {
        // Approach packets go only to the player passed in.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new Approach(age));
    }
}
