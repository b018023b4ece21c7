/*
 * Turns a fixed wall block of a sanctuary church into a closed chamber holding a loot chest, and
 * opens it when a visiting player right-clicks one of the two bookshelf controller blocks. click
 * receives right-click-block events once registered and passes main-hand clicks by non-spectator
 * server players within range of their current visit to open. open checks the clicked position,
 * runs migrate and then removes the controller shelves. migrate does the one-time conversion and
 * records the site key in a per-world ledger; open acts only after that key is recorded. All
 * positions are site-local and go through site.point, which applies the site's turn.
 */
package com.talvalor.ouvinte.flesh;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Converts the church's original wall section into a hidden chest chamber,
 * opened by right-clicking the bookshelf controller.
 */
public final class ChurchSecret442 {
    static boolean registered;

    /**
     * Reads a bundled UTF-8 resource under /data/ouvinte/secret442/; a missing file or a read
     * error becomes an IllegalStateException.
     */
    static String text(String name) {
        try (InputStream source = ChurchSecret442.class
                .getResourceAsStream("/data/ouvinte/secret442/" + name)) {
            if (source == null)
                throw new IllegalStateException(name);
            return new String(source.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException error) {
            throw new IllegalStateException(error);
        }
    }

    /**
     * Per-world CompoundTag under ouvinte:secret442 that maps site keys to a migrated flag;
     * changes are written back with save.
     */
    static Object ledger(Object world) {
        Object data = Garden439.storage(world);
        return Garden439.typed(data, "net.minecraft.nbt.CompoundTag", Reflect.resource("ouvinte:secret442"));
    }

    static void save(Object world, Object data) {
        Garden439.typed(Garden439.storage(world), "void", Reflect.resource("ouvinte:secret442"), data);
    }

    static Object pos(Sanctuary438.Site site, int x, int y, int z) {
        int[] world = site.point(x, y, z);
        return EyeVillage417.pos(world[0], world[1], world[2]);
    }

    static String block(Object world, Sanctuary438.Site site, int x, int y,
            int z) {
        return String.valueOf(Chronicles432.c(world, "m_8055_|getBlockState",
                pos(site, x, y, z)));
    }

    static void putBlock(Object world, Sanctuary438.Site site, int x, int y, int z,
            String state) {
        int[] translated = site.point(x, y, z);
        EyeVillage417.block(world, translated[0], translated[1], translated[2], state);
    }

    /**
     * Matches by substring of the state string; any block outside this list makes migrate leave
     * the site untouched.
     */
    static boolean original(String state) {
        return state.contains("minecraft:air") ||
                state.contains("minecraft:cave_air") ||
                state.contains("stone_bricks") || state.contains("deepslate") ||
                state.contains("minecraft:gray_stained_glass") ||
                state.contains("minecraft:bookshelf");
    }

    public static void migrate(Object player, Sanctuary438.Site site) {
        Object world = Chronicles432.world(player);
        Object data = ledger(world);
        if (Chronicles432.bool(data, site.key()))
            return;
        // Every column of the area at y 12 (x 1..7, z 17..21) must be in a loaded chunk; otherwise
        // nothing happens and a later click tries again.
        for (int x = 1; x <= 7; ++x)
            for (int z = 17; z <= 21; ++z)
                if (!Boolean.TRUE.equals(Chronicles432.c(world,
                        "m_46805_|hasChunkAt", pos(site, x, 12, z))))
                    return;
        Object existing = Chronicles432.c(world, "m_7702_|getBlockEntity",
                pos(site, 3, 12, 19));
        // A chest block entity already tagged Repentant442 means the chamber exists, so the site
        // is only marked done.
        if (existing != null && Chronicles432.bool(Chronicles432.c(existing,
                "getPersistentData"), "Repentant442")) {
            Chronicles432.put(data, site.key(), true);
            save(world, data);
            return;
        }
        // The lower controller shelf must still stand before anything is converted.
        if (!block(world, site, 7, 12, 19).contains("minecraft:bookshelf"))
            return;
        // All 150 blocks of the 6x5x5 volume must still be original; one foreign block aborts with
        // no changes.
        for (int x = 1; x <= 6; ++x)
            for (int y = 11; y <= 15; ++y)
                for (int z = 17; z <= 21; ++z)
                    if (!original(block(world, site, x, y, z)))
                        return;
        for (int x = 1; x <= 6; ++x)
            for (int y = 11; y <= 15; ++y)
                for (int z = 17; z <= 21; ++z) {
                    // Every face of the box except x = 6 becomes stone bricks and the rest becomes
                    // air, so the chamber opens toward the controller at x = 7: (1,13,19) is wall,
                    // (3,12,19) and (6,13,19) are air.
                    String transform = x == 1 || y == 11 || y == 15 ||
                            z == 17 || z == 21 ? "minecraft:stone_bricks" :
                            "minecraft:air";
                    putBlock(world, site, x, y, z, transform);
                }
        putBlock(world, site, 6, 12, 19, "minecraft:air");
        putBlock(world, site, 6, 13, 19, "minecraft:air");
        // The chest faces along the site's turn, used as an index 0..3: 0 east, 1 south, 2 west, 3
        // north.
        putBlock(world, site, 3, 12, 19,
                "minecraft:chest[facing=" + new String[] { "east", "south", "west", "north" }[site.turn()] +
                        ",type=single,waterlogged=false]");
        Object chest = Chronicles432.c(world, "m_7702_|getBlockEntity",
                pos(site, 3, 12, 19));
        // The bundled chest.snbt tag gets the chest's world x, y, z before it is loaded into the
        // new block entity.
        Object loot = Reflect.staticCall("net.minecraft.nbt.TagParser",
                "m_129359_|parseTag", text("chest.snbt"));
        int[] chestPosition = site.point(3, 12, 19);
        Chronicles432.put(loot, "x", chestPosition[0]);
        Chronicles432.put(loot, "y", chestPosition[1]);
        Chronicles432.put(loot, "z", chestPosition[2]);
        Chronicles432.c(chest, "m_142466_|load", loot);
        Chronicles432.c(chest, "m_6596_|setChanged");
        // The site is marked only after the chest is filled, so a conversion that stopped earlier
        // is tried again on the next click.
        Chronicles432.put(data, site.key(), true);
        save(world, data);
    }

    public static boolean open(Object player, Sanctuary438.Site site, Object clickedPos) {
        int x = Sanctuary438.coord(clickedPos, 0);
        int y = Sanctuary438.coord(clickedPos, 1);
        int z = Sanctuary438.coord(clickedPos, 2);
        int[] controllerLow = site.point(7, 12, 19);
        int[] controllerHigh = site.point(7, 13, 19);
        // Only the shelves at site-local (7,12,19) or (7,13,19) count; any other block returns
        // false and the event goes on normally.
        boolean controller = x == controllerLow[0] && z == controllerLow[2] && y == controllerLow[1] ||
                x == controllerHigh[0] && z == controllerHigh[2] && y == controllerHigh[1];
        if (!controller)
            return false;
        migrate(player, site);
        // migrate can leave the site unmarked, for example when chunks are unloaded or the wall
        // was changed, and then nothing opens.
        if (!Chronicles432.bool(ledger(Chronicles432.world(player)), site.key()))
            return false;
        // Both shelves must still be present; once they are removed, later clicks there return
        // false.
        for (int y2 = 12; y2 <= 13; ++y2)
            if (!block(Chronicles432.world(player), site, 7, y2, 19)
                    .contains("minecraft:bookshelf"))
                return false;
        for (int y2 = 12; y2 <= 13; ++y2)
            putBlock(Chronicles432.world(player), site, 7, y2, 19, "minecraft:air");
        // The sound plays at the centre of the clicked block.
        Chronicles432.sound(player, "minecraft:block.piston.contract",
                x + 0.5D, y + 0.5D, z + 0.5D, 0.65F, 0.6F);
        return true;
    }

    static void click(Object event) {
        Object entity = Chronicles432.c(event, "getEntity");
        // Forge fires this event once per hand, so only MAIN_HAND is handled.
        if (!EyeVillage417.serverPlayer(entity) || Chronicles432.spectator(entity)
                || !String.valueOf(Chronicles432.c(event, "getHand")).equals("MAIN_HAND"))
            return;
        Sanctuary438.Visit visit = Sanctuary438.VISITS.get(entity);
        // The event is cancelled only when open actually removed the shelves.
        if (visit != null && Sanctuary438.inRange(entity, visit.site) &&
                open(entity, visit.site, Chronicles432.c(event, "getPos")))
            Chronicles432.c(event, "setCanceled", true);
    }

    public static void register() {
        if (registered)
            return;
        registered = true;
        Chronicles432.on("net.minecraftforge.event.entity.player.PlayerInteractEvent$RightClickBlock",
                ChurchSecret442::click);
    }
}
