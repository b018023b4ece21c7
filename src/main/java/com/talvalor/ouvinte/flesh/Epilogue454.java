/*
 * Plays a fixed list of 21 camera shots as a timed epilogue, advanced by tick from the fight's
 * integer scene age. index and start turn that age into a shot number and the age at which that
 * shot opens. view eases the camera between each shot's from and to values and computes an edge
 * fade. When the age enters a new shot, stage clears the previous cast, places the player and
 * spawns that shot's memories, props and actors into a State kept per fight owner. tick animates
 * those cast members by key every call, and once the age reaches END_TICKS it drops the owner's
 * State through close and calls FinalBoss448.victory.
 */
package com.talvalor.ouvinte.flesh;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Holds only static members; everything that changes during a fight lives in STATES, keyed by the
 * fight owner's UUID, or on the fight object itself.
 */
public final class Epilogue454 {
    /** Nome, duração em segundos, chão e os seis valores de câmera no início e no fim. */
    public record Shot(
            String name,
            int seconds,
            double floor,
            double[] from,
            double[] to
    ) {}

    /**
     * Builds a Shot from the arrays exactly as given; a record does not copy its array components,
     * so each Shot keeps a reference to the literal passed here.
     */
    static Shot shot(
            String name,
            int seconds,
            double floor,
            double[] from,
            double[] to
    ) {
        return new Shot(name, seconds, floor, from, to);
    }

    /**
     * Shots play in array order, and a shot's position here is its number in index, start, stage
     * and tick. The six from and to values are what view interpolates. floor sets the player's
     * height in stage, six below it.
     */
    public static final Shot[] SHOTS = {
            shot(
                    "A vila antes dos desaparecimentos",
                    10,
                    104,
                    new double[] {-3, 107, 13, 0, 105, 0},
                    new double[] {5, 106, 9, -3, 105, -1}
            ),
            shot(
                    "O último turno dos mineiros",
                    9,
                    130,
                    new double[] {-26, 132, -10, -33, 132, -23},
                    new double[] {-28, 132, -16, -32, 132, -28}
            ),
            shot(
                    "Os sacrifícios sob a praça",
                    10,
                    130,
                    new double[] {8, 134, -12, 0, 132.6, -22},
                    new double[] {5, 133.8, -15, 0, 132.6, -22}
            ),
            shot(
                    "A fuga de Júlio",
                    9,
                    130,
                    new double[] {-5, 132, -10, -4, 131, -19},
                    new double[] {1, 131.8, -13, -4, 131, -17}
            ),
            shot(
                    "Os sete dias",
                    14,
                    130,
                    new double[] {29, 132, -13, 35, 131.5, -22},
                    new double[] {31, 132, -15, 35, 131.5, -22}
            ),
            shot(
                    "A luz amarela entrega a cruz",
                    10,
                    156,
                    new double[] {7, 158, 7, 0, 157.4, -3},
                    new double[] {4, 157.8, 3, 0, 157, -3}
            ),
            shot(
                    "O escriba guarda o presente",
                    7,
                    156,
                    new double[] {-12, 158, -12, -19, 157, -12},
                    new double[] {-14, 157.7, -12, -20, 157, -12}
            ),
            shot(
                    "A última noite de Elenora",
                    8,
                    208,
                    new double[] {-20, 210, -3, -25, 209, -9},
                    new double[] {-22, 209.6, -4, -25, 208.7, -9}
            ),
            shot(
                    "O juramento e o último arquivo",
                    8,
                    208,
                    new double[] {-34, 210, -3, -28, 209, -7.5},
                    new double[] {-34, 210, -5, -38, 209, -11}
            ),
            shot(
                    "Tomás e o sino sem resposta",
                    6,
                    208,
                    new double[] {-17, 210, 0, -10, 212, -11},
                    new double[] {-14, 211, -3, -10, 212, -11}
            ),
            shot(
                    "Dário ainda cuida do jardim",
                    7,
                    182,
                    new double[] {15, 185, 11, 23, 184, -2},
                    new double[] {18, 184, 8, 24, 184, -4}
            ),
            shot(
                    "Ítalo dorme na cabana",
                    8,
                    182,
                    new double[] {-25.2, 183.8, 1.6, -27.5, 182.85, -.05},
                    new double[] {-25.6, 183.7, .7, -27.5, 182.85, -.05}
            ),
            shot(
                    "A última saída de Ítalo",
                    8,
                    182,
                    new double[] {-17, 185, -16, -26, 184, -8},
                    new double[] {-15, 184.5, -14, -23, 183.8, -9}
            ),
            shot(
                    "O náufrago escreve sua história",
                    9,
                    182,
                    new double[] {-1, 184, 0, 3.5, 183, 4},
                    new double[] {0, 183.8, 1, 3.5, 183.1, 4}
            ),
            shot(
                    "O livro e o mapa ficam no baú",
                    6,
                    182,
                    new double[] {8, 184, 1, 5.5, 183, 4.5},
                    new double[] {7.5, 183.6, 2, 5.5, 182.8, 4.5}
            ),
            shot(
                    "O barco volta vazio",
                    7,
                    181,
                    new double[] {6, 187, 22, 0, 181, 16},
                    new double[] {10, 190, 24, 0, 182, 5}
            ),
            shot(
                    "As últimas luzes e os guardiões",
                    8,
                    208,
                    new double[] {23, 213, 8, 24, 211.4, -7},
                    new double[] {25, 212.5, 5, 24, 211.8, -7}
            ),
            shot(
                    "A carne recua",
                    12,
                    64,
                    new double[] {18, 68, 15, 25, 66, -6},
                    new double[] {23, 67, 10, 25, 65, -4}
            ),
            shot(
                    "Aureliano comemora a libertação",
                    8,
                    64,
                    new double[] {20, 66, 9, 26, 65.4, 2},
                    new double[] {22, 65.8, 6, 26, 65.4, 2}
            ),
            shot(
                    "O que restou de Júlio",
                    6,
                    130,
                    new double[] {31, 131, -17, 35, 130.2, -20},
                    new double[] {33, 130.8, -18, 35, 130.1, -20}
            ),
            shot(
                    "Uma estrada sem o Olho",
                    8,
                    104,
                    new double[] {0, 106, 7, 0, 106, -12},
                    new double[] {0, 112, 20, 0, 105, -6}
            )
    };

    /**
     * Total length of the sequence. The seconds add up to 178, so this is 178 * 20 = 3560; tick
     * ends the epilogue once sceneAge reaches it. It is computed once, when the class initialises,
     * from SHOTS.
     */
    public static final int END_TICKS = Arrays
            .stream(SHOTS)
            .mapToInt(shot -> shot.seconds() * 20)
            .sum();

    /**
     * One State per fight owner, created on first use by tick and removed by close. It is a plain
     * HashMap with no synchronisation.
     */
    static final Map<UUID, State> STATES = new HashMap<>();

    /**
     * Scene data for one owner that has to survive from one tick to the next within a shot.
     */
    static final class State {
        /**
         * Spawned objects by script key. stage empties it at every shot change, and pose and
         * invisible skip keys missing from it. A key used in tick but not staged for that shot
         * therefore has no effect.
         */
        final Map<String, Object> cast = new HashMap<>();
        /**
         * Number of EpilogueSets454.RESTORE entries already handed to restore during shot 17.
         * stage resets it to 0 so that shot's restoring starts again from the first entry.
         */
        int restored;
    }

    /**
     * Walks the running end age of each shot and returns the first shot whose end lies after age.
     * Shot 0 ends at 200 and shot 1 at 380, so age 199 gives 0 and age 200 gives 1. Negative ages
     * give 0, and ages at or past 3560 fall through to the last shot, 20.
     */
    public static int index(double age) {
        int total = 0;
        for (int i = 0; i < SHOTS.length; i++) {
            total += SHOTS[i].seconds() * 20;
            if (age < total) {
                return i;
            }
        }
        return SHOTS.length - 1;
    }

    /**
     * Returns the sum of the durations of the shots before index, which is the age at which that
     * shot begins. start(0) is 0 and start(2) is 200 + 180 = 380; index may range from 0 to
     * SHOTS.length.
     */
    public static int start(int index) {
        int total = 0;
        for (int k = 0; k < index; k++) total += SHOTS[k].seconds() * 20;
        return total;
    }

    /**
     * Builds the camera state for an age. It finds the shot and its progress t in [0, 1], then
     * eases t with the smoothstep curve t*t*(3 - 2t). That curve has zero slope at both ends, so
     * each camera move glides in and out; t = 0.25 gives 0.15625 and t = 0.5 gives 0.5.
     */
    public static Director451.View view(double age) {
        int index = index(age);
        Shot shot = SHOTS[index];
        double elapsed = age - start(index);
        double duration = shot.seconds() * 20D;
        // The clamp keeps the blend between from and to, even for ages past the end of the last
        // shot, where index still returns 20.
        double t = Math.max(0, Math.min(1, elapsed / duration));
        double eased = t * t * (3 - 2 * t);
        double[] values = new double[6];
        for (int k = 0; k < 6; k++) {
            // Each of the six values is blended by the same eased fraction.
            values[k] = shot.from()[k] + (shot.to()[k] - shot.from()[k]) * eased;
        }
        // The fade peaks at 0.65 on each cut. It falls linearly to 0 over the first four units of
        // a shot and rises again over the last four. Two units in, the minimum is 2, so fade is
        // 0.65 * (1 - 2/4) = 0.325; between those edges it stays at 0.
        float fade = (float) (0.65
                * Math.max(0, 1 - Math.min(
                        elapsed,
                        duration - elapsed
                ) / 4));
        // Over the last 24 units of the final shot, the fade is raised toward full. With 12 left
        // it is at least 1 - 12/24 = 0.5, and it reaches 1 at the very end. The sequence therefore
        // closes fully faded instead of at the usual 0.65 edge.
        if (index == SHOTS.length - 1 && duration - elapsed < 24) {
            fade = (float) Math.max(
                    fade,
                    1 - (duration - elapsed) / 24
            );
        }
        // The seventh argument is 100 + index, the same shot code that stage stores in fight.shot.
        return new Director451.View(
                values[0],
                values[1],
                values[2],
                values[3],
                values[4],
                values[5],
                100 + index,
                fade
        );
    }

    /**
     * Spawns a FinalBoss448.actor of kind lembranca448 with the given variant and stores it under
     * key, replacing any earlier object with that key. It then poses the actor at once with yaw 0
     * and the given frame. Callers that need another yaw call pose again straight afterwards, as
     * stage does for several keys.
     */
    static Object memory(
            FinalBoss448.Fight fight,
            State state,
            String key,
            int variant,
            double x,
            double y,
            double z,
            int frame
    ) {
        Object o = FinalBoss448.actor(
                fight,
                "lembranca448",
                x,
                y,
                z,
                variant
        );
        state.cast.put(key, o);
        // The immediate pose passes the same relative x; pose adds fight.x to it.
        pose(fight, state, key, x, y, z, 0, frame);
        return o;
    }

    /**
     * Spawns a scene actor of the given kind through CinematicActors455.spawn and stores it under
     * key. Unlike memory it does no initial pose, so the actor keeps its spawn placement until
     * some tick case poses its key.
     */
    static Object original(
            FinalBoss448.Fight fight,
            State state,
            String key,
            String kind,
            double x,
            double y,
            double z,
            int variant
    ) {
        Object o = CinematicActors455.spawn(
                fight,
                kind,
                x,
                y,
                z,
                variant
        );
        state.cast.put(key, o);
        return o;
    }

    /**
     * Spawns an object actor of kind lembranca_objeto451 and stores it under key, with no initial
     * pose. It moves only in shots whose tick case poses that key.
     */
    static Object prop(
            FinalBoss448.Fight fight,
            State state,
            String key,
            int variant,
            double x,
            double y,
            double z
    ) {
        Object o = FinalBoss448.actor(
                fight,
                "lembranca_objeto451",
                x,
                y,
                z,
                variant
        );
        state.cast.put(key, o);
        return o;
    }

    /**
     * Moves the cast member stored under key. x is taken relative to fight.x, while y, z, yaw and
     * the animation frame are passed to FinalFilm451.pose unchanged. A key that is not in the cast
     * is ignored.
     */
    static void pose(
            FinalBoss448.Fight fight,
            State state,
            String key,
            double x,
            double y,
            double z,
            float yaw,
            int frame
    ) {
        Object o = state.cast.get(key);
        if (o != null) {
            FinalFilm451.pose(
                    o,
                    fight.x + x,
                    y,
                    z,
                    yaw,
                    frame
            );
        }
    }

    /**
     * Hands the cast member under key, the setInvisible method name and the flag to
     * Chronicles432.c; missing keys are skipped. tick calls this every tick with a threshold on t,
     * which only grows within a shot, so a member hidden once the threshold is crossed stays
     * hidden until the shot ends.
     */
    static void invisible(State state, String key, boolean hidden) {
        Object o = state.cast.get(key);
        if (o != null) {
            Chronicles432.c(
                    o,
                    "m_6842_|setInvisible",
                    hidden
            );
        }
    }

    /**
     * Reads the block state at (fight.x + dx, y, z) and sends a block event with id 1 and
     * parameter 1 or 0 for that block. For a vanilla chest, event 1 carries its open count, so 1
     * shows the lid open and 0 shuts it again.
     */
    static void chest(FinalBoss448.Fight fight, int dx, int y, int z, boolean open) {
        Object o = EyeVillage417.pos(
                fight.x + dx,
                y,
                z
        );
        Object o1 = Chronicles432.c(
                fight.world,
                "m_8055_|getBlockState",
                o
        );
        Chronicles432.c(
                fight.world,
                "m_7696_|blockEvent",
                o,
                Chronicles432.c(
                        o1,
                        "m_60734_|getBlock"
                ),
                1,
                open ? 1 : 0
        );
    }

    /**
     * Rebuilds the scene for a shot, and the order of steps matters. Old memories and the cast map
     * are cleared first, so no key from the previous shot survives. fight.shot is set before
     * anything else can tick, so tick stops restaging. The player is placed before the new cast
     * spawns. CinematicReady456.begin and FinalBoss448.signal run last, with everything in place.
     */
    static void stage(FinalBoss448.Fight fight, State state, int index) {
        FinalBoss448.clearMemories(fight);
        state.cast.clear();
        CinematicWorlds455.select(fight, index);
        // Shot code 100 + index. tick compares against it on every call and restages only when it
        // differs.
        fight.shot = 100 + index;
        // Uses the view at the current age rather than at the shot's start, so the player is
        // placed where the camera currently is.
        Director451.View view = view(fight.sceneAge);
        // Player x is relative to fight.x, like every x in this class; z is taken from the view as
        // is, and y sits 6 below the shot's floor.
        fight.filmX = fight.x + view.x();
        fight.filmZ = view.z();
        fight.filmY = SHOTS[index].floor() - 6;
        Chronicles432.c(
                fight.player,
                "m_20242_|setNoGravity",
                true
        );
        Garden439.move(
                fight.player,
                fight.world,
                fight.filmX,
                fight.filmY,
                fight.filmZ,
                180,
                0
        );
        // Per-shot cast. The keys spawned here must match the keys tick animates for the same
        // index. Shot 17 only resets the restore counter, and shot 20 spawns nothing.
        switch (index) {
            case 0 -> {
                memory(
                        fight,
                        state,
                        "baker",
                        11,
                        -5,
                        104,
                        2,
                        0
                );
                memory(
                        fight,
                        state,
                        "lamp",
                        12,
                        3,
                        104,
                        -4,
                        1
                );
                memory(
                        fight,
                        state,
                        "wood",
                        13,
                        5.5,
                        104,
                        -2.7,
                        3
                );
                // Posed again at yaw 180, because memory always leaves a new actor at yaw 0.
                pose(
                        fight,
                        state,
                        "wood",
                        5.5,
                        104,
                        -2.7,
                        180,
                        3
                );
                memory(
                        fight,
                        state,
                        "julio",
                        0,
                        -2,
                        104,
                        -6,
                        1
                );
            }
            case 1 -> {
                // Three miners 3 apart in x and one step back in z each: (-36, -23), (-33, -24)
                // and (-30, -25). tick reposes them at exactly these points.
                for (int i = 0; i < 3; i++) {
                    memory(
                            fight,
                            state,
                            "miner" + i,
                            10,
                            -36 + i * 3,
                            130,
                            -23 - i,
                            8
                    );
                }
                // Seven lamp props, 2 apart, from x -39 to -27 along z -14.
                for (int i = 0; i < 7; i++) {
                    prop(
                            fight,
                            state,
                            "lamp" + i,
                            7,
                            -39 + i * 2,
                            130,
                            -14
                    );
                }
                // An eighth lamp placed apart from the row and hidden at once; tick reveals it
                // after 58% of the shot.
                prop(
                        fight,
                        state,
                        "eighth",
                        7,
                        -32,
                        130,
                        -27
                );
                invisible(
                        state,
                        "eighth",
                        true
                );
            }
            case 2 -> {
                memory(
                        fight,
                        state,
                        "victim",
                        9,
                        0,
                        132.3,
                        -20.8,
                        6
                );
                memory(
                        fight,
                        state,
                        "prisoner",
                        12,
                        -9,
                        130,
                        -24,
                        7
                );
                // Three cult members at x -4, 0 and 4 along z -26.
                for (int i = 0; i < 3; i++) {
                    memory(
                            fight,
                            state,
                            "cult" + i,
                            27,
                            -4 + i * 4,
                            130,
                            -26,
                            11
                    );
                }
            }
            case 3 -> {
                memory(
                        fight,
                        state,
                        "julio",
                        0,
                        -4,
                        130,
                        -22,
                        2
                );
                prop(
                        fight,
                        state,
                        "slime",
                        1,
                        -7,
                        130.05,
                        -21
                );
            }
            case 4 -> {
                memory(
                        fight,
                        state,
                        "julio",
                        0,
                        35,
                        130,
                        -22,
                        3
                );
                prop(
                        fight,
                        state,
                        "diary",
                        5,
                        36,
                        131.6,
                        -24
                );
            }
            case 5 -> {
                original(
                        fight,
                        state,
                        "dawn",
                        "guiding_dawn",
                        0,
                        157.5,
                        -5,
                        0
                );
                memory(
                        fight,
                        state,
                        "scribe",
                        14,
                        0,
                        156,
                        -1,
                        4
                );
                // Turned to yaw 180 after memory's default yaw 0.
                pose(
                        fight,
                        state,
                        "scribe",
                        0,
                        156,
                        -1,
                        180,
                        4
                );
                prop(
                        fight,
                        state,
                        "cross",
                        2,
                        0,
                        158,
                        -5
                );
            }
            case 6 -> {
                // Sets a 3 by 3 block column to air at x fight.x - 16, y 156 to 158 and z -13 to
                // -11, before the scribe and cross are placed just beside it at x -18 and -18.5.
                for (int y = 156; y <= 158; y++) {
                    for (int z = -13; z <= -11; z++) {
                        EyeVillage417.block(
                                fight.world,
                                fight.x - 16,
                                y,
                                z,
                                "minecraft:air"
                        );
                    }
                }
                memory(
                        fight,
                        state,
                        "scribe",
                        14,
                        -18,
                        156,
                        -12,
                        4
                );
                // The scribe faces yaw 90 here instead of memory's 0.
                pose(
                        fight,
                        state,
                        "scribe",
                        -18,
                        156,
                        -12,
                        90,
                        4
                );
                prop(
                        fight,
                        state,
                        "cross",
                        2,
                        -18.5,
                        157,
                        -12
                );
                // Opens the chest at x -20; tick closes it 12 units before the shot ends.
                chest(fight, -20, 156, -12, true);
            }
            case 7 -> {
                memory(
                        fight,
                        state,
                        "queen",
                        20,
                        -24.5,
                        208.86,
                        -7.9,
                        6
                );
                memory(
                        fight,
                        state,
                        "knight",
                        21,
                        -22,
                        208,
                        -8,
                        10
                );
                // The knight is turned to yaw 110 after its spawn pose.
                pose(
                        fight,
                        state,
                        "knight",
                        -22,
                        208,
                        -8,
                        110,
                        10
                );
            }
            case 8 -> {
                memory(
                        fight,
                        state,
                        "knight",
                        21,
                        -28,
                        208,
                        -7,
                        0
                );
                memory(
                        fight,
                        state,
                        "elias",
                        22,
                        -38.5,
                        208,
                        -10.7,
                        3
                );
                // elias faces yaw 180 with frame 3; tick switches it to frame 10 late in the shot.
                pose(
                        fight,
                        state,
                        "elias",
                        -38.5,
                        208,
                        -10.7,
                        180,
                        3
                );
                prop(
                        fight,
                        state,
                        "last",
                        5,
                        -38.5,
                        209.1,
                        -11.5
                );
            }
            case 9 -> memory(
                    fight,
                    state,
                    "tomas",
                    23,
                    -10,
                    208,
                    -10,
                    4
            );
            case 10 -> memory(
                    fight,
                    state,
                    "dario",
                    18,
                    21,
                    182,
                    -1,
                    9
            );
            case 11 -> {
                memory(
                        fight,
                        state,
                        "italo",
                        15,
                        -27.5,
                        182.85,
                        -1.05,
                        6
                );
                // Turned to yaw 180 after memory's default yaw 0.
                pose(
                        fight,
                        state,
                        "italo",
                        -27.5,
                        182.85,
                        -1.05,
                        180,
                        6
                );
            }
            case 12 -> {
                memory(
                        fight,
                        state,
                        "italo",
                        15,
                        -26,
                        182.07,
                        -5.1,
                        2
                );
                // The gardener is a scene actor that tick walks in x across the shot.
                original(
                        fight,
                        state,
                        "gardener",
                        "jardineiro439",
                        -32,
                        182,
                        -10,
                        1
                );
                prop(
                        fight,
                        state,
                        "page",
                        5,
                        -25,
                        182.03,
                        -8
                );
            }
            case 13 -> {
                memory(
                        fight,
                        state,
                        "pirate",
                        17,
                        3.5,
                        182,
                        3.6,
                        3
                );
                prop(
                        fight,
                        state,
                        "journal",
                        5,
                        3.5,
                        183.12,
                        4.3
                );
                prop(
                        fight,
                        state,
                        "quill",
                        4,
                        3.7,
                        183.25,
                        4.1
                );
            }
            case 14 -> {
                memory(
                        fight,
                        state,
                        "pirate",
                        17,
                        5.5,
                        182,
                        3.7,
                        4
                );
                prop(
                        fight,
                        state,
                        "journal",
                        0,
                        5.5,
                        183,
                        3.8
                );
                prop(
                        fight,
                        state,
                        "map",
                        6,
                        5.7,
                        182.8,
                        4.3
                );
                // Opens the chest at x 5; tick closes it 12 units before the shot ends.
                chest(fight, 5, 182, 4, true);
            }
            case 15 -> {
                prop(
                        fight,
                        state,
                        "boat",
                        8,
                        0,
                        180.85,
                        16
                );
                prop(
                        fight,
                        state,
                        "coat",
                        9,
                        0.6,
                        181.15,
                        16
                );
            }
            case 16 -> {
                // One actor kind per light, placed 5 apart at x 19, 24 and 29.
                String[] lamps = {
                        "guiding_dawn",
                        "guiding_memory",
                        "guiding_mercy"
                };
                for (int i = 0; i < 3; i++) {
                    original(
                            fight,
                            state,
                            "light" + i,
                            lamps[i],
                            19 + i * 5,
                            210.15,
                            -7,
                            0
                    );
                }
                // Ten pieces, 3 apart, from x 10 to 37 at z 7. No tick case poses them, so they
                // stay where they were spawned.
                for (int i = 0; i < 10; i++) {
                    prop(
                            fight,
                            state,
                            "piece" + i,
                            10,
                            10 + i * 3,
                            209,
                            7
                    );
                }
            }
            // Shot 17 spawns nothing. Resetting restored makes tick's incremental restore start
            // from the first entry.
            case 17 -> state.restored = 0;
            case 18 -> original(
                    fight,
                    state,
                    "aureliano",
                    "aureliano",
                    26,
                    64,
                    2,
                    5
            );
            case 19 -> {
                prop(
                        fight,
                        state,
                        "headphones",
                        11,
                        35,
                        130.04,
                        -20
                );
                prop(
                        fight,
                        state,
                        "diary",
                        0,
                        35.7,
                        130.04,
                        -20
                );
            }
        }
        // Runs only after the cast for this shot is in place.
        CinematicReady456.begin(
                fight,
                index
        );
        FinalBoss448.signal(fight);
    }

    /**
     * Advances the epilogue by one step for fight.sceneAge. The owner's State is created on first
     * use, and stage runs whenever the age has moved into a shot other than the one in fight.shot.
     * The current shot's case then animates its cast from elapsed and t. Shots 7, 19 and 20 have
     * no per-tick work.
     */
    public static void tick(FinalBoss448.Fight fight) {
        State state = STATES.computeIfAbsent(
                fight.owner,
                u -> new State()
        );
        int index = index(fight.sceneAge);
        // This is also true on the first call unless fight.shot already holds this code, so stage
        // runs once per shot change.
        if (fight.shot != 100 + index) {
            stage(
                    fight,
                    state,
                    index
            );
        }
        // Whole units into the shot. It drives the exact-value triggers such as elapsed == 45 and
        // the modulo timers below.
        int elapsed = fight.sceneAge - start(index);
        int duration = SHOTS[index].seconds() * 20;
        // Linear progress through the shot in [0, 1]. Unlike view there is no easing here, so the
        // motions below are linear in t unless a case shapes it.
        double t = Math.max(
                0,
                Math.min(
                        1,
                        elapsed / (double) duration
                )
        );
        switch (index) {
            case 0 -> {
                // The lamp slides from x 3 to -3 over the shot while julio walks along z from -6
                // to 2.
                pose(
                        fight,
                        state,
                        "lamp",
                        3 - t * 6,
                        104,
                        -4,
                        90,
                        1
                );
                pose(
                        fight,
                        state,
                        "julio",
                        -2,
                        104,
                        -6 + t * 8,
                        180,
                        1
                );
            }
            case 1 -> {
                // For the first 35% of the 180-unit shot (until elapsed 63) the miners face yaw
                // 180 with frame 12; after that they face 0 with frame 8.
                for (int k = 0; k < 3; k++) {
                    pose(
                            fight,
                            state,
                            "miner" + k,
                            -36 + k * 3,
                            130,
                            -23 - k,
                            t < .35 ? 180 : 0,
                            t < .35 ? 12 : 8
                    );
                }
                // Two sounds, each fired only on a call that sees exactly 45 or 105.
                if (elapsed == 45 || elapsed == 105) {
                    Chronicles432.sound(
                            fight.player,
                            "ouvinte:cave_scrape",
                            fight.x - 32,
                            131,
                            -30,
                            .35f,
                            .72f
                    );
                }
                // The eighth lamp appears once t passes 0.58. Since 0.58 * 180 = 104.4, it becomes
                // visible at elapsed 105, the same value as the second sound.
                invisible(
                        state,
                        "eighth",
                        t < .58
                );
            }
            case 2 -> {
                // Fires every 20 units, starting at elapsed 0.
                if (elapsed % 20 == 0) {
                    FinalBoss448.dot(
                            fight.world,
                            fight.x,
                            131.5,
                            -22,
                            false,
                            4
                    );
                }
                // The victim is hidden for the last fifth of the shot, after elapsed 160 of 200.
                if (t > .8) {
                    invisible(
                            state,
                            "victim",
                            true
                    );
                }
            }
            case 3 -> {
                // julio moves from (-4, -22) to (-1, -15) at yaw -30 and switches from frame 2 to
                // frame 4 at t 0.72.
                pose(
                        fight,
                        state,
                        "julio",
                        -4 + t * 3,
                        130,
                        -22 + t * 7,
                        -30,
                        t < .72 ? 2 : 4
                );
                // The slime runs a parallel path from (-7, -21) to (-1, -15). It rises only after
                // t 0.6, by at most (1 - 0.6) * 2 = 0.8 at the end.
                pose(
                        fight,
                        state,
                        "slime",
                        -7 + t * 6,
                        130.05 + Math.max(
                                0,
                                t - .6
                        ) * 2,
                        -21 + t * 6,
                        0,
                        0
                );
                // The slime is hidden for the last tenth of the shot.
                invisible(
                        state,
                        "slime",
                        t > .9
                );
            }
            case 4 -> {
                // Seven phases, 0 to 6, over the 280-unit shot, 40 each. At t = 1, floor(7) would
                // give 7, so min caps it at 6.
                int phase = Math.min(
                        6,
                        (int) Math.floor(t * 7)
                );
                // julio is taken straight from the cast map here, not through pose or invisible,
                // so this call gets whatever the map holds under that key.
                Chronicles432.c(
                        state.cast.get("julio"),
                        "phase448",
                        phase
                );
                // Up to phase 2, julio faces 180 with frame 3. From phase 3 (t at or above 3/7,
                // elapsed 120) it uses frame 5 and turns from about 179.4 at t = 3/7 to 180 - 0.58
                // * 70 = 139.4 at t = 1.
                pose(
                        fight,
                        state,
                        "julio",
                        35,
                        130,
                        -22,
                        (float) (phase < 3
                                ? 180
                                : 180 - (t - .42)
                                        * 70),
                        phase < 3 ? 3 : 5
                );
                // Fires every 30 units, and only once phase 3 has begun.
                if (elapsed % 30 == 0 && phase > 2) {
                    FinalBoss448.dot(
                            fight.world,
                            fight.x + 35,
                            131.3,
                            -22,
                            false,
                            3
                    );
                }
            }
            case 5 -> {
                // lift reaches 1 at 75% of the shot. The cross drops from y 158 to 157 and moves
                // along z from -5 to -1.7, then holds.
                double lift = Math.min(
                        1,
                        t / .75
                );
                pose(
                        fight,
                        state,
                        "cross",
                        0,
                        158
                                - lift,
                        -5 + lift * 3.3,
                        0,
                        0
                );
                // Every third unit, five dots are stacked 0.35 apart from y 157.5 to 158.9. They
                // swing in x with an amplitude that shrinks from 1.5 at the start to 0.5 at the
                // end.
                if (elapsed % 3 == 0) {
                    for (int k = 0; k < 5; k++) {
                        FinalBoss448.dot(
                            fight.world,
                            fight.x + Math.sin(elapsed * .05 + k)
                                        * (1.5 - t),
                            157.5 + k * .35,
                            -5,
                            true,
                            1
                        );
                    }
                }
            }
            case 6 -> {
                // The cross moves left by up to 1.4, finishing at t = 2/3, and sinks by up to 0.7,
                // finishing at t 0.7, the point at which it is also hidden.
                pose(
                        fight,
                        state,
                        "cross",
                        -18.5 - Math.min(
                                1,
                                t * 1.5
                        ) * 1.4,
                        157 - Math.min(
                                .7,
                                t
                        ),
                        -12,
                        0,
                        0
                );
                invisible(
                        state,
                        "cross",
                        t > .7
                );
                // Closes the chest at elapsed 128 of 140. The exact comparison fires it on one
                // call only.
                if (elapsed == duration - 12) {
                    chest(fight, -20, 156, -12, false);
                }
            }
            case 8 -> {
                // After 68% of the shot, elias switches to frame 10; before that it keeps the
                // frame 3 it was staged with.
                if (t > .68) {
                    pose(
                            fight,
                            state,
                            "elias",
                            -38.5,
                            208,
                            -10.7,
                            180,
                            10
                    );
                }
            }
            case 9 -> {
                // A single bell sound at elapsed 30, placed above and beside the scene.
                if (elapsed == 30) {
                    Chronicles432.sound(
                            fight.player,
                            "minecraft:block.bell.use",
                            fight.x - 10,
                            214,
                            -11,
                            .4f,
                            .65f
                    );
                }
            }
            case 10 -> {
                // After 65% of the shot, a dario that does not pass CinematicActors455.isScene is
                // removed and respawned as a jardineiro439 scene actor at the point its path gives
                // for this t. original stores it under the same key, so the pose below and later
                // ticks act on the new object.
                if (t > .65
                        && !CinematicActors455.isScene(state.cast.get("dario"))) {
                    FinalEncounter450.remove(
                            fight,
                            state.cast.get("dario")
                    );
                    original(
                            fight,
                            state,
                            "dario",
                            "jardineiro439",
                            21 + t * 2,
                            182,
                            -1 - t * 3,
                            0
                    );
                }
                // dario walks from (21, -1) to (23, -4) over the first 45% and then holds at yaw
                // -160. Its frame is 1 while walking, 9 until t 0.65 and 0 after that.
                pose(
                        fight,
                        state,
                        "dario",
                        21 + Math.min(
                                1,
                                t / .45
                        ) * 2,
                        182,
                        -1 - Math.min(
                                1,
                                t / .45
                        ) * 3,
                        -160,
                        t < .45 ? 1
                                : t > .65 ? 0
                                        : 9
                );
            }
            case 11 -> {
                // Fires every 35 units, beside the sleeping italo.
                if (elapsed % 35 == 0) {
                    FinalBoss448.dot(
                            fight.world,
                            fight.x - 28,
                            182.85,
                            0,
                            true,
                            1
                    );
                }
            }
            case 12 -> {
                // lift runs from 0 to 1 over the first 30% of the shot, and again stays 0 until t
                // 0.3 and then runs to 1 by the end.
                double lift = Math.min(
                        1,
                        t / .3
                );
                double again = Math.max(
                        0,
                        (t - .3)
                                / .7
                );
                // In the first phase italo settles from y 182.07 to 182 and moves along z from
                // -5.1 to -8, facing 180. In the second it moves x from -26 to -20 and z on to -9,
                // facing -263.5 + 183 = -80.5.
                pose(
                        fight,
                        state,
                        "italo",
                        -26 + again * 6,
                        182.07
                                * (1 - lift)
                                + 182 * lift,
                        -5.1
                                - lift * 2.9
                                - again,
                        (float) (again == 0
                                ? 180
                                : -263.5
                                        + 183),
                        2
                );
                // The gardener walks x from -32 to -24 across the whole shot, facing -90.
                pose(
                        fight,
                        state,
                        "gardener",
                        -32 + t * 8,
                        182,
                        -10,
                        -90,
                        1
                );
            }
            // The quill traces a small circle of radius 0.045 around (3.7, 4.1) at 0.22 radians
            // per unit, about one turn every 29 units.
            case 13 -> pose(
                    fight,
                    state,
                    "quill",
                    3.7
                            + Math.sin(
                                    elapsed * .22
                            ) * .045,
                    183.25,
                    4.1
                            + Math.cos(
                                    elapsed * .22
                            ) * .045,
                    30,
                    0
            );
            case 14 -> {
                // The journal sinks by up to 0.6 and slides along z by up to 0.7, each growing
                // linearly until its cap at t 0.6 and t 0.7.
                pose(
                        fight,
                        state,
                        "journal",
                        5.5,
                        183
                                - Math.min(
                                        .6,
                                        t
                                ),
                        3.8 + Math.min(
                                .7,
                                t
                        ),
                        0,
                        0
                );
                // The journal is hidden after 72% of the shot and the map after 80%.
                invisible(
                        state,
                        "journal",
                        t > .72
                );
                invisible(
                        state,
                        "map",
                        t > .8
                );
                // Closes the chest at elapsed 108 of 120, on one call only.
                if (elapsed == duration - 12) {
                    chest(fight, 5, 182, 4, false);
                }
            }
            case 15 -> {
                // The boat and coat drift 2 along x, bob by ±0.04 and turn from yaw 0 to 8
                // together. The coat stays 0.6 ahead in x and 0.3 higher.
                pose(
                        fight,
                        state,
                        "boat",
                        t * 2,
                        180.85
                                + Math.sin(
                                        elapsed * .03
                                ) * .04,
                        16,
                        (float) (t
                                * 8),
                        0
                );
                pose(
                        fight,
                        state,
                        "coat",
                        .6 + t * 2,
                        181.15
                                + Math.sin(
                                        elapsed * .03
                                ) * .04,
                        16,
                        (float) (t
                                * 8),
                        0
                );
            }
            case 16 -> {
                for (int k = 0; k < 3; k++) {
                    // The lights rise only after t 0.63, by at most (1 - 0.63) * 2.4 = 0.888.
                    pose(
                            fight,
                            state,
                            "light" + k,
                            19 + k * 5,
                            210.15
                                    + Math.max(
                                            0,
                                            t
                                                    - .63
                                    ) * 2.4,
                            -7,
                            0,
                            0
                    );
                }
                // After t 0.72, each light hides in turn once t passes 0.86, 0.895 and 0.93. Every
                // 7 units a dot is sent at each light's x, whether or not that light is hidden
                // yet.
                if (t > .72) {
                    for (int k = 0; k < 3; k++) {
                        invisible(
                                state,
                                "light"
                                        + k,
                                t > .86
                                        + k
                                                * .035
                        );
                        if (elapsed
                                % 7
                                == 0) {
                            FinalBoss448.dot(
                                    fight.world,
                                    fight.x
                                            + 19
                                            + k
                                                    * 5,
                                    211.2,
                                    -7,
                                    true,
                                    5
                            );
                        }
                    }
                }
            }
            case 17 -> {
                // The target count grows with t and reaches the full RESTORE size at t = 1/1.12,
                // about 0.89. With 560 entries, t = 0.5 gives (int)(0.56 * 560) = 313.
                int restoreTo = (int) (Math.min(
                        1,
                        t * 1.12
                ) * EpilogueSets454.RESTORE
                        .size());
                // Only the range from the previous count to the new one is handed over, so each
                // entry is passed once, starting from the 0 that stage set.
                EpilogueSets454.restore(
                        fight,
                        state.restored,
                        restoreTo
                );
                state.restored = restoreTo;
                // Every 8 units, a dot whose z moves from -15 to 15 across the shot.
                if (elapsed % 8 == 0) {
                    FinalBoss448.dot(
                            fight.world,
                            fight.x + 25,
                            65,
                            -15 + t * 30,
                            true,
                            5
                    );
                }
            }
            case 18 -> {
                // aureliano's yaw sways from 0 up to 18 at mid-shot and back to 0 at the end.
                pose(
                        fight,
                        state,
                        "aureliano",
                        26,
                        64,
                        2,
                        (float) (Math.sin(
                                t * Math.PI
                        ) * 18),
                        5
                );
                // Fires every 12 units, just above aureliano.
                if (elapsed % 12 == 0) {
                    FinalBoss448.dot(
                            fight.world,
                            fight.x + 26,
                            66,
                            2,
                            true,
                            3
                    );
                }
            }
        }
        // Once the age reaches 3560, the owner's State is dropped before victory, so any later
        // epilogue for the same owner starts from a new State.
        if (fight.sceneAge >= END_TICKS) {
            close(fight);
            FinalBoss448.victory(fight);
        }
    }

    /**
     * Removes the owner's State; tick would create a fresh one on its next call.
     */
    public static void close(FinalBoss448.Fight fight) {
        STATES.remove(fight.owner);
    }
}
