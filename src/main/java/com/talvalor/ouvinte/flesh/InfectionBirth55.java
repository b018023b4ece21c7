/*
 * Drives a per-player infection sequence on the server: a player newly caught in an active
 * outbreak gets an incubation countdown (stage 1), shown as a status effect. When the countdown
 * ends it becomes a short rupture (stage 2), which spawns a hostile copy of the player (stage 3).
 * The state lives in the player's persistent data under keys prefixed with K, tickPlayer advances
 * it on each player tick, and cancel resets it to stage 0. The spawned copy carries its owner's
 * UUID and its age, and echoTick discards it unless the owner's Echo key still names it; otherwise
 * it drifts forward briefly, then chases and strikes the owner. register must run before type() or
 * effect() is used, since both dereference the handles it fills.
 */
package com.talvalor.ouvinte.flesh;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.function.Supplier;

/**
 * Incubation, rupture and doppelganger birth for contaminated players.
 */
public final class InfectionBirth55 {
    public static final String ENTITY_ID = "blood_echo55";
    public static final String EFFECT_ID = "incubation55";
    /**
     * Ticks; at 20 ticks per second 1_200 is one minute, and start also uses it as the upper clamp
     * for any countdown.
     */
    public static final int INCUBATION = 1_200;
    /**
     * Ticks the rupture stage counts down before a spawn is attempted.
     */
    public static final int RUPTURE = 40;
    /**
     * Echo age in ticks below which the echo only drifts forward and ignores targets.
     */
    public static final int EMERGE = 28;
    /**
     * Echo age in ticks past which echoTick discards it; 2_400 ticks is two minutes.
     */
    public static final int LIFETIME = 2_400;

    /**
     * Prefix added to every key the tag helpers read or write, keeping these entries apart from
     * other data in the same tag.
     */
    private static final String K = "infectionBirth55";

    /**
     * Filled by register and resolved through get in type() and effect(); null before register
     * runs.
     */
    private static Object entityHandle;
    private static Object effectHandle;
    /**
     * Makes register idempotent so the entries are never registered twice.
     */
    private static boolean registered;

    public static synchronized void register(Object eventBus) {
        if (registered) return;
        // Set before any registration, so a repeat call returns at once even if a registration
        // below throws.
        registered = true;
        Object effects = Reflect.staticCall(
                "net.minecraftforge.registries.DeferredRegister", "create",
                Reflect.stat("net.minecraftforge.registries.ForgeRegistries", "MOB_EFFECTS"), "ouvinte");
        effectHandle = Reflect.call(effects, "register", EFFECT_ID, (Supplier<Object>) () ->
                Reflect.make("com.talvalor.ouvinte.flesh.IncubationEffect55"));
        Reflect.call(effects, "register", eventBus);

        entityHandle = Reflect.call(Reflect.stat(
                        "com.talvalor.ouvinte.Content", "ENTITIES"),
                "register", ENTITY_ID, (Supplier<Object>) InfectionBirth55::buildType);
    }

    /**
     * The entity factory interface is implemented with a dynamic proxy: any call with two
     * arguments constructs the echo entity from them, and the Object methods are answered so the
     * proxy can be printed, hashed and compared by identity. Any other call throws.
     */
    private static Object buildType() {
        Class<?> factoryClass = Reflect.type(
                "net.minecraft.world.entity.EntityType$EntityFactory");
        Object factory = Proxy.newProxyInstance(
                factoryClass.getClassLoader(), new Class[]{factoryClass}, (p, m, args) -> {
                    if (args != null && args.length == 2)
                        return Reflect.make("com.talvalor.ouvinte.flesh.BloodEchoEntity55", args[0], args[1]);
                    if (m.getName().equals("toString")) return ENTITY_ID;
                    if (m.getName().equals("hashCode")) return System.identityHashCode(p);
                    if (m.getName().equals("equals")) return p == args[0];
                    throw new UnsupportedOperationException(m.toString());
                });
        Object builder = Reflect.staticCall("net.minecraft.world.entity.EntityType$Builder",
                "m_20704_|of", factory, Reflect.stat("net.minecraft.world.entity.MobCategory", "CREATURE"));
        // Hitbox 0.65 wide and 1.95 tall.
        builder = Reflect.call(builder, "m_20699_|sized", 0.65F, 1.95F);
        builder = Reflect.call(builder, "m_20702_|clientTrackingRange", 10);
        builder = Reflect.call(builder, "m_20717_|updateInterval", 2);
        // Built under the ouvinte namespace, matching the id used at registration.
        return Reflect.call(builder, "m_20712_|build", "ouvinte:" + ENTITY_ID);
    }

    public static Object type() { return Reflect.call(entityHandle, "get"); }
    public static Object effect() { return Reflect.call(effectHandle, "get"); }

    /**
     * Starts from the default mob attributes and adds five values paired by index: health 48,
     * movement speed 0.36, follow range 80, attack damage 5 and knockback resistance 0.4. The
     * finished map is stored in put under the echo type, so names and values must stay the same
     * length and order.
     */
    public static void attributes(Object put) {
        Object builder = Reflect.staticCall(
                "net.minecraft.world.entity.Mob", "m_21552_|createMobAttributes");
        String[] names = {"f_22276_|MAX_HEALTH", "f_22279_|MOVEMENT_SPEED",
                "f_22277_|FOLLOW_RANGE", "f_22281_|ATTACK_DAMAGE", "f_22278_|KNOCKBACK_RESISTANCE"};
        double[] values = {48, .36, 80, 5, .4};
        for (int i = 0; i < names.length; i++)
            builder = Reflect.call(builder, "m_22268_|add",
                    Reflect.stat("net.minecraft.world.entity.ai.attributes.Attributes", names[i]), values[i]);
        Reflect.call(put, "put", type(), Reflect.call(builder, "m_22265_|build"));
    }

    private static Object level(Object e) { return Reflect.call(e, "m_9236_|level"); }
    private static Object data(Object e) { return FleshJourney.data(e); }
    /**
     * Comparing with TRUE makes a null field read as server side.
     */
    private static boolean client(Object l) { return Boolean.TRUE.equals(Reflect.field(l, "f_46443_|isClientSide")); }
    /**
     * A null entity counts as dead; echoTick relies on this when the owner is not found.
     */
    private static boolean alive(Object e) { return e != null && Boolean.TRUE.equals(Reflect.call(e, "m_6084_|isAlive")); }

    private static String dim(Object l) {
        return Reflect.call(Reflect.call(l, "m_46472_|dimension"), "m_135782_|location").toString();
    }

    private static String id(Object e) { return Reflect.call(e, "m_20148_|getUUID").toString(); }
    /**
     * A Stage key that was never written reads as 0 from the tag, which tickPlayer treats as idle.
     */
    private static int integer(Object t, String n) { return ((Number) Reflect.call(t, "m_128451_|getInt", K + n)).intValue(); }
    private static String string(Object t, String n) { return (String) Reflect.call(t, "m_128461_|getString", K + n); }
    private static boolean bool(Object t, String n) { return Boolean.TRUE.equals(Reflect.call(t, "m_128471_|getBoolean", K + n)); }
    private static void put(Object t, String n, int v) { Reflect.call(t, "m_128405_|putInt", K + n, v); }
    private static void put(Object t, String n, String v) { Reflect.call(t, "m_128359_|putString", K + n, v); }
    private static void put(Object t, String n, boolean v) { Reflect.call(t, "m_128379_|putBoolean", K + n, v); }
    /**
     * axis 0 gives x, 1 gives y, and any other value gives z.
     */
    private static double xyz(Object e, int axis) {
        String m = axis == 0 ? "m_20185_|getX" : axis == 1 ? "m_20186_|getY" : "m_20189_|getZ";
        return ((Number) Reflect.call(e, m)).doubleValue();
    }

    /** Starts incubation once per outbreak when a player becomes contaminated. */
    public static void started(Object player, Object info) {
        if (client(level(player)) || !alive(player) || !Boolean.TRUE.equals(Reflect.field(info, "active"))) return;
        String id = String.valueOf(Reflect.field(info, "outbreak"));
        Object t = data(player);
        // Seen holds the outbreak id already handled, so a player incubates at most once per
        // outbreak; a different outbreak id starts a fresh incubation.
        if (id.equals(string(t, "Seen"))) return;
        put(t, "Seen", id);
        start(player, INCUBATION, false, id);
    }

    /**
     * Cancels any running sequence first, then writes a fresh stage 1 record.
     */
    private static void start(Object player, int remaining, boolean test, String outbreak) {
        cancel(player);
        Object t = data(player);
        put(t, "Stage", 1);
        // Clamped to 20..INCUBATION ticks: a request of 5 becomes 20, and 5_000 becomes 1_200.
        put(t, "Remaining", Math.max(20, Math.min(INCUBATION, remaining)));
        // Records the dimension where incubation began; sourceActive looks the outbreak up there
        // even after the player moves.
        put(t, "Source", dim(level(player)));
        put(t, "Outbreak", outbreak);
        put(t, "Test", test);
        // Clears the link to any earlier echo, so an old one fails the ownership check in echoTick
        // and is discarded.
        put(t, "Echo", "");
        // Reads the clamped value back so the effect duration matches the countdown.
        showEffect(player, integer(t, "Remaining"));
        sound(player, "infection_pulse55", .6f, .9f);
    }

    /** Test command: starts an incubation lasting the given number of seconds. */
    public static boolean test(Object player, int seconds) {
        if (client(level(player)) || !alive(player)) return false;
        // Protected players get a message and no incubation.
        if (SceneIsolation49.protectedPlayer(player)) {
            Reflect.call(player, "m_213846_|sendSystemMessage",
                    Reflect.staticCall("com.talvalor.ouvinte.Text", "tr", player,
                            "command.ouvinte.birth55.protected", new Object[0]));
            return false;
        }
        // Seconds are clamped to 1..60 and turned into ticks: 90 becomes 60 seconds, or 1_200
        // ticks. The test flag makes sourceActive skip the outbreak check.
        start(player, Math.max(1, Math.min(60, seconds)) * 20, true, "test");
        return true;
    }

    /**
     * Duration is floored at 1, so a zero countdown still builds an instance; the amplifier is 0.
     */
    private static void showEffect(Object player, int duration) {
        Object instance = Reflect.make("net.minecraft.world.effect.MobEffectInstance",
                effect(), Math.max(1, duration), 0, false, false, true);
        Reflect.call(player, "m_7292_|addEffect", instance);
    }

    /** Remaining ticks after one tick; a safe player's countdown does not advance. */
    public static int nextRemaining(int remaining, boolean safe) {
        return safe ? Math.max(0, remaining) : Math.max(0, remaining - 1);
    }

    /**
     * Handles only the END phase, so each tick is processed once, and only on the server.
     */
    public static void playerTick(Object event) {
        if (!"END".equals(String.valueOf(Reflect.field(event, "phase")))) return;
        Object player = Reflect.field(event, "player");
        if (client(level(player))) return;
        tickPlayer(player);
    }

    public static void tickPlayer(Object player) {
        Object t = data(player);
        int stage = integer(t, "Stage");
        // Stage 0 is idle and stage 3 means the echo already exists, so neither has per-tick work.
        if (stage == 0 || stage == 3) return;
        // The sequence is dropped if the player is dead or a spectator, or if the recorded
        // outbreak is no longer running.
        if (!alive(player) || Boolean.TRUE.equals(Reflect.call(player, "m_5833_|isSpectator"))
                || !sourceActive(player, t)) {
            cancel(player);
            return;
        }
        // A protected player or a peaceful world freezes the countdown.
        boolean safe = SceneIsolation49.protectedPlayer(player)
                || "PEACEFUL".equalsIgnoreCase(String.valueOf(
                Reflect.call(level(player), "m_46791_|getDifficulty")));
        int remaining = nextRemaining(integer(t, "Remaining"), safe);
        put(t, "Remaining", remaining);
        int tick = ((Number) Reflect.field(player, "f_19797_|tickCount")).intValue();
        if (safe) {
            // While frozen, the effect is refreshed each second with 22 spare ticks, so it cannot
            // run out between refreshes while the countdown stands still.
            if (stage == 1 && (tick % 20) == 0) showEffect(player, remaining + 22);
            return;
        }
        if (stage == 1) {
            if (remaining > 0) {
                if ((tick % 20) == 0) showEffect(player, remaining);
                // A pulse plays every 120 ticks and grows louder as incubation progresses: with
                // 600 of 1_200 left, p is 0.5 and the volume is 0.6; near zero the volume
                // approaches 0.8.
                if ((remaining % 120) == 0) {
                    float p = 1f - (remaining / (float) INCUBATION);
                    sound(player, "infection_pulse55", .4f + .4f * p, .85f);
                }
                return;
            }
            // The countdown hit zero: the effect is removed, the rupture gets RUPTURE ticks, and
            // the signal and sound fire once.
            Reflect.call(player, "m_21195_|removeEffect", effect());
            put(t, "Stage", 2);
            put(t, "Remaining", RUPTURE);
            HorrorSignals47.send(player, 4, 64, 55);
            sound(player, "infection_birth55", 1f, .85f);
        } else if (stage == 2) {
            if ((remaining % 4) == 0) particles(player, 6, .32, .55);
            // After a failed spawn the countdown would stay at 0 and retry every tick; resetting
            // it to 20 retries one second later while the stage stays 2.
            if (remaining == 0 && !spawn(player)) put(t, "Remaining", 20);
        }
    }

    /**
     * Test runs always count as active. Otherwise the outbreak is read from the recorded source
     * dimension, fetching that level from the server when the player is elsewhere. A missing level
     * returns false. The sequence counts as active only if the outbreak is active, is not cleaning
     * and has the same id stored at start.
     */
    private static boolean sourceActive(Object player, Object info) {
        if (bool(info, "Test")) return true;
        Object level = level(player);
        if (!string(info, "Source").equals(dim(level))) {
            Object key = Reflect.staticCall("net.minecraft.resources.ResourceKey",
                    "m_135785_|create",
                    Reflect.stat("net.minecraft.core.registries.Registries", "f_256858_|DIMENSION"),
                    Reflect.resource(string(info, "Source")));
            level = Reflect.call(Reflect.call(level, "m_7654_|getServer"), "m_129880_|getLevel", key);
            if (level == null) return false;
        }
        Object outbreak = Reflect.staticCall(
                "com.talvalor.ouvinte.infection.InfectionState", "get", level);
        return Boolean.TRUE.equals(Reflect.field(outbreak, "active"))
                && !Boolean.TRUE.equals(Reflect.field(outbreak, "cleaning"))
                && string(info, "Outbreak").equals(String.valueOf(Reflect.field(outbreak, "outbreak")));
    }

    /**
     * Creates the echo at the player's position and yaw, with pitch 0, tagged with the owner's
     * UUID and age 0 and carrying the player's name. The player's Echo and Stage are written
     * before the echo is added, so the link already holds on its first tick. If adding fails, both
     * values are restored and false makes tickPlayer retry.
     */
    private static boolean spawn(Object player) {
        Object level = level(player);
        Object info = data(player);
        Object echo = Reflect.call(type(), "m_20615_|create", level);
        // create may return null, which counts as a failed spawn.
        if (echo == null) return false;
        Object echoData = Reflect.call(echo, "getPersistentData");
        put(echoData, "Owner", id(player));
        put(echoData, "Age", 0);
        Reflect.call(echo, "m_7678_|moveTo", xyz(player, 0), xyz(player, 1), xyz(player, 2),
                ((Number) Reflect.call(player, "m_146908_|getYRot")).floatValue(), 0f);
        String name = (String) Reflect.call(Reflect.call(player, "m_7755_|getName"), "getString");
        Reflect.call(echo, "m_6593_|setCustomName", Reflect.staticCall(
                "net.minecraft.network.chat.Component", "m_237113_|literal", name));
        Reflect.call(echo, "m_20340_|setCustomNameVisible", true);
        String old = string(info, "Echo");
        put(info, "Echo", id(echo));
        put(info, "Stage", 3);
        boolean added = Boolean.TRUE.equals(Reflect.call(level, "m_7967_|addFreshEntity", echo));
        if (!added) {
            put(info, "Echo", old);
            put(info, "Stage", 2);
            return false;
        }
        particles(player, 38, .55, .9);
        sound(player, "blood_echo55", 1f, .9f);
        return true;
    }

    /**
     * Resets only the stage and countdown. Seen, Source, Outbreak and Echo are kept, so the player
     * does not re-incubate in the same outbreak. The effect is removed only once register has
     * filled the handle that effect() needs.
     */
    public static void cancel(Object player) {
        Object t = data(player);
        put(t, "Stage", 0);
        put(t, "Remaining", 0);
        if (effectHandle != null) Reflect.call(player, "m_21195_|removeEffect", effect());
    }

    public static void playerEvent(Object event) {
        if (event == null) return;
        String name = event.getClass().getSimpleName();
        // Events are told apart by simple class name; only Clone and PlayerRespawnEvent are
        // handled.
        if (!("Clone".equals(name) || "PlayerRespawnEvent".equals(name))) return;

        Object player = Reflect.call(event, "getEntity");
        if (player == null) return;

        Object level = level(player);
        if (level == null || client(level)) return;

        if ("Clone".equals(name)) {
            Object original = Reflect.call(event, "getOriginal");
            if (original != null) {
                // Copies Seen to the new player object, so a clone cannot incubate again in the
                // same outbreak.
                put(data(player), "Seen", string(data(original), "Seen"));
            }
        }

        cancel(player);
    }

    private static void sound(Object e, String id, float volume, float pitch) {
        OceanAudio55.play(e, id, volume, pitch);
    }

    /**
     * Sends crimson spore particles one block above the entity's feet, spreading by spread on x
     * and z and by upward on y, at speed 0.02.
     */
    private static void particles(Object e, int count, double spread, double upward) {
        Object type = Reflect.call(Reflect.stat(
                        "net.minecraftforge.registries.ForgeRegistries", "PARTICLE_TYPES"),
                "getValue", Reflect.resource("minecraft:crimson_spore"));
        Object level = level(e);
        Reflect.call(level, "m_8767_|sendParticles", type, xyz(e, 0), xyz(e, 1) + 1.0,
                xyz(e, 2), count, spread, upward, spread, .02);
    }

    /**
     * Keeps the echo from despawning naturally and silences its own sounds.
     */
    public static void construct(Object echo) {
        Reflect.call(echo, "m_21530_|setPersistenceRequired");
        Reflect.call(echo, "m_20225_|setSilent", true);
    }

    /**
     * Adds only a float goal, at priority 0; echoTick drives chasing and attacks.
     */
    public static void goals(Object echo) {
        Object selector = Reflect.field(echo, "f_21345_|goalSelector");
        Object goal = Reflect.make("net.minecraft.world.entity.ai.goal.FloatGoal", echo);
        Reflect.call(selector, "m_25352_|addGoal", 0, goal);
    }

    /**
     * Searches only the players in the echo's current level, so an owner in another dimension
     * yields null.
     */
    private static Object owner(Object echo, Object level, Object data) {
        String id = string(data, "Owner");
        for (Object player : (List<?>) Reflect.call(level, "m_6907_|players"))
            if (id(player).equals(id)) return player;
        return null;
    }

    public static void echoTick(Object echo) {
        Object level = level(echo);
        if (client(level) || !alive(echo)) return;
        Object data = Reflect.call(echo, "getPersistentData");
        // Age is kept in persistent data and mirrored to the entity through setBloodAge55.
        int age = integer(data, "Age") + 1;
        put(data, "Age", age);
        Reflect.call(echo, "setBloodAge55", age);
        Object owner = owner(echo, level, data);
        // The echo is discarded when it is older than LIFETIME, when its owner is absent, dead or
        // protected, or when the owner's Echo names a different entity. The alive check
        // short-circuits before data(owner) when the owner is null.
        if (age > LIFETIME || !alive(owner) || SceneIsolation49.protectedPlayer(owner)
                || !id(echo).equals(string(data(owner), "Echo"))) {
            Reflect.call(echo, "m_146870_|discard");
            return;
        }
        if ("PEACEFUL".equalsIgnoreCase(String.valueOf(
                Reflect.call(level, "m_46791_|getDifficulty")))) {
            Reflect.call(echo, "m_146870_|discard");
            return;
        }
        Object navigation = Reflect.call(echo, "m_21573_|getNavigation");
        // For the first EMERGE ticks the echo ignores targets and drifts 0.055 blocks per tick in
        // the owner's facing direction; at yaw 0 the step is (0, 0, 0.055).
        if (age < EMERGE) {
            Reflect.call(navigation, "m_26573_|stop");
            Reflect.call(echo, "m_6710_|setTarget", new Object[]{null});
            double r = Math.toRadians(((Number) Reflect.call(owner, "m_146908_|getYRot")).doubleValue());
            Object vector = Reflect.make("net.minecraft.world.phys.Vec3",
                    -Math.sin(r) * .055, 0.0, Math.cos(r) * .055);
            Reflect.call(echo, "m_6478_|move", Reflect.stat(
                    "net.minecraft.world.entity.MoverType", "SELF"), vector);
            if ((age % 4) == 0) particles(echo, 4, .2, .5);
            return;
        }
        // Creative and spectator owners are not chased; the echo only stops.
        if (Boolean.TRUE.equals(Reflect.call(owner, "m_7500_|isCreative"))
                || Boolean.TRUE.equals(Reflect.call(owner, "m_5833_|isSpectator"))) {
            Reflect.call(navigation, "m_26573_|stop");
            return;
        }
        double distance = ((Number) Reflect.call(echo, "m_20280_|distanceToSqr", owner)).doubleValue();
        // Squared distances are compared, so an owner more than 160 blocks away removes the echo.
        if (distance > 160.0 * 160.0) { Reflect.call(echo, "m_146870_|discard"); return; }
        Reflect.call(echo, "m_6710_|setTarget", owner);
        // Path and gaze are refreshed every fourth tick, with speed modifier 1.18.
        if ((age % 4) == 0) {
            Reflect.call(navigation, "m_5624_|moveTo", owner, 1.18);
            Object look = Reflect.call(echo, "m_21563_|getLookControl");
            Reflect.call(look, "m_24960_|setLookAt", owner, 30f, 30f);
        }
        if ((age % 100) == 0) sound(owner, "blood_echo55", .65f, 1.05f);
        // An attack is a wind-up in two steps. When the echo is ready, is within 3 blocks (9.0
        // squared) and has line of sight, Strike is set 9 ticks ahead with a cue sound. When that
        // tick comes, the hit lands only if the owner is still within about 2.3 blocks (5.3
        // squared) and visible. Either way Ready imposes a 26-tick cooldown: a strike set at age
        // 50 resolves at 59, and the next can start at 85. No strike starts before age 44.
        int strike = integer(data, "Strike");
        if (strike > 0) {
            if (age >= strike) {
                if (distance < 5.3 && Boolean.TRUE.equals(
                        Reflect.call(echo, "m_142582_|hasLineOfSight", owner))) {
                    Object hand = Reflect.stat(
                            "net.minecraft.world.InteractionHand", "MAIN_HAND");
                    Reflect.call(echo, "m_21011_|swing", hand, true);
                    Reflect.call(echo, "m_7327_|doHurtTarget", owner);
                }
                put(data, "Strike", 0);
                put(data, "Ready", age + 26);
            }
        } else if (age >= 44 && age >= integer(data, "Ready") && distance < 9.0
                && Boolean.TRUE.equals(Reflect.call(echo, "m_142582_|hasLineOfSight", owner))) {
            put(data, "Strike", age + 9);
            sound(owner, "blood_echo55", .7f, 1.2f);
        }
    }

    private InfectionBirth55() {}
}
