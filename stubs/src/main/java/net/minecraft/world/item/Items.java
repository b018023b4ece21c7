// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.Items (not the real class): the vanilla items the mod names, registered under minecraft: ids when the class loads.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;

public class Items {
    /** AIR */
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    /** OBSIDIAN */
    public static final Item f_41999_ = register("obsidian", new BlockItem(Blocks.f_50080_, new Item.Properties()));
    /** TORCH */
    public static final Item f_42000_ = register("torch", new Item(new Item.Properties()));
    /** IRON_SWORD */
    public static final Item f_42383_ = register("iron_sword", new SwordItem(Tiers.IRON, 3, -2.4F, new Item.Properties()));
    /** NETHERITE_SWORD */
    public static final Item f_42393_ = register("netherite_sword", new SwordItem(Tiers.NETHERITE, 3, -2.4F, new Item.Properties().m_41486_()));
    /** BREAD */
    public static final Item f_42406_ = register("bread", new Item(new Item.Properties()));
    /**
     * Stacks to 64 and has no bucket remainder here; Minecraft's milk bucket stacks to 1 and is
     * drunk.
     */
    public static final Item f_42455_ = register("milk_bucket", new Item(new Item.Properties()));
    /** PAPER */
    public static final Item f_42516_ = register("paper", new Item(new Item.Properties()));
    /** FILLED_MAP */
    public static final Item f_42573_ = register("filled_map", new MapItem(new Item.Properties()));
    /** COOKED_BEEF */
    public static final Item f_42580_ = register("cooked_beef", new Item(new Item.Properties()));
    /** ENDER_PEARL */
    public static final Item f_42584_ = register("ender_pearl", new Item(new Item.Properties().m_41487_(16)));
    /** WRITTEN_BOOK */
    public static final Item f_42615_ = register("written_book", new Item(new Item.Properties().m_41487_(16)));
    /** CHORUS_FRUIT */
    public static final Item f_42730_ = register("chorus_fruit", new Item(new Item.Properties()));
    /** SHIELD */
    public static final Item f_42740_ = register("shield", new Item(new Item.Properties().m_41503_(336)));
    /** TOTEM_OF_UNDYING */
    public static final Item f_42747_ = register("totem_of_undying", new Item(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    // Vanilla items the mod names only by id: in its code (rewards, trades, chests, drops), loot tables, recipes and advancement icons.
    static {
        // Bare properties: the foods are not edible, netherite_ingot and netherite_scrap are not
        // fire resistant, and nether_star stays common, unlike Minecraft's.
        for (String id : new String[]{"apple", "bone", "book", "carrot", "compass", "cooked_cod", "diamond", "dragon_breath", "dried_kelp", "echo_shard", "emerald", "end_crystal", "ender_eye", "gold_ingot",
                "heart_of_the_sea", "iron_ingot", "map", "nether_star", "netherite_ingot", "netherite_scrap", "phantom_membrane", "potato", "raw_iron", "redstone", "rotten_flesh", "string"}) register(id, new Item(new Item.Properties()));
        register("enchanted_golden_apple", new Item(new Item.Properties().m_41497_(Rarity.EPIC)));
        register("elytra", new Item(new Item.Properties().m_41503_(432)));
        register("trident", new Item(new Item.Properties().m_41503_(250)));
        // Durability only, with no mining speed or attack, unlike Minecraft's iron pickaxe.
        register("iron_pickaxe", new Item(new Item.Properties().m_41503_(250)));
        register("water_bucket", new Item(new Item.Properties().m_41487_(1)));
        for (String id : new String[]{"bookshelf", "cobblestone", "lantern", "note_block"}) register(id, new BlockItem(BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation("minecraft", id)), new Item.Properties()));
    }

    private static Item register(String name, Item item) { return Registry.m_122965_(BuiltInRegistries.f_257033_, new ResourceLocation("minecraft", name), item); }
}
