/*
 * Builds and poses a bony, many-armed figure for FinalModels448. build hangs every part under one
 * "unbound" node: a core eye, a crown of prongs, a broken ring, a spine with ribs, four jointed
 * arms with hands, and five dangling veil chains. animate finds those parts in a map by
 * slash-joined paths made from the node names given in build, and applies values through
 * FinalModels448.put and add. An integer phase selects poses, while the float age drives
 * continuous sine sway, so renaming a node in build silently breaks the matching path strings in
 * animate.
 */
package com.talvalor.ouvinte.flesh.client;

import java.util.Map;

public final class TrueEye450 {

  static FleshModels.Part build(FleshModels.Part root) {
    // Every later part descends from this body node, so moving it shifts the whole figure.
    FleshModels.Part body = FinalModels448.node(root, "unbound", 0, -65, 4);
    FinalModels448.eye(FinalModels448.node(body, "core", 0, -41, -9), false);
    FleshModels.Part crown = FinalModels448.node(body, "crown", 0, -41, 12);
    for (int side : new int[]{-1, 1}) {
      for (int i = 0; i < 4; i++) {
        // Each side gets four prongs that step outward and tilt more: x is side*(17+10i), giving
        // 17, 27, 37, 47, and z-rotation is side*(0.12+0.1i), giving .12 up to .42; their beams
        // shorten in thickness from 5 to 3.2.
        FleshModels.Part p = FinalModels448.node(crown, "prong" + side + "_" + i, side * (17 + i * 10), -17 + i * 3, 0, 0, 0, side * (0.12 + i * .1));
        FinalModels448.beam(p, "bone", 1, 0, 0, 0, side * 7, -23 - i * 3, 3, 5 - i * .6);
        FinalModels448.beam(p, "tip", 2, side * 7, -23 - i * 3, 3, side * 8, -32 - i * 4, 6, 1.5);
      }
    }
    for (int side : new int[]{-1, 1}) {
      FinalModels448.beam(crown, "browRail" + side, 0, side * 17, -17, 0, side * 47, -8, 0, 4.5);
      FinalModels448.beam(crown, "anchor" + side, 1, side * 25, 4, 0, side * 17, -17, 0, 5);
    }
    FleshModels.Part aureole = FinalModels448.node(body, "aureole", 0, -40, 20, 0, 0, .15);
    // Thirty segments of PI/15 each join points on a circle of radius 65, closing a full turn;
    // skipping i 7, 8 and 21 leaves 27 links with three gaps, and every third link takes 1 instead
    // of 2 as the third argument.
    for (int i = 0; i < 30; i++) {
      if (i == 7 || i == 8 || i == 21) continue;
      double a = i * Math.PI / 15, n = (i + 1) * Math.PI / 15;
      FinalModels448.beam(aureole, "link" + i, i % 3 == 0 ? 1 : 2, Math.cos(a) * 65, Math.sin(a) * 65, 0, Math.cos(n) * 65, Math.sin(n) * 65, 0, 2.2);
    }
    FinalModels448.beam(body, "spine", 0, 0, -28, 19, 0, 42, 13, 10);
    FinalModels448.box(body, 0, -15, -11, 7, 30, 50, 10);
    FinalModels448.box(body, 4, -6, -9, 3, 12, 42, 5);
    FinalModels448.box(body, 7, -1, -9, 1, 2, 36, 2);
    for (int side : new int[]{-1, 1}) {
      FinalModels448.beam(body, "collar" + side, 1, 0, -20, 9, side * 28, -13, 8, 7);
      for (int i = 0; i < 6; i++) {
        // Six ribs per side step down by 8 from y -12 to 28, and each is drawn as three joined
        // beams whose endpoints chain from back to arc to tip.
        FleshModels.Part rib = FinalModels448.node(body, "rib" + side + "_" + i, side * 4, -12 + i * 8, 12);
        // Reach shrinks by 1.5 per rib, from 26 at i=0 to 18.5 at i=5, so lower ribs are narrower.
        double reach = 26 - i * 1.5;
        FinalModels448.beam(rib, "back", 0, 0, 0, 0, side * reach, 2, -7, 5 - i * .35);
        FinalModels448.beam(rib, "arc", 1, side * reach, 2, -7, side * (reach - 3), 5, -25, 4 - i * .3);
        FinalModels448.beam(rib, "tip", 1, side * (reach - 3), 5, -25, side * 5, 7, -27, 2.8 - i * .25);
      }
      FinalModels448.beam(body, "hip" + side, 1, side * 4, 39, 11, side * 20, 48, 9, 6);
      FinalModels448.beam(body, "hipTip" + side, 0, side * 20, 48, 9, side * 10, 56, 12, 3);
      for (int a = 0; a < 2; a++) {
        // Two arms per side: a=0 sits at x 30, y -15, and a=1 at x 25, y 22; the rotation signs
        // flip with side so both sides mirror each other.
        FleshModels.Part arm = FinalModels448.node(body, "arm" + side + "_" + a, side * (a == 0 ? 30 : 25), a == 0 ? -15 : 22, 11, 0, side * .12, side * (a == 0 ? -.85 : -.8));
        FinalModels448.beam(arm, "humerus", 0, 0, 0, 0, 0, 31, 0, 7 - a);
        FinalModels448.beam(arm, "ridge", 1, side * 3, 2, -2, side * 3, 27, -2, 2.5);
        FleshModels.Part elbow = FinalModels448.node(arm, "elbow", 0, 31, 0, -.25, 0, side * -.25);
        FinalModels448.box(elbow, 1, -4, -3, -4, 8, 8, 8);
        FinalModels448.beam(elbow, "ulna", 0, 0, 2, 0, 0, 27, -3, 5.5);
        FinalModels448.beam(elbow, "seam", 2, side * 2.2, 4, -2, side * 2.2, 25, -5, 1);
        FleshModels.Part hand = FinalModels448.node(elbow, "hand", 0, 27, -3, .12, 0, side * .1);
        FinalModels448.box(hand, 0, -6.5, 0, -3, 13, 11, 6);
        FinalModels448.box(hand, 1, -5.5, 1, -3.7, 11, 8, 1);
        for (int f = 0; f < 4; f++) {
          // Finger x offsets -5.1, -1.7, 1.7, 5.1 are symmetric about the hand, and -(f-1.5)*.16
          // fans them by .24, .08, -.08, -.24; the middle two are 15 long, the outer two 12.
          FleshModels.Part finger = FinalModels448.node(hand, "finger" + f, -5.1 + f * 3.4, 10, 0, .13, 0, -(f - 1.5) * .16);
          double length = f == 1 || f == 2 ? 15 : 12;
          FinalModels448.beam(finger, "phalanx", 1, 0, 0, 0, 0, length, 0, 2.2);
          // The hook node sits at the phalanx end, so the claw bends relative to its own finger.
          FinalModels448.beam(FinalModels448.node(finger, "hook", 0, length, 0, -.65, 0, 0), "claw", 2, 0, 0, 0, 0, 7, -1, 1.35);
        }
        FinalModels448.beam(hand, "thumb", 1, side * 4, 3, 0, side * 10, 13, -3, 2.5);
      }
    }
    for (int i = 0; i < 5; i++) {
      // Five veils spread from x -12 to 12 and splay by (i-2)*.12.
      FleshModels.Part veil = FinalModels448.node(body, "veil" + i, (i - 2) * 6, 44, 16, 0, 0, (i - 2) * .12);
      for (int j = 0; j < 4; j++) {
        FinalModels448.beam(veil, "bone", j % 2 == 0 ? 0 : 4, 0, 0, 0, 0, 12, 3, 4 - j * .8);
        // Reassigning veil nests each segment inside the last, producing paths like
        // veil0/next/next/next; only the first three segments spawn a child, so each chain has
        // four bones.
        if (j < 3) veil = FinalModels448.node(veil, "next", 0, 12, 3, .12, 0, .07);
      }
    }
    return body;
  }

  /**
   * Every call sets or adds values on the parts, with phase choosing which offsets apply and age
   * feeding the sine terms.
   */
  static void animate(Map<String, Object> parts, int phase, float age) {
    if (phase >= 200) {
      // Emergence ramps from 0 at phase 200 to 1 at 300; at phase 250 it is .5, putting the body y
      // at -56, the core y at -20.5, showing the crown (>.25) and the aureole (>.15), and adding
      // arm z-rotation of side*.4.
      float emergence = Math.min(1, (phase - 200) / 100f);
      FinalModels448.put(parts.get("unbound"), "f_104201_|y", -47 - emergence * 18);
      FinalModels448.put(parts.get("unbound/core"), "f_104201_|y", -41 * emergence);
      FinalModels448.put(parts.get("unbound/crown"), "f_104207_|visible", emergence > .25f);
      FinalModels448.put(parts.get("unbound/aureole"), "f_104207_|visible", emergence > .15f);
      for (int side : new int[]{-1, 1})
        for (int a = 0; a < 2; a++)
          FinalModels448.add(parts, "unbound/arm" + side + "_" + a, "f_104205_|zRot", side * (1 - emergence) * .8f);
    }
    // These core scales are written on every call regardless of phase.
    FinalModels448.put(parts.get("unbound/core"), "f_233553_|xScale", .7f);
    FinalModels448.put(parts.get("unbound/core"), "f_233554_|yScale", .78f);
    FinalModels448.put(parts.get("unbound/core"), "f_233555_|zScale", .8f);
    FinalModels448.add(parts, "unbound/core", "f_104205_|zRot", FinalModels448.sin(age * .013) * .035f);
    FinalModels448.add(parts, "unbound/aureole", "f_104205_|zRot", age * .0017f);
    // Summon ramps 0 to 1 across phases 10 to 110, is .2 at phase 3, and is 0 otherwise, including
    // 200 and above; at phase 60 it is .5, adding .115 to xRot and 22.5 to y.
    float summon = phase >= 10 && phase <= 110 ? Math.min(1, (phase - 10) / 100f) : phase == 3 ? .2f : 0;
    FinalModels448.add(parts, "unbound", "f_104203_|xRot", summon * .23f);
    FinalModels448.add(parts, "unbound", "f_104201_|y", summon * 45);
    for (int side : new int[]{-1, 1}) {
      for (int i = 0; i < 6; i++) FinalModels448.add(parts, "unbound/rib" + side + "_" + i, "f_104205_|zRot", side * (FinalModels448.sin(age * .035 - i * .3) * .025f + summon * .17f));
      for (int a = 0; a < 2; a++) {
        String path = "unbound/arm" + side + "_" + a;
        FinalModels448.add(parts, path, "f_104205_|zRot", side * (FinalModels448.sin(age * .018 + a) * .09f - (phase == 4 ? .32f : 0) + summon * .35f));
        FinalModels448.add(parts, path + "/elbow", "f_104203_|xRot", FinalModels448.sin(age * .021 + side) * .12f - (phase == 1 ? .35f : 0));
        // Phase 1 raises the base finger xRot from .1 to .65, while the elbow line above subtracts
        // .35 for the same phase.
        for (int f = 0; f < 4; f++) FinalModels448.add(parts, path + "/elbow/hand/finger" + f, "f_104203_|xRot", (phase == 1 ? .65f : .1f) + FinalModels448.sin(age * .025 + f) * .08f);
      }
    }
    // Phases 5 to 9 each add one fixed pose on top of the sway applied above.
    if (phase >= 5 && phase <= 9) {
      if (phase == 7) {
        FinalModels448.add(parts, "unbound/core", "f_104205_|zRot", .3f);
        FinalModels448.add(parts, "unbound/crown", "f_104205_|zRot", FinalModels448.sin(age * .55) * .045f);
      }
      if (phase == 8) FinalModels448.add(parts, "unbound", "f_104203_|xRot", -.22f);
      for (int side : new int[]{-1, 1})
        for (int a = 0; a < 2; a++) {
          String path = "unbound/arm" + side + "_" + a;
          if (phase == 5) FinalModels448.add(parts, path + "/elbow", "f_104203_|xRot", -1.05f);
          if (phase == 6) FinalModels448.add(parts, path, "f_104205_|zRot", side * (-.3f + FinalModels448.sin(age * .06 + a) * .1f));
          if (phase == 7) FinalModels448.add(parts, path, "f_104205_|zRot", side * .55f);
          if (phase == 8) FinalModels448.add(parts, path + "/elbow", "f_104203_|xRot", -.85f);
        }
      if (phase == 9) {
        FinalModels448.add(parts, "unbound/aureole", "f_104205_|zRot", age * .006f);
        for (int side : new int[]{-1, 1}) for (int i = 0; i < 6; i++) FinalModels448.add(parts, "unbound/rib" + side + "_" + i, "f_104205_|zRot", side * FinalModels448.sin(age * .12 - i * .5) * .06f);
      }
    }
    // Only keys ending in "next" match, so the first bone of each veil stays still; the sine phase
    // uses the path length, so "unbound/veil0/next" (18) and ".../next/next" (23) sway out of
    // step, while the five veils at the same depth sway together.
    for (String name : parts.keySet()) if (name.startsWith("unbound/veil") && name.endsWith("next")) FinalModels448.add(parts, name, "f_104205_|zRot", FinalModels448.sin(age * .027 + name.length()) * .1f);
  }
}
