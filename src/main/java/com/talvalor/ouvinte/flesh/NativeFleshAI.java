/*
 * Drives the native flesh mobs through Reflect, choosing behaviour by the kind string from
 * NativeFlesh.kind. goals and construct set up AI goals and tags, despawn and interact answer
 * per-entity queries, and tick forwards to Chronicles432 unless the entity is a cinematic scene
 * actor. tickBase434 holds the server-side per-tick logic: it sends the special kinds to their own
 * handlers and gives the rest timed sounds, hops and effect attacks against their target.
 */
package com.talvalor.ouvinte.flesh;

public final class NativeFleshAI {
    private static Object level(Object e){return Reflect.call(e,"m_9236_|level");}
    private static boolean client(Object level){return (Boolean)Reflect.field(level,"f_46443_|isClientSide");}
    private static boolean npc(Object e){return NativeFlesh.kind(e).equals("aureliano");}
    private static void goal(Object selector,int p,Object goal){Reflect.call(selector,"m_25352_|addGoal",p,goal);}

    public static void goals(Object e){
        // The queen, the repeater and kinds owned by GardenCreatures47 get no goals from this
        // method.
        if(NativeFlesh.kind(e).equals("flesh_worm_queen")||NativeFlesh.kind(e).equals("flesh_repeater")||GardenCreatures47.owns(NativeFlesh.kind(e))) return;
        Object gs=Reflect.field(e,"f_21345_|goalSelector");
        goal(gs,0,Reflect.make("net.minecraft.world.entity.ai.goal.FloatGoal",e));
        // Lower priority numbers run first. Only hostile kinds get melee, retaliation and player
        // targeting, and the giant worm skips melee and strolling.
        if(!npc(e)){
            boolean giant=NativeFlesh.kind(e).equals("flesh_worm_giant");
            if(!giant)goal(gs,2,Reflect.make("net.minecraft.world.entity.ai.goal.MeleeAttackGoal",e,1.1,true));
            Object ts=Reflect.field(e,"f_21346_|targetSelector");
            goal(ts,1,Reflect.make("net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal",e,new Class[0]));
            goal(ts,2,Reflect.make("net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal",e,Reflect.type("net.minecraft.world.entity.player.Player"),true));
            if(!giant)goal(gs,6,Reflect.make("net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal",e,0.7,0.05f));
        }
        goal(gs,7,Reflect.make("net.minecraft.world.entity.ai.goal.LookAtPlayerGoal",e,Reflect.type("net.minecraft.world.entity.player.Player"),12f));
        goal(gs,8,Reflect.make("net.minecraft.world.entity.ai.goal.RandomLookAroundGoal",e));
    }
    /**
     * Every kind gets the flesh_native tag. Aureliano becomes persistent, invulnerable and visibly
     * named, while other kinds are tagged hostile, worms also get flesh_worm, and only the queen
     * is kept persistent.
     */
    public static void construct(Object e){String k=NativeFlesh.kind(e);Reflect.call(e,"m_20049_|addTag","flesh_native"); if(k.equals("aureliano")){Reflect.call(e,"m_20049_|addTag","flesh_survivor");Reflect.call(e,"m_21530_|setPersistenceRequired");Reflect.call(e,"m_20331_|setInvulnerable",true);Reflect.call(e,"m_6593_|setCustomName",Reflect.staticCall("net.minecraft.network.chat.Component","m_237113_|literal","Aureliano — O Remanescente"));Reflect.call(e,"m_20340_|setCustomNameVisible",true);}else{Reflect.call(e,"m_20049_|addTag","flesh_hostile");if(k.contains("worm"))Reflect.call(e,"m_20049_|addTag","flesh_worm");if(k.equals("flesh_worm_queen"))Reflect.call(e,"m_21530_|setPersistenceRequired");}}
    /**
     * Allows despawning only for hostile kinds that are neither the queen nor a minion owned by
     * the queen battle.
     */
    public static boolean despawn(Object e){return !npc(e)&&!NativeFlesh.kind(e).equals("flesh_worm_queen")&&!WormQueenBattle.ownedMinion(e);}
    public static Object interact(Object e,Object p,Object h){return npc(e)?CartographerTrade.interact(e,p,h):Reflect.stat("net.minecraft.world.InteractionResult","PASS");}
    /**
     * BossMoves429.minion runs before the client, alive and NPC checks, so it also runs for
     * client-side and dead entities.
     */
    public static void tickBase434(Object e){BossMoves429.minion(e);Object level=level(e);if(client(level)||!(Boolean)Reflect.call(e,"m_6084_|isAlive")||npc(e))return;
        if(NativeFlesh.kind(e).equals("flesh_worm_queen")){WormQueenBattle.tick(e);return;}
        if(NativeFlesh.kind(e).equals("flesh_repeater")){Repeater47.tick(e);return;}
        if(GardenCreatures47.owns(NativeFlesh.kind(e))){GardenCreatures47.tick(e);return;}
        // The queen, repeater and garden kinds have already returned, so only the remaining kinds
        // are discarded on peaceful.
        if(Reflect.call(level,"m_46791_|getDifficulty").toString().equalsIgnoreCase("peaceful")){Reflect.call(e,"m_146870_|discard");return;}
        int tc=((Number)Reflect.field(e,"f_19797_|tickCount")).intValue(); String k=NativeFlesh.kind(e);
        // Plays once per 220-tick cycle, at tick 75; giants sound louder and lower (.6 volume, .58
        // pitch) than other worms (.3, 1.15).
        if(k.contains("worm")&&tc%220==75&&HorrorDirector47.allowAmbient(e))sound(e,"worm_ambient47",k.contains("giant")?.6f:.3f,k.contains("giant")?.58f:1.15f);
        if(WormQueenBattle.ownedMinion(e))WormQueenBattle.minionTick(e);
        Object target=Reflect.call(e,"m_5448_|getTarget");
        // The giant worm is handled before the null-target check, so its motion runs with or
        // without a target.
        if(k.equals("flesh_worm_giant")){GiantWormMotion.tick(e,level,target,tc);return;}
        if(target==null)return;
        if((Boolean)Reflect.call(target,"m_5833_|isSpectator"))return;
        // Distance is squared, so 400 is 20 blocks, 64 is 8, 20.25 is 4.5 and 196 is 14.
        double d2=(Double)Reflect.call(e,"m_20280_|distanceToSqr",target);
        if(k.equals("wandering_lung")){
            // A .34 upward push every 18 ticks while on the ground, making the lung hop.
            if(tc%18==0&&(Boolean)Reflect.call(e,"m_20096_|onGround")&&d2<400){Object m=Reflect.call(e,"m_20184_|getDeltaMovement");Reflect.call(e,"m_20256_|setDeltaMovement",Reflect.call(m,"m_82520_|add",0.0,.34,0.0));}
            if(tc%100==70&&d2<64)sound(e,"flesh_breath",.8f,.62f);
            // Fires 20 ticks after the breath sound at cycle tick 70; within 4.5 blocks and in
            // sight, it deals 5 damage and 50 ticks of level-one slowness.
            if(tc%100==90&&d2<20.25&&(Boolean)Reflect.call(e,"m_142582_|hasLineOfSight",target)){
                Object s=Reflect.call(Reflect.call(e,"m_269291_|damageSources"),"m_269333_|mobAttack",e);
                Reflect.call(target,"m_6469_|hurt",s,5f);
                effect(target,"minecraft:slowness",50,0);
                sound(e,"flesh_shift",.75f,.7f);
            }
        } else if(k.equals("nerve_watcher")&&tc%140==0&&d2<64&&(Boolean)Reflect.call(e,"m_142582_|hasLineOfSight",target)){
            effect(target,"minecraft:blindness",35,0);
            sound(e,"flesh_pulse",.65f,.6f);
        }else if(k.contains("worm")&&tc%80==0&&d2<196)sound(e,"flesh_shift",.38f,k.contains("giant")?.55f:1.1f);
    }
    /**
     * The effect comes from Forge's mob effect registry; the false and true arguments make the
     * instance non-ambient and visible.
     */
    private static void effect(Object e,String id,int d,int a){Object eff=Reflect.call(Reflect.stat("net.minecraftforge.registries.ForgeRegistries","MOB_EFFECTS"),"getValue",Reflect.resource(id));Reflect.call(e,"m_7292_|addEffect",Reflect.make("net.minecraft.world.effect.MobEffectInstance",eff,d,a,false,true));}
    private static void sound(Object e,String name,float v,float p){Reflect.call(e,"m_5496_|playSound",Reflect.staticCall("com.talvalor.ouvinte.Content","sound",name),v,p);}
    private NativeFleshAI(){} public static void tick(Object e){if(CinematicActors455.isScene(e))return;Chronicles432.fleshTick(e);}
}
