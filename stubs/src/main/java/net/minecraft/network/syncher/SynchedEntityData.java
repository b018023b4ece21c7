// Stand-in for Minecraft 1.20.1's net.minecraft.network.syncher.SynchedEntityData (not the real class): an entity's synced values, kept for real; a change calls the entity's onSyncedDataUpdated.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ENTITY_ID_POOL = new HashMap<>();
    private final Entity entity;
    private final Map<Integer, Object> items = new HashMap<>();
    private boolean isDirty;

    public SynchedEntityData(Entity entity) { this.entity = entity; }

    /** defineId: ids follow on from the superclasses' ids */
    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> clazz, EntityDataSerializer<T> serializer) {
        int id;
        if (ENTITY_ID_POOL.containsKey(clazz)) id = ENTITY_ID_POOL.get(clazz) + 1;
        else {
            int last = 0;
            for (Class<?> c = clazz.getSuperclass(); c != null; c = c.getSuperclass()) if (ENTITY_ID_POOL.containsKey(c)) { last = ENTITY_ID_POOL.get(c) + 1; break; }
            id = last;
        }
        if (id > 254) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
        ENTITY_ID_POOL.put(clazz, id);
        return serializer.m_135021_(id);
    }
    /** define */
    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        if (items.containsKey(key.m_135015_())) throw new IllegalArgumentException("Duplicate id value for " + key.m_135015_() + "!");
        items.put(key.m_135015_(), value);
    }
    /** hasItem */
    public <T> boolean m_285897_(EntityDataAccessor<T> key) { return items.containsKey(key.m_135015_()); }
    /** get */
    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) {
        if (!items.containsKey(key.m_135015_())) throw new NullPointerException("Could not find data item for " + entity.getClass() + ": " + key);
        return (T) items.get(key.m_135015_());
    }
    /** set */
    public <T> void m_135381_(EntityDataAccessor<T> key, T value) { m_276349_(key, value, false); }
    /** set, optionally forcing the update */
    public <T> void m_276349_(EntityDataAccessor<T> key, T value, boolean force) {
        if (!items.containsKey(key.m_135015_())) throw new NullPointerException("Could not find data item for " + entity.getClass() + ": " + key);
        // Nothing in this stub clears isDirty, so after the first change it stays true; in
        // Minecraft, packing the dirty values for sending resets it.
        if (force || !Objects.equals(value, items.get(key.m_135015_()))) { items.put(key.m_135015_(), value); entity.m_7350_(key); isDirty = true; }
    }
    /** isDirty */
    public boolean m_135352_() { return isDirty; }
}
