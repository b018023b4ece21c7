/*
 * Runs a boss fight's tour through a fixed route of dimensions. needsTravel reports when the
 * fight's health has fallen to the current stop's threshold, and beginTravel starts the travel
 * scene. step is then called each tick: it pins the player while the next arena is built in the
 * background, then swaps worlds and respawns the boss. Stage objects prebuild one arena each by
 * loading its chunks, choosing a floor height and queuing block cells that are placed a few
 * hundred per call. All shared state lives on the Fight object, including tour index, current and
 * next stage, scene number and age, world and origin; close and home release the stages.
 */
package com.talvalor.ouvinte.flesh;

import java.util.ArrayList;
import java.util.List;

public final class WorldTour452 {
    /**
     * Tour stops in order, indexed by fight.tour; the last stop is the fight's home world, not a
     * built stage.
     */
    public static final String[] ROUTE = {"eye_village", "eye_village_awake", "echo_void", "consumed_world",
        "house_loop", "nightmare", "interstice", "ashen_garden", "jardim_devorador", "drowned_expanse",
        "ashen_hell", "high_heaven", "lunar_realm", "palco_do_olho448"};
    static final int[] SIGNATURE = {0, 7, 8, 10, 9, 2, 11, 6, 1, 6, 4, 8, 3, 5};
    /**
     * Floor block of each stage disc, indexed like ROUTE; the last entry is never read because no
     * Stage is built for the final stop.
     */
    public static final String[] FLOORS = {"stone_bricks", "mossy_stone_bricks", "deepslate_tiles", "crimson_nylium",
        "dark_oak_planks", "blackstone", "polished_deepslate", "rooted_dirt", "moss_block", "dark_prismarine",
        "polished_blackstone_bricks", "smooth_quartz", "end_stone_bricks", "deepslate_tiles"};

    /**
     * Health, out of 4200, at or below which the fight leaves its current stop: the pool is split
     * into fifteen parts and stop t keeps 13 - t of them, so tour 0 gives 4200*13/15 = 3640 and
     * tour 12 gives 280.
     */
    static double threshold(FinalBoss448.Fight fight) {
        return 4200.0 * (ROUTE.length - 1 - fight.tour) / (ROUTE.length + 1.0);
    }
    /**
     * Travel is due when the tour is neither disabled nor finished, and either it has not started
     * (tour -1) or health is at or below the current threshold.
     */
    static boolean needsTravel(FinalBoss448.Fight fight) {
        return !fight.tourDisabled && fight.tour < ROUTE.length - 1
            && (fight.tour < 0 || fight.hp <= threshold(fight));
    }
    /**
     * Starts travel scene 8: clears seals, encounter and memory state, hides the boss bar,
     * suspends the player's gravity and places player and boss at the current origin; step
     * performs the actual world switch later.
     */
    static void beginTravel(FinalBoss448.Fight fight) {
        EyeSeals455.clear(fight);
        FinalEncounter450.clear(fight);
        FinalBoss448.clearMemories(fight);
        fight.scene = 8;
        fight.sceneAge = 0;
        fight.shot = -1;
        fight.voice = -1;
        // Clears the voice line and ends its window at the current tick.
        fight.voiceUntil = fight.ticks;
        fight.serial++;
        Chronicles432.c(fight.bar, "m_8321_|setVisible", false);
        Chronicles432.c(fight.player, "m_20242_|setNoGravity", true);
        Garden439.move(fight.player, fight.world, fight.x + 1, fight.y, 23.0, 180.0F, 0.0F);
        fight.filmX = fight.x + 1;
        fight.filmZ = 23.0;
        Chronicles432.c(fight.boss, "m_7678_|moveTo", (double) fight.x, fight.y, 0.0, 180f, 0f);
        FinalBoss448.signal(fight);
    }

    /**
     * Per tick, always advances the next stage's build first, then runs scene 8 (wait, then switch
     * worlds) or scene 9 (short settle, then back to combat); any other scene returns right after
     * warm.
     */
    static void step(FinalBoss448.Fight fight) {
        warm(fight);
        if (fight.scene != 8 && fight.scene != 9) return;
        fight.sceneAge++;
        // During both scenes the player is held at a fixed spot with zero motion and no fall
        // distance on every tick.
        Chronicles432.c(fight.player, "m_6034_|setPos", fight.x + 0.5, fight.y, 23.5);
        Chronicles432.c(fight.player, "m_20334_|setDeltaMovement", 0.0, 0.0, 0.0);
        Chronicles432.c(fight.player, "m_183634_|resetFallDistance");
        Travel441.resetFloating(fight.player);
        if (fight.scene == 8) {
            Chronicles432.c(fight.boss, "act448", 0);
            // Scene 8 lasts at least two ticks, and for any stop but the last it also waits until
            // the prebuilt stage is ready; the last stop needs no stage because it returns home.
            if (fight.sceneAge < 2) return;
            if (fight.tour + 1 < ROUTE.length - 1
                && (fight.nextStage == null || !fight.nextStage.ready)) return;
            // Iterates a copy because remove changes fight.actors.
            for (Object actor : new ArrayList<>(fight.actors)) FinalEncounter450.remove(fight, actor);
            fight.tour++;
            // The old stage's chunk batch is released before the prebuilt stage replaces it.
            if (fight.stage != null) fight.stage.close();
            fight.stage = fight.nextStage;
            fight.nextStage = null;
            // The final stop goes back to the home arena at the fixed height 79.
            if (fight.tour == ROUTE.length - 1) {
                fight.world = fight.homeWorld;
                fight.x = fight.homeX;
                fight.y = 79.0;
                fight.stage = null;
            } else {
                fight.world = fight.stage.world;
                fight.x = fight.stage.x;
                fight.y = fight.stage.y;
            }
            // Phase 1 for stops 0 to 4, 2 for 5 to 9, 3 for 10 to 13.
            fight.phase = fight.tour < 5 ? 1 : fight.tour < 10 ? 2 : 3;
            Garden439.move(fight.player, fight.world, fight.x + 0.5, fight.y, 23.5, 180.0F, 0.0F);
            fight.boss = FinalBoss448.actor(fight, "olho_final448", 0.0, fight.y, 0.0, fight.phase);
            // Maps the 4200 pool onto 1000 boss health, floored at 1: hp 3640 gives about 866.7.
            Chronicles432.c(fight.boss, "m_21153_|setHealth", (float) Math.max(1.0, 1000.0 * fight.hp / 4200.0));
            fight.scene = 9;
            fight.sceneAge = 0;
            fight.serial++;
            fight.voice = -1;
            fight.voiceUntil = fight.ticks;
            FinalBoss448.signal(fight);
            return;
        }
        Chronicles432.c(fight.boss, "act448", 0);
        // Scene 9 holds for six ticks before combat resumes.
        if (fight.sceneAge < 6) return;
        Garden439.move(fight.player, fight.world, fight.x + 0.5, fight.y, 23.5, 178.8f, -6.5f);
        Chronicles432.c(fight.boss, "act448", 0);
        // Returns to scene 0 with combat reset, then undoes beginTravel by restoring gravity and
        // the boss bar.
        fight.scene = 0;
        fight.sceneAge = 0;
        fight.combat = 0;
        fight.shot = -1;
        Chronicles432.c(fight.player, "m_20242_|setNoGravity", false);
        Chronicles432.c(fight.bar, "m_8321_|setVisible", true);
        FinalBoss448.signal(fight);
    }

    /**
     * Creates the Stage for the next stop when none exists and that stop is not the last, then
     * gives it one step; because this runs every tick, building also progresses during combat.
     */
    static void warm(FinalBoss448.Fight fight) {
        if (fight.tourDisabled || fight.tour >= ROUTE.length - 1) return;
        if (fight.nextStage == null && fight.tour + 1 < ROUTE.length - 1) {
            fight.nextStage = new Stage(fight, fight.tour + 1);
        }
        if (fight.nextStage != null) fight.nextStage.step();
    }
    /**
     * Releases the chunk batches of both the current and the pending stage and drops both
     * references.
     */
    static void close(FinalBoss448.Fight fight) {
        if (fight.stage != null) fight.stage.close();
        if (fight.nextStage != null) fight.nextStage.close();
        fight.nextStage = null;
        fight.stage = null;
    }
    /**
     * Closes the stages, and unless the fight is already in the home world, removes all actors,
     * moves the player to the home origin and respawns the boss there.
     */
    static void home(FinalBoss448.Fight fight) {
        close(fight);
        if (fight.world == fight.homeWorld) return;
        for (Object actor : new ArrayList<>(fight.actors)) FinalEncounter450.remove(fight, actor);
        fight.world = fight.homeWorld;
        fight.x = fight.homeX;
        fight.y = 79.0;
        Garden439.move(fight.player, fight.world, fight.x + 0.5, 79.0, 23.5, 180.0F, 0.0F);
        fight.boss = FinalBoss448.actor(fight, "olho_final448", 0.0, 79.0, 0.0, fight.phase);
    }
    /**
     * Test jump, allowed only for a ready test fight, a creative player and a target inside ROUTE;
     * returns 1 on success and 0 otherwise.
     */
    public static int jump(Object player, int target) {
        FinalBoss448.Fight fight = FinalBoss448.fight(player);
        if (fight == null || !fight.test || !fight.ready || !FinalProgress448.creative(player)
            || target < 0 || target >= ROUTE.length) return 0;
        close(fight);
        fight.tourDisabled = false;
        // Setting tour one below the target and hp equal to threshold(target - 1) makes the next
        // travel land on the target: for target 3, tour is 2 and hp = 4200*11/15 = 3080, exactly
        // the tour-2 threshold.
        fight.tour = target - 1;
        fight.hp = 4200.0 * (ROUTE.length - target) / (ROUTE.length + 1.0);
        beginTravel(fight);
        return 1;
    }

    /**
     * Arena for one stop, placed beside the home x in its stop's dimension. design queues cells,
     * step places them under a count and time budget, and close releases the loaded chunks.
     */
    static final class Stage implements AutoCloseable {
        final Object world;
        final int x;
        final int index;
        final ChunkBatch441 chunks;
        /**
         * Queued blocks in placement order; a later cell at the same position overwrites an
         * earlier one, so spokes and landmarks replace the cleared air.
         */
        final List<FinalArena448.Cell> cells = new ArrayList<>();
        /**
         * Index of the next cell to place.
         */
        int cursor;
        int y;
        boolean designed;
        boolean ready;

        Stage(FinalBoss448.Fight fight, int index) {
            this.index = index;
            world = HouseLoop47.sceneLevel(fight.player, "ouvinte:" + ROUTE[index]);
            // Fails fast when the dimension for this stop cannot be resolved.
            if (world == null) throw new IllegalStateException("Missing dimension " + ROUTE[index]);
            x = fight.homeX + 1048576;
            // Loads chunks 38 blocks around the centre, covering the radius-35 disc and the
            // landmarks that reach z = -38.
            chunks = new ChunkBatch441(world, x - 38, -38, x + 38, 38);
        }
        void cell(int dx, int dy, int dz, String block) {
            cells.add(new FinalArena448.Cell(dx, dy, dz, block));
        }
        void design() {
            int height = ((Number) Chronicles432.c(world, "m_6924_|getHeight",
                Reflect.stat("net.minecraft.world.level.levelgen.Heightmap$Types", "MOTION_BLOCKING_NO_LEAVES"), x, 0)).intValue();
            int maxHeight = ((Number) Chronicles432.c(world,
                "m_151558_|getMaxBuildHeight")).intValue();
            // Floor sits two above the surface, clamped to [48, maxHeight - 24] so the 18 cleared
            // layers and landmarks fit; index 9 is forced to 182.
            y = Math.max(48, Math.min(maxHeight - 24, height + 2));
            if (index == 9) y = 182;
            Object ledger = Garden439.ledger(world);
            String key = "eyeTourFloor452:" + ROUTE[index] + ":" + x;
            // A saved height for this stop and x that is in range wins over the computed one, so a
            // rebuild reuses the same floor; otherwise the computed height is stored.
            int savedY = Chronicles432.integer(ledger, key);
            if (savedY >= 48 && savedY <= maxHeight - 24) y = savedY;
            else {
                Chronicles432.put(ledger, key, y);
                Garden439.save(world, ledger);
            }
            // Disc of radius 35 with a deepslate base, a floor layer whose rim beyond radius 33 is
            // chiseled, and 18 layers of air cleared above.
            for (int dx = -35; dx <= 35; dx++) for (int dz = -35; dz <= 35; dz++) {
                double hypot = Math.hypot(dx, dz);
                if (hypot > 35) continue;
                cell(dx, y - 2, dz, "polished_deepslate");
                cell(dx, y - 1, dz, hypot > 33 ? "chiseled_deepslate" : FLOORS[index]);
                for (int dy = y; dy < y + 18; dy++) cell(dx, dy, dz, "air");
            }
            // Eight spokes every 45 degrees at radius 32, each four blocks tall with a light on
            // top: k = 1 gives 32 times sin and cos of π/4, about 22.6, rounded to (23, 23).
            for (int k = 0; k < 8; k++) {
                double angle = k * Math.PI / 4;
                int px = (int) Math.round(Math.sin(angle) * 32);
                int pz = (int) Math.round(Math.cos(angle) * 32);
                String spoke = index == 8 ? "stripped_mangrove_log"
                    : index == 9 ? "prismarine_bricks"
                    : index == 11 ? "quartz_pillar"
                    : index == 3 ? "crimson_stem" : "polished_deepslate";
                for (int dy = 0; dy < 4; dy++) cell(px, y + dy, pz, spoke);
                cell(px, y + 4, pz, index == 8 ? "shroomlight"
                    : index == 3 ? "shroomlight" : "sea_lantern");
                if (index == 8 || index == 7) {
                    for (int d = -2; d <= 2; d++) {
                        cell(px + d, y + 3, pz, "moss_block");
                        cell(px, y + 3, pz + d, "azalea_leaves");
                    }
                }
                if (index == 9) for (int d = -2; d <= 2; d++) {
                    cell(px + d, y, pz, "dark_oak_planks");
                }
            }
            landmarks();
            designed = true;
        }
        void pillar(int px, int pz, int height, String block) {
            for (int dy = 0; dy < height; dy++) cell(px, y + dy, pz, block);
        }
        void landmarks() {
            if (index == 0 || index == 1) for (int cx : new int[]{-20, 0, 20}) {
                for (int dx = -5; dx <= 5; dx++) for (int dz = -38; dz <= -35; dz++) {
                    cell(cx + dx, y - 1, dz, "cobblestone");
                }
                for (int dx = -4; dx <= 4; dx++) for (int dy = 0; dy < 6; dy++) {
                    String block = dx == -4 || dx == 4 ? "stripped_spruce_log"
                        : index == 1 ? "mossy_cobblestone" : "spruce_planks";
                    if (dy >= 2 && dy <= 3 && Math.abs(dx) == 2) {
                        block = index == 1 ? "black_stained_glass"
                            : "gray_stained_glass";
                    }
                    if (dx == 0 && dy < 3) block = "black_concrete";
                    cell(cx + dx, y + dy, -36, block);
                    cell(cx + dx, y + dy, -38, "spruce_planks");
                }
                for (int dx = -5; dx <= 5; dx++) for (int dz = -38; dz <= -35; dz++) {
                    cell(cx + dx, y + 6 + (5 - Math.abs(dx)) / 2, dz,
                        "deepslate_tile_slab");
                }
                cell(cx, y + 3, -35, "lantern");
            }
            if (index == 2 || index == 6) for (int px : new int[]{-25, -12, 12, 25}) {
                // Java remainder keeps the sign, so -25 % 2 is -1 and the ±25 pillars get height 7
                // while ±12 get 10.
                int h = px % 2 == 0 ? 10 : 7;
                pillar(px, -35, h, index == 2 ? "sculk" : "obsidian");
                pillar(px + 1, -35, h - 1, "polished_deepslate");
                cell(px, y + h, -35, index == 2 ? "amethyst_block"
                    : "crying_obsidian");
            }
            if (index == 3) {
                for (int side : new int[]{-1, 1}) for (int dy = 0; dy < 11; dy++) {
                    int offset = side * (12 - dy / 2);
                    cell(offset, y + dy, -35, "ouvinte:living_flesh");
                    cell(offset + side, y + dy, -35, "crimson_stem");
                }
                for (int dx = -6; dx <= 6; dx++) cell(dx, y + 10, -35, "ouvinte:pitted_flesh");
                for (int dx : new int[]{-10, 10}) cell(dx, y + 4, -34, "shroomlight");
            }
            if (index == 4 || index == 5) for (int dx = -29; dx <= 29; dx++) for (int dy = 0; dy < 8; dy++) {
                // Pattern repeats every 12 blocks: residues 0 to 2 are dark openings in the lower
                // four rows, and 3 and 11 are log posts below row 5; dx = -3 gives residue 0.
                int floorMod = Math.floorMod(dx + 3, 12);
                String block = dy == 0 || dy == 7 ? "dark_oak_log"
                    : index == 4 ? "stripped_birch_wood" : "polished_blackstone_bricks";
                if (floorMod < 3 && dy < 4) block = "black_concrete";
                if (floorMod == 3 || floorMod == 11) {
                    if (dy < 5) block = "dark_oak_log";
                }
                cell(dx, y + dy, -35, block);
            }
            if (index == 4 || index == 5) for (int dx : new int[]{-24, -12, 0, 12, 24}) {
                cell(dx, y + 5, -34, "soul_lantern");
            }
            if (index == 7 || index == 8) {
                for (int dy = 0; dy < 8; dy++) {
                    cell(0, y + dy, -35, "stripped_mangrove_log");
                    cell(1, y + dy, -35, "moss_block");
                }
                for (int dx = -7; dx <= 7; dx++) for (int dy = 3; dy <= 12; dy++) {
                    double hypot = Math.hypot(dx, (dy - 8) * 1.3);
                    if (hypot < 7 && hypot > 3.5) {
                        cell(dx, y + dy, -35, index == 8 ? "pink_concrete"
                            : "flowering_azalea_leaves");
                    }
                    if (hypot <= 3.5) cell(dx, y + dy, -36,
                        index == 8 ? "magenta_terracotta" : "moss_block");
                }
                cell(0, y + 8, -35, "shroomlight");
            }
            if (index == 9) {
                for (int dx = -18; dx <= 18; dx++) {
                    cell(dx, y - 1, -35, "dark_oak_planks");
                    if (dx % 6 == 0) pillar(dx, -35, 3, "stripped_dark_oak_log");
                }
                pillar(0, -35, 13, "stripped_dark_oak_log");
                for (int dx = -8; dx <= 8; dx++) cell(dx, y + 10, -35, "dark_oak_log");
                for (int dx = -7; dx <= 7; dx++) for (int dy = 6; dy <= 9; dy++) {
                    if ((dx + dy) % 5 != 0) cell(dx, y + dy, -35, "gray_wool");
                }
            }
            if (index == 10) for (int px : new int[]{-27, -18, -8, 8, 18, 27}) {
                // Heights come out as 10 for ±27, 7 for ±18 and 9 for ±8.
                int h = 7 + Math.abs(px) % 6;
                pillar(px, -35, h, "basalt");
                pillar(px + 1, -35, h - 2, "polished_blackstone");
                cell(px, y + h, -35, "magma_block");
            }
            if (index == 11) {
                for (int px : new int[]{-24, -8, 8, 24}) {
                    pillar(px, -35, 10, "quartz_pillar");
                    for (int dx = -2; dx <= 2; dx++) cell(px + dx, y + 10, -35,
                        "chiseled_quartz_block");
                }
                for (int dx = -24; dx <= 24; dx++) cell(dx, y + 11, -35, "smooth_quartz");
                for (int dx = -6; dx <= 6; dx++) for (int dy = 3; dy <= 9; dy++) {
                    if (Math.hypot(dx, dy - 6) < 5) {
                        cell(dx, y + dy, -36, "yellow_stained_glass");
                    }
                }
            }
            if (index == 12) {
                for (int dx = -10; dx <= 10; dx++) for (int dy = 1; dy <= 18; dy++) {
                    double hypot = Math.hypot(dx, dy - 9);
                    if (hypot > 7.5 && hypot < 9.5 && (dx <= 2 || dy >= 10)) {
                        cell(dx, y + dy, -35, "calcite");
                    }
                }
                for (int dx = -12; dx <= 12; dx++) cell(dx, y - 1, -35, "end_stone_bricks");
            }
        }
        /**
         * Returns false while chunks are still loading, designs once they are loaded, then places
         * at most 360 cells or until about 2 ms pass, and returns true once every cell is placed.
         */
        boolean step() {
            if (ready) return true;
            if (!chunks.step()) return false;
            if (!designed) design();
            int budget = 0;
            long deadline = System.nanoTime() + 2_000_000L;
            while (cursor < cells.size() && budget++ < 360) {
                FinalArena448.Cell cell = cells.get(cursor++);
                Object pos = EyeVillage417.pos(x + cell.x(), cell.y(), cell.z());
                Object current = Chronicles432.c(world, "m_8055_|getBlockState", pos);
                // Block names without a namespace are taken as vanilla ids.
                Object target = NaturalCave48.state(cell.block().contains(":")
                    ? cell.block() : "minecraft:" + cell.block());
                // Cells that already match cost only a read.
                if (!current.equals(target)) {
                    Chronicles432.c(world, "m_7731_|setBlock", pos, target, 18);
                }
                // The deadline is checked after placing, so each call with cells left places at
                // least one.
                if (System.nanoTime() >= deadline) break;
            }
            return ready = cursor == cells.size();
        }
        @Override
        public void close() {
            chunks.close();
        }
    }
}
