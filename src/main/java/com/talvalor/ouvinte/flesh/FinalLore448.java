/*
 * Holds the final fight's voice lines as three parallel tables and builds Julio's diary and the
 * other books. It also occasionally drops the diary on the ground near an overworld player.
 * register hooks a player tick listener that drives wander and a pickup listener that marks the
 * diary found; that flag and the diaryLast time, both kept in the player's progress, stop or space
 * out the drops.
 */
package com.talvalor.ouvinte.flesh;

import java.util.Random;

public final class FinalLore448 {
    /**
     * VOICES, TEXT and DURATIONS are indexed by the same voice number and each holds 17 entries,
     * so an added line needs an entry in all three.
     */
    public static final String[] VOICES = {
        "chegada", "criador", "sabia", "primeira", "fuga", "escolha", "sete",
        "julio", "revelacao", "forma", "verdadeira", "mortos", "alucinacao",
        "resistencia", "final", "queda", "ultimo_olhar"
    };
    public static final String[] TEXT = {
        "Então você reuniu os fragmentos. Derrubou meus guardiões e abriu a passagem até mim. Agora quer saber por que tudo isso aconteceu.",
        "Porque este mundo nasceu do meu olhar. A vila, o castelo, o oceano, o jardim... eu lhes dei forma. E vi o que fizeram dentro deles.",
        "Vi cada sacrifício sob a vila. Sabia que a carne estava crescendo, e deixei os rituais continuarem. Foi ali que começou o caminho que trouxe você até aqui.",
        "Para entender esse caminho, olhe para quem tentou fugir dele. Júlio estava naquela vila na noite em que a galeria foi aberta.",
        "Quando ele correu, a gosma passou pela grade e alcançou o corte em seu pulso. Júlio deixou a vila. A carne foi com ele.",
        "Os outros corpos só a alimentavam. No dele, ela encontrou o que procurava: um hospedeiro capaz de levá-la para além daquela galeria.",
        "Durante sete dias, ela se espalhou. Primeiro sob a pele. Depois pelos músculos, pelos ossos... até que o corpo começou a obedecer a outra vontade.",
        "Júlio tentou registrar a mudança. Quando já não conseguia falar, ainda escrevia o próprio nome. Depois, até a mão deixou de obedecer.",
        "Foi esse corpo que você encontrou seguindo os sons. O Ouvinte era Júlio. E eu acompanhei a transformação até o último dia.",
        "Você olha para mim como ele olhou para a ferida: procurando um limite, um lugar onde tudo termina. Acha que destruir este olho será suficiente.",
        "Então veja o que existe além dele. Este olho era apenas a forma que eu permitia que vocês enxergassem. Você está diante de quem deu forma a tudo ao seu redor.",
        "E tudo ao seu redor guarda o que aconteceu. Os mortos não voltaram. Fui eu que mantive seus gestos, suas vozes, seus últimos instantes. Posso fazer você reviver cada um deles.",
        "Olhe outra vez. Já não consegue distinguir o que viveu daquilo que eu coloquei diante dos seus olhos. É assim que todos acabam cedendo.",
        "Mas você continua. Eu mostro o medo, a perda, o mesmo fim que dei aos outros... e você ainda escolhe avançar.",
        "Eu conhecia cada vida deste mundo. Achei que bastasse conhecer você para decidir o seu fim. Eu não deixei outro fim preparado.",
        "Não... Essas lembranças estão escapando de mim. Eu ainda consigo vê-las, mas já não consigo fazê-las obedecer.",
        "Eu criei este mundo... Quando meu olhar se apagar, ele vai continuar. E eu já não vou saber o que acontece depois."
    };
    /**
     * Lengths in the same ticks that FinalFilm451.tick measures as voiceUntil minus ticks.
     */
    public static final int[] DURATIONS = {205, 245, 257, 206, 200, 202, 206, 231, 218, 208, 226, 299, 195, 198, 208, 185, 178};
    /**
     * There is no range check here; FinalFilm451.tick only calls it when voice >= 0.
     */
    public static int duration(int voice) { return DURATIONS[voice]; }

    static final Random RANDOM = new Random();
    public static Object diary() {
        Object book = BookArchive432.book("julio448");
        Object tag = Chronicles432.c(book, "m_41784_|getOrCreateTag");
        // The JulioDiary448 flag is what the pickup listener in register looks for.
        Chronicles432.put(tag, "JulioDiary448", true);
        return book;
    }
    static void give(Object player, Object stack) {
        Object inv = Chronicles432.c(player, "m_150109_|getInventory");
        // When add does not report true, the stack is dropped at the player instead; the menu
        // broadcast afterwards pushes the inventory change to the player's open container.
        if (!Boolean.TRUE.equals(Chronicles432.c(inv, "m_36054_|add", stack))) Chronicles432.c(player, "m_19983_|spawnAtLocation", stack);
        Chronicles432.c(Reflect.field(player, "f_36096_|containerMenu"), "m_38946_|broadcastChanges");
    }
    public static int books(Object player) {
        give(player, diary());
        give(player, BookArchive432.book("destinos448"));
        give(player, BookArchive432.book("enigma448"));
        // Always returns 1 after the three gives.
        return 1;
    }

    static void wander(Object player) {
        if (!EyeVillage417.serverPlayer(player) || Chronicles432.spectator(player)) return;
        // Only server players not in spectator qualify, only in the overworld, only on ticks that
        // are multiples of 1200, and never while the boss fight is active.
        if (!EyeVillage417.dim(Chronicles432.world(player)).equals("minecraft:overworld") || Chronicles432.now(player) % 1200 != 0 || FinalBoss448.active(player)) return;
        Object p = FinalProgress448.progress(player);
        // Beyond that, the diary must still be unfound, 24000 ticks must have passed since the
        // last drop, and a 1-in-6 roll must succeed.
        if (Chronicles432.bool(p, "diaryFound") || Chronicles432.now(player) - Chronicles432.number(p, "diaryLast") < 24000 || RANDOM.nextInt(6) != 0) return;
        // Offsets span -12..12: a player at x 100.7 gives floor 100 plus 0..24 minus 12, so
        // 88..112.
        int x = (int) Math.floor(Chronicles432.xyz(player, 0)) + RANDOM.nextInt(25) - 12;
        int z = (int) Math.floor(Chronicles432.xyz(player, 2)) + RANDOM.nextInt(25) - 12;
        Object world = Chronicles432.world(player);
        Object probe = EyeVillage417.pos(x, (int) Chronicles432.xyz(player, 1), z);
        if (!Boolean.TRUE.equals(Chronicles432.c(world, "m_46805_|hasChunkAt", probe))) return;
        int y = ((Number) Chronicles432.c(world, "m_6924_|getHeight", Reflect.stat("net.minecraft.world.level.levelgen.Heightmap$Types", "MOTION_BLOCKING_NO_LEAVES"), x, z)).intValue();
        Object ground = EyeVillage417.pos(x, y - 1, z), air = EyeVillage417.pos(x, y, z);
        Object below = Chronicles432.c(world, "m_8055_|getBlockState", ground);
        // The item only lands where the surface has a full collision block below and an empty
        // block at y; otherwise the attempt ends without recording diaryLast, so the next
        // 1200-tick boundary tries again.
        if (!Boolean.TRUE.equals(Chronicles432.c(below, "m_60838_|isCollisionShapeFullBlock", world, ground)) || !Boolean.TRUE.equals(Chronicles432.c(world, "m_46859_|isEmptyBlock", air))) return;
        Object item = Reflect.make("net.minecraft.world.entity.item.ItemEntity", world, x + .5, y + .1, z + .5, diary());
        Chronicles432.c(item, "m_20334_|setDeltaMovement", 0.0, 0.0, 0.0);
        // Zero motion and unlimited lifetime keep the book where it was placed instead of letting
        // it despawn.
        Chronicles432.c(item, "m_149678_|setUnlimitedLifetime");
        Chronicles432.c(world, "m_7967_|addFreshEntity", item);
        Chronicles432.put(p, "diaryLast", Chronicles432.now(player));
    }

    public static void register() {
        Chronicles432.on("net.minecraftforge.event.TickEvent$PlayerTickEvent", event -> {
            // Only the END phase of each player tick is passed on, so wander runs once per tick.
            if ("END".equals(String.valueOf(Reflect.field(event, "phase")))) wander(Reflect.field(event, "player"));
        });
        Chronicles432.on("net.minecraftforge.event.entity.player.EntityItemPickupEvent", event -> {
            Object player = Chronicles432.c(event, "getEntity"); Object stack = Chronicles432.c(Chronicles432.c(event, "getItem"), "m_32055_|getItem");
            Object tag = Chronicles432.c(stack, "m_41783_|getTag");
            // Picking up any stack tagged JulioDiary448 sets diaryFound, which ends all further
            // drops in wander.
            if (tag != null && Chronicles432.bool(tag, "JulioDiary448")) Chronicles432.put(FinalProgress448.progress(player), "diaryFound", true);
        });
    }
}
