/*
 * Computes a per-bone animation offset for a named model part from one Input snapshot, with no
 * state kept between calls. Exact part names are matched first, then name patterns (left/right
 * side, Arm, Digit, sac and so on). A later match overwrites fields set by an earlier one. Idle
 * motion comes from sines of age. moving and stride drive a gallop, and roar and strike blend in
 * scream and lunge poses.
 */
package com.talvalor.ouvinte.expansion;

public final class RedMotion {
  private static float sin(double value) { return (float) Math.sin(value); }

  private static float clamp(float v, float min, float max) {
    return Math.max(min, Math.min(max, v));
  }

  /**
   * roar, strike and moving are clamped to 0..1 first, so values outside that range cannot
   * overshoot a pose.
   */
  public static Pose pose(String part, Input input) {
    float t = input.age, moving = clamp(input.moving, 0.0F, 1.0F);
    float scream = clamp(input.roar, 0.0F, 1.0F);
    float attack = clamp(input.strike, 0.0F, 1.0F);
    float gallop = input.stride * 0.55F;
    float idle = sin(t * 0.072D), breath = sin(t * 0.143D + 0.7D);
    // Raising to the 18th power makes rare, sharp spikes: near 1 only at the sine's peak, and
    // 0.5^18 (about 0.000004) at its midpoint. This is multiplied by a fast sine to make a twitch.
    // A full scream damps it by 60%.
    float run = sin(gallop), pulse = (float) Math.pow(0.5D + 0.5D * Math.sin(t * 0.083D), 18.0D) * sin(t * 0.91D);
    pulse *= 1.0F - scream * 0.6F;
    // As strike falls from 1 to 0, lunge rises from 0 to a peak of 1 at strike 0.5, then falls
    // back. The gate forces exactly 0 when there is no strike, since the float sine of π is not
    // exactly 0.
    float lunge = sin((1.0F - attack) * Math.PI) * (attack > 0.0F ? 1.0F : 0.0F);
    float x = 0.0F, y = 0.0F, z = 0.0F, rx = 0.0F, ry = 0.0F, rz = 0.0F;
    float sx = 1.0F, sy = 1.0F, sz = 1.0F;

    // Unlisted names fall through to the pattern checks below. A name matching nothing gets zero
    // offsets and unit scale.
    if (part.equals("rootBody")) {
      y = -Math.abs(run) * moving * 0.65F;
      rz = run * moving * 0.026F;
    }
    if (part.equals("body")) {
      rx = idle * 0.021F - scream * 0.16F + lunge * 0.20F;
      rz = run * moving * 0.035F + pulse * 0.012F;
      sx = 1.0F + idle * 0.022F;
      sz = 1.0F + idle * 0.030F + scream * 0.070F;
    }
    if (part.equals("belly")) {
      y = sin(t * 0.072D - 0.7D) * 0.34F;
      sx = 1.0F + idle * 0.024F;
      sz = 1.0F + sin(t * 0.072D - 0.7D) * 0.030F + breath * 0.012F;
    }
    if (part.equals("backLobe")) {
      rx = sin(t * 0.072D - 0.6D) * 0.030F;
      sy = 1.0F + breath * 0.012F;
    }
    if (part.equals("neck")) {
      rx = sin(t * 0.072D - 0.4D) * 0.040F - scream * 0.22F;
      rz = -0.055F + sin(t * 0.047D) * 0.042F + pulse * 0.055F;
      sy = 1.055F + idle * 0.009F;
    }
    if (part.equals("head")) {
      ry = clamp(input.yaw * 0.008F, -0.6F, 0.6F) + sin(t * 0.029D) * 0.035F;
      rx = clamp(input.pitch * 0.006F, -0.4F, 0.4F) - scream * 0.12F + lunge * 0.14F;
      rz = 0.065F + sin(t * 0.037D) * 0.075F + pulse * 0.085F + sin(t * 0.65D) * scream * 0.030F;
      sx = 0.97F;
      sy = 1.035F;
    }
    if (part.equals("jaw")) {
      rx = 0.14F + idle * 0.055F + scream * 1.08F + lunge * 0.22F;
      y = scream * 0.80F;
      rz = pulse * 0.023F;
      sy = 1.0F + scream * 0.075F;
    }
    if (part.equals("leftLip")) {
      ry = -scream * 0.46F;
      rz = -scream * 0.21F;
      x = -scream * 0.75F;
    }
    if (part.equals("rightLip")) {
      ry = scream * 0.55F;
      rz = scream * 0.25F;
      x = scream * 0.75F;
    }
    if (part.equals("throat")) {
      sx = 1.0F + scream * 0.18F + sin(t * 0.6D) * scream * 0.075F;
      sy = 1.0F + scream * 0.24F;
    }
    if (part.equals("tongue")) {
      rx = sin(t * 0.19D) * 0.095F + scream * 0.20F;
      rz = sin(t * 0.13D + 1.3D) * scream * 0.075F;
      sy = 1.0F + scream * 0.12F;
    }

    // Anything not starting with "left" counts as right. The right side is offset by π so opposite
    // limbs swing against each other.
    int side = part.startsWith("left") ? -1 : 1;
    float phase = gallop + (side < 0 ? 0.0F : (float) Math.PI);
    if (part.endsWith("Arm")) {
      rx = sin(phase) * moving * 0.36F - scream * 0.18F - lunge * 0.90F;
      rz = side * (scream * 0.14F + lunge * 0.18F);
    }
    if (part.endsWith("Forearm")) {
      rx = -Math.max(0.0F, sin(phase - 0.5D)) * moving * 0.19F - lunge * 0.40F;
      rz = side * (0.025F + sin(t * 0.041D + side) * 0.016F);
      sy = side < 0 ? 1.04F : 1.065F;
    }
    if (part.endsWith("Palm")) {
      rz = sin(t * 0.080D + side) * 0.040F + side * pulse * 0.028F;
      rx = lunge * 0.22F - 0.035F;
    }
    // Uses the last character as a digit offset, for example "leftDigit2" adds 2. A name that also
    // contains "Tip" has rx replaced on the next line.
    if (part.contains("Digit")) {
      rx = sin(t * 0.070D + (part.charAt(part.length() - 1) - '0') + side * 0.4D) * 0.075F
        + lunge * 0.55F - scream * 0.12F + pulse * 0.035F;
      sy = 1.045F;
    }
    if (part.contains("Tip")) rx = lunge * 0.30F + sin(t * 0.053D + side) * 0.025F;
    if (part.endsWith("Leg")) rx = -sin(phase) * moving * 0.36F;
    if (part.endsWith("Shin")) rx = Math.max(0.0F, sin(phase + 0.8D)) * moving * 0.34F;
    if (part.endsWith("Foot")) rx = -sin(phase) * moving * 0.12F;
    if (part.contains("Tendon")) {
      rx = sin(t * 0.090D + side) * 0.085F + scream * 0.11F;
      rz = sin(t * 0.057D + side) * 0.020F;
    }
    // The fourth character is read as the index, for example "sac3" gives 3, so names must be at
    // least 4 characters long.
    if (part.startsWith("sac")) {
      int index = part.charAt(3) - '0';
      sx = 1.0F + sin(t * 0.090D + index) * 0.042F + sin(t * 0.173D + index) * 0.011F;
      sz = 1.0F + sin(t * 0.090D + index - 0.3D) * 0.052F;
      rx = sin(gallop - 0.7D + index) * moving * 0.050F + sin(t * 0.62D + index) * scream * 0.035F;
    }
    return new Pose(x, y, z, rx, ry, rz, sx, sy, sz);
  }
  private RedMotion() { }

  /**
   * age and stride are phase inputs in ticks. yaw and pitch are scaled and clamped to ±0.6 and
   * ±0.4 for the head.
   */
  public record Input(float age, float stride, float moving, float roar, float strike,
                      float yaw, float pitch) { }

  public record Pose(float x, float y, float z, float rx, float ry, float rz,
                     float sx, float sy, float sz) { }
}
