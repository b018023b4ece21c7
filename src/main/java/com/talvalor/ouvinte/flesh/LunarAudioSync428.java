/*
 * Sends the lunar sovereign's music mode from the server to nearby players over the mod's packet
 * channel, which is found by reflection. Server ticks call afterEntity, which sends at most once
 * every 20 game ticks per entity. publish then sends a Signal to each player in range and keeps
 * those players subscribed until they leave the level's player list or the mode drops to 0.
 * removed sends a final mode 0 and drops the entity's bookkeeping. register must run before any
 * send. Both maps are weak-keyed on the entity, so entities that are no longer referenced do not
 * keep their entries.
 */
package com.talvalor.ouvinte.flesh;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class LunarAudioSync428 {
    /**
     * Mode must be 0 to 2 and sequence must be non-negative; the three-argument constructor fills
     * in the lunar realm as the dimension.
     */
    public record Signal(UUID encounter, int mode, long sequence, String dimension) {
        public Signal(UUID encounter, int mode, long sequence) { this(encounter, mode, sequence, "ouvinte:lunar_realm"); }
        public Signal { Objects.requireNonNull(encounter); Objects.requireNonNull(dimension); if (mode < 0 || mode > 2 || sequence < 0) throw new IllegalArgumentException("Invalid lunar music signal"); }
    }
    /**
     * For each entity, the players who have been sent its music and who keep getting updates even
     * after moving out of range.
     */
    private static final Map<Object, Set<UUID>> LISTENERS=Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Game time of the last send for each entity, used for the 20-tick throttle.
     */
    private static final Map<Object, Long> SENT=Collections.synchronizedMap(new WeakHashMap<>());
    private static boolean registered;
    private static Object channel(){return Reflect.stat("com.talvalor.ouvinte.Packets","CHANNEL");}
    public static synchronized void register(){
        if(registered)return;
        // Registers message index 9 with encode, decode and handle, for server-to-client packets
        // only.
        Reflect.call(channel(),"registerMessage",9,Signal.class,(BiConsumer<Signal,Object>)LunarAudioSync428::encode,(Function<Object,Signal>)LunarAudioSync428::decode,(BiConsumer<Signal,Supplier<?>>)LunarAudioSync428::handle,Optional.of(Reflect.stat("net.minecraftforge.network.NetworkDirection","PLAY_TO_CLIENT")));
        // The flag is set only after the call returns, so if registration throws, a later call
        // retries it.
        registered=true;
    }
    /**
     * The field order here must match the read order in decode.
     */
    public static void encode(Signal signal,Object buffer){
        Reflect.call(buffer,"writeLong",signal.encounter().getMostSignificantBits());
        Reflect.call(buffer,"writeLong",signal.encounter().getLeastSignificantBits());
        Reflect.call(buffer,"writeInt",signal.mode());
        Reflect.call(buffer,"writeLong",signal.sequence());
        Reflect.call(buffer,"m_130070_|writeUtf",signal.dimension());
    }
    public static Signal decode(Object b){
        // Java evaluates arguments left to right, so the reads follow the write order: high UUID
        // bits, low bits, mode, sequence, dimension.
        return new Signal(new UUID(((Number)Reflect.call(b,"readLong")).longValue(),((Number)Reflect.call(b,"readLong")).longValue()),((Number)Reflect.call(b,"readInt")).intValue(),((Number)Reflect.call(b,"readLong")).longValue(),(String)Reflect.call(b,"m_130277_|readUtf"));
    }
    public static void handle(Signal signal,Supplier<?> supplier){
        Object ctx=supplier.get();
        // Only client-bound packets act, and they are queued through enqueueWork rather than run
        // on the network thread.
        if(Reflect.call(ctx,"getDirection")==Reflect.stat("net.minecraftforge.network.NetworkDirection","PLAY_TO_CLIENT"))Reflect.call(ctx,"enqueueWork",(Runnable)()->Reflect.staticCall("com.talvalor.ouvinte.flesh.client.LunarClient428","signal",signal));
        Reflect.call(ctx,"setPacketHandled",true);
    }
    /**
     * Axis 0 reads X, 1 reads Y, and any other value reads Z.
     */
    private static double axis(Object entity,int axis){return ((Number)Reflect.call(entity,axis==0?"m_20185_|getX":axis==1?"m_20186_|getY":"m_20189_|getZ")).doubleValue();}
    public static void afterEntity(Object entity){
        if(!"lunar_sovereign".equals(NativeFlesh.kind(entity)))return;
        Object level=Reflect.call(entity,"m_9236_|level");
        // Only the server side publishes.
        if(Boolean.TRUE.equals(Reflect.field(level,"f_46443_|isClientSide")))return;
        long time=((Number)Reflect.call(level,"m_46467_|getGameTime")).longValue();
        Long last=SENT.get(entity);
        // With last=100, time=119 is skipped and time=120 sends. A time earlier than last also
        // sends, so a clock that moves backwards does not block updates.
        if(last!=null&&time>=last&&time-last<20)return;
        SENT.put(entity,time);
        publish(entity,level,LunarEntities428.musicState(entity),time);
    }
    public static void removed(Object entity){
        if(!"lunar_sovereign".equals(NativeFlesh.kind(entity)))return;
        Object level=Reflect.call(entity,"m_9236_|level");
        if(Boolean.TRUE.equals(Reflect.field(level,"f_46443_|isClientSide")))return;
        // Mode 0 goes to the current listeners before their entries are removed below.
        publish(entity,level,0,((Number)Reflect.call(level,"m_46467_|getGameTime")).longValue());
        LISTENERS.remove(entity);
        SENT.remove(entity);
    }
    @SuppressWarnings("unchecked") private static void publish(Object entity,Object level,int mode,long time){
        Set<UUID> interested=LISTENERS.computeIfAbsent(entity,k->new HashSet<>());
        Set<UUID> visible=new HashSet<>();
        UUID encounter=(UUID)Reflect.call(entity,"m_20148_|getUUID");
        for(Object player:(Iterable<Object>)Reflect.call(level,"m_6907_|players")){
            UUID id=(UUID)Reflect.call(player,"m_20148_|getUUID");
            visible.add(id);
            double dx=axis(entity,0)-axis(player,0),dz=axis(entity,2)-axis(player,2);
            // Only horizontal distance counts, and 16384 is 128 squared. With dx=100 and dz=80 the
            // sum is 16400, so that player is not added. Mode 0 never adds players; it only
            // reaches players already listed.
            if(mode>0&&dx*dx+dz*dz<16384)interested.add(id);
            if(!interested.contains(id))continue;
            Object target=Reflect.call(Reflect.stat("net.minecraftforge.network.PacketDistributor","PLAYER"),"with",(Supplier<Object>)()->player);
            Reflect.call(channel(),"send",target,new Signal(encounter,mode,time,LunarEntities428.dimension(level)));
        }
        // Players who are no longer in the level's player list stop being tracked.
        interested.retainAll(visible);
        // After a silence is sent, the set is emptied, so a later positive mode picks listeners
        // again by distance.
        if(mode==0)interested.clear();
    }
    private LunarAudioSync428(){}
}
