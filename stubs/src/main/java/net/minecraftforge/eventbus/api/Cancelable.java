// Stand-in for Forge's net.minecraftforge.eventbus.api.Cancelable (not the real annotation): marks events whose setCanceled works.
package net.minecraftforge.eventbus.api;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.TYPE)
public @interface Cancelable {}
