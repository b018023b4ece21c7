/*
 * Stages the cinematic scenes of the final fight. tick samples Director451 for the current shot,
 * and set rebuilds the set and camera only when that shot changes; the per-shot branches then
 * animate the spawned actors and prop from the voice line's progress or from sceneAge. All state
 * sits on the shared Fight object, so set runs before any code that poses d.julio or d.prop, and
 * begin configures the boss for a new scene and then ticks once.
 */
package com.talvalor.ouvinte.flesh;

public final class FinalFilm451 {
    /**
     * Scene-owned actors are handed to CinematicActors455; any other entity gets its position, the
     * same yaw on body, head and Y rotation, and its act448 value.
     */
    static void pose(Object actor, double x, double y, double z, float yaw, int act) {
        if (actor == null) return;
        if (CinematicActors455.isScene(actor)) {
            CinematicActors455.pose(actor, x, y, z, yaw, act);
            return;
        }
        Chronicles432.c(actor, "m_6034_|setPos", x, y, z);
        Chronicles432.c(actor, "m_146922_|setYRot", yaw);
        Chronicles432.c(actor, "m_5616_|setYHeadRot", yaw);
        Chronicles432.c(actor, "m_5618_|setYBodyRot", yaw);
        Chronicles432.c(actor, "act448", act);
    }

    static void set(FinalBoss448.Fight d, int shot) {
        // An unchanged shot returns at once, so tick can call this every tick; the cut sound plays
        // only when leaving an earlier shot (shot >= 0) in scenes 2 or 7.
        if (d.shot == shot) return;
        if (d.shot >= 0 && (d.scene == 2 || d.scene == 7)) Battle451.sfx(d, "olho_corte451", 0.14f);
        FinalBoss448.clearMemories(d);
        d.shot = shot;
        d.prop = null;
        Director451.View v = Director451.sample(d.scene, d.sceneAge, d.voice, Math.max(0, d.voiceUntil - d.ticks));
        // x is offset from the arena origin d.x but z is used as sampled; y stays at 72 with
        // gravity off so the camera holds still.
        d.filmX = d.x + v.x();
        d.filmZ = v.z();
        d.filmY = 72;
        Chronicles432.c(d.player, "m_20242_|setNoGravity", true);
        Garden439.move(d.player, d.world, d.filmX, 72, d.filmZ, 180f, 0);
        if (shot == 20 || shot == 70) {
            d.julio = FinalBoss448.actor(d, "lembranca448", -6, 79, -49, 0);
            for (int i = 0; i < 2; i++) FinalBoss448.actor(d, "lembranca448", -13 + i * 25, 79, -49, 9);
        }
        if (shot == 21 || shot == 71) {
            d.julio = FinalBoss448.actor(d, "lembranca448", -35, 79, -18, 0);
            d.prop = FinalBoss448.actor(d, "lembranca_objeto451", -39, 80, -18, 1);
            FinalBoss448.actor(d, "lembranca448", -40, 80, -20, 8);
        }
        if (shot == 22 || shot == 72) {
            d.julio = FinalBoss448.actor(d, "lembranca448", 40, 79, -19, 0);
            d.prop = FinalBoss448.actor(d, "lembranca_objeto451", 40, 80.55, -21, 0);
        }
        if (shot == 23) {
            d.julio = FinalBoss448.actor(d, "ouvinte_alucinacao450", 40, 79, -19, 1);
            d.prop = FinalBoss448.actor(d, "lembranca_objeto451", 40.3, 79.08, -19.5, 0);
        }
        if (shot == 73) d.prop = FinalBoss448.actor(d, "lembranca_objeto451", 40.3, 80, -19.5, 0);
        if (shot == 60) {
            d.julio = FinalBoss448.actor(d, "lembranca448", 0, 79, 8, 6);
            for (int x : new int[]{-1, 1}) FinalBoss448.actor(d, "ouvinte_alucinacao450", x * 8, 79, 4, 0);
        }
    }
    /**
     * Scene 7 hides the boss and clears the voice before the first tick, which runs at once so the
     * scene starts already staged.
     */
    static void begin(FinalBoss448.Fight d) {
        Chronicles432.c(d.bar, "m_8321_|setVisible", false);
        Chronicles432.c(d.boss, "m_6842_|setInvisible", d.scene == 7);
        pose(d.boss, d.x, 79, 0, 0, 2);
        if (d.scene == 3) {
            Chronicles432.c(d.boss, "phase448", 2);
            Chronicles432.c(d.boss, "act448", 1);
        }
        if (d.scene == 5) Chronicles432.c(d.boss, "phase448", 3);
        if (d.scene == 7) {
            d.voice = -1;
            d.voiceUntil = d.ticks;
            d.serial++;
        }
        tick(d);
    }
    static void tick(FinalBoss448.Fight d) {
        if (d.scene == 7) {
            Epilogue454.tick(d);
            return;
        }
        int left = Math.max(0, d.voiceUntil - d.ticks);
        // done is the clamped fraction of the voice line already played; with no voice, total is 1
        // so the division is safe. Example: voice 0 lasts 205, left 100 gives 105/205 ≈ .51.
        double total = d.voice >= 0 ? FinalLore448.duration(d.voice) : 1, done = Math.max(0, Math.min(1, (total - left) / total));
        Director451.View v = Director451.sample(d.scene, d.sceneAge, d.voice, left);
        set(d, v.shot());
        if (v.shot() == 20 || v.shot() == 70) {
            // At a = 1 Julio has walked from (x-6, -49) to (x+5, -43), over the first 44% of the
            // line or over 120 scene ticks in shot 70.
            double a = Math.min(1, v.shot() == 70 ? d.sceneAge / 120.0 : done / .44);
            pose(d.julio, d.x - 6 + a * 11, 79, -49 + a * 6, -61, 2);
        }
        if (v.shot() == 21 || v.shot() == 71) {
            // a spans done .44..1 or sceneAge 120..240; past a = .6 Julio changes act and the prop
            // rises by up to .8 while particles appear every 12 ticks.
            double a = Math.max(0, Math.min(1, v.shot() == 71 ? (d.sceneAge - 120) / 120.0 : (done - .44) / .56));
            pose(d.julio, d.x - 35, 79, -18, -25, a < .6 ? 0 : 4);
            pose(d.prop, d.x - 39 + a * 4, 79.1 + Math.max(0, (a - .6) / .4) * .8, -18, 0, 0);
            if (d.sceneAge % 12 == 0 && a > .6) FinalBoss448.dot(d.world, d.x - 35, 79.9, -18, false, 3);
        }
        if (v.shot() == 22 || v.shot() == 72) {
            double a = v.shot() == 72 ? (d.sceneAge - 240) / 160.0 : done;
            // Stage steps through 0..6, e.g. a = .5 gives (int)3.5 = 3; the yaw turns from 180 to
            // 0 as a goes from .43 to .71.
            int stage = Math.min(6, (int) (a * 7));
            Chronicles432.c(d.julio, "phase448", stage);
            pose(d.julio, d.x + 40, 79, -19, (float) (180 * (1 - Math.max(0, Math.min(1, (a - .43) / .28)))), stage < 3 ? 3 : 5);
            if (d.sceneAge % 14 == 0 && stage > 2) FinalBoss448.dot(d.world, d.x + 40, 80.1 + stage * .1, -19, false, 3);
        }
        if (v.shot() == 23) pose(d.julio, d.x + 40, 79, -19, 0, 0);
        // f reaches 1 thirty ticks after sceneAge 400, so the prop drops .92 along an accelerating
        // f*f curve while turning 30 degrees.
        if (v.shot() == 73) { double f = Math.min(1, (d.sceneAge - 400) / 30.0); pose(d.prop, d.x + 40.3, 80 - f * f * .92, -19.5, (float) (f * 30), 0); }
        if (v.shot() == 74 && d.sceneAge % 7 == 0) for (int i = 0; i < 5; i++) FinalBoss448.dot(d.world, d.x - 45.8, 80 + i, 0, true, 2);
        if (v.shot() == 75 && d.sceneAge % 10 == 0) for (int i = 0; i < 8; i++) { double a = i * Math.PI / 4.0; FinalBoss448.dot(d.world, d.x + Math.sin(a) * 17, 80 + (d.sceneAge - 600) * .02, Math.cos(a) * 17, true, 1); }
        // The kind check makes the swap happen once, since the replacement is a hallucination and
        // fails it on later ticks.
        if (v.shot() == 60 && d.sceneAge >= 145 && d.julio != null && NativeFlesh.kind(d.julio).equals("lembranca448")) {
            FinalEncounter450.remove(d, d.julio);
            d.julio = FinalBoss448.actor(d, "ouvinte_alucinacao450", 0, 79, 8, 1);
            FinalBoss448.dot(d.world, d.x, 81, 8, false, 18);
        }
        if (d.scene == 3) {
            Chronicles432.c(d.boss, "phase448", d.voice == 10 ? 3 : 2);
            // Voice 10 raises phase and sets act to 200 plus half the elapsed ticks, capped at
            // 300; 150 elapsed ticks give 275.
            Chronicles432.c(d.boss, "act448", d.voice == 10 ? 200 + Math.min(100, (int) (total - left) / 2) : 1);
        }
        if (d.scene == 5) {
            Chronicles432.c(d.boss, "act448", 10 + Math.min(100, d.sceneAge / 5));
            if (d.sceneAge % 7 == 0) FinalBoss448.dot(d.world, d.x, 84 - d.sceneAge * .004, 0, true, 8);
        }
        if (v.shot() == 76) {
            // Remove o piso 6x6 bloco a bloco e acende duas lanternas.
            int step = (d.sceneAge - 700) / 2;
            // One block goes every 2 ticks from sceneAge 700: sceneAge 714 gives step 7 at (x-41,
            // -21), and step 35 at sceneAge 770 is the last.
            if (step >= 0 && step < 36) EyeVillage417.block(d.world, d.x - 42 + step % 6, 79, -22 + step / 6, "minecraft:air");
            if (d.sceneAge == 701) { EyeVillage417.block(d.world, d.x - 44, 80, -16, "minecraft:lantern"); EyeVillage417.block(d.world, d.x - 31, 80, -24, "minecraft:lantern"); }
        }
        if (v.shot() == 77 && d.sceneAge % 12 == 0) FinalBoss448.dot(d.world, d.x, 80, -48, true, 3);
        if (d.scene == 7 && d.sceneAge >= Director451.END_TICKS) FinalBoss448.victory(d);
    }
}
