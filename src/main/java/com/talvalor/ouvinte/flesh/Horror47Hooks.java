/*
 * Static event entry points, each taking an untyped event whose fields and methods are read by
 * reflection and passed to per-feature handlers. SceneIsolation49.protectedPlayer decides whether
 * HorrorDirector47 sees a player, and whether a legacy encounter is skipped. Errors caught in
 * playerTick, skipLegacy and observeBlock are printed on first occurrence only, through one static
 * flag per handler. playerEvent and protection just forward to their handlers in a fixed order.
 */
package com.talvalor.ouvinte.flesh;

/** Ganchos de eventos do horror; cada falha é relatada uma só vez e nunca se propaga. */
public final class Horror47Hooks {
    /**
     * Once a flag is set, later errors from that handler are swallowed without output.
     */
    private static boolean tickReported;
    private static boolean guardReported;
    private static boolean interactReported;

    public static void playerTick(Object event) {
        if (WorldPeace452.suppress(event)) return;
        // Only the END phase is handled, and only for ServerPlayer instances.
        try { if ("END".equals(String.valueOf(Reflect.field(event, "phase")))) { Object player = Reflect.field(event, "player");
            if (Reflect.type("net.minecraft.server.level.ServerPlayer").isInstance(player)) {
            SceneIsolation49.playerTick(player); NaturalCave48.tick(player); HouseLoop47.tick(player); AshenGarden47.tick(player);
            // The other features have already ticked at this point; only the director is skipped
            // for protected players.
            if (!SceneIsolation49.protectedPlayer(player)) HorrorDirector47.tick(player);
            } }
        } catch (Throwable error) { if (!tickReported) { tickReported = true; System.err.println("[Ouvinte 4.7] Horror player tick: " + error); } }
        // These two calls run outside the try and on every phase, so an error they throw is not
        // caught here.
        LunarPassage428.playerTick(event); StructureRepair430.playerTick(event);
    }

    public static boolean skipLegacy(Object event) {
        // Unprotected players return false right away. Protected players have any possession held
        // under ouvintePossession released first, and then true is returned.
        try { Object player = Reflect.field(event, "player"); if (!SceneIsolation49.protectedPlayer(player)) return false;
            Object data = Reflect.call(player, "getPersistentData"); if (Boolean.TRUE.equals(Reflect.call(data, "m_128441_|contains", "ouvintePossession"))) Reflect.staticCall("com.talvalor.ouvinte.PossessionEvents", "release", player);
            return true;
        } catch (Throwable error) { if (!guardReported) { guardReported = true; System.err.println("[Ouvinte 4.7] Legacy encounter guard: " + error); } return false; }
    }

    public static void observeBlock(Object event) {
        if (WorldPeace452.suppress(event)) return;
        // Cancellation is checked again after AshenGarden47.interact, so a cancel there stops the
        // rest of the handling.
        try { if ((Boolean) Reflect.call(event, "isCanceled")) return; AshenGarden47.interact(event); if ((Boolean) Reflect.call(event, "isCanceled")) return;
            if (SceneIsolation49.protectedPlayer(Reflect.call(event, "getEntity"))) return;
            // When the director returns true, the event is cancelled.
            if (HorrorDirector47.observeBlock(event)) Reflect.call(event, "setCanceled", true);
        } catch (Throwable error) { if (!interactReported) { interactReported = true; System.err.println("[Ouvinte 4.7] Observed interaction: " + error); } }
    }

    public static void playerEvent(Object event) {
        // None of these calls is wrapped in a try, so an exception propagates to the caller.
        NaturalCave48.playerEvent(event); HouseLoop47.playerEvent(event); AshenGarden47.playerEvent(event); LunarPassage428.playerEvent(event);
    }

    public static void protection(Object event) {
        HouseLoop47.protection(event); AshenGarden47.protection(event); LunarPassage428.protection(event);
    }

    private Horror47Hooks() {}
}
