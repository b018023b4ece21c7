/*
 * Loads a structure template from a bundled NBT resource, resolving its palette into block states
 * up front, then places its blocks into a world in bounded batches offset by the constructor's x,
 * y, z. The cursor field keeps progress between step calls, so step must be called until it
 * returns true. Only for the flor_rosa443 template is placement filtered against blocks already in
 * the world; any entry with authored nbt has it copied onto the placed block entity with its
 * position rewritten.
 */
package com.talvalor.ouvinte.flesh;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class TemplateBatch441 { final Object world; final int x,y,z;
    final List<?> blocks; final List<Object> states=new ArrayList<>();
    int cursor; final boolean naturalOnly;
    /**
     * naturalOnly is fixed by the template id and changes both batch size and filtering in step.
     */
    public TemplateBatch441(Object world,String id,int x,int y,int z){ this.world=world; naturalOnly=id.equals("flor_rosa443"); this.x=x;this.y=y;this.z=z;
        try(var in=TemplateBatch441.class.getResourceAsStream("/data/ouvinte/structures/"+id+".nbt")){
            // A missing resource fails construction; IO errors are rethrown as
            // IllegalStateException.
            if(in==null)throw new IllegalStateException("Missing structure "+id); var root=Reflect.staticCall("net.minecraft.nbt.NbtIo","m_128939_|readCompressed",in);
            var palette=(List<?>)Chronicles432.c(root,"m_128437_|getList","palette",10); blocks=(List<?>)Chronicles432.c(root,"m_128437_|getList","blocks",10);
            var lookup=Chronicles432.c(Reflect.stat("net.minecraft.core.registries.BuiltInRegistries","f_256975_|BLOCK"),"m_255303_|asLookup");
            // states follows palette order, matching the integer state field each block entry
            // carries.
            for(var tag:palette)states.add(Reflect.staticCall("net.minecraft.nbt.NbtUtils","m_247651_|readBlockState",lookup,(Object)tag));
        }catch(IOException e){throw new IllegalStateException(e);} }
    /** Places up to 128 blocks (512 for the natural-only template) or about three milliseconds of work; returns true once every block is placed. */
    public boolean step(){ long deadline=System.nanoTime()+3_000_000L; int n=0; while(cursor<blocks.size()&&n++<(naturalOnly?512:128)){ var entry=blocks.get(cursor++);
            // Entry positions are relative to the origin, e.g. pos 1,0,2 at origin 100,64,-5 gives
            // 101,64,-3.
            var p=Chronicles432.c(entry,"m_128437_|getList","pos",3); int px=x+at(p,0), py=y+at(p,1), pz=z+at(p,2);
            // An unloaded chunk aborts the call with an exception, with cursor already past this
            // entry.
            var pos=EyeVillage417.pos(px,py,pz); if(!Boolean.TRUE.equals(Chronicles432.c(world,"m_46805_|hasChunkAt",pos)))throw new IllegalStateException("Structure chunk lost its ticket");
            var state=states.get(Chronicles432.integer(entry,"state")); if(naturalOnly){ var current=Chronicles432.c(world,"m_8055_|getBlockState",pos); String now=String.valueOf(current), next=String.valueOf(state);
                // Skips when the block already matches, holds a block entity, when air would clear
                // anything but foliage-like blocks, or when a solid block would replace anything
                // beyond foliage, air, water, dirt, moss, stone or gravel; matching is by
                // substring of each state's text.
                boolean protectedNow=now.contains("leaves")||now.contains("log")||now.contains("vine")||now.contains("grass")||now.contains("fern")||now.contains("azalea")||now.contains("roots")||now.contains("spore_blossom")||now.contains("bamboo"); boolean protectedGround=protectedNow||now.contains("air")||now.contains("water")||now.contains("dirt")||now.contains("moss_block")||now.contains("stone}")||now.contains("gravel"); if(current.equals(state)||Chronicles432.c(world,"m_7702_|getBlockEntity",pos)!=null||(next.contains("air")&&!protectedNow)||(!next.contains("air")&&!protectedGround))continue; }
            Chronicles432.c(world,"m_7731_|setBlock",pos,state,18);
            // The copied nbt gets the placed world coordinates so the block entity loads at its
            // real position.
            if(Boolean.TRUE.equals(Chronicles432.c(entry,"m_128441_|contains","nbt"))){ var stored=Chronicles432.c(Chronicles432.c(entry,"m_128469_|getCompound","nbt"),"m_6426_|copy");
                Chronicles432.put(stored,"x",px); Chronicles432.put(stored,"y",py); Chronicles432.put(stored,"z",pz);
                // Authored nbt requires the placed block to have a block entity, otherwise
                // placement fails.
                var blockEntity=Chronicles432.c(world,"m_7702_|getBlockEntity",pos); if(blockEntity==null)throw new IllegalStateException("Missing authored block entity at "+pos);
                Chronicles432.c(blockEntity,"m_142466_|load",stored); Chronicles432.c(blockEntity,"m_6596_|setChanged");
                Chronicles432.c(world,"m_7260_|sendBlockUpdated",pos,state,state,2); }
            // The time check comes after a block is handled, so each call handles at least one
            // entry while any remain.
            if(System.nanoTime()>=deadline)break; }
        return cursor==blocks.size(); }
    /**
     * Reads the i-th int from a list tag.
     */
    static int at(Object tag,int i){ return ((Number)Chronicles432.c(tag,"m_128763_|getInt",i)).intValue(); }
}
