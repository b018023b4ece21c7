/*
 * Runs a per-player boss fight on the server: start queues a Fight, the server tick builds its
 * arena, and begin moves the player into a stage dimension and spawns the boss. Each ready fight
 * then alternates between scripted cinematic scenes (scene > 0) and combat (scene 0). The fight's
 * state lives in a Fight object, and the client is kept in step through signal snapshots. Player
 * hits on fight actors go through hit, which clamps boss HP at phase and tour floors so that each
 * story scene fires before further damage lands. end and recover tear the fight down and return
 * the player to the position saved by remember; Forge event handlers call these on death, logout,
 * login and server stop.
 */
package com.talvalor.ouvinte.flesh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

/** Server-side final fight against the Eye, run in its own stage dimension. */
public final class FinalBoss448 {
    /**
     * Set by register so that a second call does not attach every event handler twice.
     */
    static boolean registered;
    /**
     * Active fights keyed by the owning player's UUID; the linked map keeps the server tick
     * visiting fights in the order they started.
     */
    static final Map<UUID, Fight> FIGHTS = new LinkedHashMap<>();
    /**
     * Reverse index from each spawned actor's UUID to its fight; hit and entityTick use it to find
     * the fight, and any entity missing from it counts as orphaned.
     */
    static final Map<UUID, Fight> ENTITIES = new HashMap<>();
    static final int[][] SPEECH = {
        {}, {0}, {4, 6, 8}, {10}, {13, 14}, {15, 16}, {12}, {}
    };
    /**
     * Dust particle options created lazily by particle and then reused, one for red and one for
     * gold.
     */
    static Object red, gold;
    /**
     * Full boss health; the bar shows hp / MAX_HP, and the boss entity's own health is scaled to
     * 1000 * hp / MAX_HP.
     */
    static final double MAX_HP = 4200;

    static final class Bolt {
        double x, z, vx, vz;
        int life = 150;
        Bolt(double x, double z, double vx, double vz) { this.x = x; this.z = z; this.vx = vx; this.vz = vz; }
    }

    /**
     * Mutable state of one player's fight, shared by this class and the helper classes that take a
     * Fight.
     */
    public static final class Fight {
        /**
         * player and originWorld are captured at construction; originWorld is where the player
         * must stay while the arena is built.
         */
        final Object player, originWorld, homeWorld;
        /** Level the fight currently runs in. */
        Object world;
        final UUID owner;
        /**
         * Random session id stamped on every actor and sent in each signal, so client and entities
         * can tell one fight from another.
         */
        final String id = UUID.randomUUID().toString();
        final boolean test;
        final int homeX;
        /**
         * x is the arena's X offset (slot * 2048); tour is -1 before any stop on the world tour.
         */
        int x, z, tour = -1;
        double y = 79;
        boolean tourDisabled, tourMemory, tourReveal, sandbox;
        /** Set inside claim once the victory rewards have been given. */
        boolean won;
        WorldTour452.Stage stage, nextStage;
        final FinalArena448 arena;
        final long started = System.nanoTime();
        final List<Object> actors = new ArrayList<>();
        final List<Bolt> bolts = new ArrayList<>();
        Object boss, camera, bar;
        double hp = MAX_HP, targetX, targetZ;
        /**
         * ticks counts only server ticks after the fight is ready; voice is -1 while no line is
         * playing, and serial is raised on every voice or scene change.
         */
        int phase = 1, scene = 1, sceneAge, ticks, combat, voice = -1, serial, voiceUntil;
        /**
         * nextLine is the sceneAge at which the next script line may start, and lineIndex is the
         * position in script.
         */
        int nextLine, lineIndex, stageShown = -1;
        /**
         * Tick deadlines: damageUntil rate-limits damage to the player, hitUntil rate-limits hits
         * on the boss.
         */
        long damageUntil, hitUntil;
        boolean ready, ended, returning, lastMemory, lightSpoken;
        Object julio;
        final FinalEncounter450.State fury = new FinalEncounter450.State();
        boolean nightmare;
        int shot = -1, spoken;
        int[] script;
        Object prop;
        /**
         * Camera position that cinematicTick pins the player to during scenes.
         */
        double filmX, filmZ, filmY = 72;

        Fight(Object player, Object world, int slot, boolean test) {
            this.player = player; this.owner = Chronicles432.uuid(player);
            this.originWorld = Chronicles432.world(player); this.world = world; this.homeWorld = world;
            // Slots are 2048 blocks apart on X, so slots 0 to 3 give arenas at X 0, 2048, 4096 and
            // 6144; homeX stays fixed so start can tell which slots are taken.
            x = slot * 2048; homeX = x;
            arena = new FinalArena448(world, x); this.test = test;
        }
    }

    public static boolean active(Object player) { return FIGHTS.containsKey(Chronicles432.uuid(player)); }
    static Fight fight(Object player) { return FIGHTS.get(Chronicles432.uuid(player)); }
    /**
     * Looks up the stage dimension by its resource key through reflection; the result is null if
     * the server has not loaded that level.
     */
    static Object targetWorld(Object player) {
        Object server = Chronicles432.c(Chronicles432.world(player), "m_7654_|getServer");
        Object key = Reflect.staticCall("net.minecraft.resources.ResourceKey", "m_135785_|create",
            Reflect.stat("net.minecraft.core.registries.Registries", "f_256858_|DIMENSION"),
            Reflect.resource("ouvinte:palco_do_olho448"));
        return Chronicles432.c(server, "m_129880_|getLevel", key);
    }

    /**
     * Saves the player's current dimension, position, rotation and no-gravity flag in the progress
     * data and sets returnPending, so recover can send the player back even after a logout or
     * restart. It has to run before begin moves the player.
     */
    static void remember(Fight fight) {
        Object progress = FinalProgress448.progress(fight.player);
        Chronicles432.put(progress, "returnDim", EyeVillage417.dim(fight.originWorld));
        Chronicles432.put(progress, "returnX", Chronicles432.xyz(fight.player, 0));
        Chronicles432.put(progress, "returnY", Chronicles432.xyz(fight.player, 1));
        Chronicles432.put(progress, "returnZ", Chronicles432.xyz(fight.player, 2));
        Chronicles432.put(progress, "returnYaw", ((Number)Chronicles432.c(fight.player, "m_146908_|getYRot")).doubleValue());
        Chronicles432.put(progress, "returnPitch", ((Number)Chronicles432.c(fight.player, "m_146909_|getXRot")).doubleValue());
        Chronicles432.put(progress, "oldNoGravity", Boolean.TRUE.equals(Chronicles432.c(fight.player, "m_20068_|isNoGravity")));
        Chronicles432.put(progress, "returnPending", true);
    }

    /**
     * Queues a fight but does not move the player; the server tick builds the arena and later
     * calls begin. It returns false when a gate fails, when the stage level is missing, or when
     * all four slots are taken.
     */
    public static boolean start(Object player, boolean creative) {
        if ((WorldPeace452.blocked() && !creative) || active(player) || Travel441.pending(player)
            || Chronicles432.spectator(player)) return false;
        // A creative start only needs the creative check; a normal start needs the fight unlocked,
        // the assembled flag set and at least one ouvinte:iris_reunida448 in the player's count.
        if (creative ? !FinalProgress448.creative(player) : (!FinalProgress448.unlocked(player)
            || !Chronicles432.bool(FinalProgress448.progress(player), "assembled")
            || FinalProgress448.count(player, "ouvinte:iris_reunida448") == 0)) return false;
        Object world = targetWorld(player);
        if (world == null) {
            Chronicles432.message(player, "O destino do Olho não carregou. Reabra o mundo com esta versão do mod.");
            return false;
        }
        int slot;
        boolean free = false;
        // Takes the first slot whose homeX no running fight uses; after the loop, slot holds the
        // chosen index only when free is true.
        for (slot = 0; slot < 4; slot++) {
            int s = slot;
            if (FIGHTS.values().stream().noneMatch(f -> f.homeX == s * 2048)) { free = true; break; }
        }
        if (!free) return false;
        Fight fight = new Fight(player, world, slot, creative);
        FIGHTS.put(Chronicles432.uuid(player), fight);
        return true;
    }

    /**
     * Spawns an AI-less, motionless actor at x offset dx from the arena centre and tags it with
     * the session, the owner and a hallucination flag (true for every kind except the final Eye).
     * It is indexed in ENTITIES before it is added to the world.
     */
    static Object actor(Fight fight, String kind, double dx, double y, double z, int phase) {
        Object entity = Chronicles432.c(FinalContent448.type(kind), "m_20615_|create", fight.world);
        if (entity == null) throw new IllegalStateException("Missing final actor");
        Chronicles432.c(entity, "m_7678_|moveTo", fight.x + dx, y, z, 0f, 0f);
        Chronicles432.c(entity, "m_20334_|setDeltaMovement", 0d, 0d, 0d);
        Chronicles432.c(entity, "m_21557_|setNoAi", true);
        ((EyeEntity448)entity).f_19794_ = true;
        Chronicles432.c(entity, "phase448", phase);
        Chronicles432.put(Chronicles432.data(entity), "session448", fight.id);
        Chronicles432.put(Chronicles432.data(entity), "owner448", fight.owner.toString());
        Chronicles432.put(Chronicles432.data(entity), "hallucination448", !kind.equals("olho_final448"));
        fight.actors.add(entity); ENTITIES.put(Chronicles432.uuid(entity), fight);
        Chronicles432.c(fight.world, "m_7967_|addFreshEntity", entity);
        return entity;
    }

    /**
     * Called once when the arena and cinematic worlds are ready. It saves the return point, moves
     * the player to the arena, spawns the boss with 1000 health, shows a red boss bar at full
     * progress and starts scene 1.
     */
    static void begin(Fight fight) {
        remember(fight);
        Garden439.move(fight.player, fight.world, fight.x + .5, 79.0, 23.5, 180f, -3f);
        Chronicles432.c(fight.player, "m_20242_|setNoGravity", false);
        fight.ready = true;
        fight.boss = actor(fight, "olho_final448", 0, 79, 0, 1);
        Chronicles432.c(fight.boss, "m_21153_|setHealth", 1000f);
        Object title = Reflect.staticCall("net.minecraft.network.chat.Component", "m_237113_|literal",
            "O Olho — O Autor do Silêncio");
        fight.bar = Reflect.make("net.minecraft.server.level.ServerBossEvent", title,
            Reflect.stat("net.minecraft.world.BossEvent$BossBarColor", "RED"),
            Reflect.stat("net.minecraft.world.BossEvent$BossBarOverlay", "PROGRESS"));
        Chronicles432.c(fight.bar, "m_7003_|setDarkenScreen", false);
        Chronicles432.c(fight.bar, "m_7006_|setCreateWorldFog", false);
        Chronicles432.c(fight.bar, "m_7005_|setPlayBossMusic", false);
        Chronicles432.c(fight.bar, "m_8321_|setVisible", true);
        Chronicles432.c(fight.bar, "m_142711_|setProgress", 1f);
        Chronicles432.c(fight.bar, "m_6543_|addPlayer", fight.player);
        cinematic(fight, 1);
    }

    static void speak(Fight fight, int voice) {
        if (voice == 10) Chronicles432.c(fight.boss, "phase448", 3);
        fight.voice = voice; fight.spoken |= 1 << voice; fight.serial++;
        fight.voiceUntil = fight.ticks + FinalLore448.duration(voice); signal(fight);
    }

    /**
     * Sends the client a full snapshot; the remaining voice time is clamped to 0, and the active
     * flag is false once the fight has ended.
     */
    static void signal(Fight fight) {
        FinalNet448.send(fight.player, new FinalNet448.Signal(fight.id, fight.phase, fight.scene,
            fight.sceneAge, fight.voice, fight.serial, Math.max(0, fight.voiceUntil - fight.ticks),
            !fight.ended, EyeVillage417.dim(fight.world), fight.x, fight.y, fight.tour, fight.ticks,
            CinematicReady456.ready(fight)));
    }

    /**
     * Discards every actor except the boss, iterating over a copy because fight.actors is changed
     * inside the loop.
     */
    static void clearMemories(Fight fight) {
        for (Object actor : new ArrayList<>(fight.actors)) {
            if (actor == fight.boss) continue;
            ENTITIES.remove(Chronicles432.uuid(actor));
            Chronicles432.c(actor, "m_146870_|discard");
            fight.actors.remove(actor);
        }
        fight.camera = null; fight.julio = null;
    }

    /**
     * Switches to a scene and resets all per-scene timers. Entering scene 5 claims the victory
     * rewards first, and scenes 2, 3, 5 and 6 first send the tour back home. The first script line
     * waits until sceneAge 16.
     */
    static void cinematic(Fight fight, int scene) {
        EyeSeals455.clear(fight);
        if (scene == 5) claim(fight);
        if (scene == 2 || scene == 3 || scene == 5 || scene == 6) WorldTour452.home(fight);
        fight.scene = scene; fight.sceneAge = 0; fight.voice = -1; fight.voiceUntil = fight.ticks;
        fight.serial++; fight.lineIndex = 0; fight.nextLine = 16; fight.stageShown = -1;
        fight.shot = -1; FinalEncounter450.clear(fight); clearMemories(fight);
        fight.script = Story451.script(fight, scene);
        FinalFilm451.begin(fight);
        signal(fight);
    }

    /**
     * Runs one tick of a cinematic scene with the player pinned to the film camera. Script lines
     * play one after another, each followed by an 8-tick gap. Once the script runs out, the scene
     * ends more than 12 ticks after nextLine.
     */
    static void cinematicTick(Fight fight) {
        if (fight.scene < 5) WorldTour452.warm(fight);
        Chronicles432.c(fight.player, "m_6034_|setPos", fight.filmX, fight.filmY, fight.filmZ);
        Chronicles432.c(fight.player, "m_20334_|setDeltaMovement", 0d, 0d, 0d);
        Chronicles432.c(fight.player, "m_183634_|resetFallDistance");
        // Scene 7 does not age until CinematicReady456 reports ready, so the final film cannot run
        // ahead of its loading.
        if (fight.scene == 7 && !CinematicReady456.ready(fight)) {
            CinematicReady456.waitTick(fight); return;
        }
        fight.sceneAge++;
        boolean finalShot = fight.scene == 7;
        if (finalShot) { FinalFilm451.tick(fight); return; }
        // Example: a line of duration 40 starting at sceneAge 16 sets nextLine to 64; after the
        // last line the scene closes when sceneAge reaches 77.
        if (fight.sceneAge >= fight.nextLine) {
            if (fight.lineIndex < fight.script.length) {
                int voice = fight.script[fight.lineIndex++];
                speak(fight, voice);
                fight.nextLine = fight.sceneAge + FinalLore448.duration(voice) + 8;
            } else if (fight.sceneAge > fight.nextLine + 12) {
                int ended = fight.scene;
                // Scene 5 (the victory scene) goes straight into the final film, scene 7, instead
                // of returning to combat.
                if (ended == 5) { cinematic(fight, 7); return; }
                clearMemories(fight);
                Garden439.move(fight.player, fight.world, fight.x + .5, 79.0, 23.5, 180f,
                    0f); Chronicles432.c(fight.player, "m_20242_|setNoGravity", false);
                fight.scene = 0; fight.sceneAge = 0; fight.combat = 0;
                // Finishing scene 2 moves the fight to phase 2 and scene 3 moves it to phase 3;
                // any other scene keeps the current phase.
                if (ended == 2) fight.phase = 2; if (ended == 3) fight.phase = 3;
                Chronicles432.c(fight.boss, "phase448", fight.phase);
                Chronicles432.c(fight.boss, "act448", 0);
                Chronicles432.c(fight.bar, "m_8321_|setVisible", true);
                fight.voice = -1; fight.voiceUntil = fight.ticks; fight.serial++;
                signal(fight); return;
            }
        }
        FinalFilm451.tick(fight);
    }

    static int infectionStage(int step, int from, int now) {
        if (step < 4) return 0; if (step > 4) return 6;
        int duration = FinalLore448.duration(6);
        return Math.min(6, Math.max(0, (duration - Math.max(0, now - from)) * 7 / duration));
    }

    static Object particle(boolean golden) {
        Object o = golden ? gold : red;
        if (o == null) {
            Object color = Reflect.make("org.joml.Vector3f", golden ? .95f : .70f,
                golden ? .66f : .045f, golden ? .19f : .08f);
            o = Reflect.make("net.minecraft.core.particles.DustParticleOptions", color,
                golden ? 1.35f : 1.10f);
            if (golden) gold = o; else red = o;
        }
        return o;
    }

    static void dot(Object world, double x, double y, double z, boolean golden, int count) {
        Chronicles432.c(world, "m_8767_|sendParticles", particle(golden), x, y, z, count, .05, .05, .05, 0.0);
    }

    static void line(Fight fight, double x1, double z1, double x2, double z2, boolean golden) {
        // About one dot per 1.2 blocks, with at least one segment; a 6-block span gives count 5
        // and so 6 dots, both ends included.
        int count = Math.max(1, (int)(Math.hypot(x2 - x1, z2 - z1) / 1.2));
        for (int i = 0; i <= count; i++) {
            double a = (double)i / count;
            dot(fight.world, x1 + (x2 - x1) * a, fight.y + .4, z1 + (z2 - z1) * a, golden, 1);
        }
    }

    /**
     * Returns the distance in the XZ plane from point p to segment a-b by clamping the projection
     * parameter t to [0, 1]. A zero-length segment measures to a. Example: p(1,1) with a(0,0) and
     * b(2,0) gives t = 2/4 = 0.5 and distance 1.
     */
    static double segment(double px, double pz, double ax, double az, double bx, double bz) {
        double dx = bx - ax, dz = bz - az;
        double t = (px - ax) * dx + (pz - az) * dz;
        double len = dx * dx + dz * dz;
        t = len == 0 ? 0 : Math.max(0, Math.min(1, t / len));
        return Math.hypot(px - ax - t * dx, pz - az - t * dz);
    }

    /**
     * Hurts the player for the boss, only in combat and at most once every 18 ticks; spectators
     * and creative players are skipped.
     */
    static void damage(Fight fight, float amount) {
        if (fight.ticks < fight.damageUntil || fight.scene != 0
            || Chronicles432.spectator(fight.player)
            || FinalProgress448.creative(fight.player)) return;
        fight.damageUntil = fight.ticks + 18;
        Object source = Chronicles432.c(Chronicles432.c(fight.player, "m_269291_|damageSources"),
            "m_269333_|mobAttack", fight.boss);
        Chronicles432.c(fight.player, "m_6469_|hurt", source, amount);
    }

    static void attacks(Fight fight) {
        FinalEncounter450.tick(fight);
    }

    /**
     * Runs one combat tick. Pending tour travel comes first, and the first arrival at tour stop 4
     * or 9 plays scene 2 or 3. Zero HP leads to the victory scene. With the tour disabled, HP
     * thresholds of 70% and 35% of MAX_HP (2940 and 1470) play the phase scenes instead.
     */
    static void combat(Fight fight) {
        fight.combat++;
        WorldTour452.warm(fight);
        // Travel and the phase cinematics wait while a voice line is playing (voice >= 0), so
        // speech is not cut off.
        if (WorldTour452.needsTravel(fight) && fight.voice < 0) {
            if (fight.tour == 4 && !fight.tourMemory) {
                fight.tourMemory = true; cinematic(fight, 2); return;
            }
            if (fight.tour == 9 && !fight.tourReveal) {
                fight.tourReveal = true; cinematic(fight, 3); return;
            }
            WorldTour452.beginTravel(fight); return;
        }
        if (fight.hp <= 0) { cinematic(fight, 5); return; }
        if (fight.tourDisabled && fight.hp <= 2940 && fight.phase == 1 && fight.voice < 0) { cinematic(fight, 2); return; }
        if (fight.tourDisabled && fight.hp <= 1470 && fight.phase == 2 && fight.voice < 0) { cinematic(fight, 3); return; }
        // Below 52% HP (2184) in phase 2, summons are triggered once, and the nightmare flag keeps
        // them from repeating.
        if (fight.hp <= 2184 && fight.phase == 2 && !fight.nightmare) {
            fight.nightmare = true; FinalEncounter450.summons(fight, 3);
        }
        // Setting lastMemory lowers the phase 3 HP floor used in hit from 420 to 0.
        if (fight.hp <= 420 && !fight.lastMemory) fight.lastMemory = true;
        EyeSeals455.tick(fight);
        Story451.combat(fight);
        attacks(fight);
    }

    /**
     * Handles player damage on a fight actor and returns whether it was applied. Only the owning
     * player can deal damage, only in combat, and only with a finite positive amount. Seals get
     * their own hit handling, and any other non-boss actor is removed by a single hit.
     */
    public static boolean hit(Object entity, Object source, float amount) {
        Fight f = ENTITIES.get(Chronicles432.uuid(entity));
        if (f == null || f.ended || !f.ready || f.scene != 0
            || Chronicles432.c(source, "m_7639_|getEntity") != f.player
            || !Float.isFinite(amount) || amount <= 0) return false;
        if ((NativeFlesh.kind(entity)).equals("selo_do_olho455"))
            return EyeSeals455.hit(f, entity, amount);
        if (entity == f.boss && EyeSeals455.locked(f)) return false;
        if ((NativeFlesh.kind(entity)).equals("sinal_do_olho451")) return false;
        if (entity != f.boss) {
            ENTITIES.remove(Chronicles432.uuid(entity)); f.actors.remove(entity);
            Chronicles432.c(entity, "m_146870_|discard"); return true;
        }
        if (f.ticks < f.hitUntil || !Float.isFinite(amount) || amount <= 0) return false;
        // The boss accepts at most one hit per 6 ticks.
        f.hitUntil = f.ticks + 6;
        int combatPeriod = FinalEncounter450.period(f);
        // Full damage only counts in the part of each combat period from tick 50 on; for example,
        // with a period of 120, combat ticks 51 to 120 are full and the rest are halved.
        boolean gate = (f.combat - 1) % combatPeriod >= 50;
        // Each hit is capped at 45 before the multiplier: 45 becomes 74.25 during a riposte, 45
        // inside the gate and 22.5 outside it.
        double damage = Math.min(45f, amount) * (f.ticks < f.fury.riposteUntil ? 1.65
            : gate ? 1.0 : .50);
        // HP cannot drop below a floor, so the next scene or tour step can fire first. With the
        // tour on, the floor is the tour threshold until the last stop, then 0. With the tour off,
        // the floor is 2940 in phase 1, 1470 in phase 2, and 420 in phase 3 until lastMemory is
        // set.
        f.hp = Math.max(!f.tourDisabled && f.tour < WorldTour452.ROUTE.length - 1
            ? WorldTour452.threshold(f)
            : !f.tourDisabled ? 0 : f.phase == 1 ? 2940 : f.phase == 2 ? 1470 : !f.lastMemory ? 420 : 0,
            f.hp - damage);
        Battle451.hit(f, damage);
        // Mirrors HP onto the boss entity and the bar: 2100 HP gives entity health 500 and bar
        // progress 0.5. The entity is kept at 1 or more so it never dies on its own.
        Chronicles432.c(entity, "m_21153_|setHealth", (float)Math.max(1, 1000 * f.hp / MAX_HP));
        Chronicles432.c(f.bar, "m_142711_|setProgress", (float)Math.max(0, f.hp / MAX_HP));
        Chronicles432.c(f.world, "m_7605_|broadcastEntityEvent", entity, (byte)2); return true;
    }

    /**
     * Runs every server tick for actor entities. It keeps them motionless and, after 30 ticks,
     * discards any entity that no fight indexes, such as actors left over after a restart, because
     * ENTITIES exists only in memory.
     */
    public static void entityTick(Object entity) {
        if (Chronicles432.client(Chronicles432.world(entity))) return;
        Chronicles432.c(entity, "m_20334_|setDeltaMovement", 0d, 0d, 0d);
        if (ENTITIES.get(Chronicles432.uuid(entity)) == null
            && ((Number)Reflect.field(entity, "f_19797_|tickCount")).intValue() > 30)
            Chronicles432.c(entity, "m_146870_|discard");
    }

    /**
     * Gives the rewards once per fight, guarded by won; sandbox fights never claim them.
     */
    static void claim(Fight fight) {
        if (fight.won || fight.sandbox) return;
        fight.won = true;
        Chronicles432.put(FinalProgress448.progress(fight.player), "eyeDefeated", true);
        WorldPeace452.liberate(fight.player);
        FinalLore448.give(fight.player, BookArchive432.book("epilogo448"));
    }

    static void victory(Fight fight) { claim(fight); end(fight, true); }

    /**
     * Tears down a fight once; the ended flag makes repeat calls do nothing. When restore is true
     * and the player had been moved in, the player is placed back at the arena and then sent home
     * through recover. Without restore, returnPending stays set, so a later login or leave can
     * still return the player.
     */
    static void end(Fight fight, boolean restore) {
        if (fight.ended) return; EyeSeals455.clear(fight);
        CinematicReady456.close(fight);
        CinematicWorlds455.close(fight); Epilogue454.close(fight); fight.ended = true;
        FIGHTS.remove(fight.owner);
        if (fight.ready) {
            if (restore) {
                Garden439.move(fight.player, fight.world, fight.x + .5, fight.y, 23.5, 180f, 0f);
                Chronicles432.c(fight.player, "m_20242_|setNoGravity", false);
            }
            // Resets the camera, removes the bar from all players and sends a final signal whose
            // active flag is now false.
            Chronicles432.c(fight.player, "m_9213_|setCamera", fight.player);
            if (fight.bar != null) Chronicles432.c(fight.bar, "m_7706_|removeAllPlayers");
            signal(fight);
        }
        for (Object actor : fight.actors) {
            ENTITIES.remove(Chronicles432.uuid(actor)); Chronicles432.c(actor, "m_146870_|discard");
        }
        fight.actors.clear(); FinalEncounter450.clear(fight); WorldTour452.close(fight);
        fight.arena.close();
        if (restore && fight.ready) recover(fight.player);
    }

    /**
     * Returns the player to the saved point if returnPending is set; the camera is reset in every
     * case. A missing level falls back to the overworld. While WorldPeace452 is blocked, any
     * ouvinte dimension is replaced by the overworld spawn, one block higher, and the saved data
     * is overwritten to match.
     */
    public static void recover(Object player) {
        Object data = FinalProgress448.progress(player);
        Chronicles432.c(player, "m_9213_|setCamera", player);
        if (!Chronicles432.bool(data, "returnPending")) return;
        Object server = Chronicles432.c(Chronicles432.world(player), "m_7654_|getServer");
        Object key = Reflect.staticCall("net.minecraft.resources.ResourceKey", "m_135785_|create",
            Reflect.stat("net.minecraft.core.registries.Registries", "f_256858_|DIMENSION"),
            Reflect.resource(Chronicles432.str(data, "returnDim")));
        Object level = Chronicles432.c(server, "m_129880_|getLevel", key);
        if (level == null) level = Chronicles432.c(server, "m_129783_|overworld");
        if (WorldPeace452.blocked() && EyeVillage417.dim(level).startsWith("ouvinte:")) {
            Object overworld = Chronicles432.c(server, "m_129783_|overworld");
            level = overworld;
            Object spawn = Chronicles432.c(overworld, "m_220360_|getSharedSpawnPos");
            Chronicles432.put(data, "returnX", (double)Sanctuary438.coord(spawn, 0));
            Chronicles432.put(data, "returnY", Sanctuary438.coord(spawn, 1) + 1.0);
            Chronicles432.put(data, "returnZ", (double)Sanctuary438.coord(spawn, 2));
            Chronicles432.put(data, "returnDim", "minecraft:overworld");
        }
        // Restores the no-gravity flag saved by remember and clears fall distance before the
        // teleport.
        Chronicles432.c(player, "m_20242_|setNoGravity", Chronicles432.bool(data, "oldNoGravity"));
        Chronicles432.c(player, "m_183634_|resetFallDistance");
        // Saved coordinates are floored to block integers, so -0.5 becomes -1.
        Travel441.back(player, level, (int)Math.floor(CastleEntities56.decimal(data, "returnX")),
            (int)Math.floor(CastleEntities56.decimal(data, "returnY")),
            (int)Math.floor(CastleEntities56.decimal(data, "returnZ")),
            (float)CastleEntities56.decimal(data, "returnYaw"),
            (float)CastleEntities56.decimal(data, "returnPitch"));
    }

    /**
     * Cancels direct access, then ends the player's fight with restore, or if no fight is running,
     * only finishes a pending return.
     */
    public static void leave(Object player) {
        DirectAccess453.cancel(player);
        Fight fight = fight(player);
        if (fight != null) end(fight, true);
        else if (Chronicles432.bool(FinalProgress448.progress(player), "returnPending")) recover(player);
    }

    /**
     * Jumps a ready test fight straight to a combat phase with the tour disabled and returns 1, or
     * 0 if there is no such fight. Phase 2 and 3 start 42 HP below their floors (2898 and 1428),
     * so those floors do not block the first hits.
     */
    public static int testPhase(Object player, int phase) {
        Fight fight = fight(player);
        if (fight == null || !fight.test || !fight.ready) return 0;
        EyeSeals455.clear(fight); WorldTour452.home(fight); fight.tourDisabled = true;
        Garden439.move(player, fight.world, fight.x + .5, 79.0, 23.5, 180f, 0f);
        Chronicles432.c(player, "m_20242_|setNoGravity", false);
        Chronicles432.c(player, "m_9213_|setCamera", player);
        clearMemories(fight); FinalEncounter450.clear(fight); Chronicles432.c(fight.boss, "m_6842_|setInvisible", false);
        fight.voice = -1; fight.voiceUntil = fight.ticks; fight.serial++;
        Chronicles432.c(fight.bar, "m_8321_|setVisible", true);
        Chronicles432.c(fight.boss, "m_7678_|moveTo", (double)fight.x, 79d, 0d, 180f, 0f);
        fight.phase = phase; fight.lastMemory = false; fight.nightmare = false;
        fight.scene = 0; fight.sceneAge = 0; fight.combat = 0;
        fight.hp = phase == 1 ? MAX_HP : phase == 2 ? 2898 : 1428;
        Chronicles432.c(fight.bar, "m_142711_|setProgress", (float)(fight.hp / MAX_HP));
        Chronicles432.c(fight.boss, "m_21153_|setHealth", (float)(1000 * fight.hp / MAX_HP));
        Chronicles432.c(fight.boss, "phase448", phase);
        Chronicles432.c(fight.boss, "act448", 0);
        signal(fight); return 1;
    }

    /**
     * Server tick handler that acts only in the END phase. Each fight's tick runs inside its own
     * try block, so an error ends that fight with restore and leaves the others running. It
     * iterates over a copy because end removes entries from FIGHTS.
     */
    static void tick(Object e) {
        if (!"END".equals(String.valueOf(Reflect.field(e, "phase")))) return;
        for (Fight fight : new ArrayList<>(FIGHTS.values())) try {
            if (fight.ended) continue;
            if (!Boolean.TRUE.equals(Chronicles432.c(fight.player, "m_6084_|isAlive"))
                || Boolean.TRUE.equals(Chronicles432.c(fight.player, "m_213877_|isRemoved")))
                { end(fight, false); continue; }
            if (!fight.ready) {
                // The arena has three minutes to be built while the player stays in the original level.
                if (Chronicles432.world(fight.player) != fight.originWorld
                    || System.nanoTime() - fight.started > 180_000_000_000L)
                    { end(fight, false); continue; }
                // The arena is built step by step each tick; prepare is only called once step
                // reports done, and begin runs once both succeed.
                if (fight.arena.step() && CinematicWorlds455.prepare(fight)) begin(fight); continue;
            }
            // Leaving the fight's current world by any other route ends the fight without
            // restoring the player.
            if (Chronicles432.world(fight.player) != fight.world) { end(fight, false); continue; }
            fight.ticks++;
            // In combat a finished voice line is cleared here; in scenes the script timing in
            // cinematicTick handles voices.
            if (fight.voice >= 0 && fight.ticks >= fight.voiceUntil && fight.scene == 0)
                fight.voice = -1;
            // Scenes 8 and 9 are tour travel, handled by WorldTour452 instead of the cinematic
            // script.
            if (fight.scene == 8 || fight.scene == 9) WorldTour452.step(fight);
            else if (fight.scene > 0) cinematicTick(fight);
            else combat(fight);
            // A snapshot every 10 ticks keeps the client in step even without scene or voice
            // changes.
            if (!fight.ended && fight.ticks % 10 == 0) signal(fight);
        } catch (Throwable error) {
            Chronicles432.log(error); end(fight, true);
        }
    }

    /**
     * Stops any other living entity from joining the stage dimension; players, Eye entities and
     * scene actors are allowed.
     */
    static void join(Object value) {
        EntityJoinLevelEvent event = (EntityJoinLevelEvent)value;
        if (event.getLevel().m_5776_()) return;
        Entity entity = event.getEntity();
        if ("ouvinte:palco_do_olho448".equals(EyeVillage417.dim(event.getLevel())) && entity instanceof LivingEntity
            && !(entity instanceof Player)
            && !(entity instanceof EyeEntity448)
            && !CinematicActors455.isScene(entity)) event.setCanceled(true);
    }

    /**
     * Attaches all fight-related handlers once. Hurt is cancelled during scenes and before the
     * fight is ready, and death is cancelled with health set to 6 and the fight ended with
     * restore. Logout ends without restore, login runs recover, and server stop ends every fight
     * without restore.
     */
    public static void register() {
        if (registered) return; registered = true;
        TargetCommands459.register();
        FinalNet448.register(); DirectAccess453.register(); WorldPeace452.register();
        FinalProgress448.register(); FinalLore448.register();
        Chronicles432.on("net.minecraftforge.event.TickEvent$ServerTickEvent", FinalBoss448::tick);
        Chronicles432.on("net.minecraftforge.event.entity.living.LivingHurtEvent", event -> {
            Object player = Chronicles432.c(event, "getEntity");
            if (!EyeVillage417.serverPlayer(player)) return;
            Fight fight = fight(player);
            if (fight != null && (fight.scene > 0 || !fight.ready))
                Chronicles432.c(event, "setCanceled", true);
        });
        Chronicles432.on("net.minecraftforge.event.entity.living.LivingDeathEvent", event -> {
            Object player = Chronicles432.c(event, "getEntity");
            if (!EyeVillage417.serverPlayer(player)) return;
            Fight fight = fight(player);
            if (fight != null) {
                Chronicles432.c(event, "setCanceled", true);
                Chronicles432.c(player, "m_21153_|setHealth", 6f);
                end(fight, true);
            }
        });
        Chronicles432.on("net.minecraftforge.event.entity.player.PlayerEvent$PlayerLoggedOutEvent", event -> {
            Fight fight = fight(Chronicles432.c(event, "getEntity"));
            if (fight != null) end(fight, false);
        });
        Chronicles432.on("net.minecraftforge.event.entity.player.PlayerEvent$PlayerLoggedInEvent",
            event -> recover(Chronicles432.c(event, "getEntity")));
        // Clears returnPending once the player is outside the stage dimension with no running
        // fight and no pending travel, so a finished return is not repeated.
        Chronicles432.on("net.minecraftforge.event.TickEvent$PlayerTickEvent", event -> {
            Object player = Reflect.field(event, "player");
            if (!EyeVillage417.serverPlayer(player)) return;
            Object data = FinalProgress448.progress(player);
            if (Chronicles432.bool(data, "returnPending") && !active(player)
                && !"ouvinte:palco_do_olho448".equals(EyeVillage417.dim(Chronicles432.world(player)))
                && !Travel441.pending(player)) Chronicles432.put(data, "returnPending", false);
        });
        // Block breaking, block placing and explosions are cancelled in the stage dimension, so
        // the arena cannot be changed.
        Chronicles432.on("net.minecraftforge.event.level.BlockEvent$BreakEvent", event -> {
            if ("ouvinte:palco_do_olho448".equals(EyeVillage417.dim(Chronicles432.c(event, "getLevel")))) Chronicles432.c(event, "setCanceled", true);
        });
        Chronicles432.on("net.minecraftforge.event.level.BlockEvent$EntityPlaceEvent", event -> {
            if ("ouvinte:palco_do_olho448".equals(EyeVillage417.dim(Chronicles432.c(event, "getLevel")))) Chronicles432.c(event, "setCanceled", true);
        });
        Chronicles432.on("net.minecraftforge.event.level.ExplosionEvent$Start", event -> {
            if ("ouvinte:palco_do_olho448".equals(EyeVillage417.dim(Chronicles432.c(event, "getLevel")))) Chronicles432.c(event, "setCanceled", true);
        });
        Chronicles432.on("net.minecraftforge.event.entity.EntityJoinLevelEvent", FinalBoss448::join);
        Chronicles432.on("net.minecraftforge.event.server.ServerStoppingEvent", event -> {
            for (Fight fight : new ArrayList<>(FIGHTS.values())) end(fight, false);
        });
    }
}
