/*
 * Builds the blood echo model layer from the part tree returned by RealmShapes425.echo(), then
 * sizes and poses the model each frame. layer() walks the specification recursively through bake,
 * giving each part a cube list and its six pose values and attaching it under its parent.
 * animatePose indexes a live model's parts by slash-joined path once per model instance, resets
 * every part to its specification pose, then overwrites selected offsets and angles from swing,
 * amount, age, yaw, pitch and the entity's bloodAge55 value. Resolved float fields are cached in
 * FIELDS so reflection lookup happens once per part class and axis.
 */
package com.talvalor.ouvinte.flesh.client;

import com.talvalor.ouvinte.flesh.Reflect;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

public final class BloodEchoModels55 {
  private static final String BUILDERS_PACKAGE = "net.minecraft.client.model.geom.builders.";
  /**
   * Weak keys let a model's path index go once the model itself is unreachable, and the
   * synchronized wrapper makes computeIfAbsent run under the map's lock.
   */
  private static final Map<Object, Map<String, Object>> PARTS = Collections.synchronizedMap(new WeakHashMap<>());
  /**
   * Keyed by the part's runtime class name followed by the logical axis name such as "xRot".
   */
  private static final Map<String, java.lang.reflect.Field> FIELDS = new HashMap<>();

  private BloodEchoModels55() {}

  public static FleshModels.Part specification() { return RealmShapes425.echo(); }
  public static Object layer() {
    Object mesh = Reflect.make(BUILDERS_PACKAGE + "MeshDefinition");
    Object root = Reflect.call(mesh, "m_171576_|getRoot");
    // The specification's top part is not baked itself; only its children go under the mesh root,
    // so the top part's own boxes and pose are not used.
    for (FleshModels.Part part : specification().children) bake(root, part);
    // The 128 by 128 texture size is what every box's u and v offsets refer to.
    return Reflect.staticCall(BUILDERS_PACKAGE + "LayerDefinition", "m_171565_|create", mesh, 128, 128);
  }

  private static void bake(Object parent, FleshModels.Part part) {
    Object builder = Reflect.staticCall(BUILDERS_PACKAGE + "CubeListBuilder", "m_171558_|create");
    for (FleshModels.Box box : part.boxes) {
      // The texture offset is set again before each box, so every box gets its own UV origin.
      Reflect.call(builder, "m_171514_|texOffs", box.u(), box.v());
      Reflect.call(builder, "m_171481_|addBox", box.x(), box.y(), box.z(), box.dx(), box.dy(), box.dz());
    }
    // The pose array is read as x, y, z offset followed by x, y, z rotation, the same order
    // reset() applies.
    Object pose = Reflect.staticCall("net.minecraft.client.model.geom.PartPose", "m_171423_|offsetAndRotation",
        part.pose[0], part.pose[1], part.pose[2], part.pose[3], part.pose[4], part.pose[5]);
    Object definition = Reflect.call(parent, "m_171599_|addOrReplaceChild", part.name, builder, pose);
    // Children are attached to the definition just returned, so the baked hierarchy mirrors the
    // specification tree.
    for (FleshModels.Part child : part.children) bake(definition, child);
  }

  public static Object texture(Object entity) { return Reflect.resource("ouvinte:textures/entity/blood_echo55.png"); }

  public static void scale(Object entity, Object poseStack) {
    float age = ((Number) Reflect.call(entity, "bloodAge55")).floatValue();
    // revival clamps age/28 into 0..1; at age 14 it is 0.5, giving scale 0.575 and a lift of
    // 0.525, and from age 28 on the model is full size with no lift.
    float revival = Math.min(1.0F, Math.max(0.0F, age / 28.0F));
    float scale = 0.15F + revival * 0.85F;
    // The translation is applied before the scale, so the lift is in unscaled units.
    Reflect.call(poseStack, "m_252880_|translate", 0.0F, 1.05F * (1.0F - revival), 0.0F);
    Reflect.call(poseStack, "m_85841_|scale", scale, scale, scale);
  }

  public static float deathFlip(Object entity) { return 90.0F; }

  public static void animate(Object model, Object entity, float swing, float amount, float age, float yaw, float pitch) {
    animatePose(model, swing, amount, age, ((Number) Reflect.call(entity, "bloodAge55")).intValue(), yaw, pitch);
    // Runs after animatePose, so it receives the model with this frame's pose already set.
    AnimationPolish428.after(model, entity, swing, amount, age, yaw, pitch, 6);
  }

  public static void animatePose(Object model, float swing, float amount, float age, int bloodAge, float yaw, float pitch) {
    // The first call for a model resolves every part once through getChild, keyed by paths such as
    // "echo/body/neck/head".
    Map<String, Object> parts = PARTS.computeIfAbsent(model, key -> {
      LinkedHashMap<String, Object> result = new LinkedHashMap<>();
      for (FleshModels.Part part : specification().children) index(key, part, "", result);
      return result;
    });
    // pose() overwrites only the fields named below, so this reset restores every other part and
    // axis to its specification value each frame.
    for (FleshModels.Part part : specification().children) reset(part, "", parts);
    // alive is capped only from above; bloodAge 7 gives alive 0.25 and crawl 0.75, and bloodAge 28
    // or more gives crawl 0.
    float alive = Math.min(1.0F, bloodAge / 28.0F);
    float crawl = 1.0F - alive;
    float walk = Math.min(1.0F, Math.max(0.0F, amount)) * 1.15F;
    pose(parts, "echo/body", "xRot", 0.18F + crawl * 0.7F + (float) Math.sin(age * 0.15D) * 0.04F);
    // 0.01745 converts degrees to radians, and the head follows 65% of the yaw, so a yaw of 90
    // gives about 1.02.
    pose(parts, "echo/body/neck/head", "yRot", yaw * 0.01745F * 0.65F);
    pose(parts, "echo/body/neck/head", "xRot", 0.12F + pitch * 0.01745F * 0.6F);
    pose(parts, "echo/body/neck/head/jaw", "xRot", 0.35F + crawl * 0.6F + (float) Math.sin(age * 0.17D) * 0.1F);
    // The side value is part of the part name, giving paths such as "echo/leg-1" and
    // "echo/body/arm1".
    for (int side : new int[] {-1, 1}) {
      // Adding PI for side 1 puts the two legs half a cycle apart.
      float leg = (float) Math.cos(swing * 0.75D + (side == 1 ? Math.PI : 0.0D)) * walk;
      pose(parts, "echo/leg" + side, "xRot", leg + crawl * 0.7F);
      pose(parts, "echo/body/arm" + side, "xRot", -0.15F - leg * 0.65F - crawl * 1.2F);
      // The sign flips with side so the arms splay in mirror image, widening as crawl grows.
      pose(parts, "echo/body/arm" + side, "zRot", -side * (0.16F + crawl * 0.9F));
    }
  }

  private static void index(Object parent, FleshModels.Part part, String prefix, Map<String, Object> result) {
    Object child = Reflect.call(parent, "m_171324_|getChild", part.name);
    String path = prefix + part.name;
    result.put(path, child);
    for (FleshModels.Part nested : part.children) index(child, nested, path + "/", result);
  }

  private static void reset(FleshModels.Part part, String prefix, Map<String, Object> parts) {
    String path = prefix + part.name;
    String[] axes = {"x", "y", "z", "xRot", "yRot", "zRot"};
    // The axis names follow the same index order as the pose array.
    for (int i = 0; i < axes.length; i++) pose(parts, path, axes[i], part.pose[i]);
    for (FleshModels.Part child : part.children) reset(child, path + "/", parts);
  }

  private static void pose(Map<String, Object> parts, String path, String field, float value) {
    Object target = parts.get(path);
    // A path that the specification does not contain fails here instead of being skipped.
    if (target == null) throw new IllegalArgumentException(path);
    String mapped = switch (field) {
      case "x" -> "f_104200_";
      case "y" -> "f_104201_";
      case "z" -> "f_104202_";
      case "xRot" -> "f_104203_";
      case "yRot" -> "f_104204_";
      // Any other name, including "zRot", maps to the last field.
      default -> "f_104205_";
    };
    try {
      String key = target.getClass().getName() + field;
      java.lang.reflect.Field reflectionField = FIELDS.get(key);
      if (reflectionField == null) {
        // The mapped name is tried first and the logical name second; whichever resolves is cached
        // for this class and axis.
        try { reflectionField = target.getClass().getField(mapped); }
        catch (NoSuchFieldException ignored) { reflectionField = target.getClass().getField(field); }
        FIELDS.put(key, reflectionField);
      }
      reflectionField.setFloat(target, value);
    } catch (ReflectiveOperationException error) {
      throw new IllegalStateException(error);
    }
  }
}
