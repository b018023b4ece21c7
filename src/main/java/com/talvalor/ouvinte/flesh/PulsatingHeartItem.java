/*
 * Binds the pulsating heart item to the game. The use and tooltip overrides pass their arguments
 * straight to PulsatingHeartLogic.
 */
package com.talvalor.ouvinte.flesh;

import java.util.List;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public final class PulsatingHeartItem extends Item {
    public PulsatingHeartItem(Properties p) {
        super(p);
    }

    @Override
    public InteractionResultHolder m_7203_(Level level, Player player, InteractionHand hand) {
        // The logic returns Object, so the result is cast back to the holder type this override
        // must return.
        return (InteractionResultHolder)
                PulsatingHeartLogic.use(level, player, hand);
    }

    @Override
    public void m_7373_(ItemStack s, Level l, List t, TooltipFlag f) {
        PulsatingHeartLogic.tooltip(t);
    }
}
