package host;

import de.maxhenkel.voicechat.api.VoicechatApi;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.events.Event;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.events.PlayerDisconnectedEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStoppedEvent;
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
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;

/**
 * Part of the stand-in launcher (not the Simple Voice Chat mod): starts each voice chat plugin as that mod does (initialize
 * with its API, then registerEvents) and hands a player's microphone packets to the handlers registered for them. A frame
 * is 20 ms of 48 kHz mono 16-bit audio; with no Opus codec here, it travels as its raw little-endian samples, which the
 * API's decoder reads back. As the voice chat server does, it tells the handlers when a player leaves and when the server stops;
 * a decoder that is closed says so.
 */
public final class VoiceChat {
    private static final Map<Class<?>, List<Consumer<Object>>> HANDLERS = new ConcurrentHashMap<>();
    private static final VoicechatApi API = () -> new OpusDecoder() {
        @Override public short[] decode(byte[] data) { short[] pcm = new short[data.length / 2]; ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm); return pcm; }
        @Override public void close() { Log.print("voice", "decoder closed"); }
    };
    static {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, PlayerEvent.PlayerLoggedOutEvent.class, e -> send(PlayerDisconnectedEvent.class, (PlayerDisconnectedEvent) () -> e.getEntity().m_20148_(), e.getEntity().m_6302_() + " disconnected"));
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, ServerStoppedEvent.class, e -> send(VoicechatServerStoppedEvent.class, new VoicechatServerStoppedEvent() {}, "server stopped"));
    }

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
        send(MicrophonePacketEvent.class, new MicrophonePacketEvent() {
            @Override public VoicechatConnection getSenderConnection() { return connection; }
            @Override public MicrophonePacket getPacket() { return packet; }
        }, player.m_6302_() + " speaks at loudness " + loudness);
    }

    /** Hands the event to the handlers registered for its type, saying what happened and to how many. */
    private static void send(Class<? extends Event> type, Event event, String what) {
        List<Consumer<Object>> handlers = HANDLERS.getOrDefault(type, List.of());
        Log.print("voice", what + ", sent to " + handlers.size() + " handlers");
        for (Consumer<Object> h : handlers) h.accept(event);
    }

    private VoiceChat() {}
}
