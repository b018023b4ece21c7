package com.talvalor.ouvinte.flesh;

/**
 * The repentant's cross (ouvinte:cruz_arrependido442, from the church's secret chest): while a
 * player carries it anywhere in the inventory, the hauntings meant for that player stay quiet.
 */
public final class Quiet442 {
    static final String CROSS = "ouvinte:cruz_arrependido442";
    static boolean registered;

    /**
     * Refuses a haunting projection whose owner carries the cross. Chronicles432.spawn checks the
     * result of addFreshEntity, so a refused projection is simply not made; other entities and
     * projections of other players are untouched.
     */
    static void join(Object event) {
        Object entity = Chronicles432.c(event, "getEntity");
        if (!Chronicles432.marked(entity)) return;
        Object owner = Chronicles432.owner(entity);
        if (owner != null && FinalProgress448.count(owner, CROSS) > 0) Chronicles432.c(event, "setCanceled", true);
    }

    public static void register() {
        if (registered) return; registered = true;
        Chronicles432.on("net.minecraftforge.event.entity.EntityJoinLevelEvent", Quiet442::join);
    }

    private Quiet442() {}
}
