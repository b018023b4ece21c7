/*
 * Steers a compass item along a fixed nine-point route. createCompass builds a marked compass
 * aimed at the first waypoint. On each tick the main hand and then the off hand are checked, and
 * for the first marked compass routeStep turns the player's position and the stored step into a
 * new step. point rewrites the target when that step changes, and message formats a step's target
 * as a text line.
 */
package com.talvalor.ouvinte.flesh;

/** Rota do Ninho: a bússola aponta para cada curva do caminho dentro da própria estrutura. */
public final class NestNavigation {
    private static final String TAG = "ouvinteNestCompass47";
    private static final String STEP = "ouvinteNestStep47";
    /**
     * Waypoints are {x, y, z} in route order; the first y is one above what
     * LegacyFleshShape45.surface gives for its x and z.
     */
    private static final int[][] ROUTE = {
        {-150, LegacyFleshShape45.surface(-150, 295) + 1, 295}, {-174, 55, 291}, {-197, 48, 281}, {-223, 41, 266},
        {-247, 36, 251}, {-256, 33, 234}, {-256, 33, 222}, {-256, 33, 199}, {-256, 35, 175}
    };
    /**
     * Set on the first failure in tick, so only that one is printed.
     */
    private static boolean reported;

    public static int count() { return ROUTE.length; }
    /**
     * Steps outside the range are clamped to the first or last waypoint, and a copy is returned so
     * callers cannot alter ROUTE.
     */
    public static int[] waypoint(int step) { return ROUTE[Math.max(0, Math.min(ROUTE.length - 1, step))].clone(); }

    /**
     * Moves to the latest waypoint from the current step on that lies within 9 blocks horizontally
     * and 9 vertically. It resets to 0 when the player is over 96 blocks from that waypoint, then
     * moves past each reached one (within 6 blocks) but never beyond the last. Example: at step 2
     * and position (-223, 41, 266), waypoint 3 matches and is reached, so the result is 4, about
     * 28 blocks away.
     */
    public static int routeStep(double x, double y, double z, int current) {
        int step = Math.max(0, Math.min(ROUTE.length - 1, current));
        for (int i = step; i < ROUTE.length; i++) if (horizontal(x, z, ROUTE[i]) <= 9.0 && Math.abs(y - ROUTE[i][1]) <= 9.0) step = i;
        if (horizontal(x, z, ROUTE[step]) > 96.0) step = 0;
        while (step < ROUTE.length - 1 && horizontal(x, z, ROUTE[step]) <= 6.0 && Math.abs(y - ROUTE[step][1]) <= 9.0) step++;
        return step;
    }

    public static String direction(double dx, double dz) {
        if (Math.hypot(dx, dz) < 3.0) return "aqui";
        String[] directions = {"sul","sudoeste","oeste","noroeste","norte","nordeste","leste","sudeste"};
        // No Minecraft, +Z é sul e +X é leste.
        double yaw = Math.atan2(-dx, dz);
        // South is 0 and each index is a 45° turn: east (dx=1, dz=0) gives -π/2, which rounds to
        // -2, and floorMod gives 6, "leste".
        return directions[Math.floorMod((int) Math.round(yaw / (Math.PI / 4)), 8)];
    }

    public static String message(double x, double y, double z, int step) {
        int[] next = waypoint(step);
        int blocks = (int) Math.ceil(horizontal(x, z, next));
        // The name uses the step as passed, but the coordinates use the clamped waypoint.
        String name = step == 0 ? "Entrada do ninho" : step == ROUTE.length - 1 ? "Trono da rainha"
            : step == 6 ? "Portão do ninho" : "Curva " + step + " do ninho";
        String turn = direction(next[0] - x, next[2] - z);
        return name + " • " + blocks + " blocos • " + turn + " • X " + next[0] + " / Y " + next[1] + " / Z " + next[2];
    }

    /**
     * Sets the marker flag and LodestoneTracked false, so the compass points without a lodestone
     * block. It also sets the dimension, step 0's position, and a name and lore written as JSON
     * text.
     */
    public static Object createCompass() {
        Object tag = Reflect.make("net.minecraft.nbt.CompoundTag");
        Reflect.call(tag, "m_128359_|putString", "id", "minecraft:compass");
        Reflect.call(tag, "m_128344_|putByte", "Count", (byte) 1);
        Object stack = Reflect.staticCall("net.minecraft.world.item.ItemStack", "m_41712_|of", tag);
        Object data = Reflect.call(stack, "m_41784_|getOrCreateTag");
        Reflect.call(data, "m_128379_|putBoolean", TAG, true);
        Reflect.call(data, "m_128379_|putBoolean", "LodestoneTracked", false);
        Reflect.call(data, "m_128359_|putString", "LodestoneDimension", "ouvinte:consumed_world");
        point(data, 0);
        Object display = Reflect.make("net.minecraft.nbt.CompoundTag");
        Object lore = Reflect.make("net.minecraft.nbt.ListTag");
        Reflect.call(display, "m_128359_|putString", "Name", "{\"text\":\"Bússola do Ninho\",\"color\":\"gold\",\"italic\":false}");
        String[] lines = {"A agulha recorda as curvas que Aureliano percorreu.", "Ela treme na direção do ninho."};
        for (String line : lines) Reflect.call(lore, "add", Reflect.staticCall("net.minecraft.nbt.StringTag", "m_129297_|valueOf", "{\"text\":\"" + line + "\",\"italic\":false}"));
        Reflect.call(display, "m_128365_|put", "Lore", lore);
        Reflect.call(data, "m_128365_|put", "display", display);
        return stack;
    }

    public static void tick(Object player) {
        try {
            // The return after the first marked compass leaves a compass in the off hand alone
            // when the main hand holds one.
            for (String method : new String[]{"m_21205_|getMainHandItem", "m_21206_|getOffhandItem"}) {
                Object stack = Reflect.call(player, method);
                if (Boolean.TRUE.equals(Reflect.call(stack, "m_41619_|isEmpty"))) continue;
                Object data = Reflect.call(stack, "m_41783_|getTag");
                if (data == null || !Boolean.TRUE.equals(Reflect.call(data, "m_128471_|getBoolean", TAG))) continue;
                double x = coordinate(player, 0), y = coordinate(player, 1), z = coordinate(player, 2);
                int previous = ((Number) Reflect.call(data, "m_128451_|getInt", STEP)).intValue();
                int next = routeStep(x, y, z, previous);
                if (next != previous) point(data, next);
                return;
            }
        } catch (Throwable t) {
            if (!reported) { reported = true; System.err.println("[Ouvinte 4.6.1] Guia do ninho: " + t); t.printStackTrace(); }
        }
    }

    /**
     * Keeps the step next to LodestonePos, so the next tick resumes from this waypoint.
     */
    private static void point(Object data, int step) {
        int[] p = waypoint(step);
        Object pos = Reflect.make("net.minecraft.nbt.CompoundTag");
        Reflect.call(pos, "m_128405_|putInt", "X", p[0]);
        Reflect.call(pos, "m_128405_|putInt", "Y", p[1]);
        Reflect.call(pos, "m_128405_|putInt", "Z", p[2]);
        Reflect.call(data, "m_128365_|put", "LodestonePos", pos);
        Reflect.call(data, "m_128405_|putInt", STEP, step);
    }

    private static Object literal(String text) { return Reflect.staticCall("net.minecraft.network.chat.Component", "m_237113_|literal", text); }
    private static double coordinate(Object player, int axis) {
        String method = axis == 0 ? "m_20185_|getX" : axis == 1 ? "m_20186_|getY" : "m_20189_|getZ";
        return ((Number) Reflect.call(player, method)).doubleValue();
    }
    private static double horizontal(double x, double z, int[] point) { return Math.hypot(x - point[0], z - point[2]); }
    private NestNavigation() {}
}
