/*
 * Builds the burned listener model layer from the part tree returned by RealmShapes425.burned()
 * and animates it each frame. layer() bakes the specification recursively into cube lists on a 256
 * by 256 texture. animatePose resets every model part to its rest pose and then adds bounded
 * rotation offsets driven by swing, movement amount, age, head yaw and pitch and the attack
 * progress. Non-finite inputs become zero, and reflected rotation fields are cached per part class
 * and name pair.
 */
package com.talvalor.ouvinte.flesh.client;

import com.talvalor.ouvinte.flesh.Reflect;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

public final class BurnedListenerModel52 {
  private static final String BUILDERS_PACKAGE = "net.minecraft.client.model.geom.builders.";
  private static final Map<String, Field> FIELDS = new ConcurrentHashMap<>();

  private BurnedListenerModel52() {}
  public static FleshModels.Part specification() { return RealmShapes425.burned(); }
  public static Object layer() {
    Object mesh = Reflect.make(BUILDERS_PACKAGE + "MeshDefinition");
    Object root = Reflect.call(mesh, "m_171576_|getRoot");
    // Only the specification's children are baked; its top part's own boxes and pose are not used.
    for (FleshModels.Part part : specification().children) bake(root, part);
    return Reflect.staticCall(BUILDERS_PACKAGE + "LayerDefinition", "m_171565_|create", mesh, 256, 256);
  }
  private static void bake(Object parent, FleshModels.Part part) {
    Object builder = Reflect.staticCall(BUILDERS_PACKAGE + "CubeListBuilder", "m_171558_|create");
    for (FleshModels.Box box : part.boxes) {
      Reflect.call(builder, "m_171514_|texOffs", box.u(), box.v());
      Reflect.call(builder, "m_171481_|addBox", box.x(), box.y(), box.z(), box.dx(), box.dy(), box.dz());
    }
    Object pose = Reflect.staticCall("net.minecraft.client.model.geom.PartPose", "m_171423_|offsetAndRotation",
        part.pose[0], part.pose[1], part.pose[2], part.pose[3], part.pose[4], part.pose[5]);
    Object definition = Reflect.call(parent, "m_171599_|addOrReplaceChild", part.name, builder, pose);
    for (FleshModels.Part child : part.children) bake(definition, child);
  }
  public static Object texture(Object fallen) {
    return Reflect.resource("ouvinte:textures/entity/listener_horror.png");
  }
  /**
   * No death rotation is applied.
   */
  public static float deathFlip(Object fallen) { return 0.0F; }
  public static void scale(Object fallen, Object poseStack) {
    // A uniform scale of 1 keeps the model at its baked size.
    Reflect.call(poseStack, "m_85841_|scale", 1.0F, 1.0F, 1.0F);
  }
  public static void animate(Object model, Object fallen, float swing, float amount, float age,
      float yaw, float pitch) {
    animatePose(model, swing, amount, age, yaw, pitch,
        ((Number) Reflect.call(fallen, "m_21324_|getAttackAnim", 0.0F)).floatValue());
    AnimationPolish428.after(model, fallen, swing, amount, age, yaw, pitch, 5);
  }

  public static void animatePose(Object model, float swing, float amount, float age,
      float yaw, float pitch, float attack) {
    ((Stream<?>) Reflect.call(model, "m_171331_|getAllParts")).forEach(part -> Reflect.call(part, "m_233569_|resetPose"));
    float safeSwing = safe(swing);
    float safeAge = safe(age);
    float speed = Math.max(0.0F, Math.min(1.0F, safe(amount)));
    float charge = Math.max(0.0F, Math.min(1.0F, safe(attack)));
    float tick = safeAge;
    // For the two ticks out of every 137 where the floored age mod 137 is 0 or 1, the head tilts
    // by 0.16; an age of 274.5 floors to 274, which gives 0.
    float twitch = Math.floorMod((int) tick, 137) < 2 ? 0.16F : 0.0F;

    Object burned = child(model, "burned");
    Object head = child(burned, "head");
    Object body = child(burned, "body");
    add(head, "f_104205_|zRot", twitch);
    // Yaw is converted to radians and clamped to ±0.7, so a yaw of 60 degrees (about 1.05) gives
    // 0.7.
    add(head, "f_104204_|yRot", Math.max(-0.7F,
        Math.min(0.7F, safe(yaw) * (float) Math.PI / 180.0F)));
    // Pitch is converted the same way but clamped to ±0.4.
    add(head, "f_104203_|xRot", Math.max(-0.4F,
        Math.min(0.4F, safe(pitch) * (float) Math.PI / 180.0F)));
    add(body, "f_104203_|xRot", (float) Math.sin(tick * 0.08F) * 0.025F);
    add(child(head, "jaw"), "f_104203_|xRot",
        (float) Math.sin(tick * 0.11F) * 0.065F + charge * 0.45F);
    for (int side : new int[] {-1, 1}) {
      String arm = side < 0 ? "right" : "left";
      // Multiplying by side gives the right and left limbs opposite signs, so they swing against
      // each other.
      float scratch = (float) Math.sin(safeSwing * 0.68F) * speed * side;
      Object raised = child(burned, arm + "Arm");
      Object hand = child(raised, "forearm");
      add(raised, "f_104203_|xRot", -scratch * 0.42F - charge * 1.6F);
      // The forearm bends only on the positive half of the scratch cycle, plus the charge offset.
      add(hand, "f_104203_|xRot", Math.max(0.0F, scratch) * 0.22F + charge * 0.9F);
      Object foot = child(burned, arm + "Leg");
      add(foot, "f_104203_|xRot", scratch * 0.6F);
      // The shin bends only while scratch is negative, opposite to the forearm.
      add(child(foot, "shin"), "f_104203_|xRot", Math.max(0.0F, -scratch) * 0.45F);
      // Fingers finger0 to finger3 each get a phase offset equal to their index, so they do not
      // move in unison.
      for (int finger = 0; finger < 4; finger++) {
        add(child(hand, "finger" + finger), "f_104203_|xRot",
            (float) Math.sin(tick * 0.045F + finger) * 0.025F - charge * 0.22F);
      }
    }
  }

  /**
   * NaN and infinite values become 0 so they cannot spread into the part angles.
   */
  private static float safe(float value) { return Float.isFinite(value) ? value : 0.0F; }
  private static Object child(Object parent, String name) {
    return Reflect.call(parent, "m_171324_|getChild", name);
  }
  private static void add(Object part, String names, float delta) {
    // Each bar-separated name is tried in order; if none exists, the exception leaves nothing
    // cached and the next call searches again.
    Field field = FIELDS.computeIfAbsent(part.getClass().getName() + names, key -> {
      for (String name : names.split("\\|")) {
        try { return part.getClass().getField(name); }
        catch (NoSuchFieldException ignored) { }
      }
      throw new IllegalStateException(names);
    });
    // The delta is added to the field's current value, so it stacks on the rest pose set by
    // resetPose.
    try { field.setFloat(part, field.getFloat(part) + delta); }
    catch (ReflectiveOperationException error) { throw Reflect.fail("burned listener pose", error); }
  }
}
