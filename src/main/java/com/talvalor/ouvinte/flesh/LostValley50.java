/*
 * Builds and finds a rare surface valley structure, one possible site per 1280-block region of the
 * overworld. plan picks and caches a flat-enough anchor per region, and place, called for each
 * chunk during world generation, writes that chunk's slice of the shape, fills its containers, and
 * then stamps three marker blocks below the chunk centre. A player command starts a Search stored
 * per UUID. tick then advances it one step every other server tick: it plans candidate regions,
 * loads their chunks, checks the markers and a safe arrival spot, and transfers the player. PLANS
 * and SEARCHES are the shared state between generation and searching.
 */
package com.talvalor.ouvinte.flesh;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.function.Supplier;

public final class LostValley50 {
	/**
	 * Side length in blocks of the square region that holds at most one site; anchors, plans and
	 * searches all divide coordinates by it with floorDiv.
	 */
	public static final int REGION = 1280;
	/**
	 * Equals the length of the list that candidates builds: 1 + 8 + 16 + 24 + 32 ring anchors plus
	 * 4 × 8 far anchors gives 113.
	 */
	public static final int SEARCH_LIMIT = 113;

	/**
	 * Block ids written at 32, 33 and 34 blocks below the anchor height in the centre column of
	 * each finished chunk, in this order; signature compares them in the same order.
	 */
	private static final String[] SIGNATURE = {
		"minecraft:chiseled_stone_bricks",
		"minecraft:oxidized_copper",
		"minecraft:amethyst_block"
	};
	/**
	 * Error keys already printed, so each kind of failure logs its stack trace once and later ones
	 * stay silent.
	 */
	private static final Set<String> REPORTED = ConcurrentHashMap.newKeySet();
	/**
	 * Per level object, caches region key to planned anchor; the weak keys let a level's plans go
	 * once the level is no longer referenced elsewhere.
	 */
	private static final Map<Object, Map<Long, int[]>> PLANS = Collections.synchronizedMap(new WeakHashMap<>());
	/**
	 * Active searches by player UUID; at most one per player, enforced by putIfAbsent in teleport.
	 */
	private static final Map<UUID, Search> SEARCHES = new ConcurrentHashMap<>();
	private static boolean registered;
	private static final int MIN_WRITE_Y = -83;

	/**
	 * Packs x into the high 32 bits and the low 32 bits of z into the low half, so distinct pairs
	 * give distinct keys; key(1, -1) is 0x1FFFFFFFF.
	 */
	private static long key(int x, int z) {
		return (long) x << 32 ^ z & 0xffffffffL;
	}
	private static Object pos(int x, int y, int z) {
		return Reflect.make("net.minecraft.core.BlockPos", x, y, z);
	}
	private static Object level(Object world) {
		return Reflect.call(world, "m_6018_|getLevel");
	}
	private static long seed(Object world) {
		return ((Number) Reflect.call(world, "m_7328_|getSeed")).longValue();
	}
	/**
	 * Index 0 reads X; any other value reads Z, which is why callers pass 2.
	 */
	private static int axis(Object pos, int axis) {
		return ((Number) Reflect.call(pos, axis == 0
			? "m_123341_|getX"
			: "m_123343_|getZ")).intValue();
	}
	private static boolean overworld(Object world) {
		Object loc = Reflect.call(level(world), "m_46472_|dimension");
		loc = Reflect.call(loc, "m_135782_|location");
		return "minecraft:overworld".equals(loc.toString());
	}
	/**
	 * Maps a block state to its registry name via its block, for comparison against the SIGNATURE
	 * strings.
	 */
	private static String id(Object state) {
		Object registry = Reflect.stat(
			"net.minecraftforge.registries.ForgeRegistries",
			"BLOCKS"
		);
		Object key = Reflect.call(state, "m_60734_|getBlock");
		return Reflect.call(registry, "getKey", key).toString();
	}
	/**
	 * The first failure for a key prints; REPORTED.add returns false for repeats, so the same key
	 * never prints twice.
	 */
	private static void log(String key, Throwable error) {
		if (REPORTED.add(key)) {
			System.err.println("[Ouvinte 4.11.1 lost valley] " + key + ": " + error);
			error.printStackTrace();
		}
	}

	/**
	 * Synchronized with the registered flag so the feature is registered and attached to the mod
	 * event bus only once. If any reflective call throws, the flag stays false and a later call
	 * tries again. The supplier builds the feature lazily with the no-config codec when the
	 * registry asks for it.
	 */
	public static synchronized void register() {
		if (registered) return;
		Object registry = Reflect.stat(
			"net.minecraftforge.registries.ForgeRegistries",
			"FEATURES"
		);
		Object defer = Reflect.staticCall(
			"net.minecraftforge.registries.DeferredRegister",
			"create", registry, "ouvinte"
		);
		Reflect.call(defer, "register", "lost_valley50", (Supplier<Object>) () -> Reflect.make(
			"com.talvalor.ouvinte.flesh.LostValleyFeature50",
			Reflect.stat(
				"net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration",
				"f_67815_|CODEC"
			)
		));
		Reflect.call(defer, "register", Reflect.call(
			Reflect.staticCall(
				"net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext",
				"get"
			), "getModEventBus"
		));
		registered = true;
	}

	/**
	 * Derives a deterministic site per region from the seed and region coordinates. Each axis
	 * lands 256 to 1023 blocks into the region, so rx = 2 gives x between 2816 and 3583. The y
	 * slot is left 0 for fit to fill.
	 */
	public static int[] anchor(long seed, int rx, int rz) {
		long hash = NaturalCave48.mix(seed ^ (long) rx * 341873128712L ^
			(long) rz * 132897987541L ^ 0x56414c4c45593530L);
		return new int[]{
			rx * 1280 + 256 + Math.floorMod(hash, 768), 0,
			rz * 1280 + 256 + Math.floorMod(NaturalCave48.mix(hash), 768)
		};
	}
	/**
	 * Asks the chunk generator for the worldgen surface height without generating the column.
	 * Subtracting 1 gives the top block rather than the first free block above it.
	 */
	private static int ground(Object world, int x, int z) {
		Object level = level(world);
		Object source = Reflect.call(level, "m_7726_|getChunkSource");
		Object generator = Reflect.call(source, "m_8481_|getGenerator");
		Object randomState = Reflect.call(source, "m_214994_|randomState");
		return ((Number) Reflect.call(generator, "m_214096_|getBaseHeight",
			x, z, Reflect.stat(
				"net.minecraft.world.level.levelgen.Heightmap$Types",
				"WORLD_SURFACE_WG"
			), world, randomState
		)).intValue() - 1;
	}
	/**
	 * Returns 10 sites: the region anchor first, then a 3 × 3 grid at 256, 640 and 1024 blocks
	 * into the region, each jittered by -48 to 48 per axis from a hash chain. The grid is ordered
	 * by distance to the anchor, so near fallbacks are tried before far ones.
	 */
	public static List<int[]> siteOptions(long seed, int rx, int rz) {
		List<int[]> result = new ArrayList<>();
		result.add(anchor(seed, rx, rz));
		long hash = NaturalCave48.mix(seed ^ key(rx, rz) ^ 0x53495445533531L);
		List<int[]> grid = new ArrayList<>();
		for (int ax : new int[]{256, 640, 1024}) {
			for (int az : new int[]{256, 640, 1024}) {
				hash = NaturalCave48.mix(hash);
				int dx = Math.floorMod(hash, 97) - 48;
				hash = NaturalCave48.mix(hash);
				int dz = Math.floorMod(hash, 97) - 48;
				grid.add(new int[]{rx * 1280 + ax + dx, 0, rz * 1280 + az + dz});
			}
		}
		int[] first = result.get(0);
		grid.sort(Comparator.comparingDouble(site ->
			Math.hypot(site[0] - first[0], site[2] - first[2])));
		result.addAll(grid);
		return result;
	}
	/**
	 * Rejects a site when any nearby NaturalCave48 candidate is within 155 blocks in x and 200 in
	 * z of it; both axes must be close for a rejection.
	 */
	private static boolean clearOfGarden(long seed, int[] site) {
		for (int[] candidate : NaturalCave48.candidates(seed, site[0], site[2], 1)) {
			if (Math.abs(candidate[0] - site[0]) < 155 &&
				Math.abs(candidate[2] - site[2]) < 200) return false;
		}
		return true;
	}
	/**
	 * Samples a 7 × 7 grid of ground heights spanning roughly the structure footprint. Any sample
	 * below 63 or above 144, or a spread above the limit (4 exact, 18 loose), rejects the site at
	 * once. The loose order goes centre first, which only affects how early a bad site is
	 * rejected. Exact sites sit on the centre ground height; loose ones use the midpoint, so a
	 * minimum of 70 and a maximum of 80 gives 75. A returned array is a copy, never the caller's
	 * base.
	 */
	private static int[] fit(Object world, int[] base, boolean exact) {
		long seed = seed(world);
		if (!clearOfGarden(seed, base)) return null;
		int minimum = Integer.MAX_VALUE;
		int maximum = Integer.MIN_VALUE;
		int[] xs = exact ? new int[]{-48, -32, -16, 0, 16, 32, 48}
			: new int[]{0, -56, 56, -40, 40, -24, 24};
		int[] zs = exact ? new int[]{-64, -40, -16, 0, 24, 48, 67}
			: new int[]{0, -64, 67, -48, 48, -24, 24};
		int limit = exact ? 4 : 18;
		for (int dx : xs) {
			for (int dz : zs) {
				int y = ground(world, base[0] + dx, base[2] + dz);
				minimum = Math.min(minimum, y);
				maximum = Math.max(maximum, y);
				if (minimum < 63 || maximum > 144 || maximum - minimum > limit) {
					return null;
				}
			}
		}
		int[] anchor = base.clone();
		anchor[1] = exact ? ground(world, base[0], base[2]) : (minimum + maximum) / 2;
		return anchor;
	}
	/**
	 * Computes each region's site once per level and caches it, even when no site fits; a failed
	 * region is stored as an empty array, so it is not re-sampled. The anchor is tried strictly
	 * first, then every option, including the anchor again, loosely. Callers get a clone, so they
	 * cannot alter the cached anchor. Returns null outside the overworld or when nothing fits.
	 */
	public static int[] plan(Object world, int rx, int rz) {
		if (!overworld(world)) return null;
		Map<Long, int[]> plans;
		synchronized (PLANS) {
			plans = PLANS.computeIfAbsent(level(world), unused ->
				new ConcurrentHashMap<>());
		}
		// ConcurrentHashMap.computeIfAbsent runs the search at most once per key at a time. If it
		// throws, nothing is stored and the next call retries.
		int[] found = plans.computeIfAbsent(key(rx, rz), unused -> {
				List<int[]> sites = siteOptions(seed(world), rx, rz);
				int[] exact = fit(world, sites.get(0), true);
				if (exact != null) return exact;
				for (int[] site : sites) {
					int[] usable = fit(world, site, false);
					if (usable != null) return usable;
				}
				return new int[0];
			});
		return found.length == 0 ? null : found.clone();
	}
	/**
	 * Tests whether the 16-block chunk overlaps the footprint box, which spans -61..61 in x and
	 * -64..66 in z around the anchor. With a[0] = 100, chunkX = 10 gives minX = 60 ≤ 61, so it
	 * overlaps.
	 */
	public static boolean intersects(int[] a, int chunkX, int chunkZ) {
		int minX = chunkX * 16 - a[0];
		int minZ = chunkZ * 16 - a[2];
		return minX <= 61 && minX + 15 >= -61 &&
			minZ <= 66 && minZ + 15 >= -64;
	}
	private static boolean ownsColumn(int x, int z) {
		return LostValleyShape50.meadow(x, z) ||
			!LostValleyShape50.column(x, z).isEmpty();
	}
	/**
	 * Lists the chunks inside the footprint box that contain at least one column of the shape or
	 * meadow, nearest to the anchor first. The search visits them in this order and requires each
	 * to be marked.
	 */
	public static List<int[]> chunks(int[] a) {
		List<int[]> result = new ArrayList<>();
		int minChunkX = Math.floorDiv(a[0] - 61, 16);
		int maxChunkX = Math.floorDiv(a[0] + 61, 16);
		int minChunkZ = Math.floorDiv(a[2] - 64, 16);
		int maxChunkZ = Math.floorDiv(a[2] + 66, 16);
		for (int cx = minChunkX; cx <= maxChunkX; cx++) {
			for (int cz = minChunkZ; cz <= maxChunkZ; cz++) {
				boolean owns = false;
				// The inner break only leaves the z loop; the !owns test in this condition ends
				// the x loop too.
				for (int x = cx * 16; x < cx * 16 + 16 && !owns; x++) {
					for (int z = cz * 16; z < cz * 16 + 16; z++) {
						if (ownsColumn(x - a[0], z - a[2])) {
							owns = true;
							break;
						}
					}
				}
				if (owns) result.add(new int[]{cx, cz});
			}
		}
		result.sort(Comparator.comparingDouble(chunk ->
			Math.hypot(chunk[0] * 16 + 8 - a[0], chunk[1] * 16 + 8 - a[2])));
		return result;
	}
	/**
	 * True when all three marker blocks below the chunk centre match SIGNATURE. This is how a
	 * chunk is recognised as already built; world may be a level or a single chunk.
	 */
	private static boolean signature(Object world, int[] a, int cx, int cz) {
		int x = cx * 16 + 8;
		int z = cz * 16 + 8;
		for (int i = 0; i < SIGNATURE.length; i++) {
			Object saved = Reflect.call(world, "m_8055_|getBlockState",
				pos(x, a[1] - 32 - i, z));
			if (!SIGNATURE[i].equals(id(saved))) return false;
		}
		return true;
	}
	/**
	 * Builds one chunk of the site during generation and returns false whenever nothing was
	 * placed. A chunk is skipped if it has no plan, lies outside the footprint, or already carries
	 * the marker. Marker positions and owned columns from 83 below to 35 above the anchor must
	 * hold no block entity, so existing containers are never overwritten. Evidence is filled
	 * before the markers are written, so a chunk whose population throws is not marked. All errors
	 * are logged once and reported as false.
	 */
	public static boolean place(Object context) {
		try {
			Object level = Reflect.call(context, "m_159774_|level");
			if (!Reflect.type("net.minecraft.server.level.WorldGenRegion").isInstance(level) ||
				!overworld(level)) return false;
			Object origin = Reflect.call(context, "m_159777_|origin");
			int cx = Math.floorDiv(axis(origin, 0), 16);
			int cz = Math.floorDiv(axis(origin, 2), 16);
			// The region comes from the chunk's block origin, matching how tick and plan compute
			// it, so both sides read the same cached anchor.
			int[] a = plan(level, Math.floorDiv(cx * 16, REGION),
				Math.floorDiv(cz * 16, REGION));
			if (a == null || !intersects(a, cx, cz) ||
				signature(level, a, cx, cz)) return false;
			for (int i = 0; i < SIGNATURE.length; i++) {
				if (Reflect.call(level, "m_7702_|getBlockEntity",
					pos(cx * 16 + 8, a[1] - 32 - i, cz * 16 + 8)) != null) {
					return false;
				}
			}
			for (int x = cx * 16; x < cx * 16 + 16; x++) {
				for (int z = cz * 16; z < cz * 16 + 16; z++) {
					if (!ownsColumn(x - a[0], z - a[2])) continue;
					for (int y = a[1] - 83; y <= a[1] + 35; y++) {
						if (Reflect.call(level, "m_7702_|getBlockEntity",
							pos(x, y, z)) != null) return false;
					}
				}
			}
			int changed = 0;
			for (int x = cx * 16; x < cx * 16 + 16; x++) {
				for (int z = cz * 16; z < cz * 16 + 16; z++) {
					int dx = x - a[0];
					int dz = z - a[2];
					if (!ownsColumn(dx, dz)) continue;
					// Meadow columns get dirt from 14 below to 1 below the anchor, grass at the
					// anchor, and air up to one above the local surface. That top is clamped to
					// 15..35 above the anchor: a surface 20 above clears to 21, and one 5 above
					// still clears to 15.
					if (LostValleyShape50.meadow(dx, dz)) {
						int surface = NaturalCave48.surface(level, x, z) - a[1];
						for (int dy = -14; dy <= Math.min(35, Math.max(15, surface + 1)); dy++) {
							String id = dy < 0 ? "minecraft:dirt" :
								dy == 0 ? "minecraft:grass_block" : "minecraft:air";
							Reflect.call(level, "m_7731_|setBlock", pos(x, a[1] + dy, z),
								NaturalCave48.state(id), 2);
							changed++;
						}
					}
					// Shape cells are written after the meadow pass, so they override its dirt,
					// grass or air where both apply.
					for (LostValleyShape50.Cell cell : LostValleyShape50.column(dx, dz)) {
						Reflect.call(level, "m_7731_|setBlock", pos(x, a[1] + cell.y(), z),
							NaturalCave48.state(cell.block()), 2);
						changed++;
					}
					// A 5-wide ramp from dz 58 to 66 climbs toward the ground just past the
					// footprint edge. The top is round(rise × (dz − 57) / 10), so a rise of 10
					// puts coarse dirt at 1 above the anchor at dz 58 and at 9 above at dz 66.
					// Blocks below the top are dirt and blocks above are air, within -6..15.
					if (Math.abs(dx) <= 2 && dz >= 58 && dz <= 66) {
						int end = (int) Math.round((ground(level, a[0], a[2] + 67) -
							a[1]) * (dz - 57) / 10.0);
						for (int dy = -6; dy <= 15; dy++) {
							String id = dy < end ? "minecraft:dirt" :
								dy == end ? "minecraft:coarse_dirt" : "minecraft:air";
							Reflect.call(level, "m_7731_|setBlock", pos(x, a[1] + dy, z),
								NaturalCave48.state(id), 2);
							changed++;
						}
					}
				}
			}
			if (changed == 0) return false;
			// Only evidence whose block position falls inside this chunk is filled, so each
			// container is handled by the chunk that contains it.
			for (LostValleyShape50.Evidence object : LostValleyShape50.evidence()) {
				if (Math.floorDiv(a[0] + object.x(), 16) != cx ||
					Math.floorDiv(a[2] + object.z(), 16) != cz) continue;
				populate(level, pos(a[0] + object.x(), a[1] + object.y(),
					a[2] + object.z()), object.kind());
			}
			// Markers are written last, so a chunk only looks finished once its blocks and
			// containers are in place.
			for (int i = 0; i < SIGNATURE.length; i++) {
				Reflect.call(level, "m_7731_|setBlock",
					pos(cx * 16 + 8, a[1] - 32 - i, cz * 16 + 8),
					NaturalCave48.state(SIGNATURE[i]), 2);
			}
			return true;
		} catch (Throwable error) {
			log("feature", error);
			return false;
		}
	}
	/**
	 * Looks up the item by id in the Forge item registry and wraps it in a stack of the given
	 * size.
	 */
	private static Object item(String id, int count) {
		Object items = Reflect.stat(
			"net.minecraftforge.registries.ForgeRegistries",
			"ITEMS"
		);
		Object item = Reflect.call(items, "getValue", Reflect.resource(id));
		return Reflect.make("net.minecraft.world.item.ItemStack", item, count);
	}
	/**
	 * Creates a written book whose title and author depend on whether kind is "mine". It has two
	 * pages, each a JSON translate component keyed by kind and page index. The resolved flag is
	 * set so the stored text is used as given.
	 */
	private static Object fragment(String kind) {
		Object book = item("minecraft:written_book", 1);
		Object tag = Reflect.call(book, "m_41784_|getOrCreateTag");
		Object pages = Reflect.make("net.minecraft.nbt.ListTag");
		Reflect.call(tag, "m_128359_|putString", "title",
			kind.equals("mine") ? "The Last Shift" : "The Cold Oven");
		Reflect.call(tag, "m_128359_|putString", "author",
			kind.equals("mine") ? "A. / ———" : "Unknown");
		for (int i = 0; i < 2; i++) {
			Object page = "{\"translate\":\"lore.ouvinte.valley50." +
				kind + "." + i + "\"}";
			Reflect.call(pages, "add", Reflect.staticCall(
				"net.minecraft.nbt.StringTag",
				"m_129297_|valueOf", page
			));
		}
		Reflect.call(tag, "m_128365_|put", "pages", pages);
		Reflect.call(tag, "m_128379_|putBoolean", "resolved", true);
		return book;
	}
	/**
	 * Fills the block entity at the given position according to kind. It throws if there is none,
	 * so place aborts before marking the chunk. The sign gets four translated front lines in black
	 * without glow. The guide goes in through setBook. Other kinds put an optional central item in
	 * slot 13: mining kinds add a pickaxe, four raw iron and eight torches, and the rest add bread
	 * (3 for bakery, otherwise 2) and three string. setChanged runs at the end so the edits are
	 * saved.
	 */
	private static void populate(Object level, Object at, String kind) {
		Object block = Reflect.call(level, "m_7702_|getBlockEntity", at);
		if (block == null) {
			throw new IllegalStateException(
				"Missing new valley evidence container: " + kind
			);
		}
		if (kind.equals("closure_sign")) {
			Object tag = Reflect.make("net.minecraft.nbt.CompoundTag");
			Object front = Reflect.make("net.minecraft.nbt.CompoundTag");
			Object lines = Reflect.make("net.minecraft.nbt.ListTag");
			for (int i = 0; i < 4; i++) {
				Object line = "{\"translate\":\"lore.ouvinte.valley50.sign." + i + "\"}";
				Reflect.call(lines, "add", Reflect.staticCall(
					"net.minecraft.nbt.StringTag",
					"m_129297_|valueOf", line
				));
			}
			Reflect.call(front, "m_128365_|put", "messages", lines);
			Reflect.call(front, "m_128359_|putString", "color", "black");
			Reflect.call(front, "m_128379_|putBoolean", "has_glowing_text", false);
			Reflect.call(tag, "m_128365_|put", "front_text", front);
			Reflect.call(block, "m_142466_|load", tag);
		} else if (kind.equals("guide")) {
			Object guide = Reflect.staticCall(
				"com.talvalor.ouvinte.JulioJournals", "guide"
			);
			Reflect.call(block, "m_59536_|setBook", guide);
		} else {
			Object item = switch (kind) {
				case "julio" -> Reflect.staticCall(
					"com.talvalor.ouvinte.JulioJournals", "chapter", 0
				);
				case "bakery", "mine" -> fragment(kind);
				default -> null;
			};
			if (item != null) {
				Reflect.call(block, "m_6836_|setItem", 13, item);
			}
			if (kind.equals("mine") || kind.equals("tools")) {
				Reflect.call(block, "m_6836_|setItem", 10,
					item("minecraft:iron_pickaxe", 1));
				Reflect.call(block, "m_6836_|setItem", 16,
					item("minecraft:raw_iron", 4));
				Reflect.call(block, "m_6836_|setItem", 22,
					item("minecraft:torch", 8));
			} else {
				Reflect.call(block, "m_6836_|setItem", 10,
					item("minecraft:bread", kind.equals("bakery") ? 3 : 2));
				Reflect.call(block, "m_6836_|setItem", 16,
					item("minecraft:string", 3));
			}
		}
		Reflect.call(block, "m_6596_|setChanged");
	}
	/**
	 * Reports whether a chunk is marked, using only an already loaded chunk. getChunkNow yields
	 * null for an unloaded one, which counts as not generated.
	 */
	public static boolean generated(Object world, int[] a, int cx, int cz) {
		if (!overworld(world)) return false;
		Object source = Reflect.call(level(world), "m_7726_|getChunkSource");
		Object chunk = Reflect.call(source, "m_7131_|getChunkNow", cx, cz);
		return chunk != null && signature(chunk, a, cx, cz);
	}

	/**
	 * Returns the first closure_sign entry from the evidence list, and throws if there is none.
	 */
	private static LostValleyShape50.Evidence signEvidence() {
		for (LostValleyShape50.Evidence evidence :
			LostValleyShape50.evidence()) {
			if (evidence.kind().equals("closure_sign")) return evidence;
		}
		throw new IllegalStateException("No valley sign evidence");
	}
	/**
	 * True when the sign's block position falls inside the given chunk.
	 */
	private static boolean signChunk(int[] anchor, int cx, int cz) {
		LostValleyShape50.Evidence sign = signEvidence();
		return Math.floorDiv(anchor[0] + sign.x(), 16) == cx &&
			Math.floorDiv(anchor[2] + sign.z(), 16) == cz;
	}
	/**
	 * Accepts an unmarked chunk as complete when it holds the correct sign block with the four
	 * expected translated lines. Every shape cell in the chunk must match exactly. Across all 256
	 * columns, from 83 below to 35 above the anchor, no block entity may exist except the sign. At
	 * least 300 matching cells are required, so a nearly empty chunk cannot pass.
	 */
	private static boolean legacySignComplete(Object world, int[] anchor,
			int cx, int cz) {
		if (!signChunk(anchor, cx, cz)) return false;
		// Loads the chunk first so the block and block entity reads below see real data.
		Reflect.call(world, "m_46745_|getChunkAt",
			pos(cx * 16 + 8, anchor[1], cz * 16 + 8));
		LostValleyShape50.Evidence sign = signEvidence();
		Object at = pos(anchor[0] + sign.x(), anchor[1] + sign.y(),
			anchor[2] + sign.z());
		Object expected = NaturalCave48.state(LostValleyShape50.block(
			sign.x(), sign.y(), sign.z()));
		if (!Objects.equals(Reflect.call(world, "m_8055_|getBlockState", at),
			expected)) return false;
		Object signTile = Reflect.call(world, "m_7702_|getBlockEntity", at);
		if (signTile == null) return false;
		Object front = Reflect.call(signTile, "m_277142_|getFrontText");
		for (int i = 0; i < 4; i++) {
			Object actual = Reflect.call(front, "m_277138_|getMessage", i, false);
			Object wanted = Reflect.staticCall(
				"net.minecraft.network.chat.Component",
				"m_237115_|translatable", "lore.ouvinte.valley50.sign." + i
			);
			if (!Objects.equals(actual, wanted)) return false;
		}

		int exact = 0;
		for (int x = cx * 16; x < cx * 16 + 16; x++) {
			for (int z = cz * 16; z < cz * 16 + 16; z++) {
				for (LostValleyShape50.Cell cell : LostValleyShape50.column(
					x - anchor[0], z - anchor[2])) {
					Object cellPos = pos(x, anchor[1] + cell.y(), z);
					Object actual = Reflect.call(world,
						"m_8055_|getBlockState", cellPos);
					if (!Objects.equals(actual,
						NaturalCave48.state(cell.block()))) return false;
					exact++;
				}
				for (int y = anchor[1] - 83; y <= anchor[1] + 35; y++) {
					Object scanPos = pos(x, y, z);
					if (Reflect.call(world, "m_7702_|getBlockEntity",
						scanPos) != null && !scanPos.equals(at)) return false;
				}
			}
		}
		return exact >= 300;
	}
	/**
	 * Lists site anchors around a position for a search. It starts with square rings of radius 0
	 * to 4 around the player's region (81 anchors), then 8 neighbours at 8, 16, 32 and 64 regions
	 * away (32 anchors). Anchors are sorted by distance to the position within each ring only.
	 */
	public static List<int[]> candidates(long seed, int x, int z) {
		List<int[]> result = new ArrayList<>();
		int rx = Math.floorDiv(x, REGION);
		int rz = Math.floorDiv(z, REGION);
		Comparator<int[]> order = Comparator.comparingDouble(anchor ->
			Math.hypot((double) anchor[0] - x, (double) anchor[2] - z));

		for (int radius = 0; radius <= 4; radius++) {
			List<int[]> ring = new ArrayList<>();
			for (int offsetX = -radius; offsetX <= radius; offsetX++) {
				for (int offsetZ = -radius; offsetZ <= radius; offsetZ++) {
					if (Math.max(Math.abs(offsetX), Math.abs(offsetZ)) != radius) {
						continue;
					}
					ring.add(anchor(seed, rx + offsetX, rz + offsetZ));
				}
			}

			/* Each ring is sorted on its own, so nearer rings always come first. */
			ring.sort(order);
			result.addAll(ring);
		}

		for (int step : new int[]{8, 16, 32, 64}) {
			List<int[]> ring = new ArrayList<>();
			for (int offsetX : new int[]{-step, 0, step}) {
				for (int offsetZ : new int[]{-step, 0, step}) {
					if (offsetX == 0 && offsetZ == 0) continue;
					ring.add(anchor(seed, rx + offsetX, rz + offsetZ));
				}
			}
			ring.sort(order);
			result.addAll(ring);
		}
		return result;
	}
	private static UUID uuid(Object player) {
		return (UUID) Reflect.call(player, "m_20148_|getUUID");
	}
	/**
	 * Floors the entity's double coordinate, so -0.5 becomes -1 rather than 0.
	 */
	private static int coordinate(Object entity, String getter) {
		return (int) Math.floor(((Number)
			Reflect.call(entity, getter)).doubleValue());
	}
	private static void message(Object player, String key) {
		Object text = Reflect.staticCall(
			"net.minecraft.network.chat.Component",
			"m_237115_|translatable", key
		);
		Reflect.call(player, "m_5661_|displayClientMessage", text, false);
	}
	/**
	 * Starts a search and returns true; the actual transfer happens later in tick. It refuses
	 * non-server players, players that SceneIsolation49 or HouseLoop47 flag, a missing overworld
	 * scene level, and a player who already has a search running.
	 */
	public static boolean teleport(Object player, boolean mine) {
		try {
			if (!Reflect.type("net.minecraft.server.level.ServerPlayer")
				.isInstance(player)) {
				return false;
			}
			if (SceneIsolation49.protectedPlayer(player) ||
				HouseLoop47.active(player)) return false;
			Object target = HouseLoop47.sceneLevel(player, "minecraft:overworld");
			if (target == null) return false;
			Search created = new Search(target, candidates(seed(target),
				coordinate(player, "m_20185_|getX"),
				coordinate(player, "m_20189_|getZ")), mine);
			if (SEARCHES.putIfAbsent(uuid(player), created) != null) return false;
			message(player, "command.ouvinte.valley50.searching");
			return true;
		} catch (Throwable error) {
			log("request", error);
			return false;
		}
	}
	/**
	 * True while a search for this player is still running in SEARCHES.
	 */
	public static boolean searching(Object player) {
		return SEARCHES.containsKey(uuid(player));
	}
	public static void cancel(Object player) {
		SEARCHES.remove(uuid(player));
	}
	/**
	 * Matches events by simple class name and drops the player's search on logout, respawn,
	 * dimension change or clone. This keeps a stale Search from moving the player later.
	 */
	public static void playerEvent(Object event) {
		String name = event.getClass().getSimpleName();
		if (name.equals("PlayerLoggedOutEvent") ||
			name.equals("PlayerRespawnEvent") ||
			name.equals("PlayerChangedDimensionEvent") ||
			name.equals("Clone")) {
			cancel(Reflect.call(event, "getEntity"));
		}
	}
	/**
	 * Runs the search only once per tick, in the END phase, and only for server players.
	 */
	public static void playerTick(Object event) {
		if (!"END".equals(String.valueOf(Reflect.field(event, "phase")))) return;
		Object player = Reflect.field(event, "player");
		if (Reflect.type("net.minecraft.server.level.ServerPlayer").isInstance(player)) {
			tick(player);
		}
	}
	/**
	 * Advances the search state machine one step every other tick. A step plans the next candidate
	 * region, checks one chunk of the current site, or, after all chunks pass, checks the arrival
	 * spot. Any failed check moves the cursor to the next candidate and clears the anchor. Giving
	 * up, or any error, cancels the search and sends not_found.
	 */
	public static void tick(Object player) {
		Search search = SEARCHES.get(uuid(player));
		if (search == null) return;
		try {
			if (!Boolean.TRUE.equals(Reflect.call(player, "m_6084_|isAlive")) ||
				SceneIsolation49.protectedPlayer(player)) {
				cancel(player);
				return;
			}
			if (search.delay++ % 2 != 0) return;
			/* Caps how many candidate regions are probed in total. */
			if (search.cursor >= Math.min(SEARCH_LIMIT,
				search.candidates.size())) {
				cancel(player);
				message(player, "command.ouvinte.valley50.not_found");
				return;
			}
			// A null planned anchor means the region has no usable site, so the candidate is
			// skipped without loading chunks.
			if (search.anchor == null) {
				int[] position = search.candidates.get(search.cursor);
				search.anchor = plan(search.level, Math.floorDiv(position[0], REGION),
					Math.floorDiv(position[2], REGION));
				if (search.anchor == null) {
					search.cursor++;
					return;
				}
				search.chunks = chunks(search.anchor);
				search.chunk = 0;
				search.legacySignChunk = null;
			}
			int[] current = search.chunks.get(search.chunk);
			// Forces the chunk to load or generate, so generated can find it with getChunkNow.
			Reflect.call(search.level, "m_46745_|getChunkAt",
				pos(current[0] * 16 + 8, search.anchor[1], current[1] * 16 + 8));
			if (!generated(search.level, search.anchor, current[0], current[1])) {
				/* One chunk without the signature is tolerated if it holds the
				   closure sign; it is verified once all other chunks pass. */
				if (search.legacySignChunk != null ||
					!signChunk(search.anchor, current[0], current[1])) {
					search.cursor++;
					search.anchor = null;
					return;
				}
				search.legacySignChunk = current;
			}
			if (++search.chunk < search.chunks.size()) return;
			// The single unmarked sign chunk is checked only after every other chunk passed, so
			// the costly full scan runs only for otherwise complete sites.
			if (search.legacySignChunk != null &&
				!legacySignComplete(search.level, search.anchor,
					search.legacySignChunk[0], search.legacySignChunk[1])) {
				search.cursor++;
				search.anchor = null;
				return;
			}
			// The arrival spot needs air at the feet and head and a solid non-fluid block below;
			// otherwise the site is abandoned, not searched further.
			int[] offset = search.mine ? LostValleyShape50.mineArrival() :
				LostValleyShape50.villageArrival();
			int x = search.anchor[0] + offset[0];
			int y = search.anchor[1] + offset[1];
			int z = search.anchor[2] + offset[2];
			Object feet = Reflect.call(search.level, "m_8055_|getBlockState", pos(x, y, z));
			Object head = Reflect.call(search.level, "m_8055_|getBlockState", pos(x, y + 1, z));
			Object below = Reflect.call(search.level, "m_8055_|getBlockState", pos(x, y - 1, z));
			if (!Boolean.TRUE.equals(Reflect.call(feet, "m_60795_|isAir")) ||
				!Boolean.TRUE.equals(Reflect.call(head, "m_60795_|isAir")) ||
				Boolean.TRUE.equals(Reflect.call(below, "m_60795_|isAir")) ||
				!Boolean.TRUE.equals(Reflect.call(Reflect.call(below, "m_60819_|getFluidState"), "m_76178_|isEmpty"))) {
				search.cursor++;
				search.anchor = null;
				return;
			}
			// Cancels before transferring, so a transfer that throws cannot leave the search
			// running for another attempt. Yaw 0 is used for the mine arrival and 180 for the
			// village.
			cancel(player);
			Reflect.call(player, "m_8127_|stopRiding");
			Reflect.staticCall("com.talvalor.ouvinte.world.EchoWorld", "transfer",
				player, search.level, x + .5, (double) y, z + .5, search.mine ? 0F : 180F, 0F);
			Reflect.call(player, "m_20334_|setDeltaMovement", 0.0, 0.0, 0.0);
			message(player, "command.ouvinte.valley50.found");
		} catch (Throwable error) {
			cancel(player);
			log("search", error);
			message(player, "command.ouvinte.valley50.not_found");
		}
	}
	/**
	 * Registers /ouvinte vila and /ouvinte mina for sources with permission level 2. Each runs a
	 * dynamic proxy of the command interface: run starts a search and returns 1 if one started or
	 * 0 with an unavailable message. The proxy answers toString, hashCode and equals itself and
	 * throws for any other method.
	 */
	public static void registerCommands(Object event) {
		Object root = Reflect.staticCall(
			"com.mojang.brigadier.builder.LiteralArgumentBuilder",
			"literal", "ouvinte"
		);
		for (String name : new String[]{"vila", "mina"}) {
			Object literal = Reflect.staticCall(
				"com.mojang.brigadier.builder.LiteralArgumentBuilder",
				"literal", name
			);
			Reflect.call(literal, "requires", (Predicate<Object>) source ->
				Boolean.TRUE.equals(Reflect.call(source,
					"m_6761_|hasPermission", 2)));
			Class<?> commandType = Reflect.type("com.mojang.brigadier.Command");
			Object command = Proxy.newProxyInstance(
				commandType.getClassLoader(), new Class[]{commandType},
				(proxy, method, args) -> {
					if (method.getName().equals("run")) {
						Object source = Reflect.call(args[0], "getSource");
						Object player = Reflect.call(source, "m_81375_|getPlayerOrException");
						boolean ok = teleport(player, name.equals("mina"));
						if (!ok) message(player, "command.ouvinte.valley50.unavailable");
						return ok ? 1 : 0;
					}
					if (method.getName().equals("toString")) return "Ouvinte valley locator";
					if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
					if (method.getName().equals("equals")) return proxy == args[0];
					throw new UnsupportedOperationException(method.getName());
				}
			);
			Reflect.call(literal, "executes", command);
			Reflect.call(root, "then", literal);
		}
		Object dispatcher = Reflect.call(event, "getDispatcher");
		Reflect.call(dispatcher, "register", root);
	}

	/**
	 * Per-player search progress that tick mutates. cursor indexes candidates, and delay counts
	 * ticks so work happens every other one. chunk indexes chunks for the current anchor. anchor
	 * is null between candidates. legacySignChunk records the one tolerated unmarked sign chunk.
	 */
	private static final class Search {
		final Object level;
		final List<int[]> candidates;
		final boolean mine;
		int cursor;
		int delay;
		int chunk;
		int[] anchor;
		int[] legacySignChunk;
		List<int[]> chunks;

		Search(Object level, List<int[]> candidates, boolean mine) {
			this.level = level;
			this.candidates = candidates;
			this.mine = mine;
		}
	}

	private LostValley50() {
	}
}
