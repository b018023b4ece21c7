package host;

import de.maxhenkel.voicechat.api.VoicechatApi;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.events.Event;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.opus.OpusDecoder;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Part of the stand-in launcher (not the Simple Voice Chat mod): starts each voice chat plugin as that mod does (initialize
 * with its API, then registerEvents) and hands a player's microphone packets to the handlers registered for them. A frame
 * is 20 ms of 48 kHz mono 16-bit audio; with no Opus codec here, it travels as its raw little-endian samples, which the
 * API's decoder reads back.
 */
public final class VoiceChat {
    private static final Map<Class<?>, List<Consumer<Object>>> HANDLERS = new ConcurrentHashMap<>();
    private static final VoicechatApi API = () -> new OpusDecoder() {
        @Override public short[] decode(byte[] data) { short[] pcm = new short[data.length / 2]; ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm); return pcm; }
        @Override public void close() {}
    };

    static void start(VoicechatPlugin plugin) {
        plugin.initialize(API);
        plugin.registerEvents(new EventRegistration() {
            @Override public <T extends Event> void registerEvent(Class<T> type, Consumer<T> handler) { HANDLERS.computeIfAbsent(type, k -> new CopyOnWriteArrayList<>()).add(e -> handler.accept(type.cast(e))); }
        });
    }

    /** One microphone frame from the player, not whispered: a square wave whose RMS loudness is the given level (0 to 1). */
    static void speak(ServerPlayer player, float loudness) {
        short amplitude = (short) Math.round(Math.max(0, Math.min(1, loudness)) * 32767);
        ByteBuffer frame = ByteBuffer.allocate(960 * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 960; i++) frame.putShort((short) (i % 2 == 0 ? amplitude : -amplitude));
        VoicechatConnection connection = new VoicechatConnection() {
            @Override public de.maxhenkel.voicechat.api.ServerPlayer getPlayer() { return () -> player; }
            @Override public boolean isInGroup() { return false; }
            @Override public boolean isConnected() { return true; }
            @Override public boolean isDisabled() { return false; }
        };
        MicrophonePacket packet = new MicrophonePacket() {
            @Override public byte[] getOpusEncodedData() { return frame.array(); }
            @Override public boolean isWhispering() { return false; }
        };
        List<Consumer<Object>> handlers = HANDLERS.getOrDefault(MicrophonePacketEvent.class, List.of());
        Log.print("voice", player.m_6302_() + " speaks at loudness " + loudness + " to " + handlers.size() + " handlers");
        MicrophonePacketEvent event = new MicrophonePacketEvent() {
            @Override public VoicechatConnection getSenderConnection() { return connection; }
            @Override public MicrophonePacket getPacket() { return packet; }
        };
        for (Consumer<Object> h : handlers) h.accept(event);
    }

    private VoiceChat() {}
}
