package com.talvalor.ouvinte.flesh;

/** The 4.16 revision of the castle commands: the boss command goes through the arena search. */
public final class CastleRevision416 {
    /**
     * /ouvinte castelo boss: finds the nearest castle like the bare command, lands the player 40
     * blocks north of its centre, inside the knight's arena, and starts the fight there. Returns 1
     * when the search starts, 0 when it cannot (another search pending, or the player unavailable).
     */
    public static int boss(Object player) { return CastleWorld56.request(player, true); }

    private CastleRevision416() {}
}
