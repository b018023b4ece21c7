/*
 * Builds and drives a multi-creature entity model through reflection. A FleshModels.Part
 * description tree is baked into a mesh layer, with each part's boxes split into one child per
 * texture material. The same description is rebuilt later to find the runtime parts by name.
 * Rendering walks a cached tree of those parts and draws the material children with per-material
 * light and alpha. Animation resets the current kind's joints, shows only that kind's top-level
 * part and adds pose offsets keyed on phase, state and clock.
 */
package com.talvalor.ouvinte.flesh.client;

import com.talvalor.ouvinte.flesh.NativeFlesh;
import com.talvalor.ouvinte.flesh.Reflect;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public final class CastleModels56 {
    /**
     * Package prefix for the mesh builder classes that layer and bake create.
     */
    private static final String BUILDERS = "net.minecraft.client.model.geom.builders.";

    /**
     * One node of the cached render tree. part is the runtime model part. material is -1 for a
     * structural part whose children are walked, or a material index for a leaf that holds only
     * that material's boxes.
     */
    private record RenderNode(Object part, int material, List<RenderNode> children) {
    }
    /**
     * Top-level kind names. animateKind shows the entry matching the requested kind and hides the
     * others, so each name must exist as a top-level part, or visible reaches put with null and
     * throws.
     */
    public static final List<String> KINDS = List.of("ossuary_dragon419", "hollow_guard419", "cursed_scribe419", "royal_crawler419", "ghost_knight56", "chest_mimic56", "castle_ghost56", "oath_crystal56");
    /**
     * Material indices. box maps each one to a texture cell and material recovers it from the
     * offsets, so an index must stay in 0..15 to fit the 512 by 512 atlas that layer declares.
     */
    private static final int IRON = 0, EDGE = 1, GILT = 2, VOID = 3, SOUL = 4, FLAME = 5, WOOD = 6, WOOD_EDGE = 7;
    private static final int MAW = 8, BONE = 9, CLOTH = 10, CRYSTAL = 11;
    /**
     * Per-model map from slash-joined part paths, such as "ghost_knight56/body/head", to runtime
     * parts. Weak keys let a discarded model drop its entry.
     */
    private static final Map<Object, Map<String, Object>> JOINTS = Collections
            .synchronizedMap(new WeakHashMap<>());
    /**
     * Render trees per root part, built on first render. These are also weakly keyed.
     */
    private static final Map<Object, List<RenderNode>> RENDER_TREES = Collections
            .synchronizedMap(new WeakHashMap<>());
    /**
     * Reflected fields, cached by class name plus the "a|b" name string that put resolves.
     */
    private static final Map<String, Field> FIELDS = new ConcurrentHashMap<>();

    // Each material occupies its own 128-pixel cell in a texture atlas four cells wide.
    private static FleshModels.Part box(FleshModels.Part part, int material, float x, float y, float z, float dx,
                                        float dy, float dz) {
        // For CRYSTAL (11) this gives u = 4 + 3 * 128 = 388 and v = 4 + 2 * 128 = 260. Because of
        // the 4-pixel inset, integer division in material still lands in the same cell.
        return part.box(4 + (material % 4) * 128, 4 + (material / 4) * 128, x, y, z, dx, dy, dz);
    }

    /**
     * Each of the four kinds built here hangs from root at height 24, and CastleVisual419.extend
     * then adds to the same root. layer, render and animateKind each build this tree anew, so it
     * must produce the same names every time.
     */
    @SuppressWarnings("SpellCheckingInspection")
    public static FleshModels.Part specification() {
        FleshModels.Part root = new FleshModels.Part("root", 0, 0, 0, 0, 0, 0);
        knight(root.child("ghost_knight56", 0, 24, 0));
        mimic(root.child("chest_mimic56", 0, 24, 0));
        ghost(root.child("castle_ghost56", 0, 24, 0));
        crystal(root.child("oath_crystal56", 0, 24, 0));
        CastleVisual419.extend(root);
        return root;
    }

    private static void knight(FleshModels.Part root) {
        KnightShape424.build(root);
        horse(root.child("horse", 0, 0, 0));
        // The wings group hangs from the "body" part that KnightShape424.build created, so build
        // must run first. child throws if no such part exists.
        KnightShape424.wings(child(root, "body").child("wings", 0, -22, 7.5f));
    }

    /**
     * Returns the first direct child with the given name. orElseThrow raises
     * NoSuchElementException when none matches.
     */
    private static FleshModels.Part child(FleshModels.Part parent, String name) {
        return parent.children.stream().filter(c -> c.name.equals(name)).findFirst().orElseThrow();
    }

    /**
     * Horse geometry: a trunk, a neck topped by six flames, four legs with knees, five ribs per
     * side and a two-part tail.
     */
    private static void horse(FleshModels.Part horse) {
        FleshModels.Part body = horse.child("trunk", 0, -28, 1);
        box(body, SOUL, -7, -10, -15, 14, 16, 31);
        box(body, IRON, -7.8f, -11, -9, 15.6f, 7, 18);
        box(body, VOID, -5.5f, -8, -15.4f, 11, 11, 1.2f);
        box(body, IRON, -7, -9, 11, 14, 13, 9);
        box(body, GILT, -8, -5, -7, 16, 1.4f, 15);
        FleshModels.Part neck = body.child("severed_neck", 0, -8, -12, -0.42f, 0, 0);
        box(neck, SOUL, -4.5f, -14, -4.5f, 9, 16, 9);
        box(neck, IRON, -5, -9, -5, 10, 5, 10);
        box(neck, VOID, -4.8f, -14.6f, -4.8f, 9.6f, 1, 9.6f);
        // i % 3 - 1 gives columns -1, 0 and 1, and i / 3 gives two rows. For example, i = 5 sits
        // at x 2.6 and z 2 with a 0.18 tilt. Odd i get 3 more units of height, so flame 5 is 11
        // tall and flame 4 is 8.
        for (int i = 0; i < 6; i++) {
            FleshModels.Part flame = neck.child("flame" + i, (i % 3 - 1) * 2.6f, -14, -1 + (i / 3) * 3, 0, 0,
                    (i % 3 - 1) * 0.18f);
            box(flame, FLAME, -1.1f, -6 - (i % 2) * 3, -1, 2.2f, 8 + (i % 2) * 3, 2);
            box(flame, SOUL, -0.5f, -11 - (i % 2) * 3, -0.5f, 1, 7, 1);
        }
        // Legs are named like "leg-1_0" from side and index. Index 0 sits at z -10 and index 1 at
        // z 13, and animateKind addresses them by these names.
        for (int side : new int[]{-1, 1})
            for (int i = 0; i < 2; i++) {
                FleshModels.Part leg = horse.child("leg" + side + "_" + i, side * 5, -24, i == 0 ? -10 : 13);
                box(leg, SOUL, -2.2f, 0, -2.6f, 4.4f, 10, 5.2f);
                FleshModels.Part shin = leg.child("knee", 0, 10, 0);
                box(shin, IRON, -2.8f, -1, -3, 5.6f, 4, 6);
                box(shin, SOUL, -1.5f, 2, -1.8f, 3, 9, 3.6f);
                box(shin, IRON, -2.6f, 10, -3.8f, 5.2f, 4, 6.4f);
                FleshModels.Part flame = shin.child("flame", 0, 8, 0);
                for (int j = 0; j < 3; j++)
                    box(flame, FLAME, -3 + j * 2, -5 - j, 1, 1.3f, 8 + j, 1.4f);
            }
        // Ribs sit at z -8, -4, 0, 4 and 8 on each side, splayed by side * 0.15 radians of z
        // rotation.
        for (int side : new int[]{-1, 1})
            for (int i = 0; i < 5; i++) {
                FleshModels.Part rib = body.child("rib" + side + "_" + i, side * 6, -7, -8 + i * 4, 0, 0,
                        side * 0.15f);
                box(rib, EDGE, -0.8f, 0, -0.8f, 1.6f, 12, 1.6f);
            }
        FleshModels.Part tail = body.child("tail", 0, -5, 18, 0.45f, 0, 0);
        box(tail, SOUL, -1.5f, 0, 0, 3, 14, 3);
        FleshModels.Part tip = tail.child("tip", 0, 12, 1, 0.32f, 0, 0.1f);
        box(tip, FLAME, -2, 0, 0, 4, 12, 2);
        box(tip, SOUL, -0.6f, 7, 0, 1.2f, 11, 1.2f);
    }

    /**
     * Inside the side loop, each box for side -1 starts at minus its width, so it extends away
     * from the joint and mirrors side 1. Pinion i sits 7 + 5i out and is 32 - 1.8i long, so the
     * last one is 21.2.
     */
    private static void wings(FleshModels.Part group) {
        for (int side : new int[]{-1, 1}) {
            FleshModels.Part wing = group.child("wing" + side, side * 6, 0, 0, 0, -side * 0.24f, side * 0.12f);
            box(wing, IRON, side < 0 ? -26 : 0, -2, -2.5f, 26, 4, 5);
            FleshModels.Part fore = wing.child("elbow", side * 24, 0, 0, 0, side * 0.13f, -side * 0.34f);
            box(fore, EDGE, side < 0 ? -23 : 0, -1.6f, -1.6f, 23, 3.2f, 3.2f);
            for (int i = 0; i < 7; i++) {
                FleshModels.Part p = wing.child("pinion" + i, side * (7 + i * 5), 0, 1, 0, side * 0.1f,
                        side * (0.22f + i * 0.075f));
                float len = 32 - i * 1.8f;
                box(p, SOUL, side < 0 ? -5 : 0, 0, -0.7f, 5, len, 1.4f);
                box(p, EDGE, side < 0 ? -1.2f : 0, 0, -0.9f, 1.2f, len + 4, 1.8f);
                box(p, SOUL, side < 0 ? -3.2f : 0, len - 1, -0.5f, 3.2f, 8, 1);
                box(p, FLAME, side < 0 ? -1 : 0, len + 5, -0.3f, 1, 7, 0.6f);
            }
        }
        FleshModels.Part halo = group.child("broken_halo", 0, -21, 1, 0, 0, 0.12f);
        // Nine shards take nine of ten slots spaced 36 degrees apart at radius 13, which leaves
        // the slot at 324 degrees empty. Each shard is rotated by its own angle so it lies along
        // the ring.
        for (int i = 0; i < 9; i++) {
            float angle = (float) (i * Math.PI * 2 / 10);
            FleshModels.Part d = halo.child("shard" + i, (float) Math.cos(angle) * 13, (float) Math.sin(angle) * 13, 0,
                    0, 0, angle);
            box(d, IRON, -1.2f, -2.8f, -1, 2.4f, 5.6f, 2);
            box(d, SOUL, -0.45f, -3.4f, -1.3f, 0.9f, 6.8f, 0.6f);
        }
    }

    private static void mimic(FleshModels.Part mimic) {
        CastleCreatures425.mimic(mimic);
    }

    private static void ghost(FleshModels.Part ghost) {
        CastleCreatures425.ghost(ghost);
    }

    /**
     * Oath crystal geometry: a base plate, a turned cage of four bars, a core of crystal and soul
     * boxes, and three square rings.
     */
    @SuppressWarnings("SpellCheckingInspection")
    private static void crystal(FleshModels.Part crystal) {
        FleshModels.Part base = crystal.child("base", 0, -2, 0);
        box(base, IRON, -7, 0, -7, 14, 2, 14);
        box(base, EDGE, -5.6f, -1, -5.6f, 11.2f, 1.1f, 11.2f);
        FleshModels.Part cage = crystal.child("cage", 0, -17, 0, 0, 0.18f, 0);
        // With i = 0 the bar is placed at x = side * 6 and leans in z. With i = 1 it is placed at
        // z = side * 6 and leans in x. Together these give four bars around the core.
        for (int side : new int[]{-1, 1})
            for (int i = 0; i < 2; i++) {
                FleshModels.Part bar = cage.child("bar" + side + "_" + i, i == 0 ? side * 6 : 0, 0, i == 0 ? 0 : side * 6,
                        i == 0 ? 0 : -side * 0.08f, 0, i == 0 ? side * 0.08f : 0);
                box(bar, IRON, -0.65f, -13, -0.65f, 1.3f, 28, 1.3f);
                box(bar, GILT, -1, -13.2f, -1, 2, 2.2f, 2);
            }
        FleshModels.Part core = cage.child("core", 0, -1, 0, 0, 0, 0.12f);
        box(core, CRYSTAL, -3, -8, -3, 6, 16, 6);
        box(core, SOUL, -2, -12, -2, 4, 5, 4);
        box(core, CRYSTAL, -1, -15, -1, 2, 4, 2);
        box(core, SOUL, -2, 7, -2, 4, 4, 4);
        box(core, CRYSTAL, -0.7f, 10, -0.7f, 1.4f, 4, 1.4f);
        // The rings sit at y -7, 0 and 7 and alternate their z tilt. Each ring has four 13-wide
        // edges 5.5 out in z, turned by multiples of 90 degrees about y, which forms a square.
        for (int i = 0; i < 3; i++) {
            FleshModels.Part ring = cage.child("ring" + i, 0, -7 + i * 7, 0, 0.1f, 0, i % 2 == 0 ? 0.15f : -0.15f);
            for (int j = 0; j < 4; j++)
                box(ring.child("edge" + j, 0, 0, 0, 0, (float) (j * Math.PI / 2), 0), GILT, -6.5f, -0.5f, 5.5f, 13,
                        1, 1);
        }
    }

    /**
     * Each top-level part is baked under the mesh root. The 512 by 512 size matches the 128-pixel
     * cells used by box.
     */
    @SuppressWarnings({"unchecked", "rawtypes", "SpellCheckingInspection"})
    public static Object layer() {
        Object mesh = Reflect.make(BUILDERS + "MeshDefinition");
        Object root = Reflect.call(mesh, "m_171576_|getRoot");
        for (FleshModels.Part part : specification().children)
            bake(root, part);
        return Reflect.staticCall(BUILDERS + "LayerDefinition", "m_171565_|create", mesh, 512, 512);
    }

    /**
     * Adds the part under parent with its pose and no cubes of its own. It then adds one child per
     * material, named "material" plus the index, at zero pose, holding that material's boxes in
     * first-seen order. Subparts recurse under the new child. renderTree relies on this exact
     * layout to find the material children.
     */
    @SuppressWarnings({"unchecked", "rawtypes", "SpellCheckingInspection"})
    private static void bake(Object parent, FleshModels.Part part) {
        // This builder stays empty: the part's cubes live only in its material children.
        Object built = Reflect.staticCall(BUILDERS + "CubeListBuilder", "m_171558_|create");
        Object pose = Reflect.staticCall("net.minecraft.client.model.geom.PartPose", "m_171423_|offsetAndRotation",
                part.pose[0], part.pose[1], part.pose[2], part.pose[3], part.pose[4], part.pose[5]);
        Object child = Reflect.call(parent, "m_171599_|addOrReplaceChild", part.name, built, pose);
        Map<Integer, List<FleshModels.Box>> groups = new LinkedHashMap<>();
        for (FleshModels.Box box : part.boxes)
            groups.computeIfAbsent(material(box), ignored -> new ArrayList<>()).add(box);
        for (Map.Entry<Integer, List<FleshModels.Box>> group : groups.entrySet()) {
            Object materialBuilder = Reflect.staticCall(BUILDERS + "CubeListBuilder", "m_171558_|create");
            for (FleshModels.Box box : group.getValue()) {
                Reflect.call(materialBuilder, "m_171514_|texOffs", box.u(), box.v());
                Reflect.call(materialBuilder, "m_171481_|addBox", box.x(), box.y(), box.z(), box.dx(), box.dy(), box.dz());
            }
            Reflect.call(child, "m_171599_|addOrReplaceChild", "material" + group.getKey(), materialBuilder,
                    Reflect.stat("net.minecraft.client.model.geom.PartPose", "f_171404_|ZERO"));
        }
        for (FleshModels.Part sub : part.children)
            bake(child, sub);
    }

    /**
     * Inverts the offset formula in box. For u 388 and v 260 it gives 3 + 4 * 2 = 11.
     */
    private static int material(FleshModels.Box box) {
        return box.u() / 128 + 4 * (box.v() / 128);
    }

    /**
     * Returns the same atlas for every entity.
     */
    public static Object texture(Object entity) {
        return Reflect.resource("ouvinte:textures/entity/castle56.png");
    }

    /**
     * Uses a translucent type so that the alpha renderNode lowers for soul and flame shows on
     * screen.
     */
    public static Function<Object, Object> renderType() {
        return texture -> Reflect.staticCall("net.minecraft.client.renderer.RenderType", "m_110473_|entityTranslucent",
                texture);
    }

    /**
     * Only the ossuary dragon is scaled, by 1.6 on all three axes.
     */
    public static void scale(Object entity, Object matrix) {
        float scale = NativeFlesh.kind(entity).equals("ossuary_dragon419") ? 1.6f : 1;
        Reflect.call(matrix, "m_85841_|scale", scale, scale, scale);
    }

    public static float deathFlip(Object entity) {
        return 0;
    }

    /**
     * Draws the root part passed in as entity. If the root is visible, its transform is pushed and
     * each top-level tree is drawn. popPose runs in finally, so a failing draw still leaves the
     * matrix stack balanced.
     */
    public static void render(Object entity, Object matrix, Object buffers, int packedLight, int packedOverlay,
                              float red, float green, float blue, float alpha) {
        // The cache is filled before the visibility test, so a hidden root still gets its tree
        // built.
        List<RenderNode> trees = RENDER_TREES.computeIfAbsent(entity, owner -> {
            List<RenderNode> result = new ArrayList<>();
            for (FleshModels.Part part : specification().children)
                result.add(renderTree(owner, part));
            return List.copyOf(result);
        });
        if (!Boolean.TRUE.equals(Reflect.field(entity, "f_104207_|visible")))
            return;
        Reflect.call(matrix, "m_85836_|pushPose");
        try {
            Reflect.call(entity, "m_104299_|translateAndRotate", matrix);
            for (RenderNode root : trees)
                renderNode(root, matrix, buffers, packedLight, packedOverlay, red, green, blue, alpha);
        } finally {
            Reflect.call(matrix, "m_85849_|popPose");
        }
    }

    /**
     * Mirrors bake. It finds the runtime part by name, adds one leaf per distinct material in the
     * order bake created them, then adds the child subtrees. The part's own node carries material
     * -1.
     */
    private static RenderNode renderTree(Object parentRuntime, FleshModels.Part description) {
        Object runtime = Reflect.call(parentRuntime, "m_171324_|getChild", description.name);
        List<RenderNode> children = new ArrayList<>();
        LinkedHashSet<Integer> materials = new LinkedHashSet<>();
        for (FleshModels.Box box : description.boxes)
            materials.add(material(box));
        for (int material : materials) {
            children.add(new RenderNode(Reflect.call(runtime, "m_171324_|getChild", "material" + material), material, List.of()));
        }
        for (FleshModels.Part child : description.children)
            children.add(renderTree(runtime, child));
        return new RenderNode(runtime, -1, List.copyOf(children));
    }

    /**
     * A hidden part skips its whole subtree. A leaf is rendered directly under the transform its
     * parent pushed. A structural node pushes its own transform for its children and pops it in
     * finally.
     */
    private static void renderNode(RenderNode node, Object matrix, Object buffers, int packedLight,
                                   int packedOverlay, float red, float green, float blue, float alpha) {
        Object runtime = node.part();
        if (!Boolean.TRUE.equals(Reflect.field(runtime, "f_104207_|visible")))
            return;
        if (node.material() >= 0) {
            // Soul, flame and crystal render at full brightness.
            boolean emissive = node.material() == SOUL || node.material() == FLAME || node.material() == CRYSTAL;
            // Soul draws at 0.72 of the incoming alpha and flame at 0.9. For example, an alpha of
            // 0.5 gives soul 0.36.
            float materialAlpha = alpha * (node.material() == SOUL ? 0.72f : node.material() == FLAME ? 0.9f : 1);
            // 0xF000F0 packs the maximum block and sky light values.
            Reflect.call(runtime, "m_104306_|render", matrix, buffers, emissive ? 0xF000F0 : packedLight, packedOverlay,
                    red, green, blue, materialAlpha);
            return;
        }
        Reflect.call(matrix, "m_85836_|pushPose");
        try {
            Reflect.call(runtime, "m_104299_|translateAndRotate", matrix);
            for (RenderNode child : node.children())
                renderNode(child, matrix, buffers, packedLight, packedOverlay, red, green, blue, alpha);
        } finally {
            Reflect.call(matrix, "m_85849_|popPose");
        }
    }

    /**
     * Reads the kind and the phase, state and clock values from the entity, and poses that kind.
     * The joints and state then go to CastleVisual419.death, and a last pass to
     * AnimationPolish428.after. JOINTS.get finds this model's joints only because animateKind has
     * already cached them.
     */
    public static void animate(Object model, Object entity, float walk, float distance, float age, float yaw,
                               float pitch) {
        animateKind(model, NativeFlesh.kind(entity), ((Number) Reflect.call(entity, "getCastlePhase56")).intValue(),
                ((Number) Reflect.call(entity, "getCastleState56")).intValue(),
                ((Number) Reflect.call(entity, "getCastleClock56")).intValue(), walk, distance, age, yaw, pitch);
        CastleVisual419.death(JOINTS.get(model), NativeFlesh.kind(entity),
                ((Number) Reflect.call(entity, "getCastleState56")).intValue(),
                ((Number) Reflect.call(entity, "getCastleClock56")).intValue());
        AnimationPolish428.after(model, entity, walk, distance, age, yaw, pitch, 2);
    }

    /**
     * Each joint under the kind is reset and shown, so every add below starts from the rest pose
     * instead of piling up across frames. After that, only the matching top-level kind stays
     * visible. If CastleVisual419.animate returns true, the poses below are skipped; for the
     * dragon, DragonShape420.phase runs first.
     */
    @SuppressWarnings({"unchecked", "SpellCheckingInspection"})
    public static void animateKind(Object model, String kind, int phase, int state, int clock, float walk, float distance,
                                   float age, float yaw, float pitch) {
        // Built once per model from a new description, with the top-level kind and its descendants
        // joined by "/".
        Map<String, Object> joints = JOINTS.computeIfAbsent(model, root -> {
            Map<String, Object> result = new LinkedHashMap<>();
            for (FleshModels.Part k : specification().children)
                index(root, k, k.name, result);
            return result;
        });
        String owned = kind + "/";
        // Matching the exact kind or the "kind/" prefix leaves alone any other kind whose name
        // merely starts with this one.
        for (Map.Entry<String, Object> joint : joints.entrySet())
            if (joint.getKey().equals(kind) || joint.getKey().startsWith(owned)) {
                Object runtime = joint.getValue();
                Reflect.call(runtime, "m_233569_|resetPose");
                put(runtime, "f_104207_|visible", true);
            }
        for (String k : KINDS)
            visible(joints, k, k.equals(kind));
        if (CastleVisual419.animate(joints, kind, state, clock, age))
        {
            if (kind.equals("ossuary_dragon419")) DragonShape420.phase(joints, phase, state, clock, age);
            return;
        }
        // Phase is clamped to 1..3, so phase 0 acts as variant 1 and phase 5 as variant 3.
        int variant = Math.max(1, Math.min(3, phase));
        // Non-finite inputs become 0. distance is clamped to 0..1, so it scales limb swing by at
        // most its full amount.
        float t = safe(age), walkT = safe(walk), limb = Math.max(0, Math.min(1, safe(distance)));
        // State 8 ramps rise from 0 to 1 over 100 clock units, so clock 50 gives 0.5. In every
        // other state rise stays 0.
        float rise = state == 8 ? Math.min(1, clock / 100f) : 0;
        if (kind.equals("ghost_knight56")) {
            String k = kind + "/";
            // Variant 2 shows the horse and variant 3 shows the wings. Variant 1 hides both.
            visible(joints, k + "horse", variant == 2);
            visible(joints, k + "body/wings", variant == 3);
            // Body height is -49 for variant 2, -38 for variant 3 and -25 for variant 1. rise adds
            // up to 25, so variant 1 at full rise reaches y 0.
            float bodyY = variant == 2 ? -49 : variant == 3 ? -38 : -25;
            float descent = variant == 2 ? sin(walkT * 0.65f) * limb * 0.65f : variant == 3 ? sin(t * 0.07f) * 1.5f : 0;
            set(joints, k + "body", "f_104201_|y", bodyY + descent + rise * 25);
            add(joints, k + "body", "f_104203_|xRot", rise * 0.7f);
            // The 0.01745 factor turns degrees into radians before damping. A yaw of 90 turns the
            // head about 0.71 radians.
            add(joints, k + "body/head", "f_104204_|yRot", safe(yaw) * 0.01745f * 0.45f);
            add(joints, k + "body/head", "f_104203_|xRot", safe(pitch) * 0.01745f * 0.4f);
            add(joints, k + "body/cloak", "f_104203_|xRot",
                    sin(t * 0.06f) * 0.07f + (state == 2 ? 0.35f : 0));
            for (int side : new int[]{-1, 1}) {
                // The two sides are 3.14159 apart in phase, so one leg swings forward while the
                // other swings back.
                float gait = sin(walkT * 0.65f + (side < 0 ? 0 : 3.14159f)) * limb * 0.65f;
                String leg = k + "leg" + side, arm = k + "body/arm" + side;
                set(joints, leg, "f_104201_|y", variant == 2 ? -47 : variant == 3 ? -37 : -24);
                // Variant 2 holds the legs at -1.15 and variant 3 at 0.3. Only variant 1 applies
                // the gait swing.
                add(joints, leg, "f_104203_|xRot", variant == 2 ? -1.15f : variant == 3 ? 0.3f : gait);
                add(joints, leg, "f_104205_|zRot", variant == 2 ? side * 0.25f : 0);
                add(joints, leg + "/shin", "f_104203_|xRot", variant == 2 ? 1.5f : variant == 3 ? 0.5f : 0);
                // Only arm1 follows the gait, swinging against it at 0.7 strength.
                add(joints, arm, "f_104203_|xRot", side == 1 ? -gait * 0.7f : 0);
                if (variant == 2)
                    for (int i = 0; i < 2; i++) {
                        String foot = k + "horse/leg" + side + "_" + i;
                        // Each horse leg is offset in phase by its side and index. Its knee bends
                        // only while swing is negative, by up to 0.8 times limb.
                        float swing = sin(walkT * 0.65f + (side > 0 ? 1 : 0) + i * 2.8f);
                        add(joints, foot, "f_104203_|xRot", swing * limb * 0.55f);
                        add(joints, foot + "/knee", "f_104203_|xRot", Math.max(0, -swing) * limb * 0.8f);
                    }
                if (variant == 3) {
                    add(joints, k + "body/wings/wing" + side, "f_104204_|yRot",
                            side * sin(t * 0.12f) * 0.27f);
                    add(joints, k + "body/wings/wing" + side, "f_104205_|zRot",
                            side * (state == 6 ? -0.65f : -0.32f));
                }
            }
            // State 1 raises arm-1 over 18 clock units. At clock 9, raise is 0.5, the arm xRot is
            // -0.825 and the lance xRot is about 1.48. State 2 holds raise at 1 and leans the body
            // another 0.18.
            if (state == 1 || state == 2) {
                float raise = state == 2 ? 1 : Math.min(1, clock / 18f);
                set(joints, k + "body/arm-1", "f_104203_|xRot", -1.65f * raise);
                set(joints, k + "body/arm-1/fore", "f_104203_|xRot", -0.12f);
                set(joints, k + "body/arm-1/fore/hand/lance", "f_104203_|xRot", -0.09f + raise * 3.14159f);
                add(joints, k + "body", "f_104203_|xRot", state == 2 ? 0.18f : 0);
            }
            // These states use set, which overwrites earlier adds such as the gait swing on arm1.
            if (state == 3) {
                set(joints, k + "body/arm-1", "f_104203_|xRot", -0.65f);
                set(joints, k + "body/arm1", "f_104203_|xRot", -1.4f);
                add(joints, k + "leg1", "f_104203_|xRot", -0.5f);
            }
            if (state == 7 || state == 9) {
                set(joints, k + "body/arm1", "f_104203_|xRot", -1.4f);
                add(joints, k + "body/head", "f_104203_|xRot", -0.25f);
            }
            if (variant == 2)
                for (int i = 0; i < 6; i++)
                    add(joints, k + "horse/trunk/severed_neck/flame" + i, "f_104205_|zRot",
                            sin(t * 0.25f + i) * 0.15f);
            // KnightShape424.animate runs after the steps above, so it sees these values and can
            // change them.
            KnightShape424.animate(joints, variant, state, clock, t, limb);
        } else if (kind.equals("chest_mimic56")) {
            String c = kind + "/body/";
            // Any nonzero state reveals the mouth, teeth, arms and feet. While revealed, the lid
            // opens to -(0.95 + 0.3) in states 1 and 3 and otherwise wobbles near -0.95. The lid
            // value is scaled by 1 - rise, so state 8 at clock 100 shuts it. While hidden, the lid
            // is set to 0.
            boolean reveal = state != 0;
            visible(joints, c + "mouth", reveal);
            visible(joints, c + "lid/teeth", reveal);
            for (int side : new int[]{-1, 1}) {
                visible(joints, c + "arm" + side, reveal);
                visible(joints, c + "foot" + side, reveal);
                if (reveal) {
                    add(joints, c + "arm" + side, "f_104204_|yRot",
                            -side * 0.4f + sin(walkT * 0.65f) * limb * 0.12f);
                    add(joints, c + "foot" + side, "f_104203_|xRot", sin(walkT + side) * limb * 0.6f);
                }
            }
            set(joints, c + "lid", "f_104203_|xRot",
                    reveal ? -(0.95f + (state == 1 || state == 3 ? 0.3f : sin(t * 0.3f) * 0.1f)) * (1 - rise) : 0);
            add(joints, kind + "/body", "f_104201_|y", reveal ? -2 + sin(t * 0.3f) * 0.3f : 0);
            if (reveal)
                add(joints, c + "mouth/tongue", "f_104204_|yRot", sin(t * 0.21f) * 0.18f);
        } else if (kind.equals("castle_ghost56")) {
            // The ghost bobs by up to 1.4 and shifts by up to 15 with rise. Its jaw opens to 0.65
            // in states 1 to 3, and its arms go to -1.4 in state 2. Each of the seven wisp tails
            // sways 0.7 radians out of phase with the next.
            String g = kind + "/body";
            add(joints, g, "f_104201_|y", sin(t * 0.065f) * 1.4f + rise * 15);
            add(joints, g + "/neck/head", "f_104204_|yRot", safe(yaw) * 0.01745f * 0.6f);
            add(joints, g + "/neck/head/jaw", "f_104203_|xRot",
                    state == 1 || state == 2 || state == 3 ? 0.65f : 0.1f);
            for (int side : new int[]{-1, 1})
                add(joints, g + "/arm" + side, "f_104203_|xRot",
                        state == 2 ? -1.4f : -0.2f + sin(t * 0.05f + side) * 0.12f);
            for (int i = 0; i < 7; i++)
                add(joints, g + "/wisp" + i + "/tail", "f_104203_|xRot", sin(t * 0.08f + i * 0.7f) * 0.2f);
            CastleCreatures425.ghostMotion(joints, t, state);
        } else if (kind.equals("oath_crystal56")) {
            // Core yRot grows by 0.023 radians per unit of age without wrapping. The core also
            // bobs by up to 1.1, and rise shifts it by up to 7.
            add(joints, kind + "/cage/core", "f_104204_|yRot", t * 0.023f);
            add(joints, kind + "/cage/core", "f_104201_|y", sin(t * 0.08f) * 1.1f + rise * 7);
        }
    }

    /**
     * Walks the tree depth-first and records each runtime part under its slash-joined path. Each
     * part is fetched by its declared name from the runtime parent.
     */
    @SuppressWarnings({"unchecked", "SpellCheckingInspection"})
    private static void index(Object parent, FleshModels.Part declaration, String name, Map<String, Object> out) {
        Object part = Reflect.call(parent, "m_171324_|getChild", declaration.name);
        out.put(name, part);
        for (FleshModels.Part child : declaration.children)
            index(part, child, name + "/" + child.name, out);
    }

    /**
     * A missing path reaches put as null, which throws IllegalStateException naming the field.
     */
    private static void visible(Map<String, Object> joints, String name, boolean value) {
        put(joints.get(name), "f_104207_|visible", value);
    }

    /**
     * Adds to the current value, which resetPose restored at the start of animateKind.
     */
    private static void add(Map<String, Object> joints, String name, String field, float amount) {
        Object part = joints.get(name);
        put(part, field, ((Number) Reflect.field(part, field)).floatValue() + amount);
    }

    /**
     * Overwrites the value and discards any earlier add made in this pass.
     */
    private static void set(Map<String, Object> joints, String name, String field, float value) {
        put(joints.get(name), field, value);
    }

    private static float sin(float value) {
        return (float) Math.sin(value);
    }

    /**
     * Turns NaN and infinities into 0 so they cannot spread into the pose.
     */
    private static float safe(float value) {
        return Float.isFinite(value) ? value : 0;
    }

    /**
     * Sets a public field by trying each "|"-separated name in turn. The first name getField finds
     * is cached per class and name string.
     */
    private static void put(Object target, String mapped, Object value) {
        if (target == null)
            throw new IllegalStateException("Castle model joint missing: " + mapped);
        // getField sees only public fields, inherited ones included. The class name in the key
        // keeps classes with different fields from sharing an entry.
        Field field = FIELDS.computeIfAbsent(target.getClass().getName() + "#" + mapped,
                key -> {
                    for (String candidate : mapped.split("\\|"))
                        try {
                            return target.getClass().getField(candidate);
                        } catch (NoSuchFieldException ignored) {
                        }
                    // When no candidate exists, the throw leaves no cache entry behind, so later
                    // calls search again.
                    throw new IllegalStateException(key);
                });
        try {
            // Boxed Float and Boolean values are unwrapped for primitive fields. An access failure
            // is rethrown as IllegalStateException.
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private CastleModels56() {
    }
}
