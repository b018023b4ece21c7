package com.talvalor.ouvinte.flesh.client;

import com.talvalor.ouvinte.flesh.NativeFlesh;
import com.talvalor.ouvinte.flesh.NativeFleshEntity;
import com.talvalor.ouvinte.flesh.Reflect;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The box-model toolkit every model class of the mod builds on (Part, Box), and the native flesh
 * model: one root per actor, shaped by FleshRedesign425 and baked against native_flesh.png.
 */
public final class FleshModels {
    /** A named pivot with its pose (x, y, z, xRot, yRot, zRot), its boxes and its children, in order. Names may repeat. */
    public static final class Part {
        public final String name; public final float[] pose; public final List<Part> children = new ArrayList<>(); public final List<Box> boxes = new ArrayList<>();
        public Part(String name, float x, float y, float z, float xRot, float yRot, float zRot) { this.name = name; pose = new float[]{x, y, z, xRot, yRot, zRot}; }
        public Part child(String name, float x, float y, float z) { return child(name, x, y, z, 0, 0, 0); }
        public Part child(String name, float x, float y, float z, float xRot, float yRot, float zRot) { Part part = new Part(name, x, y, z, xRot, yRot, zRot); children.add(part); return part; }
        /** Appends a box and returns this part, so boxes chain. */
        public Part box(int u, int v, float x, float y, float z, float dx, float dy, float dz) { boxes.add(new Box(u, v, x, y, z, dx, dy, dz)); return this; }
    }
    /** u and v are the texture offset; the types stay int and float because bake hands them to texOffs and addBox by reflection. */
    public record Box(int u, int v, float x, float y, float z, float dx, float dy, float dz) {}

    /** Root names, one per actor; kind() maps the NativeFlesh ids onto them. */
    static final String[] ACTORS = {"worm", "watcher", "lung", "repeater", "aureliano", "queen", "eye_worm", "plant", "vine"};
    /** Texture columns of FleshRedesign425 (u = 5 + column * 128, v = 8). */
    private static final int SKIN = 0, MUSCLE = 1, PALE = 2, DARK = 3;
    private static final float PI = (float) Math.PI;
    /** Built before INDEX and FIELDS are assigned, so build() must not use them. */
    static final Part SPEC = FleshRedesign425.rebuild(build());
    static final Map<Object, Map<String, Object>> INDEX = Collections.synchronizedMap(new WeakHashMap<>());
    static final Map<String, Field> FIELDS = new ConcurrentHashMap<>();

    private static Part box(Part p, int column, float x, float y, float z, float dx, float dy, float dz) { return p.box(5 + column * 128, 8, x, y, z, dx, dy, dz); }

    /**
     * Only pivots and poses for what FleshRedesign425 reshapes (it clears those boxes); boxes only on
     * the parts it leaves alone (aureliano head, arms, coat tails and legs, queen neck and tasters,
     * plant stem). Model space: y grows downward and 24 is the ground; the front faces -z.
     */
    static Part build() {
        Part root = new Part("root", 0, 0, 0, 0, 0, 0);
        // worm: eight nested segments along +z from the maw, each a little lower as the radius shrinks
        Part s = root.child("worm", 0, 24, 0).child("segment0", 0, -3.8F, -15.4F);
        Part maw = s.child("maw", 0, 0, -2.6F);
        // Lips sit on a ring round the maw, rolled so their -y (and the tooth) points at its centre.
        for (int i = 0; i < 8; i++) { float a = i * PI / 4; maw.child("lip" + i, (float) Math.sin(a) * 3.2F, -(float) Math.cos(a) * 3.2F, 0, 0, 0, PI + a).child("tooth", 0, -.9F, -.5F, -.2F, 0, 0); maw.child("innerTooth" + i, (float) Math.sin(a + PI / 8) * 1.9F, -(float) Math.cos(a + PI / 8) * 1.9F, 1, 0, 0, PI + a + PI / 8); }
        for (int i = 0; i < 8; i++) { if (i > 0) s = s.child("segment" + i, 0, .29F, 4.4F); float r = 4.6F - i * .35F; for (int y = -1; y <= 1; y += 2) s.child("bristle" + y, y * r * .95F, r * .45F, 0, 0, 0, -y * .5F); }
        s.child("tail", 0, 0, 2.4F);
        // eye_worm: a thicker worm whose front segment is one great eye between two lids
        s = root.child("eye_worm", 0, 24, 0).child("segment0", 0, -4.8F, -16.8F);
        Part single = s.child("singleEye", 0, -.5F, -2.6F); single.child("iris", 0, 0, -.2F); single.child("pupil", 0, 0, -.2F);
        s.child("upperLid", 0, -4.4F, -3); s.child("lowerLid", 0, 4, -3);
        for (int i = 1; i < 8; i++) s = s.child("segment" + i, 0, .41F, 4.8F);
        // watcher: the eye rides on six legs; each thigh leans out (xRot 1, yawed round the eye) and the knee bends it back down
        Part watcher = root.child("watcher", 0, 24, 0), eye = watcher.child("eye", 0, -22, 0);
        eye.child("pupil", 0, 0, -4.4F);
        for (int i = 0; i < 3; i++) eye.child("tendril" + i, -2 + i * 2, -4, 2.5F, 2.6F - i * .15F, (i - 1) * .35F, 0).child("tip", 0, 6 + i, 0, .3F, 0, 0);
        for (int i = 0; i < 6; i++) { Part knee = watcher.child("leg" + i, (float) Math.sin((i + .5F) * PI / 3) * 4, -18.4F, (float) Math.cos((i + .5F) * PI / 3) * 3.5F, 1, (i + .5F) * PI / 3, 0).child("knee", 0, 10, 0, -1.3F, 0, 0); for (int c = 0; c < 2; c++) knee.child("claw" + c, c * 1.2F - .6F, 10.3F - i % 3 * .35F, 0, .35F, 0, (c * 2 - 1) * .3F); }
        // lung: two lobes on a trachea, a throat with mouth and jaw on top, three chimneys, a tripod of legs
        Part lung = root.child("lung", 0, 24, 0), organ = lung.child("organ", 0, -19, 0);
        for (int side : new int[]{-1, 1}) { Part lobe = organ.child(side < 0 ? "leftLobe" : "rightLobe", side * 4.6F, 1, 0); for (int k = 0; k < 4; k++) lobe.child("vein" + k, 0, -5 + k * 3.3F, -3.9F); }
        Part throat = organ.child("throat", 0, -12, -.5F); throat.child("mouth", 0, -.5F, -2); throat.child("jaw", 0, 1.5F, -1.6F, .12F, 0, 0);
        for (int i = 0; i < 3; i++) organ.child("pipe" + i, -4 + i * 4, -7.5F, 1.5F, 0, 0, (i - 1) * .35F).child("bend", 0, -4, 0, -.3F, 0, 0);
        for (int i = 0; i < 3; i++) lung.child("leg" + i, (float) Math.sin(i * 2 * PI / 3) * 4, -11.6F, (float) Math.cos(i * 2 * PI / 3) * 3.5F).child("ankle", 0, 6.5F, 0);
        // repeater: a tall throat slit between toothed lips, two ears, a ridge of spines and three limbs a side
        Part repeater = root.child("repeater", 0, 24, 0); throat = repeater.child("throat", 0, -26, 0); throat.child("cavity", 0, 0, -2.6F);
        for (int side : new int[]{-1, 1}) {
            Part lip = throat.child("lip" + side, side * 2.6F, 0, -1.8F);
            // Teeth lean across the slit: zRot side·π/2 turns their +y toward the other lip.
            for (int i = 0; i < 9; i++) lip.child("tooth" + i, -side * .8F, -11 + i * 2.75F, -.6F, 0, 0, side * PI / 2);
            throat.child("ear" + side, side * 5.5F, -8, 1, 0, side * .5F, 0);
            // Each limb is 7.5 to the elbow; the pivots step down the body so the three feet meet the ground.
            for (int k = 0; k < 3; k++) throat.child("limb" + side + "_" + k, side * 4, 10.3F - k * 1.35F, -2 + k * 2.5F, 0, (k - 1) * .45F * side, -side * .9F).child("elbow", 0, 7.5F, 0, 0, 0, side * 1.2F);
        }
        for (int i = 0; i < 5; i++) throat.child("spine" + i, 0, -10 + i * 5, 4.2F);
        // aureliano: a hooded man with a lantern in his left hand (left is -x)
        Part aureliano = root.child("aureliano", 0, 24, 0), body = aureliano.child("body", 0, -14.7F, 0), head = body.child("head", 0, -10.2F, 0);
        box(head, SKIN, -3, -7, -2.6F, 6, 7, 5.2F); head.child("hood", 0, 0, 0); head.child("face", 0, -4.5F, -2.6F);
        body.child("back", 0, -8, 2.1F);
        for (int side : new int[]{-1, 1}) {
            body.child("mantle" + side, side * 4.2F, -9.5F, 0);
            box(body.child("coatTail" + side, side * 1.9F, 3, 1.6F, .08F, 0, side * .04F), MUSCLE, -1.7F, 0, -.4F, 3.4F, 10.5F, .8F);
            Part arm = body.child(side < 0 ? "leftArm" : "rightArm", side * 4.6F, -9.2F, 0, side < 0 ? -.35F : 0, 0, side * .06F);
            box(arm, MUSCLE, -1.2F, -.5F, -1.2F, 2.4F, 6, 2.4F); Part forearm = box(arm.child("forearm", 0, 5.5F, 0, side < 0 ? -.55F : -.1F, 0, 0), SKIN, -1.1F, 0, -1.1F, 2.2F, 5.5F, 2.2F);
            // The lantern hangs from the left hand; its bail rises above the pivot.
            if (side < 0) forearm.child("lantern", 0, 5.5F, -.4F, .9F, 0, 0);
            box(aureliano.child(side < 0 ? "leftLeg" : "rightLeg", side * 1.8F, -12, 0), MUSCLE, -1.3F, 0, -1.3F, 2.6F, 12, 2.6F);
        }
        // queen: abdomen of six bands on the ground behind, a raised thorax, the crowned head on a neck, five limbs a side
        Part queen = root.child("queen", 0, 24, 0), thorax = queen.child("thorax", 0, -27, -8), abdomen = queen.child("abdomen", 0, -14, 12);
        Part neck = thorax.child("neck", 0, -9, -3, -.2F, 0, 0); box(neck, MUSCLE, -3.5F, -7, -3.5F, 7, 9, 7);
        head = neck.child("head", 0, -7, -2, .2F, 0, 0);
        for (int i = 0; i < 7; i++) head.child("crown" + i, (i - 3) * 2.2F, -6, 1, -.15F, 0, (i - 3) * .18F);
        for (int side : new int[]{-1, 1}) { head.child("jaw" + side, side * 3.5F, 3, -4, 0, side * .25F, 0); box(head.child("taster" + side, side * 2.5F, 4.5F, -5, -.4F, 0, side * .2F), SKIN, -.5F, 0, -.5F, 1, 6, 1); }
        for (int i = 0; i < 6; i++) { Part band = abdomen.child("band" + i, 0, 0, -12.5F + i * 5); for (int side : new int[]{-1, 1}) band.child("egg" + side, side * 9, 5, 0); }
        for (int side : new int[]{-1, 1}) for (int i = 0; i < 5; i++) queen.child("limb" + side + "_" + i, side * 12, -13.5F, -14 + i * 6.5F, 0, (i - 2) * .25F * side, -side * .7F).child("claw", 0, 7, 0, 0, 0, side * .9F);
        // plant: a bulb at the root, five leaves round it, a stem carrying the bud with two toothed jaws
        Part plant = root.child("plant", 0, 24, 0); plant.child("rootBulb", 0, -2.5F, 0);
        for (int i = 0; i < 5; i++) plant.child("leaf" + i, 0, -1, 0, -.08F, i * 2 * PI / 5, 0);
        Part stem = plant.child("stem", 0, -4, 0); box(stem, MUSCLE, -1.2F, -22, -1.2F, 2.4F, 22, 2.4F);
        Part bud = stem.child("bud", 0, -22, 0); bud.child("calyx", 0, 0, 0);
        for (int up = -1; up <= 1; up += 2) { Part jaw = bud.child(up < 0 ? "upperJaw" : "lowerJaw", 0, up < 0 ? -.4F : .4F, -1.5F); for (int side : new int[]{-1, 1}) for (int i = 0; i < 4; i++) jaw.child("edgeTooth" + side + "_" + i, side * 5.2F, -.3F, -2.5F - i * 2.4F); }
        // vine: seven nested segments climbing 5 each, thorns alternating sides, leaves on 1 and 3, the hook on top
        s = root.child("vine", 0, 24, 0);
        for (int i = 0; i < 7; i++) { s = s.child("segment" + i, 0, i == 0 ? 0 : -5, 0); int side = i % 2 == 0 ? 1 : -1; float r = 1.8F - i * .16F; s.child("thorn", side * r * .5F, -2.5F, 0, 0, 0, side * 1.2F); if (i == 1 || i == 3) s.child("leaf", -side * r * .5F, -2, 0, 0, 0, -side * .8F); }
        s.child("hook", 0, -5, 0).child("tip", 0, -3, 0, -.6F, 0, 0);
        return root;
    }

    /** A Supplier of this for ouvinte:native_flesh/main. The columns run 5..485 and the strips reach v 56, so the texture is 512×64. */
    public static Object layer() {
        Object mesh = Reflect.make("net.minecraft.client.model.geom.builders.MeshDefinition");
        Object root = Reflect.call(mesh, "m_171576_|getRoot");
        for (Part part : SPEC.children) bake(root, part);
        return Reflect.staticCall("net.minecraft.client.model.geom.builders.LayerDefinition", "m_171565_|create", mesh, 512, 64);
    }

    static void bake(Object parent, Part part) {
        Object list = Reflect.staticCall("net.minecraft.client.model.geom.builders.CubeListBuilder", "m_171558_|create");
        for (Box box : part.boxes) { Reflect.call(list, "m_171514_|texOffs", box.u(), box.v()); Reflect.call(list, "m_171481_|addBox", box.x(), box.y(), box.z(), box.dx(), box.dy(), box.dz()); }
        float[] p = part.pose;
        Object created = Reflect.call(parent, "m_171599_|addOrReplaceChild", part.name, list, Reflect.staticCall("net.minecraft.client.model.geom.PartPose", "m_171423_|offsetAndRotation", p[0], p[1], p[2], p[3], p[4], p[5]));
        for (Part child : part.children) bake(created, child);
    }

    public static Object texture(Object entity) { return Reflect.resource("ouvinte:textures/entity/native_flesh.png"); }

    /** Rooted plants and the queen, who plays her own death, do not tip over; the rest roll the usual 90°. */
    public static float deathFlip(Object entity) { String kind = kind(entity); return kind.equals("queen") || kind.equals("plant") || kind.equals("vine") ? 0F : 90F; }

    /** The actor drawn for an entity; the three worm sizes share "worm", and aureliano keeps its id. */
    public static String kind(Object entity) {
        String id = NativeFlesh.kind(entity);
        return switch (id) {
            case "flesh_worm_larva", "flesh_worm", "flesh_worm_giant" -> "worm";
            case "nerve_watcher" -> "watcher"; case "wandering_lung" -> "lung"; case "flesh_worm_queen" -> "queen"; case "flesh_repeater" -> "repeater";
            case "flesh_eye_worm" -> "eye_worm"; case "carnivorous_plant" -> "plant"; case "killing_vine" -> "vine";
            default -> id;
        };
    }

    /** Paths start at the actor root, as in "worm/segment0/maw/lip3", the form AnimationPolish428 uses. */
    static void index(Object parent, Part p, String path, Map<String, Object> out) { Object part = Reflect.call(parent, "m_171324_|getChild", p.name); out.put(path, part); for (Part c : p.children) index(part, c, path + "/" + c.name, out); }
    static Map<String, Object> index(Object root) { Map<String, Object> out = new LinkedHashMap<>(); for (Part p : SPEC.children) index(root, p, p.name, out); return out; }
    static void put(Object part, String names, Object value) {
        if (part == null) throw new IllegalStateException("Missing flesh joint " + names);
        String key = part.getClass().getName() + names;
        Field field = FIELDS.computeIfAbsent(key, k -> { for (String name : names.split("\\|")) try { Field found = part.getClass().getField(name); found.trySetAccessible(); return found; } catch (NoSuchFieldException ignored) {} throw new IllegalStateException(key); });
        try { field.set(part, value); } catch (ReflectiveOperationException exception) { throw new IllegalStateException(exception); }
    }
    static void add(Map<String, Object> parts, String path, String field, float delta) { Object part = parts.get(path); put(part, field, ((Number) Reflect.field(part, field)).floatValue() + (Float.isFinite(delta) ? delta : 0F)); }
    static void scale(Map<String, Object> parts, String path, float x, float y, float z) { Object part = parts.get(path); put(part, "f_233553_|xScale", x); put(part, "f_233554_|yScale", y); put(part, "f_233555_|zScale", z); }
    static float sin(double v) { return (float) Math.sin(v); }
    static float smooth(float v) { v = Math.max(0F, Math.min(1F, v)); return v * v * (3F - 2F * v); }

    /**
     * Resets every part to its baked pose and unit scale, shows only the entity's actor, poses it, then
     * lets AnimationPolish428 add its offsets. The action and its age come from the synced queenAction46
     * and queenAge46 (queen, repeater, plant and vine use them).
     */
    public static void animate(Object model, Object entity, float swing, float amount, float age, float yaw, float pitch) {
        Map<String, Object> j = INDEX.computeIfAbsent(model, FleshModels::index);
        for (Object part : j.values()) { Reflect.call(part, "m_233569_|resetPose"); put(part, "f_233553_|xScale", 1F); put(part, "f_233554_|yScale", 1F); put(part, "f_233555_|zScale", 1F); }
        String kind = kind(entity);
        for (String actor : ACTORS) put(j.get(actor), "f_104207_|visible", actor.equals(kind));
        int action = entity instanceof NativeFleshEntity flesh ? flesh.queenAction46() : 0;
        float t = Float.isFinite(age) ? age : 0F, walk = Math.max(0F, Math.min(1F, Float.isFinite(amount) ? amount : 0F)), p = Float.isFinite(swing) ? swing : 0F;
        float clock = (entity instanceof NativeFleshEntity flesh ? flesh.queenAge46() : 0) + (t - (float) Math.floor(t));
        float look = Math.max(-1F, Math.min(1F, (Float.isFinite(yaw) ? yaw : 0F) * .01745F)), nod = Math.max(-.8F, Math.min(.8F, (Float.isFinite(pitch) ? pitch : 0F) * .01745F));
        pose(j, kind, action, clock, p, walk, t, look, nod);
        AnimationPolish428.after(model, entity, swing, amount, age, yaw, pitch, AnimationPolish428.FLESH);
    }

    static void pose(Map<String, Object> j, String kind, int action, float clock, float p, float walk, float t, float look, float nod) {
        if (kind.equals("worm") || kind.equals("eye_worm")) {
            // The body slithers: each segment yaws a little behind the one in front, faster when crawling.
            String path = kind;
            for (int i = 0; i < 8; i++) { path += "/segment" + i; add(j, path, "f_104204_|yRot", sin(p * .6F - i * .7F) * .22F * walk + sin(t * .05F - i * .5F) * .05F + (i == 0 ? look * .3F : 0F)); }
            if (kind.equals("worm")) { float open = .25F + .15F * sin(t * .1F); for (int i = 0; i < 8; i++) add(j, "worm/segment0/maw/lip" + i, "f_104203_|xRot", -open); }
            else { add(j, "eye_worm/segment0/singleEye", "f_104204_|yRot", look * .4F); add(j, "eye_worm/segment0/singleEye", "f_104203_|xRot", nod * .4F); add(j, "eye_worm/segment0/singleEye/pupil", "f_104200_|x", sin(t * .03F) * .6F); }
        } else if (kind.equals("watcher")) {
            add(j, "watcher/eye", "f_104201_|y", sin(t * .08F) * .6F); add(j, "watcher/eye", "f_104204_|yRot", look * .5F); add(j, "watcher/eye", "f_104203_|xRot", nod * .5F);
            float dilate = 1F + .12F * sin(t * .05F); scale(j, "watcher/eye/pupil", dilate, dilate, 1F);
            // Two tripods: legs 0-2 and 3-5 step half a cycle apart, each a third of a cycle from its neighbour.
            for (int i = 0; i < 6; i++) { float step = sin(p * .72F + (i % 3) * 2.0944F + (i < 3 ? 0F : PI)) * walk; add(j, "watcher/leg" + i, "f_104204_|yRot", step * .35F); add(j, "watcher/leg" + i, "f_104203_|xRot", -Math.max(0F, step) * .3F); add(j, "watcher/leg" + i + "/knee", "f_104203_|xRot", Math.max(0F, step) * .25F); }
            for (int i = 0; i < 3; i++) add(j, "watcher/eye/tendril" + i, "f_104203_|xRot", sin(t * .07F + i) * .12F);
        } else if (kind.equals("lung")) {
            float breath = sin(t * .12F);
            scale(j, "lung/organ/leftLobe", 1F + breath * .08F, 1F + breath * .03F, 1F + breath * .08F); scale(j, "lung/organ/rightLobe", 1F + breath * .08F, 1F + breath * .03F, 1F + breath * .08F);
            add(j, "lung/organ/throat", "f_104203_|xRot", nod * .4F); add(j, "lung/organ/throat", "f_104204_|yRot", look * .4F); add(j, "lung/organ/throat/jaw", "f_104203_|xRot", Math.max(0F, breath) * .25F);
            for (int i = 0; i < 3; i++) { float step = sin(p * .6F + i * 2.0944F) * walk; add(j, "lung/leg" + i, "f_104203_|xRot", step * .45F); add(j, "lung/leg" + i + "/ankle", "f_104203_|xRot", Math.max(0F, -step) * .4F); }
            add(j, "lung/organ", "f_104201_|y", -Math.abs(sin(p * .3F)) * walk);
        } else if (kind.equals("repeater")) {
            // Actions of Repeater47: 0 dormant (crouched, shut), 1 rising over its 40 emerge ticks, 2 hunting, 3 a 24-tick bite that snaps at 12.
            float rise = action == 0 ? 0F : action == 1 ? smooth(clock / 40F) : 1F;
            float bite = action == 3 ? sin(PI * Math.min(1F, clock / 12F)) : 0F;
            add(j, "repeater/throat", "f_104201_|y", (1F - rise) * 9F + sin(t * .09F) * .4F); add(j, "repeater/throat", "f_104203_|xRot", (1F - rise) * .35F - bite * .25F); add(j, "repeater/throat", "f_104204_|yRot", look * .3F);
            for (int side : new int[]{-1, 1}) {
                String lip = "repeater/throat/lip" + side; add(j, lip, "f_104200_|x", side * (bite * 1.6F + rise * .2F)); add(j, lip, "f_104204_|yRot", side * bite * .5F);
                add(j, "repeater/throat/ear" + side, "f_104204_|yRot", side * (rise * .4F + .12F * sin(t * .3F + side)));
                for (int k = 0; k < 3; k++) { String limb = "repeater/throat/limb" + side + "_" + k; add(j, limb, "f_104203_|xRot", sin(p * .9F + k * 1.7F + side) * .4F * walk); add(j, limb, "f_104205_|zRot", -side * (1F - rise) * .5F); add(j, limb + "/elbow", "f_104205_|zRot", side * (1F - rise) * .7F); }
            }
        } else if (kind.equals("aureliano")) {
            add(j, "aureliano/body/head", "f_104204_|yRot", look); add(j, "aureliano/body/head", "f_104203_|xRot", nod);
            add(j, "aureliano/body", "f_104201_|y", sin(t * .05F) * .2F);
            for (int side : new int[]{-1, 1}) {
                float step = sin(p * .6662F + (side < 0 ? 0F : PI)) * walk;
                add(j, "aureliano/" + (side < 0 ? "leftLeg" : "rightLeg"), "f_104203_|xRot", step * 1.1F);
                // The lantern arm swings less than the free one.
                add(j, "aureliano/body/" + (side < 0 ? "leftArm" : "rightArm"), "f_104203_|xRot", -step * (side < 0 ? .25F : .7F));
            }
        } else if (kind.equals("queen")) {
            queen(j, action, clock, p, walk, t, look, nod);
        } else if (kind.equals("plant")) {
            // GardenCreatures47: action 1 winds up over 30 ticks (jaws gape, stem draws back), action 2 strikes (lunge and snap).
            float wind = action == 1 ? smooth(clock / 30F) : 0F, strike = action == 2 ? (float) Math.exp(-clock * .25F) : 0F;
            add(j, "plant/stem", "f_104203_|xRot", wind * .45F - strike * .9F); add(j, "plant/stem", "f_104204_|yRot", look * .6F);
            add(j, "plant/stem/bud", "f_104203_|xRot", nod * .3F - strike * .4F);
            float gape = .12F + .05F * sin(t * .06F) + wind * .55F - strike * .2F;
            add(j, "plant/stem/bud/upperJaw", "f_104203_|xRot", gape); add(j, "plant/stem/bud/lowerJaw", "f_104203_|xRot", -gape * .6F);
        } else if (kind.equals("vine")) {
            // Action 1 coils back over 35 ticks, action 2 whips forward and settles.
            float wind = action == 1 ? smooth(clock / 35F) : 0F, strike = action == 2 ? (float) Math.exp(-clock * .2F) : 0F;
            String path = "vine";
            for (int i = 0; i < 7; i++) { path += "/segment" + i; add(j, path, "f_104203_|xRot", wind * .16F - strike * .3F + sin(t * .04F - i * .5F) * .03F); add(j, path, "f_104205_|zRot", sin(t * .035F - i * .6F) * .04F); }
            add(j, path + "/hook", "f_104203_|xRot", -wind * .4F - strike * .5F);
        }
    }

    /**
     * WormQueenBattle actions: 1 wave (rears and pumps the abdomen), 2 wait, 3 hunt and 4 return
     * (walk), 5 dying over its 180 ticks (sinks and splays), 6 molt (shudders, bands swell).
     */
    private static void queen(Map<String, Object> j, int action, float clock, float p, float walk, float t, float look, float nod) {
        add(j, "queen/thorax/neck/head", "f_104204_|yRot", look * .5F); add(j, "queen/thorax/neck/head", "f_104203_|xRot", nod * .5F);
        float breath = sin(t * .07F); scale(j, "queen/abdomen", 1F + breath * .03F, 1F + breath * .04F, 1F);
        for (int i = 0; i < 7; i++) add(j, "queen/thorax/neck/head/crown" + i, "f_104205_|zRot", sin(t * .05F + i) * .02F);
        for (int side : new int[]{-1, 1}) { add(j, "queen/thorax/neck/head/jaw" + side, "f_104204_|yRot", side * (.1F + .08F * sin(t * .11F))); for (int i = 0; i < 5; i++) { float step = sin(p * .68F + i * .8F + (side < 0 ? PI : 0F)) * walk; add(j, "queen/limb" + side + "_" + i, "f_104203_|xRot", step * .35F); add(j, "queen/limb" + side + "_" + i, "f_104205_|zRot", -side * Math.max(0F, step) * .2F); } }
        if (action == 1) { float pump = Math.max(0F, sin(clock * .52F)); add(j, "queen/thorax", "f_104203_|xRot", -.18F); for (int i = 0; i < 6; i++) scale(j, "queen/abdomen/band" + i, 1F + pump * .06F * (i + 1) / 6F, 1F + pump * .05F, 1F); }
        else if (action == 3) { add(j, "queen/thorax", "f_104203_|xRot", .08F + .06F * sin(clock * .4F)); add(j, "queen/thorax/neck/head", "f_104203_|xRot", .15F); for (int side : new int[]{-1, 1}) add(j, "queen/thorax/neck/head/jaw" + side, "f_104204_|yRot", side * .25F * Math.max(0F, sin(clock * .45F))); }
        else if (action == 5) {
            float fall = smooth(clock / 180F), shake = (1F - fall) * sin(clock * 1.3F) * .04F;
            add(j, "queen/thorax", "f_104201_|y", fall * 12F); add(j, "queen/thorax", "f_104203_|xRot", fall * .7F + shake); add(j, "queen/abdomen", "f_104201_|y", fall * 5F);
            add(j, "queen/thorax/neck", "f_104203_|xRot", fall * .5F); add(j, "queen/thorax/neck/head", "f_104205_|zRot", fall * .35F);
            for (int side : new int[]{-1, 1}) for (int i = 0; i < 5; i++) { add(j, "queen/limb" + side + "_" + i, "f_104205_|zRot", -side * fall * .8F); add(j, "queen/limb" + side + "_" + i, "f_104201_|y", fall * 6F); }
        } else if (action == 6) {
            float shudder = sin(clock * 2.1F) * .03F;
            add(j, "queen/thorax", "f_104205_|zRot", shudder); add(j, "queen/abdomen", "f_104205_|zRot", -shudder);
            for (int i = 0; i < 6; i++) { float swell = 1F + .08F * Math.max(0F, sin(clock * .3F - i * .6F)); scale(j, "queen/abdomen/band" + i, swell, swell, 1F); }
        }
    }

    private FleshModels() {}
}
