/*
 * A hostile mob whose server-side AI watches, stalks, hunts and strikes players, paired with a
 * client-side layer that smooths head turns, posture and stride for rendering. Most of its state
 * sits in synced data fields (mode, phase, form, crouch, ceiling, emerge, banish timer), so both
 * sides resize the hitbox and animate from the same values. Counters such as age, huntTicks and
 * sprintPressure stay on the server and are saved to NBT. The server AI step runs a fixed chain of
 * checks (transformation pause, banishing, emerging, ceiling ambush, apparition, gaze freeze, ward
 * repulsion, target choice) before the watch or hunt behaviour. Entry points such as bind, emerge,
 * hangFromCeiling, beginHideAndSeek, startCorridor and beginBanish set up a scenario, and the AI
 * step then plays it out.
 */
package com.talvalor.ouvinte.entity;

import com.talvalor.ouvinte.BreakPolicy;
import com.talvalor.ouvinte.CeilingRules;
import com.talvalor.ouvinte.Content;
import com.talvalor.ouvinte.Director;
import com.talvalor.ouvinte.HideAndSeekRules;
import com.talvalor.ouvinte.HuntRules;
import com.talvalor.ouvinte.Packets;
import com.talvalor.ouvinte.PostureRules;
import com.talvalor.ouvinte.Protection;
import com.talvalor.ouvinte.QuestRules;
import com.talvalor.ouvinte.Settings;
import com.talvalor.ouvinte.Speech;
import com.talvalor.ouvinte.Text;
import com.talvalor.ouvinte.flesh.ListenerTerror47;
import com.talvalor.ouvinte.flesh.SceneIsolation49;
import com.talvalor.ouvinte.world.ChaseWorld;
import com.talvalor.ouvinte.world.EchoWorld;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.network.NetworkHooks;

public class ListenerEntity extends Monster {
    /**
     * Phase values held in the synced PHASE field: WATCH lurks and trails at a distance, HUNT
     * pursues, WINDUP holds still before a lunge, and BANISH runs the 60-tick banishing sequence.
     */
    public static final int WATCH = 0, HUNT = 1, WINDUP = 2, BANISH = 3;
    /**
     * Mode values held in MODE, clamped to 0..3 by setMode and on load; the mode picks attack and
     * speed stats, hitbox size and which branch of the AI step runs.
     */
    public static final int HEARING = 0, GAZE = 1, CORRIDOR = 2, APPARITION = 3;
    /**
     * BANISH_TIME counts up from 0 each banishing tick and reaches 60 at the end; banishProgress
     * divides it by 60.
     */
    private static final EntityDataAccessor<Integer> MODE = SynchedEntityData.m_135353_(ListenerEntity.class,EntityDataSerializers.f_135028_), BANISH_TIME = SynchedEntityData.m_135353_(ListenerEntity.class,EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> CROUCH = SynchedEntityData.m_135353_(ListenerEntity.class,EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> FROZEN = SynchedEntityData.m_135353_(ListenerEntity.class,EntityDataSerializers.f_135035_);
    /**
     * The boss bar is only filled for boss instances and is emptied on a kill, on banishing, on
     * death and on removal, so no player keeps a stale bar.
     */
    private final ServerBossEvent bar = new ServerBossEvent(Component.m_237115_("entity.ouvinte.true_form"),BossEvent.BossBarColor.BLUE,BossEvent.BossBarOverlay.NOTCHED_10);
    private static final EntityDataAccessor<Integer> PHASE = SynchedEntityData.m_135353_(ListenerEntity.class,EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> FORM = SynchedEntityData.m_135353_(ListenerEntity.class,EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> BOSS = SynchedEntityData.m_135353_(ListenerEntity.class,EntityDataSerializers.f_135035_);
    /**
     * TRANSFORM counts down from 50 on the server after reveal; while it is above zero the AI
     * stands still in most modes.
     */
    private static final EntityDataAccessor<Integer> TRANSFORM = SynchedEntityData.m_135353_(ListenerEntity.class,EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> WINDOW = SynchedEntityData.m_135353_(ListenerEntity.class,EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> CEILING = SynchedEntityData.m_135353_(ListenerEntity.class,EntityDataSerializers.f_135035_);
    /**
     * EMERGE counts down from 60 after emerge, one tick per AI step, and the entity does not move
     * until it reaches zero.
     */
    private static final EntityDataAccessor<Integer> EMERGE = SynchedEntityData.m_135353_(ListenerEntity.class,EntityDataSerializers.f_135028_);
    public static final EntityDataAccessor<Integer> TERROR47 = SynchedEntityData.m_135353_(ListenerEntity.class,EntityDataSerializers.f_135028_);
    /**
     * age drives every modulo schedule in the AI step; soundDelay starts at 80 so the first
     * ambient sound waits four seconds; abandoned counts ticks without any valid target before
     * self-removal.
     */
    private UUID owner; private boolean silentHunt; private int age, watchTicks, huntTicks, lostTicks, attackDelay, windup, soundDelay=80, stuckTicks, abandoned;
    /**
     * lastHeard is where the hunt heads when the prey is out of sight; decoy temporarily replaces
     * it; banishAnchor is the point banishing pulls toward; previousPrey and previousPreyPosition
     * let the AI tell real running from a sprint flag alone.
     */
    private Vec3 lastPosition=Vec3.f_82478_, lungeDirection=Vec3.f_82478_, lastHeard=Vec3.f_82478_, banishAnchor=Vec3.f_82478_, decoy, previousPreyPosition;
    /**
     * ward caches the nearest ward, refreshed every 10 ticks; hideCount is the 240-tick counting
     * phase of hide-and-seek; previewTicks limits a harmless ceiling preview to 600 ticks.
     */
    private BlockPos ward; private int illusionTicks; private boolean feared, hideRound; private int hideCount, seekTicks, quietTicks, previewTicks;
    private long decoyUntil;
    private UUID previousPrey;
    /** Continuous presentation state: physics stays in discrete tracks, rendering
     * interpolates between ticks for smooth turns, postures, and locomotion. */
    private float visualYaw, previousVisualYaw, visualPitch, previousVisualPitch, visualCrawl, previousVisualCrawl, visualCeiling, previousVisualCeiling;
    private float visualAge, previousVisualAge, visualStride, previousVisualStride, visualMotion, previousVisualMotion;
    private Vec3 visualPosition;
    private boolean visualReady;
    /**
     * sprintPressure is kept by HuntRules and clamped to 0..600 on load; crawlRouteTicks and
     * dropTicks temporarily stop updatePosture from changing the pose.
     */
    private int sprintPressure, ceilingTicks, lowPassageTicks, clearPostureTicks, crawlRouteTicks, dropTicks;
    public boolean silentHunt(){ return silentHunt; }
    /**
     * A silent hunt plays no ambient sounds or speech and only counts line of sight inside 3.2
     * blocks, so the prey is tracked mostly by noise.
     */
    public void startSilentHunt(){ silentHunt=true; setMode(HEARING); hunt(); }
    /**
     * Decoys only work in HEARING mode and outside banishing; with ticks 100 the decoy stays valid
     * until the current game time plus 100, and the hunt only follows it while the prey is out of
     * sight.
     */
    public void hearAt(Vec3 sound,int ticks){
        if(mode()!=HEARING||banishing()) return; decoy=sound; decoyUntil=m_9236_().m_46467_()+ticks; lastHeard=sound;
    }
    /**
     * Rises from 0 to 1 as TRANSFORM falls from 50 to 0; at 25 remaining ticks it gives 0.5. A
     * listener not in true form always reports 0.
     */
    public float transformProgress(){ return trueForm()?1-f_19804_.m_135370_(TRANSFORM)/50f:0; }
    public float smoothHeadYaw(float partialTick){ return Mth.m_14179_(partialTick,previousVisualYaw,visualYaw); }
    public float smoothHeadPitch(float partialTick){ return Mth.m_14179_(partialTick,previousVisualPitch,visualPitch); }
    /**
     * The interpolated crawl and ceiling blends are shaped by PostureRules.smooth before the
     * renderer uses them, while the other getters return plain linear interpolation.
     */
    public float crawlBlend(float partialTick){ return PostureRules.smooth(Mth.m_14179_(partialTick,previousVisualCrawl,visualCrawl)); }
    public float ceilingBlend(float partialTick){ return PostureRules.smooth(Mth.m_14179_(partialTick,previousVisualCeiling,visualCeiling)); }
    public float motionAge(float partialTick){ return Mth.m_14179_(partialTick,previousVisualAge,visualAge); }
    public float motionStride(float partialTick){ return Mth.m_14179_(partialTick,previousVisualStride,visualStride); }
    public float motionAmount(float partialTick){ return Mth.m_14179_(partialTick,previousVisualMotion,visualMotion); }
    /**
     * The server side only counts TRANSFORM down, pausing while frozen, and returns; all visual
     * smoothing below runs on the client.
     */
    @Override public void m_8119_(){
        if(SceneIsolation49.listenerTick(this)) return; super.m_8119_();
        if(!m_9236_().f_46443_){ if(f_19804_.m_135370_(TRANSFORM)>0&&!frozen()) f_19804_.m_135381_(TRANSFORM,f_19804_.m_135370_(TRANSFORM)-1); return; }
        // The first client tick seeds the blends from the current pose so a listener that loads
        // crouched or on the ceiling does not animate in from standing.
        if(!visualReady){ visualReady=true; visualCrawl=crouching()?1:0; visualCeiling=ceiling()?1:0; visualPosition=m_20182_(); }
        // Previous values are copied before the frozen check, so a frozen listener interpolates
        // between equal values and holds perfectly still.
        previousVisualCrawl=visualCrawl; previousVisualCeiling=visualCeiling; previousVisualAge=visualAge;
        previousVisualStride=visualStride; previousVisualMotion=visualMotion;
        // Horizontal distance moved since the last client tick, measured from the stored position
        // rather than from velocity.
        double traveled=m_20182_().m_82546_(visualPosition).m_165924_(); visualPosition=m_20182_();
        previousVisualYaw=visualYaw; previousVisualPitch=visualPitch;
        if(frozen()) return;
        // Each blend moves at most 0.10 per tick, so a full change between upright and crawl takes
        // ten ticks.
        visualCrawl=PostureRules.approach(visualCrawl,crouching()?1:0,0.10f);
        visualCeiling=PostureRules.approach(visualCeiling,ceiling()?1:0,0.10f);
        // Head-to-body offset minus the current visual yaw; a 40 degree offset with visualYaw at 0
        // moves visualYaw by 8.8 this tick, and the result is clamped to 75 degrees either way.
        visualAge++; float bodyDelta=Mth.m_14177_(Mth.m_14177_(f_20885_-f_20883_)-visualYaw);
        visualYaw+=bodyDelta*0.22f; visualYaw=Mth.m_14036_(visualYaw,-75,75);
        visualPitch=Mth.m_14179_(0.16f,visualPitch,m_146909_());
        // Stride follows the actual horizontal displacement; jumps of 1.5 blocks
        // or more (teleports, corrections) count as no movement.
        float speed=traveled<1.5?(float)traveled:0;
        // No stride builds up while hanging, airborne, swimming or being banished.
        if(ceiling()||!m_20096_()||m_20069_()||banishing()) speed=0;
        // Target motion is speed times 3.5, capped at 1; moving 0.2 blocks per tick aims at 0.7,
        // approached by at most 0.12 per tick.
        visualMotion=PostureRules.approach(visualMotion,Math.min(1,speed*3.5f),0.12f);
        float scale=(trueForm()?1.22f:1f)*(mode()==CORRIDOR?1.5f:1f);
        // Stride length shrinks with low motion but never below a quarter; in HUNT with
        // visualMotion 0.175 it is 7.5 times 0.25, which is 1.875.
        float stride=(phase()==WATCH?4f:7.5f)*Math.max(0.25f,visualMotion);
        // Moving 0.05 blocks per tick with that 1.875 stride upright adds 0.05 times 32.17 over
        // 1.875, which is about 0.858; crawling uses a fixed 5.2 factor, and larger forms and
        // corridor scale slow the cycle.
        float carried=speed*(crouching()?5.2f:32.17f/stride)/scale;
        visualStride+=Math.min(0.9f,carried);
    }
    /**
     * Runs only on the server and only when the pose is not fixed by the ceiling, window,
     * banishing or frozen states; corridor mode forces upright, and an active fall from the
     * ceiling leaves the pose alone.
     */
    public void updatePosture(Vec3 motion, boolean moving) {
        if (m_9236_().f_46443_ || ceiling() || windowPose() || banishing() || frozen()) return;
        if (mode() == CORRIDOR) { setCrawling(false); lowPassageTicks = clearPostureTicks = 0; return; }
        if (dropTicks > 0) return;
        // Keep a chosen crawl route for a while so the posture does not flicker.
        if (crouching() && crawlRouteTicks > 0) { crawlRouteTicks--; clearPostureTicks=0; return; }
        // The upright box matches the standing hitbox from the size override, inset by 0.02 on
        // each side; the crawl box is 0.74 wide and 0.9 tall.
        double width=trueForm()?0.88:0.78, height=trueForm()?4.12:2.95;
        AABB upright=new AABB(m_20185_()-width/2+0.02,m_20186_()+0.03,m_20189_()-width/2+0.02,m_20185_()+width/2-0.02,m_20186_()+height-0.02,m_20189_()+width/2-0.02);
        AABB crawl=new AABB(m_20185_()-0.37,m_20186_()+0.03,m_20189_()-0.37,m_20185_()+0.37,m_20186_()+0.93,m_20189_()+0.37);
        // The look-ahead probe shifts each box 0.55 blocks along the horizontal direction of
        // travel.
        Vec3 ahead=motion.m_82542_(1,0,1).m_82541_().m_82490_(0.55);
        boolean uprightHere=clearBlocks(upright), uprightAhead=clearBlocks(upright.m_82383_(ahead));
        boolean crawlHere=clearBlocks(crawl), crawlAhead=clearBlocks(crawl.m_82383_(ahead));
        // PostureRules.step takes the four clearance tests and the two counters and returns the
        // new counters and crawl flag, which are written back together.
        PostureRules.State state=PostureRules.step(new PostureRules.State(crouching(),lowPassageTicks,clearPostureTicks),uprightHere,uprightAhead,crawlHere,crawlAhead,moving);
        lowPassageTicks=state.blockedTicks(); clearPostureTicks=state.clearTicks(); setCrawling(state.crawling());
    }
    /**
     * True when no block collision shape intersects the box.
     */
    private boolean clearBlocks(AABB box) { return !m_9236_().m_186434_(this,box).iterator().hasNext(); }
    /**
     * Refuses to hit unless both SceneIsolation49 and ListenerTerror47 allow it, the target is a
     * living non-creative, non-spectator player, and the listener is active, solid and not
     * counting in hide-and-seek; ListenerTerror47.afterHit runs even when the hit fails, and the
     * arm only swings on a hit.
     */
    @Override public boolean m_7327_(Entity target) { if(!SceneIsolation49.allowAttack(this,target)) return false; if(!ListenerTerror47.allowAttack(this,target)) return false; if(m_213877_()||!m_6084_()||!(target instanceof Player p)||!p.m_6084_()||p.m_7500_()||p.m_5833_()||frozen()||ceiling()||banishing()||mode()==APPARITION||hideCount>0) return false; boolean hit=super.m_7327_(target); ListenerTerror47.afterHit(this,target,hit); if(hit) m_6674_(InteractionHand.MAIN_HAND); return hit; }
    @Override public void m_5993_(Entity victim, int score, DamageSource source) {
        super.m_5993_(victim, score, source);
        // Only kills of server players end the encounter.
        if (victim instanceof ServerPlayer player) finishAfterKill(player);
    }
    /**
     * Calms the area after a kill: every witness gets a grace period, and the listener removes
     * itself.
     */
    private void finishAfterKill(ServerPlayer player) {
        if (!(m_9236_() instanceof ServerLevel level) || m_213877_()) return;
        stopMoving();
        m_6710_(null);
        bar.m_7706_();
        // Grace lasts the configured interval in seconds, but at least 1200 ticks; an interval of
        // 30 gives 600 ticks, so 1200 is used.
        long until = level.m_46467_() + Math.max(1200L, ((Integer)Settings.INTERVAL.get()).intValue() * 20L);
        // Witnesses are players inside a 96-block box, players within 96 blocks (9216 is 96
        // squared), the victim, and the owner when in the same level; the set removes duplicates.
        Set<ServerPlayer> witnesses = new HashSet<>(level.m_45976_(ServerPlayer.class,m_20191_().m_82400_(96)));
        witnesses.addAll(level.m_6907_().stream().filter(p -> m_20280_(p) < 9216).toList());
        witnesses.add(player);
        if (owner != null) {
            ServerPlayer bound = level.m_7654_().m_6846_().m_11259_(owner);
            if (bound != null && bound.m_9236_() == level) witnesses.add(bound);
        }
        for (ServerPlayer p : witnesses) {
            CompoundTag data = Director.data(p);
            // Taking the larger value never shortens a grace or retry time that is already further
            // ahead.
            data.m_128356_("graceUntil", Math.max(until, data.m_128454_("graceUntil")));
            data.m_128356_("nextAttempt", Math.max(until, data.m_128454_("nextAttempt")));
            data.m_128473_("quietUntil");
            // The quest boss record is cleared only when it points at this entity's UUID.
            if (data.m_128403_("boss") && data.m_128342_("boss").equals(m_20148_())) { data.m_128473_("boss"); data.m_128473_("bossPos"); }
            Packets.send(p, data.m_128451_("seals"), 0f, 0);
        }
        if (mode() == CORRIDOR) ChaseWorld.defeated(this);
        level.m_8767_(ParticleTypes.f_123762_,m_20185_(),m_20186_()+m_20206_()*.5,m_20189_(),32,.5,.8,.5,.025);
        m_146870_();
    }
    /**
     * Protected players are never targeted, and any non-player target is turned into no target.
     */
    @Override public void m_6710_(LivingEntity target) {
        if (SceneIsolation49.protectedPlayer(target)) return;
        // Only players are ever kept as targets.
        super.m_6710_(target instanceof Player ? target : null);
    }

    /**
     * 25 experience, a step height of 1.25 blocks, water treated as free for pathing, and
     * navigation that can path through water.
     */
    public ListenerEntity(EntityType<? extends Monster> type, Level world) { super(type, world); f_21364_ = 25; m_274367_(1.25f); m_21441_(BlockPathTypes.WATER,0); m_21573_().m_7008_(true); }

    /**
     * Base stats: 110 health, 0.30 speed, 9 damage, 96-block follow range, 0.8 knockback
     * resistance, 5 armor; updateAttributes later overrides health, damage and speed.
     */
    public static AttributeSupplier.Builder attributes() { return Monster.m_33035_().m_22268_(Attributes.f_22276_, 110D).m_22268_(Attributes.f_22279_, .30D).m_22268_(Attributes.f_22281_, 9D).m_22268_(Attributes.f_22277_, 96D).m_22268_(Attributes.f_22278_, 0.8D).m_22268_(Attributes.f_22284_, 5D); }

    /**
     * Only a float goal is registered; all chasing and attacking is driven by the AI step.
     */
    @Override protected void m_8099_() { f_21345_.m_25352_(0, new FloatGoal(this)); }

    @Override protected PathNavigation m_6037_(Level world) { return new GroundPathNavigation(this, world); }

    /**
     * New listeners start in WATCH phase and HEARING mode, upright and not in true form.
     */
    @Override protected void m_8097_() { super.m_8097_(); f_19804_.m_135372_(TRANSFORM,0); f_19804_.m_135372_(PHASE,WATCH); f_19804_.m_135372_(FORM,false); f_19804_.m_135372_(BOSS,false); f_19804_.m_135372_(WINDOW,false); f_19804_.m_135372_(CEILING,false); f_19804_.m_135372_(EMERGE,0); f_19804_.m_135372_(MODE,HEARING); f_19804_.m_135372_(BANISH_TIME,0); f_19804_.m_135372_(CROUCH,false); f_19804_.m_135372_(FROZEN,false); f_19804_.m_135372_(TERROR47,0); }
    public boolean windowPose(){ return f_19804_.m_135370_(WINDOW); }
    public void previewCeiling(){ previewTicks=600; }
    /**
     * Changes only on a real switch; the size refresh gives the hitbox the new pose, and stopping
     * navigation forces the next path to be computed for that size.
     */
    public void setCrawling(boolean crawling){ if(f_19804_.m_135370_(CROUCH)!=crawling){ f_19804_.m_135381_(CROUCH,crawling); m_6210_(); if(m_21573_()!=null) m_21573_().m_26573_(); } }
    /**
     * Crawls if the current hitbox collides with anything.
     */
    public void fitInRoom(){ setCrawling(!m_9236_().m_45756_(this,m_20191_())); }
    /**
     * A window apparition uses a 0.65 by 2 hitbox and lasts 160 ticks.
     */
    public void windowApparition(){ f_19804_.m_135381_(WINDOW,true); apparition(160); m_6210_(); }
    public boolean ceiling(){ return f_19804_.m_135370_(CEILING); }
    public int emergeTicks(){ return f_19804_.m_135370_(EMERGE); }
    public float emergeProgress(){ return 1-emergeTicks()/60f; }
    /**
     * Stands still for 60 ticks in true form, crouched if its box collides, then hunts.
     */
    public void emerge(){ f_19804_.m_135381_(EMERGE,60); setMode(HEARING); reveal(); f_19804_.m_135381_(CROUCH,!m_9236_().m_45756_(this,m_20191_())); hunt(); }
    /**
     * Hanging turns off gravity and uses the crouched 0.78 by 0.95 hitbox; tickCeiling drives
     * everything after this.
     */
    public void hangFromCeiling(){ setMode(HEARING); f_19804_.m_135381_(CEILING,true); f_19804_.m_135381_(CROUCH,true); ceilingTicks=0; m_20242_(true); m_6210_(); }
    public int sprintPressure(){ return sprintPressure; }
    public int mode(){ return f_19804_.m_135370_(MODE); } public boolean crouching(){ return f_19804_.m_135370_(CROUCH); }
    public boolean frozen(){ return f_19804_.m_135370_(FROZEN); }
    public boolean banishing(){ return phase()==BANISH; } public float banishProgress(){ return f_19804_.m_135370_(BANISH_TIME)/60f; }
    /**
     * Any mode outside 0..3 is clamped; stats are reset at scale 1 and the hitbox refreshed.
     */
    public void setMode(int newMode){ f_19804_.m_135381_(MODE,Mth.m_14045_(newMode,HEARING,APPARITION)); updateAttributes(1D); m_6210_(); }
    /**
     * Apparitions last at least one tick and sit in WATCH phase so the hunt branch never runs for
     * them.
     */
    public void apparition(){ apparition(65); } public void apparition(int duration){ setMode(APPARITION); illusionTicks=Math.max(1,duration); f_19804_.m_135381_(PHASE,WATCH); }
    /**
     * Resetting age and huntTicks restarts corridorTick's 20-tick hold.
     */
    public void startCorridor(){ setMode(CORRIDOR); reveal(); hunt(); age=0; huntTicks=0; }
    /**
     * Health is not scaled, damage and speed are; a true-form gaze listener at scale 1.5 gets 33
     * damage and 0.54 speed. Scale comes from QuestRules.aggression in echo worlds and is 1
     * elsewhere.
     */
    private void updateAttributes(double scale){ m_21051_(Attributes.f_22276_).m_22100_(isBoss()?440:trueForm()?210:110); m_21051_(Attributes.f_22281_).m_22100_((mode()==GAZE?(trueForm()?22:18):(trueForm()?13:9))*scale); m_21051_(Attributes.f_22279_).m_22100_((mode()==GAZE?.36:trueForm()?.34:.30)*scale); }
    public int phase() { return f_19804_.m_135370_(PHASE); }
    public boolean trueForm() { return f_19804_.m_135370_(FORM); }
    public boolean isBoss() { return f_19804_.m_135370_(BOSS); }
    /**
     * False for unowned listeners.
     */
    public boolean ownedBy(Player player) { return owner != null && owner.equals(player.m_20148_()); }

    public void reassignOwner(ServerPlayer player) { owner = player.m_20148_(); lastHeard = player.m_20182_(); }
    /**
     * Binding makes the listener persistent. A boss contract reveals true form at 440 health and
     * hunts at once; otherwise GAZE is chosen with the configured probability, else HEARING.
     */
    public void bind(ServerPlayer payer, boolean bossContract) { owner = payer.m_20148_(); lastHeard = payer.m_20182_(); m_21530_(); if (bossContract) { f_19804_.m_135381_(BOSS, true); reveal(); f_19804_.m_135381_(PHASE, HUNT); } else setMode(m_217043_().m_188500_() < ((Double) Settings.GAZE_CHANCE.get()).doubleValue() ? GAZE : HEARING); }
    /**
     * A banishing listener keeps its phase, but ListenerTerror47.begin is still called.
     */
    public void hunt() { if (!banishing()) { f_19804_.m_135381_(PHASE, HUNT); watchTicks = 240; } ListenerTerror47.begin(this); }

    /**
     * Happens once; health rises by 100 up to 210, so a listener at 25 health goes to 125, while a
     * boss is set to 440.
     */
    public void reveal() { if (trueForm()) return; f_19804_.m_135381_(FORM, true); f_19804_.m_135381_(TRANSFORM, 50); updateAttributes(1D); m_21051_(Attributes.f_22278_).m_22100_(.8); m_21153_(isBoss() ? 440 : Math.min(210, m_21223_() + 100)); m_6210_(); }

    /**
     * The first matching pose wins: window, then ceiling, then corridor, then crawl, then true
     * form, then the default size.
     */
    @Override public EntityDimensions m_6972_(Pose pose) { return windowPose()?EntityDimensions.m_20395_(.65f,2f):ceiling()?EntityDimensions.m_20395_(.78f,.95f):mode()==CORRIDOR?EntityDimensions.m_20395_(1.35f,6.2f):crouching()?EntityDimensions.m_20395_(.78f,.95f):trueForm()?EntityDimensions.m_20395_(.88f,4.12f):super.m_6972_(pose); }

    /**
     * Eye height is 87% of the hitbox height; true form's 4.12 gives about 3.58.
     */
    @Override protected float m_6431_(Pose pose, EntityDimensions dimensions) { return dimensions.f_20378_ * 0.87F; }

    /**
     * Runs on both sides, so client and server refresh the hitbox when any size-related synced
     * field changes.
     */
    @Override public void m_7350_(EntityDataAccessor<?> data) { super.m_7350_(data); if (WINDOW.equals(data)||FORM.equals(data)||CROUCH.equals(data)||CEILING.equals(data)||MODE.equals(data)) m_6210_(); }

    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }

    /**
     * Despawns at distance only while it is not persistent, which binding makes it.
     */
    @Override public boolean m_6785_(double distance) { return !m_21532_(); }

    @Override protected SoundEvent m_7975_(DamageSource source) { return Content.sound("hurt"); }

    @Override protected SoundEvent m_5592_() { return Content.sound("death"); }

    @Override protected float m_6121_() { return 0.7F; }

    @Override public boolean m_142535_(float distance, float multiplier, DamageSource source) { return false; }

    @Override public boolean m_6072_() { return false; }

    @Override protected boolean m_7341_(Entity entity) { return false; }

    @Override public boolean m_6094_() { return false; }

    /**
     * Climbs walls when it runs into them while upright and free to move.
     */
    @Override public boolean m_6147_() { return f_19862_ && !crouching() && !frozen() && !banishing() && !ceiling(); }

    @Override public boolean m_6040_() { return true; }

    /**
     * Frozen or hanging listeners do not move; in water outside banishing it applies a small push
     * and 0.88 drag; a banishing listener ignores input and only keeps the motion set by
     * tickBanish.
     */
    @Override public void m_7023_(Vec3 travelVector) {
        if (frozen()||ceiling()) { m_20256_(Vec3.f_82478_); return; }
        if (m_20069_() && !banishing()) { m_19920_(.02f,travelVector); m_6478_(MoverType.SELF,m_20184_()); m_20256_(m_20184_().m_82490_(.88)); return; }
        super.m_7023_(banishing()?Vec3.f_82478_:travelVector);
    }

    /**
     * Picks the prey, always passing the choice through SceneIsolation49.filterTarget.
     */
    private ServerPlayer targetPlayer() {
        if (!(m_9236_() instanceof ServerLevel level)) return (ServerPlayer)SceneIsolation49.filterTarget(null);
        // During hide-and-seek only the owner counts, and only while alive, in this level, and not
        // in creative or spectator mode.
        if (hideRound && owner != null) {
            ServerPlayer hider=level.m_7654_().m_6846_().m_11259_(owner);
            return (ServerPlayer)SceneIsolation49.filterTarget(hider!=null&&hider.m_6084_()&&hider.m_9236_()==level&&!hider.m_7500_()&&!hider.m_5833_()?hider:null);
        }
        // While a ceiling preview runs, only the owner is watched.
        if (previewTicks>0&&owner!=null) { ServerPlayer bound=level.m_7654_().m_6846_().m_11259_(owner); return (ServerPlayer)SceneIsolation49.filterTarget(bound!=null&&bound.m_6084_()&&bound.m_9236_()==level&&!bound.m_5833_()?bound:null); }
        // The nearest eligible player within 96 blocks wins, and the current target's squared
        // distance is cut by 20%; a target at 50 blocks (2000 after the cut) beats another at 45
        // blocks (2025). In corridor mode only ChaseWorld participants count.
        ServerPlayer best = null; double bestScore = 9216;
        for (ServerPlayer player : level.m_6907_()) {
            if (!player.m_7500_() && !player.m_5833_() && player.m_6084_() && (mode() != CORRIDOR || ChaseWorld.participating(player))) { double score = m_20280_(player); if (m_5448_() == player) score *= .8; if (score < bestScore) { best = player; bestScore = score; } }
        }
        return (ServerPlayer)SceneIsolation49.filterTarget(best);
    }

    /**
     * The player must look within about 26 degrees of the eye or of the body at 55% height (dot
     * product at least 0.9); then a block ray to the body must pass, or the player's own
     * line-of-sight check must succeed.
     */
    public boolean watchedBy(ServerPlayer player) { Vec3 toEntity = m_146892_().m_82546_(player.m_146892_()), toBody = m_20182_().m_82520_(0, m_20206_() * .55, 0).m_82546_(player.m_146892_()); if (Math.max(player.m_20154_().m_82526_(toEntity.m_82541_()), player.m_20154_().m_82526_(toBody.m_82541_())) < .9) return false; BlockHitResult hit = m_9236_().m_45547_(new ClipContext(player.m_146892_(), m_20182_().m_82520_(0, m_20206_() * .55, 0), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)); return hit.m_6662_() == HitResult.Type.MISS || player.m_142582_(this); }

    /**
     * Stops the path and horizontal motion but keeps vertical velocity, so gravity still applies.
     */
    private void stopMoving() { m_21573_().m_26573_(); m_20334_(0,m_20184_().f_82480_,0); m_7910_(0); }

    /**
     * Server AI step; each early return below gives that state sole control for the tick.
     */
    @Override protected void m_8024_() {
        if (SceneIsolation49.listenerTick(this)) return;
        if (m_213877_()) return;
        super.m_8024_();
        age++;
        if (attackDelay > 0) attackDelay--;
        // During transformation it stands still, except in corridor mode, on the ceiling or while
        // banishing.
        if (f_19804_.m_135370_(TRANSFORM) > 0 && mode() != CORRIDOR && !ceiling() && !banishing()) { stopMoving(); return; }
        if (banishing()) { tickBanish(); return; }
        // Listeners remove themselves on peaceful difficulty.
        if (m_9236_().m_46791_() == Difficulty.PEACEFUL) { m_146870_(); return; }
        // With almost no horizontal motion, the posture check looks toward the target instead.
        Vec3 postureDirection = m_20184_().m_82542_(1, 0, 1);
        if (postureDirection.m_82556_() < 0.0004 && m_5448_() != null) postureDirection = m_5448_().m_20182_().m_82546_(m_20182_());
        updatePosture(postureDirection, m_5448_() != null || !m_21573_().m_26571_() || m_20184_().m_165925_() > 0.0004);
        if (emergeTicks() > 0) { f_19804_.m_135381_(EMERGE, emergeTicks() - 1); stopMoving(); return; }
        if (ceiling()) { tickCeiling(); return; }
        // An apparition only stares at its owner, stays in place, and vanishes in smoke when its
        // timer runs out.
        if (mode() == APPARITION) {
            if (owner != null) {
                ServerPlayer observer = ((ServerLevel) m_9236_()).m_7654_().m_6846_().m_11259_(owner);
                if (observer != null && observer.m_9236_() == m_9236_()) m_21563_().m_24960_(observer, 30f, 30f);
            }
            stopMoving();
            if (--illusionTicks <= 0) {
                ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_123762_, m_20185_(), m_20186_() + 1, m_20189_(), 28, .5, 1, .5, .02);
                m_146870_();
            }
            return;
        }
        // A gazing listener is held in place while any nearby player looks at it.
        boolean held = mode() == GAZE && ((ServerLevel) m_9236_()).m_6907_().stream()
                .anyMatch(viewer -> viewer.m_6084_() && !viewer.m_7500_() && !viewer.m_5833_() && m_20280_(viewer) < 9216 && watchedBy(viewer));
        f_19804_.m_135381_(FROZEN, held);
        m_20242_(held);
        if (held) { f_19804_.m_135381_(PHASE, WATCH); stopMoving(); m_20256_(Vec3.f_82478_); return; }
        // Once no one is watching, a gaze listener always returns to HUNT.
        if (mode() == GAZE) f_19804_.m_135381_(PHASE, HUNT);
        if (age % 10 == 1) ward = Protection.nearestWard((ServerLevel) m_9236_(), m_20183_());
        // The cached ward only repels while its block is still a ward and the listener is within
        // the configured radius plus one; with radius 8 the squared limit is 81.
        if (ward != null && m_9236_().m_8055_(ward).m_60713_((Block) Content.WARD.get())
                && ward.m_123331_(m_20183_()) <= Math.pow(((Integer) Settings.WARD_RADIUS.get()).intValue() + 1, 2)) {
            Vec3 away = m_20182_().m_82546_(Vec3.m_82512_(ward)).m_82542_(1, 0, 1).m_82541_();
            // Standing on the ward's center gives no direction, so it is pushed along +X instead.
            if (away.m_82556_() < 0.1) away = new Vec3(1, 0, 0);
            m_21573_().m_26573_();
            m_20256_(away.m_82490_(.32).m_82520_(0, m_20184_().f_82480_, 0));
            // The ward line is spoken once per repulsion; feared resets as soon as the listener is
            // out of range.
            if (!feared) { ServerPlayer player = targetPlayer(); if (player != null) Speech.say(player, "ward"); feared = true; }
            return;
        }
        feared = false;
        ServerPlayer p = targetPlayer();
        // With no prey it clears the target and bar, and removes itself at once in hide-and-seek
        // or after 600 idle ticks, 6000 for a boss.
        if (p == null) {
            m_21573_().m_26573_(); m_6710_(null); bar.m_7706_();
            if (hideRound || ++abandoned > (isBoss() ? 6000 : 600)) m_146870_();
            return;
        }
        abandoned = 0;
        // ListenerTerror47.beforeAi can take over the rest of the tick.
        if (ListenerTerror47.beforeAi(this)) return;
        // Running counts only for the same prey as last tick, sprinting, and really moving more
        // than 0.05 blocks horizontally.
        boolean running = p.m_20148_().equals(previousPrey) && p.m_20142_() && previousPreyPosition != null
                && p.m_20182_().m_82546_(previousPreyPosition).m_165925_() > 0.0025;
        previousPrey = p.m_20148_(); previousPreyPosition = p.m_20182_();
        sprintPressure = HuntRules.pressure(sprintPressure, running);
        m_6710_(p);
        // In hide-and-seek without sight it looks at the last heard spot instead of the player.
        if (hideRound && !m_142582_(p)) m_21563_().m_24950_(lastHeard.f_82479_, lastHeard.f_82480_ + 1, lastHeard.f_82481_, 12f, 12f);
        else m_21563_().m_24960_(p, 25f, 25f);
        // Stats are refreshed every 20 ticks with the echo-world aggression scale.
        if (age % 20 == 1) updateAttributes(EchoWorld.isEcho(m_9236_()) ? QuestRules.aggression(Director.data(p).m_128451_("seals")) : 1D);
        if (mode() == CORRIDOR) { corridorTick(p); return; }
        // After a ceiling drop, the 40-tick fall is steered while airborne; landing ends it early.
        if (dropTicks > 0) {
            dropTicks--;
            m_21573_().m_26573_();
            if (!m_20096_()) {
                // Steer the fall from the ceiling toward the prey.
                Vec3 delta = p.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1);
                Vec3 motion = m_20184_();
                // Horizontal speed is 0.12 per block of distance, capped at 0.35; at 2 blocks it
                // is 0.24, and vertical speed is at least 0.12 downward.
                Vec3 steer = delta.m_82541_().m_82490_(Math.min(.35, delta.m_82553_() * .12));
                m_20334_(steer.f_82479_, Math.min(-.12, motion.f_82480_), steer.f_82481_);
                f_19812_ = true;
                // Hits when its slightly enlarged box touches the prey, then waits 24 ticks.
                if (attackDelay == 0 && m_20191_().m_82377_(.35, .15, .35).m_82381_(p.m_20191_()) && m_142582_(p)) { m_7327_(p); attackDelay = 24; }
                return;
            }
            dropTicks = 0;
        }
        // tickHideAndSeek returns true while it handles the tick; false hands over to the normal
        // hunt below.
        if (hideRound && tickHideAndSeek(p)) return;
        if (!silentHunt && --soundDelay <= 0) {
            // Ambient sounds every 100 to 240 ticks, audible only when the prey is within 40
            // blocks.
            soundDelay = 100 + m_217043_().m_188503_(141);
            if (m_20280_(p) < 1600) m_5496_(Content.sound(m_217043_().m_188499_() ? "listener_breath" : "listener_click"), .48f, .85f + m_217043_().m_188501_() * .2f);
        }
        if (isBoss()) {
            // The boss bar follows players within 96 blocks and shows the health fraction.
            for (ServerPlayer viewer : ((ServerLevel) m_9236_()).m_6907_()) {
                if (viewer.m_6084_() && !viewer.m_5833_() && m_20280_(viewer) < 9216) bar.m_6543_(viewer);
                else bar.m_6539_(viewer);
            }
            bar.m_142711_(Mth.m_14036_(m_21223_() / m_21233_(), 0, 1));
            if (age % 100 == 0 && owner != null) {
                ServerPlayer questOwner = ((ServerLevel) m_9236_()).m_7654_().m_6846_().m_11259_(owner);
                // Every 100 ticks the boss position is stored for the owner's quest as a packed
                // block position.
                if (questOwner != null) Director.data(questOwner).m_128356_("bossPos", m_20183_().m_121878_());
            }
        }
        double dist = m_20270_(p);
        boolean watched = watchedBy(p);
        // Line of sight counts only within 3.2 blocks in a silent hunt.
        boolean los = m_142582_(p) && (!silentHunt || dist < 3.2);
        boolean silent = Director.data(p).m_128454_("silencedUntil") > m_9236_().m_46467_();
        // A silenced player is never noisy; otherwise walking without sneaking, sprinting or an
        // active noise timer all make noise.
        boolean noisy = !silent && (!p.m_6144_() && p.m_20184_().m_165925_() > .002 || p.m_20142_()
                || Director.data(p).m_128454_("noiseUntil") > m_9236_().m_46467_());
        // Heard range is 96 blocks when sprinting, 40 otherwise.
        boolean heard = noisy && dist < (p.m_20142_() ? 96 : 40);
        if (los || heard) lastHeard = p.m_20182_();
        // A decoy only distracts while active and while the prey is out of sight.
        boolean distracted = decoy != null && decoyUntil > m_9236_().m_46467_() && !los;
        if (distracted) lastHeard = decoy;
        if (!silentHunt && age == 25) Speech.say(p, mode() == GAZE ? "watch" : "arrive");
        // WATCH: freeze when looked at, otherwise creep toward the last heard spot at 0.62 speed
        // when farther than 12 blocks.
        if (phase() == WATCH) {
            watchTicks++;
            if (watched) stopMoving();
            else if (dist > 12 && age % 12 == 0) pursuePosition(lastHeard, .62);
            if (age % 100 == 0) ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_235898_, m_20185_(), m_20186_() + 1.8, m_20189_(), 4, .3, .5, .3, .01);
            if (watchTicks == 100) Speech.say(p, "steps");
            // The hunt starts after 180 watch ticks with sight, after 35 ticks with noise, or at
            // once with sight inside 7 blocks.
            if (watchTicks > 180 && los || watchTicks > 35 && heard || dist < 7 && los) {
                hunt();
                Speech.say(p, "run");
                p.m_6330_(Content.sound("sting"), SoundSource.HOSTILE, .65f, 1f);
                Packets.send(p, Director.data(p).m_128451_("seals"), 1f, 2);
            }
            return;
        }
        // HUNT and WINDUP phases from here on.
        huntTicks++;
        // In echo worlds each counted seal adds 200 ticks to the hunt limit; bosses have no limit.
        int extension = EchoWorld.isEcho(m_9236_()) ? QuestRules.count(Director.data(p).m_128451_("seals")) * 200 : 0;
        if (!isBoss() && huntTicks > ((Integer) Settings.HUNT_SECONDS.get()).intValue() * 20 + extension) { vanish(p); return; }
        if (!los && !heard && !distracted) lostTicks++; else lostTicks = 0;
        // A non-boss hearing listener gives up after 160 ticks with no sight, noise or decoy.
        if (mode() == HEARING && !isBoss() && lostTicks > 160) {
            if (!silentHunt) Speech.say(p, "silence");
            vanish(p);
            return;
        }
        // A silenced prey holds a hearing listener in place unless it sees the prey or is chasing
        // a decoy.
        if (mode() == HEARING && silent && !los && !distracted) { stopMoving(); return; }
        // WINDUP waits out its counter, then launches along lungeDirection with a small upward
        // push.
        if (phase() == WINDUP) {
            m_21573_().m_26573_();
            ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_123745_, m_20185_(), m_20186_() + 1, m_20189_(), 3, .6, .8, .6, .02);
            if (--windup <= 0) {
                m_20256_(lungeDirection.m_82490_(1.05).m_82520_(0, .28, 0));
                f_19812_ = true;
                f_19804_.m_135381_(PHASE, HUNT);
                // A short attack cooldown of at least 6 ticks after the lunge.
                attackDelay = Math.max(attackDelay, 6);
            }
            return;
        }
        // Base speed 1.1, or 1.16 for gaze, scaled by sprint pressure and cut to 72% for a
        // silenced prey.
        double speed = (mode() == GAZE ? 1.16 : 1.1) * HuntRules.pursuitMultiplier(sprintPressure);
        if (silent && mode() == HEARING) speed *= .72;
        // Gaze listeners always head for the player; the others head for lastHeard while the
        // player is out of sight.
        Vec3 target = mode() != GAZE && !los ? lastHeard : p.m_20182_();
        moveThroughObstacles(target);
        if (m_20069_()) swimToward(target);
        else if (age % 10 == 0) pursuePosition(target, speed);
        // Boss hearing listeners wind up a lunge every 150 ticks when the prey is visible between
        // 4 and 15 blocks away.
        if (mode() == HEARING && isBoss() && age % 150 == 0 && dist > 4 && dist < 15 && los) {
            f_19804_.m_135381_(PHASE, WINDUP);
            windup = 26;
            lungeDirection = p.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1).m_82541_();
            p.m_6330_(Content.sound("hurt"), SoundSource.HOSTILE, .5f, .65f);
        }
        // Melee reach is 2.15 blocks, 2.7 in true form; gaze listeners swing every 15 ticks,
        // others every 24.
        if (dist < (trueForm() ? 2.7 : 2.15) && los && attackDelay == 0) { m_7327_(p); attackDelay = mode() == GAZE ? 15 : 24; }
        if (!silentHunt && age % 160 == 0 && dist < 45) p.m_6330_(Content.sound("chase"), SoundSource.HOSTILE, .38f, 1f);
        if (!silentHunt && age % 200 == 0) Speech.say(p, mode() == GAZE ? "blink" : crouching() ? "crawl" : m_217043_().m_188499_() ? "closer" : "behind");
        if (age % 20 == 0) {
            // Every 20 ticks, moving less than about 0.39 blocks while more than 5 blocks away
            // adds 20 stuck ticks.
            if (m_20182_().m_82557_(lastPosition) < .15 && dist > 5) stuckTicks += 20; else stuckTicks = 0;
            lastPosition = m_20182_();
            // Long stuck while unseen: reappear somewhere near the prey.
            if (mode() == HEARING && stuckTicks >= 200 && !watched && (isBoss() || lostTicks < 40 || p.m_20142_())) {
                Vec3 safe = Director.findSpawn(p, 10, 18, trueForm() ? 4.3 : 3.0);
                if (safe != null) {
                    m_6021_(safe.f_82479_, safe.f_82480_, safe.f_82481_);
                    m_21573_().m_26573_();
                    if (!silentHunt) Speech.say(p, "behind");
                }
                stuckTicks = 0;
            }
        }
    }

    /**
     * Hangs motionless facing the prey until CeilingRules.drops says to fall.
     */
    private void tickCeiling() {
        ServerPlayer p = targetPlayer();
        ceilingTicks++;
        m_21573_().m_26573_();
        m_20256_(Vec3.f_82478_);
        m_20242_(true);
        // It removes itself when no prey is left, after 1200 ticks, or when any ward is near.
        if (p == null || ceilingTicks > 1200 || Protection.nearestWard((ServerLevel) m_9236_(), m_20183_()) != null) { m_146870_(); return; }
        m_21563_().m_24960_(p, 35f, 35f);
        // A preview only hangs and disappears when its timer ends, never dropping.
        if (previewTicks > 0) { if (--previewTicks == 0) m_146870_(); return; }
        BlockPos support = BlockPos.m_274561_(m_20185_(), m_20186_() + 1.01, m_20189_());
        // Roof is true when the block just above the head has a collision shape.
        boolean roof = !m_9236_().m_8055_(support).m_60812_(m_9236_(), support).m_83281_();
        double horizontal = p.m_20182_().m_82546_(m_20182_()).m_165924_();
        if (CeilingRules.drops(ceilingTicks, horizontal, m_20186_() - p.m_20186_(), watchedBy(p), m_142582_(p), roof)) releaseCeilingAttack(p);
    }

    /**
     * Does nothing unless it is a real hanging listener, not a preview, and the prey is a valid
     * survival target.
     */
    public void releaseCeilingAttack(ServerPlayer p) {
        if (!ceiling() || previewTicks > 0 || !p.m_6084_() || p.m_7500_() || p.m_5833_()) return;
        f_19804_.m_135381_(CEILING, false);
        setCrawling(true);
        m_20242_(false);
        hunt();
        m_6710_(p);
        lastHeard = p.m_20182_();
        // The 40 dropTicks hand control to the steered fall in the AI step, with no attack
        // cooldown.
        dropTicks = 40;
        attackDelay = 0;
        m_21573_().m_26573_();
        Vec3 aim = p.m_20182_().m_82546_(m_20182_()).m_82541_();
        // Initial push toward the prey with extra downward speed.
        m_20256_(aim.m_82490_(.6).m_82520_(0, -.22, 0));
        f_19812_ = true;
        m_9236_().m_5594_(null, m_20183_(), Content.sound("listener_lunge"), SoundSource.HOSTILE, .85f, 1f);
        Packets.send(p, Director.data(p).m_128451_("seals"), 1f, 6);
    }

    /**
     * Counting lasts 240 ticks in HEARING mode and WATCH phase, with the player as owner.
     */
    public void beginHideAndSeek(ServerPlayer p) {
        bind(p, false);
        setMode(HEARING);
        hideRound = true; hideCount = 240; quietTicks = 0; seekTicks = 0;
        lastHeard = p.m_20182_();
        f_19804_.m_135381_(PHASE, WATCH);
        m_21573_().m_26573_();
        p.m_213846_(Text.tr(p, "message.ouvinte.hide_start"));
        m_5496_(Content.sound("hide_count"), .65f, 1f);
    }

    /** Runs one hide-and-seek tick; returns false once the player is found and the normal hunt takes over. */
    private boolean tickHideAndSeek(ServerPlayer p) {
        // Counting phase: stands still facing away and announces whole seconds left.
        if (hideCount > 0) {
            hideCount--;
            stopMoving();
            // Face away from the player while counting.
            Vec3 away = m_20182_().m_82546_(p.m_20182_()).m_82542_(1, 0, 1).m_82541_();
            m_21563_().m_24950_(m_20185_() + away.f_82479_ * 8, m_20188_(), m_20189_() + away.f_82481_ * 8, 10f, 10f);
            // Shows 11 down to 1 at every 20 ticks; the zero tick sends the seek message instead.
            if (hideCount % 20 == 0 && hideCount > 0) p.m_5661_(Text.tr(p, "message.ouvinte.hide_count", hideCount / 20), true);
            if (hideCount == 0) {
                f_19804_.m_135381_(PHASE, HUNT);
                p.m_213846_(Text.tr(p, "message.ouvinte.hide_seek"));
                m_5496_(Content.sound("listener_click"), .6f, .85f);
            }
            return true;
        }
        // Seeking phase: tracks sight and noise, then asks HideAndSeekRules for a result.
        seekTicks++;
        boolean sight = m_142582_(p);
        boolean quiet = Director.data(p).m_128454_("silencedUntil") > m_9236_().m_46467_();
        // Noise only counts within 32 blocks here.
        boolean heard = !quiet && (p.m_20142_() || !p.m_6144_() && p.m_20184_().m_165925_() > .002
                || Director.data(p).m_128454_("noiseUntil") > m_9236_().m_46467_()) && m_20280_(p) < 1024;
        if (!sight && !heard) quietTicks++;
        else { lastHeard = p.m_20182_(); quietTicks = 0; }
        int outcome = HideAndSeekRules.outcome(seekTicks, quietTicks, sight, m_20270_(p));
        // Outcome 2 means the player won: the round ends and the listener vanishes.
        if (outcome == 2) {
            p.m_213846_(Text.tr(p, "message.ouvinte.hide_won"));
            hideRound = false;
            vanish(p);
            return true;
        }
        // Outcome 1 means the player was found: the round ends and a fresh hunt starts.
        if (outcome == 1) {
            hideRound = false;
            hunt();
            huntTicks = 0;
            p.m_213846_(Text.tr(p, "message.ouvinte.hide_found"));
            m_5496_(Content.sound("listener_lunge"), .8f, 1f);
            return false;
        }
        moveThroughObstacles(lastHeard);
        if (age % 10 == 0) {
            Vec3 goal = lastHeard;
            // Once at the last heard spot with no clue, it probes points around it.
            if (!sight && !heard && m_20182_().m_82557_(lastHeard) < 9) {
                // Search in a widening spiral around the last heard spot.
                double angle = seekTicks / 60 * 2.39996;
                double radius = 3 + seekTicks / 120 % 5;
                BlockPos probe = BlockPos.m_274446_(lastHeard.m_82520_(Math.cos(angle) * radius, 0, Math.sin(angle) * radius));
                // A probe is used only if loaded and standing on a solid block.
                if (m_9236_().m_46805_(probe) && !m_9236_().m_8055_(probe.m_7495_()).m_60812_(m_9236_(), probe.m_7495_()).m_83281_()) goal = Vec3.m_82539_(probe);
            }
            if (m_20069_()) swimToward(goal);
            else pursuePosition(goal, 1.05 * HuntRules.pursuitMultiplier(sprintPressure));
        }
        if (seekTicks % 140 == 0) m_5496_(Content.sound("listener_breath"), .55f, .82f);
        return true;
    }

    /**
     * Swims straight at a point 0.3 above the destination, refilling air and bypassing navigation.
     */
    private void swimToward(Vec3 destination) {
        m_21573_().m_26573_();
        m_20301_(m_6062_());
        Vec3 target = destination.m_82520_(0, .3, 0).m_82546_(m_20182_());
        // Speed 0.24 plus up to 0.04 from sprint pressure; at pressure 600 it is 0.28.
        Vec3 motion = target.m_82541_().m_82490_(.24 + .04 * sprintPressure / 600.0);
        // A wall in the way with a destination not far below adds upward speed to climb out.
        if (f_19862_ && destination.f_82480_ >= m_20186_() - .5) motion = motion.m_82520_(0, .18, 0);
        m_20256_(motion);
        f_19812_ = true;
    }

    /**
     * Corridor chase: a 20-tick hold, then a straight run at the speed HuntRules gives for the
     * sprint pressure.
     */
    private void corridorTick(ServerPlayer p) {
        huntTicks++;
        m_21573_().m_26573_();
        if (huntTicks < 20) { stopMoving(); return; }
        Vec3 toward = p.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1).m_82541_();
        double speed = HuntRules.corridorSpeed(sprintPressure);
        moveThroughObstacles(p.m_20182_());
        // Jumps at 0.42 when blocked on the ground.
        double vy = f_19862_ && m_20096_() ? .42 : m_20184_().f_82480_;
        m_20334_(toward.f_82479_ * speed, vy, toward.f_82481_ * speed);
        f_19812_ = true;
        if (m_20270_(p) < 2.7 && m_142582_(p) && attackDelay == 0) { m_7327_(p); attackDelay = 20; }
    }

    /**
     * Returns whether navigation accepted a path; switches to crawling when only a low route
     * reaches the target.
     */
    public boolean pursuePosition(Vec3 target, double speed) {
        if (ceiling() || frozen() || banishing() || mode() == APPARITION) return false;
        updatePosture(target.m_82546_(m_20182_()), true);
        BlockPos destination = BlockPos.m_274446_(target);
        PathNavigation navigation = m_21573_();
        Path path = navigation.m_7864_(destination, 0);
        // Crawling keeps the crawl for 30 more ticks if any of the next five nodes is too low to
        // stand in, and moves at 90% speed.
        if (crouching()) {
            if (path == null) return false;
            // Hold the crawl while the next few nodes are too low to stand in.
            for (int i = path.m_77399_(); i < Math.min(path.m_77398_(), path.m_77399_() + 5); i++) {
                Node node = path.m_77375_(i);
                double w = trueForm() ? .88 : .78, h = trueForm() ? 4.12 : 2.95;
                AABB box = new AABB(node.f_77271_ + .5 - w / 2, node.f_77272_ + .03, node.f_77273_ + .5 - w / 2, node.f_77271_ + .5 + w / 2, node.f_77272_ + h - .02, node.f_77273_ + .5 + w / 2);
                if (!clearBlocks(box)) { crawlRouteTicks = 30; break; }
            }
            return navigation.m_26536_(path, speed * .9);
        }
        // Crawling shrinks the hitbox, so the second path search can find low routes.
        if (path == null || !path.m_77403_()) {
            // No standing route: try again with the crawling size.
            navigation.m_26573_();
            setCrawling(true);
            Path compact = navigation.m_7864_(destination, 0);
            if (compact != null && compact.m_77403_()) {
                crawlRouteTicks = 40; lowPassageTicks = 0; clearPostureTicks = 0;
                return navigation.m_26536_(compact, speed * .9);
            }
            // With no crawl route either, it stands again and still follows a partial standing
            // path if there is one.
            setCrawling(false);
        }
        return path != null && navigation.m_26536_(path, speed);
    }

    /**
     * No footsteps in silent hunts, when hanging, frozen or banishing; quieter when crawling.
     */
    @Override protected void m_7355_(BlockPos at, BlockState state) {
        if (!silentHunt && !ceiling() && !frozen() && !banishing()) m_5496_(Content.sound("listener_step"), crouching() ? .19f : .28f, .85f + m_217043_().m_188501_() * .15f);
    }

    /**
     * Hops over ledges toward higher targets, then every 10 ticks tries to break blocks in front
     * if settings and mob griefing allow it.
     */
    private void moveThroughObstacles(Vec3 target) {
        if (m_20159_()) m_8127_();
        Vec3 direction = target.m_82546_(m_20182_()).m_82542_(1, 0, 1).m_82541_();
        if (!crouching() && f_19862_ && target.f_82480_ > m_20186_() + .7) { m_20256_(direction.m_82490_(.12).m_82520_(0, .3, 0)); f_19812_ = true; }
        if (age % 10 != 0) return;
        if (!(Boolean) Settings.BREAK_BLOCKS.get() || !ForgeEventFactory.getMobGriefingEvent(m_9236_(), this)) return;
        BlockPos front = BlockPos.m_274446_(m_20182_().m_82549_(direction.m_82490_(1.05)));
        int broken = 0, maximum = 2;
        // Scans a 3 by 3 area around the block ahead, from feet height up to the top of the
        // hitbox; a 2.95-tall listener scans 27 positions.
        for (BlockPos pos : BlockPos.m_121940_(front.m_7918_(-1, 0, -1), front.m_7918_(1, crouching() ? 0 : (int) Math.ceil(m_20206_()) - 1, 1))) {
            if (broken >= maximum) break;
            if (!m_9236_().m_46805_(pos) || pos.m_123342_() < m_146904_()) continue;
            // Only blocks ahead and close by are broken.
            Vec3 offset = Vec3.m_82512_(pos).m_82546_(m_20182_());
            // Skips blocks behind or beside it and blocks farther than about 1.67 blocks
            // horizontally; at most two are broken per scan.
            if (offset.m_82526_(direction) < .15 || offset.m_82542_(1, 0, 1).m_82556_() > 2.8) continue;
            BlockState state = m_9236_().m_8055_(pos);
            if (BreakPolicy.allows(state) && tryBreakObstacle(pos)) broken++;
        }
    }

    /**
     * Breaks one block without drops if not blocked by state, settings, loading, mob griefing or
     * BreakPolicy.
     */
    public boolean tryBreakObstacle(BlockPos pos) {
        if (m_9236_().f_46443_ || frozen() || ceiling() || banishing() || mode() == APPARITION) return false;
        if (!(Boolean) Settings.BREAK_BLOCKS.get() || !m_9236_().m_46805_(pos) || !ForgeEventFactory.getMobGriefingEvent(m_9236_(), this) || !BreakPolicy.allows(m_9236_().m_8055_(pos))) return false;
        return m_9236_().m_46953_(pos, false, this);
    }

    /**
     * Starts banishing toward a point 1.2 blocks along the player's gaze, clearing other states
     * and making it invulnerable and weightless.
     */
    public boolean beginBanish(ServerPlayer p) {
        if (m_9236_().f_46443_ || banishing() || !m_6084_() || mode() == APPARITION) return false;
        f_19804_.m_135381_(CEILING, false);
        f_19804_.m_135381_(EMERGE, 0);
        f_19804_.m_135381_(PHASE, BANISH);
        f_19804_.m_135381_(BANISH_TIME, 0);
        f_19804_.m_135381_(FROZEN, false);
        banishAnchor = p.m_146892_().m_82549_(p.m_20154_().m_82490_(1.2));
        m_20242_(true);
        m_20331_(true);
        m_21573_().m_26573_();
        m_6710_(null);
        bar.m_7706_();
        Speech.say(p, "banish");
        Packets.send(p, Director.data(p).m_128451_("seals"), .8f, 4);
        return true;
    }

    /**
     * Each tick pulls 7% of the way toward the anchor and spins faster, from 10.3 degrees on the
     * first tick to 28 on the sixtieth.
     */
    private void tickBanish() {
        int ticks = f_19804_.m_135370_(BANISH_TIME) + 1;
        f_19804_.m_135381_(BANISH_TIME, ticks);
        // Drawn toward the banishing point while spinning ever faster.
        Vec3 center = m_20182_().m_82520_(0, m_20206_() * .45, 0);
        m_20256_(banishAnchor.m_82546_(center).m_82490_(.07));
        f_19812_ = true;
        m_146922_(m_146908_() + 10f + ticks * .3f);
        ServerLevel level = (ServerLevel) m_9236_();
        // Every third tick a 12-point particle line links the body to the anchor.
        if (ticks % 3 == 0) {
            for (int i = 0; i < 12; i++) {
                Vec3 point = center.m_165921_(banishAnchor, i / 12.0);
                level.m_8767_(ParticleTypes.f_123810_, point.f_82479_, point.f_82480_, point.f_82481_, 1, .04, .04, .04, 0);
            }
            level.m_8767_(ParticleTypes.f_235898_, m_20185_(), m_20186_() + 1, m_20189_(), 8, .5, 1, .5, .02);
        }
        // At 60 ticks gravity and vulnerability return and the entity dies with zero health.
        if (ticks >= 60) {
            m_20242_(false);
            m_20331_(false);
            m_21153_(0);
            m_6667_(m_269291_().m_269425_());
            level.m_8767_(ParticleTypes.f_123747_, banishAnchor.f_82479_, banishAnchor.f_82480_, banishAnchor.f_82481_, 1, 0, 0, 0, 0);
        }
    }

    /**
     * Leaves with smoke and grants the player grace of the interval times 10 ticks, shaped by
     * seals in echo worlds.
     */
    private void vanish(ServerPlayer p) {
        ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_123762_, m_20185_(), m_20186_() + 1, m_20189_(), 24, .4, 1, .4, .05);
        int interval = EchoWorld.isEcho(m_9236_())
                ? QuestRules.encounterSeconds(((Integer) Settings.INTERVAL.get()).intValue(), Director.data(p).m_128451_("seals"))
                : ((Integer) Settings.INTERVAL.get()).intValue();
        Director.data(p).m_128356_("graceUntil", m_9236_().m_46467_() + interval * 10L);
        m_146870_();
    }

    /**
     * Damage is ignored while banishing or as an apparition; a successful hit sets an unowned
     * listener's owner to the attacking player, starts a hunt, and reveals true form below 30
     * health.
     */
    @Override public boolean m_6469_(DamageSource source, float amount) { if (!banishing() && mode() != APPARITION) { boolean hit = super.m_6469_(source, amount); if(hit&&!m_9236_().f_46443_&&m_6084_()){ if(source.m_7639_() instanceof ServerPlayer p&&owner==null) owner=p.m_20148_(); hunt(); if(!trueForm()&&m_21223_()<30) reveal(); } return hit; } return false; }

    @Override public void m_6667_(DamageSource source) {
        super.m_6667_(source); bar.m_7706_();
        if (!(m_9236_() instanceof ServerLevel level)) return;
        ServerPlayer player = owner == null ? null : level.m_7654_().m_6846_().m_11259_(owner);
        // A boss drops SILENCE and 6 shards and gives its owner 12000 ticks of grace; others drop
        // 1 or 2 shards.
        if (isBoss()) { m_19983_(new ItemStack((ItemLike) Content.SILENCE.get())); m_19983_(new ItemStack((ItemLike) Content.SHARD.get(), 6)); if (player != null) { CompoundTag data = Director.data(player); data.m_128473_("boss"); data.m_128356_("graceUntil", level.m_46467_() + 12000L); player.m_213846_(Text.tr(player,"message.ouvinte.victory")); Speech.say(player,"silence"); } } else m_19983_(new ItemStack((ItemLike) Content.SHARD.get(), 1 + m_217043_().m_188503_(2)));
        if (mode() == CORRIDOR) ChaseWorld.defeated(this);
    }

    /**
     * Removing the bar first keeps players from holding a bar for a removed entity.
     */
    @Override public void m_142687_(Entity.RemovalReason reason) { bar.m_7706_(); super.m_142687_(reason); }

    /**
     * Windup counter and lunge direction are not saved, which is why loading turns WINDUP into
     * HUNT.
     */
    @Override public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag); tag.m_128379_("SilentHunt", silentHunt); tag.m_128405_("Transform", f_19804_.m_135370_(TRANSFORM)); if (owner != null) tag.m_128362_("OuvinteOwner", owner); tag.m_128379_("OuvinteBoss", isBoss()); tag.m_128379_("OuvinteTrue", trueForm()); tag.m_128405_("OuvintePhase", phase()); tag.m_128405_("OuvinteAge", age); tag.m_128405_("OuvinteWatch", watchTicks); tag.m_128405_("OuvinteHunt", huntTicks); tag.m_128379_("OuvinteHideRound",hideRound); tag.m_128405_("OuvinteHideCount",hideCount); tag.m_128405_("OuvinteSeekTicks",seekTicks); tag.m_128405_("OuvinteQuietTicks",quietTicks); tag.m_128405_("OuvintePreview",previewTicks); tag.m_128379_("OuvinteWindow",windowPose()); tag.m_128405_("OuvinteSprintPressure",sprintPressure); tag.m_128379_("OuvinteCeiling",ceiling()); tag.m_128405_("OuvinteCeilingTicks",ceilingTicks); tag.m_128405_("OuvinteEmerge",emergeTicks()); tag.m_128405_("OuvinteMode", mode()); tag.m_128379_("OuvinteCrouch", crouching()); tag.m_128405_("OuvinteIllusion", illusionTicks); tag.m_128405_("OuvinteBanish", f_19804_.m_135370_(BANISH_TIME)); tag.m_128347_("BanishX", banishAnchor.f_82479_); tag.m_128347_("BanishY", banishAnchor.f_82480_); tag.m_128347_("BanishZ", banishAnchor.f_82481_); tag.m_128347_("HeardX", lastHeard.f_82479_); tag.m_128347_("HeardY", lastHeard.f_82480_); tag.m_128347_("HeardZ", lastHeard.f_82481_); }

    @Override public void m_7378_(CompoundTag tag) {
        // Loaded counters are clamped to the ranges the code uses, banish time to 59 so a banish
        // still finishes; gravity, invulnerability, stats and size are then rebuilt from the
        // loaded state.
        super.m_7378_(tag); silentHunt = tag.m_128471_("SilentHunt"); f_19804_.m_135381_(TRANSFORM, Mth.m_14045_(tag.m_128451_("Transform"), 0, 50)); if (tag.m_128403_("OuvinteOwner")) owner = tag.m_128342_("OuvinteOwner"); f_19804_.m_135381_(BOSS, tag.m_128471_("OuvinteBoss")); f_19804_.m_135381_(FORM, tag.m_128471_("OuvinteTrue")); f_19804_.m_135381_(PHASE, tag.m_128451_("OuvintePhase") == WINDUP ? HUNT : tag.m_128451_("OuvintePhase")); age = tag.m_128451_("OuvinteAge"); watchTicks = tag.m_128451_("OuvinteWatch"); huntTicks = tag.m_128451_("OuvinteHunt"); f_19804_.m_135381_(MODE,Mth.m_14045_(tag.m_128451_("OuvinteMode"),HEARING,APPARITION)); f_19804_.m_135381_(CROUCH,tag.m_128471_("OuvinteCrouch")); f_19804_.m_135381_(BANISH_TIME, Mth.m_14045_(tag.m_128451_("OuvinteBanish"), 0, 59)); illusionTicks=tag.m_128451_("OuvinteIllusion"); hideRound=tag.m_128471_("OuvinteHideRound"); hideCount=Mth.m_14045_(tag.m_128451_("OuvinteHideCount"),0,240); seekTicks=Mth.m_14045_(tag.m_128451_("OuvinteSeekTicks"),0,900); quietTicks=Mth.m_14045_(tag.m_128451_("OuvinteQuietTicks"),0,240); previewTicks=Mth.m_14045_(tag.m_128451_("OuvintePreview"),0,600); f_19804_.m_135381_(WINDOW,tag.m_128471_("OuvinteWindow")); sprintPressure=Mth.m_14045_(tag.m_128451_("OuvinteSprintPressure"),0,600); f_19804_.m_135381_(CEILING,tag.m_128471_("OuvinteCeiling")); ceilingTicks=tag.m_128451_("OuvinteCeilingTicks"); f_19804_.m_135381_(EMERGE,Mth.m_14045_(tag.m_128451_("OuvinteEmerge"),0,60)); lastHeard = new Vec3(tag.m_128459_("HeardX"), tag.m_128459_("HeardY"), tag.m_128459_("HeardZ")); banishAnchor = new Vec3(tag.m_128459_("BanishX"), tag.m_128459_("BanishY"), tag.m_128459_("BanishZ")); updateAttributes(1D); m_20242_(banishing()||ceiling()); m_20331_(banishing()); m_6210_(); }

    /**
     * Direct access to the synced TERROR47 counter, and to target selection, for the
     * ListenerTerror47 logic.
     */
    public int terrorTicks47() { return f_19804_.m_135370_(TERROR47); }
    public void terrorTicks47(int ticks) { f_19804_.m_135381_(TERROR47, ticks); }
    public ServerPlayer targetPlayer47() { return targetPlayer(); }
}
