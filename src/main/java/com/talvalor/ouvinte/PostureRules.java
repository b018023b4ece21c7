/*
 * Pure functions with no shared state. step() turns per-tick clearance and movement flags into a
 * new crawl state, delaying each switch by a tick count. approach() eases a float toward a target
 * by a capped step, and smooth() maps a clamped value onto an S-shaped curve.
 */
package com.talvalor.ouvinte;

/** Hysteresis rules for switching between standing and crawling posture. */
public final class PostureRules {
    public record State(boolean crawling, int blockedTicks, int clearTicks) {}

    public static State step(State previous, boolean standingHere, boolean standingAhead,
                             boolean crawlingHere, boolean crawlingAhead, boolean moving) {
        boolean lowPassage = moving && !standingAhead && crawlingAhead;
        if (previous.crawling()) {
            // While crawling, the posture returns to standing only after 10 consecutive ticks that
            // are clear and not in a low passage; any other tick resets the count, so 9 clear
            // ticks followed by a low passage go back to 0.
            int clear = standingHere && !lowPassage ? previous.clearTicks() + 1 : 0;
            return new State(clear < 10, 0, Math.min(clear, 10));
        }

        // While standing, crawling starts at once when only crawling fits here, or after 4
        // consecutive moving ticks with a low passage ahead.
        if (!standingHere && crawlingHere) return new State(true, 0, 0);
        int blocked = lowPassage ? Math.min(4, previous.blockedTicks() + 1) : 0;
        return new State(blocked >= 4, blocked, 0);
    }

    public static float approach(float previous, float target, float maximumStep) {
        // Moves at most maximumStep toward target; for example, from 0 toward 1 with step 0.25
        // gives 0.25.
        return previous + Math.max(-maximumStep, Math.min(maximumStep, target - previous));
    }

    public static float smooth(float value) {
        // Clamps the value to 0..1, then applies 3t² − 2t³; 0.5 gives 0.5 and 0.25 gives 0.15625.
        float t = Math.max(0.0F, Math.min(1.0F, value));
        return t * t * (3.0F - 2.0F * t);
    }

    private PostureRules() {}
}
