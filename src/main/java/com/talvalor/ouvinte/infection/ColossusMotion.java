/*
 * Computes a nine-value pose for one named model part from a time value, an action code with its
 * elapsed time, and a mating flag, keeping no state between calls. Slots 0 to 5 start at zero and
 * slots 6 to 8 at one, and each matching name test overwrites particular slots. Names are matched
 * by equality, prefix, suffix or substring, so one name can hit several branches.
 */
package com.talvalor.ouvinte.infection;

/** Pure pose calculation for the colossus animation. */
public final class ColossusMotion {
    private ColossusMotion() {}

    public static float[] pose(String part, float time, int layer, int action, float actionTime, boolean mating) {
        float[] p = {0, 0, 0, 0, 0, 0, 1, 1, 1};
        float breath = (float) Math.sin(time * 0.055D);
        float pulse = (float) Math.sin(time * 0.140D);
        // windup rises linearly from 0 to 1 over the first 45 units of actionTime (22.5 gives 0.5)
        // and then stays at 1; blow is a bell curve that is 1 at actionTime 52 and about 0.37 at
        // 43 or 61. Action 0 zeroes both.
        float windup = (action == 0 ? 0 : Math.min(1.0F, actionTime / 45.0F));
        float blow = action == 0 ? 0 : (float) Math.exp(-Math.pow((actionTime - 52.0F) / 9.0F, 2.0D));

        if (part.equals("body")) {
            p[1] = breath * 0.8F;
            p[3] = breath * 0.012F + blow * 0.06F;
            p[6] = 1 + breath * 0.018F;
            p[8] = 1 + breath * 0.025F;
        }
        if (part.equals("heart")) {
            // Raising the positive half of the sine to the fourth power gives short beats: the
            // scale peaks at 1.16 and sits at exactly 1 for half of each cycle.
            float thump = 1 + (float) Math.pow(Math.max(0, Math.sin(time * 0.24D)), 4) * 0.16F;
            p[6] = thump; p[7] = thump; p[8] = thump + (mating ? 0.50F : 0);
            p[2] = mating ? -8.0F : 0;
        }
        if (part.equals("crown")) {
            p[3] = breath * 0.025F - windup * 0.16F + blow * 0.23F;
            p[5] = (float) Math.sin(time * 0.022D) * 0.04F;
        }
        if (part.equals("jaw"))
            p[3] = 0.08F + Math.max(0, pulse) * 0.07F + windup * 0.70F;
        if (part.endsWith("Mouth")) {
            p[6] = 1 + pulse * 0.04F; p[7] = 1 + windup * 0.12F;
        }
        // Matching is case-sensitive, so leftForearm ends with Forearm but not with Arm; names
        // starting with left mirror the sway, and every other arm name sways the other way.
        if (part.endsWith("Arm")) {
            float side = part.startsWith("left") ? -1 : 1;
            p[3] = breath * 0.035F - windup * 0.35F;
            p[5] = side * (pulse * 0.035F + windup * 0.17F);
            if (action == 3) p[4] = side * windup * 0.60F - blow * 0.80F;
        }
        if (part.endsWith("Forearm")) p[3] = pulse * 0.05F + windup * 0.20F - blow * 0.45F;
        // hashCode % 5 can be negative, so the phase offset ranges from -4 to 4 and differs
        // between finger names.
        if (part.contains("Finger")) p[3] = (float) Math.sin(time * 0.09D + part.hashCode() % 5) * 0.12F + windup * 0.15F;
        // charAt(3) needs at least four characters, so a bare tip or sac name would throw; the
        // character's code shifts the phase per part.
        if (part.startsWith("tip")) {
            p[3] = (float) Math.sin(time * 0.07D + part.charAt(3)) * 0.08F + blow * 0.22F;
            p[4] = (float) Math.cos(time * 0.031D + part.charAt(3)) * 0.08F;
        }
        if (part.startsWith("sac")) {
            float fill = 1 + (float) Math.sin(time * 0.110D + part.charAt(3)) * 0.06F;
            p[6] = fill; p[7] = 1 + pulse * 0.025F;
        }
        return p;
    }
}
