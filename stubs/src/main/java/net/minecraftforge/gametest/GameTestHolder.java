// Stand-in for Forge 47's net.minecraftforge.gametest.GameTestHolder (not the real annotation): marks a class of game tests for host.ModLoader.
package net.minecraftforge.gametest;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.TYPE)
public @interface GameTestHolder {
    String value() default "minecraft";
}
