package com.talvalor.ouvinte.client;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-side state of the approach effects, updated from server packets. */
@Mod.EventBusSubscriber(modid = "ouvinte", value = Dist.CLIENT)
public final class ApproachEffects {
    private static int elapsed, stale, arrival;
    private static boolean active;
    private static Object level;
    /**
     * Returns 0.85 while the arrival flash counts down. Otherwise it ramps from 0.2 at elapsed 0
     * toward 0.8 at elapsed 200; elapsed 100 gives 0.5.
     */
    public static float intensity() { if (com.talvalor.ouvinte.flesh.WorldPeace452.clientQuiet453()) return 0F; return arrival > 0 ? .85F : active ? .2F + .6F * Math.min(1, elapsed/200F) : 0; }
    /**
     * Age -1 ends the effect and -2 starts a 35-tick arrival flash. Any other age is clamped to
     * 0..199. Music begins only on the inactive-to-active change, so repeated packets do not
     * restart it.
     */
    public static void receive(com.talvalor.ouvinte.Packets.Approach p) { if (com.talvalor.ouvinte.flesh.WorldPeace452.clientQuiet453()) return; level = Minecraft.m_91087_().f_91073_; stale = 0; if (p.age()==-1) { active=false; arrival=0; ApproachMusic.end(); } else if (p.age()==-2) { active=false; arrival=35; ApproachMusic.finish(); } else { if (!active) ApproachMusic.begin(); active=true; elapsed=Math.max(0,Math.min(199,p.age())); arrival=0; } }
    @SubscribeEvent public static void tick(net.minecraftforge.event.TickEvent.ClientTickEvent e) {
        if (com.talvalor.ouvinte.flesh.WorldPeace452.clientQuiet453()) return;
        // A changed f_91073_ or a failed f_91074_ check resets the state once, because level is
        // updated here. Music keeps updating while m_91104_ holds; the counters below do not.
        if (e.phase != TickEvent.Phase.END) return; Minecraft mc=Minecraft.m_91087_(); if (mc.f_91073_!=level || mc.f_91074_==null || !mc.f_91074_.m_6084_()) { active=false; arrival=0; level=mc.f_91073_; ApproachMusic.end(); return; } ApproachMusic.update(); if(mc.m_91104_())return;
        // With no packet for 80 ticks the effect switches itself off.
        if(active){elapsed=Math.min(199,elapsed+1); if(++stale>80){active=false; ApproachMusic.end();}} if(arrival>0)arrival--;
    }
    @SubscribeEvent public static void logout(net.minecraftforge.client.event.ClientPlayerNetworkEvent.LoggingOut e){active=false;arrival=0;level=null;ApproachMusic.end();}
    @SubscribeEvent public static void hud(RenderGuiEvent.Post e) { if (com.talvalor.ouvinte.flesh.WorldPeace452.clientQuiet453()) return; }
}
