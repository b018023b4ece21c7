/*
 * Registers the two boss trophy items and drops boss loot when the mother colossus or the worm
 * queen dies. dropMother and dropQueen filter by the entity's exact class name. drop then marks
 * the entity so that its loot and its defeat notice happen once.
 */
package com.talvalor.ouvinte.flesh;

import java.util.function.Supplier;

public final class BossRewards {
    private static final String DONE = "ouvinteBossRewards46";
    private static boolean registered;

    public static synchronized void register() {
        if (registered) return;
        Object items = Reflect.stat("com.talvalor.ouvinte.Content", "ITEMS");
        String[] names = {"pulsating_heart", "royal_fang"};
        // The supplier runs when the registry creates the item. Both items stack to 1 with epic
        // rarity, and the item class is chosen by name.
        for (String name : names) Reflect.call(items, "register", name, (Supplier<Object>)() -> {
            Object properties = Reflect.call(Reflect.call(Reflect.make("net.minecraft.world.item.Item$Properties"), "m_41487_|stacksTo", 1), "m_41497_|rarity", Reflect.stat("net.minecraft.world.item.Rarity", "EPIC"));
            return Reflect.make("com.talvalor.ouvinte.flesh." + (name.equals("pulsating_heart") ? "PulsatingHeartItem" : "RoyalFangItem"), properties);
        });
        registered = true;
    }

    private static Object item(String id) { return Reflect.call(Reflect.stat("net.minecraftforge.registries.ForgeRegistries", "ITEMS"), "getValue", Reflect.resource(id)); }
    public static void creative(Object output) {
        for (String id : new String[]{"pulsating_heart", "royal_fang"}) Reflect.call(output, "m_246326_|accept", item("ouvinte:" + id));
    }

    public static void dropMother(Object source) {
        // An exact class-name match means subclasses of the colossus do not drop the heart.
        if (source == null || !source.getClass().getName().equals("com.talvalor.ouvinte.infection.FleshColossus")) return;
        drop(source, "ouvinte:pulsating_heart", 6, 2);
    }

    public static void dropQueen(Object source) {
        if (source == null || !source.getClass().getName().equals("com.talvalor.ouvinte.flesh.NativeFleshEntity")) return;
        if (NativeFlesh.kind(source).equals("flesh_worm_queen")) drop(source, "ouvinte:royal_fang", 4, 1);
    }

    private static void drop(Object source, String bossItem, int diamonds, int scrap) {
        Object level = Reflect.call(source, "m_9236_|level");
        // Runs on the server only, and only once the entity is no longer alive.
        if ((Boolean)Reflect.field(level, "f_46443_|isClientSide") || (Boolean)Reflect.call(source, "m_6084_|isAlive")) return;
        Object tag = Reflect.call(source, "getPersistentData");
        if ((Boolean)Reflect.call(tag, "m_128471_|getBoolean", DONE)) return;
        // The flag is set and SkyPassage52 is told before the loot rule is checked, so the defeat
        // still counts when doMobLoot is off. The boolean is true for the mother's heart and false
        // for the queen's fang.
        Reflect.call(tag, "m_128379_|putBoolean", DONE, true); SkyPassage52.bossDefeated(source, bossItem.equals("ouvinte:pulsating_heart"));
        if (!(Boolean)Reflect.call(Reflect.call(level, "m_46469_|getGameRules"), "m_46207_|getBoolean", Reflect.stat("net.minecraft.world.level.GameRules", "f_46135_|RULE_DOMOBLOOT"))) return;
        // The mother yields a heart, 6 diamonds and 2 scrap; the queen yields a fang, 4 diamonds
        // and 1 scrap.
        spawn(source, bossItem, 1); spawn(source, "minecraft:diamond", diamonds); spawn(source, "minecraft:netherite_scrap", scrap);
    }

    private static void spawn(Object source, String id, int count) {
        Object stack = Reflect.make("net.minecraft.world.item.ItemStack", item(id), count);
        Reflect.call(source, "m_19983_|spawnAtLocation", stack);
    }

    private BossRewards() {}
}
