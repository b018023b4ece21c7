/*
 * Builds the castle creature shapes and poses their joints through reflection. extend grows three
 * humanoid units under the given root, each with a body, head, two arms and two legs, and adds
 * details by unit type. Parts are looked up by name, so those steps must run after the parts they
 * touch are created. animate receives joints keyed as the id, a slash, then the part path (for
 * example "royal_crawler419/body/arm1"), swings limbs with sine waves over time, and passes the
 * dragon id on to DragonShape420.
 */
package com.talvalor.ouvinte.flesh.client;

import java.util.Map;

public final class CastleVisual419 {
    /**
     * Splits a box into pieces no larger than 24 on each axis, all sharing one texture cell. Index
     * 9 gives cell u 132, v 260 (column 9 % 4 = 1, row 9 / 4 = 2). A size of 43 becomes pieces of
     * 24 and 19. A size of zero or less adds nothing, and the part is returned for chaining.
     */
    static FleshModels.Part box(FleshModels.Part part, int index, float x, float y, float z, float sizeX, float sizeY, float sizeZ) {
        for (float dx = 0; dx < sizeX; dx += 24)
            for (float dy = 0; dy < sizeY; dy += 24)
                for (float dz = 0; dz < sizeZ; dz += 24)
                    part.box(4 + index % 4 * 128, 4 + index / 4 * 128, x + dx, y + dy, z + dz, Math.min(24, sizeX - dx), Math.min(24, sizeY - dy), Math.min(24, sizeZ - dz));
        return part;
    }

    static FleshModels.Part child(FleshModels.Part part, String name) {
        // Returns the first child with an exactly matching name and throws if there is none.
        return part.children.stream().filter(child -> child.name.equals(name)).findFirst().orElseThrow();
    }

    public static void extend(FleshModels.Part root) {
        KnightDeath425.build(child(root, "ghost_knight56"));
        for (String name : new String[]{"hollow_guard419", "cursed_scribe419", "royal_crawler419"}) {
            var unit = root.child(name, 0, 24, 0);
            // The crawler's body sits higher, at -8 instead of -24, and its legs below use -5
            // instead of -12, to match its tilted pose in animate.
            var body = unit.child("body", 0, name.equals("royal_crawler419") ? -8 : -24, 0);
            var hollow = name.startsWith("hollow");
            var royal = name.startsWith("royal");
            if (royal) {
                box(body, 9, -1.5f, -14, -1.5f, 3, 18, 3);
                for (int rib = 0; rib < 5; rib++) {
                    box(body, 9, -6, -13 + rib * 3, -4, 12, 1.2f, 1.5f);
                    box(body, 9, -6, -13 + rib * 3, -4, 1.2f, 1.2f, 8);
                    box(body, 9, 4.8f, -13 + rib * 3, -4, 1.2f, 1.2f, 8);
                }
            } else {
                // The royal crawler gets a spine and five rib rings in place of this solid torso.
                box(body, hollow ? 0 : 10, -6, -14, -4, 12, 18, 8);
            }
            var head = body.child("head", 0, -14, 0);
            box(head, hollow ? 0 : 9, -5, -9, -5, 10, 9, 10);
            box(head, 3, -4, -6, -5.2f, 8, 3, 0.5f);
            box(head, 4, -3, -5, -5.5f, 2, 1, 0.5f);
            box(head, 4, 1, -5, -5.5f, 2, 1, 0.5f);
            // Every unit except the hollow guard gets a mouth strip and four teeth.
            if (!hollow) {
                box(head, 3, -3, -2.5f, -5.3f, 6, 2, 0.5f);
                for (int tooth = 0; tooth < 4; tooth++)
                    box(head, 9, -3 + tooth * 1.6f, -2.6f, -5.6f, 0.8f, 1.2f, 0.7f);
            }
            if (hollow) {
                box(body, 1, -9, -15, -5, 18, 3, 10);
                box(body, 2, -6, 1, -4.4f, 12, 2, 8.8f);
                for (int scar = 0; scar < 3; scar++)
                    box(body, 10, -6 + scar * 4, 4, -3.5f, 3, 9 + scar * 2, 1);
                box(head, 2, -6, -10, -6, 12, 2, 12);
                box(head, 0, -1, -18, -1, 2, 9, 2);
                box(body, 2, -0.7f, -14, -4.5f, 1.4f, 17, 1);
            }
            // Only the cursed scribe reaches this block, which adds a hood, a robe and a book
            // child.
            if (!hollow && !royal) {
                box(head, 10, -6, -10, -5.5f, 12, 2, 11);
                box(head, 10, -6, -8, -5.5f, 2, 13, 11);
                box(head, 10, 4, -8, -5.5f, 2, 13, 11);
                box(head, 10, -6, -8, 4, 12, 13, 2);
                box(body, 10, -7, 0, -5, 14, 24, 10);
                var book = body.child("book", 0, 1, -9, 0.4f, 0, 0);
                box(book, 6, -9, -1, -6, 18, 2, 12);
                box(book, 9, -8, -1.5f, -5, 16, 1, 10);
            }
            for (int side : new int[]{-1, 1}) {
                var arm = body.child("arm" + side, side * 8, -11, 0);
                box(arm, hollow ? 0 : 9, -2, 0, -2, 4, royal ? 22 : 16, 4);
                box(unit.child("leg" + side, side * 4, royal ? -5 : -12, 0), hollow ? 0 : 9, -2, 0, -2, 4, 12, 4);
                if (royal) for (int claw = 0; claw < 3; claw++)
                    box(arm.child("finger" + claw, claw * 2 - 2, 20, 0), 9, -0.6f, 0, -0.6f, 1.2f, 8, 1.2f);
            }
            // These run after the side loop, because child() throws until "arm-1" and "arm1"
            // exist.
            if (hollow) {
                box(child(body, "arm-1"), 0, -0.7f, -15, -0.7f, 1.4f, 43, 1.4f);
                box(child(body, "arm-1"), 1, -2.3f, -25, -0.8f, 4.6f, 11, 1.6f);
                box(child(body, "arm1"), 0, -5, 4, -4, 10, 15, 2);
            }
        }
        DragonShape420.build(root);
    }

    // Tries each '|'-separated field name in turn and sets the first one found.
    static void set(Map<String, Object> joints, String name, String field, Object value) {
        var joint = joints.get(name);
        if (joint == null) return;
        for (var candidate : field.split("\\|")) try {
            joint.getClass().getField(candidate).set(joint, value);
            return;
        } catch (NoSuchFieldException ignored) {
        } catch (IllegalAccessException error) {
            throw new IllegalStateException(error);
        }
    }

    /**
     * Any axis other than "x" or "y" is treated as z.
     */
    static void rot(Map<String, Object> joints, String name, String axis, float value) {
        set(joints, name, axis.equals("x") ? "f_104203_|xRot" : axis.equals("y") ? "f_104204_|yRot" : "f_104205_|zRot", value);
    }

    static void visible(Map<String, Object> joints, String name, boolean value) {
        set(joints, name, "f_104207_|visible", value);
    }

    /**
     * Returns false for ids not ending in "419", so other code can handle them. Legs and arms use
     * opposite phase offsets per side, so at time 0 leg1 gets sin(1) * 0.45 ≈ 0.38. The scribe's
     * arms are held at a fixed -0.6 instead of swinging.
     */
    public static boolean animate(Map<String, Object> joints, String id, int mode, int phase, float time) {
        if (!id.endsWith("419")) return false;
        var pfx = id + "/";
        if (id.equals("ossuary_dragon419")) {
            DragonShape420.animate(joints, mode, phase, time);
            return true;
        }
        for (int side : new int[]{-1, 1}) {
            rot(joints, pfx + "leg" + side, "x", (float) Math.sin(time * 0.24 + side) * 0.45f);
            rot(joints, pfx + "body/arm" + side, "x", id.equals("cursed_scribe419") ? -0.6f : (float) Math.sin(time * 0.24 - side) * 0.5f);
        }
        if (id.equals("royal_crawler419")) rot(joints, pfx + "body", "x", 1.2f);
        return true;
    }

    public static float progress(int height, int start, int end) {
        // Maps height linearly onto 0 to 1 and clamps the result. With start 10 and end 20, height
        // 15 gives 0.5 and height 25 gives 1.
        return Math.max(0, Math.min(1, (height - start) / (float) (end - start)));
    }

    public static void death(Map<String, Object> joints, String id, int mode, int time) {
        KnightDeath425.animate(joints, id, mode, time);
    }

    private CastleVisual419() {
    }
}
