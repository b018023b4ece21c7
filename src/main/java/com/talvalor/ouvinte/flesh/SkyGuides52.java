/*
 * Registers the celestial crucifix, sky crystal and its ore, and runs all their behaviour through
 * reflection. The crucifix's damage value counts spent uses. tryUse spends one use when Protection
 * accepts an ordinary crucifix in its place, and both inventoryTick and right-click call it.
 * Talking to one of three guide entities gives a rotating line of speech, and the mercy guide also
 * upgrades or repairs crucifixes through trade. eyeTick sends nearby players lines on a per-player
 * schedule. Cooldowns and counters live in each player's persistent data under keys that start
 * with "sky52".
 */
package com.talvalor.ouvinte.flesh;

import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import java.util.function.ToIntFunction;

/**
 * Crucifixo celestial, cristal do céu e os guias celestiais. Os tipos do jogo
 * passam apenas por {@link Object} e são acessados por reflexão.
 */
public final class SkyGuides52 {
    /**
     * Used as the item's durability, so damage runs from 0 (all five uses left) to 5 (none left).
     */
    public static final int MAX_USES = 5;
    /**
     * Uses restored by one sky crystal, capped at MAX_USES.
     */
    public static final int REPAIR_USES = 2;
    private static final String CROSS = "ouvinte:celestial_crucifix";
    private static final String CRYSTAL = "ouvinte:sky_crystal";
    private static final String ORE = "ouvinte:sky_crystal_ore";
    /**
     * Only the first call to register does any work; the method is synchronized so two threads
     * cannot both pass the check.
     */
    private static boolean registered;
    /**
     * Makes log print just the first error that reaches it.
     */
    private static boolean reported;

    private SkyGuides52() {
    }

    public static synchronized void register() {
        if (registered) {
            return;
        }
        registered = true;
        Object items = Reflect.stat("com.talvalor.ouvinte.Content", "ITEMS");
        Object blocks = Reflect.stat("com.talvalor.ouvinte.Content", "BLOCKS");
        // Each object is built inside a Supplier, so register itself creates no items or blocks.
        Reflect.call(items, "register", "celestial_crucifix", (Supplier<Object>) () -> {
            Object props = Reflect.make("net.minecraft.world.item.Item$Properties");
            props = Reflect.call(props, "m_41503_|durability", MAX_USES);
            props = Reflect.call(props, "m_41497_|rarity",
                    Reflect.stat("net.minecraft.world.item.Rarity", "RARE"));
            // Every builder call returns the properties object, so each result is assigned back to
            // props.
            props = Reflect.call(props, "m_41486_|fireResistant");
            return Reflect.make("com.talvalor.ouvinte.flesh.CelestialCrucifixItem52", props);
        });
        Reflect.call(items, "register", "sky_crystal", (Supplier<Object>) () ->
                Reflect.make("net.minecraft.world.item.Item", Reflect.make("net.minecraft.world.item.Item$Properties")));
        // The returned registry handle is kept so the ore's block item can call get on it, which
        // works only once the block exists.
        Object ore = Reflect.call(blocks, "register", "sky_crystal_ore", (Supplier<Object>) () -> {
            // Starts from a copy of end stone's properties, then sets strength to 2.5 and 6.0 and
            // a light level of 7 for every block state.
            Object base = Reflect.call(Reflect.stat("net.minecraftforge.registries.ForgeRegistries", "BLOCKS"),
                    "getValue", Reflect.resource("minecraft:end_stone"));
            Object props = Reflect.staticCall("net.minecraft.world.level.block.state.BlockBehaviour$Properties",
                    "m_60926_|copy", base);
            props = Reflect.call(props, "m_60913_|strength", 2.5F, 6.0F);
            props = Reflect.call(props, "m_60953_|lightLevel", (ToIntFunction<Object>) state -> 7);
            return Reflect.make("net.minecraft.world.level.block.Block", props);
        });
        Reflect.call(items, "register", "sky_crystal_ore", (Supplier<Object>) () ->
                Reflect.make("net.minecraft.world.item.BlockItem",
                        Reflect.call(ore, "get"), Reflect.make("net.minecraft.world.item.Item$Properties")));
    }

    /**
     * Looks the item up in the Forge item registry again on every call, with nothing cached.
     */
    private static Object item(String id) {
        return Reflect.call(Reflect.stat("net.minecraftforge.registries.ForgeRegistries", "ITEMS"),
                "getValue", Reflect.resource(id));
    }

    private static Object stack(String id) {
        return Reflect.make("net.minecraft.world.item.ItemStack", item(id), 1);
    }

    private static boolean is(Object stack, String id) {
        // An empty stack never counts as the item, whatever the id.
        return !Boolean.TRUE.equals(Reflect.call(stack, "m_41619_|isEmpty"))
                && Boolean.TRUE.equals(Reflect.call(stack, "m_150930_|is", item(id)));
    }

    public static void creative(Object output) {
        for (String id : new String[] { CROSS, CRYSTAL, ORE }) {
            Reflect.call(output, "m_246326_|accept", item(id));
        }
    }

    private static Object level(Object entity) {
        return Reflect.call(entity, "m_9236_|level");
    }

    private static Object data(Object entity) {
        return Reflect.call(entity, "getPersistentData");
    }

    private static long now(Object level) {
        return ((Number) Reflect.call(level, "m_46467_|getGameTime")).longValue();
    }

    /**
     * A key that was never written reads as 0, and the scheduling code below treats 0 as "not
     * set".
     */
    private static long number(Object tag, String key) {
        return ((Number) Reflect.call(tag, "m_128454_|getLong", key)).longValue();
    }

    private static void put(Object tag, String key, long value) {
        Reflect.call(tag, "m_128356_|putLong", key, value);
    }

    private static boolean client(Object level) {
        return Boolean.TRUE.equals(Reflect.field(level, "f_46443_|isClientSide"));
    }

    private static Object result(String name) {
        return Reflect.stat("net.minecraft.world.InteractionResult", name);
    }

    private static void say(Object player, String key, Object... args) {
        Reflect.call(player, "m_213846_|sendSystemMessage",
                Reflect.staticCall("com.talvalor.ouvinte.Text", "tr", player, key, args));
    }

    private static void log(Throwable error) {
        if (!reported) {
            reported = true;
            System.err.println("[Ouvinte sky guides] " + error);
        }
    }

    /**
     * Marks the inventory changed and pushes both open menus so the client sees the new stacks;
     * failures are logged rather than thrown, so the item change itself stands.
     */
    private static void sync(Object player) {
        try {
            Reflect.call(Reflect.call(player, "m_150109_|getInventory"), "m_6596_|setChanged");
            Reflect.call(Reflect.field(player, "f_36095_|inventoryMenu"), "m_38946_|broadcastChanges");
            Reflect.call(Reflect.field(player, "f_36096_|containerMenu"), "m_38946_|broadcastChanges");
        } catch (RuntimeException error) {
            log(error);
        }
    }

    public static int uses(Object stack) {
        int damage = ((Number) Reflect.call(stack, "m_41773_|getDamageValue")).intValue();
        // Both ends are clamped: damage 2 gives 3 uses, damage 7 gives 0, and damage -1 gives 5.
        return Math.max(0, MAX_USES - Math.max(0, damage));
    }

    /**
     * Returns true only on the server, for a celestial crucifix with uses left, and only when
     * Protection.useCrucifix accepts a fresh one-item stack of the ordinary crucifix standing in
     * for it.
     */
    public static boolean tryUse(Object player, Object offeredStack) {
        if (!Reflect.type("net.minecraft.server.level.ServerPlayer").isInstance(player)
                || client(level(player)) || !is(offeredStack, CROSS) || uses(offeredStack) == 0) {
            return false;
        }
        Object logical = Reflect.make("net.minecraft.world.item.ItemStack",
                Reflect.call(Reflect.stat("com.talvalor.ouvinte.Content", "CRUCIFIX"), "get"), 1);
        if (!Boolean.TRUE.equals(Reflect.staticCall("com.talvalor.ouvinte.Protection",
                "useCrucifix", player, logical))) {
            return false;
        }
        // Raises damage by one: 3 uses left means damage 5 - 3 + 1 = 3, leaving 2 uses.
        Reflect.call(offeredStack, "m_41721_|setDamageValue", MAX_USES - uses(offeredStack) + 1);
        sync(player);
        return true;
    }

    public static void inventoryTick(Object stack, Object level, Object entity, int slot, boolean selected) {
        if (client(level) || !Reflect.type("net.minecraft.server.level.ServerPlayer").isInstance(entity)) {
            return;
        }
        // The offhand check compares references, so it matches only when this exact stack object
        // is in the offhand.
        if (!selected && Reflect.call(entity, "m_21206_|getOffhandItem") != stack) {
            return;
        }
        // Tries at most once every 4 ticks of the entity's own tick count.
        if (((Number) Reflect.field(entity, "f_19797_|tickCount")).intValue() % 4 == 0) {
            tryUse(entity, stack);
        }
    }

    /**
     * A server-side right-click tries a use, and if that fails on an exhausted crucifix the player
     * is told. The hand's stack is returned with a sided success either way.
     */
    public static Object use(Object level, Object player, Object hand) {
        Object stack = Reflect.call(player, "m_21120_|getItemInHand", hand);
        if (!client(level) && Reflect.type("net.minecraft.server.level.ServerPlayer").isInstance(player)
                && !tryUse(player, stack) && uses(stack) == 0) {
            Object data = data(player);
            long time = now(level);
            long next = number(data, "sky52EmptyCross");
            // The message is sent when the cooldown has passed or when the stored time is more
            // than one 40-tick window ahead. With time 100 and next 140 it stays silent; at time
            // 140 it sends and stores 180.
            if (next <= time || next - time > 40L) {
                put(data, "sky52EmptyCross", time + 40L);
                say(player, "message.ouvinte.sky52.cross_empty");
            }
        }
        return Reflect.staticCall("net.minecraft.world.InteractionResultHolder", "m_19092_|sidedSuccess",
                stack, client(level));
    }

    public static void tooltip(Object stack, List<Object> lines) {
        lines.add(Reflect.staticCall("com.talvalor.ouvinte.Text", "client",
                "tooltip.ouvinte.celestial_crucifix.uses", new Object[] { uses(stack), MAX_USES }));
        lines.add(Reflect.staticCall("com.talvalor.ouvinte.Text", "client",
                "tooltip.ouvinte.celestial_crucifix.repair", new Object[0]));
    }

    /**
     * Main-hand clicks only. The client reports SUCCESS straight away, and the server needs a
     * non-spectator player in the same level within 6 blocks (36 squared distance).
     */
    public static Object interact(Object entity, Object player, Object hand) {
        if (!((Enum<?>) hand).name().equals("MAIN_HAND")) {
            return result("PASS");
        }
        Object level = level(player);
        if (client(level)) {
            return result("SUCCESS");
        }
        if (!Reflect.type("net.minecraft.server.level.ServerPlayer").isInstance(player)
                || Boolean.TRUE.equals(Reflect.call(player, "m_5833_|isSpectator"))
                || level(entity) != level
                || ((Number) Reflect.call(entity, "m_20280_|distanceToSqr", player)).doubleValue() > 36.0D) {
            return result("PASS");
        }
        String id = NativeFlesh.kind(entity);
        if (!Set.of("guiding_dawn", "guiding_memory", "guiding_mercy").contains(id)) {
            return result("PASS");
        }
        Object data = data(player);
        long time = now(level);
        long next = number(data, "sky52TalkNext");
        // A 10-tick cooldown stops repeated clicks from skipping lines; a stored time more than 10
        // ticks ahead is treated as stale and reset.
        if (next > time && next - time <= 10L) {
            return result("CONSUME");
        }
        // The cooldown is stored before any trade, so a failed trade still uses up the click.
        put(data, "sky52TalkNext", time + 10L);
        try {
            // For the mercy guide a handled trade replaces the spoken line.
            if (id.equals("guiding_mercy") && trade(player, hand)) {
                return result("CONSUME");
            }
            int pool = id.equals("guiding_mercy") ? 4 : 6;
            String key = "sky52Talk_" + id;
            int index = Math.floorMod(number(data, key), pool);
            put(data, key, index + 1L);
            say(player, "message.ouvinte.sky52." + id + "." + index);
        } catch (RuntimeException error) {
            log(error);
            say(player, "message.ouvinte.sky52.trade_failed");
        }
        return result("CONSUME");
    }

    /**
     * Returns true when the exchange was handled, including refusals that only send a message. It
     * returns false when no celestial crucifix is in the right place, so a normal line is spoken
     * instead.
     */
    private static boolean trade(Object player, Object usedHand) {
        Object offHand = Reflect.stat("net.minecraft.world.InteractionHand", "OFF_HAND");
        Object first = Reflect.call(player, "m_21120_|getItemInHand", usedHand);
        Object second = Reflect.call(player, "m_21120_|getItemInHand", offHand);
        Object ordinary = Reflect.call(Reflect.stat("com.talvalor.ouvinte.Content", "CRUCIFIX"), "get");
        // Um crucifixo comum na mão usada é trocado por um celestial.
        if (!Boolean.TRUE.equals(Reflect.call(first, "m_41619_|isEmpty"))
                && Boolean.TRUE.equals(Reflect.call(first, "m_150930_|is", ordinary))) {
            Object upgraded = stack(CROSS);
            // With one ordinary crucifix the hand slot is simply replaced. A larger stack needs an
            // empty slot in the first 36 inventory slots for the new item, and then loses one.
            if (((Number) Reflect.call(first, "m_41613_|getCount")).intValue() != 1) {
                Object inventory = Reflect.call(player, "m_150109_|getInventory");
                int free = -1;
                for (int slot = 0; slot < 36; slot++) {
                    if (Boolean.TRUE.equals(Reflect.call(Reflect.call(inventory, "m_8020_|getItem", slot),
                            "m_41619_|isEmpty"))) {
                        free = slot;
                        break;
                    }
                }
                if (free < 0) {
                    say(player, "message.ouvinte.sky52.need_space");
                    // Returns true so that no talk line is added on top of the "need space"
                    // message.
                    return true;
                }
                // Copies are taken first so that a failure between the two writes can put both
                // slots back before the error is rethrown to interact.
                Object firstBackup = Reflect.call(first, "m_41777_|copy");
                Object slotBackup = Reflect.call(inventory, "m_8020_|getItem", free);
                try {
                    Reflect.call(inventory, "m_6836_|setItem", free, upgraded);
                    Reflect.call(first, "m_41774_|shrink", 1);
                } catch (RuntimeException error) {
                    Reflect.call(inventory, "m_6836_|setItem", free, slotBackup);
                    Reflect.call(player, "m_21008_|setItemInHand", usedHand, firstBackup);
                    throw error;
                }
            } else {
                Reflect.call(player, "m_21008_|setItemInHand", usedHand, upgraded);
            }
            sync(player);
            say(player, "message.ouvinte.sky52.upgraded");
            return true;
        }
        Object crucifix = null;
        Object crystal = null;
        Object crucifixHand = null;
        Object crystalHand = null;
        // Repair needs the crucifix in the used hand with the crystal in the offhand, or the
        // reverse. A crucifix alone in the used hand leads to the repair offer.
        if (is(first, CROSS)) {
            crucifix = first;
            crucifixHand = usedHand;
            if (is(second, CRYSTAL)) {
                crystal = second;
                crystalHand = offHand;
            }
        } else if (is(second, CROSS) && is(first, CRYSTAL)) {
            crucifix = second;
            crucifixHand = offHand;
            crystal = first;
            crystalHand = usedHand;
        }
        if (crucifix == null) {
            return false;
        }
        // A full crucifix is checked before the crystal, so no crystal is used on it.
        if (uses(crucifix) == MAX_USES) {
            say(player, "message.ouvinte.sky52.cross_full");
            return true;
        }
        if (crystal == null) {
            say(player, "message.ouvinte.sky52.repair_offer");
            return true;
        }
        Object crucifixBackup = Reflect.call(crucifix, "m_41777_|copy");
        Object crystalBackup = Reflect.call(crystal, "m_41777_|copy");
        // New stacks are built on copies and written only afterwards, so the hands stay unchanged
        // until both are ready.
        Object repaired = Reflect.call(crucifix, "m_41777_|copy");
        Object spent = Reflect.call(crystal, "m_41777_|copy");
        // With 2 uses, damage becomes max(0, 5 - 2 - 2) = 1, giving 4 uses; with 4 uses the result
        // clamps to 0, so the extra use is lost.
        Reflect.call(repaired, "m_41721_|setDamageValue", Math.max(0, MAX_USES - uses(crucifix) - REPAIR_USES));
        Reflect.call(spent, "m_41774_|shrink", 1);
        try {
            Reflect.call(player, "m_21008_|setItemInHand", crucifixHand, repaired);
            Reflect.call(player, "m_21008_|setItemInHand", crystalHand, spent);
        } catch (RuntimeException error) {
            Reflect.call(player, "m_21008_|setItemInHand", crucifixHand, crucifixBackup);
            Reflect.call(player, "m_21008_|setItemInHand", crystalHand, crystalBackup);
            throw error;
        }
        sync(player);
        say(player, "message.ouvinte.sky52.repaired", uses(repaired), MAX_USES);
        return true;
    }

    /**
     * Every guide runs this, but it acts only every 20 game ticks on the server and only for live
     * non-spectator players within 128 blocks (16,384 squared distance). Since the schedule is
     * stored per player, the first guide to reach a due player sends the line and reschedules it
     * for all guides.
     */
    public static void eyeTick(Object guide) {
        Object level = level(guide);
        long time = now(level);
        if (client(level) || time % 20L != 0L) {
            return;
        }
        for (Object player : (List<?>) Reflect.call(level, "m_6907_|players")) {
            if (!Boolean.TRUE.equals(Reflect.call(player, "m_6084_|isAlive"))
                    || Boolean.TRUE.equals(Reflect.call(player, "m_5833_|isSpectator"))
                    || ((Number) Reflect.call(guide, "m_20280_|distanceToSqr", player)).doubleValue() > 16_384.0D) {
                continue;
            }
            Object data = data(player);
            long next = number(data, "sky52EyeNext");
            // The first sighting only schedules, 1,200 to 1,800 ticks ahead depending on the UUID
            // hash. A schedule more than 2,400 ticks ahead cannot come from the code below, so it
            // is reset as stale.
            if (next == 0L || next - time > 2_400L) {
                put(data, "sky52EyeNext", time + 1_200L
                        + Math.floorMod(Reflect.call(player, "m_20148_|getUUID").hashCode(), 601));
                continue;
            }
            if (time < next) {
                continue;
            }
            // Lines run 0 to 4 in turn. The next delay, 1,600 plus (hash + line * 137) mod 801,
            // falls between 1,600 and 2,400 ticks.
            int line = Math.floorMod(number(data, "sky52EyeLine"), 5);
            put(data, "sky52EyeLine", line + 1L);
            put(data, "sky52EyeNext", time + 1_600L
                    + Math.floorMod(Reflect.call(player, "m_20148_|getUUID").hashCode() + line * 137, 801));
            say(player, "message.ouvinte.sky52.eye." + line);
        }
    }
}
