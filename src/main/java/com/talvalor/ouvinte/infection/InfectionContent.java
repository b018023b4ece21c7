/*
 * Registers the outbreak's blocks, item and entity type with the registers in Content. Calling the
 * empty bootstrap method loads this class, which runs the static register calls. The suppliers
 * passed in are run later by the registry, so nothing is built when the class loads.
 */
package com.talvalor.ouvinte.infection;

import com.talvalor.ouvinte.Content;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.RegistryObject;

public final class InfectionContent {
    public static void bootstrap() {}

    public static final RegistryObject<Block> TISSUE = Content.BLOCKS.register("spreading_flesh",
        () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_220864_)
            .m_60978_(1.2F).m_60918_(SoundType.f_56750_).m_222994_()));
    /**
     * VEIN and HEART are both InfectionNode and differ only in the boolean argument.
     */
    public static final RegistryObject<Block> VEIN = Content.BLOCKS.register("mother_vein",
        () -> new InfectionNode(false));
    public static final RegistryObject<Block> HEART = Content.BLOCKS.register("infection_heart",
        () -> new InfectionNode(true));
    public static final RegistryObject<Item> NEEDLE = Content.ITEMS.register("containment_needle",
        () -> new ContainmentNeedle(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE)));
    public static final RegistryObject<EntityType<FleshColossus>> COLOSSUS = Content.ENTITIES.register("flesh_mother", () ->
        EntityType.Builder.m_20704_(FleshColossus::new, MobCategory.MONSTER)
            .m_20699_(3.2F, 6.5F).m_20702_(16).m_20717_(2).m_20719_().m_20712_("ouvinte:flesh_mother"));

    private InfectionContent() {}
}
