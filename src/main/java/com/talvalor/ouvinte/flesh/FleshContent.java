/*
 * Registers the flesh blocks and items at runtime, and first triggers the registration of the
 * other content modules, a light block and a chunk generator codec. Each name in BLOCKS becomes
 * both a block and a matching block item, with hardness, blast resistance and light chosen by id.
 * A lazily built palette of block states maps the small integer codes returned by FleshShape to
 * states for world generation. Creative tab entries for this content and the other modules are
 * added through display.
 */
package com.talvalor.ouvinte.flesh;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;
import java.util.function.ToIntFunction;

/** Runtime registration of the flesh blocks and items, and the block palette used for generation. */
public final class FleshContent {
    public static final String[] BLOCKS = {"flesh_cartilage","flesh_scar","flesh_bone","flesh_marrow","flesh_nerve","flesh_tooth","consumed_stone","rotten_beam","pulsing_tissue","heart_wall","artery_valve","heart_core","sealed_flesh_gate"};
    /**
     * Makes bootstrap a one-time operation, since registering the same names again would fail; it
     * is a plain field with no lock.
     */
    private static boolean registered;
    /**
     * Volatile so the double-checked build in palette publishes a fully filled array to other
     * threads.
     */
    private static volatile Object[] palette;
    public static void bootstrap(){ if(registered)return; registered=true;
        Object blocks=Reflect.stat("com.talvalor.ouvinte.Content","BLOCKS"), items=Reflect.stat("com.talvalor.ouvinte.Content","ITEMS");
        // Light properties are copied from minecraft:light with the level fixed at 12, and the
        // generator is registered as a supplier of the generator's CODEC field.
        NativeFlesh.register(); NaturalCave48.register(); LostValley50.register(); AbyssEntrance54.register(); OceanEntities54.register(); OceanAudio54.register(); OceanAudio55.register(); CastleWorld56.register(); CastleEntities56.register(); CastleAudio56.register(); RealmEntities52.register(); SkyGuides52.register(); BossMusicContent.register(); HorrorAudio47.register(); BossRewards.register(); FinalContent448.register(); HauntEntities435.register(); Worlds439.register(); EyeVillage417.register(); Reflect.call(blocks,"register","pulse_light",(Supplier<Object>)()->{ Object light=Reflect.call(Reflect.staticCall("net.minecraft.world.level.block.state.BlockBehaviour$Properties","m_60926_|copy",Reflect.call(Reflect.stat("net.minecraftforge.registries.ForgeRegistries","BLOCKS"),"getValue",Reflect.resource("minecraft:light"))),"m_60953_|lightLevel",(ToIntFunction<Object>)s->12); return Reflect.make("com.talvalor.ouvinte.flesh.PulseLightBlock",light); }); Reflect.call(Reflect.stat("com.talvalor.ouvinte.Content","GENERATORS"),"register","consumed_world",(Supplier<Object>)()->Reflect.stat("com.talvalor.ouvinte.flesh.ConsumedChunkGenerator","CODEC"));
        // Each block item's supplier resolves its block's registry object only when called, so
        // blocks are created before their items.
        for(String name:BLOCKS){ Object block=Reflect.call(blocks,"register",name,(Supplier<Object>)()->newBlock(name)); Reflect.call(items,"register",name,(Supplier<Object>)()->Reflect.make("net.minecraft.world.item.BlockItem",Reflect.call(block,"get"),Reflect.make("net.minecraft.world.item.Item$Properties"))); }
        // The pulse lantern stacks to 1 and uses its own item class; the shard is a plain item
        // that stacks to 16.
        for(String name:new String[]{"ventricle_shard","pulse_lantern"}) Reflect.call(items,"register",name,(Supplier<Object>)()->{Object p=Reflect.call(Reflect.make("net.minecraft.world.item.Item$Properties"),"m_41487_|stacksTo",name.equals("pulse_lantern")?1:16); return Reflect.make(name.equals("pulse_lantern")?"com.talvalor.ouvinte.flesh.PulseLanternItem":"net.minecraft.world.item.Item",p);});
    }
    /**
     * Based on netherrack properties; heart_wall gets hardness -1, which makes it unbreakable,
     * heart_core 6, artery_valve 4 and the rest 2. Those three also get 3,600,000 blast resistance
     * against 7 for the rest, and heart_core emits light 12 while nerve, pulsing tissue and valve
     * emit 6.
     */
    private static Object newBlock(String id){ if(id.equals("sealed_flesh_gate")) return gateBlock(); Object props=Reflect.staticCall("net.minecraft.world.level.block.state.BlockBehaviour$Properties","m_60926_|copy", Reflect.stat("net.minecraft.world.level.block.Blocks","f_50352_|NETHERRACK")); float hardness=id.equals("heart_wall")?-1f:id.equals("heart_core")?6f:id.equals("artery_valve")?4f:2f; props=Reflect.call(props,"m_60913_|strength",hardness,id.equals("heart_wall")||id.equals("heart_core")||id.equals("artery_valve")?3_600_000f:7f); props=Reflect.call(props,"m_60918_|sound",Reflect.stat("net.minecraft.world.level.block.SoundType","f_56750_|SLIME_BLOCK")); if(id.equals("flesh_nerve")||id.equals("pulsing_tissue")||id.equals("heart_core")||id.equals("artery_valve")) props=Reflect.call(props,"m_60953_|lightLevel",(ToIntFunction<Object>)s->id.equals("heart_core")?12:6); return Reflect.make("net.minecraft.world.level.block.Block",props); }
    /**
     * The push-reaction setter is found by signature, as the one method taking a PushReaction and
     * returning the properties type, so it works whatever its runtime name; with no such method
     * registration fails.
     */
    private static Object gateBlock(){ Object props=Reflect.staticCall("net.minecraft.world.level.block.state.BlockBehaviour$Properties","m_60926_|copy", Reflect.call(Reflect.stat("net.minecraftforge.registries.ForgeRegistries","BLOCKS"),"getValue",Reflect.resource("minecraft:bedrock"))); props=Reflect.call(props,"m_60913_|strength",-1f,3_600_000f); Object push=Reflect.stat("net.minecraft.world.level.material.PushReaction","BLOCK"); boolean set=false; for(Method m:props.getClass().getMethods()) if(m.getParameterCount()==1&&m.getParameterTypes()[0]==push.getClass()&&m.getReturnType()==props.getClass()) try{ props=m.invoke(props,push); set=true; break; }catch(ReflectiveOperationException e){throw Reflect.fail("gate push reaction",e);} if(!set) throw new IllegalStateException("Missing PushReaction properties setter"); props=Reflect.call(props,"m_60918_|sound",Reflect.stat("net.minecraft.world.level.block.SoundType","f_56750_|SLIME_BLOCK")); return Reflect.make("net.minecraft.world.level.block.Block",props); }
    /**
     * The two extra items are appended so every flesh block and item appears before the other
     * modules' entries.
     */
    public static void display(Object output){ Object items=Reflect.stat("net.minecraftforge.registries.ForgeRegistries","ITEMS"); List<String> all=new ArrayList<>(Arrays.asList(BLOCKS)); all.add("ventricle_shard"); all.add("pulse_lantern"); for(String id:all)Reflect.call(output,"m_246326_|accept",Reflect.call(items,"getValue",Reflect.resource("ouvinte:"+id))); NativeFlesh.creative(output); BossRewards.creative(output); RealmEntities52.creative(output); SkyGuides52.creative(output); OceanEntities54.creative(output); CastleEntities56.creative(output); FinalContent448.creative(output); }
    /**
     * FleshShape.block must return an index from 0 to 16, or the array lookup throws.
     */
    public static Object state(int x,int y,int z){return palette()[FleshShape.block(x,y,z)];}
    /**
     * Built on first use from the block registry, so the first call must come after blocks are
     * registered. Index i of the ids array is the code FleshShape returns; codes 4 and 14 both
     * give pulsing tissue.
     */
    public static Object[] palette(){ Object[] current=palette; if(current!=null)return current; synchronized(FleshContent.class){ if(palette!=null)return palette; String[] ids={"minecraft:air","ouvinte:living_flesh","minecraft:water","ouvinte:flesh_bone","ouvinte:pulsing_tissue","ouvinte:flesh_cartilage","ouvinte:watching_membrane","ouvinte:flesh_scar","ouvinte:vein_light","ouvinte:heart_wall","ouvinte:consumed_stone","ouvinte:rotten_beam","ouvinte:flesh_tooth","ouvinte:flesh_marrow","ouvinte:pulsing_tissue","minecraft:cracked_stone_bricks","ouvinte:flesh_nerve"}; Object[] result=new Object[ids.length]; Object reg=Reflect.stat("net.minecraftforge.registries.ForgeRegistries","BLOCKS"); for(int i=0;i<ids.length;i++) result[i]=Reflect.call(Reflect.call(reg,"getValue",Reflect.resource(ids[i])),"m_49966_|defaultBlockState"); return palette=result; } }

    private FleshContent() {}
}
