/*
 * Turns player actions into noise that nearby listeners and red entities react to. player and
 * voice stamp tick deadlines into the player's Director.data tag and then call emit. emit notifies
 * HorrorDirector47 and the living ListenerEntity and RedEntity instances in range. voice may also
 * schedule a reply through voiceReplyDue. A static in-memory set of UUIDs records players who
 * turned voice off; entries leave it only through preference or forget.
 */
package com.talvalor.ouvinte.expansion;

import com.talvalor.ouvinte.Director;
import com.talvalor.ouvinte.entity.ListenerEntity;
import com.talvalor.ouvinte.flesh.HorrorDirector47;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class Noise {
    private static final Set<UUID> DISABLED = ConcurrentHashMap.newKeySet();

    public static void preference(ServerPlayer p, boolean enabled) {
        if (enabled) DISABLED.remove(p.m_20148_()); else DISABLED.add(p.m_20148_());
    }

    public static boolean acceptsVoice(UUID id) { return !DISABLED.contains(id); }

    public static void forget(UUID id) { DISABLED.remove(id); }

    /**
     * A player counts as quiet while the stored silencedUntil tick is still ahead of the level's
     * game time.
     */
    public static boolean quiet(ServerPlayer p) { return Director.data(p).m_128454_("silencedUntil") > p.m_9236_().m_46467_(); }

    public static void player(ServerPlayer p, int ticks, double range) {
        if (quiet(p) || p.m_7500_() || p.m_5833_()) return;
        // max keeps a short noise from shortening a longer one already pending.
        Director.data(p).m_128356_("noiseUntil", Math.max(Director.data(p).m_128454_("noiseUntil"), p.m_9236_().m_46467_() + ticks));
        emit(p.m_284548_(), p.m_20182_(), range);
    }

    public static void emit(ServerLevel level, Vec3 pos, double range) {
        HorrorDirector47.noise(level, pos, range);
        // The box is pos grown by range on every axis, so it is a cube rather than a sphere.
        // Listeners hear with 100 and red entities are alerted with 140.
        AABB box = new AABB(pos, pos).m_82400_(range);
        for (var e : level.m_6443_(ListenerEntity.class, box, listener -> listener.m_6084_() && listener.mode() == 0 && !listener.isBoss())) e.hearAt(pos, 100);
        for (var e : level.m_6443_(RedEntity.class, box, red -> red.m_6084_())) e.alert(pos, 140);
    }

    public static void voice(ServerPlayer p, float strength, boolean whisper) {
        if (!ExpansionConfig.VOICE.get() || Director.data(p).m_128471_("voiceOptOut") || quiet(p) || p.m_7500_() || p.m_5833_() || !p.m_6084_()) return;
        long now = p.m_9236_().m_46467_();
        CompoundTag tag = Director.data(p);
        // voiceUntil is reset to 12 ticks on every call; noiseUntil only grows, as in player().
        tag.m_128356_("voiceUntil", now + 12);
        tag.m_128356_("noiseUntil", Math.max(tag.m_128454_("noiseUntil"), now + 12));
        // A whisper always reaches 12 blocks. Otherwise range grows with strength up to a cap of
        // 48, so strength 0.1 gives 28 and any strength from 0.3 up gives 48.
        double range = whisper ? 12 : Math.min(48, 18 + strength * 100);
        emit(p.m_284548_(), p.m_20182_(), range);
        // A reply roll happens at most once per 80 ticks and never before nextVoiceReply; the roll
        // time is stamped even when the roll then fails.
        if (now < tag.m_128454_("nextVoiceReply") || now < tag.m_128454_("voiceReplyRoll")) return;
        tag.m_128356_("voiceReplyRoll", now + 80);
        boolean familiarNearby = !p.m_284548_().m_6443_(ListenerEntity.class, p.m_20191_().m_82400_(range), e -> e.m_6084_() && e.mode() != 3 && !e.silentHunt()).isEmpty();
        boolean redNearby = RedWorld.isRed(p.m_9236_()) && RedWorld.monster(p)!=null;
        // A roll needs a living listener within range of the player's box that is not in mode 3
        // and not silentHunt, or a red monster. It then passes only when m_188501_ is below 0.28.
        if (!(familiarNearby || redNearby) || p.m_217043_().m_188501_() >= 0.28f) return;
        // VOICE_REPLY is multiplied by 20 to give the cooldown in ticks. The reply itself becomes
        // due 24 ticks plus m_188503_(35) later.
        tag.m_128356_("nextVoiceReply", now + 20L * ExpansionConfig.VOICE_REPLY.get());
        tag.m_128356_("voiceReplyDue", now + 24 + p.m_217043_().m_188503_(35));
    }
}
