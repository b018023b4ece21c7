/*
 * Keeps each player's guardian progress in a compound stored under KEY in the player's persistent
 * data. The compound holds a ten-bit victory mask, the current offering sequence, an assembled
 * flag and a riddle flag. Players who damage a boss are stamped into a per-boss credit compound,
 * and the boss's death awards every recent, non-creative, online creditor that guardian's bit and
 * a fragment. Once all ten bits are set, fragments must be offered in index order at the
 * sanctuary's echo crystal. The tenth offering consumes all ten fragments and grants the assembled
 * iris that starts the final fight. The class also builds the "ouvinte" command tree and wires the
 * Forge event handlers.
 */
package com.talvalor.ouvinte.flesh;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Tracks guardian victories, the fragment offering sequence and the related commands and events. */
public final class FinalProgress448 {
    /**
     * One bit per guardian index 0..9, so 1023 means all ten victories are recorded.
     */
    public static final int ALL = (1 << 10) - 1;
    static final String KEY = "OuvinteFinal448";

    /**
     * Writes the compound back under KEY after reading it, so a freshly created empty compound is
     * attached to the player and later puts on it are kept.
     */
    public static Object progress(Object player) {
        Object data = Chronicles432.data(player);
        Object tag = Chronicles432.c(data, "m_128469_|getCompound", KEY);
        Chronicles432.c(data, "m_128365_|put", KEY, tag);
        return tag;
    }

    public static int mask(Object player) { return Chronicles432.integer(progress(player), "victories"); }
    /**
     * Masking with ALL means stray bits above index 9 cannot unlock anything, and a single missing
     * guardian keeps it false.
     */
    public static boolean unlocked(Object player) { return (mask(player) & ALL) == ALL; }
    public static boolean creative(Object player) { return Boolean.TRUE.equals(Chronicles432.c(player, "m_7500_|isCreative")); }

    /**
     * Returns the guardian index 0..9 or -1 for ordinary and hallucination entities; the flag
     * check runs first so a marked copy of a boss never counts.
     */
    static int boss(Object entity) {
        if (marked(entity)) return -1;
        String id = NativeFlesh.kind(entity);
        // Matched by runtime class name, not by kind id, and always mapped to guardian index 1.
        if (entity.getClass().getName().equals("com.talvalor.ouvinte.infection.FleshColossus")) return 1;
        for (int i = 0; i < 10; i++) if (FinalContent448.BOSSES[i].equals(id)) return i;
        return -1;
    }

    static boolean marked(Object entity) {
        return Chronicles432.marked(entity) || Chronicles432.bool(Chronicles432.data(entity), "hallucination448");
    }

    /**
     * Only real server players in survival earn credit, and only against recognised bosses; the
     * entry maps the player's UUID string to that player's current time, so a later hit overwrites
     * an earlier one.
     */
    public static void credit(Object entity, Object player) {
        if (player == null || !EyeVillage417.serverPlayer(player) || creative(player) || boss(entity) < 0) return;
        Object data = Chronicles432.data(entity);
        Object credits = Chronicles432.c(data, "m_128469_|getCompound", "credit448");
        Chronicles432.put(credits, Chronicles432.uuid(player).toString(), Chronicles432.now(player));
        // Stores the compound back so a newly created credit compound persists on the boss.
        Chronicles432.c(data, "m_128365_|put", "credit448", credits);
    }
    public static void banish(Object player, Object boss) { credit(boss, player); }

    /**
     * Runs on the server only, for recognised bosses.
     */
    static void killed(Object event) {
        Object entity = Chronicles432.c(event, "getEntity");
        if (Chronicles432.client(Chronicles432.world(entity))) return;
        int id = boss(entity); if (id < 0) return;
        // The killing blow is credited before reading the credits, so a one-hit kill still rewards
        // its killer.
        credit(entity, Chronicles432.c(Chronicles432.c(event, "getSource"), "m_7639_|getEntity"));
        // The rewarded flag makes repeated death events for the same entity award nothing more.
        Object data = Chronicles432.data(entity); if (Chronicles432.bool(data, "rewarded448")) return;
        Object credits = Chronicles432.c(data, "m_128469_|getCompound", "credit448");
        Set<?> keys = (Set<?>) Chronicles432.c(credits, "m_128431_|getAllKeys");
        Object server = Chronicles432.c(Chronicles432.world(entity), "m_7654_|getServer");
        for (Object raw : keys) {
            // Keys that are not valid UUID strings are skipped rather than aborting the loop.
            UUID id2; try { id2 = UUID.fromString(raw.toString()); } catch (IllegalArgumentException ignored) { continue; }
            Object player = Chronicles432.c(Chronicles432.c(server, "m_6846_|getPlayerList"), "m_11259_|getPlayer", id2);
            // Creditors must be online, not creative, and have hit within 3600 units of their own
            // clock; for example a credit stamped at 1000 is honoured while now is at most 4600.
            if (player != null && !creative(player) && Chronicles432.now(player) - Chronicles432.number(credits, raw.toString()) <= 3600L) award(player, id);
        }
        Chronicles432.put(data, "rewarded448", true);
    }

    /**
     * Guardian 3 ORs in 1 << 3 = 8, so repeated wins leave the mask unchanged.
     */
    public static void award(Object player, int guardian) {
        if (guardian < 0 || guardian >= 10) throw new IllegalArgumentException("Unknown guardian");
        Object tag = progress(player); Chronicles432.put(tag, "victories", Chronicles432.integer(tag, "victories") | 1 << guardian);
        // A fragment is only handed out when the player holds none of that kind, so farming a boss
        // does not stack fragments.
        if (!has(player, guardian)) FinalLore448.give(player, EyeVillage417.item("ouvinte:" + FinalContent448.fragment(guardian), 1));
    }

    static boolean has(Object player, int guardian) { return count(player, "ouvinte:" + FinalContent448.fragment(guardian)) > 0; }
    /**
     * Scans slots 0..40 and sums the stack counts whose item is the same registry instance as the
     * id's item.
     */
    public static int count(Object player, String id) {
        Object inv = Chronicles432.c(player, "m_150109_|getInventory");
        Object target = Chronicles432.c(EyeVillage417.item(id, 1), "m_41720_|getItem"); int count = 0;
        for (int i = 0; i < 41; i++){ Object s = Chronicles432.c(inv, "m_8020_|getItem", i); if (Chronicles432.c(s, "m_41720_|getItem") == target) count += ((Number) Chronicles432.c(s, "m_41613_|getCount")).intValue(); }
        return count;
    }
    /**
     * Checks all ten fragments before removing any, so a failure never leaves the inventory partly
     * consumed.
     */
    static boolean consume(Object player) {
        for (int i = 0; i < 10; i++) if (!has(player, i)) return false;
        Object inv = Chronicles432.c(player, "m_150109_|getInventory");
        for (int i = 0; i < 10; i++) {
            Object item = Chronicles432.c(EyeVillage417.item("ouvinte:" + FinalContent448.fragment(i), 1), "m_41720_|getItem");
            // Removes exactly one item from the first matching slot for each fragment.
            for (int s = 0; s < 41; s++){ Object st = Chronicles432.c(inv, "m_8020_|getItem", s); if (Chronicles432.c(st, "m_41720_|getItem") == item) { Chronicles432.c(st, "m_41774_|shrink", 1); break; } }
        }
        // Marks the inventory dirty and broadcasts the open menu so the client sees the removed
        // items.
        Chronicles432.c(inv, "m_6596_|setChanged"); Chronicles432.c(Reflect.field(player, "f_36096_|containerMenu"), "m_38946_|broadcastChanges"); return true;
    }
    /** Returns 1..10 when the fragment is accepted, -1 when refused, 0 when the sequence breaks. */
    public static int offer(Object player, int guardian) {
        // Before all ten victories every offering is refused without touching the sequence.
        if (!unlocked(player)) return -1;
        Object tag = progress(player); int next = Chronicles432.integer(tag, "sequence");
        // An out-of-order fragment resets progress to 0; with sequence 2, offering fragment 5
        // returns 0 and the player must restart from fragment 0.
        if (guardian != next) { Chronicles432.put(tag, "sequence", 0); return 0; }
        // Offering the right index without holding it refuses but keeps the sequence where it was.
        if (!has(player, guardian)) return -1;
        // Earlier offerings only advance the counter; only this last step takes the fragments, all
        // ten at once.
        if (next == 9) {
            if (!consume(player)) { Chronicles432.put(tag, "sequence", 0); return -1; }
            Chronicles432.put(tag, "sequence", 0); Chronicles432.put(tag, "assembled", true); FinalLore448.give(player, EyeVillage417.item("ouvinte:iris_reunida448", 1)); return 10;
        }
        // With sequence 2 and fragment 2 offered, the sequence becomes 3 and 3 is returned.
        Chronicles432.put(tag, "sequence", next + 1); return next + 1;
    }

    /**
     * Prefers the sanctuary of the player's current visit and otherwise looks for a tagged block
     * entity in range within the 3x3 chunks around the player.
     */
    static Sanctuary438.Site site(Object player) {
        Sanctuary438.Visit visit = Sanctuary438.VISITS.get(player);
        if (visit != null && Sanctuary438.inRange(player, visit.site)) return visit.site;
        Object level = Chronicles432.world(player), source = Chronicles432.c(level, "m_7726_|getChunkSource");
        // Dividing by 16 then flooring gives the chunk coordinate even for negatives; x = -1
        // yields chunk -1, not 0.
        int cx = (int) Math.floor(Chronicles432.xyz(player,0)/16.0), cz = (int) Math.floor(Chronicles432.xyz(player,2)/16.0);
        for (int a=-1;a<=1;a++) for (int b=-1;b<=1;b++) {
            // Unloaded chunks come back null and are skipped, so the search never forces chunk
            // loading.
            Object chunk = Chronicles432.c(source, "m_7131_|getChunkNow", cx+a, cz+b); if (chunk==null) continue;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) Chronicles432.c(chunk, "m_62954_|getBlockEntities")).entrySet()) {
                Object tag = Chronicles432.c(e.getValue(), "getPersistentData"); if (!Chronicles432.bool(tag, "Sanctuary438")) continue;
                Sanctuary438.Site s = Sanctuary438.site(level, e.getKey(), tag); if (Sanctuary438.inRange(player, s)) return s;
            }
        }
        return null;
    }
    static void seedChest(Object chest) {
        // Only chests flagged Repentant442 are seeded, and the FinalBooks448 flag stops later
        // openings from reseeding.
        Object tag = Chronicles432.c(chest, "getPersistentData"); if (!Chronicles432.bool(tag, "Repentant442") || Chronicles432.bool(tag, "FinalBooks448")) return;
        for (String id : new String[]{"destinos448", "enigma448"}) {
            // For each book the 27 slots are scanned both for an existing copy and for the first
            // empty slot; a full chest returns before the flag is set, so seeding is retried on
            // the next click without duplicating a book already placed.
            boolean found = false;int free=-1;for(int i=0;i<27;i++){Object s=Chronicles432.c(chest,"m_8020_|getItem",i); if(BookArchive432.id(s).equals(id))found=true; if(free<0&&Boolean.TRUE.equals(Chronicles432.c(s,"m_41619_|isEmpty")))free=i;} if(!found){ if(free<0)return; Chronicles432.c(chest,"m_6836_|setItem",free,BookArchive432.book(id)); }
        }Chronicles432.put(tag,"FinalBooks448",true); Chronicles432.c(chest,"m_6596_|setChanged");
    }
    static void interact(Object event) {
        // Only the main-hand event is handled, so one click is not processed twice.
        Object player = Chronicles432.c(event, "getEntity"); if (!EyeVillage417.serverPlayer(player) || !"MAIN_HAND".equals(String.valueOf(Chronicles432.c(event,"getHand")))) return;
        Object level = Chronicles432.world(player), pos = Chronicles432.c(event, "getPos");
        Object be = Chronicles432.c(level, "m_7702_|getBlockEntity", pos); if (be != null && be.getClass().getSimpleName().equals("ChestBlockEntity")) seedChest(be);
        Object state = Chronicles432.c(level, "m_8055_|getBlockState", pos); if (!String.valueOf(state).contains("ouvinte:echo_crystal")) return;
        // The crystal must sit at offset (23, 4, 54) of the nearby sanctuary; crystals elsewhere
        // are ignored.
        Sanctuary438.Site s = site(player); if (s == null || !ChurchSecret442.pos(s, 23,4,54).equals(pos)) return;
        Object stack = Chronicles432.c(Chronicles432.c(player, "m_21205_|getMainHandItem"), "m_41720_|getItem");
        // Cancelling here stops the normal block interaction for every held item from this point
        // on.
        String key = String.valueOf(Chronicles432.c(Reflect.stat("net.minecraftforge.registries.ForgeRegistries","ITEMS"),"getKey",stack)); Chronicles432.c(event,"setCanceled",true);
        // The iris starts the fight only when all victories are recorded and the assembly flag is
        // set; otherwise a low break sound plays.
        if (key.equals("ouvinte:iris_reunida448")) { if(unlocked(player)&&Chronicles432.bool(progress(player),"assembled")) FinalBoss448.start(player,false); else Chronicles432.sound(player,"minecraft:block.amethyst_block.break",Chronicles432.xyz(player,0),Chronicles432.xyz(player,1),Chronicles432.xyz(player,2),.5f,.5f); return; }
        // The chime pitch climbs with each accepted step; r = 5 gives 0.6 + 5 × 0.07 = 0.95, and
        // the completed tenth step shows 50 end rod particles instead of 8 enchant ones.
        for (int i=0;i<10;i++) if (key.equals("ouvinte:"+FinalContent448.fragment(i))) { int r=offer(player,i); Chronicles432.sound(player,r>0?"minecraft:block.amethyst_block.chime":"minecraft:block.amethyst_block.break",Chronicles432.xyz(player,0),Chronicles432.xyz(player,1),Chronicles432.xyz(player,2),.6f,r>0?.6f+r*.07f:.5f); Chronicles432.particles(player,r==10?"end_rod":"enchant",Chronicles432.xyz(player,0),Chronicles432.xyz(player,1)+1,Chronicles432.xyz(player,2),r==10?50:8); return; }
        // Any other held item, an empty hand included, gives the riddle book once per player.
        if(!Chronicles432.bool(progress(player),"riddleFound")){FinalLore448.give(player,BookArchive432.book("enigma448")); Chronicles432.put(progress(player),"riddleFound",true);}
    }
    /**
     * Builds one line with a tick or dot for each guardian bit in index order and always reports
     * success.
     */
    static int status(Object player){StringBuilder b=new StringBuilder("Fragmentos do Olho — "); int m=mask(player); for(int i=0;i<10;i++) b.append((m&1<<i)!=0?"✓ ":"· ").append(FinalContent448.NAMES[i]).append(i<9?"; ":"."); Chronicles432.message(player,b.toString());return 1;}
    /**
     * Outside creative mode it only messages the player and returns 0.
     */
    static int test(Object player){ if(!creative(player)){Chronicles432.message(player,"Este teste exige modo criativo.");return 0;} return DirectAccess453.request(player,false,"start",0); }
    /**
     * Assembles the "ouvinte olho" subtree, with three aliases for the same test, and registers it
     * on the dispatcher from the event.
     */
    public static void commands(Object event) {
        Object root=Reflect.staticCall("com.mojang.brigadier.builder.LiteralArgumentBuilder","literal","ouvinte");
        Object olho=CastleExpansion419.node("olho",FinalProgress448::status);
        Chronicles432.c(olho,"then",CastleExpansion419.node("testar",FinalProgress448::test));
        Chronicles432.c(olho,"then",CastleExpansion419.node("tester",FinalProgress448::test));
        Chronicles432.c(olho,"then",CastleExpansion419.node("iniciar",FinalProgress448::test));
        Chronicles432.c(olho,"then",CastleExpansion419.node("concluir",DirectAccess453::conclude));
        Chronicles432.c(olho,"then",CastleExpansion419.node("ensaio",p->DirectAccess453.request(p,true,"start",0)));
        Chronicles432.c(olho,"then",CastleExpansion419.node("progresso",FinalProgress448::status)); Chronicles432.c(olho,"then",CastleExpansion419.node("sair",p->{FinalBoss448.leave(p); return 1;}));
        Chronicles432.c(olho,"then",CastleExpansion419.node("livros",p->creative(p)?FinalLore448.books(p):0));
        Chronicles432.c(olho,"then",CastleExpansion419.node("fragmentos",p->{if(!creative(p))return 0; for(int i=0;i<10;i++)FinalLore448.give(p,EyeVillage417.item("ouvinte:"+FinalContent448.fragment(i),1)); return 1;}));
        // The captured r carries phases 1..3, since the lambda cannot read the changing loop
        // variable.
        for(int i=0;i<3;i++){final int r=i+1;Chronicles432.c(olho,"then",CastleExpansion419.node("fase"+(i+1),p->!creative(p)?0:DirectAccess453.request(p,false,"phase",r)));}
        // Each of these nodes passes its own literal as the mode.
        for(String m:new String[]{"final","memoria","alucinacoes","habilidades"})Chronicles432.c(olho,"then",CastleExpansion419.node(m,p->DirectAccess453.request(p,false,m,0)));
        Chronicles432.c(root,"then",olho); Chronicles432.c(root,"then",CastleExpansion419.node("diario_julio",p->creative(p)?FinalLore448.books(p):0));
        Chronicles432.c(Chronicles432.c(event,"getDispatcher"),"register",root);
    }
    public static void register() {
        // Every hit credits the attacker, so anyone who damaged the boss within the window shares
        // the reward at death.
        Chronicles432.on("net.minecraftforge.event.entity.living.LivingHurtEvent", e -> credit(Chronicles432.c(e,"getEntity"), Chronicles432.c(Chronicles432.c(e,"getSource"),"m_7639_|getEntity")));
        Chronicles432.on("net.minecraftforge.event.entity.living.LivingDeathEvent", FinalProgress448::killed);
        Chronicles432.on("net.minecraftforge.event.entity.player.PlayerInteractEvent$RightClickBlock", FinalProgress448::interact);
        Chronicles432.on("net.minecraftforge.event.RegisterCommandsEvent", FinalProgress448::commands);
        // On respawn or clone the old progress is copied into the new player's data, so victories
        // and sequence survive; the copy keeps the two players from sharing one compound.
        Chronicles432.on("net.minecraftforge.event.entity.player.PlayerEvent$Clone", e -> { Object old=Chronicles432.c(e,"getOriginal"); Object old448=Chronicles432.c(progress(old),"m_6426_|copy"); Chronicles432.c(Chronicles432.data(Chronicles432.c(e,"getEntity")),"m_128365_|put",KEY,old448); });
    }
}
