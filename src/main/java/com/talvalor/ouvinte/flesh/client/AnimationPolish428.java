/*
 * Adds small procedural offsets to the bones of a model that is already posed. after reads the
 * entity's state through reflective calls and picks an actor name plus action, phase and clock
 * values for the given role. It passes them to apply, which returns early for some actions,
 * normalizes its inputs, then dispatches by role to inline code or to the flesh, castle, ocean and
 * gait helpers. Bones are reached through a Pose, which resolves slash-separated child paths from
 * the model and writes the joint fields that field finds. Two static caches, shared by all calls,
 * keep the resolved bones and fields.
 */
package com.talvalor.ouvinte.flesh.client;

import com.talvalor.ouvinte.ListenerMotion;
import com.talvalor.ouvinte.flesh.NativeFlesh;
import com.talvalor.ouvinte.flesh.Reflect;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Layers small procedural offsets (fingers, tails, fins, gait) on top of the
 * pose a native model has already set up. Model parts and their joint fields
 * are resolved by reflection.
 */
public final class AnimationPolish428 {
    /**
     * Role selectors for after and apply. Each value picks one branch of their switch statements,
     * and any other value leaves the model untouched.
     */
    public static final int LISTENER = 0, FLESH = 1, CASTLE = 2, OCEAN = 3,
            CELESTIAL = 4, BURNED = 5, BLOOD = 6, ECHO = 7, RED = 8, MOTHER = 9;

    /**
     * Each entry lists alternative public field names separated by '|', which field tries in
     * order. The entries are indexed by the axis constants X through RZ, so their order must match
     * those constants.
     */
    private static final String[] JOINT_FIELDS = {
            "f_104200_|x", "f_104201_|y", "f_104202_|z", "f_104203_|xRot", "f_104204_|yRot", "f_104205_|zRot"
    };
    /**
     * Keyed by the part's class name concatenated with the raw JOINT_FIELDS entry, so each part
     * class resolves each axis once.
     */
    private static final Map<String, Field> FIELD_CACHE = new ConcurrentHashMap<>();
    /**
     * Resolved bone handles per pose path, weak-keyed by the model so disposed
     * models and their bone trees are not retained.
     */
    private static final Map<Object, Map<String, WeakReference<Object>>> PART_CACHE = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Axis indices into JOINT_FIELDS, used as the axis argument of Pose.add, set and blend.
     */
    private static final int X = 0, Y = 1, Z = 2, RX = 3, RY = 4, RZ = 5;
    private static final float PI = (float) Math.PI;

    /**
     * Gathers per-role state from the entity and forwards it to apply. It returns without touching
     * the model when either argument is null or when isAlive reports false. A failing isAlive call
     * falls back to TRUE, so entities without that method are still animated.
     */
    public static void after(Object model, Object entity, float phase, float motion, float ageTicks, float head,
            float head47x, int role) {
        if (model == null || entity == null || Boolean.FALSE.equals(optional(entity, "m_6084_|isAlive", Boolean.TRUE))) {
            return;
        }
        // The attack call receives fract(ageTicks) as its argument and falls back to 0 if the call
        // fails. phase56 defaults to 1 and action56 to 0 for roles that set neither.
        int phase56 = 1, action56 = 0; float visit56 = 0F; float attack = num(entity, "m_21324_|getAttackAnim", 0F, fract(ageTicks)); String actor = "";
        switch (role) {
            case LISTENER -> {
                // The listener is skipped in any of its special states, including a missing
                // terrorTicks47 or emergeTicks read as 0 and mode 3. Such states are left entirely
                // to the model's own pose.
                if (flag(entity, "frozen") || flag(entity, "banishing") || flag(entity, "crouching")
                        || flag(entity, "ceiling") || num(entity, "terrorTicks47", 0F) > 0F || num(entity, "emergeTicks", 0F) > 0F || num(entity, "mode", 0F) == 3F) return;
                // A true form that is still transforming is skipped until transformProgress
                // reaches 1. A failed read counts as finished.
                if (flag(entity, "trueForm") && num(entity, "transformProgress", 1F) < 1F) return;
                actor = flag(entity, "trueForm") ? "abomination" : "stalker"; action56 = (int) num(entity, "phase", 0F);
            }
            case FLESH -> {
                actor = FleshModels.kind(entity); action56 = (int) num(entity, "queenAction46", 0F);
                // Adding the fractional tick makes the clock advance smoothly between whole ticks.
                // For example, queenAge46 = 12 with ageTicks = 40.25 gives visit56 = 12.25.
                visit56 = num(entity, "queenAge46", 0F) + fract(ageTicks);
            }
            case CASTLE -> {
                actor = NativeFlesh.kind(entity); phase56 = (int) num(entity, "getCastlePhase56", 1F);
                action56 = (int) num(entity, "getCastleState56", 0F);
                visit56 = num(entity, "getCastleClock56", 0F) + fract(ageTicks);
            }
            case OCEAN -> {
                actor = NativeFlesh.kind(entity); action56 = (int) num(entity, "oceanState54", 0F);
                visit56 = num(entity, "oceanAge54", 0F) + fract(ageTicks);
            }
            case CELESTIAL -> actor = NativeFlesh.kind(entity);
            case BURNED -> actor = "burned";
            // The fallback is 28, so an entity without bloodAge55 still animates. Only a readable
            // age below 28 suppresses the polish.
            case BLOOD -> { if (num(entity, "bloodAge55", 28F) < 28F) return; actor = "echo"; }
            case ECHO -> actor = flag(entity, "deer") ? "deer" : flag(entity, "moth") ? "moth" : "wanderer";
            case MOTHER -> { action56 = (int) num(entity, "action", 0F); visit56 = num(entity, "actionAge", 0F) + fract(ageTicks); phase56 = (int) num(entity, "phase", 1F); }
            case RED -> {}
        }
        // Keeping the raw reads in after separate from the math in apply lets apply be called
        // directly with explicit values.
        apply(model, role, actor, phase56, action56, visit56, phase, motion, ageTicks, head, head47x, attack);
    }

    /**
     * Applies the offsets for one role. Most writes add to the current joint values, so the model
     * must already hold its pose for this frame when this is called. Exceptions from bone or field
     * lookup are not caught and propagate to the caller.
     */
    public static void apply(Object model, int role, String actor, int phase56, int action56, float visit56,
            float phase, float motion, float ageTicks, float head, float head47x, float attack) {
        // These role and action pairs get no polish at all, leaving the native pose untouched.
        if ((role == CASTLE && action56 == 8) || (role == OCEAN && action56 == 6)
                || (role == MOTHER && action56 >= 6) || (role == FLESH && actor.equals("queen")
                && (action56 == 5 || action56 == 6))) {
            return;
        }
        // weight is a smoothstep of motion clamped to [0,1]. For example, motion 0.5 gives 0.5,
        // and motion 0.25 gives 0.0625 × 2.5 = 0.15625.
        float t = safe(ageTicks); float phaseValue = safe(phase); float weight = smooth(unit(motion));
        // heavy is a single arch over the attack swing: it is 0 at attack 0 and 1, and peaks at 1
        // when attack is 0.5. tilt maps head47x to [-1,1] at 60 per unit, so 30 gives 0.5 and 90
        // clamps to 1.
        float attackAlpha = unit(attack); float heavy = (float) Math.sin(attackAlpha * Math.PI); float tilt = clamp(safe(head47x) / 60F, -1F, 1F);
        // A new Pose is made per call, but its bone cache is the shared per-model map, so paths
        // resolved earlier are reused.
        Pose pose = new Pose(model);
        switch (role) {
            case LISTENER -> {
                String core = actor + "/"; for (int side : new int[]{-1, 1}) {
                    String shoulder = side < 0 ? "right" : "left", arm = core + shoulder + "Arm/" + shoulder + "Forearm";
                    // The right side (side -1) is shifted by PI so the two arms drag in opposite
                    // phase.
                    float offset = side > 0 ? 0F : PI;
                    float dragging = sin(phaseValue - .9F + offset) * weight;
                    pose.add(arm, RY, -.045F * side * dragging);
                    // Each of the four hooks lags the previous one by 0.55 rad, so the curl
                    // ripples along the fingers. heavy adds up to 0.12 at the middle of an attack.
                    for (int i = 0; i < 4; i++) pose.add(arm + "/" + shoulder + "Finger" + i + "/" + shoulder + "Finger" + i + "Hook", RX,
                            .045F * sin(t * .045F - i * .55F + side) + .12F * heavy);
                    pose.add(core + "head/" + shoulder + "Cable", RZ, dragging * .025F);
                }
                pose.add(core + "head/jaw", RY, .018F * sin(t * .036F));
            }
            case FLESH -> flesh(pose, actor, action56, visit56, phaseValue, weight, t, tilt, heavy);
            case CASTLE -> castle(pose, actor, phase56, action56, visit56, phaseValue, weight, t, tilt, heavy);
            case OCEAN -> ocean(pose, actor, action56, phaseValue, weight, t, tilt);
            case CELESTIAL -> {
                if (actor.startsWith("guiding_")) { String core = actor + "/core"; for (int s : new int[]{-1, 1}) { pose.add(core + "/mantle" + s + "/ribbon", RX, .11F * sin(t * .032F - .7F + s * .4F)); pose.add(core + "/mantle" + s + "/hem", RZ, s * .035F * sin(t * .03F - 1F)); } pose.add(core + "/head", RX, .025F * sin(t * .021F)); }
                else if (actor.equals("sky_ray")) { String body = "sky_ray/body"; pose.add(body, RZ, -tilt * .12F); for (int s : new int[]{-1, 1}) { pose.add(body + "/wing" + s, RY, s * .06F * sin(t * .085F - .5F)); pose.add(body + "/wing" + s + "/tip/streamer", RZ, s * .08F * sin(t * .085F - 1.35F)); } pose.add(body + "/tail", RY, -tilt * .07F); }
                else if (actor.equals("creator_eye")) { pose.add("creator_eye/eye/orbit/inner", RY, .06F * sin(t * .007F)); pose.add("creator_eye/eye/iris/pupil", Y, .2F * sin(t * .029F)); }
                else if (actor.endsWith("_rift")) for (int i = 0; i < 6; i++) pose.add(actor + "/fleck" + i, RY, t * .015F + i * .3F);
            }
            case BURNED -> {
                // A snap of -0.16 applies while floorMod(t, 137) is 0 or 1, on top of the six-tick
                // pulse. For example, x = 1 gives -0.16 + 0.16 × 0.25 = -0.12, and x = 3 gives
                // +0.16 with no snap.
                pose.add("burned/head", RZ, (Math.floorMod((int) t, 137) < 2 ? -.16F : 0F) + .16F * pulse(t, 137F, 6F));
                pose.add("burned/body", RZ, .025F * sin(phaseValue * .68F - .6F) * weight);
                for (int side : new int[]{-1, 1}) { String pelvis = "burned/" + (side < 0 ? "right" : "left"); gait(pose, pelvis + "Leg", pelvis + "Leg/shin", pelvis + "Leg/shin/foot", phaseValue * .68F + (side < 0 ? PI : 0F), weight, 10F, 9.3F, 4.4F, 2.7F); for (int i = 0; i < 4; i++) { String f = pelvis + "Arm/forearm/finger" + i; pose.add(f, RX, .07F * sin(t * .045F - i * .45F + side) + heavy * .12F); pose.add(f + "/tip", RX, .06F * sin(t * .045F - i * .45F + side - .55F) + heavy * .2F); } }
            }
            // The right leg (side -1) gets no PI shift and the left leg does, so the two legs
            // alternate. The forearm term keeps only the positive half of the sine, so arms swing
            // forward only.
            case BLOOD -> { pose.add("echo/body", RZ, .04F * sin(phaseValue * .75F - .45F) * weight); pose.add("echo/body/neck", RY, -tilt * .05F * weight); for (int side : new int[]{-1, 1}) { String leg = "echo/leg" + side; gait(pose, leg, leg + "/shin", leg + "/shin/foot", phaseValue * .75F + (side == 1 ? PI : 0F), weight, 6.2F, 4.5F, 2.4F, 1.7F); String arm = "echo/body/arm" + side + "/forearm"; pose.add(arm, RX, Math.max(0F, sin(phaseValue * .75F - .7F + side)) * weight * .23F); for (int i = 0; i < 3; i++) pose.add(arm + "/hand/finger" + i + "/tip", RX, .08F * sin(t * .06F - i * .6F) + heavy * .15F); } }
            // Deer legs whose s × legSide is 1 share a phase, and the other pair is offset by PI,
            // which moves diagonal legs together. The ear pulses are staggered by 9 ticks per
            // side.
            case ECHO -> { if (actor.equals("deer")) { pose.add("deer", RZ, .025F * sin(phaseValue * .65F) * weight); for (int s : new int[]{-1, 1}) { pose.add("deer/head/ear" + s, RY, s * .1F * pulse(t + s * 9, 171F, 15F)); for (int legSide : new int[]{-1, 1}) pose.add("deer/leg" + s + "_" + legSide + "/shin", RX, .38F * Math.max(0F, sin(phaseValue * .65F + (s * legSide == 1 ? 0F : PI) - .3F)) * weight); } pose.add("deer/tail", RY, .09F * sin(t * .045F)); } else if (actor.equals("moth")) { pose.add("moth", RZ, -tilt * .16F); for (int s : new int[]{-1, 1}) { pose.add("moth/head/antenna" + s, RX, .08F * sin(t * .13F - s * .3F)); pose.add("moth/wing" + s, RY, s * .09F * sin(t * .65F - .8F)); } } else { for (int i = 0; i < 5; i++) pose.add("wanderer/hem" + i, RX, .045F * sin(t * .037F - i * .5F) + weight * .09F * sin(phaseValue * .6F - i * .25F)); for (int s : new int[]{-1, 1}) { pose.add("wanderer/arm" + s, RX, -s * .2F * sin(phaseValue * .6F) * weight); pose.add("wanderer/arm" + s + "/forearm", RY, s * .035F * sin(t * .029F)); for (int i = 0; i < 3; i++) pose.add("wanderer/arm" + s + "/forearm/finger" + i, RX, .06F * sin(t * .033F - i * .6F)); } } }
            // Each tip lags its digit by 0.65 rad, so the tip follows the knuckle's bend.
            case RED -> { for (String branch : new String[]{"left", "right"}) { String palm = "rootBody/body/" + branch + "Arm/" + branch + "Forearm/" + branch + "Palm"; for (int i = 0; i < 4; i++) { pose.add(palm + "/" + branch + "Digit" + i, RX, .04F * sin(t * .05F - i * .5F)); pose.add(palm + "/" + branch + "Digit" + i + "/" + branch + "Tip" + i, RX, .07F * sin(t * .05F - i * .5F - .65F)); } } pose.add("rootBody/body/backLobe", RX, .018F * sin(phaseValue * .65F - .9F) * weight); }
            // Any action above 0 adds an extra hook curl that eases in over 30 ticks of visit56.
            // For example, visit56 = 15 gives smooth(0.5) = 0.5, which adds 0.03.
            case MOTHER -> { for (int i = 0; i < 8; i++) pose.add("rootBody/root" + i + "/tip" + i, RX, .022F * sin(t * .043F - i * .72F)); for (String branch : new String[]{"left", "right"}) for (int i = 0; i < 3; i++) { String path = "rootBody/body/" + branch + "Arm/" + branch + "Forearm/" + branch + "Finger" + i; pose.add(path + "/hook", RX, .04F * sin(t * .035F - i * .6F) + (action56 > 0 ? .06F * smooth(visit56 / 30F) : 0F)); } pose.add("rootBody/body/crown/jaw", RY, .018F * sin(t * .027F)); }
            default -> {}
        }
    }

    /**
     * Per-actor polish for the FLESH role. Unknown actors fall through every branch and get
     * nothing.
     */
    private static void flesh(Pose pose, String actor, int action, float visit, float phase, float weight, float t, float tilt, float heavy) {
        if (actor.equals("worm") || actor.equals("eye_worm")) {
            // path grows by one segment per step, so segment i sits nested under all the earlier
            // segments. Only worm adds bristles, and those move only while walking.
            String path = actor; for (int i = 0; i < 8; i++) { path += "/segment" + i; pose.add(path, RZ, .018F * sin(t * .065F - i * .65F)); if (actor.equals("worm")) for (int s : new int[]{-1, 1}) pose.add(path + "/bristle" + s, RX, .15F * Math.max(0F, sin(phase * .75F - i * .65F)) * weight); }
            // The eyelids open apart once every 233 ticks, for an 11-tick blink.
            if (actor.equals("eye_worm")) { float blink = pulse(t, 233F, 11F); pose.add("eye_worm/segment0/upperLid", Y, 2.1F * blink); pose.add("eye_worm/segment0/lowerLid", Y, -1.7F * blink); }
        } else if (actor.equals("watcher")) {
            // Legs i and i+3 share a 2.0944-rad (one third of a turn) step offset but are half a
            // cycle apart. Only the positive half of the sine curls the claws.
            for (int i = 0; i < 6; i++) { float swing = phase * .72F + (i % 3) * 2.0944F + (i < 3 ? 0F : PI); for (int c = 0; c < 2; c++) pose.add("watcher/leg" + i + "/knee/claw" + c, RX, -.26F * Math.max(0F, sin(swing)) * weight); }
            for (int i = 0; i < 3; i++) pose.add("watcher/eye/tendril" + i + "/tip", RZ, .14F * sin(t * .1F + i - .65F));
        } else if (actor.equals("lung")) { for (int i = 0; i < 3; i++) pose.add("lung/organ/pipe" + i, RX, .07F * sin(t * .12F + i - .55F)); pose.add("lung/organ/throat", RX, .035F * sin(t * .16F - .6F)); }
        else if (actor.equals("queen")) { pose.add("queen/thorax", RY, -tilt * .035F * weight); for (int s : new int[]{-1, 1}) { pose.add("queen/thorax/neck/head/taster" + s, RZ, .06F * s * sin(t * .08F - .7F)); for (int i = 0; i < 5; i++) pose.add("queen/limb" + s + "_" + i + "/claw", RX, .25F * Math.max(0F, sin(phase * .68F + i * .8F + (s < 0 ? PI : 0F))) * weight); } }
        else if (actor.equals("aureliano")) { pose.add("aureliano/body/leftArm/forearm/lantern", RX, -.11F * sin(phase * .65F - .65F) * weight); for (int s : new int[]{-1, 1}) { pose.add("aureliano/body/coatTail" + s, RY, .04F * s * sin(t * .035F - .5F)); pose.add("aureliano/body/mantle" + s, RX, .035F * sin(phase * .65F - s * .5F) * weight); } }
        else if (actor.equals("plant")) { float bloom = action == 2 ? (float) Math.exp(-Math.max(0F, visit) * .16D) * sin(visit * .5F) : 0F; for (int i = 0; i < 5; i++) pose.add("plant/leaf" + i, RX, .045F * sin(t * .045F - i * .6F) + bloom * .07F); pose.add("plant/stem/bud/calyx", RX, .04F * sin(t * .045F - .7F)); }
        else if (actor.equals("vine")) { String path = "vine"; for (int i = 0; i < 7; i++) { path += "/segment" + i; pose.add(path, RY, .035F * sin(t * .055F - i * .6F)); } }
        else if (actor.equals("repeater") && action >= 2) { for (int s : new int[]{-1, 1}) for (int i = 0; i < 3; i++) pose.add("repeater/throat/limb" + s + "_" + i + "/elbow", RX, .17F * Math.max(0F, sin(phase * .9F + i * 1.7F + s - .6F)) * weight); }
    }

    /**
     * Per-actor polish for the CASTLE role. Here p is the walk phase and w the motion weight,
     * while phase is the castle phase read in after.
     */
    private static void castle(Pose pose, String actor, int phase, int action, float visit, float p, float w, float t, float tilt, float heavy) {
        String body = actor + "/body";
        if (actor.equals("ghost_knight56")) {
            for (int i = 0; i < 5; i++) pose.add(body + "/cloak/strip" + i, RY, .035F * sin(t * .055F - i * .6F) + tilt * w * .035F);
            // Shin lift applies only in castle phase 1 while idle (action 0).
            if (phase == 1 && action == 0) for (int side : new int[]{-1, 1}) pose.add(actor + "/leg" + side + "/shin", RX, .3F * Math.max(0F, sin(p * .65F + (side > 0 ? PI : 0F))) * w);
            if (action == 0) pose.add(body + "/arm-1/fore", RY, .025F * sin(p * .65F - .9F) * w);
        } else if (actor.equals("ossuary_dragon419")) {
            // By operator precedence, tricky is action < 4 || (action > 7 && action < 10). Action
            // 9 has already returned, so tricky holds for actions 1, 2, 3 and 8.
            if (action == 0 || action == 9) return; String torso = actor + "/torso"; boolean tricky = action < 4 || action > 7 && action < 10;
            for (int side : new int[]{-1, 1}) { for (int i = 0; i < 4; i++) pose.add(torso + "/wing" + side + "/elbow/hand/finger" + i, RY, side * (tricky ? .05F : .018F) * sin(t * .12F - .9F - i * .22F)); pose.add(torso + "/foreleg" + side + "/shin/foot", RX, (tricky ? .06F : 0F) * sin(t * .12F - 1F)); }
            if (action == 1 || action == 2) pose.add(torso + "/neck/bend/skull", RY, .09F * tilt);
        } else if (actor.equals("chest_mimic56")) {
            // A mimic in action 0 gets no polish.
            if (action == 0) return; pose.add(body + "/mouth/tongue/tip", RX, .15F * sin(t * .21F - .7F));
            for (int side : new int[]{-1, 1}) for (int i = 0; i < 3; i++) pose.add(body + "/arm" + side + "/fore/claw" + i + "/hook", RZ, side * (.08F * sin(t * .09F - i * .5F) + heavy * .2F));
        } else if (actor.equals("castle_ghost56")) {
            pose.add(body + "/neck", RY, .025F * sin(t * .031F - .4F)); for (int s : new int[]{-1, 1}) pose.add(body + "/lapel" + s, RX, .045F * sin(t * .055F - s * .5F));
        } else if (actor.equals("oath_crystal56")) {
            pose.add(actor + "/cage/core", RX, .045F * sin(t * .037F)); pose.add(actor + "/cage/core", RZ, .03F * sin(t * .029F - .5F));
        } else if (actor.equals("hollow_guard419") || actor.equals("cursed_scribe419") || actor.equals("royal_crawler419")) {
            // These actors use set rather than add, so leg and arm RX replace the model's own
            // values instead of layering on them. The scribe's arms are held at a fixed -0.6.
            for (int side : new int[]{-1, 1}) { float leg = sin(p * .65F + (side > 0 ? PI : 0F)) * w; pose.set(actor + "/leg" + side, RX, leg * .45F); pose.set(body + "/arm" + side, RX, actor.equals("cursed_scribe419") ? -.6F : -leg * .5F - heavy * .65F); }
            if (actor.equals("cursed_scribe419")) pose.add(body + "/book", RZ, .03F * sin(t * .04F));
        }
    }

    /**
     * Per-actor polish for the OCEAN role. For swimmers, action 2 doubles the wave rate and action
     * 1 slows it to 0.55.
     */
    private static void ocean(Pose pose, String actor, int action, float p, float w, float t, float tilt) {
        String body = actor + "/body"; boolean aquatic = actor.equals("leviath") || actor.equals("mosasaurus") || actor.equals("megalodon");
        // Fins or flippers hang off segment 0 and off segment 3 (leviath) or 2 (the others). The
        // tail attaches after the last segment of the chain that was built.
        if (aquatic) { pose.add(body, RZ, -tilt * .08F); int count = actor.equals("leviath") ? 8 : actor.equals("megalodon") ? 5 : 6; String path = body; float speed = t * (actor.equals("leviath") ? .045F : actor.equals("megalodon") ? .055F : .046F) * (action == 2 ? 2F : action == 1 ? .55F : 1F); for (int i = 0; i < count; i++) { path += "/segment" + i; if (i == 0 || i == (actor.equals("leviath") ? 3 : 2)) for (int s : new int[]{-1, 1}) pose.add(path + (actor.equals("leviath") ? "/fin" : "/flipper") + s, RX, .055F * sin(speed - i * .65F - .8F) + tilt * s * .025F); } pose.add(path + "/tail", RZ, .04F * sin(speed - 4.1F)); }
        else if (actor.equals("abyssal_ray")) { pose.add(body, RZ, -tilt * .12F); for (int s : new int[]{-1, 1}) pose.add(body + "/wing" + s + "/tip", RY, s * .08F * sin(t * .08F - 1.1F)); }
        else if (actor.equals("ocean_worm")) for (int i = 0; i < 6; i++) pose.add(body + "/head/oral" + i, RZ, .08F * sin(t * .12F + i - .6F));
        else if (actor.equals("distant_titan")) { String path = body; for (int i = 0; i < 10; i++) { path += "/segment" + i; if (i == 3 || i == 6) for (int s : new int[]{-1, 1}) pose.add(path + "/fin" + s, RX, .035F * sin(t * .012F - i * .38F - .5F)); } for (int s : new int[]{-1, 1}) pose.add(path + "/tail" + s, RY, .045F * s * sin(t * .012F - 4.2F)); }
    }

    /**
     * Drives a three-bone leg from a step cycle. Reach and lift scale with the weight w, and
     * negligible weights skip the work entirely. The hip's target height is 98.5% of the leg's
     * full length minus the current lift.
     */
    private static void gait(Pose pose, String upperPath, String lowerPath, String footPath, float cycle, float w, float thigh, float calf, float reach, float lift) {
        if (w < .0001F) return; ListenerMotion.Step step = ListenerMotion.step(cycle, reach * w, lift * w);
        ListenerMotion.Limb leg = ListenerMotion.solve((thigh + calf) * .985D - step.lift(), step.z(), thigh, calf, false);
        // The foot's target is the negated sum of the upper and lower angles. Each target is
        // blended toward by w, so at w = 1 the three RX values sum to zero.
        pose.blend(upperPath, RX, (float) leg.upper(), w); pose.blend(lowerPath, RX, (float) leg.lower(), w); pose.blend(footPath, RX, (float) (-leg.upper() - leg.lower()), w);
    }

    private static float safe(float v) { return Float.isFinite(v) ? v : 0F; }
    private static float clamp(float v, float min, float max) { return Math.max(min, Math.min(max, v)); }
    private static float unit(float v) { return clamp(safe(v), 0F, 1F); }
    private static float smooth(float v) { v = unit(v); return v * v * (3F - 2F * v); }
    private static float sin(float v) { return (float) Math.sin(safe(v)); }
    private static float fract(float v) { v = safe(v); return v - (float) Math.floor(v); }
    /**
     * Wraps t into [0, period) even when t is negative, then returns a sin² bump over the first
     * duration ticks. For example, pulse(140, 137, 6) gives x = 3 and a value of 1.
     */
    private static float pulse(float t, float period, float duration) { float x = (t % period + period) % period; return x < duration ? (float) Math.pow(Math.sin(x / duration * Math.PI), 2D) : 0F; }
    /**
     * Only IllegalStateException from Reflect.call is turned into the fallback. Any other
     * exception propagates.
     */
    private static Object optional(Object target, String name, Object fallback, Object... args) { try { return Reflect.call(target, name, args); } catch (IllegalStateException ignored) { return fallback; } }
    /**
     * A non-Number result yields the fallback, and a non-finite number yields 0.
     */
    private static float num(Object target, String name, float fallback, Object... args) { Object value = optional(target, name, fallback, args); return value instanceof Number value2 ? safe(value2.floatValue()) : fallback; }
    private static boolean flag(Object target, String name) { return Boolean.TRUE.equals(optional(target, name, Boolean.FALSE)); }

    /** Looks up a joint field by its obfuscated or mapped name, cached per part class. */
    private static Field field(Object part, int axis) {
        // Tries each alternative with getClass().getField. If none matches, the thrown
        // IllegalStateException leaves nothing cached, so the lookup is retried on the next call.
        return FIELD_CACHE.computeIfAbsent(part.getClass().getName() + JOINT_FIELDS[axis], ignored -> {
            for (String spec : JOINT_FIELDS[axis].split("\\|")) {
                try { return part.getClass().getField(spec); } catch (NoSuchFieldException ignoredChoice) {}
            } throw new IllegalStateException("Animation joint field " + JOINT_FIELDS[axis]);
        });
    }

    /**
     * Writes offsets onto one model's bones. The root model is kept strongly for the life of the
     * Pose, while child parts are held only through the shared weak-referenced path cache.
     */
    private static final class Pose {
        final Object root; final Map<String, WeakReference<Object>> cache;
        Pose(Object root) { this.root = root; cache = PART_CACHE.computeIfAbsent(root, ignored -> new HashMap<>()); }
        /**
         * Returns the cached bone for the full path if it is still alive. Otherwise it walks the
         * path one name at a time, reusing any cached prefix and calling getChild for missing
         * ones, and caches every prefix it resolves.
         */
        Object at(String path) {
            WeakReference<Object> cached = cache.get(path);
            if (cached != null && cached.get() != null) return cached.get();
            Object cursor = root; String cumulative = "";
            for (String name : path.split("/")) {
                cumulative = cumulative.isEmpty() ? name : cumulative + "/" + name;
                WeakReference<Object> step = cache.get(cumulative); Object next = step == null ? null : step.get();
                if (next == null) { next = Reflect.call(cursor, "m_171324_|getChild", name); cache.put(cumulative, new WeakReference<>(next)); }
                cursor = next;
            }
            return cursor;
        }
        /**
         * Adds to the joint's current value, with a non-finite amount treated as 0. Access
         * failures are rethrown as IllegalStateException.
         */
        void add(String path, int axis, float amount) { try { Object part = at(path); Field f = field(part, axis); f.setFloat(part, f.getFloat(part) + safe(amount)); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
        /**
         * Overwrites the joint value, discarding whatever the model set.
         */
        void set(String path, int axis, float value) { try { Object part = at(path); field(part, axis).setFloat(part, safe(value)); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
        /**
         * Linear interpolation: weight 0 keeps the old value and weight 1 writes value. For
         * example, old 0.2, value 1 and weight 0.5 give 0.6.
         */
        void blend(String path, int axis, float value, float weight) { try { Object part = at(path); Field f = field(part, axis); float old = f.getFloat(part); f.setFloat(part, old + (safe(value) - old) * weight); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }
    }
    /**
     * Prevents instantiation, since all members are static.
     */
    private AnimationPolish428() {}
}
