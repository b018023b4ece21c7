/*
 * An item whose server-side use raises a per-stack Curse counter, capped at 5, and then gives
 * feedback. In a red level it defers to RedWorld.hint; elsewhere it reports whether a
 * ListenerEntity lies within an 80-block box and plays a whisper. At exposure 3 or more it also
 * makes noise at the player and records a lure time in the player's Director data. Every use
 * starts a 160-tick cooldown, and carrying the item slowly lowers the counter again.
 */
package com.talvalor.ouvinte.expansion;

import com.talvalor.ouvinte.Content;
import com.talvalor.ouvinte.Director;
import com.talvalor.ouvinte.Text;
import com.talvalor.ouvinte.entity.ListenerEntity;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** A listening tool that answers curiosity with noise and a curse that builds with repeated use. */
public final class CursedHeadphones extends Item {
    public CursedHeadphones(Properties p) { super(p); }

    @Override public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Calls on the client and uses during the cooldown return without touching the counter.
        if (!(player instanceof ServerPlayer server) || server.m_36335_().m_41519_(this))
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        CompoundTag data = Director.data(server);
        // For example, a stored 2 becomes 3 and crosses the noise threshold below, while a stored
        // 5 stays 5.
        int exposure = Math.min(5, stack.m_41784_().m_128451_("Curse") + 1);
        stack.m_41784_().m_128405_("Curse", exposure);
        if (RedWorld.isRed(level)) RedWorld.hint(server, true);
        else {
            List<ListenerEntity> nearby = server.m_284548_().m_45976_(ListenerEntity.class, server.m_20191_().m_82400_(80));
            // The reported distance is to the first entry in the list, and the code does not sort
            // the list by distance.
            if (nearby.isEmpty()) server.m_5661_(Text.tr(server, "headphones.ouvinte.empty"), true);
            else server.m_5661_(Text.tr(server, "headphones.ouvinte.near", (int) server.m_20270_(nearby.get(0))), true);
            server.m_6330_(Content.sound("cave_whisper"), SoundSource.PLAYERS, .45f, .75f);
        }
        if (exposure >= 3) {
            // headphoneLure is set to 300 past m_46467_().
            Noise.player(server, 80, 72); data.m_128356_("headphoneLure", level.m_46467_() + 300);
            server.m_213846_(Text.tr(server, "headphones.ouvinte.curse"));
        }
        server.m_36335_().m_41524_(this, 160);
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override public void m_6883_(ItemStack stack, Level level, Entity holder, int slot, boolean selected) {
        // Runs only on the server, only for stacks that already carry a tag, and only once every
        // 600 of the holder's f_19797_ counts. The counter never drops below 0.
        if (!level.f_46443_ && holder.f_19797_ % 600 == 0 && stack.m_41782_())
            stack.m_41784_().m_128405_("Curse", Math.max(0, stack.m_41784_().m_128451_("Curse") - 1));
    }

    @Override public void m_7373_(ItemStack stack, Level level, List<Component> tip, TooltipFlag flag) {
        tip.add(Text.client("headphones.ouvinte.tip"));
    }
}
