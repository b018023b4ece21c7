/*
 * Bridges Forge events into WeaponNative429. Hurt events add the mace smash bonus, end-of-tick
 * events drive velocity sampling and cooldown expiry, and logout, dimension change and cloning
 * discard the player's stored state. Left-clicking a block is cancelled while a lance is held.
 * register installs an instance on the Forge event bus.
 */
package com.talvalor.ouvinte.flesh;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Forwards Forge events to the weapon engine. */
public final class WeaponEvents429 {
    /**
     * LOWEST priority runs this after other handlers, so the bonus is added to the amount they
     * leave.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void damage(LivingHurtEvent event) {
        float amount = event.getAmount();
        // Only direct, server-side player hits with positive damage can smash.
        if (amount <= 0.0F) return;
        // The source's m_7639_ and m_7640_ must be the same Player, and that player's level must
        // not be client-side.
        if (!(event.getSource().m_7639_() instanceof Player player)
                || event.getSource().m_7640_() != player
                || player.m_9236_().f_46443_) {
            return;
        }
        // Non-zero only when beginSmash recorded this target in the same tick: a 4-block fall at
        // full strength gives 12 + 2 = 14 extra.
        float extra = WeaponNative429.smashExtra(player, event.getEntity());
        if (extra > 0.0F) event.setAmount(amount + extra);
    }

    @SubscribeEvent
    public void tick(TickEvent.PlayerTickEvent event) {
        // Only the END phase is forwarded, so sampling happens once per tick.
        if (event.phase == TickEvent.Phase.END) WeaponNative429.tick(event.player);
    }

    /**
     * Logout, dimension change and respawn cloning all drop the stored state; for a clone, the old
     * player object is the one removed.
     */
    @SubscribeEvent
    public void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        WeaponNative429.forget(event.getEntity());
    }

    @SubscribeEvent
    public void changeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        WeaponNative429.forget(event.getEntity());
    }

    @SubscribeEvent
    public void clonePlayer(PlayerEvent.Clone event) {
        WeaponNative429.forget(event.getOriginal());
    }

    @SubscribeEvent
    public void block(PlayerInteractEvent.LeftClickBlock event) {
        // Cancelled only for lance holders, and regardless of which block was hit.
        if (WeaponNative429.isLance(event.getEntity())) event.setCanceled(true);
    }
}
