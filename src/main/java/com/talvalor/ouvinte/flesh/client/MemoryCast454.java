/*
 * Builds small human memory figures out of model parts and then shows and animates them. Each
 * costume name gets a body node under the memories part and a hat node of the same name under
 * head. The head also holds a shared civilian face and a closed-eye set, and the props part holds
 * a row of hand props. props shows one entry of PROPS, and costumes maps its code onto COSTUMES
 * with an offset of ten. pose calls costumes first and then layers head and limb motion for one
 * numbered action, reading and writing one parts map whose path keys follow the node names build
 * gives.
 */
package com.talvalor.ouvinte.flesh.client;

import java.util.Map;
import java.util.Set;

/** Memorias como personagens pequenos e humanos. */
public final class MemoryCast454 {
    /**
     * Order matters: costumes picks an entry by code minus ten, so index 0, miner, is code 10 and
     * the last, cult, is code 27.
     */
    static final String[] COSTUMES = {"miner","baker","lamp","wood","scribe","italo","aureliano","pirate","dario","gardener","queen","knight","elias","tomas","aurea","mneme","liora","cult"};
    /**
     * Order is the code read by props, so code 3 shows pick, and any code outside 0 to 11 hides
     * every prop.
     */
    static final String[] PROPS = {"book","slime","cross","pick","quill","openbook","map","lamp","boat","coat","fragment","headphones"};

    /**
     * The second number passed to each box and beam is a texture slot, as the costume switch below
     * shows.
     */
    static void build(FleshModels.Part memories, FleshModels.Part head, FleshModels.Part props) {
        FleshModels.Part civilianFace = FinalModels448.node(head, "civilianFace", 0, 0, 0);
        // s runs over -1 and 1, so each shape is made once per side by choosing the left or right
        // x offset.
        for (int s : new int[]{-1, 1}) {
            FinalModels448.box(civilianFace, 1, s < 0 ? -3 : 1, -5.0, -4.25, 2, 1.5, 0.3);
            FinalModels448.box(civilianFace, 3, s < 0 ? -2.5 : 1.5, -4.9, -4.55, 0.8, 1.2, 0.2);
        }
        // Single centred pieces, not mirrored.
        FinalModels448.box(civilianFace, 5, -1, -1.8, -4.25, 2, 0.35, 0.3);
        FinalModels448.box(civilianFace, 6, -0.6, -4.0, -4.65, 1.2, 1.8, 0.7);

        FleshModels.Part closedEyes = FinalModels448.node(head, "closedEyes", 0, 0, 0);
        // Kept as its own node so that pose can swap it in for civilianFace during action 6.
        for (int s : new int[]{-1, 1}) FinalModels448.box(closedEyes, 5, s < 0 ? -3 : 1, -4.4, -4.3, 2, 0.4, 0.3);

        for (int index = 0; index < COSTUMES.length; index++) {
            String name = COSTUMES[index];
            FleshModels.Part costume = FinalModels448.node(memories, name, 0, 0, 0);
            // Body texture slot per costume. Names not listed, such as miner, knight or cult, fall
            // to slot 8.
            int texture = switch (name) {
                case "baker", "aureliano" -> 1;
                case "pirate" -> 11;
                case "scribe", "queen", "elias" -> 12;
                case "dario", "gardener", "wood", "italo" -> 10;
                case "mneme" -> 15;
                case "liora" -> 16;
                case "aurea" -> 7;
                default -> 8;
            };
            FinalModels448.box(costume, texture, -4.25, -24.1, -2.2, 8.5, 12.4, 4.4);
            // Long-robed costumes get a second, wider piece below the torso in the same slot, so
            // queen uses slot 12 for both.
            if (Set.of("scribe","queen","elias","cult","aurea","mneme","liora").contains(name))
                FinalModels448.box(costume, texture, -4.8, -13.0, -2.5, 9.6, 12.0, 5.0);
            // A front panel that is always in slot 1, whatever the body slot.
            if (Set.of("baker","wood","dario","gardener").contains(name))
                FinalModels448.box(costume, 1, -3.2, -21.0, -2.5, 6.4, 14.0, 0.4);
            if (name.equals("italo")) {
                FinalModels448.box(costume, 13, -4.4, -24.7, -2.6, 8.8, 2.1, 5.2);
                FinalModels448.box(costume, 13, 1.0, -23.0, -2.7, 2.0, 6.0, 0.4);
            }
            if (name.equals("aureliano")) {
                FinalModels448.box(costume, 5, -0.6, -24.3, -2.5, 1.2, 11.0, 0.4);
                // Three small marks stepped down the front at y -22, -19 and -16.
                for (int page = 0; page < 3; page++) FinalModels448.box(costume, 2, 1.0, -22 + page * 3.0, -2.5, 0.7, 0.7, 0.4);
            }

            // The hat shares the costume's name, so costumes toggles body and hat with one index.
            // Names with no branch below get an empty hat node.
            FleshModels.Part hat = FinalModels448.node(head, name, 0, 0, 0);
            if (name.equals("aureliano")) {
                FinalModels448.box(hat, 1, -4.5, -9.0, -4.4, 9, 1.4, 9);
                FinalModels448.box(hat, 1, -4.5, -8.0, -4.3, 1, 8.0, 8.8);
                FinalModels448.box(hat, 1, 3.5, -8.0, -4.3, 1, 8.0, 8.8);
                FinalModels448.box(hat, 1, -3.5, -8.0, 3.6, 7, 8, 1);
                FinalModels448.box(hat, 1, -3.4, -2.2, -4.7, 6.8, .8, .4);
                // These three pieces go on the body node, not the hat, even though they sit in the
                // hat branch.
                FinalModels448.box(costume, 1, -4, -12, -2.3, 8, 7, 4.6);
                FinalModels448.beam(costume, "strap", 5, -4, -24, -2.7, 4, -12, -2.7, .7);
                FinalModels448.box(costume, 5, 3.5, -14, .2, 3, 5, 3);
            }
            if (name.equals("miner")) { FinalModels448.box(hat, 2, -4.4, -8.6, -4.4, 8.8, 3.1, 8.8); FinalModels448.box(hat, 7, -1.3, -7.0, -4.8, 2.6, 1.8, .7); }
            if (name.equals("baker")) FinalModels448.box(hat, 1, -4.3, -11, -4.3, 8.6, 3.5, 8.6);
            if (name.equals("dario") || name.equals("gardener")) { FinalModels448.box(hat, 2, -6, -8.4, -6, 12, .8, 12); FinalModels448.box(hat, 5, -3.5, -11, -3.5, 7, 3, 7); }
            if (name.equals("pirate")) { FinalModels448.box(hat, 0, -6, -8.8, -5, 12, 1.2, 10); FinalModels448.box(hat, 0, -4.5, -12, -3, 9, 4, 6); FinalModels448.box(hat, 2, -3.5, -10.4, -3.2, 7, .6, .4); FinalModels448.box(hat, 0, 1, -5.0, -4.4, 2.8, 2, .5); FinalModels448.box(costume, 2, -4.4, -13.0, -2.4, 8.8, 1.4, 4.8); }
            // The three crown points sit at x -4, -1 and 2, from point * 3 - 1.
            if (name.equals("queen")) { FinalModels448.box(hat, 2, -4.4, -9.0, -4.4, 8.8, 2.0, 8.8); for (int point = -1; point <= 1; point++) FinalModels448.box(hat, 2, point * 3 - 1, -11, -4.4, 2, 2, 1); }
            // The spear and its tip hang off the knight's body node, so they show only with that
            // costume.
            if (name.equals("knight")) { FinalModels448.box(hat, 14, -4.6, -8.7, -4.6, 9.2, 9, 9.2); FinalModels448.box(hat, 0, -3.8, -4.9, -4.9, 7.6, 1.0, .4); FinalModels448.box(costume, 14, -5, -24, -3, 10, 12, 6); FinalModels448.beam(costume, "spear", 5, 8, -32, 0, 8, 0, 0, 1); FinalModels448.beam(costume, "tip", 14, 8, -38, 0, 8, -32, 0, 2); }
            if (name.equals("cult")) { FinalModels448.box(hat, 0, -4.7, -9.0, -4.7, 9.4, 10, 9.4); FinalModels448.box(hat, 3, -3.2, -6.0, -4.9, 6.4, 5, .5); }
            // Seven roots fan out. Root 0 runs from x -4 to -6 and root 6 from x 3.8 to 6, because
            // each step moves the start by 1.3 and the end by 2.
            if (name.equals("gardener")) { for (int root = 0; root < 7; root++) FinalModels448.beam(costume, "root" + root, 5, -4 + root * 1.3, -24, -3, -6 + root * 2.0, -5, -5, 1); FinalModels448.box(hat, 10, -4.5, -4.0, -4.6, 9, 3, .6); }
        }

        // Prop node names must match the PROPS entries, or props will not find them through its
        // prop/ keys.
        FleshModels.Part cross = FinalModels448.node(props, "cross", 0, -5, 0);
        FinalModels448.box(cross, 5, -.55, -5, -.45, 1.1, 9, .9); FinalModels448.box(cross, 5, -3, -2.7, -.45, 6, 1.1, .9);
        FleshModels.Part pick = FinalModels448.node(props, "pick", 0, 0, 0);
        FinalModels448.beam(pick, "handle", 5, 0, -8, 0, 0, 2, 0, 1); FinalModels448.beam(pick, "blade", 14, -4, -8, 0, 4, -8, 0, 1.3);
        FleshModels.Part quill = FinalModels448.node(props, "quill", 0, 0, 0, 0, 0, .5f);
        FinalModels448.beam(quill, "stem", 1, 0, -7, 0, 0, 0, 0, .3); FinalModels448.box(quill, 1, -1, -6, 0, 2, 5, .25);
        FleshModels.Part book = FinalModels448.node(props, "openbook", 0, 0, 0);
        FinalModels448.box(book, 5, -6, -.3, -4, 12, .3, 8);
        for (int side : new int[]{-1, 1}) {
            // The last argument, side * .12, has the opposite sign on the two pages, so the halves
            // mirror each other.
            FleshModels.Part page = FinalModels448.node(book, "page" + side, 0, -.5, 0, 0, 0, side * .12);
            FinalModels448.box(page, 1, side < 0 ? -5.7 : 0, -.3, -3.8, 5.7, .4, 7.6);
            // Four thin text lines per page, at z -2, -0.7, 0.6 and 1.9.
            for (int row = 0; row < 4; row++) FinalModels448.box(page, 8, side < 0 ? -4.8 : .7, -.55, -2 + row * 1.3, 3.5, .15, .15);
        }
        FleshModels.Part map = FinalModels448.node(props, "map", 0, 0, 0);
        FinalModels448.box(map, 1, -4, -.1, -5, 8, .2, 10); FinalModels448.box(map, 10, -1, -.25, -2, 3, .1, 4); FinalModels448.box(map, 11, -3, -.25, 1, 2, .1, 3);
        FleshModels.Part lamp = FinalModels448.node(props, "lamp", 0, 0, 0);
        FinalModels448.box(lamp, 8, -2, -6, -2, 4, 1, 4); FinalModels448.box(lamp, 7, -1.5, -5, -1.5, 3, 4, 3); FinalModels448.box(lamp, 8, -2, -1, -2, 4, 1, 4);
        FleshModels.Part boat = FinalModels448.node(props, "boat", 0, 0, 0);
        // A floor, side walls at x -11 and 9, end walls at z -18 and 16, a cross piece near the
        // middle and one oar.
        FinalModels448.box(boat, 5, -10, -2, -18, 20, 2, 36); for (int side : new int[]{-1, 1}) FinalModels448.box(boat, 5, side < 0 ? -11 : 9, -6, -18, 2, 4, 36); FinalModels448.box(boat, 5, -10, -6, -18, 20, 4, 2); FinalModels448.box(boat, 5, -10, -6, 16, 20, 4, 2); FinalModels448.box(boat, 5, -10, -5, -2, 20, 1, 4); FinalModels448.beam(boat, "oar", 5, 0, -6, 0, 18, -3, 13, 1);
        FleshModels.Part coat = FinalModels448.node(props, "coat", 0, 0, 0); FinalModels448.box(coat, 11, -4, -1, -5, 8, 1, 10); FinalModels448.box(coat, 11, -6, -.8, -4, 12, 1, 3);
        FinalModels448.box(FinalModels448.node(props, "fragment", 0, -3, 0, 0, .5, .3), 2, -1.7, -2, -.6, 3.4, 4, 1.2);
        FleshModels.Part headphones = FinalModels448.node(props, "headphones", 0, 0, 0); FinalModels448.box(headphones, 8, -3.5, -.8, -1, 7, .7, 2); FinalModels448.box(headphones, 0, -4, -.8, -2, 1.5, 1.2, 4); FinalModels448.box(headphones, 0, 2.5, -.8, -2, 1.5, 1.2, 4);
    }

    /**
     * At most one prop is shown: entry i is visible only when prop equals i, so prop 5 shows
     * openbook and hides the rest.
     */
    static void props(Map<String,Object> parts, int prop) {
        for (int i = 0; i < PROPS.length; i++) FinalModels448.put(parts.get("prop/" + PROPS[i]), "f_104207_|visible", prop == i);
    }

    static void costumes(Map<String,Object> parts, int costume) {
        // The face shows for any code from 9 up. Code 9 itself maps to index -1, so it shows the
        // face with no costume.
        FinalModels448.put(parts.get("memory/head/civilianFace"), "f_104207_|visible", costume >= 9);
        // Reset on every call, so only action 6 in pose turns the closed eyes on.
        FinalModels448.put(parts.get("memory/head/closedEyes"), "f_104207_|visible", false);
        // Costume 14 gives active 4, scribe. Codes below 10 or above 27 match no index and hide
        // all costumes.
        int active = costume - 10;
        for (int i = 0; i < COSTUMES.length; i++) {
            FinalModels448.put(parts.get("memory/" + COSTUMES[i]), "f_104207_|visible", i == active);
            FinalModels448.put(parts.get("memory/head/" + COSTUMES[i]), "f_104207_|visible", i == active);
        }
    }

    static void pose(Map<String,Object> parts, int costume, int action, float age) {
        // Visibility is reset first so that action 6 can change the face afterwards. Calling
        // costumes later would undo that change.
        costumes(parts, costume);
        FinalModels448.put(parts.get("memory/head/identity"), "f_104207_|visible", false);
        FinalModels448.put(parts.get("memory/infection"), "f_104207_|visible", false);
        // A slow idle nod of amplitude .025, applied whatever the action.
        FinalModels448.add(parts, "memory/head", "f_104203_|xRot", FinalModels448.sin(age * .035) * .025f);
        if (action == 1 || action == 2) for (int s : new int[]{-1, 1}) {
            // s flips sign per side, so the legs swing in opposite phase and each arm moves
            // against the leg on its side at 70 percent. Action 2 is faster (.48) and wider (.65)
            // than action 1 (.28 and .36).
            float stride = FinalModels448.sin(age * (action == 2 ? .48 : .28)) * s * (action == 2 ? .65f : .36f);
            FinalModels448.add(parts, "memory/leg" + s, "f_104203_|xRot", stride);
            FinalModels448.add(parts, "memory/arm" + s, "f_104203_|xRot", -stride * .7f);
        }
        if (action == 3) { FinalModels448.add(parts, "memory/head", "f_104203_|xRot", .38f); FinalModels448.add(parts, "memory/arm-1", "f_104203_|xRot", -1.15f + FinalModels448.sin(age * .23) * .05f); FinalModels448.add(parts, "memory/arm1", "f_104203_|xRot", -.95f); }
        // Both arms go forward, further for action 11 (-1.7) than for 4 or 9 (-1.1).
        if (action == 4 || action == 9 || action == 11) for (int s : new int[]{-1, 1}) FinalModels448.add(parts, "memory/arm" + s, "f_104203_|xRot", action == 11 ? -1.7f : -1.1f);
        // -s * 2.1 has the opposite sign on each side, so the arms turn in mirror image.
        if (action == 5) { for (int s : new int[]{-1, 1}) { FinalModels448.add(parts, "memory/arm" + s, "f_104205_|zRot", -s * 2.1f); FinalModels448.add(parts, "memory/arm" + s, "f_104203_|xRot", -.25f); } FinalModels448.add(parts, "memory/head", "f_104203_|xRot", -.15f); }
        // Puts -π/2, a quarter turn, straight into the root's xRot and swaps the open face for
        // closed eyes, with a small slow head roll.
        if (action == 6) { FinalModels448.put(parts.get("memory/head/civilianFace"), "f_104207_|visible", false); FinalModels448.put(parts.get("memory/head/closedEyes"), "f_104207_|visible", true); FinalModels448.put(parts.get("memory"), "f_104203_|xRot", -1.5707964f); FinalModels448.add(parts, "memory/arm-1", "f_104203_|xRot", -.3f); FinalModels448.add(parts, "memory/head", "f_104205_|zRot", FinalModels448.sin(age * .018) * .018f); }
        // Raises the whole figure by 7 and turns both legs by -1.35.
        if (action == 7) { FinalModels448.add(parts, "memory", "f_104201_|y", 7); for (int s : new int[]{-1, 1}) FinalModels448.add(parts, "memory/leg" + s, "f_104203_|xRot", -1.35f); FinalModels448.add(parts, "memory/head", "f_104203_|xRot", .6f); }
        // One arm goes high and tilted while the head turns side to side by up to .22.
        if (action == 8) { FinalModels448.add(parts, "memory/arm1", "f_104203_|xRot", -2.2f); FinalModels448.add(parts, "memory/arm1", "f_104205_|zRot", -.35f); FinalModels448.add(parts, "memory/head", "f_104204_|yRot", FinalModels448.sin(age * .03) * .22f); }
        if (action == 10) FinalModels448.add(parts, "memory/head", "f_104203_|xRot", .45f);
        // The arm swings between -2.05 and -0.95, centred on -1.5.
        if (action == 12) FinalModels448.add(parts, "memory/arm-1", "f_104203_|xRot", -1.5f + FinalModels448.sin(age * .22) * .55f);
    }
}
