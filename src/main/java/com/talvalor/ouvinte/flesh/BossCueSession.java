/*
 * Tracks, per player on the server, which boss music cue that player should hear, and pushes it to
 * the client as Signal packets. The active cue is kept in the player's persistent data, so it
 * outlives the session. observeQueen and observeDying start or replace a cue, and tick re-checks
 * it every 20 game ticks, stopping it when the boss, dimension or player no longer qualifies.
 * finished ends a cue for one boss. Each update goes through send, which holds back an unchanged
 * cue for 100 ticks.
 */
package com.talvalor.ouvinte.flesh;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class BossCueSession {
    /**
     * DEATH_TICKS is both the length of the dying cue and the upper bound of a Signal's age.
     */
    public static final int QUEEN = 1, DYING = 2, DEATH_TICKS = 240;
    /**
     * TAG holds the active cue as "boss;dimension;cue;start". HEARD holds the UUID of the last
     * boss whose dying cue this player got, so observeDying does not start that cue again for the
     * same boss.
     */
    private static final String TAG = "ouvinteBossCue46", HEARD = "ouvinteMotherDyingHeard46";
    /**
     * Records the last signal sent to each player and the tick it went out. The map has weak keys,
     * so an entry goes away together with its player object.
     */
    private static final Map<Object, Sent> SENT = new WeakHashMap<>();
    private static boolean registered;

    private record Saved(UUID boss, String dimension, int cue, long start) {}
    private record Sent(Signal signal, long tick) {}
    public record Signal(UUID boss, String dimension, int cue, int age, boolean playing) {
        /**
         * decode and read both rely on this check to reject bad input. The dimension must look
         * like namespace:path in lowercase, within the same 128-character limit that encode and
         * decode pass to writeUtf and readUtf.
         */
        public Signal { Objects.requireNonNull(boss); Objects.requireNonNull(dimension); if (dimension.length()>128||!dimension.matches("[a-z0-9_.-]+:[a-z0-9/._-]+")||cue<QUEEN||cue>DYING||age<0||age>DEATH_TICKS) throw new IllegalArgumentException("Invalid boss cue"); }
    }

    public static synchronized void register() {
        if (registered) return;
        // The registered flag stops a second registration under message index 5. The message is
        // registered for the server-to-client direction only.
        Reflect.call(channel(), "registerMessage", 5, Signal.class, (BiConsumer<Signal, Object>) BossCueSession::encode,
                (Function<Object, Signal>) BossCueSession::decode,
                (BiConsumer<Signal, Supplier>) BossCueSession::handle,
                Optional.of(Reflect.stat("net.minecraftforge.network.NetworkDirection", "PLAY_TO_CLIENT")));
        registered = true;
    }

    private static Object channel() { return Reflect.stat("com.talvalor.ouvinte.Packets", "CHANNEL"); }
    /**
     * The field order here must match the read order in decode.
     */
    public static void encode(Signal m, Object b) { Reflect.call(b,"writeLong",m.boss.getMostSignificantBits()); Reflect.call(b,"writeLong",m.boss.getLeastSignificantBits()); Reflect.call(b,"m_130072_|writeUtf",m.dimension,128); Reflect.call(b,"writeInt",m.cue); Reflect.call(b,"writeInt",m.age); Reflect.call(b,"writeBoolean",m.playing); }
    /**
     * Java evaluates arguments left to right, so the most significant UUID half is read first,
     * matching encode. An out-of-range cue, age or dimension throws from the Signal constructor.
     */
    public static Signal decode(Object b) { return new Signal(new UUID(((Number)Reflect.call(b,"readLong")).longValue(),((Number)Reflect.call(b,"readLong")).longValue()),(String)Reflect.call(b,"m_130136_|readUtf",128),((Number)Reflect.call(b,"readInt")).intValue(),((Number)Reflect.call(b,"readInt")).intValue(),(Boolean)Reflect.call(b,"readBoolean")); }
    /**
     * Only client-bound packets reach BossCueMusic.signal, queued through enqueueWork. The packet
     * is marked handled in either case.
     */
    public static void handle(Signal m, Supplier<?> supplier) { Object ctx=supplier.get(); if (Reflect.call(ctx,"getDirection")==Reflect.stat("net.minecraftforge.network.NetworkDirection","PLAY_TO_CLIENT")) Reflect.call(ctx,"enqueueWork",(Runnable)()->Reflect.staticCall("com.talvalor.ouvinte.flesh.client.BossCueMusic","signal",m)); Reflect.call(ctx,"setPacketHandled",true); }

    private static Object level(Object entity) { return Reflect.call(entity,"m_9236_|level"); }
    private static String dimension(Object level) { return Reflect.call(Reflect.call(level,"m_46472_|dimension"),"m_135782_|location").toString(); }
    private static long time(Object level) { return ((Number)Reflect.call(level,"m_46467_|getGameTime")).longValue(); }
    private static UUID id(Object entity) { return (UUID)Reflect.call(entity,"m_20148_|getUUID"); }
    private static Object data(Object entity) { return Reflect.call(entity,"getPersistentData"); }
    private static boolean valid(Object player) { return (Boolean)Reflect.call(player,"m_6084_|isAlive")&&!(Boolean)Reflect.call(player,"m_5833_|isSpectator"); }
    private static boolean client(Object level) { return (Boolean)Reflect.field(level,"f_46443_|isClientSide"); }

    private static Saved read(Object player) {
        var tag=data(player);
        String raw=(String)Reflect.call(tag,"m_128461_|getString",TAG); if(raw.isEmpty()) return null;
        // The limit of -1 keeps trailing empty fields, so "id;dim;2;" gives four parts and then
        // fails in parseLong. The throwaway Signal validates the boss, dimension and cue. The
        // start value is checked only by parseLong.
        try { String[] p=raw.split(";",-1); if(p.length!=4) throw new IllegalArgumentException(); Saved s=new Saved(UUID.fromString(p[0]),p[1],Integer.parseInt(p[2]),Long.parseLong(p[3])); new Signal(s.boss(),s.dimension(),s.cue(),0,true); return s; }
        catch(IllegalArgumentException corrupt) { erase(player); return null; }
    }
    /**
     * Writes only when the text differs, so an unchanged cue does not rewrite the tag.
     */
    private static void save(Object player, Saved value) { String raw=value.boss()+";"+value.dimension()+";"+value.cue()+";"+value.start(); if(!raw.equals(Reflect.call(data(player),"m_128461_|getString",TAG))) Reflect.call(data(player),"m_128359_|putString",TAG,raw); }
    private static void erase(Object player) { Reflect.call(data(player),"m_128473_|remove",TAG); }

    private static void send(Object player, Signal value, long tick) {
        // Sending is skipped when boss, dimension, cue and playing all match the last signal and
        // less than 100 ticks have passed; age is not compared. For example, a signal sent at 1000
        // is held back at 1080 and resent at 1100. A tick lower than the stored one forces a send.
        Sent old=SENT.get(player); if(old!=null&&old.signal().boss().equals(value.boss())&&old.signal().dimension().equals(value.dimension())&&old.signal().cue()==value.cue()&&old.signal().playing()==value.playing()&&tick>=old.tick()&&tick-old.tick()<100L) return;
        Object target=Reflect.call(Reflect.stat("net.minecraftforge.network.PacketDistributor","PLAYER"),"with",(Supplier<Object>)()->player); Reflect.call(channel(),"send",target,value); SENT.put(player,new Sent(value,tick));
    }
    /**
     * A stop goes out as playing=false with the maximum age, and the stored cue is removed
     * afterwards.
     */
    private static void stop(Object player, Saved saved, long tick) { send(player,new Signal(saved.boss(),saved.dimension(),saved.cue(),DEATH_TICKS,false),tick); erase(player); }

    /**
     * The value is clamped to 0..DEATH_TICKS. A start in the future, or an overflowing difference,
     * counts as finished. For example, time 1500 and start 1380 give 120.
     */
    private static int elapsed(long time, long start) { if(start>time) return DEATH_TICKS; try { return (int)Math.min(DEATH_TICKS,Math.max(0L,Math.subtractExact(time,start))); } catch(ArithmeticException future){return DEATH_TICKS;} }

    public static void observeQueen(Object queen, List<?> hidden) {
        // Runs on the server only, once every 20 ticks.
        Object level=level(queen); if(client(level)) return; long time=time(level); if(time%20L!=0L) return;
        if(!WormQueenBattle.engaged(queen)||WormQueenBattle.defeated(queen)) return;
        UUID boss=id(queen); String dimension=dimension(level);
        // A dying cue is never replaced by the queen cue here. A queen cue for a different boss is
        // stopped first. The queen cue is untimed, so its start and age stay 0.
        for(Object player:hidden) if(valid(player)) { Saved saved=read(player); if(saved!=null&&saved.cue()==DYING) continue; if(saved!=null&&!saved.boss().equals(boss)) stop(player,saved,time); save(player,new Saved(boss,dimension,QUEEN,0L)); send(player,new Signal(boss,dimension,QUEEN,0,true),time); }
    }
    public static void observeDying(Object mother, int deathTicks) {
        // A deathTicks value of DEATH_TICKS or more means the dying cue would already be over.
        Object level=level(mother); if(client(level)||deathTicks>=DEATH_TICKS) return; long time=time(level); UUID boss=id(mother); String dimension=dimension(level);
        // Because && binds tighter than ||, a player is skipped in three cases: they already hold
        // this boss's dying cue, they already heard it, or they lack a mother-music tag for this
        // boss and are more than 128 blocks away (16384 squared). A start of time minus deathTicks
        // makes elapsed resume mid-cue. For example, time 5000 and deathTicks 40 give start 4960,
        // so the age is 140 at tick 5100.
        for(Object player:(List<?>)Reflect.call(level,"m_6907_|players")) if(!valid(player)) continue; else { Saved current=read(player); if(current!=null&&current.cue()==DYING&&current.boss().equals(boss)||boss.toString().equals(Reflect.call(data(player),"m_128461_|getString",HEARD))||!((String)Reflect.call(data(player),"m_128461_|getString","ouvinteMotherMusic45")).startsWith(boss+";")&&((Number)Reflect.call(player,"m_20280_|distanceToSqr",mother)).doubleValue()>128*128) continue; if(current!=null) stop(player,current,time); save(player,new Saved(boss,dimension,DYING,time-Math.max(0,deathTicks))); Reflect.call(data(player),"m_128359_|putString",HEARD,boss.toString()); send(player,new Signal(boss,dimension,DYING,Math.max(0,deathTicks),true),time); }
    }
    /**
     * Unlike tick, this does not test valid, so dead and spectating players also get the stop.
     */
    public static void finished(Object boss) { Object level=level(boss); if(client(level)) return; UUID id=id(boss); long time=time(level); for(Object player:(List<?>)Reflect.call(level,"m_6907_|players")) { Saved saved=read(player); if(saved!=null&&saved.boss().equals(id)) stop(player,saved,time); } }

    public static void tick(Object level) {
        // Like observeQueen, this works on a 20-tick cadence. Only players of this level are
        // scanned, so a player whose saved dimension differs is stopped below.
        long time=time(level); if(time%20L!=0L) return; String dimension=dimension(level);
        for(Object player:(List<?>)Reflect.call(level,"m_6907_|players")) { Saved saved=read(player); if(saved==null) continue; if(!valid(player)||!saved.dimension().equals(dimension)) { stop(player,saved,time); continue; }
            // For a queen cue, the cue is kept while a loaded boss is engaged, not defeated, and
            // alive or dying. If the boss is not loaded, WormNest.musicActive decides instead.
            Object boss=Reflect.call(level,"m_8791_|getEntity",saved.boss()); int age=0; boolean keep;
            // A dying cue runs on elapsed time alone; it stops when the age reaches DEATH_TICKS.
            if(saved.cue()==DYING) { age=elapsed(time,saved.start()); keep=age<DEATH_TICKS; if(!keep) { stop(player,saved,time); continue; } }
            else keep=boss!=null?WormQueenBattle.engaged(boss)&&!WormQueenBattle.defeated(boss)&&((Boolean)Reflect.call(boss,"m_6084_|isAlive")||WormQueenBattle.dying(boss)):WormNest.musicActive(level,saved.boss());
            // The cue is resent on every check, but send's throttle lets an unchanged one through
            // only once per 100 ticks.
            if(!keep) { stop(player,saved,time); continue; } send(player,new Signal(saved.boss(),dimension,saved.cue(),age,true),time); }
    }

    private BossCueSession() {}
}
