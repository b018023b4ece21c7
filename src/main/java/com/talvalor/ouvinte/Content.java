/*
 * Registers content under the "ouvinte" namespace: each DeferredRegister queues suppliers for
 * blocks, items, entity types, sound events, chunk generator codecs, world features and a creative
 * tab, and none of them run until register(bus) attaches the registers to the event bus. Class
 * initialization runs every static field and the static block in source order, so AUDIO, the block
 * items and TAB are all queued before register can be called. RegistryObject.get(), including
 * through sound(), only works once the registry events have fired. attributes() supplies the
 * attribute sets for entity types declared here.
 */
package com.talvalor.ouvinte;

import com.talvalor.ouvinte.entity.EchoCreatureEntity;
import com.talvalor.ouvinte.entity.ListenerEntity;
import com.talvalor.ouvinte.entity.PlayerMimicEntity;
import com.talvalor.ouvinte.expansion.ExpansionContent;
import com.talvalor.ouvinte.flesh.CastleEntities56;
import com.talvalor.ouvinte.flesh.FinalContent448;
import com.talvalor.ouvinte.flesh.FleshContent;
import com.talvalor.ouvinte.flesh.HauntEntities435;
import com.talvalor.ouvinte.flesh.InfectionBirth55;
import com.talvalor.ouvinte.flesh.NativeFlesh;
import com.talvalor.ouvinte.flesh.OceanEntities54;
import com.talvalor.ouvinte.flesh.RealmEntities52;
import com.talvalor.ouvinte.flesh.Worlds439;
import com.talvalor.ouvinte.infection.InfectionContent;
import com.talvalor.ouvinte.world.CorridorChunkGenerator;
import com.talvalor.ouvinte.world.DevastatedVillageFeature;
import com.talvalor.ouvinte.world.EchoChunkGenerator;
import com.talvalor.ouvinte.world.JulioCabinFeature;
import com.mojang.serialization.Codec;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class Content {
    /**
     * Each register only stores suppliers; the objects themselves are constructed when the
     * register fires after register(bus) has attached it.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "ouvinte");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "ouvinte");
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "ouvinte");
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "ouvinte");
    /**
     * These two registers take vanilla registry keys instead of ForgeRegistries entries, but their
     * ids are still in the ouvinte namespace.
     */
    public static final DeferredRegister<Codec<? extends ChunkGenerator>> GENERATORS = DeferredRegister.create(Registries.f_256783_, "ouvinte");
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.f_279569_, "ouvinte");
    public static final DeferredRegister<Feature<?>> FEATURES=DeferredRegister.create(ForgeRegistries.FEATURES,"ouvinte");
    public static final RegistryObject<Block> ECHO_STONE = BLOCKS.register("echo_stone", () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_152550_).m_60913_(3.5f,9f)));
    public static final RegistryObject<Block> DEAD_WOOD = BLOCKS.register("dead_wood", () -> new RotatedPillarBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50004_).m_60978_(2.5f)));
    public static final RegistryObject<Block> DEAD_PLANKS = BLOCKS.register("dead_planks", () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50745_)));
    /**
     * The base state is passed as a lambda, so DEAD_PLANKS.get() runs only when the stairs are
     * built, after the planks declared earlier in the same register exist; calling get() eagerly
     * here would fail before registration.
     */
    public static final RegistryObject<Block> DEAD_STAIRS = BLOCKS.register("dead_stairs", () -> new StairBlock(() -> DEAD_PLANKS.get().m_49966_(), BlockBehaviour.Properties.m_60926_(Blocks.f_50373_)));
    public static final RegistryObject<Block> DEAD_SLAB = BLOCKS.register("dead_slab", () -> new SlabBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50403_)));
    public static final RegistryObject<Block> WARD = BLOCKS.register("silence_ward", () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50723_).m_60913_(40f,3_600_000f).m_60953_(s -> 10)));
    public static final RegistryObject<Block> CRYSTAL = BLOCKS.register("echo_crystal", () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_152490_).m_60953_(s -> 9)));
    /**
     * SEAL and GATE use block classes from EchoBlocks and get identical chained settings,
     * differing only in the vanilla block they copy.
     */
    public static final RegistryObject<Block> SEAL = BLOCKS.register("echo_seal", () -> new EchoBlocks.Seal(BlockBehaviour.Properties.m_60926_(Blocks.f_220863_).m_60913_(-1f,3_600_000f).m_60953_(s -> 12).m_222994_()));
    public static final RegistryObject<Block> GATE = BLOCKS.register("return_gate", () -> new EchoBlocks.Gate(BlockBehaviour.Properties.m_60926_(Blocks.f_50080_).m_60913_(-1f,3_600_000f).m_60953_(s -> 12).m_222994_()));
    public static final RegistryObject<Block> SPEAKER=BLOCKS.register("broken_speaker",()->new EchoBlocks.Speaker(BlockBehaviour.Properties.m_60926_(Blocks.f_50065_).m_60978_(2f)));
    public static final RegistryObject<EntityType<PlayerMimicEntity>> PLAYER_MIMIC=ENTITIES.register("player_mimic",()->EntityType.Builder.m_20704_(PlayerMimicEntity::new,MobCategory.MONSTER).m_20699_(.6f,1.8f).m_20702_(12).m_20717_(2).m_20712_("ouvinte:player_mimic"));
    public static final RegistryObject<EntityType<ListenerEntity>> LISTENER = ENTITIES.register("listener", () -> EntityType.Builder.m_20704_(ListenerEntity::new, MobCategory.MONSTER).m_20699_(.8f, 2.95f).m_20702_(12).m_20717_(2).m_20719_().m_20712_("ouvinte:listener"));
    /**
     * HOLLOW_DEER, ECHO_MOTH and LOST_WANDERER all construct EchoCreatureEntity, so one class
     * serves three types that differ only in mob category and builder numbers; attributes() also
     * gives them one shared attribute set.
     */
    public static final RegistryObject<EntityType<EchoCreatureEntity>> HOLLOW_DEER=ENTITIES.register("hollow_deer",()->net.minecraft.world.entity.EntityType.Builder.m_20704_(EchoCreatureEntity::new,MobCategory.CREATURE).m_20699_(.85f,1.7f).m_20702_(8).m_20712_("ouvinte:hollow_deer"));
    public static final RegistryObject<EntityType<EchoCreatureEntity>> ECHO_MOTH=ENTITIES.register("echo_moth",()->net.minecraft.world.entity.EntityType.Builder.m_20704_(EchoCreatureEntity::new,MobCategory.AMBIENT).m_20699_(.5f,.55f).m_20702_(8).m_20712_("ouvinte:echo_moth"));
    public static final RegistryObject<EntityType<EchoCreatureEntity>> LOST_WANDERER=ENTITIES.register("lost_wanderer",()->net.minecraft.world.entity.EntityType.Builder.m_20704_(EchoCreatureEntity::new,MobCategory.CREATURE).m_20699_(.55f,2.2f).m_20702_(8).m_20712_("ouvinte:lost_wanderer"));
    /**
     * Four items here use their own classes from EchoItems, while SHARD is a plain Item.
     */
    public static final RegistryObject<Item> RESONATOR = ITEMS.register("resonator", () -> new EchoItems.Resonator(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE)));
    public static final RegistryObject<Item> SILENCE = ITEMS.register("silence_charm", () -> new EchoItems.SilenceCharm(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));
    public static final RegistryObject<Item> SHARD = ITEMS.register("fractured_echo", () -> new Item(new Item.Properties().m_41497_(Rarity.UNCOMMON)));
    public static final RegistryObject<Item> CRUCIFIX = ITEMS.register("binding_crucifix", () -> new EchoItems.Crucifix(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));
    public static final RegistryObject<Item> RECORD = ITEMS.register("lost_recording", () -> new EchoItems.Recording(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE)));
    /**
     * The spawn egg receives the LISTENER RegistryObject itself rather than its value, so the
     * entity type is resolved later; the two hex ints are the egg's two colours.
     */
    public static final RegistryObject<Item> EGG = ITEMS.register("listener_spawn_egg", () -> new ForgeSpawnEggItem(LISTENER, 0x10131D, 0x66D6D0, new Item.Properties()));
    /**
     * Keys are registry paths such as "cave_steps", "voice_god" or "voice_run_en", and
     * LinkedHashMap keeps them in registration order. Only the eight voice ids of the first list
     * get an "_en" counterpart.
     */
    public static final Map<String,RegistryObject<SoundEvent>> AUDIO=new LinkedHashMap<>();
    // One sound event per id, all in the "ouvinte" namespace.
    static{for(String a:List.of("cave_steps","cave_scrape","cave_whisper","cave_stones","listener_breath","listener_click","listener_step","listener_lunge","hide_count","approach_music","nightmare_music","ambush_scream","possession_crack","ambient","heartbeat","sting","chase","rift","seal","hurt","death","voice_arrive","voice_steps","voice_behind","voice_headphones","voice_run","voice_true","voice_silence","voice_escape"))AUDIO.put(a,SOUNDS.register(a,()->SoundEvent.m_262824_(new ResourceLocation("ouvinte",a))));
        // Further voice lines, registered under a "voice_" prefix.
        for(String v:List.of("god","run_final","watch","blink","crawl","ward","banish","record1","record2","record3","record4","record5","village","heartbeat","closer","door","remember"))AUDIO.put("voice_"+v,SOUNDS.register("voice_"+v,()->SoundEvent.m_262824_(new ResourceLocation("ouvinte","voice_"+v))));
        // English variants of the voice lines.
        for(String v:List.of("arrive","steps","behind","headphones","run","true","silence","escape"))AUDIO.put("voice_"+v+"_en",SOUNDS.register("voice_"+v+"_en",()->SoundEvent.m_262824_(new ResourceLocation("ouvinte","voice_"+v+"_en"))));
        // Registers one BlockItem per block under the block's own path, e.g. "dead_slab", so item
        // and block ids match. getId() is known before the block exists, and each iteration's
        // block is captured separately by the anonymous class.
        for (RegistryObject<Block> block : List.of(ECHO_STONE, DEAD_WOOD, DEAD_PLANKS, DEAD_STAIRS, DEAD_SLAB, WARD, CRYSTAL, SEAL, GATE, SPEAKER))
            ITEMS.register(block.getId().m_135815_(), () -> new BlockItem(block.get(), new Item.Properties()){
                // Furnace fuel time in ticks: at the vanilla 200 ticks per item, 300 smelts 1.5
                // items and the slab's 150 smelts 0.75.
                @Override public int getBurnTime(ItemStack stack, RecipeType<?> type){
                    // Reference comparison works because each block is held by exactly one
                    // RegistryObject field.
                    if(block==DEAD_WOOD||block==DEAD_PLANKS||block==DEAD_STAIRS) return 300;
                    if(block==DEAD_SLAB) return 150;
                    return super.getBurnTime(stack,type);
                }
            });
    }
    /**
     * The id must be a key of AUDIO. An unknown id yields null from the map, and the chained get()
     * then throws NullPointerException.
     */
    public static SoundEvent sound(String id){return AUDIO.get(id).get();}
    /**
     * Each supplier returns an existing static CODEC, registered as "echo_wastes" and
     * "chase_corridor".
     */
    public static final RegistryObject<Codec<? extends ChunkGenerator>> ECHO_GENERATOR=GENERATORS.register("echo_wastes",()->EchoChunkGenerator.CODEC);
    public static final RegistryObject<Codec<? extends ChunkGenerator>> CORRIDOR_GENERATOR=GENERATORS.register("chase_corridor",()->CorridorChunkGenerator.CODEC);
    public static final RegistryObject<Feature<NoneFeatureConfiguration>> JULIO_CABIN=FEATURES.register("julio_cabin",JulioCabinFeature::new);
    public static final RegistryObject<Feature<NoneFeatureConfiguration>> RUINS=FEATURES.register("devastated_village",DevastatedVillageFeature::new);
    /**
     * Calls InfectionBirth55.register first, then attaches each of the seven registers to the bus
     * once; a register left out here would never fire, and its RegistryObjects would stay empty.
     * TAB is declared below but is static, so it is already queued in TABS by then.
     */
    public static void register(IEventBus bus) {InfectionBirth55.register(bus);BLOCKS.register(bus);ITEMS.register(bus);ENTITIES.register(bus);SOUNDS.register(bus);GENERATORS.register(bus);TABS.register(bus);FEATURES.register(bus);}
    /**
     * Entries are passed to the output in the written order: expansion and infection items, this
     * class's items, then the ten blocks, which can be passed directly because each got a
     * BlockItem in the static block. FleshContent.display then adds its own entries.
     */
    public static final RegistryObject<net.minecraft.world.item.CreativeModeTab> TAB=TABS.register("ouvinte",()->net.minecraft.world.item.CreativeModeTab.builder().m_257941_(Component.m_237115_("itemGroup.ouvinte")).m_257737_(()->new ItemStack(RESONATOR.get())).m_257501_((p,out)->{out.m_246326_(ExpansionContent.HEADPHONES.get());out.m_246326_(ExpansionContent.BOX.get());out.m_246326_(ExpansionContent.EGG.get());out.m_246326_(InfectionContent.NEEDLE.get());out.m_246326_(RESONATOR.get());out.m_246326_(SILENCE.get());out.m_246326_(SHARD.get());out.m_246326_(CRUCIFIX.get());out.m_246326_(RECORD.get());out.m_246326_(EGG.get());for(var b:List.of(ECHO_STONE,DEAD_WOOD,DEAD_PLANKS,DEAD_STAIRS,DEAD_SLAB,WARD,CRYSTAL,SEAL,GATE,SPEAKER))out.m_246326_(b.get());FleshContent.display(out);}).m_257652_());

    /**
     * LISTENER and PLAYER_MIMIC get their own attribute sets, and the three EchoCreatureEntity
     * types share one. The remaining calls let the other content classes add their entries to the
     * same event, which only takes effect if this method is subscribed to
     * EntityAttributeCreationEvent.
     */
    public static void attributes(EntityAttributeCreationEvent event) {event.put(LISTENER.get(), ListenerEntity.attributes().m_22265_());event.put(PLAYER_MIMIC.get(),PlayerMimicEntity.attributes().m_22265_());for(var t:List.of(HOLLOW_DEER,ECHO_MOTH,LOST_WANDERER))event.put(t.get(),EchoCreatureEntity.attributes().m_22265_());NativeFlesh.attributes(event);RealmEntities52.attributes(event);OceanEntities54.attributes(event);InfectionBirth55.attributes(event);CastleEntities56.attributes(event);FinalContent448.attributes(event);HauntEntities435.attributes(event);Worlds439.attributes(event);}
}
