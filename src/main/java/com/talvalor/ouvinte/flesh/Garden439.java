/*
 * Lets a server player travel into and out of a separate garden dimension by right-clicking a seed
 * item or a marked exit block, and plays timed ambient scares there. Listeners added by register()
 * send right-clicks to used and blockUsed, which call enter or leave depending on the player's
 * current dimension. enter records the player's dimension, position and facing in a "garden"
 * compound inside the per-player state, and leave reads that record back to send the player home,
 * or falls back to the overworld spawn. All game calls go through reflective helpers keyed by
 * paired method names.
 */
package com.talvalor.ouvinte.flesh;

import java.lang.reflect.Method;

public final class Garden439 {
  public static final String DIM = "ouvinte:jardim_devorador";
  /**
   * Resource key under which ledger reads and save writes a compound in the server's command
   * storage.
   */
  static final String STORE = "ouvinte:garden439";
  /**
   * Set by register() so the event listeners are only added once.
   */
  static boolean registered;

  // Picks the first public method whose return type name matches and whose parameters accept the given values.
  static Object typed(Object target, String returns, Object... values) {
    // The first match in getMethods order wins, so two methods with the same return type name and
    // compatible parameters would be picked by that order.
    for (Method method : target.getClass().getMethods())
      if (method.getReturnType().getName().equals(returns) && Reflect.fits(method.getParameterTypes(), values)) try {
        return method.invoke(target, values);
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    // Reached when no public method matches, for example when no method returns the requested type
    // name.
    throw new IllegalStateException("Garden storage method " + returns);
  }

  /**
   * Finds the CommandStorage by calling whichever server method returns that type, so no method
   * name is needed.
   */
  static Object storage(Object stage) {
    return typed(Chronicles432.c(stage, "m_7654_|getServer"), "net.minecraft.world.level.storage.CommandStorage");
  }

  static Object ledger(Object stage) {
    // Reads the stored compound for STORE by matching the storage method that returns a
    // CompoundTag for the key.
    return typed(storage(stage), "net.minecraft.nbt.CompoundTag", Reflect.resource(STORE));
  }

  static void save(Object stage, Object value) {
    // Writes through the storage method that returns void and takes the key plus the value.
    typed(storage(stage), "void", Reflect.resource(STORE), value);
  }

  static Object state(Object player) {
    Object all = OceanDread439.state439(player);
    // getCompound yields a detached empty tag when the key is missing, so it is put back to make
    // later writes to it persist.
    Object state = Chronicles432.c(all, "m_128469_|getCompound", "garden");
    Chronicles432.c(all, "m_128365_|put", "garden", state);
    return state;
  }

  static Object pos(int x, int y, int z) {
    return EyeVillage417.pos(x, y, z);
  }

  static int height(Object stage, int x, int z) {
    // Loads the chunk first so the heightmap query sees generated terrain rather than an unloaded
    // column.
    Chronicles432.c(stage, "m_46745_|getChunkAt", pos(x, 64, z));
    Object heightmap = Reflect.stat("net.minecraft.world.level.levelgen.Heightmap$Types", "MOTION_BLOCKING_NO_LEAVES");
    return ((Number) Chronicles432.c(stage, "m_6924_|getHeight", heightmap, x, z)).intValue();
  }

  static boolean clear(Object stage, int x, int y, int z) {
    Object p = pos(x,y,z);
    Object s = Chronicles432.c(stage, "m_8055_|getBlockState", p);
    // A block counts as solid when its collision shape at this position is not empty.
    boolean solid = !Boolean.TRUE.equals(Chronicles432.c(Chronicles432.c(s,"m_60812_|getCollisionShape", stage,p),"m_83281_|isEmpty"));
    boolean liquid = !Boolean.TRUE.equals(Chronicles432.c(Chronicles432.c(s,"m_60819_|getFluidState"),"m_76178_|isEmpty"));
    // A position is clear only when it has neither collision nor fluid.
    return !solid && !liquid;
  }

  static void move(Object player, Object stage, double x, double y, double z, float yaw, float pitch) {
    // Dismounts first so the transfer moves the player alone.
    Chronicles432.c(player, "m_8127_|stopRiding");
    Reflect.staticCall("com.talvalor.ouvinte.world.EchoWorld", "transfer", player, stage, x, y, z, yaw, pitch);
    // Zeroes velocity and fall distance so momentum or fall damage is not carried across the
    // transfer.
    Chronicles432.c(player, "m_20334_|setDeltaMovement", 0.0, 0.0, 0.0);
    Chronicles432.c(player, "m_183634_|resetFallDistance");
  }

  static int ground(Object stage, int x, int z) {
    int surface = height(stage, x, z);
    // Scans down from one below the surface to y 32 inclusive, matching block state text; with a
    // surface of 70 it checks 69 down to 32 and returns 64 if none match.
    for (int y = surface - 1; y >= 32; y--) {
      String block = String.valueOf(Chronicles432.c(stage, "m_8055_|getBlockState", pos(x, y, z)));
      if (block.contains("minecraft:moss_block") || block.contains("minecraft:grass_block")
          || block.contains("minecraft:rooted_dirt") || block.contains("minecraft:dirt") || block.contains("minecraft:stone"))
        return y;
    }
    return 64;
  }

  static boolean exists(Object stage, Object value) {
    // Only a null check; the first argument is not used.
    return value != null;
  }

  public static boolean enter(Object player) {
    if (WorldPeace452.suppress(player)) return false;
    if (!EyeVillage417.serverPlayer(player) || Chronicles432.spectator(player) || !Boolean.TRUE.equals(Chronicles432.c(player, "m_6084_|isAlive"))) return false;
    // Already in the garden counts as success and changes nothing.
    if (DIM.equals(EyeVillage417.dim(Chronicles432.world(player)))) return true;
    Object garden = HouseLoop47.sceneLevel(player, DIM);
    if (!exists(player, garden)) {
      Chronicles432.message(player, "Reinicie o mundo com a versão atual do mod para carregar o Jardim Devorador.");
      return false;
    }
    // A transfer already pending returns true before the saved return point is written, so the
    // earlier record is kept.
    if (Travel441.pending(player)) return true;
    Object state = state(player);
    Chronicles432.put(state, "returnDim", EyeVillage417.dim(Chronicles432.world(player)));
    Chronicles432.put(state, "x", Chronicles432.xyz(player, 0)); Chronicles432.put(state, "y", Chronicles432.xyz(player, 1)); Chronicles432.put(state, "z", Chronicles432.xyz(player, 2));
    Chronicles432.put(state, "yaw", ((Number) Chronicles432.c(player, "m_146908_|getYRot")).doubleValue());
    Chronicles432.put(state, "pitch", ((Number) Chronicles432.c(player, "m_146909_|getXRot")).doubleValue());
    Chronicles432.put(state, "hasReturn", true);
    // The return record is complete before Travel441 moves the player.
    return Travel441.garden(player, garden);
  }


  /**
   * Searches square rings of radius 0 to 4 around the centre, each column rising up to 5 blocks,
   * for two clear blocks over a block with collision, and returns the block-centred position.
   */
  static double[] landing(Object stage, int cx, int y, int cz) {
    Chronicles432.c(stage, "m_46745_|getChunkAt", pos(cx, y, cz));
    // The max-distance test keeps only the ring's edge, so each column is visited once; radius 1
    // yields 8 columns.
    for (int radius = 0; radius <= 4; radius++)
      for (int x = -radius; x <= radius; x++) for (int z = -radius; z <= radius; z++) if (Math.max(Math.abs(x), Math.abs(z)) == radius)
            for (int rise = 0; rise <= 5; rise++) {
              int tx = cx + x;
              int ty = y + rise;
              int tz = cz + z;
              if (!clear(stage, tx, ty, tz) || !clear(stage, tx, ty + 1, tz)) continue;
              Object below = pos(tx, ty - 1, tz);
              Object state = Chronicles432.c(stage, "m_8055_|getBlockState", below);
              if (!Boolean.TRUE.equals(Chronicles432.c(Chronicles432.c(state, "m_60812_|getCollisionShape", stage, below), "m_83281_|isEmpty")))
                return new double[] { tx + 0.5, ty, tz + 0.5 };
            }
    int ground = height(stage, cx, cz);
    for (int delta = 0; delta <= 12; delta++) {
      int ty = ground + delta;
      // The fallback uses the centre column only, from the heightmap up to 12 blocks above, and
      // needs the block below not clear, so solid or liquid.
      if (!clear(stage, cx, ty, cz) || !clear(stage, cx, ty + 1, cz) || clear(stage, cx, ty - 1, cz)) continue;
      return new double[] { cx + 0.5, ty, cz + 0.5 };
    }
    throw new IllegalStateException("No clear garden transfer destination");
  }

  public static boolean leave(Object player) {
    if (!DIM.equals(EyeVillage417.dim(Chronicles432.world(player)))) return false;
    Object state = state(player);
    // Without a saved record the overworld is the target.
    String targetName = Chronicles432.bool(state, "hasReturn") ? Chronicles432.str(state, "returnDim") : "minecraft:overworld";
    Object target = HouseLoop47.sceneLevel(player, targetName);
    boolean fallback = target == null;
    // A saved dimension that no longer resolves falls back to the overworld, and then the saved
    // coordinates are ignored.
    if (fallback) target = HouseLoop47.sceneLevel(player, "minecraft:overworld");
    if (target == null) return false;
    int x, y, z;
    // Saved coordinates are floored, so x -3.7 becomes -4.
    if (!fallback && Chronicles432.bool(state, "hasReturn")) { x = (int) Math.floor(CastleEntities56.decimal(state, "x")); y = (int) Math.floor(CastleEntities56.decimal(state, "y")); z = (int) Math.floor(CastleEntities56.decimal(state, "z")); }
    else { Object shared = Chronicles432.c(target, "m_220360_|getSharedSpawnPos"); x = Sanctuary438.coord(shared, 0); y = Sanctuary438.coord(shared, 1); z = Sanctuary438.coord(shared, 2); }
    // Yaw and pitch come from the record even when the spawn position is used.
    return Travel441.back(player, target, x, y, z, (float) CastleEntities56.decimal(state, "yaw"), (float) CastleEntities56.decimal(state, "pitch"));
  }

  static boolean seed(Object stack) {
    Object tag = Chronicles432.c(stack, "m_41783_|getTag");
    // A stack flagged GardenSeed439 in its tag counts as a seed whatever its item is.
    if (tag != null && Chronicles432.bool(tag, "GardenSeed439")) return true;
    return String.valueOf(Chronicles432.c(Reflect.stat("net.minecraftforge.registries.ForgeRegistries", "ITEMS"), "getKey", Chronicles432.c(stack, "m_41720_|getItem"))).equals("ouvinte:semente_elenora439");
  }

  public static int giveSeed(Object player) {
    return Chronicles432.command(player, "give @s ouvinte:semente_elenora439 1");
  }

  static void used(Object event) {
    Object player = Chronicles432.c(event, "getEntity");
    if (!EyeVillage417.serverPlayer(player) || Chronicles432.spectator(player) || !String.valueOf(Chronicles432.c(event, "getHand")).equals("MAIN_HAND")
        || !seed(Chronicles432.c(event, "getItemStack"))) return;
    Object book = state(player);
    // Ignores uses within 20 ticks of the last one; with lastUse 100, a use at 115 is dropped and
    // one at 120 goes through. A lastUse of 0 means never used.
    if (Chronicles432.now(player) - Chronicles432.number(book, "lastUse") < 20 && Chronicles432.number(book, "lastUse") != 0) return;
    Chronicles432.put(book, "lastUse", Chronicles432.now(player));
    // Cancels before travelling so the item's normal use does not also run.
    Chronicles432.c(event, "setCanceled", true);
    if (DIM.equals(EyeVillage417.dim(Chronicles432.world(player)))) leave(player);
    else enter(player);
  }


  static void blockUsed(Object event) {
    Object player = Chronicles432.c(event, "getEntity");
    if (!EyeVillage417.serverPlayer(player) || Chronicles432.spectator(player) || !String.valueOf(Chronicles432.c(event, "getHand")).equals("MAIN_HAND")) return;
    Object item = Chronicles432.c(event, "getItemStack");
    // Seed clicks on blocks go through the same cooldown and toggle as item clicks.
    if (seed(item)) { used(event); return; }
    if (!DIM.equals(EyeVillage417.dim(Chronicles432.world(player)))) return;
    Object entity = Chronicles432.c(Chronicles432.world(player), "m_7702_|getBlockEntity", Chronicles432.c(event, "getPos"));
    // Only block entities whose persistent data carries GardenExit439 act as exits, and only
    // inside the garden.
    if (entity != null && Chronicles432.bool(Chronicles432.c(entity, "getPersistentData"), "GardenExit439")) {
      Chronicles432.c(event, "setCanceled", true);
      leave(player);
    }
  }

  static void horror(Object player) {
    if (WorldPeace452.suppress(player)) return;
    if (!Chronicles432.enabled(player) || Chronicles432.spectator(player) || !Boolean.TRUE.equals(Chronicles432.c(player, "m_6084_|isAlive"))) return;
    Object book = state(player);
    long now = Chronicles432.now(player);
    long next = Chronicles432.number(book, "nextScare");
    // The first call only schedules, 1600 to 3199 ticks ahead; later scares repeat every 1800 to
    // 3599 ticks.
    if (next == 0) { Chronicles432.put(book, "nextScare", now + 1_600L + OceanDread439.RANDOM.nextInt(1_600)); return; }
    if (now < next) return;
    Chronicles432.put(book, "nextScare", now + 1_800L + OceanDread439.RANDOM.nextInt(1_800));
    int scene = OceanDread439.RANDOM.nextInt(4);
    // Scene 3 spawns or checks the gardener and then plays the grass step like scene 0.
    if (scene == 3) { GardenResidents440.ensureGardener(player); scene = 0; }
    double yaw = Math.toRadians(((Number) Chronicles432.c(player, "m_146908_|getYRot")).doubleValue());
    // The sound sits 5 blocks from the player along the yaw; yaw 0 gives (x, z - 5).
    double x = Chronicles432.xyz(player, 0) + Math.sin(yaw) * 5.0;
    double z = Chronicles432.xyz(player, 2) - Math.cos(yaw) * 5.0;
    // Scene 0 plays grass steps, 1 a scrape with spore particles, 2 a whisper.
    Chronicles432.sound(player, scene == 0 ? "minecraft:block.grass.step" : scene == 1 ? "ouvinte:cave_scrape" : "ouvinte:cave_whisper", x, Chronicles432.xyz(player, 1) + 1.0, z, 0.7f, 0.6f);
    if (scene == 1) Chronicles432.particles(player, "spore_blossom_air", x, Chronicles432.xyz(player, 1) + 2.0, z, 20);
  }

  public static void register() {
    if (registered) return;
    registered = true;
    // Travel441 is registered before the listeners that call into it.
    Travel441.register();
    Chronicles432.on("net.minecraftforge.event.entity.player.PlayerInteractEvent$RightClickItem", Garden439::used);
    Chronicles432.on("net.minecraftforge.event.entity.player.PlayerInteractEvent$RightClickBlock", Garden439::blockUsed);
  }
}
