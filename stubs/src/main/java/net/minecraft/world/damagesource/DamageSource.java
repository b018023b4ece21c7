// Stand-in for Minecraft 1.20.1's net.minecraft.world.damagesource.DamageSource (not the real class): only the members the mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final Holder<DamageType> type; private final Entity direct, causing; private final Vec3 position;
    public DamageSource(Holder<DamageType> type, Entity direct, Entity causing, Vec3 position) { this.type = type; this.direct = direct; this.causing = causing; this.position = position; }
    public DamageSource(Holder<DamageType> type, Entity direct, Entity causing) { this(type, direct, causing, null); }
    public DamageSource(Holder<DamageType> type, Entity entity) { this(type, entity, entity); }
    public DamageSource(Holder<DamageType> type) { this(type, null, null); }
    public Entity m_7639_() { return causing; }
    public Entity m_7640_() { return direct; }
    public Vec3 m_7270_() { return position != null ? position : direct != null ? direct.m_20182_() : null; }
    public String m_19385_() { return type.m_203334_().f_268677_(); }
    public Holder<DamageType> m_269150_() { return type; }
    public DamageType m_269415_() { return type.m_203334_(); }
    public boolean m_276093_(ResourceKey<DamageType> key) { return type.m_203565_(key); }
    public boolean m_269533_(TagKey<DamageType> tag) { return type.m_203656_(tag); }
    /**
     * Needs a causing entity; Minecraft's isIndirect is true whenever the two entities differ.
     */
    public boolean m_7986_() { return causing != null && direct != causing; }
    public boolean m_269014_() { return causing instanceof net.minecraft.world.entity.player.Player p && p.m_7500_(); }
    /**
     * Any causing entity gets the ".player" key; Minecraft uses the plain key for an attacker and
     * ".player" only for kill credit.
     */
    public Component m_6157_(LivingEntity victim) {
        String key = "death.attack." + m_19385_();
        return causing == null ? Component.m_237110_(key, victim.m_5446_()) : Component.m_237110_(key + ".player", victim.m_5446_(), causing.m_5446_());
    }
    @Override public String toString() { return "DamageSource (" + m_19385_() + ")"; }
}
