/*
 * Builds a 1024×1024 model layer reflectively from the part tree returned by OceanShape425, and
 * each frame poses the baked parts for one of six ocean kinds. The layer is built by walking the
 * specification recursively and adding one cube list and pose per part. The animation side lazily
 * indexes each model's live parts by slash-joined path, resets them, shows only the entity's kind,
 * and then adds sine-based rotation offsets. Field handles are cached by class and name
 * alternatives, and failed reads or writes are swallowed, so a missing part simply stays unposed.
 */
package com.talvalor.ouvinte.flesh.client;

import com.talvalor.ouvinte.flesh.LeviathSize541;
import com.talvalor.ouvinte.flesh.NativeFlesh;
import com.talvalor.ouvinte.flesh.Reflect;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

// Ocean creature model: one root per kind; only the root matching the entity's kind is shown and animated.
public final class OceanModels54 {
	private static final String BUILDERS = "net.minecraft.client.model.geom.builders.";
	private static final List<String> KINDS = List.of("ocean_worm", "abyssal_ray", "distant_titan", "leviath", "mosasaurus", "megalodon");
	/**
	 * Maps each model instance to its parts keyed by path such as "leviath/body/segment0". Weak
	 * keys let an unreferenced model drop out together with its index.
	 */
	private static final Map<Object, Map<String, Object>> JOINTS = Collections.synchronizedMap(new WeakHashMap<>());
	/**
	 * Keys are the target class name plus "#" plus the "|"-separated name alternatives, so each
	 * class resolves a field once.
	 */
	private static final Map<String, Field> FIELDS = new ConcurrentHashMap<>();
	private static final int SKIN = 0, MEMBRANE = 1, MAW = 2, TOOTH = 3, LEVIATH_SKIN = 4, LEVIATH_PALE = 5, MOSA_SKIN = 6, MOSA_PALE = 7, SHARK_SKIN = 8, SHARK_PALE = 9;
	private static final float PI = 3.1415927F;

	public static FleshModels.Part specification() { return OceanShape425.specification(); }

	public static Object layer() {
		Object mesh = Reflect.make(BUILDERS + "MeshDefinition");
		Object root = Reflect.call(mesh, "m_171576_|getRoot");
		for (FleshModels.Part child : specification().children) bake(root, child);
		return Reflect.staticCall(BUILDERS + "LayerDefinition", "m_171565_|create", mesh, 1024, 1024);
	}

	private static void bake(Object parent, FleshModels.Part part) {
		Object builder = Reflect.staticCall(BUILDERS + "CubeListBuilder", "m_171558_|create");
		for (FleshModels.Box box : part.boxes) {
			// The texture offset is set before each addBox so that every box gets its own UV
			// origin.
			Reflect.call(builder, "m_171514_|texOffs", box.u(), box.v());
			Reflect.call(builder, "m_171481_|addBox", box.x(), box.y(), box.z(), box.dx(), box.dy(), box.dz());
		}
		// The pose array holds three offsets followed by three rotations.
		Object pose = Reflect.staticCall("net.minecraft.client.model.geom.PartPose", "m_171423_|offsetAndRotation", part.pose[0], part.pose[1], part.pose[2], part.pose[3], part.pose[4], part.pose[5]);
		Object child = Reflect.call(parent, "m_171599_|addOrReplaceChild", part.name, builder, pose);
		// Recursion mirrors the specification's nesting, which is what lets index rebuild matching
		// paths later.
		for (FleshModels.Part grandchild : part.children) bake(child, grandchild);
	}

	public static Object texture(Object ignored) { return Reflect.resource("ouvinte:textures/entity/ocean55.png"); }

	public static void scale(Object entity, Object pose) {
		float scale = LeviathSize541.modelScale(NativeFlesh.kind(entity));
		Reflect.call(pose, "m_85841_|scale", scale, scale, scale);
	}

	public static void animate(Object model, Object entity, float walk, float amount, float age, float yaw, float pitch) {
		String kind = NativeFlesh.kind(entity);
		int state = (int) number(entity, "oceanState54", 0), stateAge = (int) number(entity, "oceanAge54", 0);
		float health = number(entity, "m_21223_|getHealth", 1), maximum = number(entity, "m_21233_|getMaxHealth", 1);
		// Splits health into thirds. With a maximum of 30, a health of 9 gives form 3, a health of
		// 15 gives form 2, and 25 gives form 1. A maximum of zero or below always gives form 1.
		int form = maximum > 0 && health < maximum / 3 ? 3 : maximum > 0 && health < maximum * 2 / 3 ? 2 : 1;
		animateKind(model, kind, age, form, state, stateAge, yaw, pitch);
		AnimationPolish428.after(model, entity, walk, amount, age, yaw, pitch, 3);
	}

	public static void animateKind(Object model, String kind, float age, int form, int state, int stateAge, float yaw, float pitch) {
		// The index is built on the first call for each model, from the same specification that
		// layer baked.
		Map<String, Object> joint = JOINTS.computeIfAbsent(model, owner -> {
			Map<String, Object> result = new LinkedHashMap<>();
			for (FleshModels.Part child : specification().children) index(owner, child, "", result);
			return result;
		});
		OceanAnatomy446.aliases(joint);
		// Resetting every part each frame keeps the add calls below from piling up across frames.
		for (Object part : joint.values()) Reflect.call(part, "m_233569_|resetPose");
		// All six roots get their visibility written before the kind check, so an unknown kind
		// hides every root and then returns.
		for (String name : KINDS) put(joint.get(name), "f_104207_|visible", name.equals(kind));
		if (!KINDS.contains(kind)) return;
		float time = safe(age); int serious = Math.max(1, Math.min(3, form)); int activity = Math.max(0, Math.min(10000, stateAge));
		String base = kind + "/body"; Object body = joint.get(base);
		// Pitch is clamped to ±35 degrees, converted to radians, and scaled by 0.3. For example, a
		// pitch of 50 becomes 35°, which is 0.611 rad, giving 0.183.
		add(body, "f_104203_|xRot", Math.max(-35F, Math.min(35F, safe(pitch))) * (float) Math.PI / 180F * 0.30F);
		add(body, "f_104204_|yRot", Math.max(-40F, Math.min(40F, safe(yaw))) * (float) Math.PI / 180F * 0.20F);
		if (kind.equals("leviath") || kind.equals("mosasaurus") || kind.equals("megalodon")) {
			// State 2 doubles the undulation rate and state 1 slows it to 0.55.
			boolean leviath = kind.equals("leviath"); boolean megalodon = kind.equals("megalodon"); float speed = time * (leviath ? .045F : megalodon ? .055F : .046F) * (state == 2 ? 2F : state == 1 ? .55F : 1F);
			// In state 1 the jaw opens from 0.10 to 0.70 over 30 ticks of activity; at activity 15
			// it is 0.10 + 0.5 × 0.60 = 0.40. Other states use fixed openings, and the fallback is
			// a small idle oscillation.
			float jaw = state == 1 ? .10F + Math.min(activity / 30F, 1F) * .60F : state == 2 ? .80F : state == 4 ? .62F : .10F + sin(time * .05F) * .025F;
			// Each form tier above 1 adds 0.04 to the jaw, and the skull tilts back by about a
			// tenth of the jaw angle.
			add(joint.get(base + "/jaw"), "f_104203_|xRot", jaw + (serious - 1) * .04F); add(joint.get(base + "/skull"), "f_104203_|xRot", -jaw * .11F);
			add(body, "f_104205_|zRot", sin(speed * .55F) * .035F);
			if (state == 3) add(body, "f_104204_|yRot", sin(activity * .13F) * .22F);
if (state == 4) add(body, "f_104205_|zRot", sin(activity * .19F) * (megalodon ? .20F : .42F));
			if (state == 5) add(body, "f_104203_|xRot", -.30F * sin(Math.min(activity / 40F, 1F) * (float) Math.PI));
			if (leviath) for (int side : new int[]{-1, 1}) {
				for (int seg = 0; seg < 2; seg++) {
					Object grasp = joint.get(base + "/skull/grasp" + side + "_" + seg);
					add(grasp, "f_104204_|yRot", side * (jaw * .24F + sin(time * .055F + seg) * .025F)); add(grasp, "f_104205_|zRot", side * (seg == 0 ? -1 : 1) * jaw * .15F);
				}
				for (int gill = 0; gill < 5; gill++) add(joint.get(base + "/gill" + side + "_" + gill), "f_104204_|yRot", side * (sin(time * .09F - gill * .4F) * .065F + (serious - 1) * .12F + (state == 1 ? .13F : 0F)));
			}
			// The path grows by one segment per loop, so each segment is nested in the previous
			// one and the tail hangs off the last.
			int count = leviath ? 8 : megalodon ? 5 : 6; String path = base;
			for (int i = 0; i < count; i++) {
				path += "/segment" + i;
				// The swing amplitude grows toward the tail. For a leviath, segment 7 gets 0.08 +
				// 7 × 0.014 = 0.178.
				add(joint.get(path), "f_104204_|yRot", sin(speed - i * .65F) * (leviath ? .08F + i * .014F : .055F + i * .012F));
				if (leviath) { add(joint.get(path), "f_104203_|xRot", sin(speed * .7F - i * .48F) * .025F); add(joint.get(path + "/dorsal"), "f_104205_|zRot", sin(speed - i * .5F) * .07F); }
				// A leviath uses fins and the other two kinds use flippers. Higher form tiers pull
				// both sides down by 0.025 per tier.
				for (int s : new int[]{-1, 1}) add(joint.get(path + (leviath ? "/fin" : "/flipper") + s), "f_104205_|zRot", s * (sin(speed - i * .6F) * .09F - (serious - 1) * .025F));
			}
			add(joint.get(path + "/tail"), "f_104204_|yRot", sin(speed - 3.4F) * .20F);
// State 6 ramps in over 100 ticks, rolling the body, lowering it, and opening the jaw. At activity
// 50 the progress is 0.5, so y rises by 7.
if (state == 6) { float progress = Math.min(activity / 100F, 1F); add(body, "f_104205_|zRot", progress * (leviath ? .90F : megalodon ? 1.50F : 1.20F)); add(body, "f_104201_|y", progress * 14F); add(joint.get(base + "/jaw"), "f_104203_|xRot", progress * .36F); }
			return;
		}
		if (kind.equals("ocean_worm")) {
			String path = base; for (int i = 0; i < 8; i++) { path += "/segment" + i; add(joint.get(path), "f_104204_|yRot", sin(time * .095F - i * .65F) * .13F); add(joint.get(path), "f_104203_|xRot", sin(time * .07F - i * .65F) * .035F); }
			for (int mouth = 0; mouth < 6; mouth++) add(joint.get(base + "/head/oral" + mouth), "f_104204_|yRot", sin(time * .12F + mouth) * .15F);
			return;
		}
		if (kind.equals("abyssal_ray")) {
			for (int s : new int[]{-1, 1}) { add(joint.get(base + "/wing" + s), "f_104205_|zRot", s * sin(time * .08F) * .24F); add(joint.get(base + "/wing" + s + "/tip"), "f_104205_|zRot", s * sin(time * .08F - .7F) * .23F); }
			String path = base; for (int i = 0; i < 5; i++) { path += "/tail" + i; add(joint.get(path), "f_104204_|yRot", sin(time * .08F - i * .7F) * .12F); }
			return;
		}
		// Only distant_titan reaches this point, because the other five kinds returned earlier and
		// unknown kinds returned after the visibility pass.
		String path = base; for (int i = 0; i < 10; i++) { path += "/segment" + i; add(joint.get(path), "f_104204_|yRot", sin(time * .012F - i * .38F) * .028F); }
		for (int s : new int[]{-1, 1}) add(joint.get(base + "/wing" + s), "f_104205_|zRot", s * sin(time * .016F) * .08F);
	}

	private static void index(Object parent, FleshModels.Part source, String path, Map<String, Object> result) {
		// Each part is fetched by name from its live parent and stored under its full path.
		Object part = Reflect.call(parent, "m_171324_|getChild", source.name); String current = path + source.name; result.put(current, part);
		for (FleshModels.Part child : source.children) index(part, child, current + "/", result);
	}
	/**
	 * A missing method, a thrown error, or a non-numeric result yields the fallback. A non-finite
	 * number becomes 0.
	 */
	private static float number(Object entity, String names, float fallback) { try { Object value = Reflect.call(entity, names); return value instanceof Number number ? safe(number.floatValue()) : fallback; } catch (Throwable ignored) { return fallback; } }
	private static float safe(float value) { return Float.isFinite(value) ? value : 0F; }
	private static float sin(float value) { return (float) Math.sin(value); }
	private static Field field(Object target, String names) {
		if (target == null) return null; String key = target.getClass().getName() + "#" + names; Field found = FIELDS.get(key);
		if (found != null) return found;
		// Each alternative is tried in order, and the first public field found, including
		// inherited ones, is cached and returned.
		for (String name : names.split("\\|")) try { Field declared = target.getClass().getField(name); declared.setAccessible(true); FIELDS.put(key, declared); return declared; } catch (Exception ignored) { }
		return null;
	}
	private static void put(Object target, String names, Object value) { try { Field declared = field(target, names); if (declared != null) declared.set(target, value); } catch (Exception ignored) { } }
	/**
	 * Offsets are added to the field's current value rather than replacing it, so several calls on
	 * one part in a frame stack.
	 */
	private static void add(Object target, String names, float delta) { try { Field declared = field(target, names); if (declared != null) declared.setFloat(target, declared.getFloat(target) + delta); } catch (Exception ignored) { } }
}
