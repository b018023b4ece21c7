/*
 * Builds written-book item stacks from text resources and keeps them current, reaching game
 * objects only through reflection. Texts are parsed once per id and cached. `write` fills a tag
 * with pages, title, author, a stored id and a version stamp, and `book` wraps that tag in a
 * written-book stack. `id` maps a stack back to an archive id, which `normalize` uses to rewrite
 * older stamps across inventories and menus. `visit` stocks six lecterns around a seed position,
 * each once, recording progress in a ledger.
 */
package com.talvalor.ouvinte.flesh;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BookArchive432 {
  public record Text(String title, String author, List<String> pages) {}

  private static final Map<String, Text> TEXTS = new HashMap<>();
  /**
   * Maps a title to an archive id; its values also act as the set of valid stored ids.
   */
  private static final Map<String, String> ALIASES = new HashMap<>();
  /**
   * A title is only resolved when the book's author is one of these names.
   */
  private static final Set<String> AUTHORS = Set.of(
      "Júlio", "O Jardineiro", "Ítalo", "O Sineiro", "Um escriba arrependido",
      "Dário, botânico da corte", "Dário, último registro", "Mestre sineiro Tomás",
      "The Oathbound Knight", "The Congregation", "Unknown", "—", "A. / ———",
      "Arquivista da Corte", "Elias de Valmor", "Rainha Elenora",
      "Oathbound, o Juramentado", "A Congregação", "O Náufrago", "Desconhecido");
  /**
   * The index order matches the lectern index in `visit`: entries 0–2 go to the front row and 3–5
   * to the back row.
   */
  public static final String[] ARCHIVE = {"archive0", "archive1", "archive2", "queen", "fall", "last"};
  static {
    // Runs at class load, so `ALIASES` is filled before `id` is called; lines without exactly two
    // tab-separated columns are skipped.
    for (String line : resource("aliases.tsv").split("\n")) {
      String[] columns = line.split("\t");
      if (columns.length == 2) ALIASES.put(columns[0], columns[1]);
    }
  }

  static Object call(Object owner, String name, Object... arguments) {
    return Reflect.call(owner, name, arguments);
  }

  public static String resource(String name) { return CastleSecret431.resource("/data/ouvinte/lore432/" + name); }

  public static Text text(String id) {
    return TEXTS.computeIfAbsent(id, ignored -> {
      // Line one is the title, line two the author, and the rest is pages split on form feeds; the
      // limit of 3 keeps later newlines inside the page text. A file with fewer than three lines
      // throws here.
      String[] parts = resource(id + ".txt").split("\n", 3);
      return new Text(parts[0], parts[1], List.of(parts[2].split("\f")));
    });
  }

  static void write(Object tag, String id) {
    Text text = text(id);
    Object pages = Reflect.make("net.minecraft.nbt.ListTag");
    // Each page becomes a string tag holding a JSON object whose "text" field is the page passed
    // through `CastleSecret431.json`.
    for (String page : text.pages)
      call(pages, "add", Reflect.staticCall("net.minecraft.nbt.StringTag", "m_129297_|valueOf",
          "{\"text\":" + CastleSecret431.json(page) + "}"));
    call(tag, "m_128365_|put", "pages", pages);
    call(tag, "m_128359_|putString", "title", text.title);
    call(tag, "m_128359_|putString", "author", text.author);
    call(tag, "m_128379_|putBoolean", "resolved", true);
    call(tag, "m_128359_|putString", "OuvinteBook432", id);
    // `normalize` compares against this stamp, so changing the book contents needs a higher value
    // in both places.
    call(tag, "m_128405_|putInt", "OuvinteBookVersion", 448);
  }

  public static Object book(String id) {
    Object stack = EyeVillage417.item("minecraft:written_book", 1);
    write(call(stack, "m_41784_|getOrCreateTag"), id);
    return stack;
  }
  public static Object ritual() { return book("ritual"); }
  public static Object ocean() { return book("ocean"); }
  public static Object fragment(String kind) { return book(kind.equals("mine") ? "mine" : "bakery"); }
  public static Object eye(boolean notebook, int seed) {
    // `floorMod` keeps negative seeds in the range 0–2, so a seed of -4 gives "eye2".
    return book(notebook ? "eye" + Math.floorMod(seed, 3) : "prayer");
  }

  /** Resolves a book stack to its archive id, by stored id or by known title and author; empty if none. */
  public static String id(Object stack) {
    if (stack == null || Boolean.TRUE.equals(call(stack, "m_41619_|isEmpty"))) return "";
    Object tag = call(stack, "m_41783_|getTag");
    if (tag == null) return "";
    String id = (String) call(tag, "m_128461_|getString", "OuvinteBook432");
    // A stored id takes precedence over title matching; an unknown stored id gives an empty result
    // with no title fallback.
    if (!id.isEmpty()) return ALIASES.containsValue(id) ? id : "";
    String title = (String) call(tag, "m_128461_|getString", "title");
    String author = (String) call(tag, "m_128461_|getString", "author");
    return AUTHORS.contains(author) ? ALIASES.getOrDefault(title, "") : "";
  }

  public static boolean normalize(Object stack) {
    String id = id(stack);
    if (id.isEmpty()) return false;
    Object tag = call(stack, "m_41783_|getTag");
    // The tag is non-null here because `id` returned a non-empty result. Stacks stamped at 448 or
    // above are skipped, so each stack is rewritten at most once.
    if (((Number) call(tag, "m_128451_|getInt", "OuvinteBookVersion")).intValue() >= 448) return false;
    write(tag, id);
    return true;
  }

  public static void inventory(Object player) {
    Object inventory = call(player, "m_150109_|getInventory");
    boolean changed = false;
    int size = ((Number) call(inventory, "m_6643_|getContainerSize")).intValue();
    for (int slot = 0; slot < Math.min(size, 41); slot++)
      changed |= normalize(call(inventory, "m_8020_|getItem", slot));
    if (changed) {
      call(inventory, "m_6596_|setChanged");
      // Broadcasting on the open menu pushes the rewritten books to the client.
      call(Reflect.field(player, "f_36096_|containerMenu"), "m_38946_|broadcastChanges");
    }
  }

  public static String container(Object menu) {
    boolean changed = false;
    String lecternId = "";
    List<?> slots = (List<?>) Reflect.field(menu, "f_38839_|slots");
    for (int slot = 0; slot < Math.min(slots.size(), 90); slot++) {
      Object entry = slots.get(slot);
      Object stack = call(entry, "m_7993_|getItem");
      if (normalize(stack)) { call(entry, "m_6654_|setChanged"); changed = true; }
      // Slot 0 is recorded, but it is only returned when the menu is a `LecternMenu`.
      if (slot == 0) lecternId = id(stack);
    }
    if (changed) call(menu, "m_38946_|broadcastChanges");
    return menu.getClass().getSimpleName().equals("LecternMenu") ? lecternId : "";
  }

  static Object lecternBook(Object blockEntity) {
    for (var method : blockEntity.getClass().getMethods()) {
      // Invokes the first public no-argument method that returns `ItemStack`; reflection failures
      // are rethrown unchecked.
      if (method.getParameterCount() == 0 && method.getReturnType().getName().equals("net.minecraft.world.item.ItemStack"))
        try { return method.invoke(blockEntity); } catch (ReflectiveOperationException failure) {
          throw new IllegalStateException(failure);
        }
    }
    throw new IllegalStateException("Lectern book accessor missing");
  }

  static boolean inArchive(double x, double z, double y) {
    // All bounds are exclusive, and note the parameter order is x, z, y.
    return x > -113 && x < -93 && y > -1 && y < 23 && z > -13 && z < -4;
  }

  public static boolean archiveReady(Object level, int[] seed) {
    return CastleEntities56.bool(CastleExpansion419.ledger(level), "secret431/" + seed[0] + "_" + seed[2] + "/ready");
  }

  public static void visit(Object player, int[] seed) {
    Object level = call(player, "m_9236_|level");
    if (!archiveReady(level, seed)) return;
    Object ledger = CastleExpansion419.ledger(level);
    int[] columns = {-108, -103, -98};
    boolean changed = false;
    for (int index = 0; index < 6; index++) {
      // For example, with seed (1000, 70, 200) and index 4, the position is x = 897, y = 59, z =
      // 208.
      int x = seed[0] + columns[index % 3], y = seed[1] - 11, z = seed[2] + (index < 3 ? 4 : 8);
      Object position = EyeVillage417.pos(x, y, z);
      // An unloaded chunk is skipped without recording its key, so the lectern is retried on a
      // later visit.
      if (!Boolean.TRUE.equals(call(level, "m_46805_|hasChunkAt", position))) continue;
      String key = "lore448/" + seed[0] + "_" + seed[2] + "/" + index;
      if (CastleEntities56.bool(ledger, key)) continue;
      Object state = call(level, "m_8055_|getBlockState", position);
      Object blockEntity = call(level, "m_7702_|getBlockEntity", position);
      // Only back-row spots get a new lectern placed, and only into air; front-row spots need an
      // existing lectern.
      if (index >= 3 && state.equals(NaturalCave48.state("minecraft:air"))) {
        EyeVillage417.block(level, x, y, z, "minecraft:lectern[facing=south,has_book=false]");
        blockEntity = call(level, "m_7702_|getBlockEntity", position);
      }
      if (blockEntity == null || !blockEntity.getClass().getSimpleName().equals("LecternBlockEntity")) continue;
      Object existing = lecternBook(blockEntity);
      String existingId = id(existing);
      // A non-empty book that does not resolve to an archive id is left in place.
      if (!Boolean.TRUE.equals(call(existing, "m_41619_|isEmpty")) && existingId.isEmpty()) continue;
      if (index < 3 && !existingId.isEmpty() && !existingId.equals(ARCHIVE[index])) continue;
      // A different archive book blocks the spot, while the matching id is replaced with a fresh
      // copy.
      if (index >= 3 && !existingId.isEmpty() && !existingId.equals(ARCHIVE[index])) continue;
      call(blockEntity, "m_59536_|setBook", book(ARCHIVE[index]));
      EyeVillage417.block(level, x, y, z, "minecraft:lectern[facing=south,has_book=true]");
      call(blockEntity, "m_6596_|setChanged");
      Object state2 = call(level, "m_8055_|getBlockState", position);
      // Re-reads the state set just above and sends it with flag 3, so clients see the book.
      call(level, "m_7260_|sendBlockUpdated", position, state2, state2, 3);
      CastleEntities56.put(ledger, key, true);
      changed = true;
    }
    // The ledger is saved once per visit, and only if some lectern was stocked.
    if (changed) CastleExpansion419.save(level, ledger);
  }

  public static int give(Object player) {
    for (String id : ARCHIVE)
      call(player, "m_19983_|spawnAtLocation", book(id));
    // Always returns 1, whatever books were spawned.
    return 1;
  }
}
