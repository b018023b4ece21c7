/*
 * Gradually repaints the flesh dimension around each player and plays its ambient effects. For a
 * player in a level that RedWorld.isRed accepts whose generator is a RedChunkGenerator, each call
 * repaints at most one loaded chunk near the player that the Skin saved data has not yet recorded.
 * Blocks in it are rewritten to what tissueAt returns, and the chunk is then recorded so it is
 * never visited again. Separately, timers in the player's Director.data tag schedule breath, pulse
 * and particle effects, and these run in any such level whatever its generator.
 */
package com.talvalor.ouvinte.expansion;

import com.talvalor.ouvinte.Content;
import com.talvalor.ouvinte.Director;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;

public final class FleshEnvironment {
    private FleshEnvironment() {}

    /**
     * Stores the repainted chunks as each ChunkPos's m_45588_ long under the key chunks32. load
     * and m_7176_ must use the same key, or earlier progress is lost.
     */
    public static final class Skin extends SavedData {
        final Set<Long> chunks = new HashSet<>();

        static Skin load(CompoundTag t) {
            Skin s = new Skin();
            for (long l : t.m_128467_("chunks32")) s.chunks.add(l);
            return s;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag t) {
            t.m_128388_("chunks32", chunks.stream().mapToLong(Long::longValue).toArray());
            return t;
        }
    }

    public static void tick(ServerPlayer p) {
        if (!RedWorld.isRed(p.m_9236_())) return;
        ServerLevel level = p.m_284548_();
        if (level.m_7726_().m_8481_() instanceof RedChunkGenerator gen) {
            // Fetched or created under ouvinte_flesh_skin on every call, so all players in the
            // level share one set of painted chunks.
            Skin skin = level.m_8895_().m_164861_(Skin::load, Skin::new, "ouvinte_flesh_skin");
            ChunkPos c = p.m_146902_();
            boolean painted = false;
            // Repaint at most one not yet painted, loaded chunk around the player per tick
            for (int ring = 0; ring <= 1 && !painted; ring++) for (int dx=-ring;dx<=ring && !painted;dx++) for (int dz=-ring;dz<=ring && !painted;dz++) {
                // Ring 0 tries only the player's own chunk and ring 1 tries the 3x3 square, so the
                // centre is tried again if it was skipped. Unloaded chunks stay unrecorded and are
                // retried on later ticks.
                ChunkPos cp = new ChunkPos(c.f_45578_+dx,c.f_45579_+dz);
                if (skin.chunks.contains(cp.m_45588_()) || !level.m_7232_(cp.f_45578_,cp.f_45579_)) continue;
                // Only y 28 to 90 is touched, so one chunk costs 16 × 16 × 63 = 16,128 block reads
                // in a single tick.
                for (int x=cp.m_45604_();x<=cp.m_45608_();x++) for (int z=cp.m_45605_();z<=cp.m_45609_();z++) for (int y=28;y<=90;y++) {
                    BlockPos bp = new BlockPos(x,y,z);
                    BlockState at = level.m_8055_(bp), replacement = gen.tissueAt(x,y,z);
                    // A block is replaced only if it is one of the listed blocks, with f_50752_
                    // counted only at y 63 or 74 and f_152550_ only below 64, or if it passes
                    // m_60795_ at y 70 or above. The equals test skips writes that would change
                    // nothing.
                    boolean clean = at.m_60713_(ExpansionContent.FLESH.get()) || at.m_60713_(ExpansionContent.PITTED.get())
                        || at.m_60713_(ExpansionContent.SINEW.get()) || at.m_60713_(ExpansionContent.ORGAN.get())
                        || (at.m_60713_(Blocks.f_50752_) && (y==63||y==74)) || (at.m_60713_(Blocks.f_152550_) && y < 64)
                        || at.m_60713_(Blocks.f_50301_) || at.m_60713_(ExpansionContent.PLASTER.get())
                        || at.m_60713_(Blocks.f_152555_) || at.m_60713_(Blocks.f_152559_) || at.m_60713_(Blocks.f_50453_)
                        || at.m_60713_(Blocks.f_50701_) || at.m_60713_(Blocks.f_50654_);
                    if ((clean || (at.m_60795_() && y >= 70)) && !at.equals(replacement)) level.m_7731_(bp, replacement, 2);
                }
                // The chunk is recorded even when no block changed, and m_77762_ follows so the
                // new entry is saved with the level.
                skin.chunks.add(cp.m_45588_());
                skin.m_77762_();
                painted = true;
            }
        }
        var tag = Director.data(p);
        long now = level.m_46467_();
        if (now >= tag.m_128454_("redNextBreath")) {
            // The next breath is scheduled 240 ticks plus m_188503_(161) ahead; the sound plays at
            // a random angle on a circle of radius 7 around the player, at the fixed height y 76.
            tag.m_128356_("redNextBreath", now + 240 + p.m_217043_().m_188503_(161));
            double a = p.m_217043_().m_188500_() * Math.PI * 2;
            double x = p.m_20185_() + Math.cos(a) * 7, z = p.m_20189_() + Math.sin(a) * 7;
            level.m_6263_(null, x, 76, z,
                Content.sound(p.m_217043_().m_188499_() ? "flesh_breath" : "flesh_shift"),
                SoundSource.AMBIENT, 0.43f, 0.85f + p.m_217043_().m_188501_() * 0.20f);
        }
        if (now >= tag.m_128454_("redNextPulse")) {
            // The pulse reschedules 90 ticks plus m_188503_(31) ahead and plays to this player
            // through m_6330_, at a fixed volume and pitch.
            tag.m_128356_("redNextPulse", now + 90 + p.m_217043_().m_188503_(31));
            p.m_6330_(Content.sound("flesh_pulse"), SoundSource.AMBIENT, 0.28f, 0.88f);
        }
        // Every 60th value of the player's f_19797_ counter spawns particles at y 70, offset on x
        // and z by m_188500_()*6-3.
        if (p.f_19797_ % 60 == 0) level.m_8767_(ParticleTypes.f_123782_, p.m_20185_()+p.m_217043_().m_188500_()*6-3, 70, p.m_20189_()+p.m_217043_().m_188500_()*6-3, 2, 0.25, 0.1, 0.25, 0);
    }
}
