/*
 * Rebuilds the box geometry of an existing part tree for two boss shapes, red and mother. Each
 * entry point first clears every box with empty(), then finds named parts by slash-separated path
 * with at() and fills them through lobe, bone and arc, all of which end in box(), which splits
 * large sizes into tiles. The part tree and its names must already exist, because at() throws when
 * a segment is missing, while bone() adds a new child part for each bone.
 */
package com.talvalor.ouvinte.flesh.client;

public final class FleshBossShape425 {

    /**
     * Static helpers only, so no instances are made.
     */
    private FleshBossShape425() {
    }

    /**
     * Follows the path one segment at a time and takes the first child whose name matches, so
     * "neck/head" finds child neck and then its child head. A missing segment makes orElseThrow
     * throw NoSuchElementException.
     */
    private static FleshModels.Part at(FleshModels.Part part, String path) {
        FleshModels.Part current = part;
        String[] parts = path.split("/");
        int length = parts.length;
        int i = 0;
        while (i < length) {
            String name = parts[i];
            current = current.children.stream()
                .filter(child -> child.name.equals(name))
                .findFirst()
                .orElseThrow();
            i++;
        }
        return current;
    }

    /**
     * Clears boxes at every depth but keeps the children themselves, so the named parts that at()
     * looks up afterwards are still there.
     */
    private static void empty(FleshModels.Part part) {
        part.boxes.clear();
        for (FleshModels.Part child : part.children) {
            FleshBossShape425.empty(child);
        }
    }

    // Splits the box into tiles of at most 20 x 40 x 20
    private static void box(FleshModels.Part part, int kind, float x, float y, float z, float width, float height, float depth) {
        // Kinds 0, 1 and 2 map to fixed material values and any other kind maps to the last one;
        // the 7 passed beside it is the same for every tile.
        int material = kind == 0 ? 132 : (kind == 1 ? 390 : (kind == 2 ? 275 : 10));
        // Example: a width of 45 gives tiles at x offsets 0, 20 and 40 with widths 20, 20 and 5. A
        // zero or negative size adds no box at all.
        float ox = 0.0f;
        while (ox < width) {
            float oy = 0.0f;
            while (oy < height) {
                float oz = 0.0f;
                while (oz < depth) {
                    part.box(material, 7, x + ox, y + oy, z + oz, Math.min(20.0f, width - ox), Math.min(40.0f, height - oy), Math.min(20.0f, depth - oz));
                    oz += 20.0f;
                }
                oy += 40.0f;
            }
            ox += 20.0f;
        }
    }

    // Stacks five slices whose width and depth follow a rounded profile
    private static void lobe(FleshModels.Part part, int kind, float x, float y, float z, float width, float height, float depth) {
        int i = 0;
        while (i < 5) {
            // For i = 0..4, t runs -0.8, -0.4, 0, 0.4, 0.8, so scale is about 0.76, 0.95, 1.0,
            // 0.95, 0.76 and the middle slice gets the full width and depth.
            float t = ((float)i + 0.5f) / 2.5f - 1.0f;
            float scale = 0.4f + 0.6f * (float)Math.sqrt(1.0 - Math.pow(t, 2.0));
            // Slices are centred on x and z and stacked upward from y - height/2; the extra 0.05
            // on each slice height makes neighbouring slices overlap slightly.
            FleshBossShape425.box(part, kind, x - width * scale / 2.0f, y - height / 2.0f + (float)i * height / 5.0f, z - depth * scale / 2.0f, width * scale, height / 5.0f + 0.05f, depth * scale);
            ++i;
        }
    }

    /**
     * Adds a child part at the start point, turned by acos(dy/length) and atan2(dx, dz), with one
     * box running along its local y axis for the full length. For the hook from (0,0,0) to
     * (0,3.7,-1.2), the length is about 3.89, the first angle about 0.31 and the second pi.
     */
    private static void bone(FleshModels.Part part, String name, int kind, float x1, float y1, float z1, float x2, float y2, float z2, float thickness) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        float dz = z2 - z1;
        float length = (float)Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Coincident endpoints would divide by zero in dy/length, so such a bone is skipped and no
        // child is made.
        if (length < 0.001) {
            return;
        }
        FleshModels.Part bone = part.child(name, x1, y1, z1, (float)Math.acos(dy / length), (float)Math.atan2(dx, dz), 0.0f);
        // The square cross-section is centred on the bone axis.
        FleshBossShape425.box(bone, kind, -thickness / 2.0f, 0.0f, -thickness / 2.0f, thickness, length, thickness);
    }

    /**
     * Builds two joined bones with the suffixes A and B; the second starts where the first ends
     * and is 0.8 times as thick.
     */
    private static void arc(FleshModels.Part part, String name, int kind, float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3, float thickness) {
        FleshBossShape425.bone(part, name + "A", kind, x1, y1, z1, x2, y2, z2, thickness);
        FleshBossShape425.bone(part, name + "B", kind, x2, y2, z2, x3, y3, z3, thickness * 0.8f);
    }

    /**
     * Rebuilds the smaller humanoid shape; the tree must contain rootBody/body with neck/head and
     * the side-named limb parts looked up below.
     */
    public static void red(FleshModels.Part svc) {
        FleshBossShape425.empty(svc);
        FleshModels.Part root = FleshBossShape425.at(svc, "rootBody");
        FleshModels.Part torso = FleshBossShape425.at(root, "body");
        FleshModels.Part head = FleshBossShape425.at(torso, "neck/head");
        FleshBossShape425.lobe(torso, 0, 0.0f, -7.0f, 2.0f, 15.0f, 12.0f, 8.0f);
        FleshBossShape425.box(torso, 2, -4.0f, -4.0f, 1.0f, 8.0f, 13.0f, 2.0f);
        FleshBossShape425.bone(torso, "backCord425", 0, 0.0f, -11.0f, 4.0f, 0.0f, 14.0f, 3.0f, 3.4f);
        // Left and right halves come from the same code, with side -1 and 1 mirroring x.
        for (int side : new int[]{-1, 1}) {
            FleshBossShape425.lobe(torso, 0, (float)side * 5.5f, -8.0f, 1.0f, 5.0f, 10.0f, 6.0f);
            int i = 0;
            while (i < 4) {
                // Each rib curves in toward the middle and back; for side 1 and i = 2 it runs
                // (5,1,0) to (6,3,-3) to (1.7,5,-4) and is named rib425_1_2.
                FleshBossShape425.arc(torso, "rib425_" + side + "_" + i, 3, side * 5, -5 + i * 3, 0.0f, side * 6, -3 + i * 3, -3.0f, side * 1.7f, -1 + i * 3, -4.0f, 1.2f);
                ++i;
            }
        }
        FleshBossShape425.lobe(FleshBossShape425.at(torso, "innerHeart"), 1, 0.0f, 0.0f, 0.0f, 3.8f, 6.0f, 3.5f);
        FleshBossShape425.bone(FleshBossShape425.at(torso, "innerHeart"), "artery425", 0, 0.0f, -2.0f, 0.0f, 1.0f, -6.0f, 1.0f, 1.0f);
        FleshBossShape425.lobe(FleshBossShape425.at(torso, "belly"), 0, 0.0f, 1.0f, 1.0f, 7.0f, 9.0f, 5.0f);
        FleshBossShape425.lobe(FleshBossShape425.at(torso, "backLobe"), 0, 1.0f, -1.0f, 2.0f, 12.0f, 11.0f, 6.0f);
        FleshBossShape425.box(FleshBossShape425.at(torso, "neck"), 0, -1.6f, -7.0f, -1.4f, 3.2f, 8.0f, 3.5f);
        FleshBossShape425.lobe(head, 0, 0.0f, -4.0f, 1.0f, 9.0f, 14.0f, 7.0f);
        FleshBossShape425.box(head, 0, -4.3f, -8.6f, -3.1f, 8.6f, 5.0f, 2.4f);
        FleshBossShape425.box(head, 2, -2.0f, -3.8f, -3.4f, 4.0f, 6.7f, 1.1f);
        int side = 0;
        while (side < 4) {
            // The four thin seams start 2 apart in x, at -3, -1, 1 and 3.
            FleshBossShape425.bone(head, "seam425_" + side, 2, -3 + side * 2, -7.0f, -4.4f, -2.6f + (float)side * 2.0f, -4.3f, -4.5f, 0.28f);
            ++side;
        }
        for (int i : new int[]{-1, 1}) {
            String lip = i < 0 ? "leftLip" : "rightLip";
            FleshBossShape425.lobe(FleshBossShape425.at(head, lip), 0, 0.0f, 1.0f, 0.0f, 2.5f, 7.5f, 2.8f);
            // The fold is mirrored by i, so the names end in _-1 and _1.
            FleshBossShape425.arc(head, "listeningFold425_" + i, 0, i * 3, -10.0f, 1.0f, i * 6, -4.0f, 3.0f, i * 4, 3.0f, 2.0f, 2.0f);
        }
        FleshBossShape425.box(FleshBossShape425.at(head, "throat"), 2, -1.3f, -3.0f, -0.5f, 2.6f, 6.0f, 0.8f);
        FleshModels.Part jaw = FleshBossShape425.at(head, "jaw");
        FleshBossShape425.box(jaw, 0, -2.8f, 0.0f, -2.3f, 5.6f, 2.7f, 4.7f);
        int i = 0;
        while (i < 4) {
            // Places four teeth at x -2.1, -0.75, 0.6 and 1.95.
            FleshBossShape425.box(jaw, 3, -2.1f + (float)i * 1.35f, -1.2f, -2.5f, 0.5f, 1.4f, 0.6f);
            ++i;
        }
        for (int limbSign : new int[]{-1, 1}) {
            String sideName = limbSign < 0 ? "left" : "right";
            FleshModels.Part arm = FleshBossShape425.at(torso, sideName + "Arm");
            FleshModels.Part forearm = FleshBossShape425.at(arm, sideName + "Forearm");
            FleshModels.Part palm = FleshBossShape425.at(forearm, sideName + "Palm");
            // Left and right arms use different lengths, 13.4 and 15 on the left against 14.6 and
            // 13 on the right, so the two sides are not mirror images.
            float forearmLength = limbSign < 0 ? 13.4f : 14.6f;
            float palmLength = limbSign < 0 ? 15.0f : 13.0f;
            FleshBossShape425.lobe(arm, 0, 0.0f, 4.0f, 1.0f, 5.0f, 11.0f, 5.0f);
            FleshBossShape425.bone(arm, "ulna425", 3, 0.0f, 6.0f, 0.0f, 0.0f, forearmLength, 0.0f, 2.0f);
            // This lobe sits at the end point of the ulna bone above and caps it.
            FleshBossShape425.lobe(arm, 0, 0.0f, forearmLength, 0.0f, 3.4f, 3.5f, 3.8f);
            FleshBossShape425.bone(forearm, "radius425", 0, -0.9f, 0.0f, 0.0f, -0.8f, palmLength, 0.0f, 1.5f);
            FleshBossShape425.bone(forearm, "ulna425", 3, 1.0f, 0.0f, 0.6f, 0.8f, palmLength, 0.3f, 1.2f);
            FleshBossShape425.lobe(palm, 0, 0.0f, 1.0f, 0.0f, 4.5f, 4.5f, 2.7f);
            for (int finger = 0; finger < 4; ++finger) {
                // Digit lengths come out as 3.4, 4.7, 4.3 and 3.4 for fingers 0 to 3.
                float extra = finger == 1 ? 1.3f : (finger == 2 ? 0.9f : 0.0f);
                float length = 3.4f + extra;
                FleshModels.Part digit = FleshBossShape425.at(palm, sideName + "Digit" + finger);
                FleshModels.Part tip = FleshBossShape425.at(digit, sideName + "Tip" + finger);
                FleshBossShape425.box(digit, 0, -0.38f, -0.1f, -0.4f, 0.76f, length + 0.2f, 0.8f);
                FleshBossShape425.bone(tip, "hook425", 3, 0.0f, 0.0f, 0.0f, 0.0f, 3.7f, -1.2f, 0.6f);
            }
            // The legs hang from root, not from torso.
            FleshModels.Part leg = FleshBossShape425.at(root, sideName + "Leg");
            FleshModels.Part shin = FleshBossShape425.at(leg, sideName + "Shin");
            FleshModels.Part foot = FleshBossShape425.at(shin, sideName + "Foot");
            FleshBossShape425.lobe(leg, 0, 0.0f, 4.7f, 0.0f, 4.6f, 10.8f, 5.2f);
            FleshBossShape425.box(shin, 0, -1.25f, 0.0f, -1.0f, 2.5f, 10.1f, 2.3f);
            FleshBossShape425.lobe(shin, 3, 0.0f, 1.2f, -1.0f, 3.2f, 3.5f, 3.0f);
            FleshBossShape425.box(foot, 0, -1.5f, 0.0f, -3.2f, 3.0f, 1.8f, 4.7f);
            int toe = 0;
            while (toe < 3) {
                FleshBossShape425.box(foot, 3, -1.25f + (float)toe * 0.95f, 0.3f, -4.2f, 0.6f, 1.0f, 2.0f);
                ++toe;
            }
            int tendon = 0;
            while (tendon < 3) {
                // The 3.2-wide tendon box runs from x 0 to 3.2 on the left and from -3.2 to 0 on
                // the right, which mirrors it.
                FleshBossShape425.box(FleshBossShape425.at(torso, sideName + "Tendon" + tendon), 3, limbSign < 0 ? 0.0f : -3.2f, -0.45f, -0.3f, 3.2f, 0.9f, 0.6f);
                ++tendon;
            }
        }
    }

    /**
     * Rebuilds the large shape in the same way, with parts under rootBody, base and body; at this
     * size most primitives split into several tiles.
     */
    public static void mother(FleshModels.Part svc) {
        FleshBossShape425.empty(svc);
        FleshModels.Part root = FleshBossShape425.at(svc, "rootBody");
        FleshModels.Part base = FleshBossShape425.at(root, "base");
        FleshModels.Part body = FleshBossShape425.at(root, "body");
        // Example: the middle slice here is 90 by 4.85 by 72, which gives 5 tiles across x (the
        // last one 10 wide), one in y and 4 in z, so 20 boxes for that slice alone.
        FleshBossShape425.lobe(base, 0, 0.0f, 9.0f, 4.0f, 90.0f, 24.0f, 72.0f);
        FleshBossShape425.lobe(base, 0, 0.0f, -9.0f, 4.0f, 67.0f, 42.0f, 52.0f);
        for (int side2 : new int[]{-1, 1}) {
            FleshBossShape425.lobe(body, 0, side2 * 23, -5.0f, 10.0f, 21.0f, 88.0f, 30.0f);
            FleshBossShape425.lobe(body, 0, side2 * 26, -41.0f, 7.0f, 30.0f, 24.0f, 30.0f);
            FleshBossShape425.bone(body, "trunk425_" + side2, 0, side2 * 20, 25.0f, 6.0f, side2 * 13, 63.0f, 4.0f, 18.0f);
        }
        FleshBossShape425.box(body, 2, -15.0f, -35.0f, 8.0f, 30.0f, 69.0f, 3.0f);
        FleshBossShape425.bone(body, "sternum425", 0, 0.0f, -48.0f, 6.0f, 0.0f, -34.0f, 1.0f, 9.0f);
        FleshBossShape425.bone(body, "backbone425", 0, 0.0f, -45.0f, 21.0f, 0.0f, 40.0f, 21.0f, 10.0f);
        FleshModels.Part heart = FleshBossShape425.at(body, "heart");
        FleshBossShape425.lobe(heart, 1, -3.0f, 0.0f, 0.0f, 15.0f, 25.0f, 13.0f);
        FleshBossShape425.lobe(heart, 1, 6.0f, -4.0f, 1.0f, 10.0f, 18.0f, 10.0f);
        FleshBossShape425.arc(heart, "aorta425", 0, 0.0f, -9.0f, 0.0f, 0.0f, -19.0f, 1.0f, 7.0f, -21.0f, 4.0f, 4.5f);
        FleshModels.Part spine = FleshBossShape425.at(body, "spine");
        // The height of 78 tiles into 40 and 38, so the spine is two boxes.
        FleshBossShape425.box(spine, 0, -7.0f, -38.0f, -1.0f, 14.0f, 78.0f, 14.0f);
        int i = 0;
        while (i < 7) {
            // Seven lobes 11 apart, centred at y -33 up to 33.
            FleshBossShape425.lobe(spine, 3, 0.0f, -33 + i * 11, 7.0f, 16.0f, 5.0f, 12.0f);
            ++i;
        }
        FleshModels.Part crown = FleshBossShape425.at(body, "crown");
        FleshBossShape425.lobe(crown, 0, 0.0f, -7.0f, 1.0f, 29.0f, 35.0f, 25.0f);
        FleshBossShape425.box(crown, 0, -12.0f, -20.0f, -11.0f, 24.0f, 9.0f, 8.0f);
        FleshBossShape425.box(crown, 2, -5.0f, -12.0f, -12.0f, 10.0f, 22.0f, 2.0f);
        for (int sign : new int[]{-1, 1}) {
            FleshBossShape425.lobe(crown, 0, sign * 8, -3.0f, -10.0f, 9.0f, 27.0f, 9.0f);
            FleshBossShape425.arc(crown, "hood425_" + sign, 0, sign * 10, -21.0f, 0.0f, sign * 17, -8.0f, 2.0f, sign * 11, 9.0f, -2.0f, 5.0f);
        }
        FleshModels.Part jaw = FleshBossShape425.at(crown, "jaw");
        FleshBossShape425.box(jaw, 0, -8.0f, -1.0f, -7.0f, 16.0f, 6.0f, 13.0f);
        int tooth = 0;
        while (tooth < 6) {
            FleshBossShape425.box(jaw, 3, -6.5f + (float)tooth * 2.5f, -3.0f, -7.2f, 1.0f, 3.1f, 1.3f);
            ++tooth;
        }
        FleshBossShape425.box(FleshBossShape425.at(crown, "throat"), 2, -3.2f, -7.0f, -1.0f, 6.4f, 15.0f, 2.0f);
        for (int sign2 : new int[]{-1, 1}) {
            String sideName = sign2 < 0 ? "left" : "right";
            FleshModels.Part curtain = FleshBossShape425.at(body, sideName + "Curtain");
            // Sets the x where the three fold bones start, at foldBase + 4, + 8 and + 12.
            float foldBase = sign2 < 0 ? -1.0f : -18.0f;
            int section = 0;
            while (section < 5) {
                float y = section * 9;
                // Section 2 is the widest at 15, sections 1 and 3 are 12.8 and the end sections
                // 10.6. Each section is 9.2 tall, sits at y 0 to 36 and overlaps the next by 0.2,
                // and z grows by 0.7 per step away from the centre section.
                float width = 15.0f - (float)Math.abs(section - 2) * 2.2f;
                FleshBossShape425.box(curtain, 0, (sign2 < 0 ? 7.0f : -7.0f) - width / 2.0f, y, -3.0f + (float)Math.abs(section - 2) * 0.7f, width, 9.2f, 6.0f);
                ++section;
            }
            int fold = 0;
            while (fold < 3) {
                FleshBossShape425.bone(curtain, "fold425_" + fold, 3, foldBase + 4.0f + (float)fold * 4.0f, 5.0f, -3.4f, foldBase + 3.0f + (float)fold * 4.0f, 39.0f, -3.4f, 1.3f);
                ++fold;
            }
            FleshModels.Part innerWound = FleshBossShape425.at(body, sideName + "InnerWound");
            FleshBossShape425.lobe(innerWound, 1, 0.0f, 12.0f, 0.0f, 11.0f, 43.0f, 9.0f);
            int cord = 0;
            while (cord < 4) {
                // The cords start at x sign2*2 and all end at x 0.
                FleshBossShape425.bone(innerWound, "cord425_" + cord, 0, sign2 * 2, -1 + cord * 9, -4.0f, 0.0f, 9 + cord * 9, -4.0f, 1.6f);
                ++cord;
            }
            int ribIndex = 0;
            while (ribIndex < 5) {
                // Ribs are held in parts named like ribleft0, and each gets an arc named rib425.
                // The x values are negated by sign2, so left ribs reach toward positive x and
                // right ribs toward negative x.
                FleshBossShape425.arc(FleshBossShape425.at(body, "rib" + sideName + ribIndex), "rib425", 3, 0.0f, 0.0f, 0.0f, -sign2 * 7, 1.0f, -5.0f, -sign2 * 13, 4.0f, -4.0f, 3.0f);
                ++ribIndex;
            }
            FleshModels.Part arm = FleshBossShape425.at(body, sideName + "Arm");
            FleshModels.Part forearm = FleshBossShape425.at(arm, sideName + "Forearm");
            // The arm and forearm lengths also differ by side.
            float armLength = sign2 < 0 ? 39.0f : 42.0f;
            float forearmLength = sign2 < 0 ? 39.0f : 36.0f;
            FleshBossShape425.lobe(arm, 0, 0.0f, 9.0f, 2.0f, 23.0f, 30.0f, 22.0f);
            FleshBossShape425.bone(arm, "upper425", 0, 0.0f, 15.0f, 0.0f, 0.0f, armLength, 0.0f, 10.0f);
            FleshBossShape425.lobe(arm, 3, 0.0f, armLength, 0.0f, 12.0f, 10.0f, 13.0f);
            FleshBossShape425.bone(forearm, "ulna425", 0, -3.0f, 0.0f, 0.0f, -2.0f, forearmLength, 0.0f, 6.0f);
            FleshBossShape425.bone(forearm, "radius425", 3, 4.0f, 0.0f, 1.0f, 3.0f, forearmLength - 4.0f, 1.0f, 4.0f);
            FleshBossShape425.lobe(forearm, 0, 0.0f, forearmLength - 2.0f, 0.0f, 14.0f, 10.0f, 9.0f);
            int finger = 0;
            while (finger < 3) {
                FleshModels.Part next = FleshBossShape425.at(forearm, sideName + "Finger" + finger);
                FleshModels.Part hook = FleshBossShape425.at(next, "hook");
                FleshBossShape425.box(next, 0, -1.5f, -1.0f, -1.5f, 3.0f, 13.0f + (float)finger * 1.2f, 3.0f);
                FleshBossShape425.bone(hook, "tip425", 3, 0.0f, 0.0f, 0.0f, 0.0f, 8.0f, -3.0f, 2.0f);
                ++finger;
            }
            FleshModels.Part rupture = FleshBossShape425.at(body, sideName + "Rupture");
            FleshBossShape425.lobe(rupture, 0, 0.0f, -8.0f, 0.0f, 25.0f, 37.0f, 23.0f);
            FleshBossShape425.lobe(rupture, 1, sign2 * 3, -15.0f, -7.0f, 15.0f, 29.0f, 11.0f);
            FleshBossShape425.box(FleshBossShape425.at(rupture, "tornFlap"), 0, -3.0f, -4.0f, -2.0f, 6.0f, 24.0f, 4.0f);
        }
        // Eight reach lengths, one per root limb. The artery ends at z = length + 9, so for i = 2
        // it runs from z 9 to 38 and is about 29.07 long.
        float[] rootLengths = new float[]{25.0f, 20.0f, 29.0f, 23.0f, 26.0f, 18.0f, 28.0f, 22.0f};
        i = 0;
        while (i < 8) {
            FleshModels.Part rootLimb = FleshBossShape425.at(root, "root" + i);
            FleshModels.Part tip = FleshBossShape425.at(rootLimb, "tip" + i);
            FleshBossShape425.lobe(rootLimb, 0, 0.0f, 0.0f, 7.0f, 21.0f, 15.0f, 29.0f);
            FleshBossShape425.bone(rootLimb, "artery425", 0, 0.0f, 1.0f, 9.0f, 0.0f, 3.0f, rootLengths[i] + 9.0f, 10.0f);
            FleshBossShape425.bone(tip, "rootTip425", 0, 0.0f, 0.0f, 0.0f, 0.0f, 2.0f, 18.0f, 6.0f);
            FleshBossShape425.bone(tip, "vessel425", 3, 0.0f, -3.0f, 0.0f, 0.0f, -1.0f, 19.0f, 2.5f);
            ++i;
        }
        i = 0;
        while (i < 4) {
            // Each of the four sac parts, sac0 to sac3, gets the same lobe.
            FleshBossShape425.lobe(FleshBossShape425.at(body, "sac" + i), 0, 0.0f, 0.0f, 0.0f, 16.0f, 23.0f, 12.0f);
            ++i;
        }
    }
}
