/*
 * Builds a fixed layout in the echo dimension and moves players into and out of it, keeping
 * per-player progress in the tag returned by Director.data. The layout is a hub, five shrines and
 * stepped bridges. ensureBuilt runs once per layout version, and enter calls it before
 * teleporting. enter stores a return point and sets trapped. leave checks QuestRules before
 * leaveForced restores that point. activate turns shrine seals into bits of the seals mask and
 * schedules later events through tick-stamped keys such as graceUntil and finalScheduled. Every
 * teleport goes through transfer.
 */
package com.talvalor.ouvinte.world;

import com.talvalor.ouvinte.Content;
import com.talvalor.ouvinte.Director;
import com.talvalor.ouvinte.OuvintePresence;
import com.talvalor.ouvinte.Packets;
import com.talvalor.ouvinte.QuestRules;
import com.talvalor.ouvinte.Settings;
import com.talvalor.ouvinte.Speech;
import com.talvalor.ouvinte.Text;
import com.talvalor.ouvinte.entity.ListenerEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

public final class EchoWorld {
    public static final ResourceKey<Level> DIMENSION = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("ouvinte", "echo_void"));
    public static final BlockPos HUB = new BlockPos(0,72,0);
    /**
     * Each shrine's index is its bit in the seals mask (index 4 is bit 16). Its seal sits one
     * block above the center.
     */
    public static final BlockPos[] SHRINES = {new BlockPos(320,72,0), new BlockPos(100,72,330), new BlockPos(-275,72,205), new BlockPos(-275,72,-205), new BlockPos(100,72,-330)};

    public static boolean isEcho(Level level) { return level.m_46472_().equals(DIMENSION); }

    /**
     * Persists whether the layout exists and which version built it, so a version-1 world is
     * patched and rebuilt once.
     */
    public static final class Save extends SavedData {
        boolean built; int layoutVersion;
        static Save load(CompoundTag tag){ Save s=new Save(); s.built=tag.m_128471_("built"); s.layoutVersion=tag.m_128451_("layoutVersion"); return s; }
        @Override public CompoundTag m_7176_(CompoundTag tag){ tag.m_128379_("built",built); tag.m_128405_("layoutVersion",layoutVersion); return tag; }
    }

    public static void ensureBuilt(ServerLevel level) {
        Save save = level.m_8895_().m_164861_(Save::load, Save::new, "ouvinte_landmarks");
        // A world built by version 1 has built true but version below 2, so it falls through,
        // loses its old seals and is rebuilt.
        if (save.built && save.layoutVersion >= 2) return;
        // Older layouts placed seals at these positions; clear them before rebuilding
        if (save.built) for (BlockPos old : new BlockPos[]{new BlockPos(88,73,0), new BlockPos(-56,73,80), new BlockPos(-56,73,-80)}) if (level.m_8055_(old).m_60713_(Content.SEAL.get())) level.m_7731_(old, Blocks.f_50016_.m_49966_(), 3);
        platform(level, HUB, 8);
        // Only cells with |x| equal to 3 or y equal to 5 are placed, giving two pillars and a
        // lintel at z minus 4. The gate placed next sits inside that frame.
        for (int x=-3; x<=3; x++) for (int y=0; y<=5; y++) if (Math.abs(x)==3 || y==5) level.m_7731_(HUB.m_7918_(x,y+1,-4), Blocks.f_50723_.m_49966_(), 3);
        level.m_7731_(HUB.m_7918_(0,1,-4), Content.GATE.get().m_49966_(), 3); level.m_7731_(HUB.m_7918_(-5,1,3), Content.SPEAKER.get().m_49966_(), 3);
        for (int i=0;i<SHRINES.length;i++) {
            BlockPos c=SHRINES[i]; platform(level, c, 6);
            // Four corner pillars at plus or minus 4, seven blocks tall with a crystal at height
            // 6, then a cap block at height 8.
            for (int dx:new int[]{-4,4}) for (int dz:new int[]{-4,4}) { for (int y=1;y<=7;y++) level.m_7731_(c.m_7918_(dx,y,dz), y==6?Content.CRYSTAL.get().m_49966_():Blocks.f_152589_.m_49966_(), 3); level.m_7731_(c.m_7918_(dx,8,dz), Blocks.f_50682_.m_49966_(),3);}
            level.m_7731_(c.m_7494_(), Content.SEAL.get().m_49966_(),3);
            // Even heights 2 to 12 give six crystals stacked behind the seal.
            for (int y=2; y<=12; y++) if (y%2==0) level.m_7731_(c.m_7918_(0,y,4), Content.CRYSTAL.get().m_49966_(),3);
            level.m_7731_(c.m_7918_(3,1,0), Content.SPEAKER.get().m_49966_(),3);
        }
        // Bridges running east and west from every landmark, with headroom cleared above them
        List<BlockPos> landmarks = new ArrayList<>(Arrays.asList(SHRINES)); landmarks.add(HUB);
        // For each of the six landmarks, bridges run both ways from 7 to 33 blocks out, starting
        // just past a platform of radius 6 or 8.
        for (BlockPos center : landmarks) for (int dir:new int[]{-1,1}) for (int d=0; d<=26; d++) {
            // The deck drops one block per step from 72 until it meets the ground, for example d
            // equal to 10 gives 62 unless terrain is higher. The cast requires this level to use
            // EchoChunkGenerator.
            int x=center.m_123341_()+dir*(7+d), z=center.m_123343_(), terrain=((EchoChunkGenerator)level.m_7726_().m_8481_()).ground(x,z), y=Math.max(terrain,72-d);
            // Each step fills a five-wide column from the terrain up to the deck, then clears four
            // blocks of headroom.
            for (int w=-2; w<=2; w++){ for (int yy=terrain; yy<=y; yy++) level.m_7731_(new BlockPos(x,yy,z+w), Content.ECHO_STONE.get().m_49966_(),3); for(int height=1;height<=4;height++) level.m_7731_(new BlockPos(x,y+height,z+w),Blocks.f_50016_.m_49966_(),3);} }
        // Marking the data dirty is what makes the built flag and version persist, so the rebuild
        // is not repeated.
        save.built=true; save.layoutVersion=2; save.m_77762_();
    }
    /**
     * Lays five layers with a different top layer, clears 16 blocks above and puts a block on the
     * four corners. A radius of 8 covers 17 by 17.
     */
    private static void platform(ServerLevel level, BlockPos center, int r) {
        for (int x=-r; x<=r; x++) for (int z=-r; z<=r; z++) {
            for (int y=-4; y<=0; y++) level.m_7731_(center.m_7918_(x,y,z), y==0 ? Blocks.f_152559_.m_49966_() : Content.ECHO_STONE.get().m_49966_(),3);
            for (int y=1; y<=16; y++) level.m_7731_(center.m_7918_(x,y,z), Blocks.f_50016_.m_49966_(),3);
            if (Math.abs(x)==r && Math.abs(z)==r) level.m_7731_(center.m_7918_(x,1,z), Blocks.f_50682_.m_49966_(),3);
        }
    }

    public static boolean enter(ServerPlayer player) {
        // Refuses a nested entry from either dimension, so the stored return point can never point
        // inside them.
        if (isEcho(player.m_9236_()) || ChaseWorld.isChase(player.m_9236_())) return false;
        // The return point is written only while not trapped, so entering again while trapped
        // keeps the first exit location.
        ServerLevel dest = player.f_8924_.m_129880_(DIMENSION); if (dest==null){ player.m_213846_(Text.tr(player,"message.ouvinte.dimension_missing")); return false; } ensureBuilt(dest); CompoundTag tag=Director.data(player); CompoundTag ret=new CompoundTag(); ret.m_128359_("dimension", player.m_9236_().m_46472_().m_135782_().toString()); ret.m_128347_("x",player.m_20185_()); ret.m_128347_("y",player.m_20186_()); ret.m_128347_("z",player.m_20189_()); ret.m_128350_("yaw", player.m_146908_()); ret.m_128350_("pitch", player.m_146909_()); if(!tag.m_128471_("trapped")) tag.m_128365_("return",ret);
        // migrate runs before any seal logic reads the mask. Fall distance is reset so the landing
        // does no damage. The grace of 900 ticks is 45 seconds at 20 ticks per second.
        migrate(player); tag.m_128379_("trapped",true); tag.m_128379_("godSeen", false); player.m_8127_(); player.f_19789_ = 0.0F; transfer(player,dest,.5,73,2.5,180,0); tag.m_128356_("graceUntil", dest.m_46467_()+900); player.m_6330_(Content.sound("rift"),SoundSource.AMBIENT,.8F,1); player.m_213846_(Text.tr(player,"message.ouvinte.enter").m_130940_(ChatFormatting.AQUA)); return true;
    }

    public static boolean leave(ServerPlayer player) {
        if (!isEcho(player.m_9236_()) && !ChaseWorld.isChase(player.m_9236_())) return false;
        // A refused exit shows the collected count, with a different message when all seals are
        // held.
        CompoundTag tag=Director.data(player); if (!QuestRules.canExit(tag.m_128451_("seals"), tag.m_128471_("cleared"))) { player.m_5661_(Text.tr(player, QuestRules.all(tag.m_128451_("seals")) ? "message.ouvinte.finish_run" : "message.ouvinte.exit_locked", QuestRules.count(tag.m_128451_("seals"))), true); return false; }
        return leaveForced(player);
    }

    public static boolean leaveForced(ServerPlayer player) {
        // Also accepts a player still flagged trapped outside both dimensions, so a stale flag can
        // be cleared.
        if (!isEcho(player.m_9236_()) && !ChaseWorld.isChase(player.m_9236_()) && !Director.data(player).m_128471_("trapped")) return false; CompoundTag tag=Director.data(player); CompoundTag ret=tag.m_128469_("return"); ServerLevel dest=null;
        if (ret.m_128441_("dimension")) { ResourceLocation id=ResourceLocation.m_135820_(ret.m_128461_("dimension")); if(id!=null) dest=player.f_8924_.m_129880_(ResourceKey.m_135785_(Registries.f_256858_,id)); }
        // The saved point is used only if its level resolves and is neither echo nor chase.
        // Otherwise the fallback level and its spawn position, centered on the block, are used.
        boolean saved = dest != null && !isEcho(dest) && !ChaseWorld.isChase(dest);
        if (!saved) { dest = player.f_8924_.m_129783_(); }
        // The target chunk is loaded before the landing blocks are inspected.
        double x=saved?ret.m_128459_("x"):dest.m_220360_().m_123341_()+.5, z=saved?ret.m_128459_("z"):dest.m_220360_().m_123343_()+.5, y=saved?ret.m_128459_("y"):dest.m_220360_().m_123342_()+1; dest.m_46865_(BlockPos.m_274561_(x,y,z));
        // Fall back to the surface if the saved spot is obstructed or has nothing to stand on
        BlockPos landing = BlockPos.m_274561_(x,y,z); if(!dest.m_8055_(landing).m_60812_(dest,landing).m_83281_()||!dest.m_8055_(landing.m_7494_()).m_60812_(dest,landing.m_7494_()).m_83281_()||dest.m_8055_(landing.m_7495_()).m_60795_()) { landing=dest.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,landing).m_7494_(); x=landing.m_123341_()+.5; y=landing.m_123342_(); z=landing.m_123343_()+.5; }
        // Clears chase, pending teleport and scheduled events. The grace is INTERVAL seconds in
        // ticks, so 60 gives 1200.
        ChaseWorld.removeHunter(player); player.m_8127_(); player.f_19789_ = 0.0F; transfer(player,dest,x,y,z,saved ? ret.m_128457_("yaw") : 0F,0); tag.m_128379_("trapped",false); tag.m_128379_("chaseActive",false); tag.m_128473_("pendingTeleport"); tag.m_128473_("godScheduled"); tag.m_128473_("finalScheduled"); tag.m_128356_("graceUntil", dest.m_46467_()+ (Integer)Settings.INTERVAL.get()*20L); Speech.say(player,"escape"); Packets.send(player,tag.m_128451_("seals"),0F,0); return true;
    }

    /**
     * Matches the seal block one above a shrine center. Any other position returns -1.
     */
    public static int shrineAt(BlockPos pos) { for (int i=0;i<SHRINES.length;i++) if ((SHRINES[i].m_7494_()).equals(pos)) return i; return -1; }

    public static void activate(ServerPlayer player, BlockPos pos) {
        // Non-shrine seals only print a message. The player must be within 7 blocks, since 49 is
        // the squared distance.
        if (!isEcho(player.m_9236_())) return; int i=shrineAt(pos); if(i<0){player.m_213846_(Text.tr(player,"message.ouvinte.decorative_seal"));return;} if(player.m_20238_(Vec3.m_82512_(pos))>49)return;
        CompoundTag tag=Director.data(player); int mask=tag.m_128451_("seals"), bit=1<<i; if((mask&bit)!=0){player.m_5661_(Text.tr(player,"message.ouvinte.already_seal"),true);
            // Clicking an owned seal after all are collected re-arms the finale 40 ticks later,
            // unless it is cleared, a chase is active or a finale is already pending.
            if(QuestRules.all(mask) && !tag.m_128471_("cleared") && !tag.m_128471_("chaseActive") && !tag.m_128441_("finalScheduled")) tag.m_128356_("finalScheduled", player.m_9236_().m_46467_()+40);
            return;}
        // Pitch rises with shrine index, for example index 4 gives 0.85 plus 0.48, which is 1.33.
        mask=QuestRules.collect(mask,i); tag.m_128405_("seals",mask); int count=QuestRules.count(mask); player.m_6330_(Content.sound("seal"),SoundSource.BLOCKS,.7F,.85F+i*.12F); player.m_213846_(Text.tr(player,"message.ouvinte.seal", count).m_6881_().m_130940_(ChatFormatting.AQUA));
        // The record is dropped at the player's feet when the inventory cannot take it.
        ItemStack record=new ItemStack(Content.RECORD.get()); record.m_41784_().m_128405_("Recording", count); record.m_41714_(Text.tr(player,"label.ouvinte.seal", count)); if(!player.m_150109_().m_36054_(record)) player.m_36176_(record,false);
        Speech.say(player,"record"+count); tag.m_128356_("graceUntil", player.m_9236_().m_46467_()+200); tag.m_128356_("nextAttempt", player.m_9236_().m_46467_()+200);
        // From the third seal on, owned listeners inside a box grown by 96 blocks are revealed.
        if(count>=3) player.m_284548_().m_6443_(ListenerEntity.class, player.m_20191_().m_82400_(96), e->e.ownedBy(player)).forEach(ListenerEntity::reveal);
        // The god event triggers only on exactly the second seal, 180 ticks later, once per run
        // and only when events are enabled.
        Packets.send(player,mask,.35F,1); if(count==2 && !tag.m_128471_("godSeen") && (Boolean)Settings.EVENTS.get()) tag.m_128356_("godScheduled", player.m_9236_().m_46467_()+180);
        // The last seal cancels any pending god event and schedules the finale 100 ticks out.
        if(QuestRules.all(mask) && !tag.m_128471_("cleared")) { tag.m_128473_("godScheduled"); tag.m_128356_("finalScheduled", player.m_9236_().m_46467_()+100); }
    }
    /**
     * Runs once per player: it drops mask bits above the five shrines and, if the run is
     * incomplete, moves the cleared flag into legacyVictory.
     */
    public static void migrate(ServerPlayer player){CompoundTag t=Director.data(player);if(t.m_128451_("questVersion")<2){t.m_128405_("seals",t.m_128451_("seals")&0x1F);if(!QuestRules.all(t.m_128451_("seals"))){t.m_128379_("legacyVictory",t.m_128471_("cleared"));t.m_128379_("cleared",false);}t.m_128405_("questVersion",2);}}
    /**
     * Only anchors within 32 blocks are checked, since 1024 is the squared distance. Missing seals
     * and the gate are placed again.
     */
    public static void repairNearbyAnchors(ServerPlayer player){ if(!isEcho(player.m_9236_()))return; for(BlockPos p:SHRINES) if(p.m_123331_(player.m_20183_())<1024){BlockPos b=p.m_7494_(); if(!player.m_9236_().m_8055_(b).m_60713_(Content.SEAL.get()))player.m_9236_().m_7731_(b,Content.SEAL.get().m_49966_(),3);} BlockPos gate=HUB.m_7918_(0,1,-4); if(gate.m_123331_(player.m_20183_())<1024&&!player.m_9236_().m_8055_(gate).m_60713_(Content.GATE.get()))player.m_9236_().m_7731_(gate,Content.GATE.get().m_49966_(),3); }

    public static void transfer(ServerPlayer p, ServerLevel d, double x, double y, double z, float yaw, float pitch){
        // Flag the move as mod-initiated while the teleport runs
        CompoundTag t=Director.data(p); t.m_128379_("internalTransfer",true); try{p.m_8999_(d,x,y,z,yaw,pitch);}finally{t.m_128473_("internalTransfer");}
    }

    public static ListenerEntity callBoss(ServerPlayer player) {
        if (!isEcho(player.m_9236_())) return null; CompoundTag tag=Director.data(player); ServerLevel level=player.m_284548_();
        // The last known position's chunk is loaded first so the stored UUID can resolve. A dead
        // or missing entity falls through.
        if(tag.m_128403_("boss")){ if(tag.m_128441_("bossPos"))level.m_46865_(BlockPos.m_122022_(tag.m_128454_("bossPos"))); Entity old=level.m_8791_(tag.m_128342_("boss")); if(old instanceof ListenerEntity e&&e.m_6084_())return e;}
        // A shared boss already in this level is adopted and recorded. If another presence is
        // busy, explainBusy answers and nothing spawns.
        LivingEntity shared=OuvintePresence.current(player.f_8924_); if(shared instanceof ListenerEntity e&&e.isBoss()&&e.m_9236_()==level){ tag.m_128362_("boss", e.m_20148_()); tag.m_128356_("bossPos",e.m_20183_().m_121878_()); return e; } if(OuvintePresence.explainBusy(player)) return null;
        Vec3 pos=Director.findSpawn(player,12,20,4.3); if(pos==null){player.m_213846_(Text.tr(player,"message.ouvinte.no_room"));return null;}
        // The boss is bound before being added. A failed add reports no room and leaves the stored
        // boss keys untouched.
        ListenerEntity boss=Content.LISTENER.get().m_20615_(level); if(boss==null)return null; boss.m_7678_(pos.f_82479_,pos.f_82480_,pos.f_82481_,0,0); boss.bind(player,true); if(!level.m_7967_(boss)){ player.m_213846_(Text.tr(player,"message.ouvinte.no_room")); return null; } tag.m_128362_("boss",boss.m_20148_()); tag.m_128356_("bossPos", boss.m_20183_().m_121878_());
        Speech.say(player,"true"); player.m_213846_(Text.tr(player,"message.ouvinte.boss").m_130940_(ChatFormatting.DARK_AQUA));
        return boss;
    }
}
