/*
 * Updates outdated journal books in server players' inventories, once every 100 ticks per player,
 * at the end of the tick. Inventory indices 0 to 40 are scanned for books whose tag carries the
 * journal flag and a story version below 42. The stored title picks the replacement: the guide
 * book, or a chapter chosen by the title's position in a fixed list. The book then gets that
 * source's pages and title. If any book changed, the inventory and both open menus broadcast
 * changes, and only the first failure is printed.
 */
package com.talvalor.ouvinte.flesh;

/** Every 100 ticks, updates outdated Julio journal books in a player's inventory to the current story version. */
public final class StoryRevision {
    /**
     * Static and shared by all players, so after the first failure no later error from any player
     * is printed.
     */
    private static boolean reported;

    public static void tick(Object event) {
        try {
            // Tick events arrive for more than one phase; handling only the END phase keeps the
            // scan to one pass per tick.
            if (!String.valueOf(Reflect.field(event, "phase")).equals("END")) return;
            Object player = Reflect.field(event, "player");
            if (!Reflect.type("net.minecraft.server.level.ServerPlayer").isInstance(player)) return;
            // Runs at tickCount 0, 100, 200 and so on, for example at 200 but not at 201.
            if (((Number) Reflect.field(player, "f_19797_|tickCount")).intValue() % 100 != 0) return;

            Object inventory = Reflect.call(player, "m_150109_|getInventory");
            boolean changed = false;
            for (int slot = 0; slot < 41; slot++) {
                Object stack = Reflect.call(inventory, "m_8020_|getItem", slot);
                if ((Boolean) Reflect.call(stack, "m_41619_|isEmpty")) continue;
                Object tag = Reflect.call(stack, "m_41783_|getTag");
                // A version of 42 or more means the book was already rewritten, so each book is
                // updated at most once; a missing tag or an unset flag also skips the slot.
                if (tag == null
                        || !(Boolean) Reflect.call(tag, "m_128471_|getBoolean", "OuvinteJulioJournal")
                        || ((Number) Reflect.call(tag, "m_128451_|getInt", "OuvinteStoryVersion")).intValue() >= 42) continue;

                String title = (String) Reflect.call(tag, "m_128461_|getString", "title");
                Object source = null;
                if (title.equals("Diário de Julio")) {
                    source = Reflect.staticCall("com.talvalor.ouvinte.JulioJournals", "guide");
                } else {
                    String[] titles = {"Julio — A primeira noite", "Julio — Debaixo do teto", "Julio — O rosto emprestado",
                            "Julio — A distância falsa", "Julio — As cinco vozes"};
                    // The chapter index is the title's position in this array, so reordering the
                    // titles changes which chapter a book receives.
                    for (int index = 0; index < titles.length; index++) if (title.equals(titles[index])) {
                        source = Reflect.staticCall("com.talvalor.ouvinte.JulioJournals", "chapter", index);
                        break;
                    }
                }
                // Books whose title matches none of the known ones are left unchanged and keep
                // their old version.
                if (source == null) continue;
                Object sourceTag = Reflect.call(source, "m_41783_|getTag");
                // List type 8 is the NBT string tag type, so only string pages are copied from the
                // source book.
                Reflect.call(tag, "m_128365_|put", "pages", Reflect.call(sourceTag, "m_128437_|getList", "pages", 8));
                Reflect.call(tag, "m_128359_|putString", "title", Reflect.call(sourceTag, "m_128461_|getString", "title"));
                Reflect.call(tag, "m_128405_|putInt", "OuvinteStoryVersion", 42);
                changed = true;
            }
            if (changed) {
                Reflect.call(inventory, "m_6596_|setChanged");
                Reflect.call(Reflect.field(player, "f_36095_|inventoryMenu"), "m_38946_|broadcastChanges");
                Reflect.call(Reflect.field(player, "f_36096_|containerMenu"), "m_38946_|broadcastChanges");
            }
        } catch (Throwable exception) {
            if (!reported) {
                reported = true;
                System.err.println("[Ouvinte 4.2] Story revision: " + exception);
            }
        }
    }

    private StoryRevision() {}
}
