/*
 * Ties the client to WorldPeace452.clientFree. apply() sets the flag and, only when it becomes
 * true, quietForFight() shuts down the client's ambience, music and effect systems; register()
 * clears the flag when the player logs out.
 */
package com.talvalor.ouvinte.flesh.client;

import com.talvalor.ouvinte.client.NightmareMusic;
import com.talvalor.ouvinte.flesh.FinalNet448;
import com.talvalor.ouvinte.flesh.Reflect;
import com.talvalor.ouvinte.flesh.WorldPeace452;

public final class PeaceClient452 {
    public static void apply(boolean free) {
        WorldPeace452.clientFree = free;
        if (!free) return;
        quietForFight();
    }

    /** Silencia ambiência, músicas e efeitos do cliente. */
    public static void quietForFight() {
        // Classes reached only through Reflect.staticCall are named by string and receive a single
        // null argument.
        Reflect.staticCall("com.talvalor.ouvinte.client.Atmosphere", "disconnect", new Object[] {null});
        HorrorClient47.disconnect(); HorrorMusic51.disconnect(); OceanClient54.disconnect(null);
        CastlePresentation56.disconnect(null); LunarClient428.reset(); MotherBossMusic.end();
        BossCueMusic.end(); DragonMusic420.reset(); NightmareMusic.end();
        Reflect.staticCall("com.talvalor.ouvinte.client.ApproachEffects", "logout", new Object[] {null});
        Reflect.staticCall("com.talvalor.ouvinte.client.PossessionEffects", "logout", new Object[] {null});
    }

    public static void register() {
        FinalNet448.listen("net.minecraftforge.client.event.ClientPlayerNetworkEvent$LoggingOut",
                e -> WorldPeace452.clientFree = false);
    }
}
