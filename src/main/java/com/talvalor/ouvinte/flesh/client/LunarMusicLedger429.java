/*
 * Tracks the latest state reported by each source as a lease that expires after 160 tick calls,
 * and remembers which sources have already sent state 2. accept validates and stores updates, tick
 * ages and drops leases, and battle reports whether any live lease is in state 1.
 */
package com.talvalor.ouvinte.flesh.client;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Bounded, expiring music leases per source; a farewell (state 2) is reported only once per source. */
public final class LunarMusicLedger429 {
    private final Map<UUID,Lease> leases=new LinkedHashMap<>(); private final Set<UUID> farewells=new LinkedHashSet<>();
    /**
     * An equal sequence replaces the lease and refreshes its 160 ticks, while a lower one is
     * ignored. A new source beyond 32 evicts the earliest inserted, because updating a key keeps
     * its place in the LinkedHashMap. True comes only the first time state 2 is seen, and the
     * 64-entry farewell set evicts its oldest.
     */
    public boolean accept(UUID source,int state,long sequence){if(source==null||state<0||state>2||sequence<0)return false;Lease old=leases.get(source);if(old!=null&&sequence<old.sequence)return false;if(old==null&&leases.size()>=32)leases.remove(leases.keySet().iterator().next());leases.put(source,new Lease(state,sequence,160));if(state==2&&!farewells.contains(source)){if(farewells.size()>=64)farewells.remove(farewells.iterator().next());farewells.add(source);return true;}return false;}
    /**
     * A lease of 160 is removed on its 160th tick call.
     */
    public void tick(){leases.values().removeIf(l->--l.ticks<=0);} public boolean battle(){return leases.values().stream().anyMatch(l->l.state==1);} public void clear(){leases.clear();farewells.clear();} public int size(){return leases.size();} private static final class Lease{final int state;final long sequence;int ticks;Lease(int state,long sequence,int ticks){this.state=state;this.sequence=sequence;this.ticks=ticks;}}
}
