/*
 * Builds the /ouvinte command tree through reflection against Brigadier and hands it to the
 * event's dispatcher. Operator-gated literals start or leave the house loop and the cave garden.
 * The terror_test branch runs debug horror modes, spawns flesh creatures at a searched free spot,
 * spawns a garden shadow, drives the nearest worm queen's phases or death, and restarts a
 * listener's warning. Every action is wrapped by execute in a proxy Command that resolves the
 * executing player first, so each lambda's source is that player; a lambda returns 1 for success
 * and 0 for failure, and sends a translated message on failure.
 */
package com.talvalor.ouvinte.flesh;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

public final class HorrorCommands47 {
  @SuppressWarnings("unchecked")
  public static void register(Object event) {
    Object root = literal("ouvinte");

    Object loop = literal("casa_loop");
    requireOperator(loop);
    execute(loop, source -> {
      boolean started = HouseLoop47.begin(source);
      if (!started) message(source, "command.ouvinte.loop_unavailable");
      return started ? 1 : 0;
    });
    Reflect.call(root, "then", loop);

    Object exitLoop = literal("sair_loop");
    requireOperator(exitLoop);
    execute(exitLoop, source -> {
      HouseLoop47.recover(source);
      return 1;
    });
    Reflect.call(root, "then", exitLoop);

    // Both names run the same cave teleport.
    for (String placeName : new String[] {"caverna", "jardim"}) {
      Object teleport = literal(placeName);
      requireOperator(teleport);
      execute(teleport, source -> {
        boolean created = AshenGarden47.teleportToCave(source);
        if (!created) message(source, "command.ouvinte.cave_unavailable");
        return created ? 1 : 0;
      });
      Reflect.call(root, "then", teleport);
    }
    Object caveExit = literal("sair_jardim");
    requireOperator(caveExit);
    execute(caveExit, source -> {
      boolean returned = AshenGarden47.leave(source);
      if (!returned) message(source, "command.ouvinte.cave_exit_unavailable");
      return returned ? 1 : 0;
    });
    Reflect.call(root, "then", caveExit);

    Object test = literal("terror_test");
    // Children of terror_test get no requirement of their own; they are gated by this one, since
    // Brigadier only reaches a child through its parent.
    requireOperator(test);
    for (String mode : new String[] {"echo", "breath", "repeater", "memory", "homecopy", "heart"}) {
      Object target = literal(mode);
      execute(target, source -> {
        // Only an explicit false counts as a failed run
        int run = Reflect.staticCall("com.talvalor.ouvinte.flesh.HorrorDirector47", "debug",
            source, mode) instanceof Boolean result && !result ? 0 : 1;
        if (run == 0) message(source, "command.ouvinte.horror_unavailable");
        return run;
      });
      Reflect.call(test, "then", target);
    }

    Object distort = literal("distort");
    execute(distort, source -> {
      HorrorSignals47.send(source, 4, 120, 0);
      return 1;
    });
    Reflect.call(test, "then", distort);

    // Map.of has no defined iteration order, so these four children are added in an unspecified
    // order.
    Map<String, String> spawns = Map.of("eye_worm", "flesh_eye_worm", "plant", "carnivorous_plant",
        "vine", "killing_vine", "giant_worm", "flesh_worm_giant");
    for (Map.Entry<String, String> entry : spawns.entrySet()) {
      Object spawn = literal(entry.getKey());
      execute(spawn, source -> {
        // entry is a new variable on each iteration, so each command keeps its own kind.
        boolean created = spawn(source, entry.getValue());
        if (!created) message(source, "command.ouvinte.no_spawn_space");
        return created ? 1 : 0;
      });
      Reflect.call(test, "then", spawn);
    }

    Object shadow = literal("shadow");
    execute(shadow, source -> {
      Object level = Reflect.call(source, "m_9236_|level");
      // The garden being inactive and the player standing outside the cave give the same message.
      if (!AshenGarden47.active(source)) {
        message(source, "command.ouvinte.shadow_garden_only");
        return 0;
      }
      double x = number(source, "m_20185_|getX");
      double y = number(source, "m_20186_|getY");
      double z = number(source, "m_20189_|getZ");
      if (!AshenGarden47.sameCave(source, x, y, z)) {
        message(source, "command.ouvinte.shadow_garden_only");
        return 0;
      }
      // Searches for a 1 by 2 spot, which must then also lie in the same cave as the player.
      double[] spot = spot(source, 1.0f, 2.0f);
      if (spot == null || !AshenGarden47.sameCave(source, spot[0], spot[1], spot[2])) {
        message(source, "command.ouvinte.no_spawn_space");
        return 0;
      }
      GardenShadow47.spawn(source, level, spot[0], spot[1], spot[2]);
      return 1;
    });
    Reflect.call(test, "then", shadow);

    Object queen = literal("queen_phase");
    for (int number = 1; number <= 5; number++) {
      // The lambda needs an effectively final copy, because the loop counter itself changes.
      int phaseNumber = number;
      Object phase = literal(Integer.toString(number));
      execute(phase, source -> {
        Object queenEntity = nearest(source, "com.talvalor.ouvinte.flesh.NativeFleshEntity", "flesh_worm_queen");
        // A queen that is already dying counts as absent.
        if (queenEntity == null || WormQueenBattle.dying(queenEntity)) {
          message(source, "command.ouvinte.no_queen");
          return 0;
        }
        WormQueenBattle.setPhase48(queenEntity, phaseNumber);
        return 1;
      });
      Reflect.call(queen, "then", phase);
    }
    Reflect.call(test, "then", queen);
    Object queenDeath = literal("queen_death");
    execute(queenDeath, source -> {
      Object queenEntity = nearest(source, "com.talvalor.ouvinte.flesh.NativeFleshEntity", "flesh_worm_queen");
      if (queenEntity == null || WormQueenBattle.dying(queenEntity)) {
        message(source, "command.ouvinte.no_queen");
        return 0;
      }
      // Uses a generic damage source taken from the queen's own damage sources.
      Object damage = Reflect.call(Reflect.call(queenEntity, "m_269291_|damageSources"),
          "m_269264_|generic");
      return WormQueenBattle.forceDeath48(queenEntity, damage) ? 1 : 0;
    });
    Reflect.call(test, "then", queenDeath);

    Object listener = literal("listener_warning");
    execute(listener, source -> {
      Object listenerEntity = nearest(source, "com.talvalor.ouvinte.entity.ListenerEntity", null);
      if (listenerEntity == null) {
        message(source, "command.ouvinte.no_listener");
        return 0;
      }
      Object data = Reflect.call(listenerEntity, "getPersistentData");
      // Clears the stored ready flag, the warning count and the terror timer before hunting, so
      // begin starts from a reset state; success is judged afterwards by whether begin left the
      // timer above zero.
      Reflect.call(data, "m_128379_|putBoolean", "ouvinteListener47Ready", false);
      Reflect.call(data, "m_128405_|putInt", "ouvinteListener47Warning", 0);
      Reflect.call(listenerEntity, "terrorTicks47", 0);
      Reflect.call(listenerEntity, "hunt");
      ListenerTerror47.begin(listenerEntity);
      boolean run = ((Number) Reflect.call(listenerEntity, "terrorTicks47")).intValue() > 0;
      if (!run) message(source, "command.ouvinte.listener_unavailable");
      return run ? 1 : 0;
    });
    Reflect.call(test, "then", listener);
    Reflect.call(root, "then", test);
    // The whole tree, terror_test included, is registered in one step under root.
    Reflect.call(Reflect.call(event, "getDispatcher"), "register", root);
  }

  private static double number(Object source, String method, Object... arguments) {
    return ((Number) Reflect.call(source, method, arguments)).doubleValue();
  }

  /**
   * The search box is the source's bounding box grown 64 blocks each way, but the starting squared
   * distance of 4096 keeps only candidates strictly nearer than 64 blocks, so an entity in a box
   * corner 70 blocks away is ignored. Dead candidates are skipped, and so are other kinds when
   * kind is non-null. On equal distance the first candidate found wins.
   */
  private static Object nearest(Object source, String className, String kind) {
    Object level = Reflect.call(source, "m_9236_|level");
    Object bounds = Reflect.call(Reflect.call(source, "m_20191_|getBoundingBox"),
        "m_82400_|inflate", 64.0);
    Object selected = null;
    double distance = 64.0 * 64.0;
    for (Object candidate : (List) Reflect.call(level, "m_45976_|getEntitiesOfClass",
        Reflect.type(className), bounds)) {
      if (!(boolean) Reflect.call(candidate, "m_6084_|isAlive")) continue;
      if (kind != null && !kind.equals(NativeFlesh.kind(candidate))) continue;
      double actual = number(source, "m_20280_|distanceToSqr", candidate);
      if (actual < distance) {
        distance = actual;
        selected = candidate;
      }
    }
    return selected;
  }

  private static Object pos(int x, int y, int z) {
    return Reflect.make("net.minecraft.core.BlockPos", x, y, z);
  }

  /**
   * Returns feet coordinates for a width by height box standing on full blocks, or null when none
   * of the 32 ring positions has a usable floor height.
   */
  public static double[] spot(Object player, float width, float height) {
    Object level = Reflect.call(player, "m_9236_|level");
    double x = number(player, "m_20185_|getX");
    double z = number(player, "m_20189_|getZ");
    int centerY = (int) Math.floor(number(player, "m_20186_|getY"));
    int minimumY = ((Number) Reflect.call(level, "m_141937_|getMinBuildHeight")).intValue();
    int maximumY = ((Number) Reflect.call(level, "m_151558_|getMaxBuildHeight")).intValue();
    // Tries the nearest ring first; angles step by 45 degrees, starting along +X.
    for (int radius : new int[] {6, 10, 14, 18}) {
      for (int index = 0; index < 8; index++) {
        double angle = Math.PI * index / 4.0;
        double candidateX = Math.floor(x + Math.cos(angle) * radius) + 0.5;
        double candidateZ = Math.floor(z + Math.sin(angle) * radius) + 0.5;
        // The -0.001 stops an edge that lies exactly on a block boundary from pulling in the next
        // block. With width 1 and candidateX 10.5, minX and maxX are both 10; with width 2 they
        // are 9 and 11.
        int minX = (int) Math.floor(candidateX - width / 2.0f);
        int maxX = (int) Math.floor(candidateX + width / 2.0f - 0.001);
        int minZ = (int) Math.floor(candidateZ - width / 2.0f);
        int maxZ = (int) Math.floor(candidateZ + width / 2.0f - 0.001);
        // Scans from three blocks above to six below the player's block, top first, kept inside
        // the build limits; a player at y 64.7 tests floors 67 down to 58.
        for (int floorY = Math.min(maximumY - (int) Math.ceil(height) - 1, centerY + 3);
             floorY >= Math.max(minimumY + 1, centerY - 6); floorY--) {
          boolean supported = true;
          // The inner break only leaves the z loop, and the supported test in this condition then
          // stops the x loop.
          for (int blockX = minX; blockX <= maxX && supported; blockX++) {
            for (int blockZ = minZ; blockZ <= maxZ; blockZ++) {
              Object below = pos(blockX, floorY - 1, blockZ);
              if (!(boolean) Reflect.call(level, "m_46805_|hasChunkAt", below)) {
                supported = false;
                break;
              }
              Object shape = Reflect.call(Reflect.call(level, "m_8055_|getBlockState", below),
                  "m_60812_|getCollisionShape", level, below);
              if ((boolean) Reflect.call(shape, "m_83281_|isEmpty")) {
                supported = false;
                break;
              }
              double topY = ((Number) Reflect.field(
                  Reflect.call(shape, "m_83215_|bounds"), "f_82292_|maxY")).floatValue();
              // A collision top below 0.99 means a block shorter than full height, so partial
              // blocks are rejected as floors.
              if (topY < 0.99) {
                supported = false;
                break;
              }
            }
          }
          if (!supported) continue;
          Object box = Reflect.make("net.minecraft.world.phys.AABB", candidateX - width / 2.0f,
              floorY + 0.01, candidateZ - width / 2.0f, candidateX + width / 2.0f,
              floorY + (double) height, candidateZ + width / 2.0f);
          // The box starts 0.01 above the floor and must have no block collision, no liquid and no
          // entities; the null entity argument excludes nothing.
          if ((boolean) Reflect.call(level, "m_45772_|noCollision", box)
              && !(boolean) Reflect.call(level, "m_46855_|containsAnyLiquid", box)
              && ((List) Reflect.call(level, "m_45933_|getEntities", null, box)).isEmpty()) {
            return new double[] {candidateX, floorY + 0.01, candidateZ};
          }
        }
      }
    }
    return null;
  }

  private static boolean spawn(Object player, String kind) {
    // A kind missing from SPECS throws here, before any search.
    NativeFlesh.Spec spec = Arrays.stream(NativeFlesh.SPECS)
        .filter(entry -> entry.id().equals(kind)).findFirst().orElseThrow();
    double[] spot = spot(player, spec.width(), spec.height());
    if (spot == null) return false;
    Object level = Reflect.call(player, "m_9236_|level");
    Object entity = Reflect.call(NativeFlesh.type(kind), "m_20615_|create", level);
    if (entity == null) return false;
    Reflect.call(entity, "m_7678_|moveTo", spot[0], spot[1], spot[2], 0.0f, 0.0f);
    // Marks the entity as persistent, so it is not removed by normal despawning.
    Reflect.call(entity, "m_21530_|setPersistenceRequired");
    // Plants and vines spawned inside a natural cave get a stored flag that marks them as test
    // spawns.
    if (kind.equals("carnivorous_plant") || kind.equals("killing_vine"))
      if (NaturalCave48.contains(level, spot[0], spot[1], spot[2]))
        Reflect.call(Reflect.call(entity, "getPersistentData"), "m_128379_|putBoolean",
            "gardenPlantTest48", true);
    // Only players who are neither in creative nor spectator become the creature's target.
    if (!(boolean) Reflect.call(player, "m_7500_|isCreative")
        && !(boolean) Reflect.call(player, "m_5833_|isSpectator"))
      Reflect.call(entity, "m_6710_|setTarget", player);
    return (boolean) Reflect.call(level, "m_7967_|addFreshEntity", entity);
  }

  private static Object literal(String name) {
    return Reflect.staticCall("com.mojang.brigadier.builder.LiteralArgumentBuilder", "literal", name);
  }

  private static void requireOperator(Object builder) {
    // Permission level 2 is the operator level these commands require.
    Reflect.call(builder, "requires",
        (Predicate<Object>) source -> (boolean) Reflect.call(source, "m_6761_|hasPermission", 2));
  }

  private static void execute(Object builder, ToIntFunction<Object> action) {
    Class<?> interfaceType = Reflect.type("com.mojang.brigadier.Command");
    Object command = Proxy.newProxyInstance(interfaceType.getClassLoader(),
        new Class[] {interfaceType}, (proxy, method, arguments) -> {
          // run takes the source from the command context and resolves its player, so a source
          // that is not a player never reaches the action.
          if (method.getName().equals("run")) {
            Object source = Reflect.call(arguments[0], "getSource");
            return action.applyAsInt(Reflect.call(source, "m_81375_|getPlayerOrException"));
          }
          if (method.getName().equals("toString")) return "Ouvinte horror encounter command";
          if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
          if (method.getName().equals("equals")) return proxy == arguments[0];
          // Any other interface method is refused.
          throw new UnsupportedOperationException(method.getName());
        });
    Reflect.call(builder, "executes", command);
  }

  private static void message(Object source, String key) {
    // Translates the key with no arguments and sends it to the player as a system message.
    Object text = Reflect.staticCall("com.talvalor.ouvinte.Text", "tr", source, key, new Object[0]);
    Reflect.call(source, "m_213846_|sendSystemMessage", text);
  }

  private HorrorCommands47() {}
}
