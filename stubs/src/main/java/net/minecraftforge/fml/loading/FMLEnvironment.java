// Stand-in for Forge's net.minecraftforge.fml.loading.FMLEnvironment (not the real class): client and server share one process here, as in single player.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;
    public static final boolean production = false;
}
