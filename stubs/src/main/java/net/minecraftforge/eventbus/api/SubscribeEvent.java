// Stand-in for Forge's net.minecraftforge.eventbus.api.SubscribeEvent (not the real annotation): read by the stand-in EventBus.register.
package net.minecraftforge.eventbus.api;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.METHOD)
public @interface SubscribeEvent {
    EventPriority priority() default EventPriority.NORMAL;
    boolean receiveCanceled() default false;
}
