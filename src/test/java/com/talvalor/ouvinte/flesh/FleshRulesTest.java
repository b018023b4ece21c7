package com.talvalor.ouvinte.flesh;

import static org.junit.jupiter.api.Assertions.*;

import host.Game;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** Rules the flesh jobs rest on: weapon formulas, pacing, item logic, room geometry and the consumed world's shapes and migrations. */
class FleshRulesTest {
    private static MobEffect effect(String id) { return ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation(id)); }

    @Test void weaponFormulas() {
        // Mace smash: nothing up to 1.5 blocks or for a non-finite fall; 4 a block to 3, 2 a block to 8, then 1.
        assertEquals(0F, WeaponMath429.smashBonus(1.5F));
        assertEquals(0F, WeaponMath429.smashBonus(Float.POSITIVE_INFINITY));
        assertEquals(8F, WeaponMath429.smashBonus(2F), 1e-5);
        assertEquals(22F, WeaponMath429.smashBonus(8F), 1e-5);
        assertEquals(24F, WeaponMath429.smashBonus(10F), 1e-5);
        // A hit counts only when health or absorption dropped and the readings are finite.
        assertTrue(WeaponMath429.actualHit(20, 4, 21, 3));
        assertFalse(WeaponMath429.actualHit(20, 4, 20, 4));
        assertFalse(WeaponMath429.actualHit(20, 4, Float.NaN, 0));
        // Closing speed: relative velocity projected on the normalised look; falling behind or no look gives 0.
        assertEquals(10.0, WeaponMath429.closingSpeed(12, 0, 0, 2, 0, 0, 2, 0, 0), 1e-9);
        assertEquals(0.0, WeaponMath429.closingSpeed(0, 0, 0, 5, 0, 0, 1, 0, 0));
        assertEquals(0.0, WeaponMath429.closingSpeed(9, 0, 0, 0, 0, 0, 0, 0, 0));
        assertEquals(0.0, WeaponMath429.closingSpeed(9, 0, 0, 0, 0, 0, Double.NaN, 0, 0));
        // Charge damage: none below 4.6, 1.2 per block/s, capped at 48 from 40 blocks/s.
        assertEquals(0F, WeaponMath429.chargeDamage(4.59));
        assertEquals(5.52F, WeaponMath429.chargeDamage(4.6), 1e-5);
        assertEquals(12F, WeaponMath429.chargeDamage(10), 1e-5);
        assertEquals(48F, WeaponMath429.chargeDamage(40), 1e-5);
        assertEquals(48F, WeaponMath429.chargeDamage(1000), 1e-5);
        assertEquals(0F, WeaponMath429.chargeDamage(Double.NaN));
        // Stages: -1 in the windup, 0 below 100 ticks, 1 below 200, then 2.
        int[][] stages = {{9, -1}, {10, 0}, {99, 0}, {100, 1}, {199, 1}, {200, 2}};
        for (int[] s : stages) assertEquals(s[1], WeaponMath429.chargeStage(s[0]), "ticks " + s[0]);
        // Lance reach 2..4.5, and more than 0.025 before the first block.
        assertFalse(WeaponMath429.inReach(1.99, 10));
        assertTrue(WeaponMath429.inReach(2.0, 10));
        assertTrue(WeaponMath429.inReach(4.5, 10));
        assertFalse(WeaponMath429.inReach(4.51, 10));
        assertFalse(WeaponMath429.inReach(3.0, 3.02));
        assertTrue(WeaponMath429.inReach(3.0, 3.03));
        assertFalse(WeaponMath429.inReach(Double.NaN, 10));
        // Model scale of the large predators.
        assertEquals(3F, LeviathSize541.modelScale("leviath"));
        assertEquals(2F, LeviathSize541.modelScale("megalodon"));
        assertEquals(2F, LeviathSize541.modelScale("mosasaurus"));
        assertEquals(1F, LeviathSize541.modelScale(null));
    }

    @Test void naturalListenerAndPursuitPacing() {
        // Admission: rolls in [0, 0.4) pass; negative and non-finite rolls fail.
        assertTrue(NaturalListenerPacing47.passes(0));
        assertTrue(NaturalListenerPacing47.passes(.3999));
        assertFalse(NaturalListenerPacing47.passes(.4));
        assertFalse(NaturalListenerPacing47.passes(-.1));
        assertFalse(NaturalListenerPacing47.passes(Double.NaN));
        // Rest: seconds to ticks clamped to 1200..6000, without int overflow.
        assertEquals(1200, NaturalListenerPacing47.rest(30));
        assertEquals(2400, NaturalListenerPacing47.rest(120));
        assertEquals(1200, NaturalListenerPacing47.rest(-5));
        assertEquals(6000, NaturalListenerPacing47.rest(301));
        assertEquals(6000, NaturalListenerPacing47.rest(Integer.MAX_VALUE));
        // Ready once the rest ended, or when its end lies more than two longest rests ahead (stale).
        assertTrue(NaturalListenerPacing47.ready(500, 500));
        assertFalse(NaturalListenerPacing47.ready(500, 501));
        assertFalse(NaturalListenerPacing47.ready(500, 12500));
        assertTrue(NaturalListenerPacing47.ready(500, 12501));
        // Bursts: mother at 18..76 blocks, others at 7..42, squared; only with sight, unsuppressed, cooled down.
        assertTrue(PursuitPacing.shouldBurst(true, 324, true, false, 0));
        assertFalse(PursuitPacing.shouldBurst(true, 323.9, true, false, 0));
        assertTrue(PursuitPacing.shouldBurst(true, 5776, true, false, 0));
        assertFalse(PursuitPacing.shouldBurst(true, 5776.1, true, false, 0));
        assertTrue(PursuitPacing.shouldBurst(false, 49, true, false, 0));
        assertFalse(PursuitPacing.shouldBurst(false, 48.9, true, false, 0));
        assertFalse(PursuitPacing.shouldBurst(false, 1764.1, true, false, 0));
        assertFalse(PursuitPacing.shouldBurst(false, 100, false, false, 0));
        assertFalse(PursuitPacing.shouldBurst(false, 100, true, true, 0));
        assertFalse(PursuitPacing.shouldBurst(false, 100, true, false, 1));
        assertFalse(PursuitPacing.shouldBurst(true, Double.NaN, true, false, 0));
        // Targets: range is in blocks against a squared distance.
        assertTrue(PursuitPacing.validTarget(true, false, false, true, false, 16384, 128));
        assertFalse(PursuitPacing.validTarget(true, false, false, true, false, 16384.1, 128));
        assertFalse(PursuitPacing.validTarget(true, false, false, true, false, -1, 128));
        assertFalse(PursuitPacing.validTarget(true, true, false, true, false, 1, 128));
        assertFalse(PursuitPacing.validTarget(true, false, false, true, true, 1, 128));
        // Speed: a windup stands still whatever the burst.
        assertEquals(0.0, PursuitPacing.speed(true, 1, 5));
        assertEquals(PursuitPacing.MOTHER_BURST_SPEED, PursuitPacing.speed(true, 0, 1));
        assertEquals(PursuitPacing.MOTHER_SPEED, PursuitPacing.speed(true, 0, 0));
        assertEquals(PursuitPacing.RED_BURST_SPEED, PursuitPacing.speed(false, 0, 1));
        assertEquals(PursuitPacing.RED_SPEED, PursuitPacing.speed(false, 0, 0));
    }

    @Test void houseLoopRoom() {
        assertArrayEquals(new int[]{12, 10}, HouseLoopGeometry49.arrival(1, 0));
        assertArrayEquals(new int[]{-10, 12}, HouseLoopGeometry49.arrival(0, 1));
        assertEquals(180F, HouseLoopGeometry49.arrivalYaw(1, 0), 1e-4);
        assertEquals(-90F, HouseLoopGeometry49.arrivalYaw(0, 1), 1e-4);
        // Whatever the facing, the arrival point is an open corridor cell over coarse dirt.
        for (int[] f : new int[][]{{1, 0}, {0, 1}, {-1, 0}, {0, -1}}) {
            int[] a = HouseLoopGeometry49.arrival(f[0], f[1]);
            assertEquals("minecraft:air", HouseLoopGeometry49.block(a[0], 0, a[1], f[0], f[1]), "facing " + f[0] + "," + f[1]);
            assertEquals("minecraft:coarse_dirt", HouseLoopGeometry49.block(a[0], -1, a[1], f[0], f[1]));
        }
        assertEquals("minecraft:moss_block", HouseLoopGeometry49.block(15, 13, 0, 1, 0), "the y 13 layer wins over the ring");
        assertEquals("minecraft:moss_block", HouseLoopGeometry49.block(15, 2, 0, 1, 0));
        assertEquals("minecraft:dark_oak_log", HouseLoopGeometry49.block(15, 3, 0, 1, 0));
        assertEquals("minecraft:stone", HouseLoopGeometry49.block(15, -2, 0, 1, 0), "the wall starts at y -1");
        assertNull(HouseLoopGeometry49.block(0, 0, 0, 1, 0), "nothing left of the corridor");
        assertEquals("minecraft:air", HouseLoopGeometry49.block(1, 0, 0, 1, 0));
        assertEquals("minecraft:air", HouseLoopGeometry49.block(12, 4, 9, 1, 0));
        assertEquals("minecraft:shroomlight", HouseLoopGeometry49.block(12, 5, 9, 1, 0));
        assertEquals("minecraft:dark_oak_leaves", HouseLoopGeometry49.block(12, 5, 8, 1, 0));
        assertEquals("minecraft:moss_block", HouseLoopGeometry49.block(12, 6, 9, 1, 0));
        assertEquals("minecraft:dark_oak_log", HouseLoopGeometry49.block(5, 0, -3, 1, 0), "filler: right 5 + 3 * forward 3 = 14");
        assertEquals("minecraft:moss_block", HouseLoopGeometry49.block(5, 0, -4, 1, 0));
    }

    @Test void heavenInfill() {
        // Cathedral roof: peak 161 at x 0, gold every fifth column, only air in the overworld within 0..255.
        assertEquals("minecraft:gold_block", HeavenGeometry430.material("minecraft:air", true, 0, 160, -60));
        assertEquals("minecraft:quartz_block", HeavenGeometry430.material("minecraft:air", true, 1, 160, -60));
        assertEquals("minecraft:smooth_quartz", HeavenGeometry430.material("minecraft:air", true, 18, 154, -60), "the side wall put later wins");
        assertEquals("minecraft:air", HeavenGeometry430.material("minecraft:air", true, 0, 161, -60));
        assertEquals("minecraft:stone", HeavenGeometry430.material("minecraft:stone", true, 0, 160, -60));
        assertEquals("minecraft:air", HeavenGeometry430.material("minecraft:air", false, 0, 160, -60));
        assertEquals("minecraft:air", HeavenGeometry430.material("minecraft:air", true, 0, 160 + 4096, -60), "y must not wrap the 12-bit field");
        assertEquals("minecraft:air", HeavenGeometry430.material("minecraft:air", true, 0, 160 - 4096, -60));
        // Pavilion steps: edge at 141, centre at 145, two blocks thick, copper alternating by step.
        assertEquals("minecraft:cut_copper", HeavenGeometry430.material("minecraft:air", true, -56, 145, 0));
        assertEquals("minecraft:cut_copper", HeavenGeometry430.material("minecraft:air", true, -56, 144, 0));
        assertEquals("minecraft:cut_copper", HeavenGeometry430.material("minecraft:air", true, -68, 141, 0));
        assertEquals("minecraft:waxed_oxidized_copper", HeavenGeometry430.material("minecraft:air", true, -67, 141, 0));
        // Heights: the highest infill + 1, never lowering the ordinary height, overworld only.
        assertEquals(161, HeavenGeometry430.height(0, true, 0, -60));
        assertEquals(200, HeavenGeometry430.height(200, true, 0, -60));
        assertEquals(0, HeavenGeometry430.height(0, false, 0, -60));
        assertEquals(146, HeavenGeometry430.height(50, true, -103, -137));
        assertEquals(50, HeavenGeometry430.height(50, true, 1000, 1000));
        // Every candidate decodes back to the cell material() answers (negative x and z included).
        var cells = HeavenGeometry430.candidates();
        assertFalse(cells.isEmpty());
        for (var c : cells) assertEquals(c.block(), HeavenGeometry430.material("minecraft:air", true, c.x(), c.y(), c.z()), c.toString());
    }

    @Test void consumedWorldShapesAndMigrations() {
        // TerrainMigration42 scans chunks -1..17 by -5..13 except the heart disc and the temple square.
        assertFalse(TerrainMigration42.eligibleColumn(0, 29));
        assertTrue(TerrainMigration42.eligibleColumn(0, 30));
        assertFalse(TerrainMigration42.eligibleColumn(210, 174));
        assertTrue(TerrainMigration42.eligibleColumn(211, 174));
        assertTrue(TerrainMigration42.eligibleColumn(-16, 100));
        assertFalse(TerrainMigration42.eligibleColumn(-17, 100));
        assertTrue(TerrainMigration42.eligibleColumn(287, 223));
        assertFalse(TerrainMigration42.eligibleColumn(288, 100));
        assertFalse(TerrainMigration42.eligibleColumn(100, 224));
        assertFalse(TerrainMigration42.eligibleColumn(100, -81));
        // Where it skips, the 4.1 shape already is the current one.
        for (int[] c : new int[][]{{0, 0}, {21, -20}, {-29, 3}, {192, 174}, {174, 210}, {210, 192}})
            for (int y = 0; y < 146; y++) assertEquals(FleshShape.block(c[0], y, c[1]), LegacyFleshShape41.block(c[0], y, c[1]), c[0] + "," + y + "," + c[1]);
        // WormNest.migrate rewrites y 20..86 of the nest region only: the shapes agree everywhere else.
        for (int y = 0; y < 192; y++) {
            assertEquals(LegacyFleshShape45.block(-294, y, 192), FleshShape.block(-294, y, 192));
            if (y < 20 || y > 86) assertEquals(LegacyFleshShape45.block(-256, y, 192), FleshShape.block(-256, y, 192), "y " + y);
        }
        assertEquals(-1, WormNestShape.block(-256, 19, 192));
        assertEquals(-1, WormNestShape.block(-256, 87, 192));
        assertEquals(-1, WormNestShape.block(-294, 40, 192));
        // The chamber: ceiling 53 at the centre, floor at y 32 (bone where x + z is a multiple of 11).
        assertEquals(0, WormNestShape.block(-256, 53, 192));
        assertEquals(1, WormNestShape.block(-256, 54, 192));
        assertEquals(5, WormNestShape.block(-256, 32, 192));
        assertEquals(3, WormNestShape.block(-256, 32, 190));
        // The gate passage stays open through the shell, out to the bore.
        assertEquals(0, WormNestShape.block(-256, 40, 225));
        assertEquals(0, WormNestShape.block(-256, 40, 228));
        // The queen's spawn square: cartilage floor at 34, air 35..42 (as WormNest's spawn check wants).
        for (int x = -259; x <= -252; x++) for (int z = 170; z <= 177; z++) {
            assertEquals(5, WormNestShape.block(x, 34, z));
            for (int y = 35; y <= 42; y++) assertEquals(0, WormNestShape.block(x, y, z), x + "," + y + "," + z);
        }
        // The bore opens at the ground at its start.
        int mouth = FleshShape.surface(-150, 295);
        assertEquals(0, WormNestShape.block(-150, mouth + 1, 295));
        // The ground over the chamber stays at 64 or above.
        for (int x = -287; x <= -225; x += 2) for (int z = 157; z <= 227; z += 2)
            if (Math.hypot((x + 256) / 31.0, (z - 192) / 35.0) <= 1) assertTrue(FleshShape.surface(x, z) >= 64, x + "," + z);
        // The arena and the gate plane.
        assertTrue(WormNestShape.arena(-256, 33, 192));
        assertFalse(WormNestShape.arena(-256, 32.99, 192));
        assertTrue(WormNestShape.arena(-256, 54, 192));
        assertFalse(WormNestShape.arena(-256, 54.01, 192));
        assertTrue(WormNestShape.arena(-231.1, 40, 192));
        assertFalse(WormNestShape.arena(-231, 40, 192));
        assertTrue(WormNestShape.gate(-263, 33, 219));
        assertTrue(WormNestShape.gate(-249, 47, 219));
        assertFalse(WormNestShape.gate(-264, 40, 219));
        assertFalse(WormNestShape.gate(-256, 48, 219));
        assertFalse(WormNestShape.gate(-256, 40, 218));
        // A carve near a player is safe only when it clears a block whose top is above the feet.
        assertTrue(WormNest.safeNearbyCarve(0, 33, 33.0));
        assertFalse(WormNest.safeNearbyCarve(0, 32, 33.0));
        assertFalse(WormNest.safeNearbyCarve(5, 40, 33.0));
    }

    @Test void heartAndFangItems() {
        ServerPlayer p = Game.fresh().player;
        Game.run("give ouvinte:pulsating_heart");
        var stack = p.m_21120_(InteractionHand.MAIN_HAND);
        // First use: regeneration II for 8 s, absorption I for 20 s, a 60 s cooldown, nothing consumed.
        InteractionResultHolder<?> first = (InteractionResultHolder<?>) PulsatingHeartLogic.use(p.m_9236_(), p, InteractionHand.MAIN_HAND);
        assertTrue(first.m_19089_().m_19077_(), first.m_19089_().toString());
        MobEffectInstance regen = p.m_21124_(effect("minecraft:regeneration")), absorption = p.m_21124_(effect("minecraft:absorption"));
        assertEquals(1, regen.m_19564_());
        assertEquals(160, regen.m_19557_());
        assertEquals(0, absorption.m_19564_());
        assertEquals(400, absorption.m_19557_());
        assertTrue(p.m_36335_().m_41519_(stack.m_41720_()));
        assertEquals(1, stack.m_41613_());
        // While cooling down it fails and adds nothing.
        p.m_21219_();
        InteractionResultHolder<?> second = (InteractionResultHolder<?>) PulsatingHeartLogic.use(p.m_9236_(), p, InteractionHand.MAIN_HAND);
        assertFalse(second.m_19089_().m_19077_());
        assertNull(p.m_21124_(effect("minecraft:regeneration")));
        // Royal fang: poison I for 4 s, visible, on a living target only.
        RoyalFangLogic.afterHit(p, p);
        MobEffectInstance poison = p.m_21124_(effect("minecraft:poison"));
        assertEquals(80, poison.m_19557_());
        assertEquals(0, poison.m_19564_());
        assertTrue(poison.m_19572_());
        assertFalse(poison.m_19571_());
        p.m_21219_();
        float health = p.m_21223_();
        p.m_21153_(0);
        try { RoyalFangLogic.afterHit(p, p); } finally { p.m_21153_(health); }
        assertNull(p.m_21124_(effect("minecraft:poison")));
    }

    @Test void queenMoltRelocation() {
        ServerPlayer p = Game.fresh().player;
        var level = p.m_9236_();
        // On the flat overworld's ground, whether or not the player, placed at the spawn, stands on it yet.
        double feet = host.Launcher.FLOOR + 1;
        var queen = (net.minecraft.world.entity.Entity) ((net.minecraft.world.entity.EntityType<?>) NativeFlesh.type("flesh_worm_queen")).m_20615_(level);
        queen.m_6034_(292.5, feet, 296.5);
        assertFalse(QueenMoltPosition48.relocate(p, 302.5, feet, 296.5), "only the queen molts");
        assertFalse(QueenMoltPosition48.relocate(queen, 302.5, feet, 296.5), "a free queen stays");
        assertEquals(292.5, queen.m_20185_());
        var stone = new net.minecraft.core.BlockPos(292, (int) feet + 1, 296);
        level.m_7731_(stone, net.minecraft.world.level.block.Blocks.f_50069_.m_49966_(), 3);
        try {
            // Stuck in a block (all in one loaded chunk): steps toward the target, 1 and 2 blocks still collide, 3 is free.
            assertTrue(QueenMoltPosition48.relocate(queen, 302.5, feet, 296.5));
            assertEquals(295.5, queen.m_20185_(), 1e-9);
            assertEquals(feet, queen.m_20186_(), 1e-9);
        } finally { level.m_7731_(stone, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(), 3); }
    }
}
