package com.talvalor.ouvinte.flesh;

/**
 * What the Eye says in the final fight. Every value is a voice id into FinalLore448 (VOICES, TEXT
 * and DURATIONS). Director451 picks its shots by voice id, so scene 2 must keep 4, 6 and 8, and
 * scene 3 must keep 10, which also turns the boss to phase 3 when spoken.
 */
public final class Story451 {
    /**
     * Lines per scene, played in order by FinalBoss448.cinematicTick. Scene 1 is the arrival, 2
     * Julio's memory, 3 the reveal, 4 the resistance, 5 the defeat and 6 the memory trick; 0, 7, 8
     * and 9 have none (scene 7 is the silent epilogue).
     */
    static final int[][] SCENES = {
        {}, {0, 1, 2}, {3, 4, 5, 6, 7, 8}, {9, 10}, {13, 14}, {15, 16}, {12}, {}, {}, {}
    };

    /**
     * A fresh copy, so the fight can hold it while another fight reads its own. Unknown scenes
     * get no lines, never null.
     */
    static int[] script(FinalBoss448.Fight fight, int scene) {
        return scene >= 0 && scene < SCENES.length ? SCENES[scene].clone() : new int[0];
    }

    static boolean said(FinalBoss448.Fight fight, int voice) { return (fight.spoken & 1 << voice) != 0; }

    /**
     * Runs on every combat tick. Each combat line is said once per fight, only when no other line
     * is playing and at least 60 ticks into the current bout: 11 when the nightmare summons come,
     * 13 once phase 3 has started, and 14 at the last memory (10% HP). A line holds the tour and
     * the phase cutscenes until it ends, because they wait for voice < 0.
     */
    static void combat(FinalBoss448.Fight fight) {
        if (fight.voice >= 0 || fight.combat < 60 || fight.ended) return;
        int voice = fight.lastMemory && !said(fight, 14) ? 14
            : fight.phase == 3 && !said(fight, 13) ? 13
            : fight.nightmare && !said(fight, 11) ? 11 : -1;
        if (voice >= 0) FinalBoss448.speak(fight, voice);
    }

    private Story451() {}
}
