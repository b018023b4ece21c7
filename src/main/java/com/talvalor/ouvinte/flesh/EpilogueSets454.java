/*
 * Loads two lists of block placements from a bundled JSON resource once, when the class
 * initializes, and uses them to decorate an arena and to rebuild blocks around a fight. Each entry
 * is an x, y, z triple plus an index into a shared palette of block strings.
 */
package com.talvalor.ouvinte.flesh;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class EpilogueSets454 {
    static final List<FinalArena448.Cell> CELLS = new ArrayList<>();
    static final List<FinalArena448.Cell> RESTORE = new ArrayList<>();
    static {
        // A missing resource raises ExceptionInInitializerError, so the class cannot be used at
        // all rather than running with empty lists.
        try (var stream = EpilogueSets454.class.getResourceAsStream("/data/ouvinte/epilogue454/sets.json")) {
            if (stream == null) throw new IOException("Missing epilogue scenery");
            var root = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
            var palette = root.getAsJsonArray("palette");
            for (var category : new String[]{"cells", "restore"}) {
                for (var value : root.getAsJsonArray(category)) {
                    var cell = value.getAsJsonArray();
                    (category.equals("cells") ? CELLS : RESTORE).add(new FinalArena448.Cell(
                            cell.get(0).getAsInt(), cell.get(1).getAsInt(), cell.get(2).getAsInt(),
                            palette.get(cell.get(3).getAsInt()).getAsString()));
                }
            }
        } catch (IOException error) {
            throw new ExceptionInInitializerError(error);
        }
    }

    static void design(FinalArena448 arena) {
        for (var cell : CELLS) {
            if (cell.y() < 230) arena.cells.add(cell);
        }
    }

    /**
     * Places RESTORE entries from index from up to but excluding to, clamped to the list size, so
     * callers can rebuild in slices. x is shifted by fight.x, y is lowered by 170 and z is used as
     * stored, so an entry (3, 240, 5) lands at fight.x+3, 70, 5.
     */
    static void restore(FinalBoss448.Fight fight, int from, int to) {
        for (int i = from; i < Math.min(to, RESTORE.size()); i++) {
            var cell = RESTORE.get(i);
            EyeVillage417.block(fight.world, fight.x + cell.x(), cell.y() - 170, cell.z(), cell.block());
        }
    }
}
