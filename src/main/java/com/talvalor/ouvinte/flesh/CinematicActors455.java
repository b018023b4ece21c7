/*
 * Marks scene actors with the name "film455:<action>" and reads the action back from that name.
 * spawn creates an ouvinte resident for a FinalBoss448 fight, names and configures it and tags it
 * with the fight's session and owner. It records the actor in the fight and in
 * FinalBoss448.ENTITIES before adding it to the world. pose moves an existing actor, sets its yaw,
 * zeroes its movement and renames it only when its action changes.
 */
package com.talvalor.ouvinte.flesh;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/** Scene actors identified by a custom-name prefix carrying their action. */
public final class CinematicActors455 {
    public static final String MARK = "film455:";

    /**
     * True only for entities whose name string starts with MARK.
     */
    public static boolean isScene(Object entity) {
        if (!(entity instanceof Entity live))
            return false;
        Component name = live.m_7770_();
        return name != null && name.getString().startsWith(MARK);
    }

    /**
     * Parses the digits after MARK, e.g. "film455:3" gives 3. Non-entities, unnamed or unmarked
     * entities and non-numeric suffixes all give 0, the same as an explicit action 0.
     */
    public static int action(Object entity) {
        if (!(entity instanceof Entity live))
            return 0;
        Component name = live.m_7770_();
        if (name == null || !name.getString().startsWith(MARK))
            return 0;
        try {
            return Integer.parseInt(name.getString().substring(MARK.length()));
        } catch (NumberFormatException error) {
            return 0;
        }
    }

    static Object spawn(FinalBoss448.Fight fight, String id, double dx, double y,
            double dz, int action) {
        // Looks up the entity type ouvinte:<id>; an unknown id, or a type whose entity is not a
        // Mob, throws.
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(
                new ResourceLocation("ouvinte", id));
        if (type == null)
            throw new IllegalStateException("Missing original resident: " + id);
        Object entity = type.m_20615_((Level) fight.world);
        if (!(entity instanceof Mob actor))
            throw new IllegalStateException("Not a resident: " + id);
        actor.m_6593_(Component.m_237113_(MARK + action));
        actor.m_20340_(false);
        actor.m_20225_(true);
        actor.m_21557_(true);
        actor.m_20242_(true);
        actor.m_20331_(true);
        actor.f_19794_ = true;
        actor.m_21530_();
        // Only x is placed relative to the fight; y and dz are used as given.
        actor.m_7678_(fight.x + dx, y, dz, 0, 0);
        Chronicles432.put(Chronicles432.data(actor), "session448", fight.id);
        Chronicles432.put(Chronicles432.data(actor), "owner448", fight.owner.toString());
        Chronicles432.put(Chronicles432.data(actor), "cinematic455", true);
        fight.actors.add(actor);
        FinalBoss448.ENTITIES.put(Chronicles432.uuid(actor), fight);
        // If the world refuses the entity, the spawn fails with an exception.
        if (!Boolean.TRUE.equals(Chronicles432.c(fight.world, "m_7967_|addFreshEntity", actor)))
            throw new IllegalStateException("Scene resident rejected: " + id);
        return actor;
    }

    static void pose(Object entity, double x, double y, double z, float yaw, int action) {
        Mob actor = (Mob) entity;
        actor.m_6034_(x, y, z);
        actor.m_146922_(yaw);
        actor.m_5616_(yaw);
        actor.m_5618_(yaw);
        actor.m_20334_(0, 0, 0);
        // The name is rewritten only when the encoded action differs.
        if (action(actor) != action)
            actor.m_6593_(Component.m_237113_(MARK + action));
    }
}
