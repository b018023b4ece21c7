// Stand-in for Forge 47's net.minecraftforge.client.event.InputEvent (not the real class): a use/attack/pick key about to act; cancel it to stop the action.
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public abstract class InputEvent extends Event {
    @Cancelable
    public static class InteractionKeyMappingTriggered extends InputEvent {
        private final int button; private final InteractionHand hand; private boolean swing = true;
        /** button: 0 attack, 1 use, 2 pick block */
        public InteractionKeyMappingTriggered(int button, KeyMapping keyMapping, InteractionHand hand) { this.button = button; this.hand = hand; }
        public void setSwingHand(boolean value) { swing = value; }
        public boolean shouldSwingHand() { return swing; }
        public InteractionHand getHand() { return hand; }
        public boolean isAttack() { return button == 0; }
    }
}
