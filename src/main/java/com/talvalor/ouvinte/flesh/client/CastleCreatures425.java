package com.talvalor.ouvinte.flesh.client;

import java.util.Map;

public final class CastleCreatures425 {
   private CastleCreatures425() {}

   /**
    * Shapes go through here so this whole file places boxes the same way CastleVisual419 does.
    */
   static void box(FleshModels.Part p, int tex, float x, float y, float z, float sx, float sy, float sz) {
      CastleVisual419.box(p, tex, x, y, z, sx, sy, sz);
   }

   /** Tooth-lined chest with a hinged lid, tongue, arms and feet. */
   public static void mimic(FleshModels.Part root) {
      FleshModels.Part body = root.child("body", 0.0F, -1.0F, 0.0F);
      // Big body box: 14x9x14.
      box(body, 6, -7.0F, -9.0F, -7.0F, 14.0F, 9.0F, 14.0F);
      // Three planks on the front and back faces.
      for (int k = 0; k < 3; k++) {
         // Planks sit at y -8.7, -5.9 and -3.1. They stand 0.2 proud of the front (z -7) and back
         // (z 7) faces so they show over the body box.
         float py = -8.7F + k * 2.8F;
         box(body, 7, -7.15F, py, -7.2F, 14.3F, 0.45F, 0.5F);
         box(body, 7, -7.15F, py, 6.7F, 14.3F, 0.45F, 0.5F);
      }
      // Band around the base.
      box(body, 7, -7.3F, -1.1F, -7.3F, 14.6F, 1.4F, 14.6F);
      for (int side : new int[] {-1, 1}) {
         box(body, 0, side < 0 ? -7.5F : 5.5F, -9.0F, -7.5F, 2.0F, 9.1F, 15.0F); // end caps
         for (int q = 0; q < 3; q++) {
            // Studs centre on x ±6.4 over the end caps. At z -7.8 they sit just ahead of the caps'
            // front face at -7.5, so only the front carries them.
            box(body, 2, side * 6.4F - 0.25F, -8.2F + q * 3.0F, -7.8F, 0.5F, 0.6F, 0.5F); // studs
         }
      }
      // Mouth at the top of the body.
      FleshModels.Part mouth = body.child("mouth", 0.0F, -8.9F, 0.0F);
      box(mouth, 3, -6.1F, -0.3F, -6.2F, 12.2F, 0.6F, 12.4F); // dark inside
      for (int side : new int[] {-1, 1}) {
         box(mouth, 8, -5.7F, -0.65F, side < 0 ? -6.5F : 5.4F, 11.4F, 1.5F, 1.2F); // front/back lip plates
         box(mouth, 8, side < 0 ? -6.5F : 5.4F, -0.65F, -5.4F, 1.2F, 1.5F, 10.8F); // side lip plates
         for (int q = 0; q < 6; q++) { // teeth along the lip
            // Six teeth run from x -4.9 to 4.85 with lengths cycling 2.4, 3.0, 3.6. The
            // alternating ±0.12 z tilt splays neighbouring teeth apart.
            float tx = -4.9F + q * 1.95F;
            float tl = 2.4F + (q % 3) * 0.6F;
            // Side and index in the name keep all twelve fang parts distinct under the mouth.
            FleshModels.Part fg = mouth.child("fang" + side + "_" + q, tx, -0.5F, side * 5.5F, side * 0.15F, 0.0F,
                  q % 2 == 0 ? 0.12F : -0.12F);
            box(fg, 9, -0.45F, -tl, -0.55F, 0.9F, tl, 1.1F);
            // The tip starts 0.7 beyond the base's end and is 1.0 long, so it overlaps the base by
            // 0.3 and no gap opens.
            box(fg, 9, -0.22F, -tl - 0.7F, -0.4F, 0.44F, 1.0F, 0.8F);
         }
      }
      // Lid: swings open from the rear hinge.
      FleshModels.Part lid = body.child("lid", 0.0F, -9.0F, 6.5F);
      box(lid, 6, -7.0F, -5.0F, -13.5F, 14.0F, 5.0F, 14.0F);
      box(lid, 7, -7.2F, -5.2F, -13.7F, 14.4F, 0.8F, 14.4F); // top band
      box(lid, 7, -7.3F, -1.1F, -13.8F, 14.6F, 1.2F, 14.6F); // band on lid
      for (int side : new int[] {-1, 1}) box(lid, 0, side < 0 ? -7.5F : 5.5F, -5.3F, -13.7F, 2.0F, 5.4F, 14.4F);
      box(lid, 2, -1.3F, -1.4F, -14.3F, 2.6F, 3.7F, 0.9F); // clasp
      // At z -14.85 the keyhole sits in front of the clasp's face at -14.3.
      box(lid, 3, -0.4F, -0.3F, -14.85F, 0.8F, 1.4F, 0.3F); // keyhole
      // Upper jaw teeth plus a faked interior, on the lid.
      FleshModels.Part up = lid.child("teeth", 0.0F, -0.2F, -7.0F);
      box(up, 3, -5.8F, -0.1F, -5.8F, 11.6F, 0.4F, 11.6F); // interior roof
      box(up, 8, -4.9F, 0.2F, -4.7F, 9.8F, 0.7F, 9.4F); // palate ridge
      for (int side : new int[] {-1, 1}) for (int q = 0; q < 6; q++) {
         float tx = -5.0F + q * 1.9F;
         float tl = 2.0F + (q % 3) * 0.6F;
         // Upper teeth hang toward positive y from the lid and tilt by -side, the opposite way to
         // the lower fangs.
         FleshModels.Part fg = up.child("upper" + side + "_" + q, tx, 0.5F, side * 5.4F, -side * 0.14F, 0.0F, 0.0F);
         box(fg, 9, -0.5F, 0.0F, -0.5F, 1.0F, tl, 1.0F);
         // The tip starts at tl - 0.1, overlapping the tooth by 0.1.
         box(fg, 9, -0.2F, tl - 0.1F, -0.3F, 0.4F, 0.8F, 0.6F);
      }
      // Tongue.
      FleshModels.Part tg = mouth.child("tongue", 0.0F, 0.3F, -3.3F, -0.12F, 0.0F, 0.0F);
      box(tg, 8, -1.7F, -0.3F, -7.0F, 3.4F, 1.3F, 8.2F);
      box(tg, 3, -0.2F, -0.45F, -6.0F, 0.4F, 0.3F, 6.5F);
      // The tip pivots at the tongue's front end (z -7) and bends a further 0.5 rad.
      FleshModels.Part tip = tg.child("tip", 0.0F, 0.2F, -7.0F, 0.5F, 0.0F, 0.0F);
      box(tip, 8, -1.15F, 0.0F, -5.2F, 2.3F, 1.1F, 5.5F);
      // Two arms with clawed hands, and two feet.
      for (int side : new int[] {-1, 1}) {
         FleshModels.Part arm = body.child("arm" + side, side * 6, -4.0F, 0.0F, 0.0F, 0.0F, -side * 0.2F);
         // Arm boxes start at the pivot and extend away from the body: toward negative x for side
         // -1 and positive x for side 1. The forearm pivots at side*5, the end of this 5-long box.
         box(arm, 8, side < 0 ? -5 : 0, -1.2F, -1.4F, 5.0F, 2.4F, 2.8F);
         box(arm, 9, side < 0 ? -4.7F : 0.0F, -1.6F, -0.6F, 4.7F, 0.7F, 1.2F);
         FleshModels.Part fore = arm.child("fore", side * 5, 0.0F, 0.0F, 0.0F, -side * 0.55F, side * 0.72F);
         box(fore, 8, side < 0 ? -7 : 0, -0.9F, -1.0F, 7.0F, 1.8F, 2.0F);
         box(fore, 9, side < 0 ? -6.5F : 0.0F, -1.1F, -0.3F, 6.5F, 0.6F, 0.6F);
         for (int q = 0; q < 3; q++) { // three claws, each with a hooked tip
            float ky = (q - 1) * 1.3F;
            // Claws sit at z -1.3, 0 and 1.3 near the end of the 7-long forearm. Each hook pivots
            // at 3 along its 3.2-long claw.
            FleshModels.Part claw = fore.child("claw" + q, side * 6.5F, 0.0F, ky, -0.1F, side * (q - 1) * 0.18F, side * 0.4F);
            box(claw, 9, side < 0 ? -3.2F : 0.0F, -0.4F, -0.4F, 3.2F, 0.8F, 0.8F);
            box(claw.child("hook", side * 3, 0.0F, 0.0F, 0.0F, 0.0F, side * 0.8F), 9,
                  side < 0 ? -2.0F : 0.0F, -0.25F, -0.25F, 2.0F, 0.5F, 0.5F);
         }
         // Feet hang below the body's bottom edge (body y 0), set back to z 1.4.
         FleshModels.Part foot = body.child("foot" + side, side * 4.5F, 0.0F, 1.4F);
         box(foot, 8, -1.6F, 0.0F, -1.8F, 3.2F, 3.0F, 3.6F);
         // Nails start at x -1.3, -0.35 and 0.6, ending at 1.3 inside the foot's ±1.6. They run
         // forward to z -3.3, past the foot front at -1.8.
         for (int q = 0; q < 3; q++) box(foot, 9, -1.3F + q * 0.95F, 2.6F, -3.3F, 0.7F, 0.65F, 3.2F); // nails
      }
   }

   /** Tall ghost: coat with lapels and ribs, a masked skull with a hinged lower jaw, bony hands,
    * and fog wisps in place of legs. */
   public static void ghost(FleshModels.Part root) {
      FleshModels.Part body = root.child("body", 0.0F, -21.0F, 0.0F, 0.0F, 0.0F, 0.06F);
      box(body, 3, -2.5F, -13.0F, -1.7F, 5.0F, 15.0F, 3.4F); // inner torso
      // The coat spans z 1.6..3.6, behind the torso, which ends at 1.7.
      box(body, 10, -4.5F, -12.0F, 1.6F, 9.0F, 15.0F, 2.0F); // coat
      for (int side : new int[]{-1, 1}) {
         FleshModels.Part lapel = body.child("lapel" + side, side * 3.4F, -12.0F, -1.5F, 0.0F, side * 0.14F, -side * 0.17F);
         box(lapel, 10, -1.6F, -1.0F, -1.1F, 3.2F, 15.0F, 2.2F); // lapel
         box(lapel, 1, -1.4F, -0.8F, -1.3F, 0.6F, 13.0F, 0.4F); // lining
         for (int k = 0; k < 4; k++) { // four exposed ribs on this side
            // Ribs sit at y -9, -7, -5 and -3, with z -2.2 just ahead of the torso front at -1.7.
            box(body.child("rib" + side + "_" + k, side * 1.2F, -9 + k * 2,
               -2.2F, 0.0F, 0.0F, side * 0.24F), 9, -1.3F, -0.3F, -0.35F, 2.6F, 0.6F, 0.7F);
         }
      }
      FleshModels.Part fold = body.child("neck", 0.6F, -13.0F, 0.0F, 0.0F, 0.0F, -0.16F);
      box(fold, 9, -0.7F, -5.7F, -0.7F, 1.4F, 6.0F, 1.4F); // neck
      FleshModels.Part head = fold.child("head", 0.0F, -5.0F, -0.2F, 0.0F, 0.0F, 0.12F);
      // Head shell: side panels, crown and back.
      box(head, 10, -5.1F, -10.0F, -3.2F, 1.7F, 13.0F, 8.8F); // left side panel
      box(head, 10, 3.4F, -10.0F, -3.2F, 1.7F, 13.0F, 8.8F); // right side panel
      box(head, 10, -3.5F, -11.5F, -2.4F, 7.0F, 2.2F, 7.8F); // crown
      box(head, 10, -4.2F, -9.0F, 3.4F, 8.4F, 12.0F, 2.0F); // back of the head
      box(head, 3, -3.5F, -9.0F, -2.0F, 7.0F, 11.0F, 5.4F); // face, behind the mask
      for (int side : new int[] {-1, 1}) {
         // Two mask halves, angled slightly outward.
         FleshModels.Part jaw = head.child("mask" + side, side * 1.9F, -6.5F, -3.6F, 0.0F, side * 0.12F, -side * 0.05F);
         box(jaw, 9, -1.5F, -3.3F, -0.6F, 3.0F, 6.4F, 1.2F); // mask plate
         box(jaw, 9, -1.3F, 2.4F, -0.5F, 2.6F, 2.3F, 1.0F); // chin
         box(jaw, 3, -1.2F, -1.3F, -0.74F, 2.3F, 1.0F, 0.3F); // socket shadow
      }
      box(head, 4, -0.23F, -5.5F, -2.5F, 0.46F, 1.4F, 0.3F); // nose pin
      // Lower jaw, hinged under the head.
      FleshModels.Part jaw = head.child("jaw", 0.0F, 0.2F, -0.9F, 0.2F, 0.0F, 0.0F);
      box(jaw, 9, -2.3F, 0.0F, -2.8F, 1.0F, 4.1F, 1.0F); // left hanging tooth
      box(jaw, 9, 1.3F, 0.0F, -2.8F, 1.0F, 4.1F, 1.0F); // right hanging tooth
      box(jaw, 9, -2.3F, 3.4F, -2.8F, 4.6F, 0.8F, 1.1F); // mandible
      box(jaw, 3, -1.3F, -0.5F, -2.7F, 2.6F, 4.2F, 0.6F); // dark throat
      for (int side : new int[] {-1, 1}) {
         FleshModels.Part arm = body.child("arm" + side, side * 4, -10.0F, 0.0F, -0.15F, 0.0F, -side * 0.15F);
         box(arm, 10, -2.0F, -1.3F, -2.0F, 4.0F, 9.7F, 4.0F); // sleeve
         box(arm, 9, -0.65F, 5.0F, -0.65F, 1.3F, 6.0F, 1.3F); // upper arm bone
         // The names "arm±1", "fore", "finger0..3" and "tip" form the paths ghostMotion rotates,
         // so renaming any of them stops the finger curl.
         FleshModels.Part hand = arm.child("fore", 0.0F, 10.0F, 0.0F, -0.3F, 0.0F, side * 0.2F);
         box(hand, 9, -0.6F, 0.0F, -0.65F, 1.2F, 10.8F, 1.3F); // forearm
         box(hand, 10, -1.3F, -0.6F, 0.4F, 2.6F, 6.0F, 1.1F); // cuff
         box(hand, 9, -1.5F, 9.0F, -0.7F, 3.0F, 3.0F, 1.4F); // hand
         for (int f = 0; f < 4; f++) { // four fingers, splayed
            // Fingers sit at x -1.2, -0.4, 0.4 and 1.2 across the hand's ±1.5. Their lengths are
            // 4.7, 5.5, 6.3 and 4.7.
            FleshModels.Part finger = hand.child("finger" + f, (f - 1.5F) * 0.8F, 11.4F, -0.1F, 0.1F + f * 0.07F, 0.0F, (f - 1.5F) * 0.13F);
            float fl = 4.7F + (f % 3) * 0.8F;
            box(finger, 9, -0.25F, 0.0F, -0.25F, 0.5F, fl, 0.5F);
            // The tip pivots at the finger's end (fl).
            FleshModels.Part nail = finger.child("tip", 0.0F, fl, 0.0F, 0.55F, 0.0F, 0.0F);
            box(nail, 9, -0.2F, 0.0F, -0.2F, 0.4F, 2.2F, 0.4F);
         }
      }
      // Fog wisps below the body, each with a tapering tail.
      for (int k = 0; k < 7; k++) {
         // Wisps run from x -3.6 to 3.6 in 1.2 steps. Their z alternates between 0 and 1.1, and
         // the z tilt fans them out by up to ±0.105.
         FleshModels.Part sh = body.child("wisp" + k, (k - 3) * 1.2F, 1.0F, (k % 2) * 1.1F, 0.0F, 0.0F, (k - 3) * 0.035F);
         box(sh, 10, -0.9F, 0.0F, -0.4F, 1.8F, 11 + (k % 3) * 2, 1.0F);
         // The wisp lengths are 11, 13 and 15, and the tail pivots one unit before each wisp's
         // end, so the two overlap.
         FleshModels.Part tail = sh.child("tail", 0.0F, 10 + (k % 3) * 2, 0.0F, 0.15F, 0.0F, 0.0F);
         box(tail, 10, -0.55F, 0.0F, -0.3F, 1.1F, 5 + (k % 2) * 2, 0.7F);
         if (k == 2 || k == 4) box(tail, 4, -0.15F, 3.0F, -0.4F, 0.3F, 3.0F, 0.2F); // thin strands on two tails
      }
   }

   /** Finger-tip curl for the ghost; variant 2 curls the fingers further. */
   public static void ghostMotion(Map<String, Object> parameters, float time, int variant) {
      // This path must match the child names built in ghost().
      String base = "castle_ghost56/body/";
      for (int side : new int[]{-1, 1}) {
         for (int f = 0; f < 4; f++) {
            // Curl swings between 0.27 and 0.63 rad with a period of about 140 time units. The
            // f*0.7 + side offsets keep fingers and hands out of step.
            float curl = 0.45F + (float) Math.sin(time * 0.045F + f * 0.7F + side) * 0.18F;
            // Variant 2 raises the range to 0.67..1.03.
            if (variant == 2) curl += 0.4F;
            CastleVisual419.rot(parameters, base + "arm" + side + "/fore/finger" + f + "/tip", "x", curl);
         }
      }
   }
}
