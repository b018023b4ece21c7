/*
 * Runs an infection outbreak whose data lives in a per-level state object reached through
 * reflection. It starts an outbreak near a player, places a heart and ten veins, replans missing
 * veins around the heart, retires extra veins from oversized lists, and spawns or respawns a boss
 * once at least two veins are sealed. Block changes go through the controller's record call so
 * each one lands in the state's edits map, where restore can later undo it. Retry timers, the
 * pending boss anchor and retired positions sit in weak maps keyed by state or entity objects.
 * tick does work only when game time is a multiple of twenty, compacting and restoring before it
 * migrates or spawns.
 */
package com.talvalor.ouvinte.flesh;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

/** Expansion helpers used by the Infection controller. */
public final class ContainmentProgression {
    /**
     * A full outbreak has this many veins, and vein i counts as sealed when bit i of the state's
     * sealed mask is set.
     */
    public static final int NODES = 10;
    /**
     * With ten nodes this is 1023, the ten low bits all set, which maskFor returns once every vein
     * is sealed.
     */
    public static final int MASK = (1 << NODES) - 1;
    /**
     * Minimum horizontal distance in blocks between two veins; farEnough compares it squared, so
     * pairs closer than 64*64 = 4096 squared blocks are rejected.
     */
    public static final int MIN_SEPARATION = 64;
    public static final int ACTIVITY_RADIUS = 384;
    public static final int SPREAD_RADIUS = Integer.MAX_VALUE;
    public static final int NODE_CHANNEL = 200;
    public static final int HEART_CHANNEL = 240;

    /**
     * Class names used only as targets of reflective static calls and of the state lookup.
     */
    private static final String INFECTION=
            "com.talvalor.ouvinte.infection.Infection";
    private static final String STATE=
            "com.talvalor.ouvinte.infection.InfectionState";
    /**
     * Earliest game time at which the next start or migration attempt may run, keyed by state.
     * tryStart and tick share the entry, so a failed start also delays migration and the reverse;
     * a missing entry counts as Long.MIN_VALUE, which lets the first attempt through.
     */
    private static final Map<Object, Long> RETRY=new WeakHashMap<>();
    /**
     * Position of the most recently sealed vein for each state; a first-time boss spawns near it
     * instead of near the origin, and the entry is removed once a boss is added.
     */
    private static final Map<Object, Object> SPAWN_NEAR=new WeakHashMap<>();
    /**
     * Next allowed arena attempt per mother entity; Long.MAX_VALUE marks the arena as finished, so
     * that entity is never retried.
     */
    private static final Map<Object, Long> ARENA_RETRY=new WeakHashMap<>();
    /**
     * Packed positions of veins that compactLegacy dropped and whose blocks still have to be
     * undone; loadRetired and saveRetired persist them.
     */
    private static final Map<Object, Set<Long>> RETIRED=new WeakHashMap<>();
    private static final String RETIRED_TAG="retiredContainment46";
    /**
     * A boss room covers 13 by 13 columns, six on each side of its center, and rises 19 blocks
     * from the center's y.
     */
    private static final int MOTHER_ROOM_RADIUS=6;
    private static final int MOTHER_ROOM_HEIGHT=19;

    /**
     * Returns true when an outbreak is already running or cleaning up, after clearing the player's
     * pending flag. Returns false when the config or the mob-griefing rule disables the feature,
     * when the retry delay has not passed, or when no heart site or full vein plan can be found.
     */
    public static boolean tryStart(Object player) {
        Object level=Reflect.call(player, "m_284548_|serverLevel");
        Object state=Reflect.staticCall(STATE, "get", level);
        // While cleanup runs, the player is told nothing; only an active outbreak sends the begin
        // message, and only once per player.
        if(flag(state, "active") || flag(state, "cleaning")) {
            Reflect.call(data(player), "m_128473_|remove", "infectionPending");
            if(flag(state, "active")) inform(player, state);
            return true;
        }
        if(!enabled(level)) return false;
        long now=((Number)Reflect.call(level, "m_46467_|getGameTime"))
                .longValue();
        // A failed attempt blocks further ones for 100 game ticks, because the timer is set before
        // the search runs.
        if(now<RETRY.getOrDefault(state, Long.MIN_VALUE)) return false;
        RETRY.put(state, now+100L);

        int x0=(int)Math.floor(number(player, "m_20185_|getX"));
        int z0=(int)Math.floor(number(player, "m_20189_|getZ"));
        Object look=Reflect.call(player, "m_20154_|getLookAngle");
        // aim is the horizontal look direction as atan2(z, x), so cos of an angle gives the x
        // offset and sin gives the z offset.
        double aim=Math.atan2(((Number)Reflect.field(look, "f_82481_|z"))
                .doubleValue(), ((Number)Reflect.field(look, "f_82479_|x"))
                .doubleValue());
        int y=(int)Math.floor(number(player, "m_20186_|getY"));
        Object site=null;
        // 48 probes spiral around the player: each step turns by 0.618π radians and the distance
        // cycles through 16, 22, 28 and 34 blocks. For example, attempt 5 lies 3.09π from aim at
        // 22 blocks.
        for(int attempt=0; attempt<48; attempt++) {
            double angle=aim+(attempt*Math.PI*.618);
            double distance=16+(attempt%4)*6;
            Object candidate=objectiveSite(level,
                    x0+(int)Math.round(Math.cos(angle)*distance), y,
                    z0+(int)Math.round(Math.sin(angle)*distance), true);
            if(candidate!=null) { site=candidate; break; }
        }
        if(site==null) return false;
        // The heart site becomes the plan origin with no retained veins; plan returns null unless
        // it found all ten, and startAt can still refuse the layout.
        List<Object> veins=plan(level, site, List.of(), aim);
        if(veins==null || !startAt(level, site, veins)) return false;
        // A success clears the timer so later attempts are not held back by this one.
        RETRY.remove(state);
        Reflect.call(data(player), "m_128473_|remove", "infectionPending");
        inform(player, state);
        return true;
    }

    /**
     * The informed set is keyed by UUID: a player already in it returns at once, so the birth hook
     * and the begin message run at most once per player per outbreak. Marking the state dirty
     * records the change to that set.
     */
    public static void inform(Object player, Object state) {
        if(!((Set<Object>)Reflect.field(state, "informed"))
                .add(Reflect.call(player, "m_20148_|getUUID"))) return;
        InfectionBirth55.started(player, state);
        Reflect.call(player, "m_213846_|sendSystemMessage",
                Reflect.staticCall("com.talvalor.ouvinte.Text", "tr", player,
                        "infection.ouvinte.begin", new Object[0]));
        dirty(state);
    }

    /**
     * Inactive states report only healing or none. Otherwise the target is the nearest unsealed
     * vein by squared 3D distance from its block center to the player.
     */
    public static void status(Object player, boolean actionbar) {
        Object level=Reflect.call(player, "m_284548_|serverLevel");
        Object state=Reflect.staticCall(STATE, "get", level);
        if(!flag(state, "active")) {
            message(player, flag(state, "cleaning")
                    ? "infection.ouvinte.healing" : "infection.ouvinte.none",
                    actionbar);
            return;
        }
        @SuppressWarnings("unchecked") List<Object> veins=(List<Object>)
                Reflect.field(state, "veins");
        Object target=null;
        double best=Double.POSITIVE_INFINITY;
        for(int i=0; i<veins.size(); i++) {
            // Sealed veins are skipped, so the tracker only ever points at veins still to be
            // sealed.
            if(((Boolean)Reflect.call(state, "sealed", i)).booleanValue())
                continue;
            Object vein=veins.get(i);
            double dx=coordinate(vein, true)+.5-number(player, "m_20185_|getX");
            double dz=coordinate(vein, false)+.5-number(player, "m_20189_|getZ");
            double dy=((Number)Reflect.call(vein, "m_123342_|getY"))
                    .doubleValue()+.5-number(player, "m_20186_|getY");
            double d=dx*dx+dz*dz+dy*dy;
            if(d<best) { best=d; target=vein; }
        }
        // When every vein is sealed, the tracker falls back to the boss position once a boss
        // exists, or else to the heart origin.
        boolean vein=target!=null;
        if(target==null)
            target=flag(state, "bossBorn")
                    ? Reflect.field(state, "bossPosition")
                    : Reflect.field(state, "origin");
        // The message arguments are the sealed count followed by the target's x, y and z.
        message(player, vein ? "infection.ouvinte.track_vein"
                        : flag(state, "bossBorn")
                                ? "infection.ouvinte.track_boss"
                                : "infection.ouvinte.track_heart",
                actionbar, Reflect.call(state, "sealedCount"),
                coordinate(target, true), Reflect.call(target, "m_123342_|getY"),
                coordinate(target, false));
        // Chat output also carries the severity derived from the number of edits and whether
        // growth is paused.
        if(!actionbar) {
            int edits=((Map<?, ?>)Reflect.field(state, "edits")).size();
            Object severity=Reflect.staticCall(
                    "com.talvalor.ouvinte.infection.InfectionRules",
                    "severity", edits);
            Object stage=Reflect.staticCall("com.talvalor.ouvinte.Text", "tr", player,
                    flag(state, "paused")
                            ? "infection.ouvinte.paused"
                            : "infection.ouvinte.growing", new Object[0]);
            Reflect.call(player, "m_213846_|sendSystemMessage",
                    Reflect.staticCall("com.talvalor.ouvinte.Text", "tr", player,
                            "infection.ouvinte.level",
                            new Object[]{severity, stage}));
        }
    }

    private static void message(Object player, String key, boolean actionbar,
                                Object... values) {
        Reflect.call(player, "m_5661_|displayClientMessage",
                Reflect.staticCall("com.talvalor.ouvinte.Text", "tr", player, key,
                        values), actionbar);
    }

    /**
     * Compaction and retired restoration run before the active check, so leftover blocks are
     * undone even while the outbreak is inactive or paused.
     */
    public static void tick(Object level) {
        Object state=Reflect.staticCall(STATE, "get", level);
        long now=((Number)Reflect.call(level, "m_46467_|getGameTime"))
                .longValue();
        // Work happens only on game times divisible by 20; every other tick returns at once.
        if((now%20L)!=0L) return;
        compactLegacy(state);
        restoreRetired(level, state);
        if(!flag(state, "active") || flag(state, "paused")
                || !enabled(level)) return;
        @SuppressWarnings("unchecked") List<Object> veins=(List<Object>)
                Reflect.field(state, "veins");
        // When fewer than ten veins remain, migration is tried at most once every 200 ticks, and a
        // success clears the timer.
        if(veins.size()<NODES && now>=RETRY.getOrDefault(state, Long.MIN_VALUE)) {
            RETRY.put(state, now+200L);
            if(migrate(level, state)) RETRY.remove(state);
        }
        // The boss check runs on every working tick; maybeSpawn applies its own conditions.
        maybeSpawn(level, state);
    }

    /**
     * The sealed vein's position becomes the anchor for the next first-time boss spawn; an index
     * outside the list leaves the previous anchor in place.
     */
    public static void afterSeal(Object level, Object state, int sealedNode) {
        @SuppressWarnings("unchecked") List<Object> veins=(List<Object>)
                Reflect.field(state, "veins");
        if(sealedNode>=0 && sealedNode<veins.size())
            SPAWN_NEAR.put(state, veins.get(sealedNode));
        maybeSpawn(level, state);
    }

    /**
     * The boss is never spawned from here once it has been born, once the outbreak is won, while
     * paused, when disabled, or on peaceful difficulty.
     */
    private static void maybeSpawn(Object level, Object state) {
        if(!flag(state, "active") || flag(state, "paused") || flag(state, "won")
                || flag(state, "bossBorn") || !enabled(level)) return;
        // Difficulty is compared through its string form, ignoring case.
        if("PEACEFUL".equalsIgnoreCase(String.valueOf(
                Reflect.call(level, "m_46791_|getDifficulty")))) return;
        // At least two sealed veins are needed before the spawn request goes to the controller
        // class.
        if(((Number)Reflect.call(state, "sealedCount")).intValue()<2) return;
        Reflect.staticCall(INFECTION, "spawnBoss", level, state, false);
    }

    /**
     * A reborn boss returns to the saved boss position with its old UUID and saved health. A first
     * boss needs two sealed veins and is placed near the player closest to the anchor. Returns
     * false while the boss entity recorded in the state is still present in the level.
     */
    public static boolean spawnBoss(Object level, Object state, boolean reborn) {
        if(!flag(state, "active") || flag(state, "won")) return false;
        Object oldId=Reflect.field(state, "boss");
        if(oldId!=null && Reflect.call(level, "m_8791_|getEntity", oldId)!=null)
            return false;
        if(!reborn && ((Number)Reflect.call(state, "sealedCount")).intValue()<2)
            return false;
        if(flag(state, "paused") || !enabled(level)
                || "PEACEFUL".equalsIgnoreCase(String.valueOf(
                        Reflect.call(level, "m_46791_|getDifficulty")))) return false;
        // A first spawn is anchored at the last sealed vein, or at the heart origin when no vein
        // has been sealed since the last spawn.
        Object anchor=reborn ? Reflect.field(state, "bossPosition")
                : SPAWN_NEAR.getOrDefault(state, Reflect.field(state, "origin"));
        Object site=reborn ? anchor : nearestPlayer(level, anchor);
        if(reborn) {
            // A reborn boss needs the anchor chunk loaded and a room there that is already clear
            // or can be carved; its site stays the anchor itself.
            if(!((Boolean)Reflect.call(level, "m_46805_|hasChunkAt", anchor))
                    || (!clearBossRoom(level, anchor)
                            && !carveBossRoom(level, state, anchor))) return false;
        } else {
            if(site==null) return false;
            // findBossSite returns null when neither probe pass works, and the check below catches
            // that.
            site=findBossSite(level, state, site);
        }
        if(site==null) return false;
        Object boss=Reflect.call(
                Reflect.call(Reflect.stat(
                        "com.talvalor.ouvinte.infection.InfectionContent",
                        "COLOSSUS"), "get"), "m_20615_|create", level);
        if(boss==null) return false;
        // Reusing the old UUID keeps the respawned boss matching the id already stored in the
        // state.
        if(reborn && oldId!=null) Reflect.call(boss, "m_20084_|setUUID", oldId);
        double x=coordinate(site, true)+.5;
        double z=coordinate(site, false)+.5;
        // The boss stands at the horizontal center of the site block, with its feet at the site's
        // y.
        Reflect.call(boss, "m_7678_|moveTo", x,
                (double)((Number)Reflect.call(site, "m_123342_|getY")).intValue(), z,
                0f, 0f);
        // scale counts valid players within 96 blocks horizontally of the spawn point.
        long scale=0L;
        for(Object player : (List<?>)Reflect.call(level, "m_6907_|players"))
            if(validPlayer(player) && distanceSquared(player, x, z)<96*96)
                scale++;
        // Health starts at 500 for zero or one player and adds 150 per extra player, capped at
        // 900: three players give 800, and four would give 950 but are capped at 900.
        float hp=Math.min(900, 500+150*Math.max(0, scale-1));
        // A first spawn passes -1 as the stored health; a reborn boss passes the health saved in
        // the state.
        float stored=reborn ? ((Number)Reflect.field(state, "bossHealth"))
                .floatValue() : -1f;
        Reflect.call(boss, "bind", Reflect.field(state, "outbreak"), hp, stored);
        // If the level refuses the entity, the state is left untouched.
        if(!((Boolean)Reflect.call(level, "m_7967_|addFreshEntity", boss)))
            return false;
        set(state, "boss", Reflect.call(boss, "m_20148_|getUUID"));
        set(state, "bossBorn", true);
        set(state, "bossPosition", site);
        set(state, "bossHealth", Reflect.call(boss, "m_21223_|getHealth"));
        set(state, "recoverySeconds", 0);
        SPAWN_NEAR.remove(state);
        dirty(state);
        // The announcement goes to every player within 384 blocks horizontally, including
        // spectators and creative players.
        for(Object player : (List<?>)Reflect.call(level, "m_6907_|players"))
            if(distanceSquared(player, x, z)<384*384)
                Reflect.call(player, "m_213846_|sendSystemMessage",
                        Reflect.staticCall("com.talvalor.ouvinte.Text", "tr", player,
                                reborn ? "infection.ouvinte.boss_return"
                                        : "infection.ouvinte.boss_born",
                                new Object[0]));
        return true;
    }

    /**
     * The first pass looks at valid players within 384 blocks horizontally. Only if none is found
     * does the second pass also accept creative players. Returns null when no one is within range.
     */
    private static Object nearestPlayer(Object level, Object origin) {
        Object best=null; double distance=384*384.0;
        for(Object player : (List<?>)Reflect.call(level, "m_6907_|players")) {
            if(!validPlayer(player)) continue;
            double d=distanceSquared(player, coordinate(origin, true)+.5,
                    coordinate(origin, false)+.5);
            if(d<distance) { best=player; distance=d; }
        }
        if(best!=null) return best;
        // best is still null here, so distance is still the starting 384 squared limit.
        for(Object player : (List<?>)Reflect.call(level, "m_6907_|players")) {
            if(!((Boolean)Reflect.call(player, "m_6084_|isAlive"))
                    || ((Boolean)Reflect.call(player, "m_5833_|isSpectator")))
                continue;
            double d=distanceSquared(player, coordinate(origin, true)+.5,
                    coordinate(origin, false)+.5);
            if(d<distance) { best=player; distance=d; }
        }
        return best;
    }

    /**
     * A valid player is alive and neither a spectator nor in creative mode.
     */
    private static boolean validPlayer(Object player) {
        return ((Boolean)Reflect.call(player, "m_6084_|isAlive"))
                && !((Boolean)Reflect.call(player, "m_5833_|isSpectator"))
                && !((Boolean)Reflect.call(player, "m_7500_|isCreative"));
    }

    /**
     * Only x and z count, so players above or below are measured by their horizontal offset alone.
     */
    private static double distanceSquared(Object entity, double x, double z) {
        double dx=number(entity, "m_20185_|getX")-x;
        double dz=number(entity, "m_20189_|getZ")-z;
        return dx*dx+dz*dz;
    }

    /**
     * The first pass looks for a room that is already clear near the player's height; the second
     * pass carves one at exactly the player's height. Returns null when both fail.
     */
    private static Object findBossSite(Object level, Object state,
                                       Object player) {
        int x0=(int)Math.floor(number(player, "m_20185_|getX"));
        int y=(int)Math.floor(number(player, "m_20186_|getY"));
        int z0=(int)Math.floor(number(player, "m_20189_|getZ"));
        Object look=Reflect.call(player, "m_20154_|getLookAngle");
        double aim=Math.atan2(((Number)Reflect.field(look, "f_82481_|z"))
                .doubleValue(), ((Number)Reflect.field(look, "f_82479_|x"))
                .doubleValue());
        // Twelve directions 30 degrees apart, first at 22 blocks for bands 0 to 11, then at 28
        // blocks for bands 12 to 23.
        for(int band=0; band<24; band++) {
            double angle=aim+(band%12)*Math.PI/6;
            double distance=22+(band/12)*6;
            int x=x0+(int)Math.round(Math.cos(angle)*distance);
            int z=z0+(int)Math.round(Math.sin(angle)*distance);
            // Heights are tried nearest first, alternating below and above, up to six blocks away.
            for(int dy : new int[]{0, -2, 2, -4, 4, -6, 6}) {
                Object p=Reflect.make("net.minecraft.core.BlockPos",
                        x, y+dy, z);
                if(clearBossRoom(level, p)) return p;
            }
        }
        // Without the modulo the angle passes 2π after band 11, which gives the same twelve
        // directions again at the longer distance; band 13, for example, points like band 1.
        for(int band=0; band<24; band++) {
            double angle=aim+band*Math.PI/6;
            double distance=22+(band/12)*6;
            int x=x0+(int)Math.round(Math.cos(angle)*distance);
            int z=z0+(int)Math.round(Math.sin(angle)*distance);
            Object p=Reflect.make("net.minecraft.core.BlockPos",
                    x, y, z);
            if(carveBossRoom(level, state, p)) return p;
        }
        return null;
    }

    /**
     * Only checks the world and changes nothing; no entity is exempt from the occupancy test.
     */
    private static boolean clearBossRoom(Object level, Object center) {
        return clearBossRoom(level, center, null);
    }

    /**
     * Every column of the 13 by 13 footprint needs an in-bounds, loaded, solid floor under the
     * center y and an in-bounds roof row 18 blocks above. The air box must then have no
     * collisions, no liquid and no entities except the ignored one.
     */
    private static boolean clearBossRoom(Object level, Object center,
                                         Object ignored) {
        int x=coordinate(center, true);
        int y=((Number)Reflect.call(center, "m_123342_|getY")).intValue();
        int z=coordinate(center, false);
        for(int dx=-MOTHER_ROOM_RADIUS; dx<=MOTHER_ROOM_RADIUS; dx++)
            for(int dz=-MOTHER_ROOM_RADIUS; dz<=MOTHER_ROOM_RADIUS; dz++) {
                Object floor=Reflect.make("net.minecraft.core.BlockPos",
                        x+dx, y-1, z+dz);
                Object roof=Reflect.make("net.minecraft.core.BlockPos",
                        x+dx, y+MOTHER_ROOM_HEIGHT-1, z+dz);
                // The chunk test comes before the floor's block state is read.
                if(!((Boolean)Reflect.call(level, "m_46739_|isInWorldBounds", floor))
                        || !((Boolean)Reflect.call(level, "m_46739_|isInWorldBounds", roof))
                        || !((Boolean)Reflect.call(level, "m_46805_|hasChunkAt", floor))
                        || !((Boolean)Reflect.call(Reflect.call(level,
                                "m_8055_|getBlockState", floor), "m_60804_|isSolidRender",
                                level, floor))) return false;
            }
        Object bounds=Reflect.make("net.minecraft.world.phys.AABB",
                x-5.3, (double)y, z-5.3,
                x+MOTHER_ROOM_RADIUS+.3, y+MOTHER_ROOM_HEIGHT-.5,
                z+MOTHER_ROOM_RADIUS+.3);
        return ((Boolean)Reflect.call(level, "m_45772_|noCollision", bounds))
                && !((Boolean)Reflect.call(level, "m_46855_|containsAnyLiquid",
                        bounds))
                && ((List<?>)Reflect.call(level, "m_45933_|getEntities",
                        ignored, bounds)).isEmpty();
    }

    /**
     * Prepares a room around the mother at most once every 200 ticks per mother. A room that is
     * already clear, or a successful carve, marks the arena finished for good.
     */
    public static void ensureMotherArena(Object level, Object state,
                                         Object mother) {
        if(!flag(state, "active") || flag(state, "paused")
                || !enabled(level)) return;
        long now=((Number)Reflect.call(level, "m_46467_|getGameTime")).longValue();
        // The timer is set before trying, so a failed try waits 200 ticks.
        if(now<ARENA_RETRY.getOrDefault(mother, Long.MIN_VALUE)) return;
        ARENA_RETRY.put(mother, now+200L);
        Object pos=Reflect.call(mother, "m_20183_|blockPosition");
        if(clearBossRoom(level, pos, mother)
                || carveBossRoom(level, state, pos, mother))
            ARENA_RETRY.put(mother, Long.MAX_VALUE);
    }

    /**
     * Searches from the player's position for a room the mother can use. Angles start from the
     * direction pointing from the player to the mother. Returns the chosen center, or null when no
     * probe works or the outbreak is inactive or paused.
     */
    public static Object findMotherBurrowSite(Object level, Object state,
                                              Object mother, Object player) {
        if(!flag(state, "active") || flag(state, "paused")
                || !enabled(level)) return null;
        int x=(int)Math.floor(number(player, "m_20185_|getX"));
        int y=(int)Math.floor(number(player, "m_20186_|getY"));
        int z=(int)Math.floor(number(player, "m_20189_|getZ"));
        double aim=Math.atan2(number(mother, "m_20189_|getZ")-z,
                number(mother, "m_20185_|getX")-x);
        // Each phase tries eight directions 45 degrees apart at 14 blocks, then at 18 blocks, all
        // at the player's height.
        for(int phase=0; phase<2; phase++)
            for(int band=0; band<16; band++) {
                double angle=aim+(band%8)*Math.PI/4;
                double distance=band<8 ? 14 : 18;
                Object c=Reflect.make("net.minecraft.core.BlockPos",
                        x+(int)Math.round(Math.cos(angle)*distance),
                        y,
                        z+(int)Math.round(Math.sin(angle)*distance));
                // Phase 0 needs a spot that is already clear and still carves it; phase 1 accepts
                // any spot that can be carved.
                if((phase==0 && !clearBossRoom(level, c, mother))
                        || !carveBossRoom(level, state, c, mother)) continue;
                ARENA_RETRY.put(mother, Long.MAX_VALUE);
                return c;
            }
        return null;
    }

    /**
     * Checks the block under the mother. Returns false when its chunk is not loaded.
     */
    public static boolean isFleshFloor(Object level, Object mother) {
        Object pos=Reflect.call(Reflect.call(mother, "m_20183_|blockPosition"),
                "m_7495_|below");
        if(!((Boolean)Reflect.call(level, "m_46805_|hasChunkAt", pos)))
            return false;
        Object block=Reflect.call(Reflect.call(level, "m_8055_|getBlockState",
                pos), "m_60734_|getBlock");
        Object key=Reflect.call(Reflect.stat(
                "net.minecraftforge.registries.ForgeRegistries",
                "BLOCKS"), "getKey", block);
        String path=String.valueOf(key);
        // The block's registry key must be in the ouvinte namespace and contain flesh, tissue,
        // sinew or membrane.
        return path.startsWith("ouvinte:")
                && (path.contains("flesh") || path.contains("tissue")
                || path.contains("sinew") || path.contains("membrane"));
    }

    /**
     * True when the room around the mother's block position is clear, ignoring the mother itself.
     */
    public static boolean canMotherEmerge(Object level, Object mother) {
        return clearBossRoom(level, Reflect.call(mother, "m_20183_|blockPosition"),
                mother);
    }

    /**
     * Carves with no entity exempt from the occupancy test.
     */
    private static boolean carveBossRoom(Object level, Object state,
                                         Object center) {
        return carveBossRoom(level, state, center, null);
    }

    /**
     * Carves the room as all or nothing: the bottom layer becomes tissue and the 19 layers above
     * become air. It refuses before touching anything if an entity other than the ignored one is
     * inside, or if any cell is not replaceable, is a vein or is the heart origin. A recording
     * failure rolls back every change already made.
     */
    private static boolean carveBossRoom(Object level, Object state,
                                         Object center, Object ignored) {
        int x=coordinate(center, true);
        int y=((Number)Reflect.call(center, "m_123342_|getY")).intValue();
        int z=coordinate(center, false);
        Object bounds=Reflect.make("net.minecraft.world.phys.AABB",
                x-(double)MOTHER_ROOM_RADIUS, y-1.0, z-(double)MOTHER_ROOM_RADIUS,
                x+MOTHER_ROOM_RADIUS+1.0, y+(double)MOTHER_ROOM_HEIGHT,
                z+MOTHER_ROOM_RADIUS+1.0);
        if(!((List<?>)Reflect.call(level, "m_45933_|getEntities",
                ignored, bounds)).isEmpty()) return false;
        Object air=Reflect.call(Reflect.stat("net.minecraft.world.level.block.Blocks",
                "f_50016_|AIR"), "m_49966_|defaultBlockState");
        Object tissue=contentState("TISSUE");
        // Insertion order puts all cells of one column together, bottom to top; the column order
        // also fixes the order of rollback.
        LinkedHashMap<Object, Object> target=new LinkedHashMap<>();
        @SuppressWarnings("unchecked") List<Object> veins=(List<Object>)
                Reflect.field(state, "veins");
        Object origin=Reflect.field(state, "origin");
        for(int dx=-MOTHER_ROOM_RADIUS; dx<=MOTHER_ROOM_RADIUS; dx++)
            for(int dz=-MOTHER_ROOM_RADIUS; dz<=MOTHER_ROOM_RADIUS; dz++)
                for(int dy=-1; dy<MOTHER_ROOM_HEIGHT; dy++) {
                    Object p=Reflect.make("net.minecraft.core.BlockPos",
                            x+dx, y+dy, z+dz);
                    // Any bad cell ends the plan here, before any block changes.
                    if(!replaceable(level, p) || veins.contains(p)
                            || p.equals(origin)) return false;
                    target.put(p, dy<0 ? tissue : air);
                }
        Map<Long, Object> edits=(Map<Long, Object>)Reflect.field(state, "edits");
        Map<Object, Object> before=new LinkedHashMap<>();
        Map<Long, Object> beforeEdits=new HashMap<>();
        @SuppressWarnings("unchecked") List<Object> frontier=(List<Object>)
                Reflect.field(state, "frontier");
        Set<Long> beforeFrontier=new HashSet<>();
        for(Map.Entry<Object, Object> entry : target.entrySet()) {
            Object pos=entry.getKey(), replacement=entry.getValue();
            Object original=Reflect.call(level, "m_8055_|getBlockState", pos);
            // Cells that already hold their target state are not recorded and are therefore never
            // rolled back.
            if(original.equals(replacement)) continue;
            long packed=((Number)Reflect.call(pos, "m_121878_|asLong"))
                    .longValue();
            // The earlier edit and frontier membership are saved before record can change them, so
            // a rollback can put them back exactly.
            Object beforeEdit=edits.get(packed);
            boolean wasFrontier=frontier.contains(packed);
            if((Boolean)Reflect.staticCall(INFECTION, "record", level, state,
                    pos, replacement)) {
                before.put(pos, original);
                beforeEdits.put(packed, beforeEdit);
                if(wasFrontier) beforeFrontier.add(packed);
                continue;
            }
            // The cell whose record just failed is not in before and is left as record left it.
            for(Map.Entry<Object, Object> restore : before.entrySet()) {
                Object restorePos=restore.getKey();
                long restorePacked=((Number)Reflect.call(restorePos, "m_121878_|asLong"))
                        .longValue();
                // A block is put back only if it still holds the carved state, so later changes at
                // that cell are left alone.
                if(Reflect.call(level, "m_8055_|getBlockState", restorePos)
                        .equals(target.get(restorePos)))
                    Reflect.call(level, "m_7731_|setBlock", restorePos,
                            restore.getValue(), 2);
                Object previousEdit=beforeEdits.get(restorePacked);
                if(previousEdit==null) edits.remove(restorePacked);
                else edits.put(restorePacked, previousEdit);
                // frontier is a list, so membership is checked first to avoid adding the same
                // position twice.
                if(beforeFrontier.contains(restorePacked)) {
                    if(!frontier.contains(restorePacked)) frontier.add(restorePacked);
                } else frontier.remove(Long.valueOf(restorePacked));
            }
            dirty(state);
            return false;
        }
        dirty(state);
        return true;
    }

    /**
     * Keeps every sealed vein, plans new veins around the origin until there are ten again, places
     * them, and then undoes the old unsealed veins. Returns true at once when the list is already
     * full. On failure, the new blocks placed so far are undone and the state keeps its old veins.
     */
    public static boolean migrate(Object level, Object state) {
        @SuppressWarnings("unchecked") List<Object> veins=(List<Object>)
                Reflect.field(state, "veins");
        compactLegacy(state);
        restoreRetired(level, state);
        // Compaction can shrink an oversized list to exactly ten, which also counts as done.
        if(veins.size()>=NODES) return true;

        Object origin=Reflect.field(state, "origin");
        int alreadySealed=((Number)Reflect.field(state, "sealed")).intValue();
        // Retained veins keep their order and move to the front. For example, seven veins with
        // sealed bits 0b101 keep veins 0 and 2, which become indexes 0 and 1.
        List<Object> retained=new ArrayList<>();
        for(int i=0; i<veins.size(); i++)
            if((alreadySealed&(1<<i))!=0) retained.add(veins.get(i));

        Object id=Reflect.field(state, "outbreak");
        // The angle comes from the low 16 bits of the outbreak id's hash scaled to 0 to 2π, so one
        // outbreak always replans in the same direction; a value of 16384 gives π/2. A missing id
        // uses 0.
        double aim=id==null ? 0 : (id.hashCode()&0xffff)*Math.PI*2/65536.0;
        List<Object> planned=plan(level, origin, retained, aim);
        if(planned==null) return false;
        Object vein=Reflect.call(Reflect.call(Reflect.stat(
                "com.talvalor.ouvinte.infection.InfectionContent", "VEIN"),
                "get"), "m_49966_|defaultBlockState");
        @SuppressWarnings("unchecked") Map<Long, Object> edits=
                (Map<Long, Object>)Reflect.field(state, "edits");
        List<Object> added=new ArrayList<>();
        // Only the newly planned positions are placed; retained veins already stand in the world.
        for(int i=retained.size(); i<planned.size(); i++) {
            Object pos=planned.get(i);
            if(!((Boolean)Reflect.staticCall(INFECTION, "record",
                    level, state, pos, vein))) {
                for(Object p : added) restore(level, state, p);
                return false;
            }
            added.add(pos);
        }

        // Old unsealed veins are undone only after every new vein is in place, so a failure above
        // leaves them standing. Each chunk is fetched before its block is restored.
        for(int i=0; i<veins.size(); i++)
            if((alreadySealed&(1<<i))==0) {
                load(level, veins.get(i));
                restore(level, state, veins.get(i));
            }
        // The new mask sets one low bit per retained vein, matching their place at the front of
        // the list.
        veins.clear(); veins.addAll(planned);
        set(state, "sealed", maskFor(retained.size()));
        seedGround(level, state, added);
        // Vein indexes have shifted, so every player's channel is cancelled.
        for(Object player : (List<?>)Reflect.call(level, "m_6907_|players"))
            Reflect.staticCall(INFECTION, "cancelChannel", player);
        dirty(state);
        return true;
    }

    /**
     * Counts set bits among the low min(15, vein count) bits, capped at ten. With three veins and
     * sealed = 0b11111, only the three low bits count, giving 3.
     */
    public static int sealedCount(Object state) {
        int removed=Math.min(15,
                ((List<?>)Reflect.field(state, "veins")).size());
        int old=((Number)Reflect.field(state, "sealed")).intValue()
                & ((1<<removed)-1);
        return Math.min(NODES, Integer.bitCount(old));
    }

    /**
     * True only when all ten veins count as sealed.
     */
    public static boolean allSealed(Object state) {
        return sealedCount(state)>=NODES;
    }

    /**
     * Reads the saved packed positions. An empty array leaves RETIRED unchanged and does not
     * remove an existing entry. The compaction that follows may retire more veins.
     */
    public static void loadRetired(Object state, Object tag) {
        Set<Long> retired=new LinkedHashSet<>();
        for(long pos : (long[])Reflect.call(tag, "m_128467_|getLongArray",
                RETIRED_TAG)) retired.add(pos);
        if(!retired.isEmpty()) RETIRED.put(state, retired);
        compactLegacy(state);
    }

    /**
     * Always writes the array, empty when the state has nothing retired.
     */
    public static void saveRetired(Object state, Object tag) {
        Set<Long> retired=RETIRED.getOrDefault(state, Set.of());
        long[] values=new long[retired.size()];
        int i=0;
        for(long pos : retired) values[i++]=pos;
        Reflect.call(tag, "m_128388_|putLongArray", RETIRED_TAG, values);
    }

    /**
     * Shrinks a vein list longer than ten. It keeps sealed veins found among the first 15, up to
     * ten, fills the list with unsealed veins in index order, retires the rest, and rewrites the
     * mask so the kept sealed veins are the low bits.
     */
    private static void compactLegacy(Object state) {
        @SuppressWarnings("unchecked") List<Object> veins=(List<Object>)
                Reflect.field(state, "veins");
        // Lists of ten or fewer veins are left unchanged.
        if(veins.size()<=NODES) return;
        int old=((Number)Reflect.field(state, "sealed")).intValue();
        List<Object> sealed=new ArrayList<>();
        Set<Integer> kept=new HashSet<>();
        // Example: twelve veins with bits 1 and 4 set keep v1 and v4 first. The fill then adds v0,
        // v2, v3 and v5 to v9, v10 and v11 are retired, and the mask becomes 0b11.
        for(int i=0; i<Math.min(15, veins.size()) && sealed.size()<NODES; i++)
            if((old&(1<<i))!=0) { sealed.add(veins.get(i)); kept.add(i); }
        int sealedKept=sealed.size();
        for(int i=0; i<veins.size() && sealed.size()<NODES; i++)
            if(kept.add(i)) sealed.add(veins.get(i));
        // Retired positions are stored packed, so they survive the clearing of the list.
        Set<Long> retired=RETIRED.computeIfAbsent(state, ignored -> new LinkedHashSet<>());
        for(int i=0; i<veins.size(); i++)
            if(!kept.contains(i)) retired.add(((Number)Reflect.call(veins.get(i),
                    "m_121878_|asLong")).longValue());
        veins.clear(); veins.addAll(sealed);
        set(state, "sealed", maskFor(sealedKept));
        dirty(state);
    }

    /**
     * Undoes retired positions whose chunks are loaded. Positions with no edit left are dropped at
     * once; a position whose restore fails, or whose chunk is unloaded, stays for a later call.
     */
    private static void restoreRetired(Object level, Object state) {
        Set<Long> retired=RETIRED.get(state);
        if(retired==null) return;
        Map<Long, Object> edits=(Map<Long, Object>)Reflect.field(state, "edits");
        for(Iterator<Long> iterator=retired.iterator(); iterator.hasNext();) {
            long packed=iterator.next();
            // No edit means there is nothing to undo, and the change to the set still has to be
            // saved.
            if(!edits.containsKey(packed)) { iterator.remove(); dirty(state); continue; }
            Object pos=Reflect.staticCall("net.minecraft.core.BlockPos",
                    "m_122022_|of", packed);
            if(!((Boolean)Reflect.call(level, "m_46805_|hasChunkAt", pos))) continue;
            if(restore(level, state, pos)) iterator.remove();
        }
        if(retired.isEmpty()) RETIRED.remove(state);
    }

    /**
     * Returns true when there was no edit or the edit is now forgotten. The block is reverted only
     * if it still holds the placed state and has no block entity; otherwise the edit is dropped
     * and the block stays. Returns false only when the revert itself fails, which keeps the edit.
     */
    private static boolean restore(Object level, Object state, Object pos) {
        Map<Long, Object> edits=(Map<Long, Object>)Reflect.field(state, "edits");
        long packed=((Number)Reflect.call(pos, "m_121878_|asLong")).longValue();
        Object edit=edits.get(packed);
        if(edit==null) return true;
        if(Reflect.call(level, "m_8055_|getBlockState", pos)
                .equals(Reflect.call(edit, "placed"))
                && Reflect.call(level, "m_7702_|getBlockEntity", pos)==null) {
            if(!((Boolean)Reflect.call(level, "m_7731_|setBlock", pos,
                    Reflect.call(edit, "original"), 2))) return false;
        }
        edits.remove(packed);
        ((List<?>)Reflect.field(state, "frontier")).remove(Long.valueOf(packed));
        dirty(state);
        return true;
    }

    /**
     * Lays tissue under each newly placed vein where the controller allows it and records it, then
     * adds the floor to the frontier.
     */
    private static void seedGround(Object level, Object state,
                                   List<Object> veins) {
        Object tissue=Reflect.call(Reflect.call(Reflect.stat(
                "com.talvalor.ouvinte.infection.InfectionContent", "TISSUE"),
                "get"), "m_49966_|defaultBlockState");
        @SuppressWarnings("unchecked") List<Object> frontier=
                (List<Object>)Reflect.field(state, "frontier");
        for(Object vein : veins) {
            Object floor=Reflect.call(vein, "m_7495_|below");
            if(((Boolean)Reflect.staticCall(INFECTION, "eligible",
                    level, floor))
                    && ((Boolean)Reflect.staticCall(INFECTION, "record",
                    level, state, floor, tissue)))
                frontier.add(((Number)Reflect.call(floor, "m_121878_|asLong"))
                        .longValue());
        }
    }

    /**
     * Each ring of six candidate slots adds at most one vein, its first separated slot with a
     * usable site, searched at the origin's height. Ten rings therefore leave no slack: with r
     * veins retained, 10 − r rings must succeed. Returns null unless the list reaches exactly ten.
     */
    private static List<Object> plan(Object level, Object origin,
                                     List<Object> retained, double aim) {
        List<Object> veins=new ArrayList<>(retained);
        int ox=coordinate(origin, true), oz=coordinate(origin, false);
        int attempts=0;
        for(int ring=0; ring<10 && veins.size()<NODES; ring++)
            for(int slot=0; slot<6; slot++) {
                int[] xz=candidate(ox, oz, ring, slot, aim);
                if(!separated(xz[0], xz[1], veins)) continue;
                attempts++;
                Object site=objectiveSite(level, xz[0],
                        ((Number)Reflect.call(origin, "m_123342_|getY"))
                                .intValue(), xz[1], true);
                if(site!=null) { veins.add(site); break; }
            }
        return veins.size()==NODES ? veins : null;
    }

    /**
     * Returns the x and z of a candidate snapped to the center of its 16 by 16 chunk.
     */
    public static int[] candidate(int ox, int oz, int ring, int slot,
                                  double aim) {
        int bandIndex=ring/5;
        // Rings 0 to 4 form band 0 and rings 5 to 9 form band 1, which is turned a further 0.27
        // radians. Each band has five directions 72 degrees apart. slot%3 nudges the angle by
        // −0.12, 0 or +0.12 radians.
        double angle=aim+(ring%5)*Math.PI*2/5+bandIndex*.27
                +(slot%3-1)*.12;
        // Distance is 96 blocks in band 0 and 176 in band 1, plus 16 for slots 3 to 5.
        double distance=96+80*bandIndex+(slot/3)*16;
        int x=ox+(int)Math.round(Math.cos(angle)*distance);
        int z=oz+(int)Math.round(Math.sin(angle)*distance);
        // floorDiv snaps negative values toward minus infinity. For example, origin (0, 0), aim 0,
        // ring 0, slot 4 gives x 112 and z 0, which snap to (120, 8); x = −5 would snap to −8.
        return new int[]{Math.floorDiv(x, 16)*16+8,
                Math.floorDiv(z, 16)*16+8};
    }

    /**
     * Sets the lowest sealed bits, so maskFor(3) is 0b111 = 7. Negative counts give 0, and ten or
     * more give MASK.
     */
    public static int maskFor(int sealed) {
        return sealed<=0 ? 0 : sealed>=NODES ? MASK : (1<<sealed)-1;
    }

    /**
     * The arithmetic is done in long, so very large coordinate gaps cannot overflow the squared
     * distance.
     */
    public static boolean farEnough(int ax, int az, int bx, int bz) {
        long dx=(long)ax-bx, dz=(long)az-bz;
        return dx*dx+dz*dz>= (long)MIN_SEPARATION*MIN_SEPARATION;
    }

    /**
     * True when the point is at least MIN_SEPARATION from every vein in the list, including an
     * empty list.
     */
    private static boolean separated(int x, int z, List<Object> veins) {
        for(Object vein : veins)
            if(!farEnough(x, z, coordinate(vein, true),
                    coordinate(vein, false))) return false;
        return true;
    }

    /**
     * Compares the level's dimension key with the overworld key.
     */
    public static boolean isOverworld(Object level) {
        return Reflect.call(level, "m_46472_|dimension").equals(
                Reflect.stat("net.minecraft.world.level.Level",
                        "f_46428_|OVERWORLD"));
    }

    /**
     * Does nothing when the infection config is off. The pending flag stays set until tryStart
     * succeeds or finds an outbreak already running or cleaning.
     */
    public static void afterEscape(Object player) {
        if(!((Boolean)Reflect.call(Reflect.stat(
                "com.talvalor.ouvinte.expansion.ExpansionConfig", "INFECTION"),
                "get"))) return;
        Reflect.call(data(player), "m_128379_|putBoolean",
                "infectionPending", true);
        // Any false from tryStart, including a retry delay, sends the pending message.
        if(!tryStart(player))
            Reflect.call(player, "m_213846_|sendSystemMessage",
                    Reflect.staticCall("com.talvalor.ouvinte.Text", "tr",
                            player, "infection.ouvinte.pending", new Object[0]));
    }

    /**
     * Places the heart and ten veins as one transaction and then resets the state for a new
     * outbreak. Each site needs a 3 by 3, two-high pocket that is replaceable and free of
     * entities, with tissue under it where possible. Any record failure undoes what was applied,
     * in reverse order, and returns false.
     */
    public static boolean startAt(Object level, Object heartPos,
                                   List<?> vineSites) {
        Object state=Reflect.staticCall(STATE, "get", level);
        // Starting requires no running or cleaning outbreak and exactly ten vein sites.
        if(!enabled(level) || flag(state, "active") || flag(state, "cleaning")
                || vineSites.size()!=NODES) return false;
        Set<Object> occupied=new HashSet<>(vineSites);
        occupied.add(heartPos);
        // Ten veins plus the heart must give eleven distinct positions; any duplicate fails here.
        if(occupied.size()!=NODES+1) return false;
        LinkedHashMap<Object, Object> target=new LinkedHashMap<>();
        Object air=Reflect.call(Reflect.stat(
                "net.minecraft.world.level.block.Blocks", "f_50016_|AIR"),
                "m_49966_|defaultBlockState");
        Object tissue=contentState("TISSUE");
        List<Object> sites=new ArrayList<>(vineSites);
        sites.add(heartPos);
        for(Object site : sites) {
            // Each site's chunk is fetched before its blocks are checked.
            load(level, site);
            for(int dx=-1; dx<=1; dx++)
                for(int dz=-1; dz<=1; dz++)
                    for(int dy=0; dy<2; dy++) {
                Object point=Reflect.call(site, "m_7918_|offset",
                        dx, dy, dz);
                // One bad cell aborts the start before any block changes.
                if(!replaceable(level, point) || occupied(level, point)) return false;
                target.put(point, air);
            }
            Object floor=Reflect.call(site, "m_7495_|below");
            if(replaceable(level, floor) && !occupied(level, floor))
                target.put(floor, tissue);
        }
        // put overwrites the air entry at the heart's position while keeping that entry's original
        // place in the iteration order; the vein entries do the same.
        target.put(heartPos, contentState("HEART"));
        for(Object vein : vineSites) target.put(vein, contentState("VEIN"));
        // Any edits left over from before block a new start, even after the whole plan has been
        // built.
        if(!((Map<?, ?>)Reflect.field(state, "edits")).isEmpty()) return false;
        List<Object> applied=new ArrayList<>();
        for(Map.Entry<Object, Object> entry : target.entrySet()) {
            Object pos=entry.getKey(), value=entry.getValue();
            if(Reflect.call(level, "m_8055_|getBlockState", pos).equals(value)) continue;
            if(!((Boolean)Reflect.staticCall(INFECTION, "record",
                    level, state, pos, value))) {
                // Undoing in reverse order restores the latest changes first.
                Collections.reverse(applied);
                for(Object p : applied) restore(level, state, p);
                return false;
            }
            applied.add(pos);
        }
        set(state, "active", true); set(state, "cleaning", false);
        set(state, "paused", false); set(state, "bossBorn", false);
        set(state, "won", false); set(state, "outbreak", UUID.randomUUID());
        set(state, "boss", null); set(state, "bossHealth", -1f);
        // A new outbreak drops positions retired from the previous one without restoring them.
        RETIRED.remove(state);
        set(state, "origin", Reflect.call(heartPos, "m_7949_|immutable"));
        set(state, "bossPosition", heartPos);
        set(state, "sealed", 0); set(state, "age", 0);
        set(state, "stage", -1); set(state, "spreadCursor", 0);
        set(state, "cleanupCursor", 0); set(state, "recoverySeconds", 0);
        ((Set<?>)Reflect.field(state, "informed")).clear();
        @SuppressWarnings("unchecked") List<Object> veins=(List<Object>)
                Reflect.field(state, "veins");
        veins.clear(); veins.addAll(vineSites);
        @SuppressWarnings("unchecked") List<Object> front=(List<Object>)
                Reflect.field(state, "frontier");
        front.clear();
        // The starting frontier sits around each site: two blocks out along x, z and up, but only
        // one block down, which is the floor cell. Cells that already hold tissue join without a
        // new record.
        for(Object site : sites)
            for(int[] direction : DIRECTIONS) {
                // Down gives an offset of (0, −1, 0) and up gives (0, 2, 0).
                Object point=Reflect.call(site, "m_7918_|offset",
                        direction[0]*2, direction[1]<0 ? -1 : direction[1]*2,
                        direction[2]*2);
                if(!replaceable(level, point) || occupied(level, point)) continue;
                if(!Reflect.call(level, "m_8055_|getBlockState", point).equals(tissue)
                        && !((Boolean)Reflect.staticCall(INFECTION, "record",
                                level, state, point, tissue))) continue;
                front.add(((Number)Reflect.call(point, "m_121878_|asLong")).longValue());
            }
        dirty(state);
        return true;
    }

    /**
     * The six unit steps along x, y and z used to seed the frontier.
     */
    private static final int[][] DIRECTIONS={{1,0,0},{-1,0,0},{0,1,0},
            {0,-1,0},{0,0,1},{0,0,-1}};

    /**
     * Looks up a named content entry and returns its block's default state.
     */
    private static Object contentState(String name) {
        return Reflect.call(Reflect.call(Reflect.stat(
                "com.talvalor.ouvinte.infection.InfectionContent", name), "get"),
                "m_49966_|defaultBlockState");
    }

    /**
     * Counts every entity; none is exempt.
     */
    private static boolean occupied(Object level, Object pos) {
        return occupied(level, pos, null);
    }
    /**
     * True when any entity other than the ignored one overlaps the one-block box at pos.
     */
    private static boolean occupied(Object level, Object pos, Object ignored) {
        Object area=Reflect.make("net.minecraft.world.phys.AABB", pos);
        return !((List<?>)Reflect.call(level, "m_45933_|getEntities",
                ignored, area)).isEmpty();
    }
    /**
     * Replaceability is decided by the unbounded infection helper.
     */
    private static boolean replaceable(Object level, Object pos) {
        return UnboundedInfection.replaceable(level, pos);
    }

    /**
     * Searches the column at x and z for a height where a 3 by 3 footprint, two blocks tall, is
     * replaceable and free of entities. Returns the first such position or null. With force, the
     * chunk is fetched before the scan.
     */
    private static Object objectiveSite(Object level, int x, int y,
                                        int z, boolean force) {
        int min=((Number)Reflect.call(level,
                "m_141937_|getMinBuildHeight")).intValue()+2;
        int max=((Number)Reflect.call(level,
                "m_151558_|getMaxBuildHeight")).intValue()-3;
        // The search center is clamped to two blocks above the minimum build height and three
        // below the maximum.
        int center=Math.max(min, Math.min(max, y));
        Object point=Reflect.make("net.minecraft.core.BlockPos",
                x, center, z);
        if(force) load(level, point);
        // Offsets 0 to 64 cover the center and every height up to 32 blocks below and above it.
        for(int offset=0; offset<=64; offset++) {
            // Heights alternate starting at the center: offset 0 gives the center, 1 gives one
            // below, 2 one above, 3 two below, and 64 thirty-two above.
            int vertical=center+(offset%2==0
                    ? offset/2 : -(offset+1)/2);
            if(vertical<min || vertical>max) continue;
            Object here=Reflect.make("net.minecraft.core.BlockPos",
                    x, vertical, z);
            boolean roomy=true;
            for(int dx=-1; dx<=1 && roomy; dx++)
                for(int dz=-1; dz<=1 && roomy; dz++)
                    for(int dy=0; dy<2; dy++) {
                Object open=Reflect.call(here, "m_7918_|offset",
                        dx, dy, dz);
                if(!replaceable(level, open) || occupied(level, open))
                { roomy=false; break; }
            }
            // roomy stays true only when all 18 cells passed.
            if(roomy) return here;
        }
        return null;
    }

    /**
     * Fetches the chunk containing pos so that later block reads there work on a loaded chunk; the
     * result is discarded.
     */
    private static void load(Object level, Object pos) {
        Reflect.call(level, "m_46745_|m_46865_|getChunkAt|getChunk", pos);
    }
    /**
     * Requires both the infection config entry and the mob-griefing game rule to be true.
     */
    private static boolean enabled(Object level) {
        if(!((Boolean)Reflect.call(Reflect.stat(
                "com.talvalor.ouvinte.expansion.ExpansionConfig", "INFECTION"),
                "get"))) return false;
        // With mob griefing off, every start, migration, spawn and arena call backs out.
        return ((Boolean)Reflect.call(Reflect.call(level,
                "m_46469_|getGameRules"), "m_46207_|getBoolean",
                Reflect.stat("net.minecraft.world.level.GameRules",
                        "f_46132_|RULE_MOBGRIEFING")));
    }
    /**
     * The tag that holds the player's pending flag comes from the director class.
     */
    private static Object data(Object player) {
        return Reflect.staticCall("com.talvalor.ouvinte.Director", "data", player);
    }
    /**
     * Reads a Boolean field from the state and unboxes it.
     */
    private static boolean flag(Object state, String name) {
        return ((Boolean)Reflect.field(state, name)).booleanValue();
    }
    /**
     * Picks the x or z block coordinate of a position.
     */
    private static int coordinate(Object pos, boolean x) {
        return ((Number)Reflect.call(pos, x ? "m_123341_|getX"
                : "m_123343_|getZ")).intValue();
    }
    private static double number(Object target, String method) {
        return ((Number)Reflect.call(target, method)).doubleValue();
    }
    private static void dirty(Object state) {
        Reflect.call(state, "m_77762_|setDirty");
    }
    /**
     * getField finds only public fields. A reflective failure is wrapped through the reflection
     * helper's fail method and thrown.
     */
    private static void set(Object target, String field, Object value) {
        try {
            target.getClass().getField(field).set(target, value);
        } catch(ReflectiveOperationException exception) {
            throw Reflect.fail(field, exception);
        }
    }

    /**
     * The class holds only static helpers and cannot be instantiated.
     */
    private ContainmentProgression() {}
}
