/*
 * Registers the expansion's blocks, items, entity type, chunk generator codec and sound events
 * into the shared deferred registers held by Content, and keeps the returned handles as static
 * fields. Each registration passes a supplier, so the objects are built later and only the
 * register calls run when the class initializes. Sounds are also indexed by key in Content.AUDIO
 * so other code can look them up by name.
 */
package com.talvalor.ouvinte.expansion;

import com.talvalor.ouvinte.Content;
import com.talvalor.ouvinte.flesh.FleshContent;
import com.mojang.serialization.Codec;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.registries.RegistryObject;

public final class ExpansionContent {
    private ExpansionContent() {}

    /**
     * Calling this static method makes the JVM initialize the class first, so every field
     * initializer and the static block below run in source order before FleshContent.bootstrap is
     * reached.
     */
    public static void bootstrap() {
        FleshContent.bootstrap();
    }

    /**
     * PLASTER through SINEW copy f_50352_, while ORGAN and MEMBRANE copy f_50701_. All five share
     * the m_60913_ pair 2.5f and 3_600_000f and differ only in sound type and in the m_60953_
     * lambda, which ignores its state, so every state gets the same value.
     */
    public static final RegistryObject<Block> PLASTER = Content.BLOCKS.register("stained_plaster", () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50352_).m_60913_(2.5f,3_600_000f).m_222994_()));
    public static final RegistryObject<Block> FLESH = Content.BLOCKS.register("living_flesh", () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50352_).m_60918_(SoundType.f_56750_).m_60913_(2.5f,3_600_000f).m_222994_()));
    public static final RegistryObject<Block> PITTED = Content.BLOCKS.register("pitted_flesh", () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50352_).m_60918_(SoundType.f_56750_).m_60913_(2.5f,3_600_000f).m_222994_()));
    public static final RegistryObject<Block> SINEW = Content.BLOCKS.register("sinew_floor", () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50352_).m_60918_(SoundType.f_222469_).m_60913_(2.5f,3_600_000f).m_222994_()));
    public static final RegistryObject<Block> ORGAN = Content.BLOCKS.register("vein_light", () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50701_).m_60918_(SoundType.f_56750_).m_60953_(state -> 10).m_60913_(2.5f,3_600_000f).m_222994_()));
    public static final RegistryObject<Block> MEMBRANE = Content.BLOCKS.register("watching_membrane", () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50701_).m_60953_(state -> 7).m_60913_(2.5f,3_600_000f).m_222994_()));
    /**
     * Unlike the blocks above, DOOR passes -1f as the first m_60913_ argument.
     */
    public static final RegistryObject<Block> DOOR = Content.BLOCKS.register("wandering_door", () -> new WanderingDoor(BlockBehaviour.Properties.m_60926_(Blocks.f_50166_).m_60913_(-1f,3_600_000f).m_60953_(state -> 5).m_222994_()));
    /**
     * These five blocks differ only in the kind number, 0 to 4, which each one forwards to
     * RedWorld.interact.
     */
    public static final RegistryObject<Block> SEAL = Content.BLOCKS.register("red_seal", () -> new RedBlocks.Interaction(0));
    public static final RegistryObject<Block> EXIT = Content.BLOCKS.register("red_exit", () -> new RedBlocks.Interaction(1));
    public static final RegistryObject<Block> SOURCE = Content.BLOCKS.register("voice_source", () -> new RedBlocks.Interaction(2));
    public static final RegistryObject<Block> PRISON = Content.BLOCKS.register("red_prison", () -> new RedBlocks.Interaction(3));
    public static final RegistryObject<Block> READER = Content.BLOCKS.register("memory_reader", () -> new RedBlocks.Interaction(4));
    public static final RegistryObject<Block> DECOY = Content.BLOCKS.register("music_box", DecoyBlock::new);
    /**
     * DECOY.get() runs only when this supplier is invoked, so the music_box block must already be
     * registered by then; the shared path does not clash because blocks and items use different
     * registries.
     */
    public static final RegistryObject<Item> BOX = Content.ITEMS.register("music_box", () -> new MusicBoxItem(DECOY.get(), new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> HEADPHONES = Content.ITEMS.register("cursed_headphones", () -> new CursedHeadphones(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE)));

    public static final RegistryObject<EntityType<RedEntity>> RED = Content.ENTITIES.register("the_unmade", () -> EntityType.Builder.m_20704_(RedEntity::new, MobCategory.MONSTER).m_20699_(1.3f,3.4f).m_20702_(10).m_20717_(2).m_20719_().m_20712_("ouvinte:the_unmade"));
    /**
     * The egg receives the RegistryObject RED itself, not RED.get(), so the entity type is
     * resolved later rather than while items are created.
     */
    public static final RegistryObject<Item> EGG = Content.ITEMS.register("unmade_spawn_egg", () -> new ForgeSpawnEggItem(RED, 0x8c151c, 0xe3baa0, new Item.Properties()));
    public static final RegistryObject<Codec<? extends ChunkGenerator>> GENERATOR = Content.GENERATORS.register("interstice", () -> RedChunkGenerator.CODEC);

    static {
        for (String s : List.of(
            "mother_scream","unmade_scream","unmade_growl","unmade_step","unmade_slam","flesh_breath",
            "flesh_pulse","flesh_shift"
        )) {
            Content.AUDIO.put(s, Content.SOUNDS.register(s, () -> SoundEvent.m_262824_(new ResourceLocation("ouvinte",s))));
        }
        // Each of these nine names is registered twice, once bare and once with _en, under a key
        // prefixed with voice_, which gives 18 sounds. For example, voice_heard yields
        // voice_voice_heard and voice_voice_heard_en.
        for (String s : List.of(
            "voice_heard","voice_again","voice_near","voice_quiet","record_altered","record_return","home_visit","source_broken","prison_open"
        )) {
            for (String lang : List.of("","_en")) {
                // k is a new local on each iteration, so each supplier captures its own key.
                String k = "voice_" + s + lang;
                Content.AUDIO.put(k, Content.SOUNDS.register(k, () -> SoundEvent.m_262824_(new ResourceLocation("ouvinte",k))));
            }
        }
    }
}
