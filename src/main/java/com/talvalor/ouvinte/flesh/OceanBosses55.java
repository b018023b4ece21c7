/*
 * Runs two scripted ocean boss fights, mosasaurus and megalodon, in the ouvinte:drowned_expanse
 * dimension, working on untyped objects largely through reflection. A per-level ledger kept in the
 * server's command storage records each boss's id, position, health, death progress and won flag;
 * summon and maintain use it to respawn the one recorded boss, and authoritative discards any
 * other copy. On each server tick, tick runs a Fight state machine that rests between attacks and
 * takes the next attack from nextAttack, while bar keeps a boss health bar for players who both
 * track the boss and stand in its arena. beginDeath starts a 100-tick sinking death that deathTick
 * advances, after which died records the win, drops loot and clears the per-entity maps;
 * playerEvent and levelUnload prune tracking and per-level state.
 */
package com.talvalor.ouvinte.flesh;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

public final class OceanBosses55 {
   public static final String TAG55 = "oceanBoss55";

   private OceanBosses55() {
   }

   /**
    * State codes pushed to the entity through setOceanState54; dying compares the entity's state
    * with 6, the DEATH value.
    */
   public static final int REST = 0;
   public static final int WARNING = 1;
   public static final int CHARGE = 2;
   public static final int WAVE = 3;
   public static final int FLANK = 4;
   public static final int DIVE = 5;
   public static final int DEATH = 6;
   /**
    * Length of the scripted death in ticks; deathTick clamps the stored death age to this and
    * finishes once it is reached.
    */
   public static final int DEATH_TICKS = 100;

   public static final Arena MOSASAURUS = new Arena("mosasaurus", 70.0D, 137.0D, 0.0D, 38.0D, 106.0D, 156.0D, 11.0F, 9.0F, 950.0F);
   public static final Arena MEGALODON = new Arena("megalodon", 336.0D, 78.0D, -144.0D, 27.0D, 67.0D, 82.0D, 10.0F, 8.0F, 850.0F);

   /**
    * Keys are levels or entities held weakly, so an entry goes away once its key is no longer
    * referenced elsewhere; the synchronized wrappers guard single calls but not the
    * copy-then-iterate loops further down.
    */
   private static final Map<Object, Ledger> LEDGERS = Collections.synchronizedMap(new WeakHashMap<>());
   private static final Map<Object, Fight> FIGHTS = Collections.synchronizedMap(new WeakHashMap<>());
   private static final Map<Object, Bar> BARS = Collections.synchronizedMap(new WeakHashMap<>());
   /**
    * Damage source passed to beginDeath, kept until deathTick hands it to oceanFinalDeath54 at the
    * end of the death animation.
    */
   private static final Map<Object, Object> SOURCES = Collections.synchronizedMap(new WeakHashMap<>());

   /**
    * True only for ocean entities whose kind is one of the two bosses; almost every public entry
    * point returns early when this is false.
    */
   public static boolean secondary(Object entity) {
      return OceanEntities54.ocean(entity) && isKind(OceanEntities54.kind(entity));
   }

   public static boolean isKind(String kind) {
      // Case-sensitive exact match; an empty kind, as returned for a player with no music tag, is
      // rejected.
      return kind.equals("mosasaurus") || kind.equals("megalodon");
   }

   public static Arena arena(String kind) {
      return switch (kind) {
         case "mosasaurus" -> MOSASAURUS;
         case "megalodon" -> MEGALODON;
         default -> throw new IllegalArgumentException(kind);
      };
   }

   private static Arena arena(Object entity) {
      return arena(OceanEntities54.kind(entity));
   }

   /**
    * Picks the first public method of target whose return type has the given fully qualified name
    * and whose parameters fit args, then invokes it; this is how the command storage, its compound
    * tag and its void setter are reached without naming the methods. The order of getMethods is
    * unspecified, so the match relies on only one method fitting.
    */
   private static Object typed(Object target, String type, Object... args) {
      for (Method method : target.getClass().getMethods()) {
         if (!method.getReturnType().getName().equals(type) || !Reflect.fits(method.getParameterTypes(), args)) {
            continue;
         }
         try {
            return method.invoke(target, args);
         } catch (ReflectiveOperationException nativeExchange) {
            throw Reflect.fail("secondary sea encounter", nativeExchange);
         }
      }
      throw new IllegalStateException("Missing native storage " + type);
   }

   /**
    * Loads the level's ledger lazily: the map entry is created at once, but the storage and tag
    * are fetched only while nbt is still null, so a failure in the lookup leaves the entry to be
    * retried on the next call.
    */
   private static Ledger ledger(Object level) {
      Ledger ledger = LEDGERS.computeIfAbsent(level, ignored -> new Ledger());
      if (ledger.nbt == null) {
         Object server = Reflect.call(level, "m_7654_|getServer");
         ledger.storage = typed(server, "net.minecraft.world.level.storage.CommandStorage");
         ledger.nbt = typed(ledger.storage, "net.minecraft.nbt.CompoundTag", Reflect.resource("ouvinte:ocean_bosses55"));
      }
      return ledger;
   }

   private static void save(Ledger ledger) {
      // Writes the in-memory tag back under the same resource key it was read from; changes to
      // ledger.nbt are not saved until this runs.
      typed(ledger.storage, "void", Reflect.resource("ouvinte:ocean_bosses55"), ledger.nbt);
   }

   public static boolean won(Object level, String kind) {
      return OceanEntities54.bool(ledger(level).nbt, kind + "Won");
   }

   public static boolean dying(Object entity) {
      // A boss counts as dying if either the persisted Dying flag is set or its synced state
      // already equals DEATH, so both server data and client-side state answer the question.
      return secondary(entity) && (OceanEntities54.bool(OceanEntities54.data(entity), "oceanBoss55Dying") || ((Number)Reflect.call(entity, "oceanState54")).intValue() == 6);
   }

   /**
    * Unmanaged bosses are never policed. A managed one survives only if its kind is not yet won
    * and its UUID equals the id in the ledger; otherwise it is discarded here and false tells the
    * caller to stop processing it.
    */
   public static boolean authoritative(Object entity) {
      if (!OceanEntities54.bool(OceanEntities54.data(entity), "oceanBoss55Managed")) {
         return true;
      }
      Object nbt = ledger(OceanEntities54.level(entity)).nbt;
      String kind = OceanEntities54.kind(entity);
      if (OceanEntities54.bool(nbt, kind + "Won") || !OceanEntities54.uuid(entity).toString().equals(OceanEntities54.string(nbt, kind + "Id"))) {
         Reflect.call(entity, "m_146870_|discard");
         return false;
      }
      return true;
   }

   /**
    * Snapshots a managed boss into the ledger and saves; bosses whose UUID differs from the
    * recorded id are ignored so a stray copy cannot overwrite the real boss's position or health.
    */
   public static void remember(Object entity) {
      if (!secondary(entity) || OceanEntities54.client(OceanEntities54.level(entity)) || !OceanEntities54.bool(OceanEntities54.data(entity), "oceanBoss55Managed")) {
         return;
      }
      Ledger ledger = ledger(OceanEntities54.level(entity));
      String kind = OceanEntities54.kind(entity);
      if (!OceanEntities54.uuid(entity).toString().equals(OceanEntities54.string(ledger.nbt, kind + "Id"))) {
         return;
      }
      OceanEntities54.put(ledger.nbt, kind + "X", OceanEntities54.coord(entity, 0));
      OceanEntities54.put(ledger.nbt, kind + "Y", OceanEntities54.coord(entity, 1));
      OceanEntities54.put(ledger.nbt, kind + "Z", OceanEntities54.coord(entity, 2));
      OceanEntities54.put(ledger.nbt, kind + "Health", ((Number)Reflect.call(entity, "m_21223_|getHealth")).doubleValue());
      OceanEntities54.put(ledger.nbt, kind + "Dying", dying(entity));
      OceanEntities54.put(ledger.nbt, kind + "DeathAge", OceanEntities54.integer(OceanEntities54.data(entity), "oceanBoss55DeathAge"));
      save(ledger);
   }

   /**
    * Forces the 3 by 3 block of chunks around the point to load. Example: x = -1.5 floors to -2,
    * and floorDiv(-2, 16) is chunk -1, not 0 as plain division would give.
    */
   private static void loadAround(Object level, double x, double z) {
      int cx = Math.floorDiv((int)Math.floor(x), 16);
      int cz = Math.floorDiv((int)Math.floor(z), 16);
      for (int dx = -1; dx <= 1; ++dx) {
         for (int dz = -1; dz <= 1; ++dz) {
            Reflect.call(level, "m_6325_|getChunk", cx + dx, cz + dz);
         }
      }
   }

   /**
    * Checks a box centred on x and z, width wide and height tall, standing on y, against
    * collisions in the level.
    */
   private static boolean free(Object level, double x, double y, double z, double width, double height) {
      Object box = Reflect.make("net.minecraft.world.phys.AABB", x - width * 0.5D, y, z - width * 0.5D, x + width * 0.5D, y + height, z + width * 0.5D);
      return Boolean.TRUE.equals(Reflect.call(level, "m_45772_|noCollision", box));
   }

   /**
    * Tries the requested point first, then eight points 45 degrees apart on a 14-block circle
    * around the arena centre at arena height; returns null if all nine are blocked.
    */
   private static double[] spawnSite(Object level, Arena arena, double x, double y, double z) {
      loadAround(level, x, z);
      if (free(level, x, y, z, arena.width(), arena.height())) {
         return new double[] {x, y, z};
      }
      for (int i = 0; i < 8; ++i) {
         double angle = i * Math.PI / 4.0D;
         double tx = arena.x() + Math.cos(angle) * 14.0D;
         double tz = arena.z() + Math.sin(angle) * 14.0D;
         loadAround(level, tx, tz);
         if (free(level, tx, arena.y(), tz, arena.width(), arena.height())) {
            return new double[] {tx, arena.y(), tz};
         }
      }
      return null;
   }

   /**
    * Returns the boss that should exist for this kind, spawning it if needed, or null when not
    * allowed or not yet possible. Order matters: a live match for the recorded id wins, then the
    * chunks around the last saved position are loaded and searched again, and only after a miss
    * has persisted does a replacement spawn.
    */
   public static Object summon(Object level, String kind) {
      if (!isKind(kind) || OceanEntities54.client(level) || !"ouvinte:drowned_expanse".equals(OceanEntities54.dimension(level))) {
         return null;
      }

      Arena arena = arena(kind);
      Ledger ledger = ledger(level);
      if (OceanEntities54.bool(ledger.nbt, kind + "Won")) {
         return null;
      }
      if (kind.equals("megalodon") && !OceanCaverns55.ready(level)) {
         return null;
      }

      // An empty id means no boss has been recorded, so the fresh spawn uses arena coordinates
      // rather than ledger values.
      String id = OceanEntities54.string(ledger.nbt, kind + "Id");
      Object existing = OceanEntities54.find(level, id);
      if (existing != null) {
         ledger.missing.remove(kind);
         return existing;
      }

      boolean known = !id.isEmpty();
      if (known) {
         int cx = Math.floorDiv((int)Math.floor(OceanEntities54.decimal(ledger.nbt, kind + "X")), 16);
         int cz = Math.floorDiv((int)Math.floor(OceanEntities54.decimal(ledger.nbt, kind + "Z")), 16);
         for (int dx = -1; dx <= 1; ++dx) {
            for (int dz = -1; dz <= 1; ++dz) {
               Reflect.call(level, "m_6325_|getChunk", cx + dx, cz + dz);
            }
         }

         existing = OceanEntities54.find(level, id);
         if (existing != null) {
            ledger.missing.remove(kind);
            return existing;
         }

         // The first miss stores the current time and returns null; later misses keep returning
         // null until 200 ticks have passed since that first miss, giving entities in freshly
         // loaded chunks time to appear before a duplicate is spawned.
         Long since = ledger.missing.putIfAbsent(kind, OceanEntities54.time(level));
         if (since == null || OceanEntities54.time(level) - since < 200L) {
            return null;
         }
      }

      double x = known ? OceanEntities54.decimal(ledger.nbt, kind + "X") : arena.x();
      double y = known ? OceanEntities54.decimal(ledger.nbt, kind + "Y") : arena.y();
      double z = known ? OceanEntities54.decimal(ledger.nbt, kind + "Z") : arena.z();
      boolean wasDying = known && OceanEntities54.bool(ledger.nbt, kind + "Dying");
      // The death age is read even when unknown; it is only used below when wasDying is true.
      int deathAge = OceanEntities54.integer(ledger.nbt, kind + "DeathAge");
      // Example: a saved y of 170 for the mosasaurus arena (minY 106, maxY 156) is lowered to 156
      // before the spawn site is checked.
      double clamped = Math.max(arena.minY(), Math.min(arena.maxY(), y));
      double[] loadedSite = spawnSite(level, arena, x, clamped, z);
      if (loadedSite == null) {
         return null;
      }

      Object entity = OceanEntities54.spawn(level, kind, loadedSite[0], loadedSite[1], loadedSite[2]);
      if (entity == null) {
         return null;
      }

      OceanEntities54.home(entity, arena.x(), arena.y(), arena.z());
      OceanEntities54.put(OceanEntities54.data(entity), "oceanBoss55Managed", true);
      if (known) {
         // Restores saved health, kept between 1 and the arena's health value, so a boss saved at
         // 0 health comes back with 1.
         Reflect.call(entity, "m_21153_|setHealth", (float)Math.max(1.0D, Math.min(arena.health(), OceanEntities54.decimal(ledger.nbt, kind + "Health"))));
      }

      // The new UUID becomes the recorded id before remember runs, because remember ignores bosses
      // that do not match the ledger.
      OceanEntities54.put(ledger.nbt, kind + "Id", OceanEntities54.uuid(entity).toString());
      ledger.missing.remove(kind);
      remember(entity);
      // A boss saved mid-death resumes its death at the saved age rather than fighting again.
      if (wasDying) {
         OceanEntities54.put(OceanEntities54.data(entity), "oceanBoss55DeathAge", deathAge);
         beginDeath(entity, null);
      }

      return entity;
   }

   /**
    * Called per level; does real work at most once per 100 ticks. The Long.MIN_VALUE check keeps
    * the first call from computing now minus MIN_VALUE, which would overflow.
    */
   public static void maintain(Object level) {
      if (OceanEntities54.client(level) || !"ouvinte:drowned_expanse".equals(OceanEntities54.dimension(level))) {
         return;
      }

      Ledger ledger = ledger(level);
      long now = OceanEntities54.time(level);
      if (ledger.serviced != Long.MIN_VALUE && now - ledger.serviced < 100L) {
         return;
      }

      ledger.serviced = now;
      for (Object candidate : (List<?>)Reflect.call(level, "m_6907_|players")) {
         if (!OceanEntities54.bool(OceanEntities54.data(candidate), "oceanBoss55PendingCommand")) {
            continue;
         }

         // A deferred megalodon command lapses after its deadline or when the player is more than
         // 180 blocks horizontally from the megalodon arena centre; either way the pending flag is
         // cleared once caverns are ready or the request has lapsed.
         boolean expired = OceanEntities54.time(level) > OceanEntities54.longValue(OceanEntities54.data(candidate), "oceanBoss55PendingUntil")
            || Math.hypot(OceanEntities54.coord(candidate, 0) - MEGALODON.x(), OceanEntities54.coord(candidate, 2) - MEGALODON.z()) > 180.0D;
         if (expired || OceanCaverns55.ready(level)) {
            OceanEntities54.put(OceanEntities54.data(candidate), "oceanBoss55PendingCommand", false);
            if (!expired && OceanEntities54.alive(candidate)) {
               command(candidate, "megalodon");
            }
         }
      }

      // For each arena, one living player within 130 blocks horizontally is enough to call summon
      // once; the break stops further calls for that arena.
      for (Arena arena : List.of(MOSASAURUS, MEGALODON)) {
         for (Object candidate : (List<?>)Reflect.call(level, "m_6907_|players")) {
            if (OceanEntities54.alive(candidate) && Math.hypot(OceanEntities54.coord(candidate, 0) - arena.x(), OceanEntities54.coord(candidate, 2) - arena.z()) < 130.0D) {
               summon(level, arena.id());
               break;
            }
         }
      }
   }

   /**
    * Returns 0 on failure, 1 after teleporting the player to the boss, and 2 when the megalodon
    * request was deferred until OceanCaverns55 reports ready, in which case maintain finishes it
    * later.
    */
   public static int command(Object player, String kind) {
      if (!isKind(kind) || !"ouvinte:drowned_expanse".equals(OceanEntities54.dimension(OceanEntities54.level(player)))) {
         return 0;
      }

      if (kind.equals("megalodon") && !OceanCaverns55.ready(OceanEntities54.level(player))) {
         if (OceanCaverns55.request(player, false) == 0) {
            return 0;
         }
         OceanEntities54.put(OceanEntities54.data(player), "oceanBoss55PendingCommand", true);
         OceanEntities54.put(OceanEntities54.data(player), "oceanBoss55PendingUntil", OceanEntities54.time(OceanEntities54.level(player)) + 6000L);
         return 2;
      }

      Object boss = summon(OceanEntities54.level(player), kind);
      if (boss == null) {
         return 0;
      }

      Arena arena = arena(kind);
      // Preferred arrival point is 23 blocks west and 8 south of the arena centre, at half the
      // boss's height above arena y; for the megalodon that is 313, 82, -136.
      double x = arena.x() - 23.0D;
      double y = arena.y() + arena.height() * 0.5D;
      double z = arena.z() + 8.0D;
      loadAround(OceanEntities54.level(player), x, z);
      if (!free(OceanEntities54.level(player), x, y, z, 0.6D, 1.8D)) {
         boolean found = false;
         // Fallback scans twelve points 30 degrees apart on a 23-block circle at the same height,
         // checking a 0.6 by 1.8 player-sized box at each.
         for (int attempt = 0; attempt < 12; ++attempt) {
            double angle = attempt * Math.PI / 6.0D;
            x = arena.x() + Math.cos(angle) * 23.0D;
            z = arena.z() + Math.sin(angle) * 23.0D;
            loadAround(OceanEntities54.level(player), x, z);
            if (free(OceanEntities54.level(player), x, y, z, 0.6D, 1.8D)) {
               found = true;
               break;
            }
         }
         if (!found) {
            return 0;
         }
      }

      // Dismounting, zeroing motion and clearing fall distance before and after the teleport keep
      // the player from carrying a mount or momentum into the arena; participate then tags them
      // for battle music.
      Reflect.call(player, "m_8127_|stopRiding");
      Reflect.call(player, "m_6021_|teleportTo", x, y, z);
      Reflect.call(player, "m_20334_|setDeltaMovement", 0.0D, 0.0D, 0.0D);
      Reflect.call(player, "m_183634_|resetFallDistance");
      participate(boss, player);
      return 1;
   }

   /**
    * Creates the fight record on first use, restoring cycle from the entity's data so the attack
    * rotation continues after reload; state and age start at zero, which is REST.
    */
   private static Fight fight(Object entity) {
      return FIGHTS.computeIfAbsent(entity, ignored -> {
         Fight fight = new Fight();
         fight.cycle = OceanEntities54.integer(OceanEntities54.data(entity), "oceanBoss55Cycle");
         return fight;
      });
   }

   /**
    * Pushes state and age to the entity for its own use and stores cycle in persistent data; state
    * and age themselves are not saved in data.
    */
   private static void sync(Object entity, Fight fight) {
      Reflect.call(entity, "setOceanState54", fight.state);
      Reflect.call(entity, "setOceanAge54", fight.age);
      OceanEntities54.put(OceanEntities54.data(entity), "oceanBoss55Cycle", fight.cycle);
   }

   /**
    * Every state change restarts age at 0 and halts movement. WARNING, WAVE, FLANK and DIVE play
    * the charge sound, DIVE at pitch 0.8; REST, CHARGE and DEATH are silent here.
    */
   private static void begin(Object entity, Fight fight, int state) {
      fight.state = state;
      fight.age = 0;
      OceanEntities54.stop(entity);
      sync(entity, fight);
      if (state == 1 || state == 3 || state == 5 || state == 4) {
         sound(entity, OceanEntities54.kind(entity) + "_charge55", 1.5F, state == 5 ? 0.8F : 1.0F);
      }
   }

   /**
    * Phase 1 alternates WARNING and WAVE for both kinds. Later phases rotate through three:
    * mosasaurus WARNING, WAVE, DIVE; megalodon WARNING, FLANK, WAVE. Example: megalodon phase 2
    * with cycle 4 gives floorMod 1, so FLANK.
    */
   public static int nextAttack(String kind, int phase, int cycle) {
      if (kind.equals("mosasaurus")) {
         return phase == 1 ? (cycle % 2 == 0 ? WARNING : WAVE) : switch (Math.floorMod(cycle, 3)) {
            case 0 -> WARNING;
            case 1 -> WAVE;
            default -> DIVE;
         };
      }

      return phase == 1 ? (cycle % 2 == 0 ? WARNING : WAVE) : switch (Math.floorMod(cycle, 3)) {
         case 0 -> WARNING;
         case 1 -> FLANK;
         default -> WAVE;
      };
   }

   /**
    * Rest length in ticks between attacks: 72 in phase 1, 56 in phase 2, and 42 for any other
    * phase value.
    */
   public static int restTicks(int phase) {
      return phase == 1 ? 72 : phase == 2 ? 56 : 42;
   }

   /**
    * Vertical middle of the boss, its position y plus half the arena height; used for sounds,
    * particles and aiming.
    */
   private static double centerY(Object entity) {
      return OceanEntities54.coord(entity, 1) + arena(entity).height() * 0.5D;
   }

   private static double hx(Object entity) {
      return OceanEntities54.decimal(OceanEntities54.data(entity), "ocean54X");
   }

   private static double hz(Object entity) {
      return OceanEntities54.decimal(OceanEntities54.data(entity), "ocean54Z");
   }

   /**
    * Megalodon uses a fixed 60-block horizontal radius around home and a y band of 43 to 117; the
    * mosasaurus uses radius plus 20 and its y band widened by 12 below and by height plus 12
    * above, giving 58 blocks and 94 to 177.
    */
   private static boolean inside(Object entity, Object player) {
      Arena arena = arena(entity);
      boolean mega = arena.id().equals("megalodon");
      return Math.hypot(OceanEntities54.coord(player, 0) - hx(entity), OceanEntities54.coord(player, 2) - hz(entity)) <= (mega ? 60.0D : arena.radius() + 20.0D)
         && OceanEntities54.coord(player, 1) > (mega ? 43.0D : arena.minY() - 12.0D)
         && OceanEntities54.coord(player, 1) < (mega ? 117.0D : arena.maxY() + arena.height() + 12.0D);
   }

   /**
    * Clamps the destination onto the arena circle around home and into minY..maxY before swimming.
    * Example: mosasaurus radius 38, a target 50 blocks east of home becomes 38 east.
    */
   private static void move(Object entity, double x, double y, double z, double speed) {
      Arena arena = arena(entity);
      double offsetX = x - hx(entity);
      double offsetZ = z - hz(entity);
      double distance = Math.hypot(offsetX, offsetZ);
      if (distance > arena.radius()) {
         x = hx(entity) + offsetX / distance * arena.radius();
         z = hz(entity) + offsetZ / distance * arena.radius();
      }

      OceanEntities54.swim(entity, x, Math.max(arena.minY(), Math.min(arena.maxY(), y)), z, speed);
   }

   private static void participate(Object entity, Object player) {
      Object tag = OceanEntities54.data(player);
      OceanEntities54.put(tag, "oceanBoss55MusicKind", OceanEntities54.kind(entity));
      OceanEntities54.put(tag, "oceanBoss55MusicBoss", OceanEntities54.uuid(entity).toString());
      OceanEntities54.put(OceanEntities54.data(entity), "oceanBoss55Engaged", true);
   }

   /**
    * Returns the battle track name only for a living, non-spectating player in the dimension on a
    * non-peaceful level whose last engaged boss is still the recorded, unwon boss of its kind; an
    * empty string means no battle music.
    */
   public static String combatMusic(Object player) {
      Object level = OceanEntities54.level(player);
      if (OceanEntities54.client(level) || !"ouvinte:drowned_expanse".equals(OceanEntities54.dimension(level)) || !OceanEntities54.alive(player) || Boolean.TRUE.equals(Reflect.call(player, "m_5833_|isSpectator")) || OceanEntities54.peaceful(level)) {
         return "";
      }
      Object tag = OceanEntities54.data(player);
      String kind = OceanEntities54.string(tag, "oceanBoss55MusicKind");
      if (!isKind(kind)) {
         return "";
      }
      Object saved = ledger(level).nbt;
      if (OceanEntities54.bool(saved, kind + "Won") || !OceanEntities54.string(tag, "oceanBoss55MusicBoss").equals(OceanEntities54.string(saved, kind + "Id"))) {
         return "";
      }
      return kind + "_battle55";
   }

   /**
    * Server-side per-tick driver. Bosses that are dead, dying or not the recorded copy are
    * skipped; outside the dimension the boss only halts. Players inside the arena see the bar, and
    * those for which OceanEntities54.target holds make the boss fight rather than idle.
    */
   public static void tick(Object entity) {
      Object level = OceanEntities54.level(entity);
      if (OceanEntities54.client(level) || !OceanEntities54.alive(entity) || dying(entity) || !authoritative(entity)) {
         return;
      }
      if (!"ouvinte:drowned_expanse".equals(OceanEntities54.dimension(level))) {
         OceanEntities54.stop(entity);
         return;
      }

      // The home point is fixed to the first position seen if none was set, so move and inside
      // have a centre to work from.
      if (!OceanEntities54.bool(OceanEntities54.data(entity), "ocean54Home")) {
         OceanEntities54.home(entity, OceanEntities54.coord(entity, 0), OceanEntities54.coord(entity, 1), OceanEntities54.coord(entity, 2));
      }

      Fight fight = fight(entity);
      Arena arena = arena(entity);
      List<Object> visible = new ArrayList<>();
      List<Object> active = new ArrayList<>();
      for (Object player : (List<?>)Reflect.call(level, "m_6907_|players")) {
         if (OceanEntities54.alive(player) && !Boolean.TRUE.equals(Reflect.call(player, "m_5833_|isSpectator")) && inside(entity, player)) {
            visible.add(player);
            if (OceanEntities54.target(player)) {
               active.add(player);
            }
         }
      }

      bar(entity, visible);
      if (active.isEmpty() || OceanEntities54.peaceful(level)) {
         if (fight.state != REST) {
            begin(entity, fight, REST);
         }

         // Idle drift circles 13 blocks around home; at 0.008 radians per tick one full lap takes
         // about 785 ticks.
         double angle = ((Number)Reflect.field(entity, "f_19797_|tickCount")).doubleValue() * 0.008D;
         move(entity, hx(entity) + Math.cos(angle) * 13.0D, OceanEntities54.decimal(OceanEntities54.data(entity), "ocean54Y"), hz(entity) + Math.sin(angle) * 13.0D, 0.21D);
         if (OceanEntities54.time(level) % 20L == 0L) {
            remember(entity);
         }
         return;
      }

      // The nearest active player is the target for this tick; orElseThrow cannot fire because the
      // empty case returned above.
      Object target = active.stream().min(Comparator.comparingDouble(player -> OceanEntities54.squared(entity, player))).orElseThrow();
      for (Object player : active) {
         participate(entity, player);
      }
      if (!OceanEntities54.bool(OceanEntities54.data(entity), "oceanBoss55Awakened")) {
         OceanEntities54.put(OceanEntities54.data(entity), "oceanBoss55Awakened", true);
         sound(entity, OceanEntities54.kind(entity) + "_roar55", 2.0F, 1.0F);
      }

      // age is incremented before the switch, so the first tick a state runs sees age 1.
      int phase = OceanEntities54.phase(entity);
      ++fight.age;
      switch (fight.state) {
         case REST -> {
            double ax = OceanEntities54.coord(entity, 0) - OceanEntities54.coord(target, 0);
            double az = OceanEntities54.coord(entity, 2) - OceanEntities54.coord(target, 2);
            double len = Math.max(0.001D, Math.hypot(ax, az));
            // For most of the rest the boss hugs the target at half its width plus 2.2, then for
            // the last 18 ticks pulls out to 19 blocks at higher speed. Example: mosasaurus width
            // 11 in phase 1 orbits at 7.7 for ages below 54, then at 19.
            double orbit = fight.age < restTicks(phase) - 18 ? arena.width() * 0.5D + 2.2D : 19.0D;
            move(entity, OceanEntities54.coord(target, 0) + ax / len * orbit, OceanEntities54.coord(target, 1) + 1.0D - arena.height() * 0.5D, OceanEntities54.coord(target, 2) + az / len * orbit, fight.age < restTicks(phase) - 18 ? 0.36D : 0.62D);
            OceanEntities54.face(entity, OceanEntities54.coord(target, 0) - OceanEntities54.coord(entity, 0), OceanEntities54.coord(target, 2) - OceanEntities54.coord(entity, 2));
            if (fight.age >= restTicks(phase)) {
               // cycle is passed before incrementing, so the stored cycle always names the attack
               // after the one just chosen.
               begin(entity, fight, nextAttack(arena.id(), phase, fight.cycle++));
            }
         }
         case WARNING -> {
            OceanEntities54.stop(entity);
            OceanEntities54.face(entity, OceanEntities54.coord(target, 0) - OceanEntities54.coord(entity, 0), OceanEntities54.coord(target, 2) - OceanEntities54.coord(entity, 2));
            if (fight.age % 4 == 0) {
               particles(entity, "bubble", 22, arena.width() * 0.5D, 2.0D, arena.width() * 0.5D);
            }
            // Aim is frozen at age 26, twelve ticks before the charge starts at 38, so a player
            // who moves late can sidestep. The length floor of 1 leaves the vector shorter than
            // unit length when the target is closer than one block.
            if (fight.age == 26) {
               double ax = OceanEntities54.coord(target, 0) - OceanEntities54.coord(entity, 0);
               double ay = OceanEntities54.coord(target, 1) + 1.0D - centerY(entity);
               double az = OceanEntities54.coord(target, 2) - OceanEntities54.coord(entity, 2);
               double len = Math.max(1.0D, Math.sqrt(ax * ax + ay * ay + az * az));
               fight.ax = ax / len;
               fight.ay = ay / len;
               fight.az = az / len;
            }
            if (fight.age >= 38) {
               begin(entity, fight, CHARGE);
            }
         }
         case CHARGE -> {
            // Speed grows with phase: megalodon in phase 2 charges at 1.05 + 0.18 = 1.23, the
            // mosasaurus at 0.92 + 0.18 = 1.10.
            double speed = (arena.id().equals("megalodon") ? 1.05D : 0.92D) + phase * 0.09D;
            move(entity, OceanEntities54.coord(entity, 0) + fight.ax * 4.0D, OceanEntities54.coord(entity, 1) + fight.ay * 4.0D, OceanEntities54.coord(entity, 2) + fight.az * 4.0D, speed);
            for (Object player : active) {
               if (LeviathSize541.touchesHead(entity, player, 0.6D)) {
                  // Bite damage is 13 plus phase for the megalodon and 12 plus phase for the
                  // mosasaurus, with a 36-tick per-player cooldown.
                  float bite = (arena.id().equals("megalodon") ? (float)(13 + phase) : (float)(12 + phase));
                  hit(entity, fight, player, bite, 36, 0.9D);
               }
            }
            if (fight.age >= 28) {
               begin(entity, fight, REST);
            }
         }
         case WAVE -> {
            OceanEntities54.stop(entity);
            OceanEntities54.face(entity, OceanEntities54.coord(target, 0) - OceanEntities54.coord(entity, 0), OceanEntities54.coord(target, 2) - OceanEntities54.coord(entity, 2));
            // The ring height is taken at age 1 and refreshed at age 20; the megalodon aims it at
            // the target's height, the mosasaurus at its own middle.
            if (fight.age == 1 || fight.age == 20) {
               fight.ay = arena.id().equals("megalodon") ? OceanEntities54.coord(target, 1) + 1.0D : centerY(entity);
            }
            if (fight.age < 30) {
               if (fight.age % 5 == 0) {
                  ring(entity, arena.width() * 0.5D + 2.0D, fight.ay);
               }
            } else {
               // After age 30 the ring grows 0.8 blocks per tick from half width plus 2. Example:
               // mosasaurus at age 71 has 5.5 + 2 + 41 * 0.8 = 40.3 blocks.
               double radius = arena.width() * 0.5D + 2.0D + (fight.age - 30) * 0.8D;
               if (fight.age % 3 == 0) {
                  ring(entity, radius, fight.ay);
               }
               for (Object player : active) {
                  double dist = Math.hypot(OceanEntities54.coord(player, 0) - OceanEntities54.coord(entity, 0), OceanEntities54.coord(player, 2) - OceanEntities54.coord(entity, 2));
                  // A player is hit when within 1.7 blocks of the ring's radius horizontally and
                  // 3.5 blocks of its height.
                  if (Math.abs(dist - radius) < 1.7D && Math.abs(OceanEntities54.coord(player, 1) + 1.0D - fight.ay) < 3.5D) {
                     hit(entity, fight, player, 8 + phase, 40, 0.7D);
                  }
               }
            }
            if (fight.age >= 72) {
               begin(entity, fight, REST);
            }
         }
         case FLANK -> {
            // The angle starts from the boss's bearing to the target on the first tick (kept in
            // ax) and advances 0.065 per tick, about 3.4 radians over 52 ticks.
            if (fight.age == 1) {
               fight.ax = Math.atan2(OceanEntities54.coord(entity, 2) - OceanEntities54.coord(target, 2), OceanEntities54.coord(entity, 0) - OceanEntities54.coord(target, 0));
            }
            double angle = fight.age * 0.065D + fight.ax;
            double orbit = 18.0D;
            move(entity, OceanEntities54.coord(target, 0) + Math.cos(angle) * orbit, OceanEntities54.coord(target, 1) + 1.0D - arena.height() * 0.5D, OceanEntities54.coord(target, 2) + Math.sin(angle) * orbit, 0.85D);
            if (fight.age % 6 == 0) {
               particles(entity, "bubble", 15, 3.0D, 2.0D, 3.0D);
            }
            if (fight.age >= 52) {
               begin(entity, fight, WARNING);
            }
         }
         case DIVE -> {
            // Through age 28 the boss follows the target from 17 blocks above it, storing the
            // target point; it then holds still until 48 and plunges to the last stored point
            // until 78, with nothing moving it from 78 until REST at 90.
            if (fight.age <= 28) {
               fight.ax = OceanEntities54.coord(target, 0);
               fight.ay = OceanEntities54.coord(target, 1) + 1.0D - arena.height() * 0.5D;
               fight.az = OceanEntities54.coord(target, 2);
               move(entity, fight.ax, fight.ay + 17.0D, fight.az, 0.8D);
            } else if (fight.age < 48) {
               OceanEntities54.stop(entity);
               if (fight.age % 4 == 0) {
                  particles(entity, "bubble", 35, 7.0D, 2.0D, 7.0D);
               }
            } else if (fight.age < 78) {
               move(entity, fight.ax, fight.ay, fight.az, 1.15D);
               for (Object player : active) {
                  if (LeviathSize541.touchesHead(entity, player, 1.1D)) {
                     hit(entity, fight, player, 14 + phase, 50, 1.1D);
                  }
               }
            }
            if (fight.age >= 90) {
               begin(entity, fight, REST);
            }
         }
         // Any unexpected state, DEATH included, falls back to REST.
         default -> begin(entity, fight, REST);
      }

      // Syncs after the switch so the age increment and any begin call reach the entity on the
      // same tick.
      sync(entity, fight);
      if (OceanEntities54.time(level) % 20L == 0L) {
         remember(entity);
      }
   }

   /**
    * Each target has its own next-allowed tick in fight.hits, so one player is damaged at most
    * once per cooldown no matter how many ticks they overlap. The push is horizontal away from the
    * boss with a small 0.08 lift; the distance floor of 1 caps push strength when the target is
    * very close.
    */
   private static void hit(Object entity, Fight fight, Object target, float damage, int cooldown, double push) {
      long now = OceanEntities54.time(OceanEntities54.level(entity));
      UUID id = OceanEntities54.uuid(target);
      if (now < fight.hits.getOrDefault(id, 0L)) {
         return;
      }

      fight.hits.put(id, now + cooldown);
      OceanEntities54.damage(entity, target, damage);
      double offsetX = OceanEntities54.coord(target, 0) - OceanEntities54.coord(entity, 0);
      double offsetZ = OceanEntities54.coord(target, 2) - OceanEntities54.coord(entity, 2);
      double distance = Math.max(1.0D, Math.hypot(offsetX, offsetZ));
      Reflect.call(target, "m_5997_|push", offsetX / distance * push, 0.08D, offsetZ / distance * push);
   }

   private static void sound(Object entity, String name, float volume, float pitch) {
      Reflect.staticCall("com.talvalor.ouvinte.flesh.OceanAudio55", "at", OceanEntities54.level(entity), OceanEntities54.coord(entity, 0), centerY(entity), OceanEntities54.coord(entity, 2), name, volume, pitch);
   }

   private static void particles(Object entity, String name, int count, double dx, double dy, double dz) {
      // Particle type is resolved by name from the Forge particle registry on every call.
      Object type = Reflect.call(Reflect.stat("net.minecraftforge.registries.ForgeRegistries", "PARTICLE_TYPES"), "getValue", Reflect.resource("minecraft:" + name));
      Reflect.call(OceanEntities54.level(entity), "m_8767_|sendParticles", type, OceanEntities54.coord(entity, 0), centerY(entity), OceanEntities54.coord(entity, 2), count, dx, dy, dz, 0.03D);
   }

   private static void ring(Object entity, double radius, double y) {
      Object type = Reflect.call(Reflect.stat("net.minecraftforge.registries.ForgeRegistries", "PARTICLE_TYPES"), "getValue", Reflect.resource("minecraft:bubble"));
      // Forty emission points, 9 degrees apart, trace a full circle at the given radius and
      // height.
      for (int i = 0; i < 40; ++i) {
         double angle = i * Math.PI / 20.0D;
         Reflect.call(OceanEntities54.level(entity), "m_8767_|sendParticles", type, OceanEntities54.coord(entity, 0) + Math.cos(angle) * radius, y, OceanEntities54.coord(entity, 2) + Math.sin(angle) * radius, 2, 0.3D, 0.6D, 0.3D, 0.02D);
      }
   }

   /**
    * Hurt sounds are limited to one per 30 ticks using a timestamp in the entity's data.
    */
   public static void damaged(Object entity) {
      if (!secondary(entity) || OceanEntities54.client(OceanEntities54.level(entity))) {
         return;
      }

      Object tag = OceanEntities54.data(entity);
      long now = OceanEntities54.time(OceanEntities54.level(entity));
      if (now >= OceanEntities54.longValue(tag, "oceanBoss55HurtSound")) {
         OceanEntities54.put(tag, "oceanBoss55HurtSound", now + 30L);
         sound(entity, OceanEntities54.kind(entity) + "_hurt55", 1.1F, 1.0F);
      }
   }

   /**
    * Returns false only when the entity is not one of these bosses; client calls, non-recorded
    * copies and repeated calls return true without restarting the death.
    */
   public static boolean beginDeath(Object entity, Object source) {
      if (!secondary(entity)) {
         return false;
      }
      if (OceanEntities54.client(OceanEntities54.level(entity))) {
         return true;
      }
      if (!authoritative(entity)) {
         return true;
      }

      Object tag = OceanEntities54.data(entity);
      if (OceanEntities54.bool(tag, "oceanBoss55Dying")) {
         return true;
      }

      OceanEntities54.put(tag, "oceanBoss55Dying", true);
      // Stores the death's starting height as current y plus age times 0.022, so deathTick's y =
      // DeathY - age * 0.022 continues from the current position after a resume. Example: resuming
      // at age 50 from y 60 stores 61.1, and age 51 gives 59.978.
      OceanEntities54.put(tag, "oceanBoss55DeathY", OceanEntities54.coord(entity, 1) + OceanEntities54.integer(tag, "oceanBoss55DeathAge") * 0.022D);
      if (source != null) {
         SOURCES.put(entity, source);
      }

      Fight fight = fight(entity);
      fight.state = DEATH;
      fight.age = OceanEntities54.integer(tag, "oceanBoss55DeathAge");
      Reflect.call(entity, "m_21153_|setHealth", 0.0F);
      OceanEntities54.stop(entity);
      sync(entity, fight);
      // The bar is removed first and remember then records the Dying flag, so a reload resumes the
      // death instead of the fight.
      clearBar(entity);
      remember(entity);
      sound(entity, OceanEntities54.kind(entity) + "_death55", 2.0F, 0.9F);
      return true;
   }

   /**
    * Walks up the class hierarchy looking for the field under either name and zeroes the first one
    * found, which keeps the usual death timer from advancing while the scripted death plays.
    */
   private static void resetDeathTime(Object entity) {
      for (Class<?> type = entity.getClass(); type != null; type = type.getSuperclass()) {
         for (String name : new String[] {"f_20919_", "deathTime"}) {
            try {
               Field field = type.getDeclaredField(name);
               field.trySetAccessible();
               field.setInt(entity, 0);
               return;
            } catch (NoSuchFieldException hidden) {
               // try the next name
            } catch (IllegalAccessException failed) {
               throw new IllegalStateException(failed);
            }
         }
      }
      throw new IllegalStateException("Missing deathTime");
   }

   /**
    * Returns false while the scripted death is still running and true once it has finished or does
    * not apply. On the client it only holds the death timer at zero until the synced age reaches
    * 100.
    */
   public static boolean deathTick(Object entity) {
      if (!secondary(entity)) {
         return true;
      }
      if (OceanEntities54.client(OceanEntities54.level(entity))) {
         if (((Number)Reflect.call(entity, "oceanAge54")).intValue() >= DEATH_TICKS) {
            return true;
         }
         resetDeathTime(entity);
         return false;
      }

      Object tag = OceanEntities54.data(entity);
      if (OceanEntities54.bool(tag, "oceanBoss55DeathDone")) {
         return true;
      }
      if (!authoritative(entity)) {
         return false;
      }
      if (!OceanEntities54.bool(tag, "oceanBoss55Dying")) {
         beginDeath(entity, null);
      }

      Fight fight = fight(entity);
      fight.state = DEATH;
      // Death age advances one per call and stops at 100, and is written back so a reload resumes
      // where it left off.
      fight.age = Math.min(DEATH_TICKS, OceanEntities54.integer(tag, "oceanBoss55DeathAge") + 1);
      OceanEntities54.put(tag, "oceanBoss55DeathAge", fight.age);
      OceanEntities54.stop(entity);
      resetDeathTime(entity);
      // Sinks 0.022 blocks per tick, 2.2 over the full death, never below y 28.
      Reflect.call(entity, "m_6034_|setPos", OceanEntities54.coord(entity, 0), Math.max(28.0D, OceanEntities54.decimal(tag, "oceanBoss55DeathY") - fight.age * 0.022D), OceanEntities54.coord(entity, 2));
      if (fight.age % 8 == 0) {
         particles(entity, "bubble", 40, 8.0D, 4.0D, 8.0D);
      }
      sync(entity, fight);
      if (fight.age % 20 == 0) {
         remember(entity);
      }
      if (fight.age < DEATH_TICKS) {
         return false;
      }

      OceanEntities54.put(tag, "oceanBoss55DeathDone", true);
      particles(entity, "squid_ink", 80, 10.0D, 5.0D, 10.0D);
      // The stored source is consumed here; if none was recorded, the generic damage source is
      // used for the final death.
      Object source = SOURCES.remove(entity);
      if (source == null) {
         source = Reflect.call(Reflect.call(entity, "m_269291_|damageSources"), "m_269264_|generic");
      }
      Reflect.call(entity, "oceanFinalDeath54", source);
      return true;
   }

   /**
    * The Rewarded flag makes this run once per entity. For a managed boss it marks the kind won
    * and blanks the id, which makes later summon calls return null and makes authoritative discard
    * any other copy of that kind.
    */
   public static void died(Object entity) {
      if (OceanEntities54.client(OceanEntities54.level(entity)) || !authoritative(entity) || OceanEntities54.bool(OceanEntities54.data(entity), "oceanBoss55Rewarded")) {
         return;
      }

      OceanEntities54.put(OceanEntities54.data(entity), "oceanBoss55Rewarded", true);
      String kind = OceanEntities54.kind(entity);
      if (OceanEntities54.bool(OceanEntities54.data(entity), "oceanBoss55Managed")) {
         Ledger ledger = ledger(OceanEntities54.level(entity));
         OceanEntities54.put(ledger.nbt, kind + "Won", true);
         OceanEntities54.put(ledger.nbt, kind + "Id", "");
         save(ledger);
      }

      if (OceanEntities54.loot(OceanEntities54.level(entity))) {
         if (kind.equals("mosasaurus")) {
            OceanEntities54.drop(entity, "minecraft:trident", 1);
            OceanEntities54.drop(entity, "minecraft:diamond", 8);
            OceanEntities54.drop(entity, "minecraft:netherite_scrap", 2);
            OceanEntities54.drop(entity, "brine_pearl", 4);
         } else {
            OceanEntities54.drop(entity, "minecraft:heart_of_the_sea", 1);
            OceanEntities54.drop(entity, "minecraft:diamond", 10);
            OceanEntities54.drop(entity, "minecraft:netherite_scrap", 3);
            OceanEntities54.drop(entity, "brine_pearl", 6);
         }
      }

      clear(entity);
   }

   /**
    * Shows the bar only to players who are in the arena and whose current player object was
    * registered by a StartTracking event. When a UUID maps to a new player object, as after a
    * respawn, the stale object is removed before the new one is added; anyone shown but no longer
    * listed is removed.
    */
   private static void bar(Object entity, List<Object> players) {
      Bar bar = BARS.computeIfAbsent(entity, Bar::new);
      Set<UUID> active = new HashSet<>();
      for (Object player : players) {
         UUID id = OceanEntities54.uuid(player);
         if (bar.tracked.get(id) != player) {
            continue;
         }
         active.add(id);
         Object previous = bar.shown.get(id);
         if (previous != null && previous != player) {
            Reflect.call(bar.event, "m_6539_|removePlayer", previous);
         }
         if (bar.shown.put(id, player) != player) {
            Reflect.call(bar.event, "m_6543_|addPlayer", player);
         }
      }

      for (UUID id : new ArrayList<>(bar.shown.keySet())) {
         if (!active.contains(id)) {
            Reflect.call(bar.event, "m_6539_|removePlayer", bar.shown.remove(id));
         }
      }

      float health = ((Number)Reflect.call(entity, "m_21223_|getHealth")).floatValue();
      float maxHealth = ((Number)Reflect.call(entity, "m_21233_|getMaxHealth")).floatValue();
      // Progress is health over max health clamped to 0..1, with max health floored at 1 to avoid
      // division by zero.
      Reflect.call(bar.event, "m_142711_|setProgress", Math.max(0.0F, Math.min(1.0F, health / Math.max(1.0F, maxHealth))));
   }

   /**
    * Only removes entries that still point to this exact player object, so a stop event for an old
    * object cannot hide the bar from the player's newer object.
    */
   private static void untrack(Object entity, Object player) {
      Bar bar = BARS.get(entity);
      if (bar == null) {
         return;
      }

      UUID id = OceanEntities54.uuid(player);
      if (bar.tracked.get(id) == player) {
         bar.tracked.remove(id);
      }
      if (bar.shown.get(id) == player) {
         Reflect.call(bar.event, "m_6539_|removePlayer", bar.shown.remove(id));
      }
   }

   private static void clearBar(Object entity) {
      Bar bar = BARS.remove(entity);
      if (bar != null) {
         Reflect.call(bar.event, "m_7706_|removeAllPlayers");
      }
   }

   public static void clear(Object entity) {
      FIGHTS.remove(entity);
      SOURCES.remove(entity);
      clearBar(entity);
   }

   /**
    * Dispatches on the event's simple class name. A dimension change clears any pending megalodon
    * command; start tracking registers the player for a non-dying boss's bar, and logout or
    * dimension change removes the player from every bar.
    */
   public static void playerEvent(Object event) {
      String name = event.getClass().getSimpleName();
      Object player = Reflect.call(event, "getEntity");
      if (name.equals("PlayerChangedDimensionEvent")) {
         OceanEntities54.put(OceanEntities54.data(player), "oceanBoss55PendingCommand", false);
      }

      if (name.equals("StartTracking") || name.equals("StopTracking")) {
         Object target = Reflect.call(event, "getTarget");
         if (!secondary(target)) {
            return;
         }
         if (name.equals("StopTracking")) {
            untrack(target, player);
            return;
         }
         if (dying(target)) {
            return;
         }

         Bar bar = BARS.computeIfAbsent(target, Bar::new);
         Object old = bar.tracked.put(OceanEntities54.uuid(player), player);
         // If the same UUID was tracked with a different object that is still shown, that old
         // object is taken off the bar so only the new one can be added by bar.
         if (old != null && old != player && bar.shown.get(OceanEntities54.uuid(player)) == old) {
            Reflect.call(bar.event, "m_6539_|removePlayer", bar.shown.remove(OceanEntities54.uuid(player)));
         }
      } else if (name.equals("PlayerLoggedOutEvent") || name.equals("PlayerChangedDimensionEvent")) {
         for (Object bossEntity : new ArrayList<>(BARS.keySet())) {
            untrack(bossEntity, player);
         }
      }
   }

   /**
    * Before dropping the level's ledger, every fighting boss in that level is saved and its
    * per-entity state cleared, and any remaining bars for it are emptied; the ledger is then
    * reloaded from storage on next use.
    */
   public static void levelUnload(Object event) {
      Object level = Reflect.call(event, "getLevel");
      for (Object entity : new ArrayList<>(FIGHTS.keySet())) {
         if (OceanEntities54.level(entity) == level) {
            remember(entity);
            clear(entity);
         }
      }
      for (Object entity : new ArrayList<>(BARS.keySet())) {
         if (OceanEntities54.level(entity) == level) {
            clearBar(entity);
         }
      }
      LEDGERS.remove(level);
   }

   public static record Arena(String id, double x, double y, double z, double radius, double minY, double maxY, float width, float height, float health) {
   }

   /**
    * Per-level cache: storage and nbt are filled by ledger, serviced is the last maintain time
    * with MIN_VALUE meaning never, and missing holds the tick when each kind's recorded boss was
    * first not found.
    */
   private static final class Ledger {
      Object storage;
      Object nbt;
      long serviced = Long.MIN_VALUE;
      final Map<String, Long> missing = new HashMap<>();
   }

   /**
    * In-memory fight progress for one boss: state is a code from the constants above, age counts
    * ticks within that state, and cycle picks the next attack.
    */
   private static final class Fight {
      int state;
      int age;
      int cycle;
      /**
       * Shared by several states: a unit direction in WARNING and CHARGE, the start angle (ax
       * only) in FLANK, the ring height (ay only) in WAVE, and an absolute point in DIVE.
       */
      double ax;
      double ay;
      double az;
      /**
       * Next tick at which each player UUID may be hit again by this boss.
       */
      final Map<UUID, Long> hits = new HashMap<>();
   }

   private static final class Bar {
      final Object event;
      /**
       * tracked holds the player objects seen in StartTracking events; shown holds those currently
       * added to the boss event, each keyed by UUID.
       */
      final Map<UUID, Object> tracked = new HashMap<>();
      final Map<UUID, Object> shown = new HashMap<>();

      Bar(Object entity) {
         // Bar title comes from the translation key entity.ouvinte.<kind>, shown blue with a
         // six-notch overlay.
         Object name = Reflect.staticCall("net.minecraft.network.chat.Component", "m_237115_|translatable", "entity.ouvinte." + OceanEntities54.kind(entity));
         Object color = Reflect.stat("net.minecraft.world.BossEvent$BossBarColor", "BLUE");
         Object style = Reflect.stat("net.minecraft.world.BossEvent$BossBarOverlay", "NOTCHED_6");
         this.event = Reflect.make("net.minecraft.server.level.ServerBossEvent", name, color, style);
      }
   }
}
