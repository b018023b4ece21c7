/*
 * A harmful status effect with a fixed colour and no behaviour of its own beyond an empty list of
 * curative items.
 */
package com.talvalor.ouvinte.flesh;

import java.util.List;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.item.ItemStack;

public final class IncubationEffect55 extends MobEffect {
    public IncubationEffect55() {
        super(MobEffectCategory.HARMFUL, 0x9D132E);
    }

    /** No item, milk included, cures this effect. */
    @Override
    public List<ItemStack> getCurativeItems() {
        // List.of() is immutable, so a caller that tries to add a cure to it throws.
        return List.of();
    }
}
