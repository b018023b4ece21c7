/*
 * Runs a server-driven boss encounter at castle sites: it summons or restores a ghost knight,
 * drives its attack state machine each tick, shields it with phase crystals, plays a timed death,
 * and blocks terrain changes and teleports inside the arena. Lasting encounter state lives in one
 * compound tag per level, fetched from the server's command storage under "ouvinte:castle_boss56"
 * and keyed by "<x>_<z>/" prefixes. Per-entity combat state, boss bars and pending death sources
 * sit in weak maps and are rebuilt on demand. Entry points are called from outside (playerTick,
 * tick, damage and crystal hooks, deathTick, died, event handlers), and remember copies boss state
 * into the ledger so summon can restore it. A managed boss whose UUID differs from the ledger's
 * Id, or whose site is won, is discarded by authoritative.
 */
package com.talvalor.ouvinte.flesh;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

public final class CastleBoss56 {
    public static final String TAG = "castleBoss56";
    /**
     * State codes shared by tick's switch and the client getters; each WARN_ state runs before its
     * attack, while TRANSFORM_TICKS and DEATH_TICKS are durations in ticks that share this
     * declaration.
     */
    public static final int IDLE = 0, WARN_LANCE = 1, LANCE = 2, WARN_WAVE = 3, WAVE = 4, WARN_DIVE = 5, DIVE = 6, TRANSFORM = 7, DEATH = 8, TRANSFORM_TICKS = 70, DEATH_TICKS = 120;
    /**
     * Upper bound when a saved health value is restored in summon; with phaseFloor's 900 and 450
     * it splits into three bands of 450.
     */
    public static final float HEALTH = 1_350F;
    /**
     * One Ledger per level object; levelUnload also removes the entry explicitly.
     */
    private static final Map<Object, Ledger> LEDGERS = new WeakHashMap<>();
    /**
     * Combat state that is not persisted, apart from cycle, which sync mirrors into entity data.
     */
    private static final Map<Object, Fight> FIGHTS = new WeakHashMap<>();
    private static final Map<Object, Bar> BARS = new WeakHashMap<>();
    /**
     * Damage source handed to beginDeath, held until deathTick finishes the 120-tick animation and
     * passes it to castleFinalDeath56.
     */
    private static final Map<Object, Object> SOURCES = new WeakHashMap<>();

    /**
     * storage and nbt are looked up lazily by ledger(). service holds the last tick on which
     * playerTick scanned this level. missing maps a ledger key to the first tick an expected
     * entity was seen absent, used as a grace timer: 200 ticks for the boss and 100 for crystals.
     */
    private static final class Ledger { Object storage; Object nbt; long service = Long.MIN_VALUE; final Map<String, Long> missing = new HashMap<>(); }
    /**
     * begin resets clock, and tick's switch reads state. cycle picks the next attack. chain counts
     * the lances left in a volley. ax/az is the locked lance direction as a unit vector, and tx/tz
     * the dive target. hits maps a player UUID to the tick from which that player can be hit
     * again.
     */
    private static final class Fight { int state; int clock; int cycle; int chain; double ax; double az; double tx; double tz; final Map<UUID, Long> hits = new HashMap<>(); }
    /**
     * Each boss gets one server boss event, white with six notches. tracked holds the player
     * objects the entity tracker reported. shown holds those actually added to the event, so a
     * player sees the bar only while tracked and inside the arena.
     */
    private static final class Bar { final Object event; final Map<UUID, Object> tracked = new HashMap<>(); final Map<UUID, Object> shown = new HashMap<>(); Bar() { event = Reflect.make("net.minecraft.server.level.ServerBossEvent", Reflect.staticCall("net.minecraft.network.chat.Component", "m_237115_|translatable", "entity.ouvinte.ghost_knight56"), Reflect.stat("net.minecraft.world.BossEvent$BossBarColor", "WHITE"), Reflect.stat("net.minecraft.world.BossEvent$BossBarOverlay", "NOTCHED_6")); } }

    /**
     * Picks a method by return-type name and argument fit rather than by method name, invoking the
     * first match in getMethods order; "void" selects the storage's setter. It throws when nothing
     * fits.
     */
    private static Object typed(Object target, String typeName, Object... args) { for (Method method : target.getClass().getMethods()) if (method.getReturnType().getName().equals(typeName) && Reflect.fits(method.getParameterTypes(), args)) try { return method.invoke(target, args); } catch (ReflectiveOperationException e) { throw Reflect.fail("castle encounter storage", e); } throw new IllegalStateException("Missing native storage " + typeName); }
    /**
     * Creates the level entry once and loads the compound from the server's command storage on
     * first use. Later puts edit data.nbt, and save writes that same object back under the same
     * id.
     */
    private static Ledger ledger(Object level) { Ledger data = LEDGERS.computeIfAbsent(level, ignored -> new Ledger()); if (data.nbt == null) { data.storage = typed(Reflect.call(level, "m_7654_|getServer"), "net.minecraft.world.level.storage.CommandStorage"); data.nbt = typed(data.storage, "net.minecraft.nbt.CompoundTag", Reflect.resource("ouvinte:castle_boss56")); } return data; }
    private static void save(Ledger data) { typed(data.storage, "void", Reflect.resource("ouvinte:castle_boss56"), data.nbt); }
    /**
     * Only x and z form the key, so site {100, 64, -200} gives "100_-200"; y plays no part.
     */
    public static String key(int[] site) { return site[0] + "_" + site[2]; }
    private static String key(Object boss) { return CastleEntities56.string(CastleEntities56.data(boss), "castleBoss56Site"); }
    private static String prefix(Object boss) { return key(boss) + "/"; }
    private static int[] site(Object boss) { Object data = CastleEntities56.data(boss); return new int[] { CastleEntities56.integer(data, "castleBoss56OriginX"), CastleEntities56.integer(data, "castleBoss56OriginY"), CastleEntities56.integer(data, "castleBoss56OriginZ") }; }
    /**
     * hx, hy and hz give the arena's home point from the stored origin. For example, origin (10,
     * 64, 0) gives (10.5, 65, -62.5).
     */
    private static double hx(Object boss) { return CastleEntities56.integer(CastleEntities56.data(boss), "castleBoss56OriginX") + .5D; }
    private static double hy(Object boss) { return CastleEntities56.integer(CastleEntities56.data(boss), "castleBoss56OriginY") + 1D; }
    private static double hz(Object boss) { return CastleEntities56.integer(CastleEntities56.data(boss), "castleBoss56OriginZ") - 62.5D; }
    /**
     * Phase is clamped to 1..3, then 2 is added, giving 3, 4 or 5 crystals.
     */
    public static int crystalCount(int phase) { return Math.max(1, Math.min(3, phase)) + 2; }
    /**
     * A bitmask with one bit per crystal slot; phase 2 has 4 crystals, so the mask is 0b1111 = 15.
     * The shield drops only when the Broken mask equals this value.
     */
    public static int completeMask(int phase) { return (1 << crystalCount(phase)) - 1; }
    public static float phaseFloor(int phase) { return phase == 1 ? 900F : phase == 2 ? 450F : 0F; }
    /**
     * Non-finite or non-positive amounts become 0. Phase 3 is uncapped. Otherwise damage stops at
     * the phase floor: health 950 in phase 1 with amount 80 gives min(80, 50) = 50, landing
     * exactly on 900.
     */
    public static float clampDamage(float health, int phase, float amount) { return !Float.isFinite(amount) || amount <= 0F ? 0F : phase >= 3 ? amount : Math.min(amount, Math.max(0F, health - phaseFloor(phase))); }
    /**
     * The server reads the entity's stored phase, while the client uses getCastlePhase56. The
     * result is clamped to 1..3, so a missing value of 0 reads as phase 1.
     */
    public static int phase(Object boss) { int phase = CastleEntities56.integer(CastleEntities56.data(boss), "castleBoss56Phase"); if (CastleEntities56.client(CastleEntities56.level(boss))) phase = ((Number) Reflect.call(boss, "getCastlePhase56")).intValue(); return Math.max(1, Math.min(3, phase)); }
    /**
     * True from either the persisted Dying flag or the synced DEATH state, so the check works on
     * both sides.
     */
    public static boolean dying(Object boss) { return CastleEntities56.knight(boss) && (CastleEntities56.bool(CastleEntities56.data(boss), "castleBoss56Dying") || ((Number) Reflect.call(boss, "getCastleState56")).intValue() == DEATH); }
    public static boolean won(Object level, int[] site) { return CastleEntities56.bool(ledger(level).nbt, key(site) + "/Won"); }

    /**
     * Unmanaged bosses always pass. A managed one is discarded and rejected when its site is
     * already won or its UUID is not the ledger's Id, which keeps a stale duplicate from acting.
     */
    public static boolean authoritative(Object boss) {
        if (!CastleEntities56.bool(CastleEntities56.data(boss), "castleBoss56Managed")) return true;
        Object nbt = ledger(CastleEntities56.level(boss)).nbt; String base = prefix(boss);
        if (CastleEntities56.bool(nbt, base + "Won") || !CastleEntities56.uuid(boss).toString().equals(CastleEntities56.string(nbt, base + "Id"))) { Reflect.call(boss, "m_146870_|discard"); return false; }
        return true;
    }

    /**
     * Copies a managed boss's position, health, phase, crystal mask, death progress and transition
     * into the ledger, then saves, so summon can rebuild the boss after it unloads or vanishes.
     */
    public static void remember(Object boss) {
        if (!CastleEntities56.knight(boss) || CastleEntities56.client(CastleEntities56.level(boss)) || !CastleEntities56.bool(CastleEntities56.data(boss), "castleBoss56Managed")) return;
        Ledger data = ledger(CastleEntities56.level(boss)); String base = prefix(boss);
        // Only the boss the ledger names may write, so a duplicate cannot overwrite the real
        // record.
        if (!CastleEntities56.uuid(boss).toString().equals(CastleEntities56.string(data.nbt, base + "Id"))) return;
        CastleEntities56.put(data.nbt, base + "X", CastleEntities56.coord(boss, 0)); CastleEntities56.put(data.nbt, base + "Y", CastleEntities56.coord(boss, 1)); CastleEntities56.put(data.nbt, base + "Z", CastleEntities56.coord(boss, 2));
        CastleEntities56.put(data.nbt, base + "Health", ((Number) Reflect.call(boss, "m_21223_|getHealth")).doubleValue()); CastleEntities56.put(data.nbt, base + "Phase", phase(boss));
        CastleEntities56.put(data.nbt, base + "Broken", CastleEntities56.integer(CastleEntities56.data(boss), "castleBoss56Broken")); CastleEntities56.put(data.nbt, base + "Dying", dying(boss));
        CastleEntities56.put(data.nbt, base + "DeathAge", CastleEntities56.integer(CastleEntities56.data(boss), "castleBoss56DeathAge"));
        CastleEntities56.put(data.nbt, base + "Transition", CastleEntities56.integer(CastleEntities56.data(boss), "castleBoss56Transition"));
        CastleEntities56.put(data.nbt, base + "OriginY", CastleEntities56.integer(CastleEntities56.data(boss), "castleBoss56OriginY")); save(data);
    }

    /**
     * Marks the entity as managed and stores the site key and full origin; hx/hy/hz, site and
     * prefix all read these values later.
     */
    private static void bind(Object boss, int[] site) { Object data = CastleEntities56.data(boss); CastleEntities56.put(data, "castleBoss56Managed", true); CastleEntities56.put(data, "castleBoss56Site", key(site)); CastleEntities56.put(data, "castleBoss56OriginX", site[0]); CastleEntities56.put(data, "castleBoss56OriginY", site[1]); CastleEntities56.put(data, "castleBoss56OriginZ", site[2]); }
    /**
     * Floors the coordinates into a BlockPos and asks the level whether that chunk is loaded.
     */
    private static boolean loaded(Object level, double x, double y, double z) { return Boolean.TRUE.equals(Reflect.call(level, "m_46805_|hasChunkAt", Reflect.make("net.minecraft.core.BlockPos", (int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)))); }

    /**
     * Returns the live boss for a site, spawns or restores one, or returns null when that is not
     * possible yet; callers retry on later ticks.
     */
    private static Object summon(Object level, int[] site) {
        if (CastleEntities56.client(level) || !CastleEntities56.overworld(level) || !CastleWorld56.ready(level, site) || won(level, site)) return null;
        // An empty saved Id means no boss was ever recorded for this site.
        Ledger data = ledger(level); String base = key(site) + "/"; String saved = CastleEntities56.string(data.nbt, base + "Id"); Object existing = CastleEntities56.find(level, saved);
        // Finding the boss clears any running grace timer.
        if (existing != null) { data.missing.remove(base); return existing; }
        boolean hadIdentity = !saved.isEmpty(); boolean wasDying = hadIdentity && CastleEntities56.bool(data.nbt, base + "Dying");
        if (hadIdentity) {
            double x = CastleEntities56.decimal(data.nbt, base + "X"), z = CastleEntities56.decimal(data.nbt, base + "Z");
            // A boss whose last saved position lies in an unloaded chunk may just be unloaded, not
            // lost, so nothing is spawned.
            if (!loaded(level, x, site[1] + 1, z)) return null;
            // The first absent call only records the tick. Respawn happens once 200 ticks have
            // passed: missing first at 1000, the first call at time 1200 or later continues.
            Long firstMissing = data.missing.putIfAbsent(base, CastleEntities56.time(level));
            if (firstMissing == null || CastleEntities56.time(level) - firstMissing < 200) return null;
        }
        // The boss spawns 8 blocks on the -z side of the home point (origin z - 70.5 against hz =
        // origin z - 62.5).
        Object boss = CastleEntities56.spawn(level, "ghost_knight56", site[0] + .5D, site[1] + 1D, site[2] - 70.5D); if (boss == null) return null;
        bind(boss, site); Object nativeData = CastleEntities56.data(boss);
        // A fresh boss starts in phase 1 with a full TRANSFORM_TICKS transition, which tick plays
        // as its intro. A restored boss takes its saved phase, crystal mask and remaining
        // transition.
        CastleEntities56.put(nativeData, "castleBoss56Phase", hadIdentity ? Math.max(1, CastleEntities56.integer(data.nbt, base + "Phase")) : 1);
        CastleEntities56.put(nativeData, "castleBoss56Broken", hadIdentity ? CastleEntities56.integer(data.nbt, base + "Broken") : 0);
        CastleEntities56.put(nativeData, "castleBoss56Transition", hadIdentity ? CastleEntities56.integer(data.nbt, base + "Transition") : TRANSFORM_TICKS);
        // Saved health is clamped to 1..HEALTH, so a stored 0 cannot bring the boss back already
        // dead.
        if (hadIdentity) Reflect.call(boss, "m_21153_|setHealth", (float) Math.max(1D, Math.min(HEALTH, CastleEntities56.decimal(data.nbt, base + "Health"))));
        // The new UUID must be in the ledger before remember runs, because remember writes only
        // for the boss whose UUID the ledger holds. DeathAge is copied so an interrupted death
        // animation resumes where it stopped. setGate gets true here, the same value tick sets
        // when it clears castleBoss56GateOpen.
        CastleEntities56.put(data.nbt, base + "Id", CastleEntities56.uuid(boss).toString()); CastleEntities56.put(data.nbt, base + "Active", true); data.missing.remove(base); CastleEntities56.put(nativeData, "castleBoss56DeathAge", CastleEntities56.integer(data.nbt, base + "DeathAge")); Reflect.call(boss, "setCastlePhase56", phase(boss)); CastleWorld56.setGate(level, site, true); remember(boss);
        // A boss saved while dying goes straight back into its death. Only a brand-new boss plays
        // the mount sound.
        if (wasDying) beginDeath(boss, null); else if (!hadIdentity) sound(boss, "knight_mount56", 1.5F, .9F);
        return boss;
    }

    /**
     * Returns 0 when nothing is to be done, 1 when the fight started and the keeper was placed in
     * the arena, and 2 when the request stays pending for playerTick to retry.
     */
    public static int start(Object keeper) {
        Object level = CastleEntities56.level(keeper); if (CastleEntities56.client(level) || !CastleEntities56.overworld(level)) return 0;
        // The 12000-tick window is set only when no request is pending or the old one expired, so
        // repeated calls do not extend a live window.
        if (!CastleEntities56.bool(CastleEntities56.data(keeper), "castleBoss56Pending") || CastleEntities56.time(level) > CastleEntities56.number(CastleEntities56.data(keeper), "castleBoss56PendingUntil")) CastleEntities56.put(CastleEntities56.data(keeper), "castleBoss56PendingUntil", CastleEntities56.time(level) + 12_000L);
        CastleEntities56.put(CastleEntities56.data(keeper), "castleBoss56Pending", true);
        int[] site = CastleWorld56.site(keeper); if (site == null || !CastleWorld56.ready(level, site)) return 2;
        if (won(level, site)) { CastleEntities56.put(CastleEntities56.data(keeper), "castleBoss56Pending", false); return 0; }
        Object boss = summon(level, site); if (boss == null) return 2;
        // The keeper lands 20 blocks on the +z side of the home point, inside the arena box that
        // inside() checks, and is registered for the battle music.
        CastleEntities56.put(CastleEntities56.data(keeper), "castleBoss56Pending", false); Reflect.call(keeper, "m_8127_|stopRiding"); Reflect.call(keeper, "m_6021_|teleportTo", site[0] + .5D, site[1] + 1D, site[2] - 42.5D); Reflect.call(keeper, "m_20334_|setDeltaMovement", 0D, 0D, 0D); Reflect.call(keeper, "m_183634_|resetFallDistance"); participate(boss, keeper); return 1;
    }

    /**
     * Only the END phase of the player tick event counts. service makes the scan run once per
     * level tick no matter how many players fire the event, and only on ticks divisible by 10
     * (1230 runs, 1231 to 1239 are skipped).
     */
    public static void playerTick(Object event) {
        if (!"END".equals(String.valueOf(Reflect.field(event, "phase")))) return;
        Object level = CastleEntities56.level(Reflect.field(event, "player")); if (CastleEntities56.client(level) || !CastleEntities56.overworld(level)) return;
        Ledger data = ledger(level); long time = CastleEntities56.time(level); if (data.service == time || time % 10L != 0L) return; data.service = time;
        for (Object player : (List<?>) Reflect.call(level, "m_6907_|players")) { if (!CastleEntities56.alive(player)) continue; Object playerData = CastleEntities56.data(player);
            // A pending start is retried each scan until its deadline passes, then dropped.
            if (CastleEntities56.bool(playerData, "castleBoss56Pending")) { if (time > CastleEntities56.number(playerData, "castleBoss56PendingUntil")) CastleEntities56.put(playerData, "castleBoss56Pending", false); else { int[] site = CastleWorld56.site(player); if (site != null && CastleWorld56.ready(level, site)) start(player); } }
            if (!CastleEntities56.target(player) || CastleEntities56.peaceful(level)) continue; int[] site = CastleWorld56.site(player); if (site == null || !CastleWorld56.ready(level, site) || won(level, site)) continue;
            // While a fight is Active, any target player within 64 blocks horizontally of (origin
            // x, origin z - 63) keeps the boss restored, even outside the entry box.
            if (CastleEntities56.bool(data.nbt, key(site) + "/Active") && Math.hypot(CastleEntities56.coord(player, 0) - site[0], CastleEntities56.coord(player, 2) - (site[2] - 63)) < 64D) summon(level, site);
            // Entry box: |dx| <= 31, z strictly between origin - 90 and origin - 38, and y from
            // origin y up to origin y + 23.
            if (Math.abs(CastleEntities56.coord(player, 0) - site[0]) > 31D || CastleEntities56.coord(player, 2) <= site[2] - 90 || CastleEntities56.coord(player, 2) >= site[2] - 38 || CastleEntities56.coord(player, 1) < site[1] || CastleEntities56.coord(player, 1) >= site[1] + 24) continue;
            Object boss = summon(level, site); if (boss != null) participate(boss, player); }
    }

    /**
     * Stores the site key and boss UUID on the player; musicPhase later checks both against the
     * ledger.
     */
    private static void participate(Object boss, Object player) { CastleEntities56.put(CastleEntities56.data(player), "castleBoss56MusicSite", key(boss)); CastleEntities56.put(CastleEntities56.data(player), "castleBoss56MusicBoss", CastleEntities56.uuid(boss).toString()); }
    /**
     * Returns 0 when the player should hear no battle music. Music needs a site that is not won,
     * is Active, and still names the boss UUID stored on the player; the result is the saved phase
     * clamped to 1..3.
     */
    public static int musicPhase(Object player) { Object level = CastleEntities56.level(player); if (CastleEntities56.client(level) || !CastleEntities56.overworld(level) || !CastleEntities56.alive(player) || Boolean.TRUE.equals(Reflect.call(player, "m_5833_|isSpectator")) || CastleEntities56.peaceful(level)) return 0; Object data = CastleEntities56.data(player); Object nbt = ledger(level).nbt; String base = CastleEntities56.string(data, "castleBoss56MusicSite") + "/"; if (CastleEntities56.bool(nbt, base + "Won") || !CastleEntities56.bool(nbt, base + "Active") || !CastleEntities56.string(data, "castleBoss56MusicBoss").equals(CastleEntities56.string(nbt, base + "Id"))) return 0; return Math.max(1, Math.min(3, CastleEntities56.integer(nbt, base + "Phase"))); }
    public static String musicEncounter(Object player) { return musicPhase(player) > 0 ? CastleEntities56.string(CastleEntities56.data(player), "castleBoss56MusicBoss") : ""; }
    public static String combatMusic(Object player) { return musicPhase(player) > 0 ? "knight_battle56" : ""; }

    /**
     * Seeds cycle from entity data, so the attack rotation carries on after the FIGHTS entry is
     * cleared and rebuilt.
     */
    private static Fight fight(Object boss) { return FIGHTS.computeIfAbsent(boss, ignored -> { Fight data = new Fight(); data.cycle = CastleEntities56.integer(CastleEntities56.data(boss), "castleBoss56Cycle"); return data; }); }
    /**
     * Pushes phase, state and clock to the entity's synced setters and persists cycle.
     */
    private static void sync(Object boss, Fight data) { Reflect.call(boss, "setCastlePhase56", phase(boss)); Reflect.call(boss, "setCastleState56", data.state); Reflect.call(boss, "setCastleClock56", data.clock); CastleEntities56.put(CastleEntities56.data(boss), "castleBoss56Cycle", data.cycle); }
    /**
     * Every state change restarts clock at 0 and halts movement; warnings announce themselves with
     * a sound, and the pitch or sound depends on phase.
     */
    private static void begin(Object boss, Fight data, int state) { data.state = state; data.clock = 0; CastleEntities56.stop(boss); sync(boss, data); if (state == WARN_LANCE) sound(boss, "knight_lance56", 1.25F, phase(boss) == 2 ? .8F : 1F); if (state == WARN_WAVE || state == WARN_DIVE) sound(boss, phase(boss) == 3 ? "knight_wings56" : "knight_mount56", 1.05F, 1.1F); }
    /**
     * The target is pulled back onto a 23-block circle around home, and height is kept within
     * hy..hy+14. A target 30 blocks east of home becomes 23 blocks east.
     */
    private static void move(Object boss, double x, double y, double z, double speed) { double dx = x - hx(boss), dz = z - hz(boss), distance = Math.hypot(dx, dz); if (distance > 23D) { x = hx(boss) + dx / distance * 23D; z = hz(boss) + dz / distance * 23D; } OceanEntities54.swim(boss, x, Math.max(hy(boss), Math.min(hy(boss) + 14D, y)), z, speed); }
    /**
     * Arena box around home: |dx| < 32, |dz| < 27, and y from hy - 2 up to but not including hy +
     * 28.
     */
    private static boolean inside(Object boss, Object player) { return Math.abs(CastleEntities56.coord(player, 0) - hx(boss)) < 32D && Math.abs(CastleEntities56.coord(player, 2) - hz(boss)) < 27D && CastleEntities56.coord(player, 1) >= hy(boss) - 2D && CastleEntities56.coord(player, 1) < hy(boss) + 28D; }
    /**
     * With target true, players must also pass CastleEntities56.target; the unfiltered list feeds
     * only the boss bar.
     */
    private static List<Object> participants(Object boss, boolean target) { List<Object> found = new ArrayList<>(); for (Object player : (List<?>) Reflect.call(CastleEntities56.level(boss), "m_6907_|players")) if (CastleEntities56.alive(player) && !Boolean.TRUE.equals(Reflect.call(player, "m_5833_|isSpectator")) && inside(boss, player) && (!target || CastleEntities56.target(player))) found.add(player); return found; }
    public static int restTicks(int phase) { return phase == 1 ? 58 : phase == 2 ? 42 : 30; }
    public static int warningTicks(int phase) { return phase == 1 ? 32 : phase == 2 ? 28 : 25; }
    /**
     * Phases 1 and 2 repeat lance, lance, wave (cycle mod 3 of 0, 1, 2). Phase 3 repeats dive,
     * lance, wave. floorMod keeps a negative cycle in range.
     */
    public static int nextAttack(int phase, int cycle) { return phase == 3 ? switch (Math.floorMod(cycle, 3)) { case 0 -> WARN_DIVE; case 1 -> WARN_LANCE; default -> WARN_WAVE; } : Math.floorMod(cycle, 3) == 2 ? WARN_WAVE : WARN_LANCE; }
    /**
     * forward is the dot product of the offset with the unit direction, and side is the absolute
     * cross product. The hit box runs from 1.5 behind to 8.5 ahead, with half-width 2.5 in phase 2
     * and 1.7 otherwise, and vertical reach 4.7. With ax = 1, az = 0 and offset (5, 2), forward is
     * 5 and side is 2, so only phase 2 hits.
     */
    public static boolean lanceContact(double dx, double dz, double ax, double az, double dy, int phase) { double forward = dx * ax + dz * az; double side = Math.abs(dx * az - dz * ax); return forward >= -1.5D && forward <= 8.5D && side < (phase == 2 ? 2.5D : 1.7D) && Math.abs(dy) < 4.7D; }

    /**
     * Runs one server tick of the boss. The phase transition, the phase break and the empty-arena
     * idle each return early, so the switch runs only when none of them applies.
     */
    public static void tick(Object boss) {
        Object level = CastleEntities56.level(boss); if (CastleEntities56.client(level) || !CastleEntities56.alive(boss) || dying(boss) || !authoritative(boss)) return;
        if (!CastleEntities56.overworld(level)) { CastleEntities56.stop(boss); return; }
        // An unmanaged boss with no home takes its current spot as home by inverting the hx/hy/hz
        // offsets: y - 1 and z + 63, so hz becomes floor(z) + 0.5.
        if (!CastleEntities56.bool(CastleEntities56.data(boss), "castleBoss56Managed") && !CastleEntities56.bool(CastleEntities56.data(boss), "castleBoss56PreviewHome")) { int[] site = { (int) Math.floor(CastleEntities56.coord(boss, 0)), (int) Math.floor(CastleEntities56.coord(boss, 1)) - 1, (int) Math.floor(CastleEntities56.coord(boss, 2)) + 63 }; Object nativeData = CastleEntities56.data(boss); CastleEntities56.put(nativeData, "castleBoss56OriginX", site[0]); CastleEntities56.put(nativeData, "castleBoss56OriginY", site[1]); CastleEntities56.put(nativeData, "castleBoss56OriginZ", site[2]); CastleEntities56.put(nativeData, "castleBoss56Phase", Math.max(1, CastleEntities56.integer(nativeData, "castleBoss56Phase"))); CastleEntities56.put(nativeData, "castleBoss56PreviewHome", true); }
        // phase is read once here, before any phase break can change it this tick.
        Fight data = fight(boss); List<Object> players = participants(boss, false); List<Object> targets = participants(boss, true); bar(boss, players); int phase = phase(boss); Object nativeData = CastleEntities56.data(boss);
        if (CastleEntities56.time(level) % 20L == 0L) ensureCrystals(boss);
        int transition = CastleEntities56.integer(nativeData, "castleBoss56Transition");
        // The transition counts down in entity data while the boss hovers at home (4 higher in
        // phase 3) in TRANSFORM. On its last tick the boss returns to IDLE and is saved; a 70-tick
        // transition ends on the 70th call.
        if (transition > 0) { CastleEntities56.put(nativeData, "castleBoss56Transition", transition - 1); if (data.state != TRANSFORM) begin(boss, data, TRANSFORM); data.clock++; move(boss, hx(boss), hy(boss) + (phase == 3 ? 4 : 0), hz(boss), .3D); if (data.clock % 5 == 0) particles(boss, "soul_fire_flame", 28, 2D, 3D, 2D); sync(boss, data); if (transition == 1) { begin(boss, data, IDLE); remember(boss); } return; }
        float health = ((Number) Reflect.call(boss, "m_21223_|getHealth")).floatValue();
        // Because clampDamage stops at the floor, health lands exactly on it; the .001 margin
        // absorbs float error. Breaking resets the crystal mask to 0 for the next phase's new set,
        // and the sound already reflects the new phase.
        if (phase < 3 && health <= phaseFloor(phase) + .001F) { CastleEntities56.put(nativeData, "castleBoss56Phase", phase + 1); CastleEntities56.put(nativeData, "castleBoss56Broken", 0); CastleEntities56.put(nativeData, "castleBoss56Transition", TRANSFORM_TICKS); data.chain = 0; begin(boss, data, TRANSFORM); sound(boss, phase(boss) == 3 ? "knight_wings56" : "knight_mount56", 1.6F, .85F); ensureCrystals(boss); remember(boss); return; }
        // With no targets, EmptySince stores time + 1, since 0 means unset. The gate opens after
        // 100 empty ticks, or at once on peaceful, and the boss drifts home in IDLE, saving every
        // 20 ticks.
        if (targets.isEmpty() || CastleEntities56.peaceful(level)) { if (CastleEntities56.number(nativeData, "castleBoss56EmptySince") == 0L) CastleEntities56.put(nativeData, "castleBoss56EmptySince", CastleEntities56.time(level) + 1L); if (CastleEntities56.bool(nativeData, "castleBoss56Managed") && !CastleEntities56.bool(nativeData, "castleBoss56GateOpen") && (CastleEntities56.peaceful(level) || CastleEntities56.time(level) - CastleEntities56.number(nativeData, "castleBoss56EmptySince") >= 100L)) { CastleWorld56.setGate(level, site(boss), false); CastleEntities56.put(nativeData, "castleBoss56GateOpen", true); } if (data.state != IDLE) begin(boss, data, IDLE); move(boss, hx(boss), hy(boss), hz(boss), .18D); if (CastleEntities56.time(level) % 20L == 0L) remember(boss); return; }
        // Players coming back close the gate again. primary is the target with the smallest
        // squared distance; orElseThrow cannot fire because targets is not empty here.
        CastleEntities56.put(nativeData, "castleBoss56EmptySince", 0L); if (CastleEntities56.bool(nativeData, "castleBoss56Managed") && CastleEntities56.bool(nativeData, "castleBoss56GateOpen")) { CastleWorld56.setGate(level, site(boss), true); CastleEntities56.put(nativeData, "castleBoss56GateOpen", false); } for (Object player : targets) participate(boss, player); Object primary = targets.stream().min(Comparator.comparingDouble(player -> CastleEntities56.squared(boss, player))).orElseThrow();
        data.clock++; if (phase == 2 && data.clock % 4 == 0) { particleAt(level, "soul_fire_flame", CastleEntities56.coord(boss, 0), CastleEntities56.coord(boss, 1) + .2D, CastleEntities56.coord(boss, 2), 8, 1.3D, .15D, 1.3D); particleAt(level, "soul_fire_flame", CastleEntities56.coord(boss, 0), CastleEntities56.coord(boss, 1) + 3.4D, CastleEntities56.coord(boss, 2), 5, .5D, .7D, .5D); }
        switch (data.state) {
            // After restTicks of chasing, chain is set to 1, 2 or 3 lances by phase and the next
            // attack comes from cycle, advanced afterwards.
            case IDLE -> { move(boss, CastleEntities56.coord(primary, 0), hy(boss) + (phase == 3 ? 4 : 0), CastleEntities56.coord(primary, 2), phase == 1 ? .21D : phase == 2 ? .33D : .29D); CastleEntities56.face(boss, CastleEntities56.coord(primary, 0) - CastleEntities56.coord(boss, 0), CastleEntities56.coord(primary, 2) - CastleEntities56.coord(boss, 2)); if (data.clock >= restTicks(phase)) { data.chain = phase == 2 ? 2 : phase == 3 ? 3 : 1; begin(boss, data, nextAttack(phase, data.cycle++)); } }
            // The aim follows primary until 8 ticks before the charge, then freezes. In phase 1
            // that means a 32-tick warning with aiming through clock 24. distance has a floor of
            // .01 to avoid dividing by zero.
            case WARN_LANCE -> { CastleEntities56.stop(boss); int turn = warningTicks(phase) - 8; if (data.clock <= turn) { double dx = CastleEntities56.coord(primary, 0) - CastleEntities56.coord(boss, 0), dz = CastleEntities56.coord(primary, 2) - CastleEntities56.coord(boss, 2), distance = Math.max(.01D, Math.hypot(dx, dz)); data.ax = dx / distance; data.az = dz / distance; CastleEntities56.face(boss, dx, dz); } if (data.clock % 4 == 0) line(boss, data.ax, data.az, 9); if (data.clock >= warningTicks(phase)) begin(boss, data, LANCE); }
            // The charge runs 12 ticks in phase 1 and 20 otherwise. Each finished lance decrements
            // chain, and another warning follows until chain reaches 0.
            case LANCE -> { double speed = phase == 1 ? .35D : phase == 2 ? .98D : 1.08D; move(boss, CastleEntities56.coord(boss, 0) + data.ax * 4D, hy(boss) + (phase == 3 ? 1 : 0), CastleEntities56.coord(boss, 2) + data.az * 4D, speed); for (Object player : targets) if (lanceContact(CastleEntities56.coord(player, 0) - CastleEntities56.coord(boss, 0), CastleEntities56.coord(player, 2) - CastleEntities56.coord(boss, 2), data.ax, data.az, CastleEntities56.coord(player, 1) - CastleEntities56.coord(boss, 1), phase)) hit(boss, data, player, phase == 1 ? 12F : phase == 2 ? 15F : 17F, 25, 1.1D); if (data.clock >= (phase == 1 ? 12 : 20)) { if (--data.chain > 0) begin(boss, data, WARN_LANCE); else begin(boss, data, IDLE); } }
            case WARN_WAVE -> { CastleEntities56.stop(boss); if (data.clock % 4 == 0) ring(boss, 4D, hy(boss) + .3D); if (data.clock >= 34) begin(boss, data, WAVE); }
            // The ring grows .62 per tick from radius 2 (clock 10 gives 8.2). A player within 1.2
            // of the ring and less than 1.1 above hy is hit. In phase 3, a rotating beam also
            // fires at clock 18, 27 and 36, using phase 1's narrower lance width.
            case WAVE -> { double radius = 2D + data.clock * .62D; if (data.clock % 2 == 0) ring(boss, radius, hy(boss) + .35D); for (Object player : targets) if (Math.abs(Math.hypot(CastleEntities56.coord(player, 0) - CastleEntities56.coord(boss, 0), CastleEntities56.coord(player, 2) - CastleEntities56.coord(boss, 2)) - radius) < 1.2D && CastleEntities56.coord(player, 1) - hy(boss) < 1.1D) hit(boss, data, player, phase == 3 ? 13F : 10F, 45, .8D); if (phase == 3 && data.clock >= 18 && data.clock % 9 == 0) { double angle = data.clock * .29D; line(boss, Math.cos(angle), Math.sin(angle), 22); for (Object player : targets) if (lanceContact(CastleEntities56.coord(player, 0) - CastleEntities56.coord(boss, 0), CastleEntities56.coord(player, 2) - CastleEntities56.coord(boss, 2), Math.cos(angle), Math.sin(angle), CastleEntities56.coord(player, 1) - CastleEntities56.coord(boss, 1), 1)) hit(boss, data, player, 8F, 35, .5D); } if (data.clock >= 42) begin(boss, data, IDLE); }
            // For the first 24 ticks the boss rises 12 above home while tx/tz track primary; the
            // spot then stays locked and marked until the dive starts at clock 45.
            case WARN_DIVE -> { if (data.clock <= 24) { data.tx = CastleEntities56.coord(primary, 0); data.tz = CastleEntities56.coord(primary, 2); move(boss, hx(boss), hy(boss) + 12D, hz(boss), .7D); } else CastleEntities56.stop(boss); if (data.clock % 4 == 0) targetRing(boss, data.tx, hy(boss) + .2D, data.tz, 3.8D); if (data.clock >= 45) begin(boss, data, DIVE); }
            // Contact damage applies only during the first 24 ticks. Impact effects play at clock
            // 24, and at 36 the dive chains straight into a wave warning.
            case DIVE -> { move(boss, data.tx, hy(boss), data.tz, 1.55D); if (data.clock <= 24) for (Object player : targets) if (Math.hypot(CastleEntities56.coord(player, 0) - CastleEntities56.coord(boss, 0), CastleEntities56.coord(player, 2) - CastleEntities56.coord(boss, 2)) < 4.8D && Math.abs(CastleEntities56.coord(player, 1) - CastleEntities56.coord(boss, 1)) < 5D) hit(boss, data, player, 19F, 45, 1.3D); if (data.clock == 24) { sound(boss, "knight_lance56", 1.4F, .7F); particles(boss, "soul_fire_flame", 65, 4D, 1D, 4D); } if (data.clock >= 36) begin(boss, data, WARN_WAVE); }
            // An unknown state, including TRANSFORM left over after a transition, falls back to
            // IDLE.
            default -> begin(boss, data, IDLE);
        }
        sync(boss, data); if (CastleEntities56.time(level) % 20L == 0L) remember(boss);
    }

    /**
     * A per-player cooldown keyed by UUID, plus a line-of-sight check, gate each hit. Knockback is
     * horizontal and away from the boss, with distance floored at 1 so a player right on top is
     * not thrown hard.
     */
    private static void hit(Object boss, Fight data, Object player, float amount, int cooldown, double knockback) { long time = CastleEntities56.time(CastleEntities56.level(boss)); UUID id = CastleEntities56.uuid(player); if (time < data.hits.getOrDefault(id, 0L)) return; if (!Boolean.TRUE.equals(Reflect.call(boss, "m_142582_|hasLineOfSight", player))) return; data.hits.put(id, time + cooldown); CastleEntities56.damage(boss, player, amount); double dx = CastleEntities56.coord(player, 0) - CastleEntities56.coord(boss, 0), dz = CastleEntities56.coord(player, 2) - CastleEntities56.coord(boss, 2), distance = Math.max(1D, Math.hypot(dx, dz)); Reflect.call(player, "m_5997_|push", dx / distance * knockback, .2D, dz / distance * knockback); }
    /**
     * Unmanaged bosses are never shielded; managed ones stay shielded until every current-phase
     * slot bit is set.
     */
    public static boolean shielded(Object boss) { return CastleEntities56.bool(CastleEntities56.data(boss), "castleBoss56Managed") && CastleEntities56.integer(CastleEntities56.data(boss), "castleBoss56Broken") != completeMask(phase(boss)); }
    /**
     * Damage is zeroed while dying, while not authoritative, and during a transition. While
     * shielded it is also zeroed, with crystal feedback at most once per 20 ticks; otherwise it
     * passes through clampDamage.
     */
    public static float damageAmount(Object boss, Object source, float amount) { if (dying(boss) || !authoritative(boss) || CastleEntities56.integer(CastleEntities56.data(boss), "castleBoss56Transition") > 0) return 0F; if (shielded(boss)) { if (CastleEntities56.time(CastleEntities56.level(boss)) >= CastleEntities56.number(CastleEntities56.data(boss), "castleBoss56ShieldSound")) { CastleEntities56.put(CastleEntities56.data(boss), "castleBoss56ShieldSound", CastleEntities56.time(CastleEntities56.level(boss)) + 20L); sound(boss, "oath_crystal56", 1.1F, 1F); particles(boss, "enchant", 22, 2D, 3D, 2D); } return 0F; } return clampDamage(((Number) Reflect.call(boss, "m_21223_|getHealth")).floatValue(), phase(boss), amount); }
    /**
     * The hurt sound is throttled to once per 20 ticks; each hit still saves the boss state.
     */
    public static void damaged(Object boss) { if (CastleEntities56.time(CastleEntities56.level(boss)) >= CastleEntities56.number(CastleEntities56.data(boss), "castleBoss56HurtSound")) { CastleEntities56.put(CastleEntities56.data(boss), "castleBoss56HurtSound", CastleEntities56.time(CastleEntities56.level(boss)) + 20L); sound(boss, "knight_lance56", 1F, .9F); } remember(boss); }

    /**
     * Five fixed offsets from the origin; phase 1 uses slots 0 to 2, phase 2 slots 0 to 3, and
     * phase 3 all five. slot is clamped to 0..4.
     */
    public static double[] crystalPosition(int[] site, int slot) { double[][] offsets = { { -25D,2D,-82D },{ 25D,2D,-82D },{ -25D,2D,-46D },{ 25D,2D,-46D },{ 0D,2D,-84D } }; double[] offset = offsets[Math.max(0, Math.min(4, slot))]; return new double[] { site[0] + offset[0] + .5D, site[1] + offset[1], site[2] + offset[2] + .5D }; }
    private static void ensureCrystals(Object boss) {
        // Crystal UUIDs are stored under "<site>/P<phase>C<slot>", so each phase keeps its own
        // set.
        if (!CastleEntities56.bool(CastleEntities56.data(boss), "castleBoss56Managed")) return; Ledger data = ledger(CastleEntities56.level(boss)); String phaseBase = prefix(boss) + "P" + phase(boss) + "C"; int broken = CastleEntities56.integer(CastleEntities56.data(boss), "castleBoss56Broken");
        // Broken slots and live crystals are skipped. A crystal whose chunk is unloaded is left
        // alone, and one that was spawned before must be missing for 100 ticks before it is
        // replaced. A new crystal is tagged with its owner, site, phase and slot, gets health 14,
        // 18 or 22 by phase, and is written to the ledger at once.
        for (int slot = 0; slot < crystalCount(phase(boss)); slot++) { if ((broken & (1 << slot)) != 0) continue; String uuidKey = phaseBase + slot; String saved = CastleEntities56.string(data.nbt, uuidKey); if (CastleEntities56.alive(CastleEntities56.find(CastleEntities56.level(boss), saved))) { data.missing.remove(uuidKey); continue; } double[] position = crystalPosition(site(boss), slot); if (!loaded(CastleEntities56.level(boss), position[0], position[1], position[2])) continue; if (!saved.isEmpty()) { Long firstMissing = data.missing.putIfAbsent(uuidKey, CastleEntities56.time(CastleEntities56.level(boss))); if (firstMissing == null || CastleEntities56.time(CastleEntities56.level(boss)) - firstMissing < 100L) continue; } Object crystal = CastleEntities56.spawn(CastleEntities56.level(boss), "oath_crystal56", position[0], position[1], position[2]); if (crystal == null) continue; Object nativeData = CastleEntities56.data(crystal); CastleEntities56.put(nativeData, "castleBoss56Owner", CastleEntities56.uuid(boss).toString()); CastleEntities56.put(nativeData, "castleBoss56Site", key(boss)); CastleEntities56.put(nativeData, "castleBoss56Phase", phase(boss)); CastleEntities56.put(nativeData, "castleBoss56Slot", slot); Reflect.call(crystal, "setCastlePhase56", phase(boss)); Reflect.call(crystal, "m_21153_|setHealth", phase(boss) == 1 ? 14F : phase(boss) == 2 ? 18F : 22F); CastleEntities56.put(data.nbt, uuidKey, CastleEntities56.uuid(crystal).toString()); data.missing.remove(uuidKey); save(data); }
    }

    /**
     * Crystals never move and mirror their phase and tick count to the client. A crystal spawned
     * by ensureCrystals is discarded unless its site is not won, its phase matches the ledger, the
     * ledger slot holds its UUID, and that slot is not broken. Every 16 ticks it draws a
     * five-point tether from 1 above itself toward 3 above the boss.
     */
    public static void crystalTick(Object crystal) { CastleEntities56.stop(crystal); Object nativeData = CastleEntities56.data(crystal); int cachedPhase = Math.max(1, CastleEntities56.integer(nativeData, "castleBoss56Phase")); Reflect.call(crystal, "setCastlePhase56", cachedPhase); Reflect.call(crystal, "setCastleClock56", ((Number) Reflect.field(crystal, "f_19797_|tickCount")).intValue()); if (CastleEntities56.string(nativeData, "castleBoss56Owner").isEmpty()) return; Object level = CastleEntities56.level(crystal); Object nbt = ledger(level).nbt; String siteBase = CastleEntities56.string(nativeData, "castleBoss56Site") + "/"; int slot = CastleEntities56.integer(nativeData, "castleBoss56Slot"); boolean valid = !CastleEntities56.bool(nbt, siteBase + "Won") && cachedPhase == CastleEntities56.integer(nbt, siteBase + "Phase") && CastleEntities56.uuid(crystal).toString().equals(CastleEntities56.string(nbt, siteBase + "P" + cachedPhase + "C" + slot)) && (CastleEntities56.integer(nbt, siteBase + "Broken") & (1 << slot)) == 0; if (!valid) { Reflect.call(crystal, "m_146870_|discard"); return; } Object boss = CastleEntities56.find(level, CastleEntities56.string(nbt, siteBase + "Id")); if (boss != null && CastleEntities56.time(level) % 16L == 0L) for (int p = 0; p < 5; p++) { double t = p / 5D; particleAt(level, "enchant", CastleEntities56.coord(crystal, 0) + (CastleEntities56.coord(boss, 0) - CastleEntities56.coord(crystal, 0)) * t, CastleEntities56.coord(crystal, 1) + 1D + (CastleEntities56.coord(boss, 1) + 3D - CastleEntities56.coord(crystal, 1) - 1D) * t, CastleEntities56.coord(crystal, 2) + (CastleEntities56.coord(boss, 2) - CastleEntities56.coord(crystal, 2)) * t, 1, .1D, .1D, .1D); } }
    /**
     * Only damage whose attacking entity is a player counts; anything else does 0.
     */
    public static float crystalDamage(Object crystal, Object source, float amount) { if (!CastleEntities56.alive(crystal)) return 0F; Object attacker = Reflect.call(source, "m_7639_|getEntity"); return attacker != null && Reflect.type("net.minecraft.world.entity.player.Player").isInstance(attacker) ? amount : 0F; }
    /**
     * The Counted flag ensures each crystal is counted once. Only the crystal the ledger records
     * for the current phase and slot sets its bit; for example, slot 2 turns Broken 0b001 into
     * 0b101. The live boss gets the new mask and saves it.
     */
    public static void crystalDied(Object crystal) { Object nativeData = CastleEntities56.data(crystal); if (CastleEntities56.bool(nativeData, "castleBoss56Counted")) return; CastleEntities56.put(nativeData, "castleBoss56Counted", true); String site = CastleEntities56.string(nativeData, "castleBoss56Site"); if (site.isEmpty()) return; Ledger data = ledger(CastleEntities56.level(crystal)); String base = site + "/"; int cachedPhase = CastleEntities56.integer(nativeData, "castleBoss56Phase"), slot = CastleEntities56.integer(nativeData, "castleBoss56Slot"); if (cachedPhase != CastleEntities56.integer(data.nbt, base + "Phase") || !CastleEntities56.uuid(crystal).toString().equals(CastleEntities56.string(data.nbt, base + "P" + cachedPhase + "C" + slot))) return; int broken = CastleEntities56.integer(data.nbt, base + "Broken") | (1 << slot); CastleEntities56.put(data.nbt, base + "Broken", broken); save(data); Object boss = CastleEntities56.find(CastleEntities56.level(crystal), CastleEntities56.string(data.nbt, base + "Id")); if (boss != null) { CastleEntities56.put(CastleEntities56.data(boss), "castleBoss56Broken", broken); remember(boss); } sound(crystal, "oath_crystal56", 1.3F, 1F); particles(crystal, "end_rod", 35, 1.2D, 1.5D, 1.2D); }

    /**
     * Always returns true, and does nothing on the client or for a boss already dying. The clock
     * resumes from DeathAge, health is set to 0, and the boss bar is removed; the animation itself
     * advances in deathTick.
     */
    public static boolean beginDeath(Object boss, Object source) {
        if (CastleEntities56.client(CastleEntities56.level(boss))) return true; if (!authoritative(boss) || CastleEntities56.bool(CastleEntities56.data(boss), "castleBoss56Dying")) return true; Object data = CastleEntities56.data(boss); CastleEntities56.put(data, "castleBoss56Dying", true); CastleEntities56.put(data, "castleBoss56Transition", 0); if (source != null) SOURCES.put(boss, source); Fight fight = fight(boss); fight.state = DEATH; fight.clock = CastleEntities56.integer(data, "castleBoss56DeathAge"); Reflect.call(boss, "m_21153_|setHealth", 0F); CastleEntities56.stop(boss); sync(boss, fight); clearBar(boss); remember(boss); sound(boss, "knight_death56", 1.7F, .9F); return true;
    }

    private static void resetDeathTime(Object boss) {
        // Walks the class hierarchy and sets the first field found under either of the two names
        // to 0; it throws if neither exists anywhere.
        for (Class<?> type = boss.getClass(); type != null; type = type.getSuperclass()) for (String name : new String[] { "f_20919_", "deathTime" }) { try { Field field = type.getDeclaredField(name); field.trySetAccessible(); field.setInt(boss, 0); return; } catch (NoSuchFieldException missing) { /* try the next name or superclass */ } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
        throw new IllegalStateException("Missing deathTime");
    }

    /**
     * Returns true when the death is complete. The client waits for the synced clock to reach
     * DEATH_TICKS. The server advances DeathAge by one each call, capped at 120 and stored each
     * tick, so a reload resumes the count.
     */
    public static boolean deathTick(Object boss) {
        if (CastleEntities56.client(CastleEntities56.level(boss))) { if (((Number) Reflect.call(boss, "getCastleClock56")).intValue() >= DEATH_TICKS) return true; resetDeathTime(boss); return false; }
        Object data = CastleEntities56.data(boss); if (CastleEntities56.bool(data, "castleBoss56DeathDone")) return true; if (!authoritative(boss)) return false; if (!CastleEntities56.bool(data, "castleBoss56Dying")) beginDeath(boss, null);
        Fight fight = fight(boss); fight.state = DEATH; fight.clock = Math.min(DEATH_TICKS, CastleEntities56.integer(data, "castleBoss56DeathAge") + 1); CastleEntities56.put(data, "castleBoss56DeathAge", fight.clock); CastleEntities56.stop(boss); resetDeathTime(boss);
        if (fight.clock % 6 == 0) particles(boss, "soul_fire_flame", 24, 2.5D, 3.5D, 2.5D); sync(boss, fight); if (fight.clock % 20 == 0) remember(boss); if (fight.clock < DEATH_TICKS) return false;
        // Only once, guarded by DeathDone: the stored source, or a generic one, goes to
        // castleFinalDeath56.
        CastleEntities56.put(data, "castleBoss56DeathDone", true); particles(boss, "end_rod", 110, 5D, 6D, 5D); Object source = SOURCES.remove(boss); if (source == null) source = Reflect.call(Reflect.call(boss, "m_269291_|damageSources"), "m_269264_|generic"); Reflect.call(boss, "castleFinalDeath56", source); return true;
    }

    /**
     * The Rewarded flag makes this run once. A managed boss marks its site Won and inactive,
     * clears its Id so summon and musicPhase stop, and reopens the gate. Loot drops only when
     * OceanEntities54.loot allows it.
     */
    public static void died(Object boss) {
        if (CastleEntities56.client(CastleEntities56.level(boss)) || !authoritative(boss) || CastleEntities56.bool(CastleEntities56.data(boss), "castleBoss56Rewarded")) return; CastleEntities56.put(CastleEntities56.data(boss), "castleBoss56Rewarded", true); if (CastleEntities56.bool(CastleEntities56.data(boss), "castleBoss56Managed")) { Ledger data = ledger(CastleEntities56.level(boss)); String base = prefix(boss); CastleEntities56.put(data.nbt, base + "Won", true); CastleEntities56.put(data.nbt, base + "Active", false); CastleEntities56.put(data.nbt, base + "Id", ""); save(data); CastleWorld56.setGate(CastleEntities56.level(boss), site(boss), false); }
        if (OceanEntities54.loot(CastleEntities56.level(boss))) { OceanEntities54.drop(boss, "minecraft:netherite_sword", 1); OceanEntities54.drop(boss, "minecraft:netherite_ingot", 3); OceanEntities54.drop(boss, "minecraft:totem_of_undying", 1); OceanEntities54.drop(boss, "minecraft:enchanted_golden_apple", 2); OceanEntities54.drop(boss, "minecraft:diamond", 12); } clear(boss);
    }

    /**
     * A player is shown the bar only while both tracked and inside the arena; a newer player
     * object with the same UUID replaces the stale one. Progress is health over max, clamped to
     * 0..1. The name shows the phase and the crystals left: phase 2 with Broken 0b0101 gives 4 - 2
     * = 2.
     */
    private static void bar(Object boss, List<Object> players) { Bar data = BARS.computeIfAbsent(boss, ignored -> new Bar()); Set<UUID> active = new HashSet<>(); for (Object player : players) { UUID id = CastleEntities56.uuid(player); if (data.tracked.get(id) != player) continue; active.add(id); Object previous = data.shown.get(id); if (previous != null && previous != player) Reflect.call(data.event, "m_6539_|removePlayer", previous); if (data.shown.put(id, player) != player) Reflect.call(data.event, "m_6543_|addPlayer", player); } for (UUID id : new ArrayList<>(data.shown.keySet())) if (!active.contains(id)) Reflect.call(data.event, "m_6539_|removePlayer", data.shown.remove(id)); float current = ((Number) Reflect.call(boss, "m_21223_|getHealth")).floatValue(), max = ((Number) Reflect.call(boss, "m_21233_|getMaxHealth")).floatValue(); Reflect.call(data.event, "m_142711_|setProgress", Math.max(0F, Math.min(1F, current / Math.max(1F, max)))); Reflect.call(data.event, "m_6456_|setName", Reflect.staticCall("net.minecraft.network.chat.Component", "m_237110_|translatable", "boss.ouvinte.knight56.phase", new Object[] { phase(boss), Math.max(0, crystalCount(phase(boss)) - Integer.bitCount(CastleEntities56.integer(CastleEntities56.data(boss), "castleBoss56Broken"))) })); }
    /**
     * Identity checks ensure a late event for an old player object never removes the newer object
     * with the same UUID.
     */
    private static void untrack(Object boss, Object player) { Bar data = BARS.get(boss); if (data == null) return; UUID id = CastleEntities56.uuid(player); if (data.tracked.get(id) == player) data.tracked.remove(id); if (data.shown.get(id) == player) Reflect.call(data.event, "m_6539_|removePlayer", data.shown.remove(id)); }
    private static void clearBar(Object boss) { Bar data = BARS.remove(boss); if (data != null) Reflect.call(data.event, "m_7706_|removeAllPlayers"); }
    public static void clear(Object boss) { FIGHTS.remove(boss); SOURCES.remove(boss); clearBar(boss); }

    public static void playerEvent(Object event) {
        String name = event.getClass().getSimpleName(); Object player = Reflect.call(event, "getEntity");
        // Tracking events only fill tracked; bar() decides visibility on the next tick. A dying
        // boss gets no new viewers.
        if (name.equals("StartTracking") || name.equals("StopTracking")) { Object boss = Reflect.call(event, "getTarget"); if (!CastleEntities56.knight(boss)) return; if (name.equals("StopTracking")) { untrack(boss, player); return; } if (dying(boss)) return; Bar data = BARS.computeIfAbsent(boss, ignored -> new Bar()); Object old = data.tracked.put(CastleEntities56.uuid(player), player); if (old != null && old != player && data.shown.get(CastleEntities56.uuid(player)) == old) Reflect.call(data.event, "m_6539_|removePlayer", data.shown.remove(CastleEntities56.uuid(player))); return; }
        // These events drop any pending start and all bar entries; music keys are kept only on
        // logout.
        if (name.equals("PlayerLoggedOutEvent") || name.equals("PlayerChangedDimensionEvent") || name.equals("PlayerRespawnEvent")) { CastleEntities56.put(CastleEntities56.data(player), "castleBoss56Pending", false); if (!name.equals("PlayerLoggedOutEvent")) { CastleEntities56.put(CastleEntities56.data(player), "castleBoss56MusicSite", ""); CastleEntities56.put(CastleEntities56.data(player), "castleBoss56MusicBoss", ""); } for (Object boss : new ArrayList<>(BARS.keySet())) untrack(boss, player); }
    }
    /**
     * Saves a knight's state as it leaves so summon can restore it, then drops its caches.
     */
    public static void entityLeave(Object event) { Object boss = Reflect.call(event, "getEntity"); if (CastleEntities56.knight(boss)) { remember(boss); clear(boss); } }
    /**
     * Saves and drops every boss in the unloading level, then its bars and ledger, so a reloaded
     * level reads fresh storage.
     */
    public static void levelUnload(Object event) { Object level = Reflect.call(event, "getLevel"); for (Object boss : new ArrayList<>(FIGHTS.keySet())) if (CastleEntities56.level(boss) == level) { remember(boss); clear(boss); } for (Object boss : new ArrayList<>(BARS.keySet())) if (CastleEntities56.level(boss) == level) clearBar(boss); LEDGERS.remove(level); }

    private static boolean protectedAt(Object level, Object position) {
        if (CastleEntities56.client(level) || !CastleEntities56.overworld(level)) return false; double x = ((Number) Reflect.call(position, "m_123341_|getX")).doubleValue(), y = ((Number) Reflect.call(position, "m_123342_|getY")).doubleValue(), z = ((Number) Reflect.call(position, "m_123343_|getZ")).doubleValue();
        // Only managed, unrewarded bosses present in FIGHTS count, meaning they have ticked since
        // their last clear. The box is |dx| <= 34, |dz| <= 29, and y from hy - 2 to hy + 44,
        // slightly larger than the arena box.
        for (Object boss : new ArrayList<>(FIGHTS.keySet())) if (CastleEntities56.level(boss) == level && CastleEntities56.bool(CastleEntities56.data(boss), "castleBoss56Managed") && !CastleEntities56.bool(CastleEntities56.data(boss), "castleBoss56Rewarded") && Math.abs(x - hx(boss)) <= 34D && Math.abs(z - hz(boss)) <= 29D && y >= hy(boss) - 2D && y <= hy(boss) + 44D) return true; return false;
    }

    /**
     * Matches the event by class name anywhere in its superclass chain.
     */
    private static boolean teleportEvent(Object event) { for (Class<?> type = event.getClass(); type != null; type = type.getSuperclass()) if (type.getName().equals("net.minecraftforge.event.entity.EntityTeleportEvent")) return true; return false; }

    public static void protection(Object event) {
        // Explosions keep their other blocks; only protected positions are removed from the list.
        if (event.getClass().getSimpleName().equals("Detonate")) { Object level = Reflect.call(event, "getLevel"); ((List<?>) Reflect.call(event, "getAffectedBlocks")).removeIf(position -> protectedAt(level, position)); return; }
        // A target player standing in a protected area cannot teleport, judged by their current
        // block.
        if (teleportEvent(event)) { Object entity = Reflect.call(event, "getEntity"); if (Reflect.type("net.minecraft.world.entity.player.Player").isInstance(entity) && CastleEntities56.target(entity)) { Object position = Reflect.call(entity, "m_20183_|blockPosition"); if (protectedAt(CastleEntities56.level(entity), position) && Boolean.TRUE.equals(Reflect.call(event, "isCancelable"))) Reflect.call(event, "setCanceled", true); } return; }
        if (protectedAt(Reflect.call(event, "getLevel"), Reflect.call(event, "getPos")) && Boolean.TRUE.equals(Reflect.call(event, "isCancelable"))) Reflect.call(event, "setCanceled", true);
    }

    /**
     * Plays the sound 2 blocks above the entity.
     */
    private static void sound(Object entity, String path, float volume, float pitch) { Reflect.staticCall("com.talvalor.ouvinte.flesh.CastleAudio56", "at", CastleEntities56.level(entity), CastleEntities56.coord(entity, 0), CastleEntities56.coord(entity, 1) + 2D, CastleEntities56.coord(entity, 2), path, volume, pitch); }
    /**
     * Looks up the vanilla particle by name and sends it from the server with speed .02.
     */
    private static void particleAt(Object level, String name, double x, double y, double z, int count, double spreadX, double spreadY, double spreadZ) { Object type = Reflect.call(Reflect.stat("net.minecraftforge.registries.ForgeRegistries", "PARTICLE_TYPES"), "getValue", Reflect.resource("minecraft:" + name)); Reflect.call(level, "m_8767_|sendParticles", type, x, y, z, count, spreadX, spreadY, spreadZ, .02D); }
    private static void particles(Object entity, String name, int count, double spreadX, double spreadY, double spreadZ) { particleAt(CastleEntities56.level(entity), name, CastleEntities56.coord(entity, 0), CastleEntities56.coord(entity, 1) + 2D, CastleEntities56.coord(entity, 2), count, spreadX, spreadY, spreadZ); }
    /**
     * Draws a trail every 2 blocks, from 2 up to length, along (dx, dz) at floor height.
     */
    private static void line(Object boss, double dx, double dz, int length) { for (int i = 2; i <= length; i += 2) particleAt(CastleEntities56.level(boss), "soul_fire_flame", CastleEntities56.coord(boss, 0) + dx * i, hy(boss) + .2D, CastleEntities56.coord(boss, 2) + dz * i, 2, .12D, .15D, .12D); }
    /**
     * Draws 28 points spaced π/14 apart, covering a full circle.
     */
    private static void targetRing(Object entity, double x, double y, double z, double radius) { for (int i = 0; i < 28; i++) { double a = i * Math.PI / 14D; particleAt(CastleEntities56.level(entity), "soul_fire_flame", x + Math.cos(a) * radius, y, z + Math.sin(a) * radius, 1, .08D, .1D, .08D); } }
    private static void ring(Object boss, double radius, double y) { targetRing(boss, CastleEntities56.coord(boss, 0), y, CastleEntities56.coord(boss, 2), radius); }
    private CastleBoss56() { }
}
