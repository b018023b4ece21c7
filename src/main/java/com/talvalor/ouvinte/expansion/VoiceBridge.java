/*
 * A server voice chat plugin that turns microphone packets into loudness events: each speaker gets
 * an Opus decoder kept in a map, packets are decoded to PCM, their RMS level is tracked across
 * frames, and sustained speech is handed to Noise on the server thread. Streams are closed when a
 * player disconnects, voice is off or refused, a packet is empty, decoding fails, a stream idles
 * for 30 seconds, or the voice server stops. All map access is synchronized on the plugin
 * instance, so the handlers never touch a decoder at the same time.
 */
package com.talvalor.ouvinte.expansion;

import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatApi;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.events.PlayerDisconnectedEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStoppedEvent;
import de.maxhenkel.voicechat.api.opus.OpusDecoder;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.slf4j.LoggerFactory;

/** Reads live microphone events inside memory, only to detect voice activity. */
@ForgeVoicechatPlugin
public final class VoiceBridge implements VoicechatPlugin {
    private VoicechatApi api;
    private final Map<UUID, Stream> streams = new HashMap<>();

    /**
     * Per-speaker state: seen is the last packet time and queued the last dispatch time, both from
     * System.nanoTime; voiced counts consecutive loud frames, capped at 3.
     */
    private static final class Stream {
        final OpusDecoder decoder;
        long seen;
        long queued;
        int voiced;
        Stream(OpusDecoder decoder) { this.decoder = decoder; }
    }
    @Override public String getPluginId() { return "ouvinte_activity"; }

    @Override public void initialize(VoicechatApi api) {
        this.api = api;
        LoggerFactory.getLogger(VoiceBridge.class)
                .info("Ouvinte voice activity plugin initialized (no recording or speech recognition).");
    }

    @Override public void registerEvents(EventRegistration registration) {
        registration.registerEvent(MicrophonePacketEvent.class, this::microphone);
        registration.registerEvent(PlayerDisconnectedEvent.class, event -> close(event.getPlayerUuid()));
        registration.registerEvent(VoicechatServerStoppedEvent.class, event -> closeAll());
    }

    private synchronized void microphone(MicrophonePacketEvent event) {
        VoicechatConnection connection = event.getSenderConnection();
        if (connection == null || api == null
                || !(connection.getPlayer().getPlayer() instanceof ServerPlayer player)) return;
        UUID speaker = player.m_20148_();
        // Any refusal closes the speaker's stream, so a later accepted packet starts with a fresh
        // decoder and a voiced count of zero.
        if ((!Boolean.TRUE.equals(ExpansionConfig.VOICE.get())) || !Noise.acceptsVoice(speaker)
                || connection.isDisabled()
                || !connection.isConnected() || connection.isInGroup()) { close(speaker); return; }
            byte[] encoded = event.getPacket().getOpusEncodedData();
            if (encoded == null || encoded.length == 0) { close(speaker); return; }
            // Unlike empty packets, oversized ones leave the existing stream and its count
            // untouched.
            if (encoded.length > 8192) return; // oversized frames are dropped
            long now = System.nanoTime();
            // On each accepted packet, streams idle for over 30 seconds are evicted and their
            // decoders closed.
            streams.entrySet().removeIf(entry -> {
                if (now - entry.getValue().seen > 30_000_000_000L) {
                    entry.getValue().decoder.close(); return true;
                }
                return false;
            });
            try {
                Stream stream = streams.computeIfAbsent(speaker,
                        id -> new Stream(api.createDecoder()));
                stream.seen = now;
                short[] pcm = stream.decoder.decode(encoded);
                if (pcm == null || pcm.length == 0) return;
                double total = 0.0;
                // RMS of samples scaled to [-1, 1): a frame of constant 16384 gives 0.5, silence
                // gives 0.
                for (short sample : pcm) { double v = sample / 32768.0; total += v * v; }
                float level = (float) Math.sqrt(total / pcm.length);
                stream.voiced = level >= ExpansionConfig.VOICE_THRESHOLD.get()
                        ? Math.min(3, stream.voiced + 1) : 0;
                // Two voiced frames in a row count as speech; queued events are
                // throttled to at most one every 250 ms.
                if (stream.voiced >= 2 && now - stream.queued >= 250_000_000L) {
                    stream.queued = now;
                    boolean whisper = event.getPacket().isWhispering();
                    // Noise runs on the server thread, and only if the player list still maps the
                    // UUID to this same player object, so a departed or reconnected player is
                    // skipped.
                    player.f_8924_.execute(() -> {
                        if (player.f_8924_.m_6846_().m_11259_(speaker) == player) {
                            Noise.voice(player, level, whisper);
                        }
                    });
                }
            } catch (RuntimeException exception) {
                close(speaker);
            }
    }

    private synchronized void close(UUID speaker) {
        Stream stream = streams.remove(speaker);
        if (stream != null) stream.decoder.close();
    }

    private synchronized void closeAll() {
        streams.values().forEach(stream -> stream.decoder.close());
        streams.clear();
    }
}
