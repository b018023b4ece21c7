/*
 * Runs seven scripted encounters, numbered 13 to 19, in which a listener mob is spawned near a
 * player, acts out a short behaviour and then removes itself. start picks a spawn point and seeds
 * the mob's data with its event number, its start time and the player's facing vectors. tick reads
 * those values back once per game tick, runs that event's case and then turns the mob through
 * orient. The movement helpers approach, move and relocate each either commit a new position or
 * put the mob back where it was.
 */
package com.talvalor.ouvinte.flesh;

/** Scripted listener encounters, numbered 13 to 19. */
public final class ListenerEvents436 {
    /**
     * Holds one command string per event in event order; the entry for event e sits at index e -
     * FIRST.
     */
    public static final String[] COMMANDS = {
        "ouvinte_atras", "ouvinte_espreitando", "ouvinte_cruzando",
        "ouvinte_entre_ecos", "ouvinte_chamando", "ouvinte_emboscada",
        "ouvinte_bloqueando"};
    public static final String[] NAMES = {
        "A respiração atrás de você", "Ele anda quando você não olha",
        "A travessia do Ouvinte", "O Ouvinte entre ecos", "O chamado do Ouvinte",
        "A arrancada impossível", "A passagem bloqueada"};
    /**
     * Both bounds are inclusive, so owns accepts exactly the seven events from 13 to 19.
     */
    static final int FIRST = 13, LAST = 19;

    static boolean owns(int event) { return event >= FIRST && event <= LAST; }
    /**
     * Needs both the line-of-sight result to be Boolean.TRUE and the player to be looking at a
     * point 1.8 blocks above the mob's feet; a null result counts as not seen.
     */
    static boolean sees(Object player, Object listener) {
        return Boolean.TRUE.equals(Chronicles432.c(player, "m_142582_|hasLineOfSight", listener)) && Chronicles432.looking(player, Chronicles432.xyz(listener, 0), Chronicles432.xyz(listener, 1) + 1.8D, Chronicles432.xyz(listener, 2));
    }
    /**
     * Measures only horizontal distance over x and z, so a mob directly above or below the player
     * counts as 0 away.
     */
    static double distance(Object a, Object b) { return Math.hypot(Chronicles432.xyz(a, 0) - Chronicles432.xyz(b, 0), Chronicles432.xyz(a, 2) - Chronicles432.xyz(b, 2)); }
    static double num(Object data, String key) { return CastleEntities56.decimal(data, key); }
    static void audio(Object player, Object listener, String sound, float volume, float pitch) { Chronicles432.sound(player, "ouvinte:" + sound, Chronicles432.xyz(listener, 0), Chronicles432.xyz(listener, 1) + 1.4D, Chronicles432.xyz(listener, 2), volume, pitch); }
    /**
     * Removes the mob; a true whisper first plays the quiet whisper sound from its position.
     */
    static void vanish(Object player, Object listener, boolean whisper) { if (whisper) audio(player, listener, "cave_whisper", 0.22F, 0.70F); Chronicles432.discard(listener); }

    /**
     * Returns true only after a mob has spawned and passed the sight check; it returns false when
     * suppressed, when the event is not owned, or when all five candidate spots fail.
     */
    public static boolean start(Object player, int event) {
        if (WorldPeace452.suppress(player)) return false;
        if (!owns(event)) return false;
        // Sets the distance ahead of the player: event 13 spawns 6 blocks behind, and the other
        // events spawn 6 to 14 blocks ahead.
        double base = event == 13 ? -6 : event == 14 ? 12 : event == 15 ? 8 : event == 16 ? 10 : event == 17 ? 8 : event == 18 ? 14 : 6;
        double side = event == 15 ? -5 : 0;
        // Sets the mob's lifetime passed to spawn; events 17 and 19 both fall through to 200.
        int life = event == 13 ? 160 : event == 14 ? 260 : event == 15 ? 130 : event == 16 ? 240 : event == 18 ? 100 : 200;
        // Tries lateral shifts of 0, +2, -2, +4 and -4 from the base side; for event 15 these give
        // -5, -3, -7, -1 and -9.
        for (double off : new double[]{0, 2, -2, 4, -4}) {
            double[] at = Chronicles432.spot(player, base, side + off);
            if (at == null) continue;
            Object listener = Chronicles432.spawn(player, "ouvinte:" + "listener", at[0], at[1], at[2], life, 0, false);
            if (listener == null) continue;
            // Discards any spawned mob the player has no line of sight to, so a mob hidden behind
            // walls is never kept.
            if (!Boolean.TRUE.equals(Chronicles432.c(player, "m_142582_|hasLineOfSight", listener))) { Chronicles432.discard(listener); continue; }
            Object data = Chronicles432.data(listener);
            // Seeds the tick marker with -1 so the first tick call never matches a real game time
            // and is always processed.
            Chronicles432.put(data, "listenerEvent436", event); Chronicles432.put(data, "listenerTick436", -1L);
            double yaw = Math.toRadians(((Number) Chronicles432.c(player, "m_146908_|getYRot")).doubleValue());
            // Stores the player's right vector (cos yaw, sin yaw) and forward vector (-sin yaw,
            // cos yaw); event 15 later walks along the right vector.
            Chronicles432.put(data, "rightX436", Math.cos(yaw)); Chronicles432.put(data, "rightZ436", Math.sin(yaw));
            Chronicles432.put(data, "forwardX436", -Math.sin(yaw)); Chronicles432.put(data, "forwardZ436", Math.cos(yaw));
            // Starts the echo timer now and delays the first repeating whisper of event 17 by 40
            // ticks.
            Chronicles432.put(data, "lastEcho436", Chronicles432.now(player)); Chronicles432.put(data, "nextSound436", Chronicles432.now(player) + 40L);
            orient(listener, player, Double.NaN);
            if (event == 13) audio(player, listener, "listener_breath", 0.32F, 0.72F);
            if (event == 16) audio(player, listener, "listener_click", 0.28F, 0.72F);
            if (event == 17) audio(player, listener, "cave_whisper", 0.30F, 0.65F);
            return true;
        }
        return false;
    }

    /**
     * Returns false when suppressed or when the stored event is not owned; otherwise it returns
     * true, including after discarding the mob.
     */
    public static boolean tick(Object listener, Object player, long age) {
        if (WorldPeace452.suppress(listener)) return false;
        Object data = Chronicles432.data(listener);
        int event = Chronicles432.integer(data, "listenerEvent436");
        if (!owns(event)) return false;
        long now = Chronicles432.now(player);
        // Skips a second call within the same game tick, so the mob moves at most one step per
        // tick.
        if (Chronicles432.number(data, "listenerTick436") == now) return true;
        Chronicles432.put(data, "listenerTick436", now);
        boolean seen = sees(player, listener);
        double distance = distance(player, listener); double yaw = Double.NaN;
        // Discards the mob silently once it is more than 56 blocks away horizontally.
        if (distance > 56) { Chronicles432.discard(listener); return true; }
        switch (event) {
            case 13 -> {
                // The mob vanishes the first time the player sees it, but only once it is at least
                // 12 ticks old.
                if (age >= 12 && seen) { vanish(player, listener, false); return true; }
            }
            case 14 -> {
                if (distance <= 3.8D) { vanish(player, listener, true); return true; }
                // Creeps 0.11 blocks per tick toward the player only while unseen, and vanishes
                // with a whisper within 3.8 blocks.
                if (!seen && age >= 16) approach(listener, player, 0.11D, false);
            }
            case 15 -> {
                if (distance < 3.0D) { vanish(player, listener, false); return true; }
                double rx = num(data, "rightX436"), rz = num(data, "rightZ436");
                // Walks 0.10 blocks per tick along the right vector for the 100 ticks from age 12
                // to 111, about 10 blocks in all.
                if (age >= 12 && age < 112) move(listener, Chronicles432.xyz(listener, 0) + rx * 0.10D, Chronicles432.xyz(listener, 1), Chronicles432.xyz(listener, 2) + rz * 0.10D);
                // Turns the body to face its direction of travel rather than the player; the head
                // still turns toward the player in orient.
                yaw = Math.toDegrees(Math.atan2(-rx, rz));
                if (age >= 112) { vanish(player, listener, false); return true; }
            }
            case 16 -> {
                if (seen) { Chronicles432.put(data, "echoSeen436", true); Chronicles432.put(data, "lastSeen436", now); }
                // Hops only after being seen, then left unseen for at least 6 ticks, and at least
                // 32 ticks after the last echo.
                if (!seen && Chronicles432.bool(data, "echoSeen436") && now - Chronicles432.number(data, "lastSeen436") >= 6 && now - Chronicles432.number(data, "lastEcho436") >= 32) {
                    int hops = Chronicles432.integer(data, "echoHop436"); if (hops >= 3) { vanish(player, listener, true); return true; }
                    // Flips the lateral sign of the candidate spots on each hop, so the mob
                    // alternates sides of the player.
                    boolean moved = relocate(listener, player, new double[][]{{8, hops % 2 == 0 ? 7 : -7}, {-8, hops % 2 == 0 ? -4 : 4}, {10, hops % 2 == 0 ? -8 : 8}}, true);
                    // The click pitch rises with each hop, giving 0.70, 0.78 and 0.86 for hops 0
                    // to 2; a failed relocation still resets the echo timer, so the next try waits
                    // another 32 ticks.
                    if (moved) { Chronicles432.put(data, "echoHop436", hops + 1); Chronicles432.put(data, "echoSeen436", false); Chronicles432.put(data, "lastEcho436", now); audio(player, listener, "listener_click", 0.24F, 0.70F + hops * 0.08F); }
                    else Chronicles432.put(data, "lastEcho436", now);
                }
            }
            case 17 -> {
                if (distance < 3.5D) { vanish(player, listener, true); return true; }
                // Backs away from the player at 0.065 blocks per tick and turns its body away from
                // them.
                if (age >= 20 && distance < 14) { approach(listener, player, 0.065D, true); yaw = Math.toDegrees(Math.atan2(-(Chronicles432.xyz(listener, 0) - Chronicles432.xyz(player, 0)), Chronicles432.xyz(listener, 2) - Chronicles432.xyz(player, 2))); }
                // Repeats the whisper every 65 ticks.
                if (now >= Chronicles432.number(data, "nextSound436")) { audio(player, listener, "cave_whisper", 0.22F, 0.72F); Chronicles432.put(data, "nextSound436", now + 65); }
                // Vanishes once it has drifted 5.5 blocks horizontally from the point stored under
                // x432 and z432.
                if (Math.hypot(Chronicles432.xyz(listener, 0) - num(data, "x432"), Chronicles432.xyz(listener, 2) - num(data, "z432")) >= 5.5D) {
                    vanish(player, listener, false); return true;
                }
            }
            case 18 -> {
                // Rushes from age 30 on, and the lunge sound plays only once because the rushed
                // flag is set.
                if (age >= 30) {
                    if (!Chronicles432.bool(data, "rushed436")) { audio(player, listener, "listener_lunge", 0.42F, 0.80F); Chronicles432.put(data, "rushed436", true); }
                    if (distance <= 3.8D) { vanish(player, listener, false); return true; }
                    // Caps the step at 0.48, under move's 0.60 limit, and shrinks it near the
                    // target: from 4.0 away the step is 0.2, so the mob stops at 3.8. A blocked
                    // step makes the mob vanish.
                    if (!approach(listener, player, Math.min(0.48D, distance - 3.8D), false)) { vanish(player, listener, false); return true; }
                }
            }
            case 19 -> {
                // Stage 0 waits until the player comes within 4.6 blocks after age 15, then jumps
                // to 6 blocks behind them.
                if (Chronicles432.integer(data, "blockStage436") == 0) {
                    if (age > 15 && distance < 4.6D) {
                        if (relocate(listener, player, new double[][]{{-6, 0}, {-6, 2}, {-6, -2}}, false)) {
                            Chronicles432.put(data, "blockStage436", 1); Chronicles432.put(data, "turned436", now);
                            audio(player, listener, "listener_breath", 0.30F, 0.68F);
                        } else { vanish(player, listener, false); return true; }
                    }
                }
                else if (now - Chronicles432.number(data, "turned436") > 8 && seen || now - Chronicles432.number(data, "turned436") > 60) { vanish(player, listener, false); return true; }
            }
            default -> {}
        }
        orient(listener, player, yaw); return true;
    }

    /**
     * A NaN bodyYaw makes the body face the player as well; motion is zeroed on every call so the
     * mob moves only through moveTo.
     */
    static void orient(Object listener, Object player, double bodyYaw) {
        // Uses the yaw for the horizontal direction from the mob to the player, in the same
        // convention as the forward vector.
        float face = (float) Math.toDegrees(Math.atan2(-(Chronicles432.xyz(player, 0) - Chronicles432.xyz(listener, 0)), Chronicles432.xyz(player, 2) - Chronicles432.xyz(listener, 2)));
        float body = Double.isNaN(bodyYaw) ? face : (float) bodyYaw;
        Chronicles432.c(listener, "m_146922_|setYRot", body); Chronicles432.c(listener, "m_5618_|setYBodyRot", body); Chronicles432.c(listener, "m_5616_|setYHeadRot", face);
        Chronicles432.c(listener, "m_20334_|setDeltaMovement", 0D, 0D, 0D); Chronicles432.c(listener, "m_6853_|setOnGround", true);
    }

    /**
     * Moves the mob amount blocks along the unit horizontal vector toward the player, or away from
     * them when away is set; y is left for move to resolve.
     */
    static boolean approach(Object listener, Object player, double amount, boolean away) {
        double x = Chronicles432.xyz(player, 0) - Chronicles432.xyz(listener, 0), z = Chronicles432.xyz(player, 2) - Chronicles432.xyz(listener, 2), d = Math.hypot(x, z);
        // Within 0.001 blocks the direction is undefined, so it reports failure instead of
        // dividing by near zero.
        if (d < 0.001) return false;
        double sign = away ? -1D : 1D; return move(listener, Chronicles432.xyz(listener, 0) + sign * x / d * amount, Chronicles432.xyz(listener, 1), Chronicles432.xyz(listener, 2) + sign * z / d * amount);
    }

    static boolean move(Object listener, double x, double y, double z) {
        double px = Chronicles432.xyz(listener, 0), py = Chronicles432.xyz(listener, 1), pz = Chronicles432.xyz(listener, 2);
        // Rejects any step longer than 0.60 blocks horizontally, so the mob cannot teleport
        // through this path.
        if (Math.hypot(x - px, z - pz) > 0.60D) return false; Object level = Chronicles432.world(listener);
        // Try the same level, one step up, then one step down, standing on a solid block.
        for (int dy : new int[]{0, 1, -1}) {
            // Puts the supporting block one below the target level; for y = 64.3 and dy = 0 the
            // support is at 63 and the mob stands at 64.0.
            int support = (int) Math.floor(y) + dy - 1; Object below = EyeVillage417.pos((int) Math.floor(x), support, (int) Math.floor(z));
            // Skips levels whose support block is in an unloaded chunk or is air.
            if (!Boolean.TRUE.equals(Chronicles432.c(level, "m_46805_|hasChunkAt", below)) || Boolean.TRUE.equals(Chronicles432.c(Chronicles432.c(level, "m_8055_|getBlockState", below), "m_60795_|isAir"))) continue;
            Chronicles432.c(listener, "m_7678_|moveTo", x, support + 1.0D, z, 0F, 0F); if (Boolean.TRUE.equals(Chronicles432.c(level, "m_45772_|noCollision", Chronicles432.c(listener, "m_20191_|getBoundingBox")))) return true;
            // Restores the start position after a collision so the next level, or the caller,
            // starts from the original spot.
            Chronicles432.c(listener, "m_7678_|moveTo", px, py, pz, 0F, 0F);
        }
        return false;
    }

    /**
     * Tries each offset in order and keeps the first spot that is at least 3 blocks from the
     * current position, optionally out of the player's gaze, collision-free and visible; otherwise
     * the mob stays put and false is returned.
     */
    static boolean relocate(Object listener, Object player, double[][] offsets, boolean requireUnseen) {
        double ox = Chronicles432.xyz(listener, 0), oy = Chronicles432.xyz(listener, 1), oz = Chronicles432.xyz(listener, 2); Object level = Chronicles432.world(listener);
        for (double[] o : offsets) {
            double[] spot = Chronicles432.spot(player, o[0], o[1]); if (spot == null || Math.hypot(spot[0]-ox, spot[2]-oz) < 3.0D) continue;
            if (requireUnseen && Chronicles432.looking(player, spot[0], spot[1] + 1.8D, spot[2])) continue;
            Chronicles432.c(listener, "m_7678_|moveTo", spot[0], spot[1], spot[2], 0F, 0F);
            if (Boolean.TRUE.equals(Chronicles432.c(level, "m_45772_|noCollision", Chronicles432.c(listener, "m_20191_|getBoundingBox"))) && Boolean.TRUE.equals(Chronicles432.c(player, "m_142582_|hasLineOfSight", listener))) { orient(listener, player, Double.NaN); return true; }
            Chronicles432.c(listener, "m_7678_|moveTo", ox, oy, oz, 0F, 0F);
        } return false;
    }
}
