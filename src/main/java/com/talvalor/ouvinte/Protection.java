/*
 * Finds the closest ward block near a position and lets a player spend a crucifix on the nearest
 * eligible ListenerEntity, where ListenerEntity.beginBanish decides whether the item is used up.
 */
package com.talvalor.ouvinte;

import com.talvalor.ouvinte.entity.ListenerEntity;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public final class Protection {
    private Protection() {}

    public static BlockPos nearestWard(ServerLevel level, BlockPos center) {
        int radius = Settings.WARD_RADIUS.get();
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        // Scans the full cube around center but keeps only positions whose distance value is at
        // most radius squared, 49 for radius 7; the strict less-than keeps the first of equally
        // close wards, and null comes back when none matches.
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-radius, -radius, -radius), center.m_7918_(radius, radius, radius))) {
            double distance = pos.m_123331_(center);
            if (distance <= radius * radius && distance < bestDistance
                    && level.m_46805_(pos)
                    && level.m_8055_(pos).m_60713_((Block) Content.WARD.get())) {
                best = pos.m_7949_();
                bestDistance = distance;
            }
        }
        return best;
    }

    public static boolean useCrucifix(ServerPlayer player, ItemStack stack) {
        if (stack.m_41619_() || !stack.m_150930_((Item) Content.CRUCIFIX.get())
                || player.m_36335_().m_41519_((Item) Content.CRUCIFIX.get())) return false;

        // The search box built from 6 is narrowed by the check against 36, six squared, and skips
        // entities already banishing or in mode 3.
        List<ListenerEntity> nearby = player.m_284548_().m_6443_(ListenerEntity.class,
                player.m_20191_().m_82400_(6D), entity -> entity.m_6084_()
                        && !entity.banishing() && entity.mode() != 3 && player.m_20280_(entity) <= 36D);
        Optional<ListenerEntity> target = nearby.stream()
                .min(Comparator.comparingDouble(player::m_20280_));
        // The stack and cooldown change only after beginBanish accepts; a refusal returns false
        // and leaves the stack as it was.
        if (target.isEmpty() || !target.get().beginBanish(player)) return false;
        stack.m_41774_(1);
        player.m_36335_().m_41524_((Item) Content.CRUCIFIX.get(), 80);
        return true;
    }
}
