/*
 * Populates the "ouvinte:jardim_devorador" dimension with tagged residents and keeps at most one
 * gardener per level, tracked by UUID under the Garden439 ledger key "gardener440". register()
 * hooks Forge events once; from then on, player ticks drive population() and ensureGardener().
 * Deaths, peaceful difficulty and the origin check in tick() clear the ledger entry and may set
 * "gardenerRespawn440". attributes(), goals(), construct(), despawn(), habitat() and tick() are
 * entry points called from outside this class. They share state through the ledger, per-entity and
 * per-player data keys, and the NEXT throttle map.
 */
package com.talvalor.ouvinte.flesh;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Predicate;

public final class GardenResidents440 {
  /**
   * Tick before which population() may not run again in a level, keyed by the level object. It is
   * weak so a dropped level can be collected, and it is also cleared explicitly on level unload.
   */
  static final Map<Object, Long> NEXT = new WeakHashMap<>();
  /**
   * Lines are read in order by speak(), one per click. The array length is the modulus for each
   * player's "gardener440Talk" counter.
   */
  static final String[] LINES = {
      "Bom dia. Já regou alguma coisa hoje?",
      "Deixe a porta encostada. O vento estraga as mudas.",
      "Separei um canteiro para você. Não precisa ir embora tão cedo.",
      "Ítalo deixou a barraca aberta. Depois eu guardo as coisas.",
      "Os galhos no meu braço não atrapalham. Só preciso aparar os dedos.",
      "O animal derrubou a cerca outra vez. Nada que um pouco de trabalho não resolva.",
      "Tudo está crescendo como deveria. Não entendo por que as visitas correm."
  };

  /**
   * Every gardener-only branch in this class rests on this comparison of the entity's kind with
   * Worlds439.IDS[2].
   */
  static boolean gardener(Object entity) {
    return NativeFlesh.kind(entity).equals(Worlds439.IDS[2]);
  }

  /**
   * Looks up the static field on Attributes through its name pair and passes it with the value to
   * add on the given object.
   */
  static void attribute(Object entity, String name, double value) {
    Chronicles432.c(entity, "m_22268_|add", Reflect.stat("net.minecraft.world.entity.ai.attributes.Attributes", name), value);
  }

  /**
   * The gardener kind gets 520 health, .33 speed, 96 follow range, 24 damage and 8 armor. Every
   * other kind gets 72, .26, 32, 9 and 5. Knockback resistance is not set here; tick() adds it for
   * the gardener.
   */
  public static void attributes(Object entity, String kind) {
    boolean default440 = kind.equals(Worlds439.IDS[2]);
    attribute(entity, "f_22276_|MAX_HEALTH", default440 ? 520D : 72D);
    attribute(entity, "f_22279_|MOVEMENT_SPEED", default440 ? .33D : .26D);
    attribute(entity, "f_22277_|FOLLOW_RANGE", default440 ? 96D : 32D);
    attribute(entity, "f_22281_|ATTACK_DAMAGE", default440 ? 24D : 9D);
    attribute(entity, "f_22284_|ARMOR", default440 ? 8D : 5D);
  }

  /**
   * In a Minecraft goal selector a lower priority number takes precedence.
   */
  static void goal(Object selector, int priority, Object goal) {
    Chronicles432.c(selector, "m_25352_|addGoal", priority, goal);
  }

  /**
   * Behaviour goals go into goalSelector and targeting goals into targetSelector. Retaliation
   * (HurtByTargetGoal, 1) outranks hunting players (NearestAttackableTargetGoal, 2). The
   * gardener's OpenDoorGoal sits at 1, between floating (0) and melee (2).
   */
  public static void goals(Object entity) {
    Object goals = Reflect.field(entity, "f_21345_|goalSelector");
    Object targets = Reflect.field(entity, "f_21346_|targetSelector");
    goal(goals, 0, Reflect.make("net.minecraft.world.entity.ai.goal.FloatGoal", entity));
    goal(goals, 2, Reflect.make("net.minecraft.world.entity.ai.goal.MeleeAttackGoal", entity, 1.12D, true));
    // The empty class array fills the constructor's varargs parameter.
    goal(targets, 1, Reflect.make("net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal", entity, new Class<?>[0]));
    if (gardener(entity)) goal(goals, 1, Reflect.make("net.minecraft.world.entity.ai.goal.OpenDoorGoal", entity, true));
    goal(targets, 2, Reflect.make("net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal", entity, Reflect.type("net.minecraft.world.entity.player.Player"), true));
    goal(goals, 6, Reflect.make("net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal", entity, .75D, .03f));
    goal(goals, 7, Reflect.make("net.minecraft.world.entity.ai.goal.LookAtPlayerGoal", entity, Reflect.type("net.minecraft.world.entity.player.Player"), 12f));
    goal(goals, 8, Reflect.make("net.minecraft.world.entity.ai.goal.RandomLookAroundGoal", entity));
  }

  /**
   * Clears no-AI, no-gravity and invulnerability, and silences every kind except the gardener. The
   * "ouvinte_ecology440" tag is what count() uses for the population cap.
   */
  public static void construct(Object entity) {
    Chronicles432.c(entity, "m_21557_|setNoAi", false);
    Chronicles432.c(entity, "m_20242_|setNoGravity", false);
    Chronicles432.c(entity, "m_20331_|setInvulnerable", false);
    Chronicles432.c(entity, "m_20225_|setSilent", !gardener(entity));
    Chronicles432.c(entity, "m_20049_|addTag", "ouvinte_ecology440");
    // Only the gardener is kept from despawning, and its navigation may open doors.
    if (gardener(entity)) {
      Chronicles432.c(entity, "m_21530_|setPersistenceRequired");
      Chronicles432.c(Chronicles432.c(entity, "m_21573_|getNavigation"), "m_26477_|setCanOpenDoors", true);
    }
  }

  /**
   * Only non-gardener kinds are reported as able to despawn.
   */
  public static boolean despawn(Object entity) {
    return !gardener(entity);
  }

  /**
   * True anywhere in the garden dimension. Elsewhere it is true only where NaturalCave48 contains
   * the position.
   */
  public static boolean habitat(Object level, double x, double y, double z) {
    return "ouvinte:jardim_devorador".equals(EyeVillage417.dim(level))
        || NaturalCave48.contains(level, x, y, z);
  }

  /**
   * Returns the squared distance with no square root, so callers compare it against squared radii.
   */
  static double dist(Object first, Object second) {
    return Math.pow(Chronicles432.xyz(first, 0) - Chronicles432.xyz(second, 0), 2)
        + Math.pow(Chronicles432.xyz(first, 1) - Chronicles432.xyz(second, 1), 2)
        + Math.pow(Chronicles432.xyz(first, 2) - Chronicles432.xyz(second, 2), 2);
  }

  /**
   * Starts the best score at radius squared (24 gives 576). Creative, spectator and dead players
   * are skipped. The strict comparison means a player exactly at the radius is not chosen, and
   * null comes back when no player qualifies.
   */
  static Object nearest(Object entity, double radius) {
    Object best = null;
    double score = radius * radius;
    for (Object player : (List<?>) Chronicles432.c(Chronicles432.world(entity), "m_6907_|players")) {
      if (Boolean.TRUE.equals(Chronicles432.c(player, "m_7500_|isCreative"))
          || Chronicles432.spectator(player)
          || !Boolean.TRUE.equals(Chronicles432.c(player, "m_6084_|isAlive"))) continue;
      double distance = dist(entity, player);
      if (distance < score) {
        score = distance;
        best = player;
      }
    }
    return best;
  }

  public static void speak(Object entity, Object player, boolean interaction) {
    if (WorldPeace452.suppress(entity)) return;
    // As the sky guides talk: a non-spectator in the same level within 6 blocks, a 10-tick guard
    // against repeat clicks (the other hand's event included), and LINES cycled per player in
    // their own data; the line goes to chat under the speaker's name.
    Object data = Chronicles432.data(player); long now = Chronicles432.now(player);
    // 36 is 6 squared because dist() is squared.
    if (Chronicles432.spectator(player) || Chronicles432.world(entity) != Chronicles432.world(player) || dist(entity, player) > 36D || Chronicles432.number(data, "gardener440TalkNext") > now) return;
    Chronicles432.put(data, "gardener440TalkNext", now + 10L);
    int line = Math.floorMod(Chronicles432.integer(data, "gardener440Talk"), LINES.length); Chronicles432.put(data, "gardener440Talk", line + 1);
    // The speaker label comes from getName().getString(), so a custom name shows in chat.
    Chronicles432.c(player, "m_213846_|sendSystemMessage", Reflect.staticCall("net.minecraft.network.chat.Component", "m_237113_|literal", Chronicles432.c(Chronicles432.c(entity, "m_7755_|getName"), "getString") + ": " + LINES[line]));
  }

  /**
   * Acts only on a block whose state text contains "minecraft:chest". It returns when any viewer
   * has the chest open, so a player's open chest is never animated or closed. Block event 1 with 1
   * or 0 drives the lid, and the sound goes only to the nearest eligible player within 24 blocks.
   */
  static void chest(Object villager, Object pos, boolean open) {
    Object level = Chronicles432.world(villager);
    Object state = Chronicles432.c(level, "m_8055_|getBlockState", pos);
    if (!String.valueOf(state).contains("minecraft:chest")) return;
    int viewers = ((Number) Reflect.staticCall("net.minecraft.world.level.block.entity.ChestBlockEntity", "m_59086_|getOpenCount", level, pos)).intValue();
    if (viewers > 0) return;
    Chronicles432.c(level, "m_7696_|blockEvent", pos, Chronicles432.c(state, "m_60734_|getBlock"), 1, open ? 1 : 0);
    Object player = nearest(villager, 24D);
    if (player != null) Chronicles432.sound(player, open ? "minecraft:block.chest.open" : "minecraft:block.chest.close",
        Sanctuary438.coord(pos, 0), Sanctuary438.coord(pos, 1), Sanctuary438.coord(pos, 2), .45f, .80f);
  }

  /**
   * Runs in two parts: a pending chest close that is checked every call, then a throttled scan of
   * the area for doors and chests.
   */
  static void household(Object entity) {
    Object level = Chronicles432.world(entity), data = Chronicles432.data(entity);
    long now = Chronicles432.now(entity);
    // Once the close tick is reached the flag is cleared even if the chunk is unloaded, so an
    // unloaded chest is not retried.
    if (Chronicles432.bool(data, "chestOpen440") && now >= Chronicles432.number(data, "chestClose440")) {
      Object pos = EyeVillage417.pos(Chronicles432.integer(data, "chestX440"), Chronicles432.integer(data, "chestY440"), Chronicles432.integer(data, "chestZ440"));
      if (Boolean.TRUE.equals(Chronicles432.c(level, "m_46805_|hasChunkAt", pos))) chest(entity, pos, false);
      Chronicles432.put(data, "chestOpen440", false);
    }
    // The scan runs on ticks divisible by 40, only after the "household440" cooldown and only
    // while there is no target.
    if (now % 40 != 0 || now < Chronicles432.number(data, "household440") || Chronicles432.c(entity, "m_5448_|getTarget") != null) return;
    // Math.floor keeps negative coordinates correct: -0.5 becomes -1, not 0.
    int x = (int) Math.floor(Chronicles432.xyz(entity, 0)), y = (int) Math.floor(Chronicles432.xyz(entity, 1)), z = (int) Math.floor(Chronicles432.xyz(entity, 2));
    // Scans a 7×7 area at feet level and one block above, 98 positions. The first door or chest
    // within reach ends the scan, so the dx, dz, dy loop order decides which one wins.
    for (int dx = -3; dx <= 3; dx++) for (int dz = -3; dz <= 3; dz++) for (int dy = 0; dy <= 1; dy++) {
      Object pos = EyeVillage417.pos(x + dx, y + dy, z + dz);
      if (!Boolean.TRUE.equals(Chronicles432.c(level, "m_46805_|hasChunkAt", pos))) continue;
      Object state = Chronicles432.c(level, "m_8055_|getBlockState", pos);
      String text = String.valueOf(state);
      // Matches only the lower half of a closed door that is neither iron nor a trapdoor.
      // dx²+dz²≤4 allows (2,0) but rejects (2,1), since 4+1=5. Opening a door starts a 160-tick
      // cooldown.
      if (text.contains("_door") && !text.contains("iron_door") && !text.contains("trapdoor") && text.contains("half=lower") && text.contains("open=false") && dx * dx + dz * dz <= 4) {
        Chronicles432.c(Chronicles432.c(state, "m_60734_|getBlock"), "m_153165_|setOpen", entity, level, state, pos, true);
        Chronicles432.put(data, "household440", now + 160L);
        return;
      }
      // The lid stays open 60 ticks; the close position is stored for the next calls. The cooldown
      // before the next chore is 600 ticks.
      if (text.contains("minecraft:chest") && dx * dx + dz * dz <= 4) {
        chest(entity, pos, true);
        Chronicles432.put(data, "chestOpen440", true);
        Chronicles432.put(data, "chestX440", x + dx);
        Chronicles432.put(data, "chestY440", y + dy);
        Chronicles432.put(data, "chestZ440", z + dz);
        Chronicles432.put(data, "chestClose440", now + 60L);
        Chronicles432.put(data, "household440", now + 600L);
        return;
      }
      // Walk towards chests that are too far away to open
      if (text.contains("minecraft:chest") && Chronicles432.c(entity, "m_5448_|getTarget") == null) {
        // The scan continues after this, so each later out-of-reach chest issues another moveTo
        // toward its block centre at speed .65.
        Chronicles432.c(Chronicles432.c(entity, "m_21573_|getNavigation"), "m_26519_|moveTo", x + dx + .5D, (double) y, z + dz + .5D, .65D);
      }
    }
  }

  public static void tick(Object entity) {
    // Scene actors, suppressed entities, client-side copies and dead entities are all left
    // untouched.
    if (CinematicActors455.isScene(entity)) return;
    if (WorldPeace452.suppress(entity)) return;
    if (Chronicles432.client(Chronicles432.world(entity)) || !Boolean.TRUE.equals(Chronicles432.c(entity, "m_6084_|isAlive"))) return;
    Chronicles432.safe(() -> {
      // On peaceful every resident is discarded. Only the tracked gardener also clears the ledger,
      // and no respawn delay is set here.
      if (String.valueOf(Chronicles432.c(Chronicles432.world(entity), "m_46791_|getDifficulty")).equalsIgnoreCase("peaceful")) {
        if (gardener(entity)) {
          Object ledger = Garden439.ledger(Chronicles432.world(entity));
          if (Chronicles432.str(ledger, "gardener440").equals(Chronicles432.uuid(entity).toString())) {
            Chronicles432.put(ledger, "gardener440", "");
            Garden439.save(Chronicles432.world(entity), ledger);
          }
        }
        Chronicles432.c(entity, "m_146870_|discard");
        return;
      }
      // Everything below runs for the gardener only.
      if (!gardener(entity)) return;
      Object data = Chronicles432.data(entity);
      // A gardener that is neither converted nor manually summoned and stands within 40 blocks of
      // the world origin horizontally is removed. It gets a 1200-tick respawn delay.
      // ensureGardener() only spawns at 55 or more.
      if (!Chronicles432.bool(data, "hunter443")
          && !Chronicles432.bool(data, "manual443")
          && Math.hypot(Chronicles432.xyz(entity, 0), Chronicles432.xyz(entity, 2)) < 40D) {
        Object ledger = Garden439.ledger(Chronicles432.world(entity));
        if (Chronicles432.str(ledger, "gardener440").equals(Chronicles432.uuid(entity).toString())) {
          Chronicles432.put(ledger, "gardener440", "");
          Chronicles432.put(ledger, "gardenerRespawn440", Chronicles432.now(entity) + 1_200L);
          Garden439.save(Chronicles432.world(entity), ledger);
        }
        Chronicles432.c(entity, "m_146870_|discard");
        return;
      }
      // One-time conversion that rewrites base attribute values and keeps the health fraction. 36
      // of 72 gives .5, which becomes 260 of 520. The .01 floor leaves at least 5.2 health.
      if (!Chronicles432.bool(data, "hunter443")) {
        // Health is read before the new maximum is applied, so the fraction refers to the old
        // maximum.
        double health = ((Number) Chronicles432.c(entity, "m_21223_|getHealth")).doubleValue()
            / ((Number) Chronicles432.c(entity, "m_21233_|getMaxHealth")).doubleValue();
        Object[][] values = {{"f_22276_|MAX_HEALTH", 520D}, {"f_22279_|MOVEMENT_SPEED", .33D},
            {"f_22277_|FOLLOW_RANGE", 96D}, {"f_22281_|ATTACK_DAMAGE", 24D},
            {"f_22284_|ARMOR", 8D}, {"f_22278_|KNOCKBACK_RESISTANCE", .85D}};
        for (Object[] entry : values) {
          Object instance = Chronicles432.c(entity, "m_21051_|getAttribute",
              Reflect.stat("net.minecraft.world.entity.ai.attributes.Attributes", (String) entry[0]));
          if (instance != null) Chronicles432.c(instance, "m_22100_|setBaseValue", entry[1]);
        }
        Chronicles432.c(entity, "m_21153_|setHealth", (float) (Math.max(.01D, health) * 520D));
        Chronicles432.put(data, "hunter443", true);
      }
      // Navigation flags are reapplied on every tick, not only once.
      GardenerRecall443.track(entity);
      Object navigation = Chronicles432.c(entity, "m_21573_|getNavigation");
      Chronicles432.c(navigation, "m_26477_|setCanOpenDoors", true);
      Chronicles432.c(navigation, "m_148214_|setCanPassDoors", true);
      Chronicles432.c(navigation, "m_7008_|setCanFloat", true);
      ListenerNavigation442.openDoor(entity, navigation);
      Object target = Chronicles432.c(entity, "m_5448_|getTarget");
      // Household chores only run while there is no target; the pending chest close always runs.
      household(entity);
      // Every 20 ticks, with line of sight and idle navigation, the gardener repaths to its target
      // at 1.12, the same speed as its melee goal.
      if (target != null && Chronicles432.now(entity) % 20 == 0
          && Boolean.TRUE.equals(Chronicles432.c(entity, "m_142582_|hasLineOfSight", target))
          && Boolean.TRUE.equals(Chronicles432.c(navigation, "m_26571_|isDone"))) {
        Chronicles432.c(navigation, "m_5624_|moveTo", target, 1.12D);
      }
    });
  }

  /**
   * Looks up "ouvinte:" plus the local id in the Forge entity registry. It returns null if the
   * type is unregistered, creation fails, the bounding box collides, or the level refuses the
   * entity. The tag is added before the entity joins the level.
   */
  static Object make(Object source, String local, double x, double y, double z) {
    Object level = Chronicles432.world(source);
    Object type = Chronicles432.c(Reflect.stat("net.minecraftforge.registries.ForgeRegistries", "ENTITY_TYPES"),
        "getValue", Reflect.resource("ouvinte:" + local));
    if (type == null) return null;
    Object entity = Chronicles432.c(type, "m_20615_|create", level);
    if (entity == null) return null;
    Chronicles432.c(entity, "m_7678_|moveTo", x, y, z, 0f, 0f);
    if (!Boolean.TRUE.equals(Chronicles432.c(level, "m_45772_|noCollision", Chronicles432.c(entity, "m_20191_|getBoundingBox")))) return null;
    Chronicles432.c(entity, "m_20049_|addTag", "ouvinte_ecology440");
    if (!Boolean.TRUE.equals(Chronicles432.c(level, "m_7967_|addFreshEntity", entity))) return null;
    return entity;
  }

  /**
   * An empty id gives null. Otherwise the level lookup can still give null when the entity is not
   * loaded. UUID.fromString throws on a malformed id.
   */
  static Object existing(Object level, Object ledger) {
    String id = Chronicles432.str(ledger, "gardener440");
    return id.isEmpty() ? null : Chronicles432.c(level, "m_8791_|getEntity", UUID.fromString(id));
  }

  public static void ensureGardener(Object player) {
    if (WorldPeace452.suppress(player)) return;
    // Requires the garden dimension, an enabled player, and a player who is neither creative nor
    // spectator.
    if (!"ouvinte:jardim_devorador".equals(OceanDread439.dim(player))
        || !Chronicles432.enabled(player)
        || Boolean.TRUE.equals(Chronicles432.c(player, "m_7500_|isCreative"))
        || Chronicles432.spectator(player)) return;
    Object level = Chronicles432.world(player), ledger = Garden439.ledger(level);
    if (String.valueOf(Chronicles432.c(level, "m_46791_|getDifficulty")).equalsIgnoreCase("peaceful")) return;
    // Any non-empty id counts as a gardener, even one that is not loaded, which keeps the limit at
    // one per level.
    if (!Chronicles432.str(ledger, "gardener440").isEmpty()) return;
    if (Chronicles432.now(player) < Chronicles432.number(ledger, "gardenerRespawn440")) return;
    // The player must have been in the garden for 1200 ticks since "arrived443".
    if (Chronicles432.now(player) - Chronicles432.number(Garden439.state(player), "arrived443") < 1_200L) return;
    if (Math.hypot(Chronicles432.xyz(player, 0), Chronicles432.xyz(player, 2)) < 55D) return;
    // Up to 12 tries on a ring 42 to 61 blocks from the player (nextInt(20) gives 0..19). Points
    // within 55 of the origin are rejected.
    for (int index = 0; index < 12; index++) {
      double angle = OceanDread439.RANDOM.nextDouble() * Math.PI * 2D;
      double distance = 42 + OceanDread439.RANDOM.nextInt(20);
      int x = (int) Math.floor(Chronicles432.xyz(player, 0) + Math.cos(angle) * distance);
      int z = (int) Math.floor(Chronicles432.xyz(player, 2) + Math.sin(angle) * distance);
      if (Math.hypot(x, z) < 55D) continue;
      // Only the column's chunk is checked, using y 80; the real height comes from
      // Garden439.ground.
      if (!Boolean.TRUE.equals(Chronicles432.c(level, "m_46805_|hasChunkAt", EyeVillage417.pos(x, 80, z)))) continue;
      int y = Garden439.ground(level, x, z) + 1;
      // Needs four clear blocks stacked from the ground up.
      if (!space(level, x, y, z, 4)) continue;
      boolean nearPlayer = false;
      // Rejects a spot within 36 blocks horizontally of any player in the level, not only the
      // caller.
      for (Object other : (List<?>) Chronicles432.c(level, "m_6907_|players")) {
        if (Math.hypot(Chronicles432.xyz(other, 0) - x, Chronicles432.xyz(other, 2) - z) < 36D) {
          nearPlayer = true;
          break;
        }
      }
      if (nearPlayer) continue;
      Object entity = make(player, Worlds439.IDS[2], x + .5D, y, z + .5D);
      if (entity == null) continue;
      // The gardener is spawned first and then discarded if any player can see it, so a successful
      // spawn happens unseen.
      boolean seen = false;
      for (Object other : (List<?>) Chronicles432.c(level, "m_6907_|players")) {
        if (Boolean.TRUE.equals(Chronicles432.c(entity, "m_142582_|hasLineOfSight", other))) {
          seen = true;
          break;
        }
      }
      if (seen) {
        Chronicles432.c(entity, "m_146870_|discard");
        continue;
      }
      Chronicles432.put(ledger, "gardener440", Chronicles432.uuid(entity).toString());
      Chronicles432.put(ledger, "gardenerPosition443", false);
      Garden439.save(level, ledger);
      return;
    }
  }

  /**
   * Without manual, it only tries the natural spawn and reports whether a tracked gardener is
   * loaded. With manual, it skips ensureGardener's difficulty, delay and distance checks.
   */
  public static boolean summonGardener(Object source, boolean manual) {
    if (WorldPeace452.suppress(source)) return false;
    if (!"ouvinte:jardim_devorador".equals(OceanDread439.dim(source))) return false;
    if (!manual) {
      ensureGardener(source);
      return existing(Chronicles432.world(source), Garden439.ledger(Chronicles432.world(source))) != null;
    }
    Object ledger = Garden439.ledger(Chronicles432.world(source));
    Object existing = existing(Chronicles432.world(source), ledger);
    double[] spot = Chronicles432.spot(source, 8D, 2D);
    if (spot == null) return false;
    // A loaded gardener is teleported to the spot rather than replaced.
    if (existing != null) {
      Chronicles432.c(existing, "m_7678_|moveTo", spot[0], spot[1], spot[2], 0f, 0f);
    } else {
      // A recorded id whose entity is not loaded is handed to GardenerRecall443 instead of
      // spawning a second gardener.
      if (!Chronicles432.str(ledger, "gardener440").isEmpty()) return GardenerRecall443.request(source);
      existing = make(source, Worlds439.IDS[2], spot[0], spot[1], spot[2]);
      if (existing == null) return false;
      Chronicles432.put(ledger, "gardener440", Chronicles432.uuid(existing).toString());
      Chronicles432.put(ledger, "gardenerPosition443", false);
      Garden439.save(Chronicles432.world(source), ledger);
    }
    // "manual443" exempts the gardener from the origin-distance removal in tick().
    Chronicles432.put(Chronicles432.data(existing), "manual443", true);
    return true;
  }

  /**
   * The box spans the radius horizontally and 32 blocks up and down. The null argument excludes no
   * entity, and only entities carrying the ecology tag are counted.
   */
  static int count(Object entity, double radius) {
    Object box = Reflect.make("net.minecraft.world.phys.AABB", Chronicles432.xyz(entity, 0) - radius, Chronicles432.xyz(entity, 1) - 32D,
        Chronicles432.xyz(entity, 2) - radius, Chronicles432.xyz(entity, 0) + radius, Chronicles432.xyz(entity, 1) + 32D, Chronicles432.xyz(entity, 2) + radius);
    Predicate<Object> tagged = e -> ((Set<?>) Chronicles432.c(e, "m_19880_|getTags")).contains("ouvinte_ecology440");
    return ((List<?>) Chronicles432.c(Chronicles432.world(entity), "m_6249_|getEntities", null, box, tagged)).size();
  }

  /**
   * Checks the given number of positions upward from y. A count of zero returns true.
   */
  static boolean space(Object level, int x, int y, int z, int blocks) {
    for (int step = 0; step < blocks; step++) {
      if (!Garden439.clear(level, x, y + step, z)) return false;
    }
    return true;
  }

  /**
   * Command result: 1 when a resident was placed at the spot, otherwise 0.
   */
  static int test(Object source, String local) {
    if (WorldPeace452.suppress(source)) return 0;
    if (!"ouvinte:jardim_devorador".equals(OceanDread439.dim(source))) {
      Chronicles432.message(source, "Use este teste no Jardim Devorador.");
      return 0;
    }
    double[] spot = Chronicles432.spot(source, 7D, 0D);
    return spot == null || make(source, local, spot[0], spot[1], spot[2]) == null ? 0 : 1;
  }

  static void population(Object event) {
    if (WorldPeace452.suppress(event)) return;
    // Player tick events fire in two phases, so only END is handled to run once per tick.
    if (!"END".equals(String.valueOf(Reflect.field(event, "phase")))) return;
    Object source = Reflect.field(event, "player");
    // Only server players on ticks divisible by 20 pass; the level throttle below narrows this
    // further.
    if (!EyeVillage417.serverPlayer(source) || Chronicles432.now(source) % 20 != 0) return;
    if (!"ouvinte:jardim_devorador".equals(OceanDread439.dim(source)) || Chronicles432.spectator(source) || !Boolean.TRUE.equals(Chronicles432.c(source, "m_6084_|isAlive"))) return;
    Object level = Chronicles432.world(source);
    // The 200-tick throttle is per level, so the first qualifying player claims the pass for
    // everyone there.
    if (Chronicles432.now(source) < NEXT.getOrDefault(level, 0L)) return;
    NEXT.put(level, Chronicles432.now(source) + 200L);
    // Church440.garden and ensureGardener run before the enabled and peaceful checks below;
    // ensureGardener applies its own.
    Church440.garden(source);
    ensureGardener(source);
    if (!Chronicles432.enabled(source) || String.valueOf(Chronicles432.c(level, "m_46791_|getDifficulty")).equalsIgnoreCase("peaceful")) return;
    // Caps tagged residents within 96 blocks at 18 near a landmark and at 8 elsewhere.
    if (count(source, 96D) >= (GardenLandmark443.near(source) ? 18 : 8)) return;
    // Up to 5 tries on a ring 28 to 49 blocks from the player, keeping clear of 35 blocks around
    // the origin.
    for (int attempt = 0; attempt < 5; attempt++) {
      double angle = OceanDread439.RANDOM.nextDouble() * Math.PI * 2;
      double distance = 28 + OceanDread439.RANDOM.nextInt(22);
      int x = (int) Math.floor(Chronicles432.xyz(source, 0) + Math.cos(angle) * distance);
      int z = (int) Math.floor(Chronicles432.xyz(source, 2) + Math.sin(angle) * distance);
      Object pos = EyeVillage417.pos(x, 80, z);
      if (!Boolean.TRUE.equals(Chronicles432.c(level, "m_46805_|hasChunkAt", pos)) || Math.hypot(x, z) < 35D) continue;
      int y = Garden439.ground(level, x, z) + 1;
      // Choice 0 gives IDS[3] away from landmarks, choices 0–2 otherwise give carnivorous_plant,
      // and 3–4 give killing_vine. That makes 1/5, 2/5, 2/5 away from a landmark.
      int choice = OceanDread439.RANDOM.nextInt(5);
      String local = choice == 0 && !GardenLandmark443.near(source) ? Worlds439.IDS[3]
          : choice <= 2 ? "carnivorous_plant" : "killing_vine";
      // Choice 0 also needs three clear blocks at x+1 and at z+1, even when a landmark turns it
      // into a plant.
      if ((!space(level, x, y, z, 3) || (choice == 0 && (!space(level, x + 1, y, z, 3) || !space(level, x, y, z + 1, 3))))
          || make(source, local, x + .5D, y, z + .5D) == null) continue;
      // Near a landmark several residents may appear in one pass
      if (!GardenLandmark443.near(source)) return;
    }
  }

  /**
   * Only the tracked gardener dying server-side in the garden clears the ledger, with a 6000-tick
   * respawn delay.
   */
  static void died(Object event) {
    Object entity = Chronicles432.c(event, "getEntity");
    if (Chronicles432.client(Chronicles432.world(entity)) || !gardener(entity) || !"ouvinte:jardim_devorador".equals(EyeVillage417.dim(Chronicles432.world(entity)))) return;
    Object ledger = Garden439.ledger(Chronicles432.world(entity));
    if (Chronicles432.str(ledger, "gardener440").equals(Chronicles432.uuid(entity).toString())) {
      Chronicles432.put(ledger, "gardener440", "");
      Chronicles432.put(ledger, "gardenerRespawn440", Chronicles432.now(entity) + 6_000L);
      Garden439.save(Chronicles432.world(entity), ledger);
    }
  }

  /**
   * Clicking a gardener as a server player shows the next line; speak() applies its own range and
   * repeat guards.
   */
  static void interact(Object event) {
    Object entity = Chronicles432.c(event, "getTarget"), source = Chronicles432.c(event, "getEntity");
    if (EyeVillage417.serverPlayer(source) && gardener(entity)) speak(entity, source, true);
  }

  /**
   * Builds /ouvinte with the subcommands dinossauro, planta_carnivora and vinhas. Each lambda
   * captures its own preset row, so each subcommand places its own kind.
   */
  static void commands(Object event) {
    Object root = Reflect.staticCall("com.mojang.brigadier.builder.LiteralArgumentBuilder", "literal", "ouvinte");
    for (String[] preset : new String[][]{{"dinossauro", Worlds439.IDS[3]}, {"planta_carnivora", "carnivorous_plant"}, {"vinhas", "killing_vine"}}) {
      Chronicles432.c(root, "then", CastleExpansion419.node(preset[0], source -> test(source, preset[1])));
    }
    Chronicles432.c(Chronicles432.c(event, "getDispatcher"), "register", root);
  }

  /**
   * Guards register() so the handlers are attached only once.
   */
  static boolean registered;

  public static void register() {
    if (registered) return;
    registered = true;
    GardenerRecall443.register();
    Chronicles432.on("net.minecraftforge.event.TickEvent$PlayerTickEvent", GardenResidents440::population);
    Chronicles432.on("net.minecraftforge.event.entity.living.LivingDeathEvent", GardenResidents440::died);
    Chronicles432.on("net.minecraftforge.event.entity.player.PlayerInteractEvent$EntityInteract", GardenResidents440::interact);
    Chronicles432.on("net.minecraftforge.event.RegisterCommandsEvent", GardenResidents440::commands);
    // Removes both per-level entries when a level unloads.
    Chronicles432.on("net.minecraftforge.event.level.LevelEvent$Unload", event -> {
      Object level = Chronicles432.c(event, "getLevel");
      NEXT.remove(level);
      Church440.DONE.remove(level);
    });
  }

}
