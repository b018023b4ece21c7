/*
 * Runs a stationary boss each server tick through reflection. It pins the boss in place, checks it
 * against the level's infection state, gathers nearby players, and runs a cooldown-driven attack
 * cycle. Per-boss progress lives in a Combat record. tick calls begin when the cooldown runs out,
 * then sends each later tick to one of five attack methods by action number until that attack
 * calls end. Minion ids and last positions are mirrored into the boss's persistent data so they
 * survive reloads. Phase, action, age and an open flag are pushed to synced entity data for the
 * client.
 */
package com.talvalor.ouvinte.flesh;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

/** Flesh Mother boss: five attacks and summoned minions. */
public final class RootedMother {
    /**
     * Key prefix in the boss's persistent data: TAG alone marks that an anchor position is stored,
     * TAG plus X, Y or Z holds it, and TAG plus Minions holds the minion list.
     */
    private static final String TAG = "ouvinteMotherRoot44";
    private static final String STATE = "com.talvalor.ouvinte.infection.InfectionState";
    /**
     * Bounds both how many stored minions are reloaded and how many summon may add.
     */
    public static final int MINION_CAP = 10;
    /**
     * Weak keys let a record go away once the boss object is unreachable; clear removes it sooner.
     */
    private static final Map<Object, Combat> COMBAT = new WeakHashMap<>();

    private record Point(double x, double y, double z) {}

    /**
     * action 0 means idle and 1 to 5 pick an attack; age counts ticks since begin; number counts
     * attacks started and is mirrored to the boss's attackNumber; phase is the last phase
     * announced; struck lets each player be hit at most once per attack; marks are player
     * positions captured at begin.
     */
    private static final class Combat {
        int phase = 1, action, age, cooldown = 70, number;
        double facing;
        final List<Point> marks = new ArrayList<>();
        final Set<UUID> struck = new HashSet<>();
        final Map<UUID, Point> minions = new LinkedHashMap<>();
        boolean loaded;
    }

    private static double num(Object e, String chain) { return ((Number) Reflect.call(e, chain)).doubleValue(); }
    private static Point point(Object e) {
        return new Point(num(e, "m_20185_|getX"), num(e, "m_20186_|getY"), num(e, "m_20189_|getZ"));
    }
    private static Object level(Object e) { return Reflect.call(e, "m_9236_|level"); }
    private static Object data(Object e) { return Reflect.call(e, "getPersistentData"); }
    private static UUID uuid(Object e) { return (UUID) Reflect.call(e, "m_20148_|getUUID"); }

    private static int phase(Object boss) { return ((Number) Reflect.call(boss, "phase")).intValue(); }
    /**
     * Writes value into the boss's entity data under the accessor held in the boss field named by
     * key, such as PHASE.
     */
    private static void synced(Object boss, String key, Object value) {
        Reflect.call(Reflect.field(boss, "f_19804_|entityData"), "m_135381_|set",
                Reflect.field(boss, key), value);
    }
    /**
     * Walks from the runtime class up through superclasses, so private fields declared in a parent
     * are found too; any reflection failure becomes an IllegalStateException carrying the field
     * name.
     */
    private static void field(Object target, String name, Object value) {
        try {
            Class<?> type = target.getClass();
            while (type != null) {
                try {
                    Field field = type.getDeclaredField(name);
                    field.setAccessible(true);
                    field.set(target, value);
                    return;
                } catch (NoSuchFieldException ignored) { type = type.getSuperclass(); }
            }
            throw new NoSuchFieldException(name);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(name, exception);
        }
    }
    private static boolean alive(Object e) { return (Boolean) Reflect.call(e, "m_6084_|isAlive"); }
    private static boolean configured() {
        Object config = Reflect.stat("com.talvalor.ouvinte.expansion.ExpansionConfig", "INFECTION");
        return (Boolean) Reflect.call(config, "get");
    }

    /**
     * Returns the squared distance, so callers compare it against squared radii such as 96 * 96.
     */
    private static double distance(Point a, Point b) {
        double x = a.x - b.x, y = a.y - b.y, z = a.z - b.z;
        return x * x + y * y + z * z;
    }
    private static double horizontal(Point a, Point b) { return Math.hypot(a.x - b.x, a.z - b.z); }
    /**
     * Flooring rounds negative coordinates down: -0.5 maps to block -1, where a plain cast would
     * give 0.
     */
    private static Object pos(Point p) {
        return Reflect.make("net.minecraft.core.BlockPos", (int) Math.floor(p.x), (int) Math.floor(p.y),
                (int) Math.floor(p.z));
    }

    /** Pins the mother to the position first stored in its persistent data. */
    public static void immobilize(Object boss) {
        // The first call stores the current position as the anchor; every call afterwards disables
        // gravity, stops pathing, zeroes motion and snaps back to that anchor, which survives save
        // and load.
        Object tag = data(boss);
        if(!(Boolean)Reflect.call(tag,"m_128471_|getBoolean",TAG)){
            Point p=point(boss);
            Reflect.call(tag,"m_128379_|putBoolean",TAG,true);
            Reflect.call(tag,"m_128347_|putDouble",TAG+"X",p.x);
            Reflect.call(tag,"m_128347_|putDouble",TAG+"Y",p.y);
            Reflect.call(tag,"m_128347_|putDouble",TAG+"Z",p.z);
        }
        Reflect.call(boss,"m_20242_|setNoGravity",true);
        Reflect.call(Reflect.call(boss,"m_21573_|getNavigation"),"m_26573_|stop");
        Reflect.call(boss,"m_20334_|setDeltaMovement",0.0,0.0,0.0);
        double x=numTag(tag,TAG+"X"),y=numTag(tag,TAG+"Y"),z=numTag(tag,TAG+"Z");
        // The teleport runs only when a coordinate differs exactly from the anchor.
        Point p=point(boss); if(p.x!=x||p.y!=y||p.z!=z) Reflect.call(boss,"m_6034_|setPos",x,y,z);
    }

    private static double numTag(Object tag, String key) {
        return ((Number) Reflect.call(tag, "m_128459_|getDouble", key)).doubleValue();
    }

    /**
     * Runs once per Combat record. It restores the attack counter so the rotation resumes, then
     * parses entries of the form id,x,y,z;. An empty string splits into one single-field entry and
     * is skipped, and a bad id or number throws IllegalArgumentException and only that entry is
     * dropped.
     */
    private static void loadMinions(Object boss, Combat combat) {
        if (combat.loaded) return;
        combat.loaded = true;
        combat.number = ((Number) Reflect.field(boss, "attackNumber")).intValue();
        String stored = (String) Reflect.call(data(boss), "m_128461_|getString", TAG + "Minions");
        for (String line : stored.split(";")) {
            if (combat.minions.size() >= MINION_CAP) break;
            try {
                String[] p = line.split(",");
                if (p.length == 4) combat.minions.put(UUID.fromString(p[0]),
                        new Point(Double.parseDouble(p[1]), Double.parseDouble(p[2]), Double.parseDouble(p[3])));
            } catch (IllegalArgumentException ignored) { }
        }
    }
    /**
     * Writes entries in map insertion order; one minion at (1.5, 64.0, -3.0) becomes its id
     * followed by ,1.5,64.0,-3.0; and loadMinions reads this format back.
     */
    private static void saveMinions(Object boss, Combat combat) {
        StringBuilder out = new StringBuilder();
        for (var entry : combat.minions.entrySet()) {
            Point p = entry.getValue();
            out.append(entry.getKey()).append(',').append(p.x).append(',').append(p.y).append(',')
                    .append(p.z).append(';');
        }
        Reflect.call(data(boss), "m_128359_|putString", TAG + "Minions", out.toString());
    }
    /**
     * A loaded minion updates its stored position if alive and is dropped if dead. An unloaded one
     * is dropped only when its last position lies in an entity-ticking chunk, where it would be
     * present if it still existed.
     */
    private static void pruneMinions(Object boss, Object level, Combat combat) {
        Iterator<Map.Entry<UUID, Point>> it = combat.minions.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            Object minion = Reflect.call(level, "m_8791_|getEntity", entry.getKey());
            if (minion != null) { if (alive(minion)) entry.setValue(point(minion));
                else it.remove(); continue; }
            // Entities go unloaded by chunk; only ticking chunks can prove death.
            if ((Boolean) Reflect.call(level, "m_143340_|isPositionEntityTicking", pos(entry.getValue())))
                it.remove();
        }
        saveMinions(boss, combat);
    }

    public static void tick(Object boss) {
        Object level = level(boss);
        // All combat runs on the server only.
        if ((Boolean) Reflect.field(level, "f_46443_|isClientSide")) return;
        // A dead boss that is not in the death sequence loses its combat record and boss bar at
        // once.
        if (!alive(boss)) {
            if (!dying(boss)) clear(boss);       // death cinematic owns visible removal
            return;
        }
        immobilize(boss);
        Object state = Reflect.staticCall(STATE, "get", level);
        Object bossId = Reflect.field(boss, "outbreak"), activeOutbreak = Reflect.field(state, "boss");
        // The boss is removed when its outbreak id differs from the state's, the state is
        // inactive, or the state names a different boss; a null boss in the state is accepted.
        if (bossId == null || !bossId.equals(Reflect.field(state, "outbreak"))
                || !(Boolean) Reflect.field(state, "active")
                || (activeOutbreak != null && !activeOutbreak.equals(uuid(boss)))) {
            clear(boss); Reflect.call(boss, "m_146870_|discard"); return;
        }
        if (!MotherTransitions.burrowing(boss)) ContainmentProgression.ensureMotherArena(level, state, boss);

        Combat combat = COMBAT.computeIfAbsent(boss, ignored -> new Combat());
        loadMinions(boss, combat);
        // The phase is computed from current and maximum health on every tick.
        int next = ((Number) Reflect.staticCall("com.talvalor.ouvinte.infection.InfectionRules", "phase",
                (float) num(boss, "m_21223_|getHealth"), (float) num(boss, "m_21233_|getMaxHealth"))).intValue();
        // Compared before the synced write below so it sees the old phase.
        boolean phaseChanged = phase(boss) != next;
        synced(boss, "PHASE", next);
        if (phaseChanged) immobilize(boss); // re-pin after the phase change
        List<Object> viewers = new ArrayList<>(), targets = new ArrayList<>();
        Point motherPoint = point(boss);
        // Dead players and spectators are skipped. Within 96 blocks a player sees the boss bar;
        // within 256 blocks and not in creative, the player can be targeted.
        for (Object player : (List<?>) Reflect.call(level, "m_6907_|players")) {
            if (!alive(player) || (Boolean) Reflect.call(player, "m_5833_|isSpectator")) continue;
            double range = distance(motherPoint, point(player));
            if (range < 96.0 * 96.0) viewers.add(player);
            if (range < 256.0 * 256.0 && !(Boolean) Reflect.call(player, "m_7500_|isCreative")) targets.add(player);
        }
        // Once every 20 ticks, health and position are copied into the saved state and dead
        // minions are pruned.
        if (((Number) Reflect.field(boss, "f_19797_|tickCount")).intValue() % 20 == 0) {
            field(state, "bossHealth", (float) num(boss, "m_21223_|getHealth"));
            field(state, "bossPosition", Reflect.call(boss, "m_20183_|blockPosition"));
            Reflect.call(state, "m_77762_|setDirty");
            pruneMinions(boss, level, combat);
        }
        try {
            // Attacks are blocked while the state is paused, the infection option is off, or the
            // difficulty is peaceful.
            boolean blocked = (Boolean) Reflect.field(state, "paused") || !configured()
                    || Reflect.call(level, "m_46791_|getDifficulty").toString().equalsIgnoreCase("peaceful");
            // burrowTick is told whether attacks are allowed; a true result means it handled this
            // tick.
            if (MotherTransitions.burrowTick(boss, level, state, targets, !blocked)) {
                // A resurgence is its own choreography: cancel and forget any attack in progress.
                combat.action = 0; combat.age = 0; combat.struck.clear(); combat.marks.clear();
                combat.cooldown = 100;
                return;
            }
            // With no targets, any attack is dropped, and the cooldown is raised to at least 50 so
            // attacks do not restart instantly.
            if (blocked || targets.isEmpty()) {
                cancel(boss, combat);
                combat.cooldown = Math.max(combat.cooldown, 50);
                return;
            }
            // combat.phase changes only here, so the scream plays once per change, and only on a
            // tick that is not blocked.
            if (next != combat.phase) {
                combat.phase = next;
                sound(boss, "mother_scream", 1.4f, next == 3 ? 0.52f : 0.68f);
            }
            if (combat.action == 0) {
                // Open only once everything is sealed and the next attack is near.
                synced(boss, "OPEN", (Boolean) Reflect.call(state, "allSealed") && combat.cooldown < 65);
                // Post-decrement checks the old value: from 70 the attack begins on the 71st idle
                // tick, leaving -1 until end resets it.
                if (combat.cooldown-- <= 0) begin(boss, level, combat, targets);
                return;
            }
            // Age rises before dispatch, so attacks first see age 1.
            combat.age++;
            synced(boss, "AGE", combat.age);
            switch (combat.action) {
                case 1 -> wave(boss, level, combat, targets);
                case 2 -> roots(boss, level, combat, targets);
                case 3 -> sweep(boss, level, combat, targets);
                case 4 -> summon(boss, level, combat);
                case 5 -> rupture(boss, level, combat, targets);
                // Any unknown action number is ended at once.
                default -> end(boss, combat);
            }
        } finally {
            // Kept in finally so the boss bar updates after every early return, unless the boss
            // was removed.
            if (!(Boolean) Reflect.call(boss, "m_213877_|isRemoved")) BossBarLifecycle.update(boss, viewers, state);
        }
    }

    /**
     * The rotation picks by the counter before incrementing. In phase 2 with number 7, 7 mod 5
     * gives index 2, so roots runs and number becomes 8. The target is then chosen by 8 mod the
     * target count. Facing is the XZ angle toward that target. Up to eight target positions are
     * captured as marks. tick only calls this with at least one target.
     */
    private static void begin(Object boss, Object level, Combat combat, List<Object> targets) {
        int[] kit = combat.phase == 1 ? new int[]{1, 2, 4}
                : combat.phase == 2 ? new int[]{1, 4, 2, 3, 5} : new int[]{4, 5, 1, 3, 2, 5};
        combat.action = kit[Math.floorMod(combat.number++, kit.length)];
        combat.age = 0; combat.marks.clear(); combat.struck.clear();
        field(boss, "attackNumber", combat.number);
        synced(boss, "ACTION", combat.action); synced(boss, "AGE", 0); synced(boss, "OPEN", false);
        Object target = targets.get(Math.floorMod(combat.number, targets.size()));
        Point self = point(boss), targetPoint = point(target);
        combat.facing = Math.atan2(targetPoint.z - self.z, targetPoint.x - self.x);
        for (Object player : targets) if (combat.marks.size() < 8) combat.marks.add(point(player));
        sound(boss, "mother_scream", 1.2f, 0.9f - combat.phase * 0.1f);
    }

    // ---- five attacks -----------------------------------------------------------------

    private static void wave(Object boss, Object level, Combat combat, List<Object> targets) {
        // Telegraphs for 36 ticks, then the ring grows by 0.48 + 0.08 * phase per tick. In phase 2
        // at age 46 the radius is 6 + 10 * 0.64 = 12.4. A player is hit within 1.9 of the radius
        // unless airborne more than 0.35 above the ground, so jumping clears it.
        if (combat.age < 36) {
            if (combat.age % 6 == 0) ring(boss, level, 6.0, 0.2, "f_123784_|POOF", 40);
            return;
        }
        double radius = 6.0 + (combat.age - 36) * (0.48 + combat.phase * 0.08);
        if (combat.age % 3 == 0) ring(boss, level, radius, 0.2, "f_123745_|CRIT", 56);
        for (Object player : targets) {
            Point p = point(player); double range = horizontal(point(boss), p);
            boolean leaping = !(Boolean)Reflect.call(player,"m_20096_|onGround") && p.y > FleshCombatGround.groundY(boss,level,p.x,p.z) + 0.35;
            if (!leaping&&Math.abs(range - radius) < 1.9 && Math.abs(p.y - point(boss).y) < 9.0)
                damage(boss, combat, player, 6.0f + combat.phase * 1.5f, 0.55);
        }
        if (radius > 55.0) end(boss, combat);
    }

    /**
     * Smoke shows at the marks until age 40, then one slam hits players within a 3.2-block disc
     * and 4 blocks of height; the attack ends after age 60.
     */
    private static void roots(Object boss, Object level, Combat combat, List<Object> targets) {
        if (combat.age < 40) {
            if (combat.age % 5 == 0) for (Point mark : combat.marks) disc(level, mark, 3.2, "f_123744_|SMOKE");
            return;
        }
        if (combat.age == 40) {
            sound(boss, "unmade_slam", 1.2f, 0.58f);
            for (Point mark : combat.marks) {
                particles(level, mark.x, mark.y + 2.0, mark.z, "f_123784_|POOF", 35, 1, 2, 1, 0.02);
                for (Object player : targets) if (discHit(point(player), mark, 3.2, 4.0))
                    damage(boss, combat, player, 9 + combat.phase, 0.80);
            }
        }
        if (combat.age > 60) end(boss, combat);
    }

    /**
     * Telegraphs three rays at facing -55, 0 and +55 degrees. The hit at age 44 covers the whole
     * 110 degree wedge between them, from 5 to 45 blocks out.
     */
    private static void sweep(Object boss, Object level, Combat combat, List<Object> targets) {
        if (combat.age < 44) {
            if (combat.age % 6 == 0) for (int ray = -1; ray <= 1; ray++) for (double range = 7; range <= 45; range += 3) {
                double angle = combat.facing + Math.toRadians(ray * 55);
                double x = point(boss).x + Math.cos(angle) * range, z = point(boss).z + Math.sin(angle) * range;
                particles(level, x, FleshCombatGround.groundY(boss,level,x,z) + 0.2, z, "f_123745_|CRIT", 1, 0, 0.1, 0, 0);
            }
            return;
        }
        if (combat.age == 44) {
            sound(boss, "mother_scream", 1.4f, 0.55f);
            for (Object player : targets) {
                Point p = point(player), self = point(boss);
                double angle = Math.atan2(p.z - self.z, p.x - self.x) - combat.facing;
                // Wrapping through atan2 of sine and cosine keeps the difference in -180 to 180
                // degrees: bearing 170 and facing -170 differ by 340, which wraps to -20 and
                // counts as inside.
                if (Math.abs(Math.atan2(Math.sin(angle), Math.cos(angle))) < Math.toRadians(55)
                        && horizontal(self, p) < 45 && horizontal(self, p) > 5 && Math.abs(p.y - self.y) < 10)
                    damage(boss, combat, player, 10 + combat.phase, 0.65);
            }
        }
        if (combat.age > 65) end(boss, combat);
    }

    /**
     * Telegraphs until age 48, then prunes and spawns up to 2 + phase minions without passing the
     * cap; at the cap, wanted is 0 and nothing spawns.
     */
    private static void summon(Object boss, Object level, Combat combat) {
        if (combat.age < 48) {
            if (combat.age % 6 == 0) ring(boss, level, 11.0, 0.3, "f_123744_|SMOKE", 32);
            return;
        }
        if (combat.age == 48) {
            pruneMinions(boss, level, combat);
            int wanted = Math.min(2 + combat.phase, MINION_CAP - combat.minions.size());
            int made = 0;
            String[] adaptive = {"flesh_worm", "wandering_lung", "nerve_watcher", "flesh_worm_larva"};
            for (int i = 0; i < 24 && made < wanted; i++) {
                // Twelve angles 30 degrees apart, offset by the attack counter in radians; integer
                // division gives radius 9 for tries 0 to 11 and 14 for tries 12 to 23.
                double angle = Math.PI * i / 6.0 + combat.number;
                double r = 9 + i / 12 * 5;
                double x = point(boss).x + Math.cos(angle)*r, z = point(boss).z + Math.sin(angle)*r;
                double y = FleshCombatGround.groundY(boss,level,x,z); Point p = new Point(x,y,z);
                if (!(Boolean) Reflect.call(level, "m_46805_|hasChunkAt", pos(p))) continue;
                // The minion kind rotates through the four names by try index plus counter.
                Object type = NativeFlesh.type(adaptive[(i + combat.number) % adaptive.length]);
                Object minion = Reflect.call(type, "m_20615_|create", level);
                if (minion == null) continue;
                Reflect.call(minion,"m_7678_|moveTo",x,y,z,(float)Math.toDegrees(angle),0f);
                Object box=Reflect.call(minion,"m_20191_|getBoundingBox");
                // Spots in unloaded chunks, with block collision, liquid or any entity in the box
                // are skipped, as is a failed add.
                if (!(Boolean)Reflect.call(level,"m_45772_|noCollision",box)||(Boolean)Reflect.call(level,"m_46855_|containsAnyLiquid",box)||!((List<?>)Reflect.call(level,"m_45933_|getEntities",null,box)).isEmpty()||!(Boolean)Reflect.call(level,"m_7967_|addFreshEntity",minion)) continue;
                combat.minions.put(uuid(minion), p); made++;
                particles(level, x, y + 1, z, "f_123784_|POOF", 18, 0.5, 0.9, 0.5, 0.02);
            }
            saveMinions(boss, combat); sound(boss, "flesh_shift", 1f, 0.55f);
        }
        if (combat.age > 65) end(boss, combat);
    }

    /**
     * Larger discs than roots, with a 4.5-block radius and height; impact comes at age 52 and the
     * attack ends after 76.
     */
    private static void rupture(Object boss, Object level, Combat combat, List<Object> targets) {
        if (combat.age < 52) {
            if (combat.age % 5 == 0) for (Point mark : combat.marks) disc(level, mark, 4.5, "f_123745_|CRIT");
            return;
        }
        if (combat.age == 52) {
            sound(boss, "unmade_slam", 1.5f, 0.48f);
            for (Point mark : combat.marks) {
                particles(level, mark.x, mark.y + 1, mark.z, "f_123784_|POOF", 48, 2, 1.4, 2, 0.06);
                for (Object player : targets) if (discHit(point(player), mark, 4.5, 4.5))
                    damage(boss, combat, player, 11 + combat.phase, 0.95);
            }
        }
        if (combat.age > 76) end(boss, combat);
    }

    /**
     * Checks a vertical cylinder centred on the mark.
     */
    private static boolean discHit(Point p, Point mark, double radius, double height) {
        return horizontal(p, mark) < radius && Math.abs(p.y - mark.y) < height;
    }
    /**
     * Skips players already struck, dead, in creative or spectator, out of sight, or beyond 80
     * blocks.
     */
    private static void damage(Object boss, Combat combat, Object player, float amount, double launch) {
        if (combat.struck.contains(uuid(player)) || !alive(player) || (Boolean) Reflect.call(player, "m_7500_|isCreative")
                || (Boolean) Reflect.call(player, "m_5833_|isSpectator")
                || !(Boolean) Reflect.call(boss, "m_142582_|hasLineOfSight", player)
                || distance(point(boss), point(player)) > 80.0 * 80.0) return;
        // Marked before hurt, so a hit the player rejects still uses up that player's one hit for
        // this attack.
        combat.struck.add(uuid(player));
        Object source = Reflect.call(Reflect.call(boss, "m_269291_|damageSources"), "m_269333_|mobAttack", boss);
        if (!(Boolean) Reflect.call(player, "m_6469_|hurt", source, amount)) return;
        // Pushes 0.6 along the horizontal direction away from the boss, plus the vertical launch;
        // the 0.1 floor prevents division by zero when the player stands on the boss's centre.
        Point self = point(boss), target = point(player); double s=Math.max(0.1,horizontal(self,target)); Reflect.call(player,"m_5997_|push",(target.x-self.x)/s*0.6,launch,(target.z-self.z)/s*0.6); field(player,"f_19864_",true);
        Reflect.staticCall("com.talvalor.ouvinte.infection.Infection", "cancelChannel", player);
    }

    /**
     * Spaces count points evenly on a circle, each placed at the sampled ground height plus
     * height.
     */
    private static void ring(Object boss, Object level, double radius, double height, String particle, int count) {
        Point self = point(boss);
        for (int i = 0; i < count; i++) {
            double angle = Math.PI * 2 * i / count;
            double x = self.x + Math.cos(angle) * radius, z = self.z + Math.sin(angle) * radius;
            particles(level,x,FleshCombatGround.groundY(boss,level,x,z)+height,z,particle,1,0,0.05,0,0);
        }
    }
    /**
     * Uses the mark's own height rather than sampling the ground.
     */
    private static void disc(Object level, Point p, double radius, String particle) {
        for (int i = 0; i < 24; i++) {
            double angle = Math.PI * 2 * i / 24;
            particles(level,p.x+Math.cos(angle)*radius,p.y+0.15,p.z+Math.sin(angle)*radius,particle,1,0,0.05,0,0);
        }
    }
    private static void particles(Object level, double x, double y, double z, String particle,
            int count, double dx, double dy, double dz, double speed) {
        // Particles aimed at unloaded chunks are dropped.
        if (!(Boolean) Reflect.call(level, "m_46805_|hasChunkAt", pos(new Point(x, y, z)))) return;
        Reflect.call(level, "m_8767_|sendParticles",
                Reflect.stat("net.minecraft.core.particles.ParticleTypes", particle),
                x, y, z, count, dx, dy, dz, speed);
    }
    /**
     * Plays only when RED_VOCALS is on, with the volume scaled by RED_VOLUME.
     */
    private static void sound(Object boss, String name, float volume, float pitch) {
        Object vocals = Reflect.stat("com.talvalor.ouvinte.expansion.ExpansionConfig", "RED_VOCALS");
        if (!(Boolean) Reflect.call(vocals, "get")) return;
        double multiplier = ((Number) Reflect.call(Reflect.stat("com.talvalor.ouvinte.expansion.ExpansionConfig",
                "RED_VOLUME"), "get")).doubleValue();
        Reflect.call(boss, "m_5496_|playSound", Reflect.staticCall("com.talvalor.ouvinte.Content",
                "sound", name), (float) (volume * multiplier), pitch);
    }
    /**
     * Leaves the cooldown alone; end and tick set it.
     */
    private static void cancel(Object boss, Combat combat) {
        combat.action = 0; combat.age = 0; combat.struck.clear(); combat.marks.clear();
        synced(boss, "ACTION", 0); synced(boss, "AGE", 0); synced(boss, "OPEN", false);
    }
    private static void end(Object boss, Combat combat) {
        cancel(boss, combat);
        // Phase 3 waits 50 ticks between attacks and other phases 70.
        combat.cooldown = combat.phase == 3 ? 50 : 70;
    }

    /** Whether the Mother is currently burrowing or dying. */
    public static boolean transitioning(Object boss) {
        return MotherTransitions.burrowing(boss)||dying(boss);
    }

    /**
     * The death state and sequence are handled by MotherTransitions; these forward to it.
     */
    public static boolean dying(Object boss){return MotherTransitions.dying(boss);}
    public static int deathAge(Object boss){return MotherTransitions.deathAge(boss);}
    public static void beginDeath(Object boss, Object source){MotherTransitions.beginDeath(boss,source);}
    public static boolean deathTick(Object boss){return MotherTransitions.deathTick(boss);}

    /**
     * Must run whenever the boss stops ticking, so a stale combat record and bar do not persist.
     */
    public static void clear(Object boss){COMBAT.remove(boss);BossBarLifecycle.clear(boss);}

    private RootedMother() {}
}
