/*
 * Keeps each player's boss-music state in step with the mother boss fight, and tells clients when
 * to start, update or stop the music. Every 20 game ticks, tick reads the level's InfectionState
 * and the boss entity. For each player it compares a session saved in persistent data under TAG
 * with the live fight, sends a stop Signal for stale sessions and sends a playing Signal to
 * players in range. register must run before any send, because it registers Signal on the shared
 * channel with encode, decode and handle. SENT limits repeats of an unchanged Signal to one per
 * 100 ticks per player.
 */
package com.talvalor.ouvinte.flesh;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class MotherMusicSession {
    /**
     * Persistent-data key holding the saved session as boss;outbreak;dimension;phase text.
     */
    private static final String TAG = "ouvinteMotherMusic45";
    private static final String STATE = "com.talvalor.ouvinte.infection.InfectionState";
    /**
     * Last Signal and game time sent to each player object. Weak keys let an entry drop once its
     * player object is no longer referenced elsewhere.
     */
    private static final Map<Object, Sent> SENT = new WeakHashMap<>();
    /**
     * Guarded by the synchronized register, so the message is registered once and later calls
     * return early.
     */
    private static boolean registered;
    private MotherMusicSession() {}

    /**
     * Pairs a sent Signal with the game time it went out, for send's repeat check.
     */
    private record Sent(Signal signal, long time) {}

    public record Signal(UUID boss, UUID outbreak, String dimension, int phase, boolean playing) {
        /**
         * Rejects null ids, dimension ids longer than 128 characters or not shaped namespace:path
         * in lowercase letters, digits and _.-/, and phases outside 1 to 3. Because of this no
         * phase-0 Signal can exist, so stop signals reuse the last real phase.
         */
        public Signal {
            Objects.requireNonNull(boss);
            Objects.requireNonNull(outbreak);
            Objects.requireNonNull(dimension);
            if (dimension.length() > 128 || !dimension.matches("[a-z0-9_.-]+:[a-z0-9/._-]+")
                    || phase < 1 || phase > 3) {
                throw new IllegalArgumentException("Invalid mother music signal");
            }
        }
    }

    public static synchronized void register() {
        if (registered) {
            return;
        }
        BiConsumer<Signal, Object> encoder = MotherMusicSession::encode;
        Function<Object, Signal> decoder = MotherMusicSession::decode;
        BiConsumer<Signal, Supplier<?>> consumer = MotherMusicSession::handle;
        // Registers Signal under message index 4 on the Packets channel as a play-to-client
        // message.
        Reflect.call(channel(), "registerMessage", 4, Signal.class, encoder, decoder, consumer,
                Optional.of(Reflect.stat("net.minecraftforge.network.NetworkDirection", "PLAY_TO_CLIENT")));
        registered = true;
    }

    private static Object channel() {
        return Reflect.stat("com.talvalor.ouvinte.Packets", "CHANNEL");
    }

    /**
     * Writes the boss and outbreak UUIDs as most- then least-significant longs, then the dimension
     * as a string capped at 128, then phase and playing. decode must read in exactly this order.
     */
    public static void encode(Signal signal, Object buffer) {
        Reflect.call(buffer, "writeLong", signal.boss().getMostSignificantBits());
        Reflect.call(buffer, "writeLong", signal.boss().getLeastSignificantBits());
        Reflect.call(buffer, "writeLong", signal.outbreak().getMostSignificantBits());
        Reflect.call(buffer, "writeLong", signal.outbreak().getLeastSignificantBits());
        Reflect.call(buffer, "m_130072_|writeUtf", signal.dimension(), 128);
        Reflect.call(buffer, "writeInt", signal.phase());
        Reflect.call(buffer, "writeBoolean", signal.playing());
    }

    private static long readLong(Object buffer) {
        return ((Number) Reflect.call(buffer, "readLong")).longValue();
    }

    public static Signal decode(Object buffer) {
        // Java evaluates constructor arguments left to right, so the first readLong is the most
        // significant half, matching encode.
        UUID boss = new UUID(readLong(buffer), readLong(buffer));
        UUID outbreak = new UUID(readLong(buffer), readLong(buffer));
        return new Signal(boss, outbreak, (String) Reflect.call(buffer, "m_130136_|readUtf", 128),
                ((Number) Reflect.call(buffer, "readInt")).intValue(), (Boolean) Reflect.call(buffer, "readBoolean"));
    }

    /**
     * Only client-bound packets queue MotherBossMusic.signal on the context's work queue. The
     * packet is marked handled in every case.
     */
    public static void handle(Signal signal, Supplier<?> contextSupplier) {
        Object context = contextSupplier.get();
        if (Reflect.call(context, "getDirection") == Reflect.stat("net.minecraftforge.network.NetworkDirection", "PLAY_TO_CLIENT")) {
            Reflect.call(context, "enqueueWork", (Runnable) () -> Reflect.staticCall("com.talvalor.ouvinte.flesh.client.MotherBossMusic", "signal", signal));
        }
        Reflect.call(context, "setPacketHandled", true);
    }

    /**
     * Acts only when game time is a multiple of 20: time 40 proceeds and time 41 returns. floorMod
     * keeps this check correct for negative times too.
     */
    public static void tick(Object level) {
        long time = ((Number) Reflect.call(level, "m_46467_|getGameTime")).longValue();
        if (Math.floorMod(time, 20) != 0) {
            return;
        }
        // Dimension id text, compared with saved sessions so that moving to another dimension ends
        // the old session.
        String dimension = String.valueOf(Reflect.call(Reflect.call(level, "m_46472_|dimension"), "m_135782_|location"));
        Object state = Reflect.staticCall(STATE, "get", level);
        UUID outbreak = (UUID) Reflect.field(state, "outbreak");
        UUID boss = (UUID) Reflect.field(state, "boss");
        // The fight counts only while it is active, the boss is born, it is neither won nor being
        // cleaned up, both ids are set and boss health is above zero.
        boolean validState = flag(state, "active") && flag(state, "bossBorn") && !flag(state, "won")
                && !flag(state, "cleaning") && outbreak != null && boss != null
                && ((Number) Reflect.field(state, "bossHealth")).floatValue() > 0.0F;
        // Can be null while the state is valid if the boss entity is not found in this level.
        // Existing sessions then keep playing with their saved phase, but no new session starts.
        Object colossus = validState ? Reflect.call(level, "m_8791_|getEntity", boss) : null;
        if (colossus != null) {
            // A found entity must be a live FleshColossus of this outbreak, otherwise the fight is
            // treated as over for every player.
            if (!Reflect.type("com.talvalor.ouvinte.infection.FleshColossus").isInstance(colossus)
                    || !(Boolean) Reflect.call(colossus, "m_6084_|isAlive") || !outbreak.equals(Reflect.field(colossus, "outbreak"))) {
                validState = false;
            }
        }
        // Clamps the boss phase to 1..3, so 5 becomes 3. A value of 0 here means there is no
        // usable boss.
        int phase = colossus == null || !validState ? 0 : Math.max(1, Math.min(3, ((Number) Reflect.call(colossus, "phase")).intValue()));
        for (Object player : (List<?>) Reflect.call(level, "m_6907_|players")) {
            Object tag = Reflect.call(player, "getPersistentData");
            Signal current = read(tag);
            // Dead or spectating players stop listening even while the fight is valid.
            boolean activeListener = validState && ((Boolean) Reflect.call(player, "m_6084_|isAlive")).booleanValue()
                    && !((Boolean) Reflect.call(player, "m_5833_|isSpectator")).booleanValue();
            boolean sameSession = current != null && current.boss().equals(boss)
                    && current.outbreak().equals(outbreak) && current.dimension().equals(dimension);
            // A stale or mismatched session gets one stop Signal carrying its old ids and phase,
            // then is erased. A new session can then start further down in the same pass.
            if (current != null && (!activeListener || !sameSession)) {
                send(player, new Signal(current.boss(), current.outbreak(), current.dimension(), current.phase(), false), time);
                erase(tag);
                current = null;
            }
            if (!activeListener) {
                continue;
            }
            if (current == null) {
                // New sessions start only within 128 blocks of the boss (squared distance 16384),
                // so a player 130 blocks away gets nothing until closer.
                if (colossus == null || ((Number) Reflect.call(player, "m_20280_|distanceToSqr", colossus)).doubleValue() > 128.0 * 128.0) {
                    continue;
                }
                current = new Signal(boss, outbreak, dimension, phase, true);
            }
            // Refreshes the session with the live ids and phase. When phase is 0 because the boss
            // was not found, the saved phase is kept.
            current = new Signal(boss, outbreak, dimension, phase == 0 ? current.phase() : phase, true);
            save(tag, current);
            send(player, current, time);
        }
    }

    private static boolean flag(Object state, String field) {
        return (Boolean) Reflect.field(state, field);
    }

    /**
     * Returns null when nothing is saved, and erases a malformed entry and treats it as absent.
     * Sessions read back always have playing set to true.
     */
    private static Signal read(Object tag) {
        String raw = (String) Reflect.call(tag, "m_128461_|getString", TAG);
        if (raw.isEmpty()) {
            return null;
        }
        try {
            // Limit -1 keeps empty trailing fields, so "a;b;c;" still gives four parts and then
            // fails on the number rather than on the count.
            String[] parts = raw.split(";", -1);
            if (parts.length != 4) {
                throw new IllegalArgumentException("Invalid persisted music session");
            }
            return new Signal(UUID.fromString(parts[0]), UUID.fromString(parts[1]), parts[2], Integer.parseInt(parts[3]), true);
        } catch (IllegalArgumentException invalid) {
            erase(tag);
            return null;
        }
    }

    private static void save(Object tag, Signal signal) {
        String raw = signal.boss() + ";" + signal.outbreak() + ";" + signal.dimension() + ";" + signal.phase();
        // Writes only when the text has changed, so the tag is not rewritten every 20 ticks.
        if (!raw.equals(Reflect.call(tag, "m_128461_|getString", TAG))) {
            Reflect.call(tag, "m_128359_|putString", TAG, raw);
        }
    }

    private static void erase(Object tag) {
        Reflect.call(tag, "m_128473_|remove", TAG);
    }

    /**
     * Skips an identical Signal sent to the same player less than 100 ticks earlier. If it was
     * first sent at 200, repeats at 220 to 280 are dropped and 300 resends. A time earlier than
     * the recorded one always resends.
     */
    private static void send(Object player, Signal signal, long time) {
        Sent previous = SENT.get(player);
        if (previous != null && previous.signal().equals(signal) && time >= previous.time()
                && time - previous.time() < 100L) {
            return;
        }
        Object target = Reflect.call(Reflect.stat("net.minecraftforge.network.PacketDistributor", "PLAYER"),
                "with", (Supplier<Object>) () -> player);
        Reflect.call(channel(), "send", target, signal);
        // Recorded after sending, so the repeat window starts from this packet.
        SENT.put(player, new Sent(signal, time));
    }
}
