/*
 * Applies one-off touch-ups to church sites and the garden refuge: rewriting sign text through a
 * command, placing a door, drawing a particle ring, and refreshing lecterns. migrate() always runs
 * two other repair steps. It then does its own work once per level and site, recording completion
 * in DONE only after every sampled chunk was loaded.
 */
package com.talvalor.ouvinte.flesh;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class Church440 {
    /**
     * Site keys already migrated, per level; weak keys let unloaded levels be dropped.
     */
    static final Map<Object, Set<String>> DONE = new WeakHashMap<>();

    /**
     * Acts only on a sign whose saved data contains the church text. It builds exactly four lines,
     * padding missing ones with empty text and ignoring extras, and writes the same lines to the
     * front and the back.
     */
    static void sign(Object player, int x, int y, int z, String church, String... rawLines) {
        Object position = EyeVillage417.pos(x, y, z);
        Object level = Chronicles432.world(player);
        Object blockEntity = Chronicles432.c(level, "m_7702_|getBlockEntity", position);
        if (blockEntity == null
            || !blockEntity.getClass().getSimpleName().equals("SignBlockEntity")) return;
        String save = String.valueOf(Chronicles432.c(blockEntity, "m_187480_|saveWithFullMetadata"));
        if (!save.contains(church)) return;
        StringBuilder text = new StringBuilder("[");
        for (int line = 0; line < 4; line++) {
            if (line > 0) text.append(',');
            String value = line < rawLines.length ? rawLines[line] : "";
            // Each line becomes a JSON text component, quoted with single quotes inside the list.
            String json = "{\"text\":\"" + CastleSecret431.json(value) + "\"}";
            text.append('\'').append(json).append('\'');
        }
        text.append(']');
        String nbt = "{front_text:{messages:" + text
            + "},back_text:{messages:" + text + "}}";
        Chronicles432.command(player, "data merge block " + x + " " + y + " " + z + " " + nbt);
    }

    /**
     * Runs once per level ledger, only after the ledger is initialized. refuge440 is set even when
     * the door could not be placed.
     */
    static void garden(Object player) {
        Object level = Chronicles432.world(player);
        Object ledger = Garden439.ledger(level);
        if (Chronicles432.bool(ledger, "refuge440")
            || !Chronicles432.bool(ledger, "initialized")) return;
        int floor = Chronicles432.integer(ledger, "floor");
        sign(player, -4, floor + 1, -1, "HORTO DE ELENORA", "ESTUFA DO", "JARDINEIRO", "Volto após a rega.");
        // Places the door only if both the lower and the upper cell are clear, so a half door is
        // never left behind.
        if (Garden439.clear(level, 0, floor + 1, 2) && Garden439.clear(level, 0, floor + 2, 2)) {
            EyeVillage417.block(level, 0, floor + 1, 2, "minecraft:jungle_door[facing=north,half=lower,hinge=left,open=false,powered=false]");
            EyeVillage417.block(level, 0, floor + 2, 2, "minecraft:jungle_door[facing=north,half=upper,hinge=left,open=false,powered=false]");
        }
        Chronicles432.put(ledger, "refuge440", true);
        Garden439.save(level, ledger);
    }

    /**
     * Draws twelve dust points at 30° steps around an ellipse 4 blocks wide and 2 tall in the x–y
     * plane. For example, index 3 gives angle π/2, placing a point 2 blocks above the center.
     */
    public static void eye(Object player, Sanctuary438.Site site) {
        int[] center = site.point(23, 18, 55);
        for (int index = 0; index < 12; index++) {
            double angle = index * Math.PI / 6.0;
            Chronicles432.particles(player, "dust 0.35 0.01 0.01 1.5",
                center[0] + Math.cos(angle) * 4.0,
                center[1] + Math.sin(angle) * 2.0,
                center[2], 2);
        }
    }

    public static void migrate(Object player, Sanctuary438.Site site) {
        ChurchSecret442.migrate(player, site);
        StructureRepair444.church(player, site);
        Object level = Chronicles432.world(player);
        var done = DONE.computeIfAbsent(level, ignored -> new HashSet<>());
        if (done.contains(site.key())) return;
        // Samples x 0, 15, 30, 45 and z 0, 15, 30, 45, 60 at height 11, which is 20 points. Any
        // unloaded chunk aborts without marking done, so a later call retries.
        for (int x = 0; x < 47; x += 15)
            for (int z = 0; z < 63; z += 15) {
                int[] point = site.point(x, 11, z);
                if (!Boolean.TRUE.equals(Chronicles432.c(level, "m_46805_|hasChunkAt",
                    EyeVillage417.pos(point[0], point[1], point[2])))) return;
            }
        // Checks four heights across the inner box. Only lecterns whose book normalize() reports
        // changed get marked dirty and resent to clients.
        for (int x = 6; x <= 40; x++)
            for (int z = 10; z <= 57; z++)
                for (int y : new int[]{2, 3, 12, 13}) {
                    int[] point = site.point(x, y, z);
                    Object position = EyeVillage417.pos(point[0], point[1], point[2]);
                    Object anchor = Chronicles432.c(level, "m_7702_|getBlockEntity", position);
                    if (anchor == null || !anchor.getClass().getSimpleName().equals("LecternBlockEntity")
                        || !BookArchive432.normalize(BookArchive432.lecternBook(anchor))) continue;
                    Chronicles432.c(anchor, "m_6596_|setChanged");
                    Object state = Chronicles432.c(level, "m_8055_|getBlockState", position);
                    Chronicles432.c(level, "m_7260_|sendBlockUpdated", position, state, state, 3);
                }
        int[] point = site.point(19, 12, 8);
        sign(player, point[0], point[1], point[2],
            "ÚLTIMO ECO", "IGREJA DO OLHO", "Toda janela", "é uma pálpebra.");
        // Recorded last, so an aborted run is repeated.
        done.add(site.key());
    }
}
