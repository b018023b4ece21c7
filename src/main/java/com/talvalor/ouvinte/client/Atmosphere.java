package com.talvalor.ouvinte.client;

import com.talvalor.ouvinte.ClientOptions;
import com.talvalor.ouvinte.Packets;
import com.talvalor.ouvinte.QuestRules;
import com.talvalor.ouvinte.Text;
import com.talvalor.ouvinte.expansion.RedWorld;
import com.talvalor.ouvinte.world.ChaseWorld;
import com.talvalor.ouvinte.world.EchoWorld;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.material.FogType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

/** Client-side atmosphere: fog, camera sway, HUD overlays and the effect key mappings. */
@Mod.EventBusSubscriber(modid="ouvinte", value=Dist.CLIENT)
public final class Atmosphere {
    public static final KeyMapping REDUCE = new KeyMapping("key.ouvinte.reduce", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_F8, "key.categories.ouvinte");
    public static final KeyMapping CONFIGURE = new KeyMapping("key.ouvinte.configure", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_F7, "key.categories.ouvinte");
    private static float target, threat; private static int seals, cue, clock, stale, cueType; private static boolean reduced; private static int silentTicks;
    /**
     * Cue 8 reuses the seals field as the silentTicks length and returns before threat, seals or
     * cue change. Cue 7 only starts the intro. Cues 3 and 5 start it and still apply the state.
     * Only the low 7 seal bits are kept. Cue lengths are 32 for cue 3, 60 for cues 4 and 5, and 35
     * for the rest. A cue of 0 leaves a running cue alone.
     */
    public static void receive(Packets.State state) { if (com.talvalor.ouvinte.flesh.WorldPeace452.clientQuiet453()) return; if (state.cue()==8) { silentTicks=Mth.m_14045_(state.seals(),20,3600); NightmareMusic.end(); return; } if (state.cue()==7) { NightmareMusic.startIntro(200); return; } if (state.cue()==3 || state.cue()==5) NightmareMusic.startIntro(240); seals=state.seals()&127; target=Mth.m_14036_(state.threat(),0,1); if(state.cue()>0){cueType=state.cue(); cue=state.cue()==3?32:state.cue()==5?60:state.cue()==4?60:35;} stale=0; }
    @SubscribeEvent public static void login(net.minecraftforge.client.event.ClientPlayerNetworkEvent.LoggingIn e) {
        OuvinteConfigScreen.syncPreferences();
    }
    @SubscribeEvent public static void disconnect(net.minecraftforge.client.event.ClientPlayerNetworkEvent.LoggingOut e) {
        com.talvalor.ouvinte.flesh.client.HorrorClient47.disconnect();
        com.talvalor.ouvinte.flesh.client.BossCueMusic.end();
        com.talvalor.ouvinte.flesh.client.MotherBossMusic.end();
        silentTicks = 0;
        // Cleared so nothing from the previous session leaks into the next connection.
        threat = 0; target = 0; cueType = 0; stale = 0; clock = 0; cue = 0; seals = 0; NightmareMusic.end();
        com.talvalor.ouvinte.flesh.client.OceanClient54.disconnect(e);
        com.talvalor.ouvinte.flesh.client.CastlePresentation56.disconnect(e);
    }
    @SubscribeEvent public static void tick(TickEvent.ClientTickEvent e){
        if(com.talvalor.ouvinte.flesh.WorldPeace452.clientQuiet453()) return;
        com.talvalor.ouvinte.flesh.client.MotherBossMusic.tick(e);
        // Sub-clients get their START call here. Each END exit below calls them again, so they see
        // both phases once per tick even when the method returns early.
        if(e.phase!=TickEvent.Phase.END){
            com.talvalor.ouvinte.flesh.client.HorrorClient47.tick(e);com.talvalor.ouvinte.flesh.client.ClassicVisuals47.tick(e);
            com.talvalor.ouvinte.flesh.client.OceanClient54.tick(e); com.talvalor.ouvinte.flesh.client.CastlePresentation56.tick(e);
            return;
        }
        Minecraft mc=Minecraft.m_91087_(); NightmareMusic.update(); if(mc.f_91074_==null){com.talvalor.ouvinte.flesh.client.HorrorClient47.tick(e);com.talvalor.ouvinte.flesh.client.ClassicVisuals47.tick(e); com.talvalor.ouvinte.flesh.client.OceanClient54.tick(e); com.talvalor.ouvinte.flesh.client.CastlePresentation56.tick(e); return;}
        // Re-read each tick so changes made in the config screen take effect.
        reduced=ClientOptions.REDUCED.get();
        // The loop drains every queued press. Each press flips and saves the option, so two
        // presses in one tick cancel out.
        while(REDUCE.m_90859_()){reduced=!reduced; ClientOptions.REDUCED.set(reduced); ClientOptions.REDUCED.save(); mc.f_91074_.m_5661_(Text.client(reduced?"message.ouvinte.effects_reduced":"message.ouvinte.effects_full"),true);}
        while(CONFIGURE.m_90859_()) mc.m_91152_(new OuvinteConfigScreen(mc.f_91080_));
        // silentTicks counts down only on ticks that are not skipped by the check before it.
        if(mc.m_91104_()){com.talvalor.ouvinte.flesh.client.HorrorClient47.tick(e);com.talvalor.ouvinte.flesh.client.ClassicVisuals47.tick(e); com.talvalor.ouvinte.flesh.client.OceanClient54.tick(e); com.talvalor.ouvinte.flesh.client.CastlePresentation56.tick(e); return;} if(silentTicks>0){silentTicks--; mc.m_91397_().m_120186_();}
        // Without a packet for 60 ticks the target drops to 0, and threat follows it at factor 0.1
        // per tick. Clock, threat and cue freeze while m_91104_ holds.
        clock++; if(++stale>60)target=0; threat=Mth.m_14179_(.1F,threat,target); if(cue>0)cue--;
        com.talvalor.ouvinte.flesh.client.HorrorClient47.tick(e);com.talvalor.ouvinte.flesh.client.ClassicVisuals47.tick(e); com.talvalor.ouvinte.flesh.client.OceanClient54.tick(e); com.talvalor.ouvinte.flesh.client.CastlePresentation56.tick(e);
    }
    private static boolean echo(){ ClientLevel l=Minecraft.m_91087_().f_91073_; return l!=null&&(EchoWorld.isEcho(l)||ChaseWorld.isChase(l)); }
    private static boolean red(){ ClientLevel l=Minecraft.m_91087_().f_91073_; return l!=null&&RedWorld.isRed(l); }
    @SubscribeEvent public static void fogColor(ViewportEvent.ComputeFogColor e){
        if(com.talvalor.ouvinte.flesh.WorldPeace452.clientQuiet453()) return;
        // When neither dimension matches, the fog darkens only above intensity 0.1, by up to 26%.
        // At intensity 1, k is 0.74. HorrorClient47 runs last on every path and may override these
        // colors.
        if(red()){float pulse=reduced?0:(float)Math.sin(clock*.045)*.009F; e.setRed(.095F+pulse); e.setGreen(.018F); e.setBlue(.03F);}else if(echo()){e.setRed(.032F); e.setGreen(.047F); e.setBlue(.064F);}else if(!reduced&&Math.max(threat,ApproachEffects.intensity())>.1){float k=1-Math.max(threat,ApproachEffects.intensity())*.26F; e.setRed(e.getRed()*k); e.setGreen(e.getGreen()*k); e.setBlue(e.getBlue()*k);} com.talvalor.ouvinte.flesh.client.HorrorClient47.fogColor(e);
    }
    @SubscribeEvent public static void fog(ViewportEvent.RenderFog e){
        if(com.talvalor.ouvinte.flesh.WorldPeace452.clientQuiet453()) return;
        // Overrides only when m_167685_ is FogType.NONE, and cancels the event so the new
        // distances apply. Red uses 3..28, echo 8..58, and reduced mode 18..90 for both.
        if(echo()||red()){if(e.getCamera().m_167685_()!=FogType.NONE)return; e.setNearPlaneDistance(reduced?18:red()?3:8); e.setFarPlaneDistance(reduced?90:red()?28:58); e.setCanceled(true);}
    }
    /**
     * Roll sway needs threat of at least 0.6 and full effects. Its amplitude is threat*0.3, so
     * ±0.3 at threat 1.
     */
    @SubscribeEvent public static void camera(ViewportEvent.ComputeCameraAngles e){ if(com.talvalor.ouvinte.flesh.WorldPeace452.clientQuiet453()) return; com.talvalor.ouvinte.flesh.client.GiantWormCamera.camera(e); if(reduced||threat<.6F){com.talvalor.ouvinte.flesh.client.HorrorClient47.camera(e);return;} e.setRoll(e.getRoll()+(float)Math.sin((clock+e.getPartialTick())*.15)*threat*.3F); com.talvalor.ouvinte.flesh.client.HorrorClient47.camera(e);}
    @SubscribeEvent public static void hud(RenderGuiEvent.Post e){
        if(com.talvalor.ouvinte.flesh.WorldPeace452.clientQuiet453()) return;
        Minecraft mc=Minecraft.m_91087_(); if(mc.f_91074_==null||mc.f_91066_.f_92062_){com.talvalor.ouvinte.flesh.client.HorrorClient47.hud(e); return;} GuiGraphics g=e.getGuiGraphics(); int w=mc.m_91268_().m_85445_(),h=mc.m_91268_().m_85446_();
        // Vignette of 12 nested rings, each inset by another w/48 and h/48. Ring i gets alpha
        // a*(1-i/12)*90, so with a=0.5 the outer ring is 45 and the innermost about 3. Max(1, ...)
        // keeps bars at least one pixel on tiny windows.
        float q=Math.max(threat, ApproachEffects.intensity()); if(!reduced&&(q>.03||echo()||red()||cue>0)){float a=(red()?.16F+(float)Math.sin(clock*.045)*.025F:echo()?.12F:0)+q*.4F+(cue/35F)*.12F; for(int i=0;i<12;i++){int alpha=(int)(a*(1-i/12F)*90); int rgb=red()?0x24040C:0x03090F; g.m_280509_(i*w/48,i*h/48,w-i*w/48,i*h/48+Math.max(1,h/48),(alpha<<24)|rgb); g.m_280509_(i*w/48,h-i*h/48-Math.max(1,h/48),w-i*w/48,h-i*h/48,(alpha<<24)|rgb); g.m_280509_(i*w/48,i*h/48,i*w/48+Math.max(1,w/48),h-i*h/48,(alpha<<24)|rgb); g.m_280509_(w-i*w/48-Math.max(1,w/48),i*h/48,w-i*w/48,h-i*h/48,(alpha<<24)|rgb);}}
        // The echo and red HUD texts are resolved here but not drawn.
        if(echo()){boolean chase=ChaseWorld.isChase(mc.f_91073_); Text.client(chase?"hud.ouvinte.nightmare":"hud.ouvinte.dimension"); Text.client(chase?"hud.ouvinte.run":(seals&32)!=0?"hud.ouvinte.complete":QuestRules.all(seals)?"hud.ouvinte.final":"hud.ouvinte.seals",QuestRules.count(seals)); if(chase)Text.client("hud.ouvinte.remaining",Math.max(0,560-(int)mc.f_91074_.m_20189_()));}
        if(red()){Text.client("red.ouvinte.title"); Text.client("red.ouvinte.hud");}
        // Cue 3 counts down from 32. The face shows only from 28 to 10, the text for the whole
        // cue.
        if(cueType==3&&cue>0){
            if(ClientOptions.JUMPSCARES.get()&&!reduced&&cue<=28&&cue>=10){
                JumpscareFace.draw(g,w,h,cue);
            }
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(w/2F,h/2F,0);
            g.m_280168_().m_85841_(3,3,1);
            g.m_280653_(mc.f_91062_,net.minecraft.network.chat.Component.m_237113_("I AM GOD"),0,0,0xE9D8C7);
            g.m_280168_().m_85849_();
        }
        // Cue 6 runs with the default 35-tick length, so the face shows for its first 17 ticks.
        if(cueType==6&&cue>18&&ClientOptions.JUMPSCARES.get()&&!reduced) JumpscareFace.draw(g,w,h,cue);
        if(cueType==5&&cue>0)g.m_280653_(mc.f_91062_, net.minecraft.network.chat.Component.m_237113_("CORRA"), w/2,h/2-20,0xFF6555);
        com.talvalor.ouvinte.flesh.client.HorrorClient47.hud(e);
    }
    /**
     * Lowest priority makes these run after other listeners have acted on the event.
     */
    @SubscribeEvent(priority=EventPriority.LOWEST) public static void horrorPlayerPre47(net.minecraftforge.client.event.RenderPlayerEvent.Pre e){if(com.talvalor.ouvinte.flesh.WorldPeace452.clientQuiet453())return; com.talvalor.ouvinte.flesh.client.HorrorClient47.playerPre(e);}
    @SubscribeEvent(priority=EventPriority.LOWEST) public static void horrorPlayerPost47(net.minecraftforge.client.event.RenderPlayerEvent.Post e){if(com.talvalor.ouvinte.flesh.WorldPeace452.clientQuiet453())return; com.talvalor.ouvinte.flesh.client.HorrorClient47.playerPost(e);}
    @SubscribeEvent(priority=EventPriority.LOWEST) public static void horrorHand47(net.minecraftforge.client.event.RenderHandEvent event){if(com.talvalor.ouvinte.flesh.WorldPeace452.clientQuiet453())return; com.talvalor.ouvinte.flesh.client.HorrorClient47.hand(event);}
    @SubscribeEvent(priority=EventPriority.LOWEST) public static void horrorSound49(PlaySoundEvent event){if(com.talvalor.ouvinte.flesh.WorldPeace452.clientQuiet453())return; com.talvalor.ouvinte.flesh.client.HorrorClient47.playSound(event);}
}
