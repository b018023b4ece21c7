/*
 * Tracks each server player's visit to a church structure on Minecraft Forge, found through marker
 * block entities whose persistent data carries offsets to a shared anchor. register wires Forge
 * events: tick scans the blocks under the player, block clicks resolve markers, and lectern or
 * item use records books read. touch, bell and the finale read and write a per-site progress
 * compound in the player's persistent data under "Sanctuary438". That compound holds one-time
 * sound flags, the bell-sequence state and a bitmask of books read. Transient state (the current
 * Visit and any pending lectern read) lives in two weak maps keyed by player, and cleanup clears
 * it without touching stored progress.
 */
package com.talvalor.ouvinte.flesh;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class Sanctuary438 {
    /**
     * Anchor of one structure instance; turn is the number of quarter-turns applied to local
     * coordinates. key leaves out turn, so progress is shared by Sites that differ only in turn,
     * though record equality does tell them apart.
     */
    public record Site(String dimension, int x, int y, int z, int turn) {
        public String key() {
            return dimension + "/" + x + "/" + y + "/" + z;
        }

        /**
         * Maps structure-local coordinates to world coordinates, pivoting horizontally around
         * local (23, 12) and shifting local y by 11. With turn 1, local (25, 11, 12) rotates (2,
         * 0) to (0, 2) and lands at (x, y, z + 2); local (23, 11, 12) is always the anchor itself.
         */
        public int[] point(int localX, int localY, int localZ) {
            int[] rotated = rotate(localX - 23, localZ - 12, turn);
            return new int[]{x + rotated[0], y + localY - 11, z + rotated[1]};
        }
    }

    /**
     * Per-player session at one site; nextSound is the earliest game time at which cue may play
     * again.
     */
    static final class Visit {
        final Site site;
        long nextSound;
        Visit(Site site) { this.site = site; }
    }

    /**
     * Pending lectern read: the menu that must stay open, the book index 0 to 3, and the game time
     * it was opened.
     */
    record Read(Object menu, int book, long began) {}

    /**
     * Weak keys let a discarded player object drop its entries; nothing here synchronises access
     * to these maps.
     */
    static final Map<Object, Visit> VISITS = new WeakHashMap<>();
    static final Map<Object, Read> READING = new WeakHashMap<>();
    static boolean registered;

    /**
     * Rotates an (x, z) pair by quarter-turns, taking east to south for turn 1. floorMod keeps
     * negative turns valid, so -1 acts as 3. Example: rotate(1, 0, 1) gives (0, 1) and rotate(1,
     * 0, 2) gives (-1, 0).
     */
    public static int[] rotate(int x, int z, int turn) {
        return switch (Math.floorMod(turn, 4)) {
            case 1 -> new int[]{-z, x};
            case 2 -> new int[]{-x, -z};
            case 3 -> new int[]{z, -x};
            default -> new int[]{x, z};
        };
    }

    /**
     * Reads the facing from the block state's text form; north, or a state with no facing
     * property, both yield 0.
     */
    static int facing(Object state) {
        String text = String.valueOf(state);
        if (text.contains("facing=east")) return 1;
        if (text.contains("facing=south")) return 2;
        if (text.contains("facing=west")) return 3;
        return 0;
    }

    /**
     * Fetches or creates both the mod root compound and this site's compound. Each is put back
     * into its parent so that a newly created empty compound is attached, and later writes to the
     * returned tag are stored with the player.
     */
    static Object progress(Object player, Site site) {
        Object root = Chronicles432.c(Chronicles432.data(player), "m_128469_|getCompound", "Sanctuary438");
        Chronicles432.c(Chronicles432.data(player), "m_128365_|put", "Sanctuary438", root);
        Object tag = Chronicles432.c(root, "m_128469_|getCompound", site.key());
        Chronicles432.c(root, "m_128365_|put", site.key(), tag);
        return tag;
    }

    /**
     * axis 0, 1 and 2 select X, Y and Z.
     */
    static int coord(Object position, int axis) {
        String[] methods = {"m_123341_|getX", "m_123342_|getY", "m_123343_|getZ"};
        return ((Number) Chronicles432.c(position, methods[axis])).intValue();
    }

    /**
     * Yields the block entity's persistent data only when the chunk is loaded and the data is
     * flagged with the boolean "Sanctuary438"; otherwise null.
     */
    static Object marker(Object world, Object position) {
        if (!Boolean.TRUE.equals(Chronicles432.c(world, "m_46805_|hasChunkAt", position))) return null;
        Object blockEntity = Chronicles432.c(world, "m_7702_|getBlockEntity", position);
        if (blockEntity == null) return null;
        Object tag = Chronicles432.c(blockEntity, "getPersistentData");
        return Chronicles432.bool(tag, "Sanctuary438") ? tag : null;
    }

    /**
     * rx, ry and rz are the offset from this marker to the anchor in the unrotated frame, and the
     * marker block's facing sets the turn. Example: facing=east with rx 5, rz 0 rotates to (0, 5),
     * giving anchor z = marker z + 5.
     */
    static Site site(Object world, Object position, Object marker) {
        int turn = facing(Chronicles432.c(world, "m_8055_|getBlockState", position));
        int[] offset = rotate(Chronicles432.integer(marker, "rx"), Chronicles432.integer(marker, "rz"), turn);
        return new Site(EyeVillage417.dim(world),
                coord(position, 0) + offset[0],
                coord(position, 1) + Chronicles432.integer(marker, "ry"),
                coord(position, 2) + offset[1],
                turn);
    }

    /**
     * Yields null while suppressed. Moving to a different Site runs the shared cleanup and drops
     * any pending read, but revisiting the same Site keeps the existing Visit and its sound
     * cooldown.
     */
    static Visit enter(Object player, Site site) {
        if (WorldPeace452.suppress(player)) return null;
        ChurchTravel441.remember(Chronicles432.world(player), site);
        Visit visit = VISITS.get(player);
        if (visit == null || !visit.site.equals(site)) {
            Chronicles432.cleanup(player);
            visit = new Visit(site);
            VISITS.put(player, visit);
            READING.remove(player);
        }
        return visit;
    }

    public static boolean active(Object player) {
        Visit visit = VISITS.get(player);
        return visit != null && inRange(player, visit.site);
    }

    /**
     * Same dimension, within 65 blocks horizontally on each axis and 34 vertically of the anchor.
     */
    static boolean inRange(Object player, Site site) {
        return EyeVillage417.dim(Chronicles432.world(player)).equals(site.dimension)
                && Math.abs(Chronicles432.xyz(player, 0) - site.x) <= 65
                && Math.abs(Chronicles432.xyz(player, 2) - site.z) <= 65
                && Math.abs(Chronicles432.xyz(player, 1) - site.y) <= 34;
    }

    /**
     * Stored progress is left intact; the shared cleanup only runs if a visit was actually open.
     */
    static void cleanup(Object player) {
        Visit visit = VISITS.remove(player);
        READING.remove(player);
        if (visit != null) Chronicles432.cleanup(player);
    }

    static boolean canScare(Object player) {
        return !WorldPeace452.suppress(player)
                && Chronicles432.enabled(player)
                && !Chronicles432.spectator(player)
                && Boolean.TRUE.equals(Chronicles432.c(player, "m_6084_|isAlive"));
    }

    /**
     * Each key plays at most once per player and site because its flag lives in progress. A cue
     * held back by the 60-tick gap or by canScare is not flagged, so a later touch can still play
     * it. Bare sound names get the "ouvinte:" namespace.
     */
    static void cue(Object player, Visit visit, String key, String sound, int x, int y, int z,
                    float volume, float pitch) {
        if (WorldPeace452.suppress(player)) return;
        Object tag = progress(player, visit.site);
        if (Chronicles432.bool(tag, key) || !canScare(player) || Chronicles432.now(player) < visit.nextSound) return;
        int[] point = visit.site.point(x, y, z);
        Chronicles432.sound(player,
                sound.contains(":") ? sound : "ouvinte:" + sound,
                point[0] + 0.5, point[1] + 0.5, point[2] + 0.5, volume, pitch);
        Chronicles432.put(tag, key, true);
        visit.nextSound = Chronicles432.now(player) + 60;
    }

    /**
     * Roles outside this switch, such as "gate" and "bell", only register the visit here; bell
     * handling is done separately by interacted.
     */
    static void touch(Object player, Object position, Object marker) {
        Site site = site(Chronicles432.world(player), position, marker);
        Visit visit = enter(player, site);
        if (visit == null) return;
        Church440.migrate(player, visit.site);
        switch (Chronicles432.str(marker, "role")) {
            case "entry" -> cue(player, visit, "entered", "listener_step", 23, 12, 8, 0.44f, 0.7f);
            case "descent" -> cue(player, visit, "descentHeard", "cave_scrape", 34, 10, 20, 0.44f, 0.65f);
            case "nave" -> cue(player, visit, "bellHeard", "minecraft:block.bell.use", 23, 28, 53, 2.5f, 0.55f);
            case "archive" -> cue(player, visit, "archiveHeard", "cave_whisper", 8, 14, 20, 0.30f, 0.7f);
            case "core" -> finale(player, visit);
            default -> {}
        }
    }

    /**
     * The gate marker is looked for at local (34, 0, 34) and then (34, 1, 34); the first with role
     * "gate" wins.
     */
    static Object gatePos(Object player, Site site) {
        for (int y : new int[]{0, 1}) {
            int[] point = site.point(34, y, 34);
            Object position = EyeVillage417.pos(point[0], point[1], point[2]);
            Object marker = marker(Chronicles432.world(player), position);
            if (marker != null && Chronicles432.str(marker, "role").equals("gate")) return position;
        }
        return null;
    }

    /**
     * opened438 is stored on the gate's block entity rather than on the player, so once opened it
     * reads open for every player.
     */
    static boolean gateOpen(Object player, Site site) {
        Object position = gatePos(player, site);
        return position != null && Chronicles432.bool(marker(Chronicles432.world(player), position), "opened438");
    }

    /**
     * Needs at least two distinct books read, the gate open and finalSeen unset. Example: books
     * 0b0101 has bitCount 2 and qualifies, while 0b0100 does not. finalSeen is set before the
     * effects, so the finale runs once per player and site.
     */
    static void finale(Object player, Visit visit) {
        Object tag = progress(player, visit.site);
        int books = Chronicles432.integer(tag, "books");
        if (Chronicles432.bool(tag, "finalSeen") || Integer.bitCount(books) < 2
                || !gateOpen(player, visit.site) || !canScare(player)) return;
        Chronicles432.put(tag, "finalSeen", true);
        int[] point = visit.site.point(23, 3, 49);
        Chronicles432.sound(player, "ouvinte:cave_whisper", point[0] + 0.5, point[1], point[2] + 0.5, 0.7f, 0.45f);
        Chronicles432.command(player, "effect give @s minecraft:darkness 4 0 true");
        Church440.eye(player, visit.site);
    }

    // Bell melody: advances on the expected note, otherwise restarts (a note 0 counts as a fresh first step).
    public static int nextNote(int count, int note) {
        // count is clamped to 0..2 before indexing. Trace: notes 0, 2, 1 take count 0 to 1, 2 and
        // then 3; note 1 at count 1 drops to 0.
        int[] expected = {0, 2, 1};
        if (note == expected[Math.max(0, Math.min(2, count))]) return count + 1;
        return note == 0 ? 1 : 0;
    }

    /**
     * The click is debounced to once every 5 ticks; lastBell 0 means the bell was never rung. The
     * sequence expires 240 ticks after its first note.
     */
    static void bell(Object player, Object position, Object marker) {
        Visit visit = enter(player, site(Chronicles432.world(player), position, marker));
        if (visit == null) return;
        Object tag = progress(player, visit.site);
        long now = Chronicles432.now(player);
        if (Chronicles432.number(tag, "lastBell") != 0 && now - Chronicles432.number(tag, "lastBell") < 5) return;
        Chronicles432.put(tag, "lastBell", now);
        int count = Chronicles432.integer(tag, "notes");
        // With bellStarted never set it reads as 0, so any later time past 240 also resets count.
        if (now - Chronicles432.number(tag, "bellStarted") > 240) count = 0;
        if (count == 0) Chronicles432.put(tag, "bellStarted", now);
        int note = Chronicles432.integer(marker, "note");
        int next = nextNote(count, note);
        // A completed sequence is stored as 0, so the next ring starts fresh whether or not the
        // gate opens.
        Chronicles432.put(tag, "notes", next == 3 ? 0 : next);
        if (next == 3) {
            if (openGate(player, visit.site)) {
                Chronicles432.put(tag, "solved", true);
                int[] point = visit.site.point(34, 3, 34);
                Chronicles432.sound(player, "minecraft:block.iron_door.open", point[0] + 0.5, point[1], point[2] + 0.5, 0.7f, 0.65f);
            }
            return;
        }
        // A whisper answers any note that did not extend the sequence, including a restart on note
        // 0 after progress.
        if (next != count + 1 && canScare(player)) {
            Chronicles432.sound(player, "ouvinte:cave_whisper", Chronicles432.xyz(player, 0),
                    Chronicles432.xyz(player, 1) + 1, Chronicles432.xyz(player, 2), 0.24f, 0.6f);
        }
    }

    /**
     * Clears iron bars in the 5 by 4 wall at local x 32..36, y 2..5, z 34. The first pass returns
     * false if any of the 20 positions is unloaded, so nothing is removed unless all are loaded.
     * The result is true even when no bars remain.
     */
    static boolean openGate(Object player, Site site) {
        Object world = Chronicles432.world(player);
        Object gate = gatePos(player, site);
        if (gate == null) return false;
        Object marker = marker(world, gate);
        if (marker == null || !Chronicles432.str(marker, "role").equals("gate")) return false;
        for (int x = 32; x <= 36; x++) for (int y = 2; y <= 5; y++) {
            int[] point = site.point(x, y, 34);
            if (!Boolean.TRUE.equals(Chronicles432.c(world, "m_46805_|hasChunkAt", EyeVillage417.pos(point[0], point[1], point[2])))) return false;
        }
        for (int x = 32; x <= 36; x++) for (int y = 2; y <= 5; y++) {
            int[] point = site.point(x, y, 34);
            Object position = EyeVillage417.pos(point[0], point[1], point[2]);
            if (String.valueOf(Chronicles432.c(world, "m_8055_|getBlockState", position)).contains("minecraft:iron_bars")) {
                EyeVillage417.block(world, point[0], point[1], point[2], "minecraft:air");
            }
        }
        Chronicles432.put(marker, "opened438", true);
        // setChanged marks the block entity so the new opened438 flag is saved with the chunk.
        Chronicles432.c(Chronicles432.c(world, "m_7702_|getBlockEntity", gate), "m_6596_|setChanged");
        return true;
    }

    /**
     * The item tag stores books as 1 to 4 and this maps them to 0 to 3; any other value, a missing
     * tag or an empty stack yields -1.
     */
    static int bookId(Object stack) {
        if (stack == null || Boolean.TRUE.equals(Chronicles432.c(stack, "m_41619_|isEmpty"))) return -1;
        Object tag = Chronicles432.c(stack, "m_41783_|getTag");
        if (tag == null) return -1;
        int identifier = Chronicles432.integer(tag, "SanctuaryBook438") - 1;
        return identifier >= 0 && identifier < 4 ? identifier : -1;
    }

    /**
     * Each book sets its own bit, and re-reading a book already recorded does nothing. Example:
     * books 0b0001 read with book 2 becomes 0b0101.
     */
    static void read(Object player, int book) {
        Visit visit = VISITS.get(player);
        if (visit == null || !inRange(player, visit.site) || book < 0 || book > 3) return;
        Object tag = progress(player, visit.site);
        int books = Chronicles432.integer(tag, "books");
        if ((books & (1 << book)) != 0) return;
        Chronicles432.put(tag, "books", books | (1 << book));
        if (canScare(player)) {
            Chronicles432.sound(player, "minecraft:item.book.page_turn", Chronicles432.xyz(player, 0),
                    Chronicles432.xyz(player, 1) + 1, Chronicles432.xyz(player, 2), 0.65f, 0.6f);
            if (book == 1) {
                Chronicles432.sound(player, "ouvinte:cave_whisper", Chronicles432.xyz(player, 0) + 2,
                        Chronicles432.xyz(player, 1) + 1, Chronicles432.xyz(player, 2) - 2, 0.30f, 0.7f);
            }
        }
    }

    /**
     * Only a lectern menu opened during an active visit starts a read, identified by the class's
     * simple name. The book is taken from slot 0, and tick completes the read later.
     */
    static void opened(Object event) {
        Object player = Chronicles432.c(event, "getEntity");
        if (!EyeVillage417.serverPlayer(player) || !active(player)) return;
        Object menu = Chronicles432.c(event, "getContainer");
        if (!menu.getClass().getSimpleName().equals("LecternMenu")) return;
        @SuppressWarnings("unchecked")
        List<Object> slots = (List<Object>) Reflect.field(menu, "f_38839_|slots");
        if (slots.isEmpty()) return;
        int book = bookId(Chronicles432.c(slots.get(0), "m_7993_|getItem"));
        if (book >= 0) READING.put(player, new Read(menu, book, Chronicles432.now(player)));
    }

    /**
     * Forge fires this event once per hand, and the main-hand check keeps one click from being
     * handled twice. touch runs before bell so the visit exists and any role cue plays first.
     */
    static void interacted(Object event) {
        Object player = Chronicles432.c(event, "getEntity");
        if (!EyeVillage417.serverPlayer(player) || Chronicles432.spectator(player)) return;
        if (!String.valueOf(Chronicles432.c(event, "getHand")).equals("MAIN_HAND")) return;
        Object position = Chronicles432.c(event, "getPos");
        Object marker = marker(Chronicles432.world(player), position);
        if (marker == null) return;
        touch(player, position, marker);
        if (Chronicles432.str(marker, "role").equals("bell")) bell(player, position, marker);
    }

    /**
     * Runs in the END phase only. Death or spectator mode, or leaving the site's range, clears
     * transient state.
     */
    static void tick(Object event) {
        if (WorldPeace452.suppress(event)) return;
        if (!"END".equals(String.valueOf(Reflect.field(event, "phase")))) return;
        Object player = Reflect.field(event, "player");
        if (!EyeVillage417.serverPlayer(player)) return;
        if (Chronicles432.spectator(player) || !Boolean.TRUE.equals(Chronicles432.c(player, "m_6084_|isAlive"))) {
            cleanup(player);
            return;
        }
        Visit visit = VISITS.get(player);
        if (visit != null && !inRange(player, visit.site)) cleanup(player);
        long now = Chronicles432.now(player);
        // Every 5 game ticks the blocks one and two below the player's feet are checked for a
        // marker, and the nearer one wins.
        if (now % 5 == 0) {
            for (int offset : new int[]{-1, -2}) {
                Object below = EyeVillage417.pos((int) Math.floor(Chronicles432.xyz(player, 0)),
                        (int) Math.floor(Chronicles432.xyz(player, 1)) + offset,
                        (int) Math.floor(Chronicles432.xyz(player, 2)));
                Object marker = marker(Chronicles432.world(player), below);
                if (marker != null) {
                    touch(player, below, marker);
                    break;
                }
            }
        }
        // A read counts once the same menu has stayed open for 100 ticks. Any other open menu
        // cancels it, as does the Close handler.
        Read read = READING.get(player);
        if (read != null) {
            if (Reflect.field(player, "f_36096_|containerMenu") != read.menu) {
                READING.remove(player);
            } else if (now - read.began >= 100) {
                read(player, read.book);
                READING.remove(player);
            }
        }
    }

    /**
     * Runs the command as the player through the server's command dispatcher and returns its
     * integer result.
     */
    static int nativeCommand(Object player, String command) {
        Object source = Chronicles432.c(player, "m_20203_|createCommandSourceStack");
        Object server = Chronicles432.c(Chronicles432.world(player), "m_7654_|getServer");
        Object commands = Chronicles432.c(server, "m_129892_|getCommands");
        return ((Number) Chronicles432.c(commands, "m_230957_|performPrefixedCommand", source, command)).intValue();
    }

    /**
     * Returns 1 or 0 as the command result. Only this site's progress compound is removed; other
     * sites and the gate's opened flag stay.
     */
    static int reset(Object player) {
        Visit visit = VISITS.get(player);
        if (visit == null) {
            Chronicles432.message(player, "Entre na igreja antes de reiniciar seus encontros.");
            return 0;
        }
        Object root = Chronicles432.c(Chronicles432.data(player), "m_128469_|getCompound", "Sanctuary438");
        Chronicles432.c(root, "m_128473_|remove", visit.site.key());
        Chronicles432.cleanup(player);
        READING.remove(player);
        Chronicles432.message(player, "Os registros e encontros desta igreja foram reiniciados para você.");
        return 1;
    }

    /**
     * Builds /ouvinte santuario with localizar and reiniciar, and /ouvinte igreja with teleportar
     * and localizar. Every travel node calls ChurchTravel441.go, with true only for the localizar
     * ones.
     */
    static void commands(Object event) {
        Object root = Reflect.staticCall("com.mojang.brigadier.builder.LiteralArgumentBuilder", "literal", "ouvinte");
        Object sanctuary = CastleExpansion419.node("santuario", context -> ChurchTravel441.go(context, false));
        Chronicles432.c(sanctuary, "then", CastleExpansion419.node("localizar", context -> ChurchTravel441.go(context, true)));
        Chronicles432.c(sanctuary, "then", CastleExpansion419.node("reiniciar", Sanctuary438::reset));
        Chronicles432.c(root, "then", sanctuary);
        Object church = CastleExpansion419.node("igreja", context -> ChurchTravel441.go(context, false));
        Chronicles432.c(church, "then", CastleExpansion419.node("teleportar", context -> ChurchTravel441.go(context, false)));
        Chronicles432.c(church, "then", CastleExpansion419.node("localizar", context -> ChurchTravel441.go(context, true)));
        Chronicles432.c(root, "then", church);
        Chronicles432.c(Chronicles432.c(event, "getDispatcher"), "register", root);
    }

    /**
     * The synchronized flag keeps the handlers from being added twice when register is called
     * repeatedly.
     */
    public static synchronized void register() {
        if (registered) return;
        registered = true;
        Chronicles432.on("net.minecraftforge.event.TickEvent$PlayerTickEvent", Sanctuary438::tick);
        Chronicles432.on("net.minecraftforge.event.entity.player.PlayerInteractEvent$RightClickBlock", Sanctuary438::interacted);
        Chronicles432.on("net.minecraftforge.event.entity.player.PlayerContainerEvent$Open", Sanctuary438::opened);
        Chronicles432.on("net.minecraftforge.event.entity.player.PlayerContainerEvent$Close",
                event -> READING.remove(Chronicles432.c(event, "getEntity")));
        Chronicles432.on("net.minecraftforge.event.entity.player.PlayerInteractEvent$RightClickItem", event -> {
            Object player = Chronicles432.c(event, "getEntity");
            if (EyeVillage417.serverPlayer(player) && active(player)) read(player, bookId(Chronicles432.c(event, "getItemStack")));
        });
        Chronicles432.on("net.minecraftforge.event.entity.player.PlayerEvent$PlayerLoggedOutEvent",
                event -> cleanup(Chronicles432.c(event, "getEntity")));
        Chronicles432.on("net.minecraftforge.event.entity.player.PlayerEvent$PlayerChangedDimensionEvent",
                event -> cleanup(Chronicles432.c(event, "getEntity")));
        // This event covers all living entities, so only server players are cleaned up.
        Chronicles432.on("net.minecraftforge.event.entity.living.LivingDeathEvent", event -> {
            Object player = Chronicles432.c(event, "getEntity");
            if (EyeVillage417.serverPlayer(player)) cleanup(player);
        });
        // The progress compound is copied onto the new player entity made by respawn, so stored
        // progress survives; the copy keeps the two entities from sharing one tag.
        Chronicles432.on("net.minecraftforge.event.entity.player.PlayerEvent$Clone", event -> {
            Object original = Chronicles432.c(event, "getOriginal");
            Object replacement = Chronicles432.c(event, "getEntity");
            Object source = Chronicles432.c(Chronicles432.data(original), "m_128469_|getCompound", "Sanctuary438");
            Chronicles432.c(Chronicles432.data(replacement), "m_128365_|put", "Sanctuary438",
                    Chronicles432.c(source, "m_6426_|copy"));
        });
        Chronicles432.on("net.minecraftforge.event.RegisterCommandsEvent", Sanctuary438::commands);
    }
}
