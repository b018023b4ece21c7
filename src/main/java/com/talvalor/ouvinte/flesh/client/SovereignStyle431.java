/*
 * Restyles a tree of FleshModels parts and boxes whose material id is stored in each box's texture
 * offset, as 128-pixel cells in a grid four cells wide. apply first remaps every box through
 * recolor, then finds existing children by name and adds new ones: waistcoat, cravat, collar, cuff
 * and ankle curls, rebuilt coat tails, boots, face details and two orbits. colors extends the
 * palette to 15 entries so the new ids 9–14 have colours. animate later nudges the orbit and
 * coat-tail parts of a live model, found by the names apply creates, and child throws when a
 * wanted name is absent.
 */
package com.talvalor.ouvinte.flesh.client;

import com.talvalor.ouvinte.flesh.Reflect;

import java.lang.reflect.Field;
import java.util.Arrays;

public final class SovereignStyle431 {
  public static float[][] colors(float[][] parent) {
    // copyOf to length 15 keeps the parent's first entries and pads with null; only slots 9–14 are
    // then filled, so any of 0–8 the parent lacks stays null.
    float[][] next = Arrays.copyOf(parent, 15);
    next[9] = new float[] { 0.25F, 0.245F, 0.14F };
    next[10] = new float[] { 0.64F, 0.51F, 0.22F };
    next[11] = new float[] { 0.97F, 0.90F, 0.68F };
    next[12] = new float[] { 0.96F, 0.70F, 0.21F };
    next[13] = new float[] { 0.72F, 0.64F, 0.39F };
    next[14] = new float[] { 0.095F, 0.068F, 0.045F };
    return next;
  }

  static int material(FleshModels.Box item) {
    // Example: a box at u = 392 and v = 264 has id 392/128 + (264/128)·4 = 3 + 8 = 11.
    return item.u() / 128 + item.v() / 128 * 4;
  }

  static void box(FleshModels.Part part, int id, float x, float y, float z,
      float dx, float dy, float dz) {
    // Inverse of material: id 11 gives u = 8 + 3·128 = 392 and v = 8 + 2·128 = 264, and the +8
    // keeps the offset inside its cell.
    part.box(8 + (id % 4) * 128, 8 + (id / 4) * 128, x, y, z, dx, dy, dz);
  }

  static FleshModels.Part child(FleshModels.Part parent, String wanted) {
    return parent.children.stream()
        .filter(child -> child.name.equals(wanted))
        .findFirst()
        .orElseThrow();
  }

  static void recolor(FleshModels.Part part) {
    // Indexed by the old id, so boxes must still hold ids 0–8; a second pass over remapped boxes
    // would index past this table. Old 0 becomes 9, while 4, 6 and 8 keep their ids.
    int[] fabric = { 9, 10, 11, 12, 4, 13, 6, 14, 8 };
    for (int index = 0; index < part.boxes.size(); index++) {
      FleshModels.Box item = part.boxes.get(index);
      int material = fabric[material(item)];
      part.boxes.set(index, new FleshModels.Box(8 + (material % 4) * 128,
          8 + (material / 4) * 128, item.x(), item.y(), item.z(), item.dx(),
          item.dy(), item.dz()));
    }
    for (var child : part.children) {
      recolor(child);
    }
  }

  static void diamond(FleshModels.Part parent, int face, float radius, float depth) {
    // Twelve strips, each radius/6 tall, span -radius to +radius, their widths shrinking with the
    // distance of the strip centre from 0. Example: radius 1.65 gives a first centre of -1.5125
    // and a width of 0.1375; the minimum width is 0.08, and the extra 0.01 of height overlaps
    // neighbouring strips.
    for (int index = 0; index < 12; index++) {
      float top = -radius + index * radius / 6.0F;
      float center = top + radius / 12.0F;
      float width = Math.max(0.08F, radius * (1.0F - Math.abs(center) / radius));
      box(parent, face, -width, top, -depth / 2.0F, width * 2.0F,
          radius / 6.0F + 0.01F, depth);
    }
  }

  static void curl(FleshModels.Part parent, String name, float x, float y,
      float z, float radius) {
    var ornament = parent.child(name, x, y, z, 0.0F, 0.0F, 0.15F);
    for (int index = 0; index < 9; index++) {
      // Nine boxes follow a spiral out to 1.7π whose radius falls 6.5% per step, to 0.48·radius at
      // the last box; the first three use id 11 and the rest id 6.
      double angle = index * Math.PI * 1.7 / 8.0;
      float ring = radius * (1.0F - index * 0.065F);
      float size = radius * 0.49F;
      box(
          ornament,
          index < 3 ? 11 : 6,
          (float) Math.cos(angle) * ring - size / 2.0F,
          (float) Math.sin(angle) * ring - size / 2.0F,
          -0.35F,
          size,
          size,
          0.65F);
    }
  }

  public static void apply(FleshModels.Part giant) {
    recolor(giant);
    var torso = child(giant, "torso");

    // Eight rows 1.35 apart narrow by 0.18 per row, from half-width 2.55 down to 1.29; each row
    // also gets a thin id-11 centre strip.
    var waistcoat = torso.child("waistcoat431", 0.0F, -14.0F, -3.04F);
    for (int index = 0; index < 8; index++) {
      float half = 2.55F - index * 0.18F;
      box(waistcoat, 12, -half, index * 1.35F, 0.0F, half * 2.0F, 1.36F, 0.22F);
      box(waistcoat, 11, -0.16F, index * 1.35F, -0.07F, 0.32F, 1.36F, 0.12F);
    }
    for (int index = 0; index < 3; index++) {
      box(waistcoat, 14, 0.55F, 3.0F + index * 2.5F, -0.12F, 0.4F, 0.4F, 0.15F);
    }

    var cravat = torso.child("cravat431", 0.0F, -15.6F, -3.4F, 0.0F, 0.0F, 0.06F);
    diamond(cravat, 11, 1.65F, 0.55F);
    var knot = cravat.child("ribbon", 0.0F, 1.65F, 0.05F, 0.0F, 0.0F, -0.18F);
    box(knot, 11, -0.65F, 0.0F, -0.25F, 1.3F, 4.4F, 0.45F);

    // Twelve curls circle the torso on an ellipse of 5.05 by 3.05 in x and z, rising and falling
    // by 1 in y.
    for (int index = 0; index < 12; index++) {
      double angle = index * Math.PI * 2.0 / 12.0;
      curl(torso, "collar431_" + index, (float) Math.cos(angle) * 5.05F,
          -16.2F + (float) Math.sin(angle) * 1.0F,
          (float) Math.sin(angle) * 3.05F, 1.15F);
    }

    // side is appended as text, so the parts looked up are named "arm-1", "arm1", "coatTail-1",
    // "leg1" and so on.
    for (int side : new int[] { -1, 1 }) {
      var arm = child(torso, "arm" + side);
      for (int index = 0; index < arm.boxes.size(); index++) {
        var item = arm.boxes.get(index);
        // Boxes that recolor moved to id 9, from old id 0, become id 11 on the arms.
        if (material(item) == 9) {
          arm.boxes.set(index, new FleshModels.Box(392, 264, item.x(), item.y(),
              item.z(), item.dx(), item.dy(), item.dz()));
        }
      }
      // Negating by side mirrors the value between the two arms; only side 1 also gets the pose[3]
      // changes below.
      arm.pose[5] = -side * 0.18F;
      var forearm = child(arm, "forearm");
      if (side == 1) {
        arm.pose[3] = -0.25F;
        forearm.pose[3] = -0.65F;
      }
      for (int index = 0; index < forearm.boxes.size(); index++) {
        var item = forearm.boxes.get(index);
        if (material(item) == 9) {
          forearm.boxes.set(index, new FleshModels.Box(392, 264, item.x(),
              item.y(), item.z(), item.dx(), item.dy(), item.dz()));
        }
      }
      for (int index = 0; index < 7; index++) {
        double angle = index * Math.PI * 2.0 / 7.0;
        curl(
            forearm,
            "cuff431_" + index,
            (float) Math.cos(angle) * 1.65F,
            7.7F + (index % 2) * 0.3F,
            (float) Math.sin(angle) * 2.0F,
            1.0F);
      }

      var hand = child(forearm, "hand");
      for (int finger = 0; finger < 4; finger++) {
        var digit = child(hand, "finger" + finger);
        // The four fingers spread to -0.15, -0.05, 0.05 and 0.15.
        digit.pose[5] = (finger - 1.5F) * 0.10F;
        box(child(digit, "tip"), 12, -0.14F, 0.8F, -0.42F, 0.28F, 0.85F, 0.35F);
      }

      var tail = child(torso, "coatTail" + side);
      // The coat tail is emptied and rebuilt. Fourteen segments sit 2.05 apart and widen 0.36 per
      // segment, and left extends each panel outward on its own side. Gold diamonds go on segments
      // 4, 7, 10 and 13.
      tail.boxes.clear();
      tail.children.clear();
      tail.pose[0] = side * 3.5F;
      tail.pose[1] = -12.0F;
      tail.pose[2] = 3.15F;
      tail.pose[5] = -side * 0.16F;
      for (int segment = 0; segment < 14; segment++) {
        float drop = segment * 2.05F;
        float half = 4.0F + segment * 0.36F;
        float left = side < 0 ? -half : 0.0F;
        box(tail, 11, left - 0.28F, drop, 0.15F, half + 0.56F, 2.12F, 0.65F);
        box(tail, 9, left, drop, -0.22F, half, 2.12F, 0.48F);
        box(tail, 12, side < 0 ? -half : -0.05F, drop, -0.35F, 0.24F, 2.12F, 0.22F);
        if (segment > 3 && segment % 3 == 1) {
          diamond(tail.child("gold431_" + segment, side * (half * 0.63F), drop + 0.65F,
              -0.53F, 0.0F, 0.0F, side * 0.13F), 12, 0.7F, 0.18F);
        }
      }
      for (int point = 0; point < 3; point++) {
        // Three points at y = 28.3 hang from the last segment, which spans 26.65 to 28.77.
        var flame = tail.child("tailPoint431_" + point, side * (1.4F + point * 2.1F),
            28.3F, 0.05F, 0.0F, 0.0F, -side * 0.25F);
        for (int segment = 0; segment < 4; segment++) {
          box(flame, segment == 3 ? 12 : 11, -0.85F + segment * 0.17F,
              segment * 0.7F, 0.0F, 1.7F - segment * 0.34F, 0.72F, 0.48F);
        }
      }

      var shin = child(child(giant, "leg" + side), "shin");
      // Six curls ring the shin at 60° steps.
      for (int index = 0; index < 6; index++) {
        double angle = index * Math.PI / 3.0;
        curl(shin, "ankle431_" + index, (float) Math.cos(angle) * 1.9F, 8.1F,
            (float) Math.sin(angle) * 2.0F, 0.75F);
      }
      var tallboot = child(shin, "foot");
      // Four boot layers each step 0.75 forward and narrow by 0.4.
      for (int layer = 0; layer < 4; layer++) {
        box(tallboot, 14, -1.5F + layer * 0.2F, 0.5F + layer * 0.08F,
            -4.3F - layer * 0.75F, 3.0F - layer * 0.4F, 1.2F, 0.85F);
      }
    }

    var head = child(torso, "head");
    var face = head.child("face431", 0.0F, 0.0F, 0.0F);
    box(face, 14, -9.75F, -3.6F, -3.53F, 2.7F, 0.65F, 0.17F);
    box(face, 6, -8.9F, -3.5F, -3.72F, 0.42F, 0.44F, 0.14F);
    // Point heights follow sin(point·π/4)·0.7, giving 0, 0.49, 0.7, 0.49 and 0; points 0, 2 and 4
    // also get an id-6 dot.
    for (int point = 0; point < 5; point++) {
      float x = -10.2F + point * 0.63F;
      float y = 1.7F + (float) Math.sin(point * Math.PI / 4.0) * 0.7F;
      box(face, 14, x, y, -3.3F, 0.67F, 0.55F, 0.18F);
      if (point % 2 == 0) {
        box(face, 6, x + 0.12F, y, -3.49F, 0.28F, 0.28F, 0.10F);
      }
    }
    for (int side : new int[] { -1, 1 }) {
      // The orbits sit at x = ±14, with y of -18.3 for side -1 and -15.7 for side 1.
      var orbit = torso.child("orbit431_" + side, side * 14.0F,
          -17.0F + side * 1.3F, 0.0F, 0.0F, 0.0F, side * 0.12F);
      diamond(orbit, 6, 1.5F, 0.5F);
      diamond(orbit.child("small", side * 2.0F, 3.2F, 1.0F, 0.0F, 0.0F, 0.3F),
          12, 0.7F, 0.32F);
    }
  }

  public static void animate(Object source, String id, float age, int frameTime) {
    // Only the "lunar_sovereign" model is animated. add increments the current values, so repeated
    // calls on a pose that has not been reset accumulate.
    if (!id.equals("lunar_sovereign")) {
      return;
    }
    var root = Reflect.call(source, "m_171324_|getChild", id);
    var torso = Reflect.call(root, "m_171324_|getChild", "torso");
    for (int side : new int[] { -1, 1 }) {
      var orbit = Reflect.call(torso, "m_171324_|getChild", "orbit431_" + side);
      // Offsetting the phase by side puts the two orbits out of step.
      add(orbit, "f_104201_|y", (float) Math.sin(age * 0.035 + side) * 0.75F);
      add(orbit, "f_104205_|zRot", (float) Math.sin(age * 0.025 + side) * 0.15F);
      add(Reflect.call(torso, "m_171324_|getChild", "coatTail" + side), "f_104205_|zRot",
          (float) Math.sin(age * 0.038 + side) * 0.035F);
    }
  }

  static void add(Object target, String names, float delta) {
    // Each name in the list is tried in order with getField, which finds only public fields. The
    // first one found is incremented; if none exist, the exception carries the whole name list.
    for (String name : names.split("\\|")) {
      try {
        Field field = target.getClass().getField(name);
        field.setFloat(target, field.getFloat(target) + delta);
        return;
      } catch (NoSuchFieldException ignored) {
      } catch (IllegalAccessException failure) {
        throw new IllegalStateException(failure);
      }
    }
    throw new IllegalStateException(names);
  }
}
