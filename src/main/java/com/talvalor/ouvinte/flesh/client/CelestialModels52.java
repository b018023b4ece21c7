/*
 * Builds and renders a set of celestial models in which each cube is tinted by a material colour
 * instead of by its texture. layer bakes the specification into a mesh, placing each part's boxes
 * under one "material<k>" child per material. render draws only the visible kind, one pass per
 * material, enabling just that material's cubes and multiplying in its colour. animateKind resets
 * every joint, shows only the requested kind, and adds offsets by kind. Joints and per-material
 * cube lists are found again by walking specification(), so it must yield the same tree that layer
 * baked.
 */
package com.talvalor.ouvinte.flesh.client;

import com.talvalor.ouvinte.flesh.NativeFlesh;
import com.talvalor.ouvinte.flesh.Reflect;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class CelestialModels52 {
    private static final float PI = (float) Math.PI;
    private static final String BUILDERS = "net.minecraft.client.model.geom.builders.";
    /**
     * Per-model caches of joints by slash path. Weak keys let a discarded model drop its entry.
     */
    private static final Map<Object, Map<String, Object>> JOINTS = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<String, Field> FIELDS = new ConcurrentHashMap<>();
    /**
     * Per model, maps kind to material index to the baked "material<k>" parts of every part in
     * that kind.
     */
    private static final Map<Object, Map<String, Map<Integer, List<Object>>>> MATERIALS = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * The order matters in render: the first visible kind in this list is the one drawn.
     */
    private static final List<String> KINDS = List.of("guiding_dawn", "guiding_memory", "guiding_mercy", "sky_ray", "creator_eye", "sky_rift", "hell_rift");
    private static final int IVORY = 0, GOLD = 1, CYAN = 2, LILAC = 3, INK = 4, PEARL = 5, EMBER = 6, MINT = 7;
    private static final float[][] COLORS = {
        {0.965f, 0.949f, 0.875f}, {1.0f, 0.81f, 0.42f}, {0.39f, 0.84f, 0.93f},
        {0.72f, 0.62f, 0.93f}, {0.09f, 0.16f, 0.25f}, {0.73f, 0.84f, 0.90f},
        {1.0f, 0.29f, 0.11f}, {0.62f, 0.91f, 0.80f}
    };

    private static FleshModels.Part box(FleshModels.Part part, int material, float x, float y, float z, float sizeX, float sizeY, float sizeZ) {
        // Encodes the material as a 128-pixel texture cell, and material() decodes it back. GOLD
        // (1) gives u 136, v 8, which decodes to 136/128 + 8/128*4 = 1. EMBER (6) gives u 264, v
        // 136, which decodes to 2 + 1*4 = 6.
        return part.box(8 + material % 4 * 128, 8 + material / 4 * 128, x, y, z, sizeX, sizeY, sizeZ);
    }

    public static FleshModels.Part specification() {
        return CelestialShapes429.replaceGuides(RealmShapes425.celestial());
    }

    public static Object layer() {
        var mesh = Reflect.make(BUILDERS + "MeshDefinition");
        var root = Reflect.call(mesh, "m_171576_|getRoot");
        for (var child : specification().children) bake(root, child);
        // The texture size is 16 by 16, and every cube uses offset 0,0, so the whole model samples
        // the same plain texture, which the tint then colours.
        return Reflect.staticCall("net.minecraft.client.model.geom.builders.LayerDefinition", "m_171565_|create", mesh, 16, 16);
    }

    // Each material gets its own child part so it can be drawn with a separate tint.
    private static void bake(Object parent, FleshModels.Part source) {
        var baseCubes = Reflect.staticCall(BUILDERS + "CubeListBuilder", "m_171558_|create");
        var offset = source.pose;
        var pose = Reflect.staticCall("net.minecraft.client.model.geom.PartPose", "m_171423_|offsetAndRotation",
            offset[0], offset[1], offset[2], offset[3], offset[4], offset[5]);
        // The part itself holds no cubes and only carries the pose, so rotating it moves all of
        // its material children together.
        var part = Reflect.call(parent, "m_171599_|addOrReplaceChild", source.name, baseCubes, pose);
        var materials = new LinkedHashMap<Integer, List<FleshModels.Box>>();
        // A LinkedHashMap keeps materials in the order each first appears among the boxes.
        for (var box : source.boxes) materials.computeIfAbsent(material(box), key -> new ArrayList<>()).add(box);
        for (var material : materials.entrySet()) {
            var cubes = Reflect.staticCall(BUILDERS + "CubeListBuilder", "m_171558_|create");
            for (var box : material.getValue()) {
                Reflect.call(cubes, "m_171514_|texOffs", 0, 0);
                Reflect.call(cubes, "m_171481_|addBox", box.x(), box.y(), box.z(), box.dx(), box.dy(), box.dz());
            }
            var identity = Reflect.staticCall("net.minecraft.client.model.geom.PartPose", "m_171423_|offsetAndRotation", 0F, 0F, 0F, 0F, 0F, 0F);
            Reflect.call(part, "m_171599_|addOrReplaceChild", "material" + material.getKey(), cubes, identity);
        }
        // Source children hang from the part, not from a material child, which keeps joint paths
        // in index() free of "material" names.
        for (var sourceChild : source.children) bake(part, sourceChild);
    }

    private static int material(FleshModels.Box box) {
        return box.u() / 128 + box.v() / 128 * 4;
    }

    public static Object texture(Object model) {
        return Reflect.resource("minecraft:textures/block/white_concrete.png");
    }

    public static void scale(Object model, Object pose) {
        // Uses a scale of 1 on every axis, so the pose is not changed in size.
        Reflect.call(pose, "m_85841_|scale", 1.0F, 1.0F, 1.0F);
    }

    public static void render(Object model, Object pose, Object buffer, int light, int overlay, float red, float green, float blue, float alpha) {
        var joints = JOINTS.computeIfAbsent(model, CelestialModels52::index);
        var materialsByKind = MATERIALS.computeIfAbsent(model, CelestialModels52::materials);
        Map<Integer, List<Object>> visible = null;
        // If no kind is visible, for example after animateKind was given an unknown kind, nothing
        // is drawn.
        for (var kind : KINDS) if (Boolean.TRUE.equals(Reflect.field(joints.get(kind), "f_104207_|visible"))) {
            visible = materialsByKind.get(kind);
            break;
        }
        if (visible == null) return;
        // Saves the skip flag of every material cube across all kinds, so the finally block can
        // restore them even if a render call throws.
        var oldSkips = new IdentityHashMap<Object, Boolean>();
        for (var cubes : materialsByKind.values()) for (var cube : cubes.values()) for (var cube2 : cube)
            oldSkips.put(cube2, Boolean.TRUE.equals(Reflect.field(cube2, "f_233556_|skipDraw")));
        try {
            for (var cube : oldSkips.keySet()) put(cube, "f_233556_|skipDraw", true);
            for (var source : visible.entrySet()) {
                for (var cube : source.getValue()) put(cube, "f_233556_|skipDraw", false);
                var tint = COLORS[source.getKey()];
                // Renders the whole model once per material while only that material's cubes are
                // drawn. The colour is multiplied in: GOLD with white input gives 1.0, 0.81, 0.42.
                Reflect.call(model, "m_104306_|render", pose, buffer, light, overlay, red * tint[0], green * tint[1], blue * tint[2], alpha);
                for (var cube : source.getValue()) put(cube, "f_233556_|skipDraw", true);
            }
        } finally {
            for (var entry : oldSkips.entrySet()) put(entry.getKey(), "f_233556_|skipDraw", entry.getValue());
        }
    }

    private static Map<String, Map<Integer, List<Object>>> materials(Object model) {
        var byKind = new LinkedHashMap<String, Map<Integer, List<Object>>>();
        for (var part : specification().children) {
            var cubes = new LinkedHashMap<Integer, List<Object>>();
            collectMaterials(model, part, cubes);
            byKind.put(part.name, cubes);
        }
        return byKind;
    }

    /**
     * Rebuilds the names bake used, "material" plus the decoded key, from the same boxes. Lists
     * for one key gather cubes from the whole subtree, so each material needs one pass per kind.
     */
    private static void collectMaterials(Object model, FleshModels.Part spec, Map<Integer, List<Object>> cubes) {
        var part = Reflect.call(model, "m_171324_|getChild", spec.name);
        var keys = new LinkedHashSet<Integer>();
        for (var box : spec.boxes) keys.add(material(box));
        for (var key : keys) cubes.computeIfAbsent(key, ignored -> new ArrayList<>()).add(Reflect.call(part, "m_171324_|getChild", "material" + key));
        for (var child : spec.children) collectMaterials(part, child, cubes);
    }

    public static void animate(Object model, Object entity, float limb, float speed, float time, float yaw, float pitch) {
        animateKind(model, NativeFlesh.kind(entity), limb, speed, time, yaw, pitch);
        // Runs after animateKind's reset and additive offsets, so these later steps build on the
        // pose it leaves.
        AnimationPolish428.after(model, entity, limb, speed, time, yaw, pitch, 4);
        CelestialShapes429.animateGuide(model, entity, limb, speed, time, yaw, pitch);
    }

    public static void animateKind(Object model, String kind, float limb, float speed, float time, float headYaw, float headPitch) {
        // NaN or infinite inputs become 0, so they cannot corrupt the joint fields through add().
        float age = safe(time), yaw = safe(headYaw), pitch = safe(headPitch);
        var joints = JOINTS.computeIfAbsent(model, CelestialModels52::index);
        // Resetting first makes every add() below an offset from the rest pose instead of piling
        // up across frames.
        for (var joint : joints.values()) Reflect.call(joint, "m_233569_|resetPose");
        for (var candidate : KINDS) put(joints.get(candidate), "f_104207_|visible", candidate.equals(kind));
        if (kind.startsWith("guiding_")) {
            var root = kind + "/core";
            add(joints.get(root), "f_104201_|y", sin(age * 0.045F) * 0.35F);
            add(joints.get(root + "/halo"), "f_104205_|zRot", sin(age * 0.023F) * 0.13F);
            // The head yaw arrives in degrees. It is turned into radians and scaled to 30 percent.
            add(joints.get(root + "/head"), "f_104204_|yRot", yaw * PI / 180F * 0.30F);
            for (int side : new int[]{-1, 1}) {
                add(joints.get(root + "/mantle" + side), "f_104205_|zRot", side * sin(age * 0.035F) * 0.035F);
                add(joints.get(root + "/mantle" + side + "/hem"), "f_104203_|xRot", sin(age * 0.04F + side) * 0.07F);
            }
        } else if (kind.equals("sky_ray")) {
            add(joints.get("sky_ray/body"), "f_104203_|xRot", sin(age * 0.032F) * 0.045F);
            for (int side : new int[]{-1, 1}) {
                add(joints.get("sky_ray/body/wing" + side), "f_104205_|zRot", side * sin(age * 0.085F) * 0.20F);
                add(joints.get("sky_ray/body/wing" + side + "/tip"), "f_104205_|zRot", side * sin(age * 0.085F - 0.65F) * 0.18F);
                add(joints.get("sky_ray/body/wing" + side + "/tip/streamer"), "f_104203_|xRot", sin(age * 0.070F - 1.0F) * 0.13F);
            }
            for (int segment = 0; segment < 3; segment++)
                add(joints.get("sky_ray/body/tail/segment" + segment), "f_104204_|yRot", sin(age * 0.055F - segment * 0.7F) * 0.10F);
        } else if (kind.equals("creator_eye")) {
            // Clamped so the iris stays inside the eye. A yaw of 60 gives 8.4, clamped to 7, and a
            // pitch of 30 gives 3.
            add(joints.get("creator_eye/eye/iris"), "f_104200_|x", Math.max(-7, Math.min(7, yaw * 0.14F)));
            add(joints.get("creator_eye/eye/iris"), "f_104201_|y", Math.max(-4, Math.min(4, pitch * 0.10F)));
            add(joints.get("creator_eye/eye/orbit"), "f_104205_|zRot", sin(age * 0.009F) * 0.04F);
        } else if (kind.endsWith("_rift")) {
            // The ring keeps turning in proportion to age rather than swaying, and the hell rift
            // turns the other way and faster.
            add(joints.get(kind + "/ring"), "f_104204_|yRot", age * (kind.equals("hell_rift") ? -0.007F : 0.004F));
            for (int shard = 0; shard < 6; shard++) add(joints.get(kind + "/fleck" + shard), "f_104201_|y", sin(age * 0.10F + shard) * 0.45F);
        }
    }

    private static Map<String, Object> index(Object model) {
        var joints = new LinkedHashMap<String, Object>();
        for (var part : specification().children) index(model, part, part.name, joints);
        return joints;
    }
    /**
     * Keys are slash paths from the kind name, such as "sky_ray/body/wing-1". Each child is looked
     * up on its parent joint.
     */
    private static void index(Object model, FleshModels.Part source, String path, Map<String, Object> joints) {
        var joint = Reflect.call(model, "m_171324_|getChild", source.name);
        joints.put(path, joint);
        for (var child : source.children) index(joint, child, path + "/" + child.name, joints);
    }
    private static float sin(float value) {
        return (float) Math.sin(value);
    }

    private static float cos(float value) {
        return (float) Math.cos(value);
    }

    private static float safe(float value) {
        return Float.isFinite(value) ? value : 0F;
    }
    private static void add(Object joint, String field, float value) {
        // Reads the current number and writes back the sum, so it relies on resetPose having run
        // this frame.
        put(joint, field, ((Number) Reflect.field(joint, field)).floatValue() + value);
    }

    // Resolves the first matching '|'-separated field name and caches it per class.
    private static void put(Object joint, String fields, Object value) {
        if (joint == null) throw new IllegalStateException("Missing celestial model joint: " + fields);
        String key = joint.getClass().getName() + "#" + fields;
        Field field = FIELDS.get(key);
        if (field == null) {
            for (var name : fields.split("\\|")) {
                try {
                    field = joint.getClass().getField(name);
                    break;
                } catch (NoSuchFieldException ignored) {
                }
            }
            if (field == null) throw new IllegalStateException(key);
            field.trySetAccessible();
            FIELDS.put(key, field);
        }
        try {
            field.set(joint, value);
        } catch (IllegalAccessException error) {
            throw new IllegalStateException(key, error);
        }
    }

    private CelestialModels52() {
    }
}
