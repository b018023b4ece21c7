/*
 * Describes two blocky creature models as a tree of named parts and coloured boxes, turns that
 * tree into a game layer definition through reflection, then poses and draws the baked model each
 * frame. SPEC is built once, and layer() bakes it so that every spec part becomes a structural
 * part holding one "material<N>" child per palette it uses. animateMotion must run before render:
 * it resets every part, shows only the subtree whose ID matches the entity kind and adds
 * rotations. render reads that visibility and draws the model once per palette with a COLORS tint.
 * Part lookups are cached per model in weakly keyed maps.
 */
package com.talvalor.ouvinte.flesh.client;

import com.talvalor.ouvinte.flesh.NativeFlesh;
import com.talvalor.ouvinte.flesh.Reflect;
import com.talvalor.ouvinte.flesh.Worlds439;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class WorldModels439 {
    /**
     * Palette tints as red, green and blue multipliers. The palette number given to box is an
     * index into this table, so valid palettes run from 0 to 12, and render multiplies the
     * caller's colour by the matching row.
     */
    static final float[][] COLORS = {
        {0.045f, .052f, .055f}, {.09f, .105f, .11f}, {.06f, .065f, .06f}, {.008f, .012f, .010f}, {.26f, .27f, .22f}, {.19f, .14f, .09f}, {.14f, .24f, .085f},
        {.51f, .59f, .26f}, {.105f, .15f, .075f}, {.28f, .25f, .17f}, {.36f, .39f, .24f}, {.26f, .09f, .105f}, {.09f, .075f, .058f}
    };

    /**
     * Built during class initialisation, so the whole part tree exists before any other method
     * here runs; specification, layer, index and materials all read this one instance.
     */
    static final FleshModels.Part SPEC = build();
    /**
     * Per-model cache mapping each path to its baked part, filled lazily by index(Object) on the
     * first animate or render. Weak keys let an entry go once the model is otherwise unreachable.
     */
    static final Map<Object, Map<String, Object>> INDEX = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Per-model cache mapping each top-level ID to its palettes and the material parts of each
     * palette, filled by materials(Object) on the first render.
     */
    static final Map<Object, Map<String, Map<Integer, List<Object>>>> MATERIALS = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Reflective fields found by put, keyed by runtime class name plus alias string, so different
     * classes with the same alias never share an entry.
     */
    static final Map<String, Field> FIELDS = new ConcurrentHashMap<>();

    /**
     * Returns the shared tree itself rather than a copy, so any change a caller makes would also
     * show in later bakes and lookups.
     */
    public static FleshModels.Part specification() { return SPEC; }

    /**
     * Returns a copy of one tint row so the caller cannot alter COLORS; an index outside 0 to 12
     * throws ArrayIndexOutOfBoundsException.
     */
    public static float[] palette(int index) {
        return COLORS[index].clone();
    }

    /**
     * Narrows double offsets, and in the second form rotations, to the floats the part tree
     * stores.
     */
    static FleshModels.Part node(FleshModels.Part parent, String name, double x, double y, double z) {
        return parent.child(name, (float) x, (float) y, (float) z);
    }

    static FleshModels.Part node(FleshModels.Part parent, String name, double x, double y, double z, double xRot, double yRot, double zRot) {
        return parent.child(name, (float) x, (float) y, (float) z, (float) xRot, (float) yRot, (float) zRot);
    }

    /**
     * Encodes the palette in the box's u texture offset as palette times 128, which bake and
     * materials undo by integer division. Palette 9 gives u 1152, and 1152/128 is 9 again. The v
     * offset is always 0.
     */
    static void box(FleshModels.Part part, int palette, double x, double y, double z, double width, double height, double depth) {
        part.box(palette * 128, 0, (float) x, (float) y, (float) z, (float) width, (float) height, (float) depth);
    }

    /**
     * Places a child at point A, rotated so that its local y axis points at B, then adds one
     * square-section box of the given width running along that axis for the full distance. For A
     * at the origin and B at (0, 10, 0), length is 10 and pitch and yaw are both 0, so the box
     * simply runs 10 units along y.
     */
    static void beam(FleshModels.Part parent, String name, int palette, double ax, double ay, double az, double bx, double by, double bz, double width) {
        double dx = bx - ax;
        double dy = by - ay;
        double dz = bz - az;
        double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Pitch is the angle of the z rise over the distance in the x-y plane, and yaw is the turn
        // within that plane, which the node applies as a negated z rotation.
        double pitch = Math.atan2(dz, Math.hypot(dx, dy));
        double yaw = Math.atan2(dx, dy);
        FleshModels.Part part = node(parent, name, ax, ay, az, pitch, 0.0, -yaw);
        // The box is centred on the axis in x and z, so the beam is symmetric around the line from
        // A to B.
        box(part, palette, -width / 2.0, 0.0, -width / 2.0, width, length, width);
    }

    /**
     * Stacks slices boxes upward from (x, y, z), each one centred on x and z and narrower than the
     * last. The factor falls by 0.82/slices per slice, so with 4 slices the factors are 1, 0.795,
     * 0.59 and 0.385. Zero slices adds nothing.
     */
    static void taper(FleshModels.Part parent, int palette, double x, double y, double z, double width, double height, double depth, int slices) {
        for (int i = 0; i < slices; i++) {
            double alpha = i / (double) slices;
            double factor = 1.0 - alpha * 0.82;
            // Each slice is height/slices tall plus 0.025, so neighbouring slices overlap slightly
            // instead of meeting edge to edge.
            box(parent, palette,
                x - width * factor / 2.0,
                y + height * alpha,
                z - depth * factor / 2.0,
                width * factor,
                height / slices + 0.025,
                depth * factor);
        }
    }

    /**
     * Fans count digits across the top of the hand part, spaced spread apart and centred on x,
     * each with its own tapered tip node.
     */
    static void fingers(FleshModels.Part parent, int palette, int count, double spread, double length) {
        // A palm box is added only when the hand has no boxes yet: the gardener's hand already has
        // one, while the dinosaur's does not.
        if (parent.boxes.isEmpty()) box(parent, palette, -count * spread / 2.0, 0.0, -0.6, count * spread, 2.2, 1.2);
        for (int i = 0; i < count; i++) {
            // Offsets are measured from the middle digit, so with count 4 and spread 0.72 the
            // digits sit at -1.08, -0.36, 0.36 and 1.08. Each digit curls by a further 0.07 per
            // index and splays outward by 0.12 radians per step from the centre.
            FleshModels.Part finger = node(parent, "digit" + i, (i - (count - 1) / 2.0) * spread, 2.0, 0.0, -0.12 + i * 0.07, 0.0, (i - (count - 1) / 2.0) * 0.12);
            // Digits shorten by 8 percent per step away from the centre, so with count 4 the outer
            // two are 0.88 of length and the inner two 0.96.
            double fingerLength = length * (1.0 - Math.abs(i - (count - 1) / 2.0) * 0.08);
            box(finger, palette, -0.38, 0.0, -0.42, 0.76, fingerLength, 0.84);
            // The tip node sits at the end of its digit, bent by -0.55 on x, and is 60 percent as
            // long as the digit.
            taper(node(finger, "tip", 0.0, fingerLength, 0.0, -0.55, 0.0, 0.0), palette, 0.0, 0.0, 0.0, 0.70, fingerLength * 0.6, 0.70, 3);
        }
    }

    /**
     * Each of the four IDs gets its own top-level part at y 24, so one model holds every creature
     * and animateMotion can show just one. The first two IDs get empty parts, and Worlds439.IDS
     * must have at least four entries.
     */
    static FleshModels.Part build() {
        FleshModels.Part root = new FleshModels.Part("root", 0F, 0F, 0F, 0F, 0F, 0F);
        node(root, Worlds439.IDS[0], 0, 24, 0);
        node(root, Worlds439.IDS[1], 0, 24, 0);
        gardener(node(root, Worlds439.IDS[2], 0, 24, 0));
        dinosaur(node(root, Worlds439.IDS[3], 0, 24, 0));
        return root;
    }

    /**
     * Three stacked thin boxes extend from the pivot along negative y: a narrow tip, a full-width
     * middle and a narrower base, giving a leaf outline about length long. A palette 8 vein beam
     * runs down its centre, and the pivot's pitch, yaw and roll orient the whole leaf.
     */
    static void leaf(FleshModels.Part parent, String name, double x, double y, double z, double length, double width, double pitch, double yaw, double roll, int palette) {
        FleshModels.Part part = node(parent, name, x, y, z, pitch, yaw, roll);
        box(part, palette, -width * 0.30, -length * 0.95, -0.14, width * 0.60, length * 0.40, 0.28);
        box(part, palette, -width * 0.50, -length * 0.58, -0.14, width, length * 0.42, 0.28);
        box(part, palette, -width * 0.23, -length * 0.22, -0.14, width * 0.46, length * 0.25, 0.28);
        beam(part, "vein", 8, 0, 0, -0.17, 0, -length * 0.91, -0.17, 0.13);
    }

    /**
     * Assembles the standing plant figure: a hip, two mirrored legs, a tilted trunk with ribs, two
     * arms with hands, leafy mantles, a flower head and hanging vines. Part names match the paths
     * animateMotion uses, such as trunk/flower and rootleg-1/knee.
     */
    static void gardener(FleshModels.Part root) {
        box(node(root, "hip", 0, -21, 1), 12, -3.5, -3.0, -2.2, 7.0, 5.0, 4.4);
        // side is -1 or 1 and multiplies every x offset, mirroring one leg into the other. It is
        // also part of the names, giving rootleg-1 and rootleg1.
        for (int side : new int[]{-1, 1}) {
            FleshModels.Part rootLeg = node(root, "rootleg" + side, side * 2.65, -22.0, 1.0, 0,0,0);
            beam(rootLeg, "thigh", 5, 0,0,0, side * 0.50,10.0,-1.0, 2.9);
            beam(rootLeg, "tendon", 9, -side*0.8,0,-0.6, -side*0.30,10,-1.7, 0.65);
            FleshModels.Part knee = node(rootLeg, "knee", side * 0.50, 10.0, -1.0);
            box(knee, 9, -1.2,-1.0,-1.4, 2.4,2.8,2.5);
            beam(knee, "shin", 5, 0,1.0,0, -side*0.40,10,1.0, 1.8);
            FleshModels.Part foot = node(knee, "foot", 0, 10.0, 1.0);
            box(foot, 12, -1.6,0,-3.5, 3.2,2.0,5.0);
            // Three toes fan out from the foot, and the middle toe (i = 1) reaches furthest
            // forward because Math.abs(i - 1) is 0 for it.
            for (int i=0;i<3;i++) beam(foot, "toe"+i,5,(i-1)*1.05,0.8,-2.6,(i-1)*1.4,1.5,-5.7+Math.abs(i-1),0.6);
            beam(rootLeg,"barkSplit",12,side,1,1,side*1.5,7,1.2,0.7);
        }
        FleshModels.Part spine = node(root, "trunk", 0, -23.0, 1.0, 0.19, 0,0);
        box(spine, 12, -2.6, -18.0, -1.9, 5.2, 18.0, 4.8);
        box(spine, 3, -3.0,-14,-2.65,6,10,0.6);
        beam(spine,"spine",9,0,-18,2.8,0,0,2.9,1.15);
        for (int row=0; row<6; row++) {
            // Rib reach follows a sine over the rows, so the ribcage bulges mid-trunk: row 0
            // reaches 3.1 and row 2 about 3.94.
            double y = -16 + row*2.4, reach = 3.1 + Math.sin(row*0.6)*0.9;
            for (int side : new int[]{-1,1}) {
                // Each rib is two beams meeting at the outer point, and the side and row in the
                // names keep all 24 rib parts distinct.
                beam(spine,"ribA"+side+"_"+row,9,side*0.8,y,2.3,side*reach,y+0.3,-3.1,0.65);
                beam(spine,"ribB"+side+"_"+row,5,side*reach,y+0.3,-3.1,side*0.45,y+1.15,-3.8,0.78);
            }
        }
        for (int side : new int[]{-1, 1}) {
            FleshModels.Part arm = node(spine, "branch"+side, side * 4, -15.0, -0.3, -0.15, 0, -side*0.12);
            box(arm, 5, -1.4,-1.0,-1.6, 2.8,5.0,3.0);
            beam(arm,"humerus",9,0,2,0,side*0.70,12,0,1.25);
            beam(arm,"bark",5,side*0.8,1,0.6,side*1.2,11,0.6,0.8);
            FleshModels.Part fore = node(arm, "elbow", side * 0.70, 12.0, 0.0, -0.22,0,side*0.08);
            box(fore, 5, -1.15,-0.6,-1.1, 2.3,2.2,2.2);
            beam(fore,"radius",5,-0.5,1,0,-0.65,12,-0.5,0.9);
            beam(fore,"ulna",9,0.55,1,0,0.55,11.7,-0.5,0.55);
            FleshModels.Part hand = node(fore, "hand", 0, 11.5, -0.5, 0.10,0,0);
            box(hand, 5, -1.4,0,-0.7, 2.8,3.0,1.4);
            fingers(hand,9,4,0.72,4.4);
            beam(spine,"branchStem"+side,5,side*3,-14,2,side*7,-20,3,0.8);
            // Five mantle leaves per side climb the trunk, each 0.6 shorter than the one before,
            // alternating palettes 6 and 8.
            for (int leaf_index=0; leaf_index<5; leaf_index++) leaf(spine,"mantle"+side+"_"+leaf_index,side*(3+leaf_index*0.40),-13+leaf_index*2,2.4,9-leaf_index*0.6,3.6,-0.12,side*0.8,side*(2.6+leaf_index*0.05),leaf_index%2==0?6:8);
            leaf(spine,"shoulder"+side,side*5,-15,1,8,3.0,-0.3,side*0.5,-side*0.7,6);
        }
        // The head of the figure; animateMotion turns this part with yaw and pitch and adds a slow
        // sway.
        FleshModels.Part bulb = node(spine, "flower", 0, -19.0, -1.9, -0.12,0,-0.09);
        box(bulb,9,-2.6,-6.0,-2.3,5.2,5.8,4.6); box(bulb,5,-2.8,-5.7,0.4,5.6,5.2,2.2);
        box(bulb,3,-2.45,-4.6,-2.6,1.8,1.7,0.5); box(bulb,3,0.55,-4.5,-2.6,1.7,1.7,0.5); box(bulb,12,-0.4,-3.2,-2.85,0.8,1.5,0.75); box(bulb,3,-1.8,-1.6,-2.55,3.6,1.3,0.5); box(bulb,9,-1.8,-0.4,-2.2,3.6,1.0,2.8); box(bulb,7,1.1,-3.9,-2.88,0.3,0.4,0.16);
        beam(bulb,"faceRoot",5,-2.5,-5,-2.9,1.6,-0.4,-2.9,0.62);
        beam(bulb,"crown1",5,-1.5,-5.4,1,-3.7,-12,1.8,0.85); beam(bulb,"crown2",5,-3,-9,1.5,-6,-11,1,0.5); beam(bulb,"crown3",5,2,-5,1,4,-9,2,0.6); leaf(bulb,"crownLeaf",3,-8,1.7,6,2.5,0.2,0.6,0.6,8);
        // Seven vines are spread around the trunk by the sine and cosine of their index. The end
        // beam reaches 14, 16 or 18 as v % 3 cycles.
        for (int v=0; v<7; v++) {
            FleshModels.Part vine = node(spine,"vine"+v,Math.sin(v*2.4)*3.7,-13,2.8+Math.cos(v)*0.5,0,0,Math.sin(v)*0.12);
            beam(vine,"top",8,0,0,0,0.6,7,0.3,0.4);beam(vine,"end",8,0.6,7,0.3,-0.3,14+v%3*2,0.1,0.3);
            leaf(vine,"leaf",0.6,6,0,3.3,1.4,0,v*0.8,2.5,6);
        }
    }

    /**
     * Assembles the dinosaur figure: a long torso with ribs, a neck, a head with a hinged jaw and
     * teeth, two mirrored legs with short arms, a nine-segment tail, and dorsal leaves, scales,
     * vines and a bud. Names match the paths animateMotion animates, such as torso/neck/head/jaw.
     */
    static void dinosaur(FleshModels.Part root) {
        FleshModels.Part torso = node(root,"torso",0,-23,2,0.06,0,0);
        box(torso,12,-4.6,-4.8,-10,9.2,9.0,20.0);
        box(torso,5,-5.3,-5.8,-5,10.6,10.6,12.0);
        box(torso,5,-4,-4.5,-12,8,8,8);
        box(torso,5,-5.5,-5.8,4,11,10.8,8);
        box(torso,8,-4.3,-7.3,-8,8.6,2.0,19.0);
        box(torso,9,-3.2,3.0,-9,6.4,2.4,16);
        // Seven rib pairs run along z in 2.8-unit steps, each drawn as two beams per side.
        for (int rib=0; rib<7; rib++) for(int side:new int[]{-1,1}) {
            beam(torso,"rib"+side+"_"+rib,9,side*2,-4.8,-7+rib*2.8,side*6.1,1.0,-6.4+rib*2.8,0.75);
            beam(torso,"ribEnd"+side+"_"+rib,9,side*6.1,1.0,-6.4+rib*2.8,side*3.8,3.7,-6+rib*2.8,0.65);
        }
        FleshModels.Part neck = node(torso,"neck",0,-1,-10,-0.18,0,0);
        box(neck,5,-3.7,-4.0,-9.0,7.4,7.0,12.0);
        box(neck,8,-3,-5.1,-8,6,1.6,10);
        FleshModels.Part head = node(neck,"head",0,-1.5,-8,0.10,0,0);
        box(head,5,-4,-4,-7,8,7,10);
        box(head,8,-3.5,-4.4,-7.5,7,1.5,10);
        box(head,5,-3,-2.6,-14,6,4.6,8); // snout
        box(head,9,-2.5,1.0,-13.5,5,1,7.5); // lower jaw rail
        box(head,3,-2.7,1.7,-13,5.4,1.6,11); // exposed tooth row
        for(int eye:new int[]{-1,1}) { box(head,3,eye>0?3.85:-4.35,-2.7,-4,0.5,2,3.1); box(head,7,eye>0?4.35:-4.5,-2,-3.5,0.15,0.5,1.2); beam(head,"brow"+eye,8,eye*3.8,-3,-5.5,eye*4.2,-3.4,-1.5,0.8); box(head,3,eye>0?2.9:-3.15,-1.5,-11,0.25,0.7,1.5);}
        // The jaw is its own part so that animateMotion can rotate it open independently of the
        // head.
        FleshModels.Part jaw = node(head,"jaw",0,2.6,1,0.12,0,0);
        box(jaw,5,-2.7,0,-14,5.4,1.4,15);
        box(jaw,9,-2.3,1.1,-12,4.6,1.2,12);
        for(int side:new int[]{-1,1}) for(int tooth=0;tooth<7;tooth++) {
            // Upper teeth are tapered straight into the head part at 1.65-unit spacing, so they
            // need no nodes of their own.
            taper(head,10,side*2.65,2.0,-12+tooth*1.65,0.65,1.7,0.65,4);
            // Lower teeth are turned half a revolution so they point upward from the jaw.
            taper(node(jaw,"tooth"+side+"_"+tooth,side*2.3,0,-11.3+tooth*1.6,Math.PI,0,0),10,0,0,0,0.55,1.2,0.55,4);
        }
        for(int side:new int[]{-1,1}) {
            FleshModels.Part leg = node(root,"leg"+side,side*5,-22.0,8.0);
            beam(leg,"thigh",5,0,0,0,side*0.60,9,-3.0,4.9);
            beam(leg,"moss",8,side*2,0,0,side*2.2,6,-2,1.1);
            FleshModels.Part shin = node(leg,"shin",side*0.60,9.0,-3.0);
            box(shin,9,-1.8,-1.0,-1.8,3.6,3.5,3.6);
            beam(shin,"calf",5,0,1,0,0,8,4.0,2.2);
            beam(shin,"tendon",9,side,1,0,side,7,4,0.65);
            FleshModels.Part foot = node(shin,"foot",0,8.0,4);
            beam(foot,"ankle",5,0,0,0,0,4,-1,1.6);
            box(foot,12,-1.8,3.0,-3.6,3.6,2.0,4.8);
            for(int toe=0;toe<3;toe++) {
                beam(foot,"toe"+toe,9,(toe-1)*1.2,4.0,-2.4,(toe-1)*1.7,4.3,-6.7+Math.abs(toe-1),0.9);
                // Each claw node sits at the end point of its toe beam and is turned a quarter
                // turn on x, so the tapered claw no longer runs along y.
                taper(node(foot,"claw"+toe,(toe-1)*1.7,4.1,-6.4+Math.abs(toe-1),-Math.PI/2,0,0),4,0,0,0,0.8,1.8,0.7,4);
            }
            FleshModels.Part arm = node(torso,"arm"+side,side*4.8,1,-7,-0.4,0,-side*0.3);
            beam(arm,"upper",5,0,0,0,0,5,1.0,1.2);
            beam(arm,"forearm",9,0,5,1,0,8,-3,0.8);
            FleshModels.Part hand=node(arm,"hand",0,8,-3,-0.9,0,0); fingers(hand,4,3,0.65,2.4);
        }
        // The tail is a chain: after each segment's boxes, tail is replaced by a new child 6.3
        // further back. The nine segments therefore end up nested, and their small rotations add
        // up along the chain.
        FleshModels.Part tail = node(torso,"tail",0,-0.5,11,-0.10,0,0);
        for(int seg=0; seg<9; seg++) {
            // Segments shrink by 0.78 per step, from width 8 down to 1.76 at segment 8, with
            // height always 72 percent of width.
            double width = 8-seg*0.78, height = width*0.72;
            box(tail,seg%3==0?8:5,-width/2,-width*0.36,0,width,height,6.5);
            box(tail,9,-width*0.22,width*0.29,0,width*0.44,0.6,6.3);
            // Only the first five segments carry a crest leaf; animateMotion skips crest and vein
            // parts when bending the tail.
            if(seg<5) leaf(tail,"crest",0,-width*0.36,2,4-seg*0.4,2,0.3,Math.PI/2,-0.15,8);
            // No child is made after the last segment, so the chain stops at segment7.
            if(seg<8) tail = node(tail,"segment"+seg,0,0,6.3,-0.012,0.025,0);
        }
        // Ten dorsal positions 2.2 apart along z, starting at -9, each get a spine leaf and one
        // scale leaf per side. Even positions also get a vine, which alternates sides with dorsal
        // % 4.
        for(int dorsal=0; dorsal<10; dorsal++) {
            double z=-9+dorsal*2.2;
            leaf(torso,"spine"+dorsal,0,-6.3,z,5.5+Math.sin(dorsal*0.5)*2.5,2.9,-0.25,Math.PI/2,0.12,dorsal%2==0?6:8);
            for(int side:new int[]{-1,1}) leaf(torso,"scale"+side+"_"+dorsal,side*3.6,-5.5,z,4.2,2.3,-0.3,side*0.65,-side*0.9,8);
            if(dorsal%2==0) { FleshModels.Part v=node(torso,"vine"+dorsal,dorsal%4==0?-5.8:5.8,-3.0,z,0,0,0.12); beam(v,"stem",8,0,0,0,0.5,8,1,0.35); leaf(v,"leaf",0.3,5,0.5,3,1.4,0,0,2.8,6); }
        }
        // The bud's five sepals are spaced 1.256 radians apart in yaw, close to a fifth of a full
        // turn each.
        FleshModels.Part flower=node(torso,"bud",3,-7,-4,-0.35,0,0.70); box(flower,11,-1.1,-3,-1.1,2.2,3,2.2); for(int petal=0; petal<5; petal++) leaf(flower,"sepal"+petal,0,0,0,4.2,1.7,0.30,petal*1.256,0.5,6);
    }

    /**
     * Bakes every top-level child of SPEC, not the root itself, into a fresh MeshDefinition and
     * wraps it as a layer with a 16 by 16 texture size. The model built from this layer must be
     * the one later passed to animate and render, since their paths come from the same tree.
     */
    public static Object layer() {
        Object mesh = Reflect.make("net.minecraft.client.model.geom.builders.MeshDefinition");
        Object root = Reflect.call(mesh, "m_171576_|getRoot");
        for (FleshModels.Part part : SPEC.children) bake(root, part);
        return Reflect.staticCall("net.minecraft.client.model.geom.builders.LayerDefinition", "m_171565_|create", mesh, 16, 16);
    }

    /**
     * Each spec part becomes a cube-less part carrying the spec pose. Under it, one identity-posed
     * child per palette holds all of that part's boxes, and the spec children are baked beside
     * them. A part with palettes 5 and 9 thus gets children material5 and material9 next to its
     * spec children.
     */
    static void bake(Object parent, FleshModels.Part spec) {
        Object structural = Reflect.staticCall("net.minecraft.client.model.geom.builders.CubeListBuilder", "m_171558_|create");
        float[] p = spec.pose;
        Object pose = Reflect.staticCall("net.minecraft.client.model.geom.PartPose", "m_171423_|offsetAndRotation", p[0], p[1], p[2], p[3], p[4], p[5]);
        Object current = Reflect.call(parent, "m_171599_|addOrReplaceChild", spec.name, structural, pose);
        Map<Integer, List<FleshModels.Box>> byPalette = new LinkedHashMap<>();
        // LinkedHashMap keeps palettes in the order their first box appears, and u/128 recovers
        // the palette stored by box.
        for (FleshModels.Box box : spec.boxes) byPalette.computeIfAbsent(box.u()/128, ignored -> new ArrayList<>()).add(box);
        // Each palette gets its own named child part so it can be drawn separately with its own tint.
        for (Map.Entry<Integer, List<FleshModels.Box>> entry : byPalette.entrySet()) {
            Object cubes = Reflect.staticCall("net.minecraft.client.model.geom.builders.CubeListBuilder", "m_171558_|create");
            for (FleshModels.Box box : entry.getValue()) {
                // Every box uses texture offset 0, 0, since colour comes from the palette tint in
                // render rather than from where the box sits on the texture.
                Reflect.call(cubes, "m_171514_|texOffs", 0, 0);
                Reflect.call(cubes, "m_171481_|addBox", box.x(), box.y(), box.z(), box.dx(), box.dy(), box.dz());
            }
            Object materialPose = Reflect.staticCall("net.minecraft.client.model.geom.PartPose", "m_171423_|offsetAndRotation", 0f,0f,0f,0f,0f,0f);
            Reflect.call(current, "m_171599_|addOrReplaceChild", "material"+entry.getKey(), cubes, materialPose);
        }
        // Recursing under current rather than parent keeps each child's pose relative to this
        // part, so rotating a joint carries its children along.
        for (FleshModels.Part child : spec.children) bake(current, child);
    }

    /**
     * The same texture is returned for every entity; creature colours come from the tints applied
     * in render.
     */
    public static Object texture(Object entity) {
        return Reflect.resource("ouvinte:textures/entity/lunar_white428.png");
    }

    public static void scale(Object entity, Object pose) {
        // The creature of IDS[2] is drawn at 0.7 scale and every other kind at 1.5, the same on
        // all three axes.
        float value = NativeFlesh.kind(entity).equals(Worlds439.IDS[2]) ? 0.7F : 1.5F;
        Reflect.call(pose, "m_85841_|scale", value, value, value);
    }
    /**
     * Returns 0 for every entity.
     */
    public static float deathFlip(Object entity) { return 0f; }

    /**
     * Walks the baked model in step with the spec tree, looking up each child by its spec name and
     * recording it under a slash-joined path, such as the ID followed by /trunk/flower. Material
     * parts are not in the spec tree, so they never appear here.
     */
    static void index(Object parent, FleshModels.Part spec, String path, Map<String, Object> out) {
        Object part = Reflect.call(parent, "m_171324_|getChild", spec.name);
        out.put(path, part);
        for (FleshModels.Part child : spec.children) index(part, child, path + "/" + child.name, out);
    }

    /**
     * Paths start at each top-level ID, so index.get(id) returns the part whose visibility
     * animateMotion toggles.
     */
    static Map<String, Object> index(Object root) {
        Map<String, Object> index = new LinkedHashMap<>();
        for (FleshModels.Part child : SPEC.children) index(root, child, child.name, index);
        return index;
    }

    /**
     * Collects the material parts of one spec subtree, grouped by palette across all nested parts
     * in first-seen order. A palette is looked up only where the spec part has a box of that
     * palette, which matches what bake created.
     */
    static void materials(Object parent, FleshModels.Part spec, Map<Integer, List<Object>> out) {
        Object current = Reflect.call(parent, "m_171324_|getChild", spec.name);
        Set<Integer> palettes = new LinkedHashSet<>();
        for (FleshModels.Box box : spec.boxes) palettes.add(box.u()/128);
        for (int palette : palettes) out.computeIfAbsent(palette, ignored -> new ArrayList<>()).add(Reflect.call(current, "m_171324_|getChild", "material" + palette));
        for (FleshModels.Part child : spec.children) materials(current, child, out);
    }

    /**
     * Builds one palette map per top-level ID, so render can toggle just the visible creature's
     * material parts.
     */
    static Map<String, Map<Integer, List<Object>>> materials(Object root) {
        Map<String, Map<Integer, List<Object>>> index = new LinkedHashMap<>();
        for (FleshModels.Part child : SPEC.children) {
            Map<Integer, List<Object>> materials = new LinkedHashMap<>();
            materials(root, child, materials);
            index.put(child.name, materials);
        }
        return index;
    }

    /**
     * Writes a field on target by trying each pipe-separated alias in order with getField, which
     * finds public fields only, and caches the first match. If no alias exists, the
     * IllegalStateException carries the class name plus the alias string, nothing is cached, and
     * the search repeats on the next call. A null target fails at once.
     */
    static void put(Object target, String names, Object value) {
        if (target == null) throw new IllegalStateException("Missing haunt joint " + names);
        String key = target.getClass().getName() + names;
        Field field = FIELDS.computeIfAbsent(key, ignored -> {
            for (String name : names.split("\\|")) {
                try {
                    Field found = target.getClass().getField(name);
                    found.trySetAccessible();
                    return found;
                } catch (NoSuchFieldException ignoredException) {
                    // Try the next alias.
                }
            }
            throw new IllegalStateException(key);
        });
        // An access failure while writing is rethrown as an unchecked IllegalStateException.
        try {
            field.set(target, value);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(exception);
        }
    }
    /**
     * Adds value to the part's current float field, read through Reflect.field with the same
     * aliases. Because animateMotion resets poses first, each frame's offsets add to the baked
     * pose rather than to the previous frame.
     */
    static void add(Map<String, Object> index, String path, String names, float value) {
        Object part = index.get(path);
        put(part, names, ((Number) Reflect.field(part, names)).floatValue() + value);
    }

    /**
     * Float sine of a double angle, so the animation math can mix float and double terms.
     */
    static float sin(double angle) { return (float) Math.sin(angle); }

    /*
     * Convert horizontal displacement into a bounded gesture amount.
     */
    public static float movement(float amount, double dx, double dz) {
        double speed = Math.sqrt(dx * dx + dz * dz);
        // A speed under 0.002, over 2.0, or one that is not finite gives no gesture at all.
        if (!Double.isFinite(speed) || speed < 0.002 || speed > 2.0) return 0F;
        // The clamped amount is scaled down at slow speeds and reaches full strength at 0.045. For
        // example, amount 0.8 at speed 0.03 gives 0.8 times 0.667, about 0.53, while speed 0.09
        // gives 0.8.
        return Math.min(1F, Math.max(0F, amount)) * Math.min(1F, (float) (speed / 0.045));
    }

    public static void animate(Object model, Object entity, float walkAnimation, float walkAmount, float age, float yaw, float pitch) {
        // Horizontal displacement is the current position minus the xo and zo fields; vertical
        // motion is ignored.
        double dx = ((Number) Reflect.call(entity, "m_20185_|getX")).doubleValue() - ((Number) Reflect.field(entity, "f_19854_|xo")).doubleValue();
        double dz = ((Number) Reflect.call(entity, "m_20189_|getZ")).doubleValue() - ((Number) Reflect.field(entity, "f_19856_|zo")).doubleValue();
        animateMotion(model, NativeFlesh.kind(entity), age, yaw, pitch, walkAnimation, movement(walkAmount, dx, dz));
    }

    /**
     * Poses a model with no walking, so only idle sway and look rotations apply.
     */
    public static void animatePose(Object model, String kind, float age, float yaw, float pitch) {
        animateMotion(model, kind, age, yaw, pitch, 0F, 0F);
    }

    public static void animateMotion(Object model, String kind, float age, float yaw, float pitch, float walkPosition, float walkAmount) {
        // The index is built once per model on first use.
        Map<String, Object> index = INDEX.computeIfAbsent(model, WorldModels439::index);
        // Resetting first makes every add below relative to the baked pose; without it, rotations
        // would pile up from frame to frame.
        for (Object part : index.values()) Reflect.call(part, "m_233569_|resetPose");
        // Only the top-level part whose ID equals kind stays visible. If kind matches no ID, every
        // top-level part is hidden and render draws nothing.
        for (String id : Worlds439.IDS) put(index.get(id), "f_104207_|visible", id.equals(kind));
        // exhibit 2 is the gardener built under IDS[2] and 3 is the dinosaur under IDS[3]; any
        // other index gets no rotations.
        int exhibit = Arrays.asList(Worlds439.IDS).indexOf(kind);
        // Clamped to 0..1 here since callers of this public method need not go through movement.
        float move = Math.max(0F, Math.min(1F, walkAmount));
        if (exhibit == 2) {
            add(index, kind + "/trunk/flower", "f_104205_|zRot", sin(age * 0.022) * 0.055F);
            // Head yaw follows 0.012 of yaw, clamped to ±0.45: yaw 30 gives 0.36, while yaw 50 is
            // cut to 0.45.
            add(index, kind + "/trunk/flower", "f_104204_|yRot", Math.max(-0.45F, Math.min(0.45F, yaw * 0.012F)));
            add(index, kind + "/trunk/flower", "f_104203_|xRot", Math.max(-0.20F, Math.min(0.20F, pitch * 0.006F)));
            for (int side : new int[]{-1, 1}) {
                // The left side (side -1) is shifted by half a cycle so the legs swing in
                // opposition, and the swing fades to 0 as move does.
                float swing = sin(walkPosition * 0.65F + (side < 0 ? (float) Math.PI : 0F)) * move;
                add(index, kind + "/rootleg" + side, "f_104203_|xRot", swing * 0.42F);
                // The knee bends only while its leg swings the negative way and stays straight for
                // the other half of the cycle.
                add(index, kind + "/rootleg" + side + "/knee", "f_104203_|xRot", Math.max(0F, -swing) * 0.35F);
                // Arms swing against their leg at about half the amplitude, plus a slow idle sway
                // offset by side.
                add(index, kind + "/trunk/branch" + side, "f_104203_|xRot", -swing * 0.24F + sin(age * 0.025 + side) * 0.025F);
            }
            // Each vine sways on its own phase, offset by its index.
            for (int i = 0; i < 7; i++) add(index, kind + "/trunk/vine" + i, "f_104205_|zRot", sin(age * 0.035 + i) * 0.045F);
        } else if (exhibit == 3) {
            for (int side : new int[]{-1, 1}) {
                float leg = sin(walkPosition * 0.60 + (side < 0 ? Math.PI : 0D)) * move;
                add(index, kind + "/leg" + side, "f_104203_|xRot", leg * 0.48F);
                add(index, kind + "/leg" + side + "/shin", "f_104203_|xRot", Math.max(0F, -leg) * 0.55F);
                add(index, kind + "/leg" + side + "/shin/foot", "f_104203_|xRot", -leg * 0.20F);
                add(index, kind + "/torso/arm" + side, "f_104203_|xRot", -leg * 0.18F);
            }
            // Taking the max with 0 keeps the jaw shut for half of each sine cycle and opens it by
            // up to 0.065 in the other half.
            add(index, kind + "/torso/neck/head/jaw", "f_104203_|xRot", Math.max(0F, sin(age * 0.045)) * 0.065F);
            add(index, kind + "/torso/neck", "f_104204_|yRot", Math.max(-0.40F, Math.min(0.40F, yaw * 0.009F)));
            add(index, kind + "/torso/neck/head", "f_104203_|xRot", Math.max(-0.20F, Math.min(0.20F, pitch * 0.006F)));
            // Every part in the tail chain except crest leaves and their veins gets a small yaw.
            // The phase uses path length, which grows with each nested segment, so the bend
            // travels down the tail, and a walk term adds extra sway while moving.
            for (String path : index.keySet()) if (path.contains("/tail") && !path.endsWith("/crest") && !path.endsWith("/vein"))
                add(index, path, "f_104204_|yRot", sin(age * 0.025 + path.length() * 0.1) * 0.015F + sin(walkPosition * 0.60 + path.length() * 0.08) * move * 0.025F);
        }
    }

    /**
     * Draws the visible creature once per palette. All its material parts are skipped first; then
     * each palette's parts are enabled in turn, the whole model is rendered with the caller's
     * colour times that palette's tint, and those parts are skipped again. The number of model
     * render calls equals the number of distinct palettes in that creature.
     */
    public static void render(Object model, Object pose, Object consumer, int light, int overlay, float red, float green, float blue, float alpha) {
        Map<String, Object> index = INDEX.computeIfAbsent(model, WorldModels439::index);
        Map<String, Map<Integer, List<Object>>> materials = MATERIALS.computeIfAbsent(model, WorldModels439::materials);
        Map<Integer, List<Object>> visible = null;
        // The visible creature is found from the flags set by animateMotion, and the first ID
        // whose top-level part is visible wins.
        for (String id : Worlds439.IDS) if (Boolean.TRUE.equals(Reflect.field(index.get(id), "f_104207_|visible"))) {
            visible = materials.get(id);
            break;
        }
        // Nothing is drawn when no top-level part is visible, for example when kind is unknown.
        if (visible == null) return;
        try {
            for (List<Object> materialParts : visible.values())
                for (Object material : materialParts) put(material, "f_233556_|skipDraw", true);
            for (Map.Entry<Integer, List<Object>> entry : visible.entrySet()) {
                for (Object material : entry.getValue()) put(material, "f_233556_|skipDraw", false);
                // The palette key is the COLORS index; palette 7 marks the small eye boxes in both
                // creatures.
                float[] tint = COLORS[entry.getKey()];
                int materialLight = entry.getKey() == 7 ? 0x00F000F0 : light; // Palette 7 is drawn at full brightness.
                Reflect.call(model, "m_104306_|render", pose, consumer, materialLight, overlay, red * tint[0], green * tint[1], blue * tint[2], alpha);
                for (Object material : entry.getValue()) put(material, "f_233556_|skipDraw", true);
            }
        } finally {
            // skipDraw is turned off for every material part even after a failed render, leaving
            // the model fully drawable for later use.
            for (List<Object> materialParts : visible.values())
                for (Object material : materialParts) put(material, "f_233556_|skipDraw", false);
        }
    }
}
