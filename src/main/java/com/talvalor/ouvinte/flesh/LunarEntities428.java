/*
 * Registers a boss and a moth entity type, their spawn eggs, two items and a chunk generator, all
 * through reflective calls. It then runs the boss fight as a tick-driven state machine whose
 * durable state lives in each entity's persistent data under keys prefixed "lunar428". tick reads
 * Clock, Action and Phase, dispatches to one handler per action, and each handler calls enter to
 * switch actions; enter resets the clock and the per-action hit set. Transient state (boss bar,
 * shown players, hit sets, flying stars) sits in weak maps keyed by entity. A per-level ledger in
 * command storage records the resident boss id, a win flag and the moth ids. maintain and
 * ensureBoss spawn residents near players, and damageAmount, beginDeath, deathTick and died handle
 * damage, the 120-tick death sequence and rewards.
 */
package com.talvalor.ouvinte.flesh;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Supplier;

/**
 * Lunar realm boss and moth residents. Bosses keep a persistent home anchor
 * and are driven manually each server tick.
 */
public final class LunarEntities428 {
  /**
   * Compared with the level's dimension location string in ensureBoss, spawnBoss and maintain, so
   * residents are only managed in this dimension.
   */
  public static final String DIM = "ouvinte:lunar_realm";
  public static final String BOSS = "lunar_sovereign";
  public static final String MOTH = "moon_moth";
  /**
   * 64 * 10 = 640, the boss Spec health, which attributes turns into MAX_HEALTH.
   */
  public static final float HEALTH = 64 * 10.0f;

  /**
   * Action ids are stored in the "Action" tag and mirrored onto the entity by sync; tick's switch
   * sends any value it does not list to IDLE.
   */
  public static final int IDLE = 0, BOW = 1, SWEEP = 2, VOLLEY = 3, ECLIPSE = 4, DASH = 5, TRANSITION = 6, DEATH = 7;

  /**
   * width and height size the hitbox in buildType; health, speed and damage feed attributes; base
   * and trim are the spawn egg colours.
   */
  public record Spec(String id, float width, float height, double health, double speed, double damage, int base, int trim) {}
  /**
   * register and attributes both walk this array in order, boss first.
   */
  public static final Spec[] SPECS = {
    new Spec(BOSS, 1.05f, 4.08f, HEALTH, 0.28D, 10.0D, 0x182038, 0xEEE8D5),
    new Spec(MOTH, 0.90f, 0.45f, 12.0D, 0.0D, 0.0D, 0xC8BEE6, 0xFFF1CC)
  };

  /**
   * Holds the handle returned by the entity registry for each id; type() calls get on it only when
   * a type is needed.
   */
  private static final Map<String, Object> TYPES = new LinkedHashMap<>();
  /**
   * Weak keys let a level's ledger be dropped once the level is no longer referenced elsewhere.
   */
  private static final Map<Object, Ledger> LEDGERS = new WeakHashMap<>();
  /**
   * Per-boss state that is never written to disk, so after a reload the bar, shown players and
   * stars start empty.
   */
  private static final Map<Object, Encounter> ENCOUNTERS = new WeakHashMap<>();
  /**
   * Keeps the damage source from beginDeath until deathTick finishes the death sequence.
   */
  private static final Map<Object, Object> SOURCES = new WeakHashMap<>();
  /**
   * Each row is an x, y, z moth spawn point; row i is tracked under ledger key "Moth" + i, so
   * reordering rows changes which stored id belongs to which point.
   */
  private static final int[][] MOTHS = {{14, 132, -7}, {84, 132, -42}, {145, 132, 4},
    {216, 132, 2}, {300, 132, -20}, {350, 132, 0}};
  /**
   * Prepended to every key by the tag helpers, so "Clock" is stored as "lunar428Clock".
   */
  private static final String PREFIX = "lunar428";
  private static boolean registered;

  /**
   * Guarded by the registered flag under the class lock, so a second call does nothing. Every
   * registration passes a Supplier, so buildType and the item constructors only run when the
   * registries invoke them.
   */
  public static synchronized void register() {
    if (registered) return;
    registered = true;
    Object entities = Reflect.stat("com.talvalor.ouvinte.Content", "ENTITIES");
    Object items = Reflect.stat("com.talvalor.ouvinte.Content", "ITEMS");
    for (Spec spec : SPECS) {
      Object type = Reflect.call(entities, "register", spec.id(), (Supplier<Object>) () -> buildType(spec));
      TYPES.put(spec.id(), type);
      // The egg receives a supplier that calls get on the type handle, so the entity type is
      // looked up when the egg needs it rather than while registering.
      Reflect.call(items, "register", spec.id() + "_spawn_egg", (Supplier<Object>) () ->
        Reflect.make("net.minecraftforge.common.ForgeSpawnEggItem", (Supplier<Object>) () -> Reflect.call(type, "get"),
          spec.base(), spec.trim(), properties(false)));
    }
    // Both extra items use properties(true), which makes them fire resistant and RARE; spawn eggs
    // use plain properties.
    Reflect.call(items, "register", "moonshard", (Supplier<Object>) () ->
      Reflect.make("net.minecraft.world.item.Item", properties(true)));
    // The sword takes the NETHERITE tier, an attack bonus of 5 and an attack speed modifier of
    // -2.2.
    Reflect.call(items, "register", "moonlit_rapier", (Supplier<Object>) () ->
      Reflect.make("net.minecraft.world.item.SwordItem",
        Reflect.stat("net.minecraft.world.item.Tiers", "NETHERITE"), 5, -2.2f, properties(true)));
    // The generator codec is fetched from LunarChunkGenerator428 only when this supplier runs.
    Reflect.call(Reflect.stat("com.talvalor.ouvinte.Content", "GENERATORS"), "register",
      "lunar_realm", (Supplier<Object>) () -> Reflect.stat("com.talvalor.ouvinte.flesh.LunarChunkGenerator428", "CODEC"));
  }

  /**
   * Each call builds a fresh properties object, so items never share one; fireproof chains
   * fireResistant and then rarity RARE on it.
   */
  private static Object properties(boolean fireproof) {
    Object properties = Reflect.make("net.minecraft.world.item.Item$Properties");
    if (fireproof) properties = Reflect.call(Reflect.call(properties, "m_41486_|fireResistant"),
      "m_41497_|rarity", Reflect.stat("net.minecraft.world.item.Rarity", "RARE"));
    return properties;
  }

  /**
   * The entity factory interface is implemented with a dynamic proxy, and the builder result
   * becomes the registered entity type.
   */
  private static Object buildType(Spec spec) {
    Class<?> factoryType = Reflect.type("net.minecraft.world.entity.EntityType$EntityFactory");
    Object factory = Proxy.newProxyInstance(factoryType.getClassLoader(), new Class<?>[]{factoryType}, (proxy, method, args) -> {
      // Any call that receives exactly two arguments is treated as the factory method and
      // constructs LunarEntity428 with those arguments.
      if (args != null && args.length == 2) return Reflect.make("com.talvalor.ouvinte.flesh.LunarEntity428", args[0], args[1]);
      // toString, hashCode and equals are answered so the proxy can be printed and used as a map
      // key; any other method throws.
      if (method.getName().equals("toString")) return "Lunar resident: " + spec.id();
      if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
      // Identity equality, consistent with the identityHashCode used for hashCode.
      if (method.getName().equals("equals")) return proxy == args[0];
      throw new UnsupportedOperationException(method.toString());
    });
    // Builder chain: of(factory, CREATURE), then sized to the Spec hitbox, tracking range 16,
    // update interval 2, fireImmune, and finally build with the id "ouvinte:" + spec id.
    return Reflect.call(Reflect.call(Reflect.call(Reflect.call(Reflect.call(Reflect.staticCall(
      "net.minecraft.world.entity.EntityType$Builder", "m_20704_|of", factory,
      Reflect.stat("net.minecraft.world.entity.MobCategory", "CREATURE")), "m_20699_|sized",
      spec.width(), spec.height()), "m_20702_|clientTrackingRange", 16), "m_20717_|updateInterval", 2),
      "m_20719_|fireImmune"), "m_20712_|build", "ouvinte:" + spec.id());
  }

  public static Object type(String id) {
    // Ids this class did not register, including every id before register has run, fall through to
    // CelestialLife429.type.
    return TYPES.containsKey(id) ? Reflect.call(TYPES.get(id), "get") : CelestialLife429.type(id);
  }

  /**
   * Builds one attribute set per Spec from the mob defaults; for the boss that is MAX_HEALTH 640,
   * MOVEMENT_SPEED 0.28, FOLLOW_RANGE 80, ATTACK_DAMAGE 10 and KNOCKBACK_RESISTANCE 1.0, and for
   * the moth 12, 0, 80, 0 and 1.0.
   */
  public static void attributes(Object map) {
    for (Spec spec : SPECS) {
      Object builder = Reflect.staticCall("net.minecraft.world.entity.Mob", "m_21552_|createMobAttributes");
        // names and values are parallel arrays: index i in one pairs with index i in the other.
        String[] names = {"f_22276_|MAX_HEALTH", "f_22279_|MOVEMENT_SPEED",
          "f_22277_|FOLLOW_RANGE", "f_22281_|ATTACK_DAMAGE", "f_22278_|KNOCKBACK_RESISTANCE"};
        double[] values = {spec.health(), spec.speed(), 80D, spec.damage(), 1.0D};
        for (int i = 0; i < names.length; i++) builder = Reflect.call(builder, "m_22268_|add",
          Reflect.stat("net.minecraft.world.entity.ai.attributes.Attributes", names[i]), values[i]);
      // The map key is the resolved entity type, so register must already have taken effect.
      Reflect.call(map, "put", type(spec.id()), Reflect.call(builder, "m_22265_|build"));
    }
  }

  public static void creative(Object output) {
    // Adds the two spawn eggs, the rapier and the moonshard to the creative tab in this order,
    // looking each item up through OceanEntities54.item.
    for (String name : new String[]{BOSS + "_spawn_egg", MOTH + "_spawn_egg", "moonlit_rapier", "moonshard"}) {
      Reflect.call(output, "m_246326_|accept", OceanEntities54.item(name));
    }
  }

  public static String kind(Object entity) { return NativeFlesh.kind(entity); }
  public static boolean isBoss(Object entity) { return entity != null && BOSS.equals(kind(entity)); }

  static Object world(Object entity) { return Reflect.call(entity, "m_9236_|level"); }
  static Object data(Object entity) { return Reflect.call(entity, "getPersistentData"); }
  /**
   * Any value other than TRUE, including null, counts as the server side.
   */
  static boolean isClient(Object level) { return Boolean.TRUE.equals(Reflect.field(level, "f_46443_|isClientSide")); }
  static long time(Object level) { return ((Number) Reflect.call(level, "m_46467_|getGameTime")).longValue(); }
  /**
   * Axis 0 is x and 1 is y; any other value reads z.
   */
  static double coord(Object entity, int axis) { return ((Number) Reflect.call(entity,
    axis == 0 ? "m_20185_|getX" : axis == 1 ? "m_20186_|getY" : "m_20189_|getZ")).doubleValue(); }
  /**
   * Getters and putters below all add PREFIX; callers rely on absent keys reading as zero, false
   * or an empty string, as in the Math.max(1, Phase) reads and the BossId isEmpty checks.
   */
  static int intTag(Object tag, String key) { return ((Number) Reflect.call(tag, "m_128451_|getInt", PREFIX + key)).intValue(); }
  static long longTag(Object tag, String key) { return ((Number) Reflect.call(tag, "m_128454_|getLong", PREFIX + key)).longValue(); }
  static double doubleTag(Object tag, String key) { return ((Number) Reflect.call(tag, "m_128459_|getDouble", PREFIX + key)).doubleValue(); }
  static String stringTag(Object tag, String key) { return (String) Reflect.call(tag, "m_128461_|getString", PREFIX + key); }
  static boolean boolTag(Object tag, String key) { return Boolean.TRUE.equals(Reflect.call(tag, "m_128471_|getBoolean", PREFIX + key)); }
  static void put(Object tag, String key, int value) { Reflect.call(tag, "m_128405_|putInt", PREFIX + key, value); }
  static void put(Object tag, String key, long value) { Reflect.call(tag, "m_128356_|putLong", PREFIX + key, value); }
  static void put(Object tag, String key, double value) { Reflect.call(tag, "m_128347_|putDouble", PREFIX + key, value); }
  static void put(Object tag, String key, String value) { Reflect.call(tag, "m_128359_|putString", PREFIX + key, value); }
  static void put(Object tag, String key, boolean value) { Reflect.call(tag, "m_128379_|putBoolean", PREFIX + key, value); }
  static UUID uuid(Object entity) { return (UUID) Reflect.call(entity, "m_20148_|getUUID"); }
  @SuppressWarnings("unchecked")
  static List<Object> players(Object level) { return (List<Object>) Reflect.call(level, "m_6907_|players"); }
  /**
   * Null-safe: a null entity is treated as not alive.
   */
  static boolean alive(Object entity) { return entity != null && Boolean.TRUE.equals(Reflect.call(entity, "m_6084_|isAlive")); }
  /**
   * player excludes spectators; isTarget also excludes creative players, so only non-creative,
   * non-spectator living players are attacked.
   */
  static boolean player(Object entity) { return alive(entity) && !Boolean.TRUE.equals(Reflect.call(entity, "m_5833_|isSpectator")); }
  static boolean isTarget(Object entity) { return player(entity) && !Boolean.TRUE.equals(Reflect.call(entity, "m_7500_|isCreative")); }
  /**
   * Squared 3D distance, so callers compare with squared limits, for example 49.0 for 7 blocks or
   * 90.0 * 90.0 for 90 blocks.
   */
  static double distanceSq(Object a, Object b) {
    double x = coord(a, 0) - coord(b, 0), y = coord(a, 1) - coord(b, 1), z = coord(a, 2) - coord(b, 2);
    return x * x + y * y + z * z;
  }
  /**
   * Matches the difficulty's string form against PEACEFUL, ignoring case.
   */
  static boolean peaceful(Object level) { return "PEACEFUL".equalsIgnoreCase(Reflect.call(level, "m_46791_|getDifficulty").toString()); }
  static float health(Object entity) { return ((Number) Reflect.call(entity, "m_21223_|getHealth")).floatValue(); }
  static float maxHealth(Object entity) { return ((Number) Reflect.call(entity, "m_21233_|getMaxHealth")).floatValue(); }
  /**
   * Zeroes velocity; seek and the attack handlers call this so no momentum carries between ticks.
   */
  static void stop(Object entity) { Reflect.call(entity, "m_20334_|setDeltaMovement", 0.0D, 0.0D, 0.0D); }
  static String dimension(Object level) { return Reflect.call(Reflect.call(level, "m_46472_|dimension"), "m_135782_|location").toString(); }

  /**
   * Creatures claimed by CelestialLife429 skip the rest. For the others, no AI and no gravity mean
   * position only changes through seek, setPos and move calls from tick.
   */
  public static void construct(Object entity) {
    if (CelestialLife429.constructFauna(entity)) return;
    Reflect.call(entity, "m_21530_|setPersistenceRequired");
    Reflect.call(entity, "m_20225_|setSilent", true);
    // No vanilla AI: movement and attacks are driven manually each server tick.
    Reflect.call(entity, "m_21557_|setNoAi", true);
    Reflect.call(entity, "m_20242_|setNoGravity", true);
    Reflect.call(entity, "setCastlePhase56", 1);
    Reflect.call(entity, "m_21153_|setHealth", maxHealth(entity));
  }

  public static void goals(Object entity) {
    // Intentionally empty; combat is driven from tick.
  }

  /**
   * Returns null on the client, when the type cannot create an entity, or when the level refuses
   * the entity. Home is written before the entity is added, so the first tick finds the Home flag
   * and keeps these coordinates.
   */
  public static Object spawn(Object level, String id, double x, double y, double z) {
    if (isClient(level)) return null;
    Object entity = Reflect.call(type(id), "m_20615_|create", level);
    if (entity == null) return null;
    Reflect.call(entity, "m_7678_|moveTo", x, y, z, 180.0f, 0.0f);
    setHome(entity, x, y, z);
    // Health is set again after creation so the entity starts at its full attribute maximum.
    Reflect.call(entity, "m_21153_|setHealth", maxHealth(entity));
    return Boolean.TRUE.equals(Reflect.call(level, "m_7967_|addFreshEntity", entity)) ? entity : null;
  }

  /**
   * The Home flag lets tick tell an unset anchor from one at 0, 0, 0; entities that arrive without
   * spawn get their current position as home on their first server tick.
   */
  private static void setHome(Object entity, double x, double y, double z) {
    Object tag = data(entity); put(tag, "Home", true);
    put(tag, "HomeX", x); put(tag, "HomeY", y); put(tag, "HomeZ", z);
  }
  /**
   * Reads 0.0 when no home was stored, which tick prevents by setting home before anything uses
   * it.
   */
  private static double homeCoord(Object entity, int axis) {
    return doubleTag(data(entity), axis == 0 ? "HomeX" : axis == 1 ? "HomeY" : "HomeZ");
  }

  /**
   * Pushes phase, action and clock onto the entity through its own setters; the client-side branch
   * of deathTick reads the clock back through getCastleClock56.
   */
  private static void sync(Object entity, int phase, int state, int clock) {
    Reflect.call(entity, "setCastlePhase56", phase); Reflect.call(entity, "setCastleState56", state);
    Reflect.call(entity, "setCastleClock56", clock);
  }
  /**
   * Does nothing while WorldPeace452 suppresses the entity. Otherwise it restarts the clock at 0
   * and clears waveHits, so each new attack may hit each player once. Stars are cleared only on
   * DEATH or TRANSITION, so volley stars keep flying after the boss returns to IDLE.
   */
  private static void enter(Object entity, int action) {
    if (com.talvalor.ouvinte.flesh.WorldPeace452.suppress(entity)) return;
    Object tag = data(entity); put(tag, "Action", action); put(tag, "Clock", 0);
    sync(entity, Math.max(1, intTag(tag, "Phase")), action, 0);
    Encounter encounter = encounter(entity); encounter.waveHits.clear();
    if (action == DEATH || action == TRANSITION) encounter.stars.clear();
  }

  private static Encounter encounter(Object entity) {
    // Creates the per-entity state on first use; clearBar uses get instead so it never creates
    // one.
    return ENCOUNTERS.computeIfAbsent(entity, ignored -> new Encounter());
  }

  /**
   * DeathDone is checked first, so a finished death reports 0 even though Dying stays true.
   * Otherwise Dying gives 2, an active fight 1, and everything else 0.
   */
  public static int musicState(Object entity) {
    if (entity == null || !isBoss(entity)) return 0;
    Object tag = data(entity);
    return boolTag(tag, "DeathDone") ? 0 : boolTag(tag, "Dying") ? 2 : boolTag(tag, "Active") ? 1 : 0;
  }

  /**
   * With max 640 the thresholds are 422.4 and 211.2: health 500 gives phase 1, 300 gives 2 and 100
   * gives 3. A non-positive max is treated as phase 1.
   */
  public static int phase(float health, float max) {
    if (max <= 0.0f) return 1;
    if (health > max * 0.66F) return 1;
    if (health > max * 0.33F) return 2;
    return 3;
  }

  /**
   * Ticks per action; these match the clocks at which the handlers return to IDLE (BOW 100, SWEEP
   * 54, VOLLEY 90, ECLIPSE 90, DASH 55, TRANSITION 80).
   */
  public static int duration(int action) {
    return switch (action) {
      case BOW -> 100; case SWEEP -> 54; case VOLLEY -> 90; case ECLIPSE -> 90;
      case DASH -> 55; case TRANSITION -> 80; case DEATH -> 120; default -> 36;
    };
  }

  /**
   * Priority: a far target draws DASH; in phase 2 or later every third attack is ECLIPSE; a close
   * target draws SWEEP; otherwise VOLLEY and DASH alternate. Each rule is skipped if it would
   * repeat the previous attack. Example: phase 1, distance 15, previous DASH skips the dash, is
   * not close, and since previous is not VOLLEY, returns VOLLEY.
   */
  public static int chooseAttack(int phase, double distance, int sequence, int previous) {
    if (distance > 13.0D && previous != DASH) return DASH;
    if (phase >= 2 && sequence % 3 == 0 && previous != ECLIPSE) return ECLIPSE;
    if (distance < 5.8D && previous != SWEEP) return SWEEP;
    return previous == VOLLEY ? DASH : VOLLEY;
  }

  /**
   * Horizontal cone test. Targets 3.5 or more blocks above or below, or more than 5.6 blocks away,
   * miss. Within 1 block always hits; otherwise the cosine between target direction and look must
   * exceed 0.2. Example: look (1, 0) with target at (3, 0) has cosine 1 and hits, while (0, 3) has
   * cosine 0 and misses. A zero look vector only hits within 1 block.
   */
  public static boolean sweepHit(double dx, double dz, double lookX, double lookZ, double verticalDelta) {
    double distance = Math.hypot(dx, dz), lookLength = Math.hypot(lookX, lookZ);
    if (Math.abs(verticalDelta) >= 3.5 || distance > 5.6) return false;
    return distance < 1.0 || lookLength > 0.001 && (dx * lookX + dz * lookZ) / (distance * lookLength) > 0.2;
  }
  /**
   * Hits a band 2.1 blocks wide centred on the ring radius and from 0.6 below to 0.9 above the
   * reference height; radius 10.5 with the target at 11.2 gives a difference of 0.7, which hits.
   */
  public static boolean ringHit(double planar, double radius, double verticalDelta) {
    return verticalDelta < 0.9 && verticalDelta > -0.6 && Math.abs(planar - radius) < 1.05;
  }
  /**
   * Projects the point onto segment a-b, clamps the parameter to [0, 1] and returns the squared
   * distance to that closest point. Example: segment (0,0,0)-(4,0,0) and point (2,1,0) give t 0.5
   * and 1; point (6,0,0) clamps t to 1 and gives 4. A near-zero segment measures from a.
   */
  public static double segmentDistanceSq(double px, double py, double pz,
                                         double ax, double ay, double az,
                                         double bx, double by, double bz) {
    double vx = bx - ax, vy = by - ay, vz = bz - az;
    double lengthSquared = vx * vx + vy * vy + vz * vz;
    double t = lengthSquared < 1.0e-12 ? 0.0 : Math.max(0.0, Math.min(1.0,
      ((px - ax) * vx + (py - ay) * vy + (pz - az) * vz) / lengthSquared));
    double ex = px - ax - vx * t, ey = py - ay - vy * t, ez = pz - az - vz * t;
    return ex * ex + ey * ey + ez * ez;
  }
  /**
   * Blocks non-finite or non-positive amounts and all damage during TRANSITION, DEATH and BOW;
   * anything else is capped, so 75 becomes 60.
   */
  public static float cappedDamage(float amount, int action) {
    if (!Float.isFinite(amount) || amount <= 0.0f || action == TRANSITION || action == DEATH) return 0.0f;
    if (action == BOW) return 0.0f;
    return Math.min(60.0f, amount);
  }

  /**
   * Only the main hand on a boss counts. The client answers SUCCESS at once; the server also needs
   * a non-spectator player in the same level within 7 blocks. A first talk stores an invitation
   * valid for 600 ticks, and a second talk within that window starts the fight.
   */
  public static Object interact(Object entity, Object player, Object hand) {
    Object pass = Reflect.stat("net.minecraft.world.InteractionResult", "PASS");
    if (!isBoss(entity) || !"MAIN_HAND".equals(hand.toString())) return pass;
    Object success = Reflect.stat("net.minecraft.world.InteractionResult", "SUCCESS");
    if (isClient(world(entity))) return success;
    if (!player(player) || world(entity) != world(player)
      || distanceSq(entity, player) > 49.0) return pass;

    Object bossTag = data(entity), playerTag = data(player);
    long now = time(world(entity));
    // An active or dying boss swallows the interaction without talking.
    if (boolTag(bossTag, "Dying") || boolTag(bossTag, "Active")) return success;
    if (longTag(playerTag, "TalkCooldown") > now) return success;
    // The 15-tick cooldown is written before the invitation check, so a quick double use cannot
    // count as both talks.
    put(playerTag, "TalkCooldown", now + 15L);

    // The invitation is tied to this boss's UUID, so talking to one boss never starts another.
    if (uuid(entity).toString().equals(stringTag(playerTag, "InvitedBy"))
        && longTag(playerTag, "InvitationUntil") >= now) {
      start(entity, player);
    } else {
      put(playerTag, "InvitedBy", uuid(entity).toString());
      put(playerTag, "InvitationUntil", now + 600L);
      say(player, "I remember every face the moon has borrowed. Yours is still your own. Shall we test how long that lasts?");
      face(entity, coord(player, 0) - coord(entity, 0), coord(player, 2) - coord(entity, 2));
      say(player, "Speak to me once more, if you mean to stay.");
    }
    return success;
  }

  private static void say(Object player, String text) {
    // Sends a literal system message to one player with the speaker's name in front.
    Reflect.call(player, "m_213846_|sendSystemMessage", Reflect.staticCall(
      "net.minecraft.network.chat.Component", "m_237113_|literal", "Selene, the Unforgotten: " + text));
  }

  private static void proclaim(Object entity, String text) {
    // Broadcasts to every non-spectator player within 90 blocks.
    for (Object target : players(world(entity)))
      if (player(target) && distanceSq(entity, target) < 90.0 * 90.0) say(target, text);
  }

  /**
   * Ignored while suppressed or when already active or dying. The fight opens with BOW, during
   * which cappedDamage blocks all damage for 100 ticks. The starting player is saved as the
   * preferred Target.
   */
  private static void start(Object entity, Object player) {
    if (com.talvalor.ouvinte.flesh.WorldPeace452.suppress(entity)) return;
    Object tag = data(entity);
    if (boolTag(tag, "Active") || boolTag(tag, "Dying")) return;
    put(tag, "Active", true); put(tag, "Phase", 1);
    put(tag, "Target", uuid(player).toString()); put(tag, "Absent", 0);
    enter(entity, BOW);
    proclaim(entity, "Then let us be honest with one another.");
    sound(entity, "minecraft:block.amethyst_block.resonate", 0.8f, 0.65f);
  }

  /**
   * Returns 0 on the client, for bad amounts and for a dying boss; non-boss entities take the full
   * amount. A boss that is not yet active takes no damage, but a ServerPlayer attacker starts the
   * fight. An active boss's damage is capped by its current action.
   */
  public static float damageAmount(Object entity, Object source, float amount) {
    if (isClient(world(entity)) || !Float.isFinite(amount) || amount <= 0.0f) return 0.0f;
    if (!isBoss(entity)) return amount;
    Object tag = data(entity);
    if (boolTag(tag, "Dying")) return 0.0f;
    Object attacker = Reflect.call(source, "m_7639_|getEntity");
    if (!boolTag(tag, "Active")) {
      if (attacker != null && Reflect.type("net.minecraft.server.level.ServerPlayer").isInstance(attacker))
        start(entity, attacker);
      return 0.0f;
    }
    return cappedDamage(amount, intTag(tag, "Action"));
  }

  /**
   * Plays the hurt sound at most once every 20 game ticks, tracked in the HurtSound tag.
   */
  public static void damaged(Object entity, boolean accepted) {
    if (!accepted || !isBoss(entity)) return;
    Object tag = data(entity); long now = time(world(entity));
    if (longTag(tag, "HurtSound") <= now) {
      put(tag, "HurtSound", now + 20L); sound(entity, "minecraft:block.amethyst_block.hit", 0.7f, 0.6f);
    }
  }

  /**
   * Per server tick: fauna handled elsewhere return early, home is set once, and moths only orbit.
   * For the boss the order is: advance the clock, idle if inactive, handle absence, check phase,
   * update bar and stars, leash to home, then run the current action.
   */
  public static void tick(Object entity) {
    if (CelestialLife429.tickFauna(entity)) return;
    Object level = world(entity);
    if (isClient(level) || !alive(entity)) return;
    Object tag = data(entity);
    if (!boolTag(tag, "Home")) setHome(entity, coord(entity, 0), coord(entity, 1), coord(entity, 2));
    if (!isBoss(entity)) { moth(entity); return; }

    // The clock advances before dispatch, so the first tick after enter sees 1; dash relies on
    // this to lock its aim at clock 1.
    int clock = intTag(tag, "Clock") + 1, action = intTag(tag, "Action");
    int phase = Math.max(1, intTag(tag, "Phase")); put(tag, "Clock", clock);
    sync(entity, phase, action, clock);
    if (!boolTag(tag, "Active")) { idle(entity, clock); return; }

    Object target = nearest(entity);
    // Absent counts ticks with no valid target or on peaceful difficulty, clearing stars each
    // time; at 600 ticks the fight resets to inactive and the bar is removed.
    if (target == null || peaceful(level)) {
      put(tag, "Absent", intTag(tag, "Absent") + 1);
      stop(entity); clearStars(entity); updateBar(entity);
      if (intTag(tag, "Absent") >= 600) {
        put(tag, "Active", false); put(tag, "Absent", 0); enter(entity, IDLE); clearBar(entity);
        // Only one step toward home is taken here; idle keeps walking the boss home on later
        // ticks.
        seek(entity, homeCoord(entity, 0), homeCoord(entity, 2), 0.18);
      }
      return;
    }
    put(tag, "Absent", 0);
    int nextPhase = phase(health(entity), maxHealth(entity));
    // Phase only rises and never interrupts BOW or TRANSITION. A drop straight from phase 1 to
    // phase 3 makes one transition. The local clock is set to 0 so the TRANSITION branch below
    // runs in this same tick.
    if (nextPhase > phase && action != BOW && action != TRANSITION) {
      put(tag, "Phase", nextPhase); phase = nextPhase; enter(entity, TRANSITION);
      action = TRANSITION; clock = 0;
      proclaim(entity, nextPhase == 2 ? "I know that rhythm now. Do not repeat yourself."
        : "Even a full moon has a hidden side.");
    }
    // The clock restarts on every enter, so the bar updates every 10 ticks measured within each
    // action.
    if (clock % 10 == 0) updateBar(entity);
    stars(entity);
    // A boss more than 31 blocks from home horizontally, or more than 4 blocks vertically, is put
    // back and restarts BOW, which also blocks damage for that action.
    double homeDistance = Math.hypot(coord(entity, 0) - homeCoord(entity, 0), coord(entity, 2) - homeCoord(entity, 2));
    if (homeDistance > 31.0 || Math.abs(coord(entity, 1) - homeCoord(entity, 1)) > 4.0) {
      // Snap back to the home anchor when displaced too far.
      Reflect.call(entity, "m_6034_|setPos", homeCoord(entity, 0), homeCoord(entity, 1), homeCoord(entity, 2));
      stop(entity); enter(entity, BOW); return;
    }

    switch (action) {
      case IDLE -> {
        // The boss approaches to 4.5 blocks at 0.17 + 0.025 per phase (0.245 in phase 3). It waits
        // 36 - 4 * phase ticks (32, 28, 24) before choosing an attack, keeping Sequence and
        // Previous in tags so the choice rules hold across reloads.
        double distance = Math.hypot(coord(target, 0) - coord(entity, 0), coord(target, 2) - coord(entity, 2));
        if (distance > 4.5) seek(entity, coord(target, 0), coord(target, 2), 0.17 + phase * 0.025); else stop(entity);
        face(entity, coord(target, 0) - coord(entity, 0), coord(target, 2) - coord(entity, 2));
        if (clock >= 36 - phase * 4) {
          int sequence = intTag(tag, "Sequence") + 1; put(tag, "Sequence", sequence);
          int next = chooseAttack(phase, distance, sequence, intTag(tag, "Previous"));
          // lock runs with zero lead before enter, so SWEEP aims at the target's position at that
          // moment.
          put(tag, "Previous", next); lock(entity, target, 0); enter(entity, next);
        }
      }
      case BOW -> {
        stop(entity); face(entity, coord(target, 0) - coord(entity, 0), coord(target, 2) - coord(entity, 2));
        if (clock == 65) proclaim(entity, "A name is such a fragile thing.");
        if (clock >= 100) enter(entity, IDLE);
      }
      case SWEEP -> sweep(entity, clock, phase);
      case VOLLEY -> volley(entity, target, clock, phase);
      case ECLIPSE -> eclipse(entity, clock, phase);
      case DASH -> dash(entity, target, clock, phase);
      case TRANSITION -> {
        stop(entity);
        // Ring radius 2 + 4 sin(clock * pi / 80) grows from 2 at clock 0 to 6 at 40 and returns to
        // 2 at 80, drawn every 5 ticks.
        if (clock % 5 == 0) ring(entity, coord(entity, 0), homeCoord(entity, 1) + 0.1, coord(entity, 2),
          2.0 + Math.sin(clock * Math.PI / 80.0) * 4.0, "end_rod");
        if (clock == 1) sound(entity, "minecraft:block.beacon.power_select", 0.65f, 0.7f);
        if (clock >= 80) enter(entity, IDLE);
      }
      default -> enter(entity, IDLE);
    }
  }

  /**
   * Walks back until within 1.5 blocks of home at speed 0.15 and faces the nearest player within
   * 16 blocks. The greeting is sent once per player, remembered by the Met flag in that player's
   * data. The clock wraps after 24000 ticks so it stays bounded while idle.
   */
  private static void idle(Object entity, int clock) {
    Object tag = data(entity);
    if (Math.hypot(coord(entity, 0) - homeCoord(entity, 0), coord(entity, 2) - homeCoord(entity, 2)) > 1.5) seek(entity, homeCoord(entity, 0), homeCoord(entity, 2), 0.15);
    else stop(entity);
    Object viewer = nearestVisible(entity, 16.0);
    if (viewer != null) {
      face(entity, coord(viewer, 0) - coord(entity, 0), coord(viewer, 2) - coord(entity, 2));
      Object viewerTag = data(viewer);
      if (!boolTag(viewerTag, "Met")) {
        put(viewerTag, "Met", true);
        say(viewer, "Aurea still sends travellers upward. Mneme remembers why. Liora has never forgiven me.");
      }
    }
    if (clock % 35 == 0) fx(entity, "end_rod", coord(entity, 0), coord(entity, 1) + 3.15, coord(entity, 2), 1, 0.08);
    if (clock > 24000) put(tag, "Clock", 0);
  }

  /**
   * Picks the closest non-spectator strictly inside range; creative players count here, and no
   * line of sight is checked.
   */
  private static Object nearestVisible(Object entity, double range) {
    Object best = null; double squared = range * range;
    for (Object other : players(world(entity))) if (player(other) && distanceSq(entity, other) < squared) {
      best = other; squared = distanceSq(entity, other);
    }
    return best;
  }

  /**
   * Candidates must be within 40 blocks of home horizontally and 13 vertically; creative players
   * qualify only as the preferred Target. The preferred player's squared distance is cut by 20%:
   * at 10 blocks that gives 80 against 81 for another player at 9, so the preferred player is
   * kept.
   */
  private static Object nearest(Object entity) {
    Object best = null; double bestDistance = 90D * 90D;
    String preferred = stringTag(data(entity), "Target");
    for (Object candidate : players(world(entity))) {
      if (!player(candidate) || (!isTarget(candidate)
        && !uuid(candidate).toString().equals(preferred))) continue;
      double roomDistance = Math.hypot(coord(candidate, 0) - homeCoord(entity, 0), coord(candidate, 2) - homeCoord(entity, 2));
      if (roomDistance > 40.0 || Math.abs(coord(candidate, 1) - homeCoord(entity, 1)) > 13.0) continue;
      double distance = distanceSq(entity, candidate);
      if (uuid(candidate).toString().equals(preferred)) distance *= 0.80D;
      if (distance < bestDistance) { best = candidate; bestDistance = distance; }
    }
    return best;
  }

  /**
   * Stores an aim point at the target plus velocity times lead, clamped to 3 blocks per axis, and
   * 0.9 above the feet; vx 0.5 with lead 8 gives 4, clamped to 3.
   */
  private static void lock(Object entity, Object target, int lead) {
    Object tag = data(entity); Object velocity = Reflect.call(target, "m_20184_|getDeltaMovement");
    double vx = ((Number) Reflect.field(velocity, "f_82479_|x")).doubleValue();
    double vz = ((Number) Reflect.field(velocity, "f_82481_|z")).doubleValue();
    put(tag, "AimX", coord(target, 0) + Math.max(-3.0, Math.min(3.0, vx * lead)));
    put(tag, "AimY", coord(target, 1) + 0.9);
    put(tag, "AimZ", coord(target, 2) + Math.max(-3.0, Math.min(3.0, vz * lead)));
  }

  /**
   * Telegraphs every 4 ticks up to 24 with seven particles 5 blocks out, spaced 0.34 rad (about
   * ±1.02 rad overall). At 28 it strikes every target in the cone along the stored aim for 9 + 2 *
   * phase (11, 13, 15). It ends at 54.
   */
  private static void sweep(Object entity, int clock, int phase) {
    stop(entity); Object tag = data(entity);
    double dx = doubleTag(tag, "AimX") - coord(entity, 0), dz = doubleTag(tag, "AimZ") - coord(entity, 2);
    face(entity, dx, dz);
    if (clock <= 24 && clock % 4 == 0) {
      double angle = Math.atan2(dz, dx);
      for (int i = -3; i <= 3; i++) {
        double a = angle + i * 0.34;
        fx(entity, "end_rod", coord(entity, 0) + Math.cos(a) * 5.0, homeCoord(entity, 1) + 0.15, coord(entity, 2) + Math.sin(a) * 5.0, 1, 0.03);
      }
    }
    if (clock == 24) sound(entity, "minecraft:entity.player.attack.sweep", 0.9f, 0.65f);
    if (clock == 28) {
      for (Object target : players(world(entity))) if (isTarget(target)
        && sweepHit(coord(target, 0) - coord(entity, 0), coord(target, 2) - coord(entity, 2),
        dx, dz, coord(target, 1) - coord(entity, 1))) hit(entity, target, 9 + phase * 2);
      // Dividing by at least 1 keeps the particle offset at most 2 blocks along the aim even when
      // the aim lies very close.
      fx(entity, "sweep_attack", coord(entity, 0) + dx / Math.max(1, Math.hypot(dx, dz)) * 2.0, coord(entity, 1) + 1.7, coord(entity, 2) + dz / Math.max(1, Math.hypot(dx, dz)) * 2.0, 2, 0.4);
    }
    if (clock >= 54) enter(entity, IDLE);
  }

  /**
   * Waves fire at 30, 44 and 58, plus 72 in phase 3. Twelve ticks before each wave the aim is
   * locked, with lead 9 from phase 2 on. Rings mark the spot every 4 ticks until launch; for wave
   * 30 that means lock at 18, rings at 20, 24 and 28, and launch at 30.
   */
  private static void volley(Object entity, Object target, int clock, int phase) {
    stop(entity); face(entity, coord(target, 0) - coord(entity, 0), coord(target, 2) - coord(entity, 2));
    Object tag = data(entity); int[] waves = phase >= 3 ? new int[]{30, 44, 58, 72} : new int[]{30, 44, 58};
    for (int wave : waves) {
      if (clock == wave - 12) lock(entity, target, phase >= 2 ? 9 : 0);
      if (clock >= wave - 12 && clock < wave && clock % 4 == 0)
        ring(entity, doubleTag(tag, "AimX"), homeCoord(entity, 1) + 0.1, doubleTag(tag, "AimZ"), 1.3, "end_rod");
      if (clock == wave) {
        launch(entity, doubleTag(tag, "AimX"), doubleTag(tag, "AimY"), doubleTag(tag, "AimZ"), phase);
        sound(entity, "minecraft:block.amethyst_block.chime", 0.65f, 0.9f + phase * 0.12f);
      }
    }
    if (clock >= 90) enter(entity, IDLE);
  }

  /**
   * Charge rings grow as 1.0 + 0.09 * clock until tick 40. From 41 to 65 a shockwave expands as
   * (clock - 40) * 1.05, from 1.05 to 26.25 blocks. It is centred on the boss's position each tick
   * and measured against home height.
   */
  private static void eclipse(Object entity, int clock, int phase) {
    stop(entity); double x = coord(entity, 0), z = coord(entity, 2);
    if (clock <= 40 && clock % 4 == 0) {
      ring(entity, x, homeCoord(entity, 1) + 0.12, z, 1.0 + clock * 0.09, "enchant");
      if (clock == 4) sound(entity, "minecraft:block.beacon.ambient", 0.65f, 0.5f);
    }
    if (clock == 40) sound(entity, "minecraft:entity.evoker.cast_spell", 0.75f, 0.55f);
    if (clock >= 41 && clock <= 65) {
      double radius = (clock - 40) * 1.05;
      if (clock % 2 == 0) ring(entity, x, homeCoord(entity, 1) + 0.2, z, radius, "end_rod");
      for (Object target : players(world(entity))) if (isTarget(target) && ringHit(
        Math.hypot(coord(target, 0) - x, coord(target, 2) - z), radius,
        coord(target, 1) - homeCoord(entity, 1)) && encounter(entity).waveHits.add(uuid(target))) hit(entity, target, 8 + phase * 2);
    }
    if (clock >= 90) enter(entity, IDLE);
  }

  /**
   * Ticks 1-20 wind up: aim locked with lead 8 at clock 1 and a five-particle trail at 1.5-block
   * steps. Ticks 21-38 charge at 0.72 + 0.045 * phase. Ticks 39-55 stand still. Each player is hit
   * at most once per dash through waveHits.
   */
  private static void dash(Object entity, Object target, int clock, int phase) {
    Object tag = data(entity);
    if (clock <= 20) {
      stop(entity);
      if (clock == 1) { lock(entity, target, 8); sound(entity, "minecraft:entity.phantom.flap", 0.55f, 0.65f); }
      face(entity, doubleTag(tag, "AimX") - coord(entity, 0), doubleTag(tag, "AimZ") - coord(entity, 2));
      if (clock % 4 == 0) {
        double dx = doubleTag(tag, "AimX") - coord(entity, 0), dz = doubleTag(tag, "AimZ") - coord(entity, 2);
        double d = Math.max(1.0, Math.hypot(dx, dz));
        for (int i = 1; i <= 5; i++) fx(entity, "end_rod", coord(entity, 0) + dx / d * i * 1.5, homeCoord(entity, 1) + 0.1, coord(entity, 2) + dz / d * i * 1.5, 1, 0.02);
      }
    } else if (clock <= 38) {
      // The start position is taken before seek, so the hit test covers exactly this tick's
      // movement as a segment on the horizontal plane, with y set to 0 and a squared limit of 2.6.
      double startX = coord(entity, 0), startZ = coord(entity, 2);
      seek(entity, doubleTag(tag, "AimX"), doubleTag(tag, "AimZ"), 0.72 + phase * 0.045);
      for (Object victim : players(world(entity))) if (isTarget(victim)
        && Math.abs(coord(victim, 1) - homeCoord(entity, 1)) < 3.0
        && segmentDistanceSq(coord(victim, 0), 0.0, coord(victim, 2),
          startX, 0.0, startZ, coord(entity, 0), 0.0, coord(entity, 2)) < 2.6
        && encounter(entity).waveHits.add(uuid(victim)))
        hit(entity, victim, 8 + phase * 2);
      if (clock % 3 == 0) fx(entity, "cloud", coord(entity, 0), coord(entity, 1) + 0.8, coord(entity, 2), 2, 0.18);
    } else stop(entity);
    if (clock >= 55) enter(entity, IDLE);
  }

  /**
   * Target yaw comes from atan2(-dx, dz). The difference is wrapped into [-180, 180) and turning
   * is limited to 9 degrees per tick: current 170 and target -170 give 20, clamped to 9, for 179.
   * Near-zero vectors leave the rotation unchanged.
   */
  private static void face(Object entity, double dx, double dz) {
    if (Math.abs(dx) + Math.abs(dz) < 0.001) return;
    float current = ((Number) Reflect.call(entity, "m_146908_|getYRot")).floatValue();
    float target = (float) Math.toDegrees(Math.atan2(-dx, dz));
    float difference = (((target - current + 540.0f) % 360.0f + 360.0f) % 360.0f) - 180.0f;
    float smoothed = current + Math.max(-9.0f, Math.min(9.0f, difference));
    Reflect.call(entity, "m_146922_|setYRot", smoothed);
    Reflect.call(entity, "m_5618_|setYBodyRot", smoothed);
    Reflect.call(entity, "m_5616_|setYHeadRot", smoothed);
  }

  /**
   * The destination is pulled to at most 25 blocks from home, so (50, 0) with home (0, 0) becomes
   * (25, 0). The step is the smaller of speed and remaining distance. Vertical correction toward
   * home height is capped at 0.1, and move still applies collisions.
   */
  private static void seek(Object entity, double x, double z, double speed) {
    double homeX = homeCoord(entity, 0), homeZ = homeCoord(entity, 2);
    double homeDistance = Math.hypot(x - homeX, z - homeZ);
    if (homeDistance > 25.0) {
      // Clamp the destination to within 25 blocks of home.
      x = homeX + (x - homeX) * 25.0 / homeDistance;
      z = homeZ + (z - homeZ) * 25.0 / homeDistance;
    }
    double dx = x - coord(entity, 0), dz = z - coord(entity, 2), distance = Math.hypot(dx, dz);
    if (distance < 0.08) { stop(entity); return; }
    double step = Math.min(speed, distance);
    // Velocity is cleared before the move too, so only this tick's step vector is applied.
    stop(entity);
    Reflect.call(entity, "m_6478_|move", Reflect.stat("net.minecraft.world.entity.MoverType", "SELF"),
      Reflect.make("net.minecraft.world.phys.Vec3", dx / distance * step,
        Math.max(-0.10D, Math.min(0.10D, homeCoord(entity, 1) - coord(entity, 1))), dz / distance * step));
    // Clear velocity again so movement stays purely kinematic.
    stop(entity);
    face(entity, dx, dz);
  }

  private static void hit(Object entity, Object target, float damage) {
    // Damage needs line of sight from the boss and is applied through OceanEntities54.damage.
    if (Boolean.TRUE.equals(Reflect.call(entity, "m_142582_|hasLineOfSight", target)))
      OceanEntities54.damage(entity, target, damage);
  }

  /**
   * At most 8 stars fly at once. Each starts 2.5 blocks above the boss, travels at 0.43 + 0.04 *
   * phase toward the aim, and deals 6 + 2 * phase. Aims closer than 0.1 are skipped.
   */
  private static void launch(Object entity, double tx, double ty, double tz, int phase) {
    Encounter encounter = encounter(entity); if (encounter.stars.size() >= 8) return;
    double x = coord(entity, 0), y = coord(entity, 1) + 2.5, z = coord(entity, 2);
    double dx = tx - x, dy = ty - y, dz = tz - z, length = Math.sqrt(dx * dx + dy * dy + dz * dz);
    if (length < 0.1) return;
    double speed = 0.43 + phase * 0.04;
    encounter.stars.add(new Star(x, y, z, dx / length * speed, dy / length * speed, dz / length * speed, 6 + phase * 2));
  }

  /**
   * Each star is tested along its move for this tick. It is removed after 90 ticks, beyond 40
   * blocks from home, on hitting a player, or when its next block is not air; otherwise its
   * position advances.
   */
  private static void stars(Object entity) {
    Iterator<Star> iterator = encounter(entity).stars.iterator();
    while (iterator.hasNext()) {
      Star star = iterator.next(); double nextX = star.x + star.vx, nextY = star.y + star.vy, nextZ = star.z + star.vz;
      star.age++; boolean remove = star.age > 90
        || Math.hypot(nextX - homeCoord(entity, 0), nextZ - homeCoord(entity, 2)) > 40.0;
      // Aims at a point 0.9 above the feet. Once remove is set the loop stops testing, so a star
      // damages at most one player.
      for (Object target : players(world(entity))) if (!remove && isTarget(target)
        && segmentDistanceSq(coord(target, 0), coord(target, 1) + 0.9, coord(target, 2),
          star.x, star.y, star.z, nextX, nextY, nextZ) < 1.1) { hit(entity, target, star.damage); remove = true; }
      Object position = Reflect.make("net.minecraft.core.BlockPos", (int) Math.floor(nextX), (int) Math.floor(nextY), (int) Math.floor(nextZ));
      Object state = Reflect.call(world(entity), "m_8055_|getBlockState", position);
      if (!Boolean.TRUE.equals(Reflect.call(state, "m_60795_|isAir"))) remove = true;
      if (remove) { fx(entity, "end_rod", nextX, nextY, nextZ, 4, 0.1); iterator.remove(); }
      else { star.x = nextX; star.y = nextY; star.z = nextZ; fx(entity, "end_rod", nextX, nextY, nextZ, 2, 0.04); }
    }
  }
  private static void clearStars(Object entity) { encounter(entity).stars.clear(); }

  /**
   * The position is recomputed from tickCount each tick rather than moved: an ellipse of 2.2 by
   * 1.8 around home with a 0.55 vertical bob. Different rates on x and z trace a looping path.
   */
  private static void moth(Object entity) {
    data(entity); double clock = ((Number) Reflect.field(entity, "f_19797_|tickCount")).doubleValue();
    // floorMod keeps the UUID-derived offset within 0-359 degrees even for a negative hash, so
    // moths at one point fly out of step with each other.
    double offset = Math.floorMod(uuid(entity).hashCode(), 360) * Math.PI / 180.0;
    double angle = clock * 0.018 + offset;
    double x = homeCoord(entity, 0) + Math.cos(angle) * 2.2;
    double y = homeCoord(entity, 1) + Math.sin(clock * 0.027 + offset) * 0.55;
    double z = homeCoord(entity, 2) + Math.sin(angle * 0.83) * 1.8;
    face(entity, x - coord(entity, 0), z - coord(entity, 2)); stop(entity);
    Reflect.call(entity, "m_6034_|setPos", x, y, z);
    if ((int) clock % 35 == 0) fx(entity, "end_rod", x, y, z, 1, 0.04);
  }

  /**
   * Looks the particle up by "minecraft:" + name in the Forge particle registry on every call and
   * sends count particles with the given spread from the server level.
   */
  private static void fx(Object entity, String name, double x, double y, double z, int count, double spread) {
    Object type = Reflect.call(Reflect.stat("net.minecraftforge.registries.ForgeRegistries", "PARTICLE_TYPES"), "getValue", Reflect.resource("minecraft:" + name));
    Reflect.call(world(entity), "m_8767_|sendParticles", type, x, y, z, count, spread, spread, spread, 0.01);
  }
  private static void ring(Object entity, double x, double y, double z, double radius, String name) {
    // Sixteen points, 22.5 degrees apart.
    int points = 16;
    for (int i = 0; i < points; i++) { double a = i * Math.PI * 2.0 / points;
      fx(entity, name, x + Math.cos(a) * radius, y, z + Math.sin(a) * radius, 1, 0.025); }
  }
  /**
   * Played 2 blocks above the boss for every player within 90 blocks.
   */
  private static void sound(Object entity, String id, float volume, float pitch) {
    for (Object target : players(world(entity))) if (distanceSq(entity, target) < 90.0 * 90.0)
      HorrorDirector47.soundAt(target, id, coord(entity, 0), coord(entity, 1) + 2.0, coord(entity, 2), volume, pitch);
  }

  /**
   * The bar is created lazily and only exists for an active, non-dying boss. The shown map keeps
   * viewers in step with players within 100 blocks: new players are added, a changed player object
   * under the same UUID is swapped, and leavers are removed. Progress is clamped to 0..1 with max
   * health floored at 1.
   */
  private static void updateBar(Object entity) {
    Encounter encounter = encounter(entity);
    if (!boolTag(data(entity), "Active") || boolTag(data(entity), "Dying")) { clearBar(entity); return; }
    if (encounter.bar == null) encounter.bar = Reflect.make("net.minecraft.server.level.ServerBossEvent",
      Reflect.staticCall("net.minecraft.network.chat.Component", "m_237113_|literal", "Selene, the Unforgotten"),
      Reflect.stat("net.minecraft.world.BossEvent$BossBarColor", "PURPLE"),
      Reflect.stat("net.minecraft.world.BossEvent$BossBarOverlay", "PROGRESS"));
    Set<UUID> current = new HashSet<>();
    for (Object candidate : players(world(entity))) if (player(candidate) && distanceSq(entity, candidate) < 100.0 * 100.0) {
      UUID id = uuid(candidate); current.add(id); Object old = encounter.shown.put(id, candidate);
      // Identity comparison, so a new player object for the same UUID replaces the old one on the
      // bar.
      if (old != candidate) { if (old != null) Reflect.call(encounter.bar, "m_6539_|removePlayer", old); Reflect.call(encounter.bar, "m_6543_|addPlayer", candidate); }
    }
    // The key set is copied because entries are removed from shown while iterating.
    for (UUID id : new ArrayList<>(encounter.shown.keySet())) if (!current.contains(id))
      Reflect.call(encounter.bar, "m_6539_|removePlayer", encounter.shown.remove(id));
    Reflect.call(encounter.bar, "m_142711_|setProgress", Math.max(0.0f, Math.min(1.0f, health(entity) / Math.max(1.0f, maxHealth(entity)))));
  }
  private static void clearBar(Object entity) {
    Encounter encounter = ENCOUNTERS.get(entity);
    // Viewers are removed but the bar object is kept, so a later updateBar reuses it.
    if (encounter != null && encounter.bar != null) { Reflect.call(encounter.bar, "m_7706_|removeAllPlayers"); encounter.shown.clear(); }
  }

  public static void removed(Object entity) {
    // Drops bar viewers and per-entity maps when the entity leaves the server level.
    if (isClient(world(entity))) return;
    clearBar(entity); ENCOUNTERS.remove(entity); SOURCES.remove(entity);
  }

  public static Object culling(Object entity) {
    // Rendering bounds are the hitbox grown by 2.5 horizontally and 2.0 vertically.
    return Reflect.call(Reflect.call(entity, "m_20191_|getBoundingBox"), "m_82377_|inflate", 2.5, 2.0, 2.5);
  }

  /**
   * Returns true while the custom death runs and false for non-bosses or a completed death. The
   * first server call sets Dying, keeps the source, zeroes health and enters DEATH; later calls
   * only return true.
   */
  public static boolean beginDeath(Object entity, Object source) {
    if (!isBoss(entity)) return false;
    if (isClient(world(entity))) return true;
    Object tag = data(entity);
    if (boolTag(tag, "DeathDone")) return false;
    if (!boolTag(tag, "Dying")) {
      put(tag, "Dying", true);
      if (source != null) SOURCES.put(entity, source);
      Reflect.call(entity, "m_21153_|setHealth", 0.0f);
      enter(entity, DEATH); stop(entity); clearBar(entity);
      proclaim(entity, "So that is what morning feels like.");
      sound(entity, "minecraft:block.amethyst_block.resonate", 0.8f, 0.45f);
    }
    return true;
  }

  public static boolean deathTick(Object entity) {
    if (!isBoss(entity)) return true;
    // The client has no tags to read, so it relies on the clock mirrored by sync reaching 120.
    if (isClient(world(entity))) return ((Number) Reflect.call(entity, "getCastleClock56")).intValue() >= 120;
    Object tag = data(entity);
    if (boolTag(tag, "DeathDone")) return true;
    // Calling beginDeath here starts the sequence even if the death did not go through beginDeath;
    // when it already has, this call changes nothing.
    beginDeath(entity, null);
    // The clock stops at 120, the tick on which the sequence completes.
    int clock = Math.min(120, intTag(tag, "Clock") + 1); put(tag, "Clock", clock);
    sync(entity, Math.max(1, intTag(tag, "Phase")), DEATH, clock); stop(entity);
    // Shrinking rings every 6 ticks until 70, radius 4.8 - 0.06 * clock: 4.44 at tick 6 and 0.6 at
    // tick 70.
    if (clock <= 70 && clock % 6 == 0)
      ring(entity, coord(entity, 0), coord(entity, 1) + 0.12, coord(entity, 2), Math.max(0.2, 4.8 - clock * 0.06), "end_rod");
    if (clock == 50) sound(entity, "minecraft:block.amethyst_cluster.break", 0.7f, 0.55f);
    // Rising particles from tick 66 to 106, from 1.5 to 2.9 blocks above the boss.
    if (clock >= 66 && clock <= 106 && clock % 4 == 0) fx(entity, "end_rod", coord(entity, 0), coord(entity, 1) + 1.5 + (clock - 66) * 0.035, coord(entity, 2), 5, 0.28);
    if (clock == 108) { fx(entity, "end_rod", coord(entity, 0), coord(entity, 1) + 2.8, coord(entity, 2), 65, 1.2); sound(entity, "minecraft:block.beacon.deactivate", 0.75f, 0.75f); }
    if (clock < 120) return false;
    put(tag, "DeathDone", true);
    // Falls back to a generic damage source when no attacker source was stored.
    Object source = SOURCES.remove(entity);
    if (source == null) source = Reflect.call(Reflect.call(entity, "m_269291_|damageSources"), "m_269264_|generic");
    Reflect.call(entity, "castleFinalDeath56", source);
    return true;
  }

  /**
   * Runs once per boss thanks to Rewarded. A Resident boss marks the ledger Won and clears BossId,
   * which lets spawnBoss make a new one. Every non-spectator within 100 blocks gets the Victory
   * flag and the advancement.
   */
  public static void died(Object entity, Object source) {
    if (isClient(world(entity)) || !isBoss(entity)) return;
    Object tag = data(entity);
    if (boolTag(tag, "Rewarded")) return;
    put(tag, "Rewarded", true); clearBar(entity);
    if (boolTag(tag, "Resident")) {
      Ledger ledger = ledger(world(entity));
      put(ledger.nbt, "Won", true); put(ledger.nbt, "BossId", ""); save(ledger);
    }
    if (OceanEntities54.loot(world(entity))) {
      OceanEntities54.drop(entity, "lunar_mace429", 1); OceanEntities54.drop(entity, "moonshard", 12);
      OceanEntities54.drop(entity, "minecraft:enchanted_golden_apple", 2);
    }
    for (Object player : players(world(entity))) if (player(player) && distanceSq(entity, player) < 100.0 * 100.0) {
      put(data(player), "Victory", true); award(player);
    }
  }

  private static void award(Object player) {
    Object world = world(player);
    Object advancement = Reflect.call(Reflect.call(Reflect.call(world, "m_7654_|getServer"), "m_129889_|getAdvancements"), "m_136041_|getAdvancement", Reflect.resource("ouvinte:lunar_sovereign"));
    // The "defeated" criterion is awarded only when the server knows the advancement id.
    if (advancement != null) Reflect.call(Reflect.call(player, "m_8960_|getAdvancements"), "m_135988_|award", advancement, "defeated");
  }

  // Invokes the first public method with the given return type whose parameters fit the arguments.
  private static Object typed(Object receiver, String output, Object... args) {
    // The method is chosen by the name of its return type plus parameter fit, with "void" matching
    // void methods; failures are rethrown through Reflect.fail.
    for (Method method : receiver.getClass().getMethods())
      if (method.getReturnType().getName().equals(output) && Reflect.fits(method.getParameterTypes(), args))
        try { return method.invoke(receiver, args); } catch (ReflectiveOperationException failure) { throw Reflect.fail("lunar encounter storage", failure); }
    throw new IllegalStateException("Missing lunar storage: " + output);
  }
  /**
   * Holds the server's command storage and the compound tag loaded from it for one level.
   */
  private static final class Ledger { Object storage; Object nbt; }

  /**
   * The first call per level finds the storage through the server and loads the tag for id
   * "ouvinte:lunar_residents428". Changes to nbt stay in memory until save writes them back.
   */
  private static Ledger ledger(Object level) {
    Ledger ledger = LEDGERS.computeIfAbsent(level, ignored -> new Ledger());
    if (ledger.nbt == null) {
      ledger.storage = typed(Reflect.call(level, "m_7654_|getServer"), "net.minecraft.world.level.storage.CommandStorage");
      ledger.nbt = typed(ledger.storage, "net.minecraft.nbt.CompoundTag", Reflect.resource("ouvinte:lunar_residents428"));
    }
    return ledger;
  }
  private static void save(Ledger ledger) {
    // Calls the void storage method that takes the id and the tag.
    typed(ledger.storage, "void", Reflect.resource("ouvinte:lunar_residents428"), ledger.nbt);
  }
  /**
   * Returns null for an empty id, for text that is not a UUID, and when the level does not return
   * a matching entity.
   */
  private static Object find(Object level, String identifier) {
    if (identifier.isEmpty()) return null;
    try { return Reflect.call(level, "m_8791_|getEntity", UUID.fromString(identifier)); }
    catch (IllegalArgumentException malformedIdentifier) { return null; }
  }
  private static boolean loaded(Object level, int x, int y, int z) {
    return Boolean.TRUE.equals(Reflect.call(level, "m_46805_|hasChunkAt", Reflect.make("net.minecraft.core.BlockPos", x, y, z)));
  }

  /**
   * Works only on the server, in the lunar dimension, with the chunk at 400, 129, 0 loaded and no
   * recorded win. A recorded id that does not resolve returns null instead of spawning a
   * duplicate. Only an empty id spawns a boss at the block centre and records it as Resident.
   */
  public static Object ensureBoss(Object level) {
    if (isClient(level) || !DIM.equals(dimension(level))) return null;
    if (!loaded(level, 400, 129, 0)) return null;
    Ledger ledger = ledger(level);
    if (boolTag(ledger.nbt, "Won")) return null;
    String identifier = stringTag(ledger.nbt, "BossId");
    Object boss = find(level, identifier);
    if (boss != null) return boss;
    if (!identifier.isEmpty()) return null;
    boss = spawn(level, BOSS, 400.5, 129, 0.5);
    if (boss != null) {
      put(data(boss), "Resident", true);
      put(ledger.nbt, "BossId", uuid(boss).toString()); save(ledger);
    }
    return boss;
  }

  /**
   * Like ensureBoss, but it first clears Won so a new boss can follow a victory; it still refuses
   * while a boss id is recorded.
   */
  public static Object spawnBoss(Object level) {
    if (com.talvalor.ouvinte.flesh.WorldPeace452.suppress(level)) return null;
    if (isClient(level) || !DIM.equals(dimension(level))) return null;
    Ledger ledger = ledger(level);
    String identifier = stringTag(ledger.nbt, "BossId");
    Object boss = find(level, identifier);
    if (boss != null) return boss;
    if (!identifier.isEmpty()) return null;
    put(ledger.nbt, "Won", false); save(ledger);
    return ensureBoss(level);
  }

  /** Same as {@link #maintain(Object)}. */
  public static void ensureResidents(Object level) { maintain(level); }

  /**
   * Flags which anchors have a non-spectator player nearby: the boss area within 76 blocks of x
   * 400, z 0, and each moth point within 48 blocks. Each moth slot is spawned only while its
   * ledger key is empty, and the ledger is saved only if a moth was added.
   */
  public static void maintain(Object level) {
    if (isClient(level) || !DIM.equals(dimension(level))) return;
    Ledger ledger = ledger(level);
    boolean nearHome = false; boolean[] nearMoth = new boolean[MOTHS.length];
    for (Object player : players(level)) {
      if (!player(player)) continue;
      if (Math.hypot(coord(player, 0) - 400.0, coord(player, 2)) < 76.0) nearHome = true;
      for (int i = 0; i < MOTHS.length; i++)
        if (Math.hypot(coord(player, 0) - MOTHS[i][0], coord(player, 2) - MOTHS[i][2]) < 48.0) nearMoth[i] = true;
    }
    if (nearHome) ensureBoss(level);
    CelestialLife429.maintainFauna(level);
    boolean changed = false;
    for (int i = 0; i < MOTHS.length; i++) {
      int[] point = MOTHS[i]; if (!nearMoth[i] || !loaded(level, point[0], point[1], point[2])) continue;
      String key = "Moth" + i;
      if (!stringTag(ledger.nbt, key).isEmpty()) continue;
      Object moth = spawn(level, MOTH, point[0] + 0.5, point[1], point[2] + 0.5);
      if (moth != null) { put(ledger.nbt, key, uuid(moth).toString()); changed = true; }
    }
    if (changed) save(ledger);
  }

  /**
   * bar is the boss bar, shown maps UUIDs to the player objects on it, waveHits lists players hit
   * during the current action, and stars holds live projectiles.
   */
  private static final class Encounter {
    Object bar; Map<UUID, Object> shown = new HashMap<>();
    Set<UUID> waveHits = new HashSet<>(); List<Star> stars = new ArrayList<>();
  }
  /**
   * Position and velocity change as the star flies; damage is fixed at launch and age counts ticks
   * toward the 90-tick limit.
   */
  private static final class Star {
    double x, y, z, vx, vy, vz; final float damage; int age;
    Star(double x, double y, double z, double vx, double vy, double vz, float damage) {
      this.x = x; this.y = y; this.z = z; this.vx = vx; this.vy = vy; this.vz = vz; this.damage = damage;
    }
  }
  private LunarEntities428() {}
}
