/*
 * Wires jungle pit and camp content into Forge events. register starts the related subsystems
 * once, then subscribes a player tick handler and a command registration handler. Every fifth
 * tick, the tick handler passes qualifying living overworld server players to Pit443. The command
 * handler adds /ouvinte subcommands that call StructureSearch442.
 */
package com.talvalor.ouvinte.flesh;

/** Registers the jungle pit and camp features, their commands and the overworld player tick. */
public final class GardenEntrance440 {
    /**
     * registered makes register a no-op after its first call, so the subsystems and event handlers
     * are not added twice.
     */
    static boolean registered;
    public static boolean jungle(String biome){return biome.equals("minecraft:jungle")||biome.equals("minecraft:bamboo_jungle")||biome.equals("minecraft:sparse_jungle");}
    /**
     * The handler acts only in the END phase, skips spectators, dead and non-server players, and
     * dimensions other than the overworld. It runs once per 5 ticks of Chronicles432.now and waits
     * while Travel441 reports a pending trip.
     */
    static void tick(Object event){if(WorldPeace452.suppress(event))return;if(!"END".equals(String.valueOf(Reflect.field(event,"phase"))))return;Object player=Reflect.field(event,"player");if(!EyeVillage417.serverPlayer(player)||Chronicles432.spectator(player)||!Boolean.TRUE.equals(Chronicles432.c(player,"m_6084_|isAlive"))||(Chronicles432.now(player)%5L)!=0||!OceanDread439.dim(player).equals("minecraft:overworld"))return;if(Travel441.pending(player))return;Pit443.tickPlayer(player);}
    /**
     * The handler builds one literal node "ouvinte" with poco_selva (pit search) and acampamento
     * (camp search) children, then registers it with the event's dispatcher.
     */
    static void commands(Object event){Object root=Reflect.staticCall("com.mojang.brigadier.builder.LiteralArgumentBuilder","literal","ouvinte");Chronicles432.c(root,"then",CastleExpansion419.node("poco_selva",StructureSearch442::pit));Chronicles432.c(root,"then",CastleExpansion419.node("acampamento",StructureSearch442::camp));Chronicles432.c(Chronicles432.c(event,"getDispatcher"),"register",root);}
    /**
     * The subsystems are registered before the two event handlers are subscribed.
     */
    public static void register(){if(registered)return;registered=true;FinalBoss448.register();StructureRepair444.register();ChurchRepair447.register();Pit443.register();GardenLandmark443.register();OceanIsland443.register();CommandAccess442.register();StructureSearch442.register();ChurchSecret442.register();Quiet442.register();Chronicles432.on("net.minecraftforge.event.TickEvent$PlayerTickEvent",GardenEntrance440::tick);Chronicles432.on("net.minecraftforge.event.RegisterCommandsEvent",GardenEntrance440::commands);}
}
