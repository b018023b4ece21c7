/*
 * Draws an entity as a flat textured quad that turns about the vertical axis to face the camera
 * entity, making every Minecraft rendering call through Reflect. render rotates the pose, picks
 * the texture by entity kind and emits four vertices through vertex. For the non-swimming texture,
 * uv picks one quadrant of a 2×2 sprite sheet from the entity's age, stepping every 18 ticks. The
 * swimming kind uses fixed UVs and a shorter quad.
 */
package com.talvalor.ouvinte.flesh.client;

import com.talvalor.ouvinte.flesh.NativeFlesh;
import com.talvalor.ouvinte.flesh.Reflect;
import com.talvalor.ouvinte.flesh.Worlds439;

public final class Silhouette440 {
  public static Object texture(Object entity) {
    return Reflect.resource(NativeFlesh.kind(entity).equals(Worlds439.IDS[1])
        ? "ouvinte:textures/entity/godzilla_nadando441.png"
        : "ouvinte:textures/entity/godzilla_silhueta440.png");
  }

  public static int frame(float age) {
    // Example: age 40 gives floor(40/18) = 2, so frame 2; floorMod keeps the result in 0–3 even
    // for negative ages.
    return Math.floorMod((int) Math.floor(age / 18.0F), 4);
  }

  public static float[] uv(float age) {
    int frame = frame(age);
    // Frame bits choose the quadrant, so frame 3 gives x = 0.5 and y = 0.5; the array is {u0, v0,
    // u1, v1}.
    float x = (frame % 2) * 0.5F;
    float y = (frame / 2) * 0.5F;
    return new float[] { x, y, x + 0.5F, y + 0.5F };
  }

  static void vertex(Object consumer, Object pose, Object normal, float x, float y,
      float u, float v, int light) {
    Reflect.call(consumer, "m_252986_|vertex", pose, x, y, 0.0F);
    // Every vertex is tinted black at full alpha.
    Reflect.call(consumer, "m_85950_|color", 0.0F, 0.0F, 0.0F, 1.0F);
    Reflect.call(consumer, "m_7421_|uv", u, v);
    Reflect.call(consumer, "m_86008_|overlayCoords", 655_360);
    Reflect.call(consumer, "m_85969_|uv2", light);
    Reflect.call(consumer, "m_252939_|normal", normal, 0.0F, 0.0F, 1.0F);
    Reflect.call(consumer, "m_5752_|endVertex");
  }

  public static void render(Object renderer, Object entity, float yaw, float partial,
      Object pose, Object buffers, int light) {
    Object minecraft = Reflect.staticCall("net.minecraft.client.Minecraft", "m_91087_|getInstance");
    Object camera = Reflect.call(minecraft, "m_91288_|getCameraEntity");
    // With no camera entity there is no direction to face, so nothing is drawn.
    if (camera == null) {
      return;
    }
    double dx = ((Number) Reflect.call(camera, "m_20185_|getX")).doubleValue()
        - ((Number) Reflect.call(entity, "m_20185_|getX")).doubleValue();
    double dz = ((Number) Reflect.call(camera, "m_20189_|getZ")).doubleValue()
        - ((Number) Reflect.call(entity, "m_20189_|getZ")).doubleValue();
    boolean swimming = NativeFlesh.kind(entity).equals(Worlds439.IDS[1]);
    float age = ((Number) Reflect.field(entity, "f_19797_|tickCount")).floatValue() + partial;
    float[] uv = uv(age);

    Reflect.call(pose, "m_85836_|pushPose");
    try {
      Object turn = Reflect.make("org.joml.Quaternionf");
      // rotationY(atan2(dx, dz)) turns the quad's +Z normal toward the camera's horizontal offset,
      // so the sprite faces the viewer.
      Reflect.call(turn, "rotationY", (float) Math.atan2(dx, dz));
      Reflect.call(pose, "m_252781_|mulPose", turn);
      Object last = Reflect.call(pose, "m_85850_|last");
      Object transform = Reflect.call(last, "m_252922_|pose");
      Object normal = Reflect.call(last, "m_252943_|normal");
      Object type = Reflect.staticCall(
          "net.minecraft.client.renderer.RenderType",
          "m_110458_|entityCutoutNoCull",
          texture(entity));
      Object consumer = Reflect.call(buffers, "m_6299_|getBuffer", type);
      float width = 96.0F;
      float height = 50.688F;
      float left = uv[0];
      float right = uv[2];
      // Only a band from 0.1148 to 0.3788 of the texture height inside the chosen quadrant is
      // sampled.
      float top = uv[1] + 0.1148F;
      float bottom = uv[1] + 0.3788F;
      if (swimming) {
        height = 31.122873F;
        left = 0.014272559F;
        right = 0.98848987F;
        top = 0.03314917F;
        bottom = 0.980663F;
      }
      // Vertices go bottom-left, bottom-right, top-right, top-left, with y = 0 at the entity's
      // feet and the lower v at the top edge.
      vertex(consumer, transform, normal, -width / 2.0F, 0.0F, left, bottom, light);
      vertex(consumer, transform, normal, width / 2.0F, 0.0F, right, bottom, light);
      vertex(consumer, transform, normal, width / 2.0F, height, right, top, light);
      vertex(consumer, transform, normal, -width / 2.0F, height, left, top, light);
    } finally {
      // Popping in finally keeps the pose stack balanced even when a reflective call throws.
      Reflect.call(pose, "m_85849_|popPose");
    }
  }
}
