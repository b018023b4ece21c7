/*
 * Runs a server-side trade in which a player pays six rotten flesh for map, compass and book
 * rewards, working on game classes only through reflection. interact checks the click, rate-limits
 * it with a game-time stamp kept in the player's data and snapshots all 41 inventory slots. The
 * pure plan method then decides which slots to debit and where each reward goes. interact writes
 * only the changed slots and rolls them back if a write fails before commit. The create methods
 * build the reward stacks through NBT, and the static reported flag keeps logging to the first
 * failure.
 */
package com.talvalor.ouvinte.flesh;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;

public final class CartographerTrade {
    /**
     * Number of currency items taken per trade; plan draws them from inventory slots in index
     * order.
     */
    public static final int PRICE = 6;
    private static final String STACK = "net.minecraft.world.item.ItemStack";
    private static final String TAG = "net.minecraft.nbt.CompoundTag";
    private static final String MAP = "net.minecraft.world.item.MapItem";
    private static final String DATA = "net.minecraft.world.level.saveddata.maps.MapItemSavedData";
    private static final String DIM = "ouvinte:consumed_world";
    /**
     * Set by log on the first failure; later failures are not printed for the life of the class.
     */
    private static boolean reported;

    /**
     * remaining is the count each slot will hold after payment, and rewards lists the slot indexes
     * that get rewards, in order; on failure error is "currency" or "space", remaining is an
     * unchanged copy and rewards is empty.
     */
    public record Plan(int[] remaining, int[] rewards, String error) {
        public boolean valid() { return error == null; }
    }

    /**
     * Side-effect free: payment comes only from slots 0–35 and 40, skipping 36–39, and negative
     * counts are treated as 0. Example: currency holding 4 in slot 2 and 5 in slot 40 gives 4 from
     * slot 2 (pay 2 left), then 2 from slot 40, leaving it at 3.
     */
    public static Plan plan(int[] counts, boolean[] currency, int rewards) {
        if (counts.length != 41 || currency.length != 41 || rewards < 1 || rewards > 3)
            throw new IllegalArgumentException("41 inventory slots and 1–3 rewards required");
        var remaining = counts.clone();
        int pay = PRICE;
        for (int slot = 0; slot < 41 && pay > 0; slot++) {
            if ((slot < 36 || slot == 40) && currency[slot]) {
                int take = Math.min(pay, Math.max(0, remaining[slot]));
                remaining[slot] -= take; pay -= take;
            }
        }
        // Returns a fresh copy of counts so the partial debits already made to remaining are
        // discarded.
        if (pay > 0) return new Plan(counts.clone(), new int[0], "currency");
        var slots = new int[rewards];
        int found = 0;
        // Reward slots are slots 0–35 whose remaining count is exactly 0, so a slot emptied by the
        // payment counts as free; paying exactly 6 from slot 0 lets slot 0 take the first reward.
        for (int slot = 0; slot < 36 && found < rewards; slot++) if (remaining[slot] == 0) slots[found++] = slot;
        if (found < rewards) return new Plan(counts.clone(), new int[0], "space");
        return new Plan(remaining, slots, null);
    }

    public static Object interact(Object target, Object player, Object hand) {
        // Only main-hand clicks go on; the client side answers SUCCESS without touching the
        // inventory, so the trade runs only for a ServerPlayer.
        if (!((Enum<?>) hand).name().equals("MAIN_HAND")) return result("PASS");
        Object level = Reflect.call(player, "m_9236_|level");
        if ((boolean) Reflect.field(level, "f_46443_|isClientSide")) return result("SUCCESS");
        if (!Reflect.type("net.minecraft.server.level.ServerPlayer").isInstance(player)) return result("PASS");
        // Becomes true once the slot writes have succeeded, so the outer catch never tells the
        // player the flesh was kept after it was taken.
        boolean committed = false;
        try {
            if ((boolean) Reflect.call(player, "m_5833_|isSpectator")) return result("PASS");
            // Trader and player must share a level and be within squared distance 36, that is 6
            // blocks.
            if (Reflect.call(target, "m_9236_|level") != level || ((Number)
                    Reflect.call(target, "m_20280_|distanceToSqr", player)).doubleValue() > 36) return result("PASS");
            var data = FleshJourney.data(player);
            HorrorDirector47.heardAureliano(player);
            long now = ((Number) Reflect.call(level, "m_46467_|getGameTime")).longValue();
            long next = ((Number) Reflect.call(data, "m_128454_|getLong", "fleshTradeNext")).longValue();
            // A click within 10 ticks of the last accepted one is swallowed; a stamp more than 10
            // ticks ahead of now is ignored instead of blocking forever.
            if (next > now && next - now <= 10)
                return result("CONSUME");
            // The stamp is written before any check below, so refused attempts also start the
            // cooldown.
            Reflect.call(data, "m_128356_|putLong", "fleshTradeNext", now + 10);
            Object held = Reflect.call(player, "m_21120_|getItemInHand", hand);
            boolean sneak = (boolean) Reflect.call(player, "m_6144_|isShiftKeyDown");
            if (!isEmpty(held) && !isCurrency(held)) {
                say(player, "Aureliano: 6 carnes podres pelo mapa. Para a bússola do ninho, fale comigo agachado. Deixe a mão vazia ou segure carne podre.");
                return result("CONSUME");
            }
            var inv = Reflect.call(player, "m_150109_|getInventory");
            var first = (boolean) Reflect.call(data, "m_128471_|getBoolean", "fleshTradeStory");
            // The first standing trade also gives the book and so needs three free slots; sneaking
            // asks for only the nest compass (one slot), and later standing trades need two.
            boolean story = !sneak && !first;
            // old holds copies of every slot; rollback restores them, and change detection
            // compares references against them.
            var old = new Object[41]; var counts = new int[41]; var currency = new boolean[41];
            for (int i = 0; i < 41; i++) {
                var stack = Reflect.call(inv, "m_8020_|getItem", i);
                old[i] = Reflect.call(stack, "m_41777_|copy");
                counts[i] = isEmpty(stack) ? 0 : ((Number) Reflect.call(stack, "m_41613_|getCount")).intValue();
                currency[i] = !isEmpty(stack) && isCurrency(stack);
            }
            var plan = plan(counts, currency, sneak ? 1 : story ? 3 : 2);
            if (!plan.valid()) {
                say(player, plan.error().equals("currency") ? "Aureliano: são 6 carnes podres. Em pé, o mapa; agachado, a bússola do ninho."
                    : "Aureliano: abra espaço para " + (sneak ? "a bússola do ninho" : story ? "o mapa, a bússola e o livro" : "o mapa e a bússola") + ". Não peguei sua carne podre.");
                return result("CONSUME");
            }
            // The array length matches the reward count passed to plan, so plan.rewards()[i] is
            // the slot for rewards[i].
            var rewards = sneak ? new Object[]{NestNavigation.createCompass()}
                : story ? new Object[]{createAtlas(level), createCompass(), createBook()}
                : new Object[]{createAtlas(level), createCompass()};
            for (var reward : rewards) if (isEmpty(reward)) throw new IllegalStateException("Empty cartographer reward");
            // Untouched slots keep the same reference as old and only debited slots get a new
            // copy, so the reference check below finds exactly the debited and reward slots.
            var updated = old.clone();
            for (int i = 0; i < 41; i++)
                if (plan.remaining()[i] != counts[i]) {
                    updated[i] = Reflect.call(old[i], "m_41777_|copy");
                    Reflect.call(updated[i], "m_41764_|setCount", plan.remaining()[i]);
                }
            for (int i = 0; i < rewards.length; i++) updated[plan.rewards()[i]] = rewards[i];
            var changed = new ArrayList<Integer>();
            try {
                // Each written slot is recorded so a failure partway through restores only the
                // slots already changed.
                for (int i = 0; i < 41; i++) if (updated[i] != old[i]) {
                    changed.add(i); Reflect.call(inv, "m_6836_|setItem", i, updated[i]);
                }
                if (story) Reflect.call(data, "m_128379_|putBoolean", "fleshTradeStory", true);
            } catch (Throwable problem) {
                // Restores the snapshot copies and clears the story flag, then rethrows to the
                // outer catch while committed is still false.
                for (int i : changed) Reflect.call(inv, "m_6836_|setItem", i, old[i]);
                if (story) Reflect.call(data, "m_128379_|putBoolean", "fleshTradeStory", false);
                throw problem;
            }
            // Committed before broadcasting: a broadcast failure is logged, but the inventory
            // change stands.
            try { committed = true;
                Reflect.call(inv, "m_6596_|setChanged");
                Reflect.call(Reflect.field(player, "f_36095_|inventoryMenu"), "m_38946_|broadcastChanges");
                Reflect.call(Reflect.field(player, "f_36096_|containerMenu"), "m_38946_|broadcastChanges");
            } catch (Throwable problem) { log(problem); }
            say(player, sneak ? "Aureliano: esta agulha ainda se lembra do ninho. Eu não volto lá."
                : "Aureliano: trato feito. No mapa, vermelho é o coração; verde é este refúgio.");
            if (story) {
                say(player, "Aureliano: a carne nasceu no centro da terra e engoliu nossa cidade. Os túneis mudaram desde que desenhei esse mapa. Não conheço mais o caminho.");
                // A failed advancement grant is logged and does not undo the trade.
                try { FleshJourney.command(player, "advancement grant @s only ouvinte:flesh/last_witness"); }
                catch (Throwable problem) { log(problem); }
            }
        } catch (Throwable problem) {
            log(problem);
            // If inventory broadcasting faults after a committed swap, do not claim rollback.
            try { say(player, committed ? "A troca foi concluída: confira seu inventário."
                : "Aureliano não conseguiu preparar o mapa. Sua carne podre foi preservada; tente novamente."); }
            catch (Throwable ignored) { }
        }
        // Every path that gets past the early checks answers CONSUME, failures included.
        return result("CONSUME");
    }

    /**
     * Makes a map at scale 2 centred near (96, 96), paints its pixels from atlasPixels, then swaps
     * in a locked copy of its data under the same id. The item is tagged ouvinteAtlas and given a
     * display.
     */
    public static Object createAtlas(Object level) {
        var map = Reflect.staticCall(MAP, "m_42886_|create", level, 96, 96, (byte) 2, true, true);
        var data = Reflect.staticCall(MAP, "m_42853_|getSavedData", map, level);
        if (data == null) throw new IllegalStateException("New map has no saved data");
        var nbt = save(data); byte[] colors = atlasPixels(integer(nbt, "xCenter"), integer(nbt, "zCenter"),
            ((Number) Reflect.call(nbt, "m_128445_|getByte", "scale")).intValue());
        Field pixels = null;
        // Needs exactly one public byte[] field on the data class; none or several throws rather
        // than writing to the wrong field.
        for (var field : data.getClass().getFields())
            if (field.getType() == byte[].class) {
                if (pixels != null) throw new IllegalStateException("Ambiguous map pixel field"); pixels = field;
            }
        if (pixels == null) throw new IllegalStateException("Map pixel buffer unavailable");
        try { pixels.set(data, colors); } catch (IllegalAccessException problem) { throw new IllegalStateException(problem); }
        Reflect.call(data, "m_77762_|setDirty");
        var locked = Reflect.call(data, "m_164775_|locked");
        var mapId = Reflect.staticCall(MAP, "m_151131_|getMapId", map);
        if (mapId == null) throw new IllegalStateException("Map ID was not allocated");
        // Replaces the map's stored data with the locked copy, so the stack now shows the fixed
        // painted image.
        Reflect.call(level, "m_142325_|setMapData", "map_" + mapId, locked);
        var fixed = Reflect.staticCall(MAP, "m_42853_|getSavedData", map, level);
        // Reads the data back to confirm the lock was saved before the map is handed out.
        if (fixed == null || !(boolean) Reflect.call(save(fixed), "m_128471_|getBoolean", "locked")) throw new IllegalStateException("Atlas lock was not persisted");
        var tag = Reflect.call(map, "m_41784_|getOrCreateTag");
        Reflect.call(tag, "m_128379_|putBoolean", "ouvinteAtlas", true);
        addDisplay(tag, "Mapa de Aureliano — O Primeiro Pulso", "gold", new String[]{
            "Vermelho: coração — X 0 / Y 26 / Z 0", "Verde: refúgio — X 192 / Y 67 / Z 200",
            "Os túneis não estão desenhados. Encontre sua própria passagem.",
            "Atlas fixo: segure a bússola para localizar o núcleo."});
        return map;
    }

    /**
     * Pixel (x, z) maps to world centre + (pixel − 64) · 2^scale; at scale 2 with centre 96, x = 0
     * gives worldX 96 − 256 = −160.
     */
    public static byte[] atlasPixels(int centerX, int centerZ, int scale) {
        if (scale < 0 || scale > 4) throw new IllegalArgumentException("Invalid map scale");
        int step = 1 << scale; var colors = new byte[128 * 128];
        for (int z = 0; z < 128; z++) for (int x = 0; x < 128; x++) {
            int worldX = centerX + (x - 64) * step, worldZ = centerZ + (z - 64) * step;
            // Low surface gets colour 114; elsewhere every pixel with (x + z) divisible by 9 draws
            // diagonal stripes.
            int color = FleshShape.surface(worldX, worldZ) < 44 ? 114 : ((x + z) % 9 == 0 ? 18 : 26);
            if (x < 3 || z < 3 || x > 124 || z > 124) color = 29; // map border frame
            // Later steps override earlier ones, so the heart disc (radius 22 around the origin)
            // and the 31×31 refuge square around (192, 200) are drawn even over the border frame.
            if (worldX * worldX + worldZ * worldZ < 22 * 22) color = 114;
            if (Math.abs(worldX - 192) < 16 && Math.abs(worldZ - 200) < 16) color = 74;
            // Row-major by z, 128 bytes per row.
            colors[x + z * 128] = (byte) color;
        }
        return colors;
    }

    public static Object createCompass() {
        var item = stack("minecraft:compass");
        var tag = Reflect.call(item, "m_41784_|getOrCreateTag");
        // Lodestone data points the compass at (0, 26, 0) in DIM; LodestoneTracked false means no
        // lodestone block has to exist there.
        Reflect.call(tag, "m_128379_|putBoolean", "LodestoneTracked", false);
        Reflect.call(tag, "m_128359_|putString", "LodestoneDimension", DIM);
        var pos = Reflect.make(TAG);
        Reflect.call(pos, "m_128405_|putInt", "X", 0); Reflect.call(pos, "m_128405_|putInt", "Y", 26);
        Reflect.call(pos, "m_128405_|putInt", "Z", 0);
        Reflect.call(tag, "m_128365_|put", "LodestonePos", pos);
        addDisplay(tag, "Bússola do Primeiro Pulso", "dark_red", new String[]{
            "Aponta para o coração nesta dimensão.", "Coração: X 0 / Y 26 / Z 0",
            "Refúgio: X 192 / Y 67 / Z 200"});
        return item;
    }

    public static Object createBook() {
        var item = stack("minecraft:written_book");
        var tag = Reflect.call(item, "m_41784_|getOrCreateTag");
        Reflect.call(tag, "m_128359_|putString", "title", "Antes da primeira pulsação");
        Reflect.call(tag, "m_128359_|putString", "author", "Aureliano");
        // Pages are stored as JSON text component strings, and resolved marks them as needing no
        // further resolution.
        Reflect.call(tag, "m_128379_|putBoolean", "resolved", true);
        var pages = Reflect.make("net.minecraft.nbt.ListTag");
        for (var page : new String[]{"ANTES DA PRIMEIRA PULSAÇÃO\n\nEste lugar tinha outro nome. Havia uma praça, um poço e campos de trigo. Eu ainda lembro do cheiro da chuva sobre a terra.\n\n— Aureliano",
                "O POÇO\n\nA corda voltou quente. No balde havia uma película vermelha, fina como a pele do leite. Na manhã seguinte, alguém ouviu o poço respirar.",
                "AS CASAS\n\nA parede da padaria cresceu por cima da janela. O padeiro insistiu que era umidade. Depois encontramos seus sapatos do lado de fora, alinhados.",
                "A PRIMEIRA NOITE\n\nOs cães fugiram juntos. A oeste do refúgio, um pouco ao sul, achei um túnel redondo. Dentes haviam riscado as paredes. Alguma coisa arrastou um ovo para a escuridão.",
                "O MAPA ANTIGO\n\nDesenhei as ruas quando elas ainda existiam. Agora reconheço só o refúgio e a direção daquela batida. O que havia entre os dois já não está lá.",
                "A PORTA\n\nAlguém bateu três vezes. Tinha a voz da minha irmã. Ela estava sentada ao meu lado. Desde então, deixamos a luz acesa."})
            Reflect.call(pages, "add", stringTag(json(page)));
        Reflect.call(tag, "m_128365_|put", "pages", pages);
        return item;
    }

    /**
     * Replaces any existing display compound; italic false overrides the default italics of custom
     * names and lore.
     */
    private static void addDisplay(Object root, String name, String color, String[] lores) {
        var display = Reflect.make(TAG); var lore = Reflect.make("net.minecraft.nbt.ListTag");
        Reflect.call(display, "m_128359_|putString", "Name", "{\"text\":" + quote(name) + ",\"color\":" + quote(color) + ",\"italic\":false}");
        for (var line : lores) Reflect.call(lore, "add", stringTag(json(line)));
        Reflect.call(display, "m_128365_|put", "Lore", lore);
        Reflect.call(root, "m_128365_|put", "display", display);
    }

    private static String json(String text) { return "{\"text\":" + quote(text) + ",\"italic\":false}"; }
    private static String quote(String text) {
        // Backslashes are escaped first so the escapes added later are not doubled; a"b becomes
        // "a\"b".
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r") + "\"";
    }
    private static Object stringTag(String value) { return Reflect.staticCall("net.minecraft.nbt.StringTag", "m_129297_|valueOf", value); }
    /**
     * Builds the stack from NBT with an id and a Count of 1 instead of looking the item up
     * directly.
     */
    private static Object stack(String id) {
        var tag = Reflect.make(TAG); Reflect.call(tag, "m_128359_|putString", "id", id);
        Reflect.call(tag, "m_128344_|putByte", "Count", (byte) 1);
        return Reflect.staticCall(STACK, "m_41712_|of", tag);
    }
    /**
     * Finds the save method by its shape: the single public instance method that takes and returns
     * a CompoundTag; none or several throws. It is used for map data and item stacks alike.
     */
    private static Object save(Object target) {
        var tag = Reflect.make(TAG); Method save = null;
        for (var method : target.getClass().getMethods())
            if (!Modifier.isStatic(method.getModifiers())
                    && method.getReturnType() == tag.getClass()
                    && Arrays.equals(method.getParameterTypes(), new Class<?>[]{tag.getClass()})) {
                if (save != null) throw new IllegalStateException("Ambiguous NBT save method: " + target.getClass());
                save = method;
            }
        if (save == null) throw new IllegalStateException("NBT save method missing: " + target.getClass());
        try { return save.invoke(target, tag); }
        catch (ReflectiveOperationException problem) { throw Reflect.fail("save " + target.getClass(), problem); }
    }
    /**
     * Currency is judged by the saved item id only, whatever other NBT the stack carries.
     */
    private static boolean isCurrency(Object stack) { return "minecraft:rotten_flesh".equals(Reflect.call(save(stack), "m_128461_|getString", "id")); }
    private static int integer(Object tag, String key) { return ((Number) Reflect.call(tag, "m_128451_|getInt", key)).intValue(); }
    private static boolean isEmpty(Object stack) { return (boolean) Reflect.call(stack, "m_41619_|isEmpty"); }
    /**
     * A raw cast is needed because the enum class is known only at runtime.
     */
    private static Object result(String name) { return Enum.valueOf((Class) Reflect.type("net.minecraft.world.InteractionResult"), name); }
    private static void say(Object player, String message) {
        Reflect.call(player, "m_213846_|sendSystemMessage", Reflect.staticCall("net.minecraft.network.chat.Component", "m_237113_|literal", message));
    }
    private static void log(Throwable problem) {
        if (!reported) { reported = true; System.err.println("[Ouvinte 4.2] Cartographer trade: " + problem); problem.printStackTrace(); }
    }
    private CartographerTrade() {}
}
