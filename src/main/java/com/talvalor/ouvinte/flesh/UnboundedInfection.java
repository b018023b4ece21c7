/*
 * Spreads a tissue block through a level by reflection. fastTick gates on game time, then either
 * runs bounded cleanup steps or calls spreadStep with a budget from spreadBudget. spreadStep first
 * lets colonize plant seeds in chunks around players, then drains a priority queue of frontier
 * chunks, trying each seed's six faces and placing tissue through record. record logs the original
 * block in the state's edits map and keeps the frontier in step. Frontier indexes seeds by
 * position and by chunk so lookups and removals take constant time, and saveColonies and
 * loadColonies persist its set of colonized chunks.
 */
package com.talvalor.ouvinte.flesh;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.RandomAccess;
import java.util.Set;
import java.util.WeakHashMap;

/** Reflection-driven infection spread that seeds colonies around players and grows from an indexed frontier. */
public final class UnboundedInfection {
   /**
    * Class whose TISSUE entry tissueBlock reads to get the block that counts as spreading tissue.
    */
   private static final String CONTENT = "com.talvalor.ouvinte.infection.InfectionContent";

   /**
    * Six face offsets (+x, -x, +y, -y, +z, -z); bit i of Seed.remaining and the value of
    * Seed.direction both index this array.
    */
   private static final int[][] DIRECTIONS = {{1,0,0},{-1,0,0},{0,1,0},{0,-1,0},{0,0,1},{0,0,-1}};
   /**
    * Indexed mirror per state, used when the state's frontier field is a plain list; weak keys let
    * an entry go once its state object is unreachable.
    */
   private static final Map<Object,Frontier> LEGACY = new WeakHashMap<>();
   /**
    * Caches each block's registry id by object identity, so the registry is queried once per
    * block.
    */
   private static final Map<Object,String> BLOCK_IDS = new IdentityHashMap<>();
   /**
    * 289 chunk offsets: the centre, then rings of radius 1 to 8, which fill a 17 by 17 square.
    */
   private static final int[][] COLONY_OFFSETS = colonyOffsets();
   private static final String COLONIES_TAG = "colonizedChunks44";

   private static Object tissue;

   /**
    * Example: level 10, sealed 4 gives 80 / (1 + 4/3) = 40; level 1 gives 8, raised to the floor
    * of 16; level 200 gives 1600, capped at 768; ten or more sealed, or a level of zero or less,
    * gives 0.
    */
   public static int spreadBudget(int level, int sealed) {
      return sealed < 10 && level > 0 ? (int) Math.max(16L, Math.min(768L, level * 8L / (1 + Math.max(0, sealed) / 3))) : 0;
   }

   public static void fastTick(Object level) {
      long time = ((Number) Reflect.call(level, "m_46467_|getGameTime")).longValue();
      // Runs only on even ticks that are not multiples of 20, so 9 of every 20 ticks: 42 runs, 40
      // and 41 are skipped.
      if (time % 2L != 0L || time % 20L == 0L) return;
      Object state = Reflect.staticCall("com.talvalor.ouvinte.infection.InfectionState", "get", level);
      if ((Boolean) Reflect.field(state, "cleaning")) {
         // Cleanup takes priority: up to 512 in calls of at most 32, stopping when a call clears
         // nothing, cleaning ends or 6 ms pass. Nothing spreads on these ticks.
         long deadline = System.nanoTime() + 6_000_000L;
         for (int left = 512; left > 0 && (Boolean) Reflect.field(state, "cleaning") && System.nanoTime() < deadline;) {
            int cleared = ((Number) Reflect.staticCall("com.talvalor.ouvinte.infection.Infection", "cleanupStep", level, state, Math.min(32, left))).intValue();
            if (cleared <= 0) break;
            left -= cleared;
         }
         return;
      }
      int level2 = ((Number) Reflect.call(Reflect.stat("com.talvalor.ouvinte.expansion.ExpansionConfig", "INFECTION_SPEED"), "get")).intValue();
      int sealed = ((Number) Reflect.call(state, "sealedCount")).intValue();
      spreadStep(level, state, spreadBudget(level2, sealed));
   }

   public static void saveColonies(Object state, Object gt) {
      // Only the indexed Frontier tracks colonized chunks, so a plain-list frontier writes
      // nothing.
      if (!(Reflect.field(state, "frontier") instanceof Frontier frontier)) return;
      long[] values = new long[frontier.colonized.size()]; int ix = 0;
      for (long value : frontier.colonized) values[ix++] = value;
      Reflect.call(gt, "m_128388_|putLongArray", COLONIES_TAG, values);
   }

   public static void loadColonies(Object state, Object gt) {
      if (!(Reflect.field(state, "frontier") instanceof Frontier frontier)) return;
      // Adds to the existing set without clearing it, so chunks already marked stay marked.
      for (long value : (long[]) Reflect.call(gt, "m_128467_|getLongArray", COLONIES_TAG)) frontier.colonized.add(value);
   }

   public static boolean replaceable(Object level, Object pos) {
      // Rejects positions outside the build height or world border, in unloaded chunks, or holding
      // a block entity.
      if (!inside(level, pos) || !loaded(level, pos) || Reflect.call(level, "m_7702_|getBlockEntity", pos) != null) return false;
      Object state = Reflect.call(level, "m_8055_|getBlockState", pos);
      // A negative destroy speed marks an unbreakable block.
      if (((Number) Reflect.call(state, "m_60800_|getDestroySpeed", level, pos)).floatValue() < 0.0F) return false;
      Object block = Reflect.call(state, "m_60734_|getBlock");
      String id = id(block);
      if (portal(id)) return false;
      // Obsidian touching a portal block on any face is kept, so portal frames are not eaten.
      if (id.equals("minecraft:obsidian") || id.equals("minecraft:crying_obsidian")) {
         int x=x(pos), y=y(pos), z=z(pos);
         for (int[] d : DIRECTIONS) {
            Object neighbor = pos(x+d[0], y+d[1], z+d[2]);
            if (inside(level, neighbor) && loaded(level, neighbor) && portal(id(Reflect.call(Reflect.call(level, "m_8055_|getBlockState", neighbor), "m_60734_|getBlock")))) return false;
         }
      }
      return true;
   }

   /** Whether a position may receive a new seed; air, liquids and the mod's own blocks are excluded. */
   public static boolean eligible(Object level, Object pos) {
      // Adds to replaceable's checks; only solid, non-liquid blocks not already made by the mod
      // can be seeded.
      if (!replaceable(level, pos)) return false;
      Object state = Reflect.call(level, "m_8055_|getBlockState", pos);
      if ((Boolean) Reflect.call(state, "m_60795_|isAir")) return false;
      Object block = Reflect.call(state, "m_60734_|getBlock");
      if (Reflect.type("net.minecraft.world.level.block.LiquidBlock").isInstance(block)) return false;
      String id = id(block);
      return !(id.equals("ouvinte:spreading_flesh") || id.equals("ouvinte:mother_vein") || id.equals("ouvinte:infection_heart") || id.equals("ouvinte:pulse_light"));
   }

   public static boolean record(Object level, Object state, Object pos, Object infected) {
      if (!replaceable(level, pos)) return false;
      Object before = Reflect.call(level, "m_8055_|getBlockState", pos);
      // Placing a state over itself would log a no-op edit, so it is refused.
      if (before.equals(infected)) return false;
      Map<Long,Object> edits = (Map<Long,Object>) Reflect.field(state, "edits");
      long value = packed(pos);
      Object previous = edits.get(value);
      // If the block was edited before and has since changed from what was placed, something else
      // owns it now, so it is left alone.
      if (previous != null && !before.equals(Reflect.call(previous, "placed"))) return false;
      // Flag 2 sends the change to clients without the neighbour-update flag 1; a refused
      // placement records nothing.
      if (!(Boolean) Reflect.call(level, "m_7731_|setBlock", pos, infected, 2)) return false;
      // Keeps the first original across repeated edits so cleanup can restore the block from
      // before any infection.
      Object original = previous == null ? before : Reflect.call(previous, "original");
      edits.put(value, Reflect.make("com.talvalor.ouvinte.infection.InfectionState$Edit", original, infected));
      List<Long> frontier = (List<Long>) Reflect.field(state, "frontier");
      // Tissue becomes a new seed; any other placed state drops the position from an indexed
      // frontier.
      if (Reflect.call(infected, "m_60734_|getBlock") == tissueBlock()) frontier.add(value);
      else if (frontier instanceof Frontier indexed) indexed.removeValue(value);
      Reflect.call(state, "m_77762_|setDirty");
      return true;
   }

   /** Seeds colonies near players first, then spreads from frontier seeds in loaded chunks, within a placement and time budget. */
   public static int spreadStep(Object level, Object state, int placements) {
      // Spreads nothing while inactive, paused, cleaning or fully sealed, when disabled by config
      // or mob griefing, or on peaceful difficulty.
      if (!(Boolean) Reflect.field(state, "active") || (Boolean) Reflect.field(state, "paused")
            || (Boolean) Reflect.field(state, "cleaning") || (Boolean) Reflect.call(state, "allSealed")
            || !enabled(level) || "PEACEFUL".equalsIgnoreCase(String.valueOf(Reflect.call(level, "m_46791_|getDifficulty")))) return 0;
      int budget=Math.max(0,Math.min(768,placements));
      if(budget==0)return 0;
      List<Long> raw=(List<Long>)Reflect.field(state,"frontier");
      // A plain-list frontier gets a Frontier mirror built from it once; if the list was emptied
      // elsewhere, the mirror is cleared to match, which also forgets its colonized chunks.
      Frontier frontier=raw instanceof Frontier f?f:LEGACY.get(state);
      if(frontier==null){frontier=new Frontier();frontier.addAll(raw);LEGACY.put(state,frontier);}
      else if(!(raw instanceof Frontier)&&raw.isEmpty())frontier.clear();
      // Colonies take at most 16 of the budget, and their placements count towards the total.
      int placed=colonize(level,state,frontier,raw,Math.min(budget,16));
      if (frontier.isEmpty()) return placed;
      Map<Long,Object> edits = (Map<Long,Object>) Reflect.field(state, "edits");
      // Chunks are served by the order stamp of their head seed, oldest first. The comparator
      // reads a mutable field, so each chunk is taken out before rotate restamps it and re-added
      // afterwards.
      Queue<Chunk> queue=new PriorityQueue<>(Comparator.comparingLong(c->c.first.order));
      queue.addAll(frontier.loadedWork(level));
      long deadline=System.nanoTime()+6_000_000L;int visited=0;boolean dirty=placed>0;
      // Stops at the budget, after 1536 seed visits, or after 6 ms.
      while(!queue.isEmpty()&&placed<budget&&visited<1_536&&System.nanoTime()<deadline){
         Chunk chunk=queue.remove();if(chunk.seeds.isEmpty())continue;
         // The head seed moves to the chunk's tail with a fresh stamp, so seeds within a chunk
         // take turns.
         Seed seed=chunk.rotate(frontier.nextOrder++);visited++;
         try{Object origin=unpack(seed.value);Object known=edits.get(seed.value);
            // A seed in an unloaded chunk is skipped but kept; the finally block still re-queues
            // its chunk.
            if(!loaded(level,origin))continue;
            // A seed whose block is no longer the placed tissue, or was never recorded, has been
            // destroyed or replaced and leaves the frontier.
            if(known==null||!Reflect.call(level,"m_8055_|getBlockState",origin).equals(Reflect.call(known,"placed"))){frontier.removeValue(seed.value);dirty=true;continue;}
            int x=x(origin),y=y(origin),z=z(origin);
            // Tries faces round-robin from seed.direction. Outside the world, already edited or
            // ineligible clears the face's bit for good; unloaded keeps it for a later visit. When
            // the budget or time runs out, direction is set back to this face so the next visit
            // resumes there. With a plain list, record added the key to raw, so the mirror is
            // updated here.
            for(int i=0;i<6;i++){int face=seed.direction;int bit=1<<face;seed.direction=(seed.direction+1)%6;if((seed.remaining&bit)==0)continue;int[]d=DIRECTIONS[face];Object next=pos(x+d[0],y+d[1],z+d[2]);if(!inside(level,next)){seed.remaining&=~bit;continue;}if(!loaded(level,next))continue;long key=packed(next);if(edits.containsKey(key)||!eligible(level,next)){seed.remaining&=~bit;continue;}if(placed>=budget||System.nanoTime()>=deadline){seed.direction=face;break;}if(record(level,state,next,tissueState())){placed++;dirty=true;seed.remaining&=~bit;if(!(raw instanceof Frontier))frontier.add(key);}
            }
            // All six bits cleared means no face can grow any more, so the seed is dropped.
            if(seed.remaining==0){frontier.removeValue(seed.value);dirty=true;}
         }finally{if(!chunk.seeds.isEmpty())queue.add(chunk);}
      }
      // Copies the mirror back so the plain list in the state holds the same seeds.
      if(!(raw instanceof Frontier)){raw.clear();raw.addAll(frontier);}
      if(dirty)Reflect.call(state,"m_77762_|setDirty");return placed;
   }

   /**
    * Plants up to budget seeds in chunks near players; each chunk is tried once and then marked
    * colonized.
    */
   private static int colonize(Object level, Object state, Frontier frontier, List<Long> raw, int budget) {
      List<Object> players = (List<Object>) Reflect.call(level, "m_6907_|players");
      if (players.isEmpty() || budget == 0) return 0;
      int minY=((Number)Reflect.call(level,"m_141937_|getMinBuildHeight")).intValue();
      int maxY=((Number)Reflect.call(level,"m_151558_|getMaxBuildHeight")).intValue();
      long deadline = System.nanoTime()+2_000_000L;int placed=0;int startCursor=frontier.colonyPlayerCursor;
      // Up to four living, non-spectator players are visited, starting at colonyPlayerCursor.
      for(int offset=0;offset<Math.min(4,players.size())&&placed<budget&&System.nanoTime()<deadline;offset++){Object player=players.get(Math.floorMod(startCursor+offset,players.size()));if(!((Boolean)Reflect.call(player,"m_6084_|isAlive"))||(Boolean)Reflect.call(player,"m_5833_|isSpectator"))continue;
         // Each player walks COLONY_OFFSETS with their own cursor, so tries spiral outwards across
         // calls. Example: x = -1.5 floors to -2, and -2 >> 4 = chunk -1.
         for(int tries=0;tries<4&&placed<budget&&System.nanoTime()<deadline;tries++){int ix=frontier.colonyCursors.getOrDefault(player,0).intValue();int[]r=COLONY_OFFSETS[ix];frontier.colonyCursors.put(player,(ix+1)%COLONY_OFFSETS.length);int cx=((int)Math.floor(((Number)Reflect.call(player,"m_20185_|getX")).doubleValue())>>4)+r[0];int cz=((int)Math.floor(((Number)Reflect.call(player,"m_20189_|getZ")).doubleValue())>>4)+r[1];long key=chunkKey(cx,cz);if(frontier.colonized.contains(key))continue;
            // The hint is the chunk centre at the player's height, clamped into the build range.
            int targetY=(int)Math.floor(((Number)Reflect.call(player,"m_20186_|getY")).doubleValue());Object hint=pos((cx<<4)+8,Math.max(minY,Math.min(maxY-1,targetY)),(cz<<4)+8);
            if(!inside(level,hint)||!loaded(level,hint))continue;
            // A chunk that already has frontier seeds is marked colonized without placing
            // anything.
            if(frontier.byChunk.containsKey(key)){frontier.colonized.add(key);Reflect.call(state,"m_77762_|setDirty");continue;}
            Object seed=colonySeed(level,hint,targetY,minY,maxY,deadline);if(seed==null||!record(level,state,seed,tissueState()))continue;placed++;frontier.colonized.add(key);if(!(raw instanceof Frontier))frontier.add(packed(seed));}
      }
      // Moves the starting player on by one per call; players is known to be non-empty here.
      frontier.colonyPlayerCursor=(startCursor+1)%players.size();return placed;
   }

   /**
    * Returns the first eligible block near the hint, or null if none is found before the deadline.
    */
   private static Object colonySeed(Object level,Object hint,int targetY,int minY,int maxY,long deadline){
      int x=x(hint),z=z(hint);
      // Probes four points 4 blocks from the centre on each axis, at chunk-local 4 and 12.
      for(int corner=0;corner<4&&System.nanoTime()<deadline;corner++){int cx=x+(corner%2==0?-4:4),cz=z+(corner/2==0?-4:4);
         // Y offsets in turn: -1, -1, +1, -2, +2, -3, +3, -4, +4 around targetY, skipping heights
         // outside [minY, maxY).
         for(int dy=0;dy<9;dy++){int y=targetY+(dy==0?-1:(dy%2==1?-((dy+1)/2):(dy/2)));if(y<minY||y>=maxY)continue;Object pos=pos(cx,y,cz);if(eligible(level,pos))return pos;}
         // Steps one below the heightmap position so the scan starts on the surface block rather
         // than the air above it, then scans down up to 32 blocks.
         int top=y(Reflect.call(level,"m_5452_|getHeightmapPos",Reflect.stat("net.minecraft.world.level.levelgen.Heightmap$Types","MOTION_BLOCKING_NO_LEAVES"),pos(cx,minY,cz)))-1;
         top=Math.min(maxY-1,top);for(int dy=0;dy<32&&top-dy>=minY&&System.nanoTime()<deadline;dy++){Object pos=pos(cx,top-dy,cz);if(eligible(level,pos))return pos;}
      }return null;
   }

   /**
    * Slot runs 0..r-1, then -r..-1. Each step emits one cell on each of the four sides, rotated by
    * 90 degrees, so each ring of radius r yields 8r distinct cells: r=1 gives (1,0), (0,1),
    * (-1,0), (0,-1), then (1,-1), (1,1), (-1,1), (-1,-1).
    */
   private static int[][] colonyOffsets(){ArrayList<int[]> values=new ArrayList<>();values.add(new int[]{0,0});for(int radius=1;radius<=8;radius++)for(int step=0;step<radius*2;step++){int slot=(step+radius)%(radius*2)-radius;values.add(new int[]{radius,slot});values.add(new int[]{-slot,radius});values.add(new int[]{-radius,-slot});values.add(new int[]{slot,-radius});}return values.toArray(new int[0][]);}
   /**
    * List of packed seed positions backed by an array, with hash lookup by position and grouping
    * by chunk. Removal swaps the last element into place, so indices and iteration order change.
    */
   public static final class Frontier extends AbstractList<Long> implements RandomAccess {
      /**
       * Cursors rotate players and chunks across calls; nextOrder stamps seeds so older work sorts
       * first.
       */
      private final ArrayList<Seed> values=new ArrayList<>();private final HashMap<Long,Seed> byPosition=new HashMap<>();private final ArrayList<Chunk> chunks=new ArrayList<>();private final HashMap<Long,Chunk> byChunk=new HashMap<>();private final HashSet<Long> colonized=new HashSet<>();private final WeakHashMap<Object,Integer> colonyCursors=new WeakHashMap<>();private int chunkCursor,playerCursor,nearCursor;private long nextOrder;private int colonyPlayerCursor;
      @Override public int size(){return values.size();}@Override public Long get(int index){return values.get(index).value;}
      /**
       * A duplicate returns false and changes nothing; a new seed gets the next order stamp and
       * joins the tail of its chunk.
       */
      @Override public boolean add(Long boxed){long value=Objects.requireNonNull(boxed);if(byPosition.containsKey(value))return false;long chunkKey=chunkKey(value);Chunk chunk=byChunk.get(chunkKey);if(chunk==null){chunk=new Chunk(chunkKey,chunks.size());chunks.add(chunk);byChunk.put(chunkKey,chunk);}Seed seed=new Seed(value,values.size(),chunk.seeds.size(),chunk,nextOrder++);values.add(seed);chunk.seeds.add(seed);chunk.append(seed);byPosition.put(value,seed);modCount++;return true;}
      /**
       * Only appending is supported, which keeps AbstractList's appending paths working.
       */
      @Override public void add(int index,Long value){if(index!=size())throw new UnsupportedOperationException("Frontier is append-only");add(value);}
      @Override public boolean contains(Object value){return byPosition.containsKey(value);}
      @Override public boolean remove(Object value){return value instanceof Long l&&removeValue(l);}
      @Override public Long remove(int index){long value=get(index);removeValue(value);return value;}
      /**
       * Swap-removes in both arrays and fixes the moved seed's stored index. Example: removing A
       * from [A,B,C] leaves [C,B] with C.index 0. A chunk left empty is swap-removed the same way.
       */
      public boolean removeValue(long value){Seed seed=byPosition.remove(value);if(seed==null)return false;Seed moved=values.remove(values.size()-1);if(moved!=seed){values.set(seed.index,moved);moved.index=seed.index;}Chunk chunk=seed.chunk;Seed movedInChunk=chunk.seeds.remove(chunk.seeds.size()-1);if(movedInChunk!=seed){chunk.seeds.set(seed.chunkIndex,movedInChunk);movedInChunk.chunkIndex=seed.chunkIndex;}chunk.unlink(seed);if(chunk.seeds.isEmpty()){byChunk.remove(chunk.key);Chunk movedChunk=chunks.remove(chunks.size()-1);if(movedChunk!=chunk){chunks.set(chunk.index,movedChunk);movedChunk.index=chunk.index;}}modCount++;return true;}
      /**
       * Also forgets colonized chunks and every cursor.
       */
      @Override public void clear(){values.clear();byPosition.clear();chunks.clear();byChunk.clear();colonized.clear();colonyCursors.clear();colonyPlayerCursor=0;nearCursor=playerCursor=chunkCursor=0;nextOrder=0;modCount++;}
      @Override public int indexOf(Object value){Seed seed=byPosition.get(value);return seed==null?-1:seed.index;}
      /**
       * Collects chunks near up to four players, checking a 17 by 17 window whose starting slot
       * shifts by 37 each call, then up to 128 chunks round-robin. The identity set drops
       * duplicates.
       */
      private List<Chunk> loadedWork(Object level){ArrayList<Chunk> result=new ArrayList<>();Set<Chunk> seen=Collections.newSetFromMap(new IdentityHashMap<>());List<Object> players=(List<Object>)Reflect.call(level,"m_6907_|players");for(int i=0;i<Math.min(4,players.size());i++){Object player=players.get(Math.floorMod(playerCursor++,players.size()));int cx=(int)Math.floor(((Number)Reflect.call(player,"m_20185_|getX")).doubleValue())>>4,cz=(int)Math.floor(((Number)Reflect.call(player,"m_20189_|getZ")).doubleValue())>>4;for(int slot=0;slot<289;slot++){int ix=Math.floorMod(slot+nearCursor,289);addLoaded(level,byChunk.get(chunkKey(cx+ix%17-8,cz+ix/17-8)),result,seen);}}nearCursor=(nearCursor+37)%289;for(int i=0;i<Math.min(128,chunks.size());i++)addLoaded(level,chunks.get(Math.floorMod(chunkCursor++,chunks.size())),result,seen);return result;}
      /**
       * A chunk counts as loaded if its first listed seed is; all its seeds share one chunk key.
       */
      private static void addLoaded(Object level,Chunk chunk,List<Chunk> result,Set<Chunk> seen){if(chunk!=null&&!chunk.seeds.isEmpty()&&!seen.contains(chunk)&&loaded(level,unpack(chunk.seeds.get(0).value))){seen.add(chunk);result.add(chunk);}}
   }

   /**
    * The start face comes from scrambling the packed position, so neighbouring seeds start on
    * different faces; remaining 63 has all six face bits set.
    */
   private static final class Seed{final long value;int index,chunkIndex,direction,remaining=63;final Chunk chunk;Seed before,after;long order;Seed(long value,int index,int chunkIndex,Chunk chunk,long order){this.value=value;this.index=index;this.chunkIndex=chunkIndex;this.chunk=chunk;this.order=order;long mixed=(value^value>>>33)*-49064778989728563L;mixed^=mixed>>>33;direction=Math.floorMod((int)(mixed^mixed>>>32),6);}}

   /**
    * seeds allows swap removal in constant time; the linked list keeps rotation order. rotate on
    * A-B-C gives B-C-A and stamps A.
    */
   private static final class Chunk{final long key;int index;final ArrayList<Seed> seeds=new ArrayList<>();Seed first,last;Chunk(long key,int index){this.key=key;this.index=index;}void append(Seed seed){seed.before=last;seed.after=null;if(last==null)first=seed;else last.after=seed;last=seed;}void unlink(Seed seed){if(seed.before==null)first=seed.after;else seed.before.after=seed.after;if(seed.after==null)last=seed.before;else seed.after.before=seed.before;seed.before=seed.after=null;}Seed rotate(long order){Seed seed=first;if(seed!=last){unlink(seed);append(seed);}seed.order=order;return seed;}}

   /**
    * x comes from the top 26 bits and z from the next 26, both sign-extended; >> 4 floors, so
    * block -1 is in chunk -1 and block 17 in chunk 1.
    */
   private static long chunkKey(long value){return chunkKey((int)(value>>38)>>4,(int)(value<<26>>38)>>4);}
   /**
    * The unsigned z keeps a negative z from filling the high half: (1,-1) gives 0x1FFFFFFFF.
    */
   private static long chunkKey(int x,int z){return ((long)x<<32)|Integer.toUnsignedLong(z);}
   /**
    * Checks the path after the namespace; end_portal_frame counts too, and an id with no colon is
    * checked whole.
    */
   private static boolean portal(String id){String block=id.substring(id.indexOf(':')+1);return block.contains("portal")||block.equals("end_gateway");}
   /**
    * A null registry key becomes the string "null".
    */
   private static String id(Object block){return BLOCK_IDS.computeIfAbsent(block,b->String.valueOf(Reflect.call(Reflect.stat("net.minecraftforge.registries.ForgeRegistries","BLOCKS"),"getKey",b)));}
   private static boolean inside(Object level,Object pos){return !(Boolean)Reflect.call(level,"m_151570_|isOutsideBuildHeight",pos)&&(Boolean)Reflect.call(Reflect.call(level,"m_6857_|getWorldBorder"),"m_61937_|isWithinBounds",pos);}
   private static boolean loaded(Object level,Object pos){return (Boolean)Reflect.call(level,"m_46805_|hasChunkAt",pos);}
   /**
    * Both the config switch and the mob griefing game rule must be on.
    */
   private static boolean enabled(Object level){return (Boolean)Reflect.call(Reflect.stat("com.talvalor.ouvinte.expansion.ExpansionConfig","INFECTION"),"get")&&(Boolean)Reflect.call(Reflect.call(level,"m_46469_|getGameRules"),"m_46207_|getBoolean",Reflect.stat("net.minecraft.world.level.GameRules","f_46132_|RULE_MOBGRIEFING"));}
   private static Object tissueBlock(){if(tissue==null)tissue=Reflect.call(Reflect.stat(CONTENT,"TISSUE"),"get");return tissue;}
   private static Object tissueState(){return Reflect.call(tissueBlock(),"m_49966_|defaultBlockState");}
   private static Object pos(int x,int y,int z){return Reflect.make("net.minecraft.core.BlockPos",x,y,z);}private static Object unpack(long value){return Reflect.staticCall("net.minecraft.core.BlockPos","m_122022_|of",value);}private static long packed(Object pos){return ((Number)Reflect.call(pos,"m_121878_|asLong")).longValue();}private static int x(Object pos){return ((Number)Reflect.call(pos,"m_123341_|getX")).intValue();}private static int y(Object pos){return ((Number)Reflect.call(pos,"m_123342_|getY")).intValue();}private static int z(Object pos){return ((Number)Reflect.call(pos,"m_123343_|getZ")).intValue();}
   private UnboundedInfection(){}
}
