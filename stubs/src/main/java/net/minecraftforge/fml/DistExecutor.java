// Stand-in for Forge's net.minecraftforge.fml.DistExecutor (not the real class): runs the code when FMLEnvironment.dist matches.
package net.minecraftforge.fml;

import java.util.function.Supplier;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

public final class DistExecutor {
    public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun) { if (FMLEnvironment.dist == dist) toRun.get().run(); }
    private DistExecutor() {}
}
