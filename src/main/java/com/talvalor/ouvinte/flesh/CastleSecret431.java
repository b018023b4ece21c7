/*
 * Builds a hidden archive room and the sloping corridor that leads to it beside a castle site, and
 * lets a player open it through a bookshelf wall. shape gives each block of the structure in
 * coordinates relative to the site, and cells keeps only the blocks that differ from the castle's
 * own decorated base. Right-clicks, a command and proximity checks all go through queue, which
 * reads per-site flags in the level ledger and otherwise starts a job. Player ticks then advance
 * that job: they verify the cells, write them, fill the lecterns and chest through furnish, and
 * clear the door through open. register hooks the handlers once.
 */
package com.talvalor.ouvinte.flesh;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;

public final class CastleSecret431 {
    /**
     * Coordinates are relative to the castle site; oldState is the base block the castle would
     * have there, and state is the block the archive puts there.
     */
    public record Cell(int x, int y, int z, String oldState, String state) {}
    /**
     * Holds one site's build progress; cursor indexes into cells(), writing switches the pass from
     * checking to placing, and lastTick keeps a job from running twice in one game tick.
     */
    private static final class Job { final int[] site; int cursor; boolean writing; boolean open; long lastTick = -1; Job(int[] s, boolean o){site=s.clone();open=o;} }
    /**
     * Weak keys let an unloaded level's jobs be dropped; the Unload handler also removes them
     * explicitly.
     */
    private static final Map<Object, Map<String, Job>> JOBS = new WeakHashMap<>();
    /**
     * Keyed by the exception's toString, so each distinct error is printed only once per run.
     */
    private static final Set<String> ERRORS = new HashSet<>();
    private static boolean registered; private static List<Cell> cells;

    private static Object call(Object target, String name, Object... args){return Reflect.call(target,name,args);} private static Object world(Object player){return call(player,"m_9236_|level");}
    /**
     * The key holds only the site's x and z, so two sites that differ only in y share the same
     * flags and job.
     */
    private static Object pos(int x,int y,int z){return EyeVillage417.pos(x,y,z);} private static Object at(int[] s,Cell c){return pos(s[0]+c.x,s[1]+c.y,s[2]+c.z);} private static String key(int[] s){return "secret431/"+s[0]+"_"+s[2];}
    /**
     * The setter saves the ledger right after each write, so flags such as built or ready persist.
     */
    private static boolean flag(Object level,String suffix){return CastleEntities56.bool(CastleExpansion419.ledger(level),suffix);} private static void flag(Object level,String suffix,boolean value){Object ledger=CastleExpansion419.ledger(level);CastleEntities56.put(ledger,suffix,value);CastleExpansion419.save(level,ledger);}
    private static Map<String, Job> jobs(Object world){return JOBS.computeIfAbsent(world,ignored->new HashMap<>());}
    /**
     * json escapes backslashes, quotes and newlines so the text fits in the tellraw JSON string.
     */
    private static void log(Throwable thrown){if(ERRORS.add(thrown.toString())){System.err.println("[Ouvinte secret archive 4.31] "+thrown);thrown.printStackTrace();}} private static void message(Object player,String text){FleshJourney.command(player,"tellraw @s {\"text\":"+json(text)+",\"color\":\"gray\"}");} static String json(String text){return "\""+text.replace("\\","\\\\").replace("\"","\\\"").replace("\n","\\n")+"\"";}

    public static String shape(int x,int y,int z){
        // Corridor box: floor = clamp(x+78, -12, 0), so x=-76 gives 0, x=-84 gives -6 and x=-94
        // gives -12. It is a five-high passage that descends westward, with stairs from x=-89 to
        // -79.
        if(x>=-94&&x<=-76&&z>=9&&z<=13){
            int floor=Math.max(-12,Math.min(0,x+78));
            // At x=-76 the corridor's east end becomes bookshelves from the floor up to y=3; this
            // is the hidden door that open later clears.
            if(y>=floor&&y<=floor+4){if(y==floor)return x<=-79&&x>=-89?"minecraft:stone_brick_stairs[facing=east]":"minecraft:deepslate_tiles"; if(y==floor+4||z==9||z==13){if(y==floor+2&&z==9&&Math.floorMod(x,5)==0)return"ouvinte:vein_light";return Math.floorMod(x+z,5)==0?"minecraft:cracked_deepslate_bricks":"minecraft:deepslate_bricks";}if(x==-76&&y<=3)return"minecraft:bookshelf";return"minecraft:air";}
        }
        // Returns null outside both boxes, which is how overlay and cells tell that a position
        // belongs to neither the room nor the corridor.
        if(!(x>=-112&&x<=-94&&z>=0&&z<=22&&y>=-12&&y<=-5))return null;
        if(x==-94&&z>=10&&z<=12&&y>=-11&&y<=-9)return"minecraft:air";
        // The floor carries two crossing lines of mother_vein, at x=-103 and z=14, and the
        // modulo-13 pattern scatters pitted flesh through the rest.
        if(y==-12){if((x==-103&&z>=8&&z<=19)||(z==14&&x>=-109&&x<=-97))return"ouvinte:mother_vein";return Math.floorMod(7*x+11*z,13)<3?"ouvinte:pitted_flesh":"minecraft:deepslate_tiles";}
        if(y==-5||x==-112||x==-94||z==0||z==22){if((y==-8&&(x==-112||x==-94)&&(z==5||z==18))||(y==-5&&x==-103&&z==14))return"ouvinte:vein_light";return Math.floorMod(3*x+y+z,9)<2?"ouvinte:living_flesh":"minecraft:cracked_deepslate_bricks";}
        // The three lecterns sit at z=4 with x of -108, -103 and -98, the same offsets furnish
        // fills with books.
        if(y==-11&&x==-108&&z==4||(y==-11&&x==-103&&z==4)||(y==-11&&x==-98&&z==4))return"minecraft:lectern[facing=south,has_book=false]";
        if(y==-11&&x==-109&&z==19)return"minecraft:chest[facing=east]";if((x==-110||x==-96)&&z>=2&&z<=7&&y>=-11&&y<=-9)return"minecraft:bookshelf";
        if(x>=-105&&x<=-101&&z>=12&&z<=16&&y>=-11&&y<=-7){if(y==-11)return"ouvinte:flesh_bone";if(y==-7||x==-105||x==-101||z==12||z==16)return"minecraft:tinted_glass";if(x==-103&&z==14)return y==-8?"ouvinte:broken_speaker":"ouvinte:living_flesh";}
        if(y==-11&&x==-109&&z==11)return"minecraft:polished_blackstone";if(y==-10&&x==-109&&z==11)return"ouvinte:echo_crystal";return"minecraft:air";
    }
    /**
     * Outside the structure the caller's own state is kept unchanged.
     */
    public static String overlay(String base,int x,int y,int z){String changed=shape(x,y,z);return changed==null?base:changed;}
    /**
     * Computed once and cached as an immutable list; the scan box x -112..-76, z 0..22, y -12..4
     * covers both the room and the corridor's highest ceiling.
     */
    public static synchronized List<Cell> cells(){if(cells!=null)return cells;List<Cell> out=new ArrayList<>();for(int x=-112;x<=-76;x++)for(int z=0;z<=22;z++)for(int y=-12;y<=4;y++){String target=shape(x,y,z);if(target==null)continue;String base=(String)Reflect.staticCall("com.talvalor.ouvinte.flesh.CastleDecor419","decorateBase431",CastleBase419.block(x,y,z),x,y,z);if(!Objects.equals(target,base))out.add(new Cell(x,y,z,base,target));}return cells=List.copyOf(out);}
    /**
     * Needs every chunk under the box to be loaded; for site x=0 that is chunk x from
     * floorDiv(-112,16)=-7 to floorDiv(-76,16)=-5. isDoor picks out the nine bookshelf door cells.
     */
    private static boolean loaded(Object level,int[] site){for(int cx=Math.floorDiv(site[0]-112,16);cx<=Math.floorDiv(site[0]-76,16);cx++)for(int cz=Math.floorDiv(site[2],16);cz<=Math.floorDiv(site[2]+22,16);cz++)if(call(call(level,"m_7726_|getChunkSource"),"m_7131_|getChunkNow",cx,cz)==null)return false;return true;} static boolean isDoor(Cell cell){return cell.x==-76&&cell.y>=1&&cell.y<=3&&cell.z>=10&&cell.z<=12;}
    /**
     * A cell counts as untouched if it holds either its base state or the archive state, so a
     * rerun over half-written cells does not block the job.
     */
    private static boolean matches(Object level,Object pos,Cell cell){Object current=call(level,"m_8055_|getBlockState",pos);return current.equals(NaturalCave48.state(cell.state))||(cell.oldState!=null&&current.equals(NaturalCave48.state(cell.oldState)));}
    /**
     * Checks the flags in order ready, built, blocked. A built site that was never furnished is
     * retried when loaded. The open request is ORed into an existing job, so one right-click keeps
     * the door opening after the build.
     */
    private static void queue(Object player,int[] site,boolean open){Object level=world(player);String k=key(site);if(flag(level,k+"/ready")){if(open)open(player,site);return;}if(flag(level,k+"/built")){if(loaded(level,site)&&furnish(player,site)){flag(level,k+"/ready",true);if(open)open(player,site);}return;}if(flag(level,k+"/blocked"))return;jobs(level).computeIfAbsent(k,ignored->new Job(site,open)).open|=open;}
    // First pass only checks every cell, second pass writes them; at most 384 cells per tick.
    private static void work(Object player,Job job){Object level=world(player);long now=EyeVillage417.time(player);if(job.lastTick==now||!loaded(level,job.site))return;job.lastTick=now;List<Cell> all=cells();int budget=384;while(budget-->0&&job.cursor<all.size()){Cell cell=all.get(job.cursor);Object pos=at(job.site,cell);if(!matches(level,pos,cell)||(call(level,"m_7702_|getBlockEntity",pos)!=null&&!cell.state.startsWith("minecraft:lectern")&&!cell.state.startsWith("minecraft:chest"))){flag(level,key(job.site)+"/blocked",true);jobs(level).remove(key(job.site));message(player,"O arquivo secreto não foi instalado: há blocos alterados nesse trecho do castelo. Suas construções foram preservadas.");return;}if(job.writing&&!call(level,"m_8055_|getBlockState",pos).equals(NaturalCave48.state(cell.state)))call(level,"m_7731_|setBlock",pos,NaturalCave48.state(cell.state),2);job.cursor++;}if(job.cursor<all.size())return;if(!job.writing){job.writing=true;job.cursor=0;return;}flag(level,key(job.site)+"/built",true);jobs(level).remove(key(job.site));if(furnish(player,job.site)){flag(level,key(job.site)+"/ready",true);if(job.open)open(player,job.site);}}
    /**
     * Each lectern gets a book from book0 to book2 only if it has none. The non-short-circuit &
     * tries every lectern even after one fails. The chest gets a loot table only if it has neither
     * items nor one. The result is true only when all three lecterns hold books and the chest has
     * loot.
     */
    private static boolean furnish(Object player,int[] site){boolean ok=true;int[] books={-108,-103,-98};for(int i=0;i<books.length;i++){String at=(site[0]+books[i])+" "+(site[1]-11)+" "+(site[2]+4);FleshJourney.command(player,"execute unless data block "+at+" Book.id run data merge block "+at+" {Book:"+resource("/data/ouvinte/secret431/book"+i+".snbt")+",Page:0}");boolean has=FleshJourney.command(player,"execute if data block "+at+" Book.id")>0;ok&=has;if(has)EyeVillage417.block(world(player),site[0]+books[i],site[1]-11,site[2]+4,"minecraft:lectern[facing=south,has_book=true]");}String chest=(site[0]-109)+" "+(site[1]-11)+" "+(site[2]+19);FleshJourney.command(player,"execute unless data block "+chest+" Items[0] unless data block "+chest+" LootTable run data merge block "+chest+" {LootTable:\"ouvinte:chests/secret_archive431\"}");return ok&(FleshJourney.command(player,"execute if data block "+chest+" LootTable")>0||FleshJourney.command(player,"execute if data block "+chest+" Items[0]")>0);}
    /**
     * Throws IllegalStateException if the resource is missing or cannot be read; the text is read
     * as UTF-8 and trimmed.
     */
    static String resource(String path){try(InputStream in=CastleSecret431.class.getResourceAsStream(path)){if(in==null)throw new IllegalStateException("Missing "+path);return new String(in.readAllBytes(),StandardCharsets.UTF_8).trim();}catch(IOException ex){throw new IllegalStateException(ex);}}
    /**
     * Opens only if all nine door cells are still bookshelf or air, so a wall the player changed
     * stays as it is. The piston sound plays at the door's lower middle for players within 24
     * blocks.
     */
    private static void open(Object player,int[] site){Object level=world(player);if(flag(level,key(site)+"/open"))return;for(int y=1;y<=3;y++)for(int z=10;z<=12;z++){Object state=call(level,"m_8055_|getBlockState",pos(site[0]-76,site[1]+y,site[2]+z));if(!state.equals(NaturalCave48.state("minecraft:bookshelf"))&&!state.equals(NaturalCave48.state("minecraft:air")))return;}for(int y=1;y<=3;y++)for(int z=10;z<=12;z++)EyeVillage417.block(level,site[0]-76,site[1]+y,site[2]+z,"minecraft:air");flag(level,key(site)+"/open",true);FleshJourney.command(player,"playsound minecraft:block.piston.contract block @a[distance=..24] "+(site[0]-76)+" "+(site[1]+1)+" "+(site[2]+11)+" 0.8 0.55");}

    /**
     * Acts only on a main-hand click on a door bookshelf. Cancelling with SUCCESS stops the normal
     * interaction, and the open request goes through queue.
     */
    public static void interact(Object event){try{Object player=call(event,"getEntity");if(!EyeVillage417.serverPlayer(player)||!"MAIN_HAND".equals(String.valueOf(call(event,"getHand"))))return;int[] site=CastleWorld56.site(player);if(site==null)return;Object pos=call(event,"getPos");int x=((Number)call(pos,"m_123341_|getX")).intValue()-site[0],y=((Number)call(pos,"m_123342_|getY")).intValue()-site[1],z=((Number)call(pos,"m_123343_|getZ")).intValue()-site[2];if(x!=-76||y<1||y>3||z<10||z>12||!call(world(player),"m_8055_|getBlockState",pos).equals(NaturalCave48.state("minecraft:bookshelf")))return;call(event,"setCanceled",true);call(event,"setCancellationResult",Reflect.stat("net.minecraft.world.InteractionResult","SUCCESS"));queue(player,site,true);}catch(Throwable thrown){log(thrown);}}
    /**
     * Any nearby player advances active jobs if within 64 blocks on x and z of the corridor's
     * junction with the room, relative (-94, 11). The rest runs every 40 ticks: it prebuilds when
     * the player is near, marks the door hint, and in a ready archive grants the advancement once
     * and plays a heartbeat every 160 ticks.
     */
    public static void tick(Object event){try{if(!"END".equals(String.valueOf(Reflect.field(event,"phase"))))return;Object player=Reflect.field(event,"player");if(!EyeVillage417.serverPlayer(player))return;Object level=world(player);if(!"minecraft:overworld".equals(EyeVillage417.dim(level)))return;Map<String,Job> active=JOBS.get(level);if(active!=null)for(Job job:new ArrayList<>(active.values()))if(Math.abs(EyeVillage417.xyz(player,0)-(job.site[0]-94))<64&&Math.abs(EyeVillage417.xyz(player,2)-(job.site[2]+11))<64)work(player,job);long time=EyeVillage417.time(player);if(time%40!=0)return;int[] site=CastleWorld56.site(player);if(site==null)return;double dx=EyeVillage417.xyz(player,0)-site[0],dy=EyeVillage417.xyz(player,1)-site[1],dz=EyeVillage417.xyz(player,2)-site[2];if(dx<-55&&dx>-124&&dz>-8&&dz<32&&dy<14)queue(player,site,false);Object data=call(player,"getPersistentData");if(dx>-76&&dx<-69&&dz>8&&dz<15&&dy>=0&&dy<5&&!CastleEntities56.bool(data,"secret431Hint"))CastleEntities56.put(data,"secret431Hint",true);if(dx>-111&&dx<-95&&dz>1&&dz<21&&dy<-5&&dy>-12&&flag(level,key(site)+"/ready")){if(!CastleEntities56.bool(data,"secret431Found")){FleshJourney.command(player,"advancement grant @s only ouvinte:castle/secret_archive431");CastleEntities56.put(data,"secret431Found",true);}if(time%160==0)FleshJourney.command(player,"playsound ouvinte:heartbeat ambient @s ~ ~ ~ 0.25 0.7");}}catch(Throwable thrown){log(thrown);}}
    /**
     * Clearing blocked lets a previously refused site be checked again. The coordinates given are
     * the middle bookshelf of the door's lowest row.
     */
    public static int locate(Object player){int[] site=CastleWorld56.site(player);if(site==null){message(player,"Entre no castelo primeiro. Use /ouvinte castelo para encontrar um.");return 0;}flag(world(player),key(site)+"/blocked",false);queue(player,site,false);message(player,"Passagem: estante da ala oeste, no térreo. Botão direito em X "+(site[0]-76)+", Y "+(site[1]+1)+", Z "+(site[2]+11)+". A preparação termina com você por perto.");return 1;}
    /**
     * Registers /ouvinte castelo segredo, which runs locate.
     */
    public static void commands(Object event){Object root=Reflect.staticCall("com.mojang.brigadier.builder.LiteralArgumentBuilder","literal","ouvinte");Object castle=Reflect.staticCall("com.mojang.brigadier.builder.LiteralArgumentBuilder","literal","castelo");call(castle,"then",CastleExpansion419.node("segredo",CastleSecret431::locate));call(root,"then",castle);call(call(event,"getDispatcher"),"register",root);}
    /**
     * The flag makes repeated calls harmless. The unload listener drops that level's pending jobs.
     */
    public static synchronized void register(){if(registered)return;registered=true;EyeVillage417.on("net.minecraftforge.event.entity.player.PlayerInteractEvent$RightClickBlock",CastleSecret431::interact);EyeVillage417.on("net.minecraftforge.event.TickEvent$PlayerTickEvent",CastleSecret431::tick);EyeVillage417.on("net.minecraftforge.event.RegisterCommandsEvent",CastleSecret431::commands);EyeVillage417.on("net.minecraftforge.event.level.LevelEvent$Unload",event->JOBS.remove(call(event,"getLevel")));}
}
