// Stand-in for Minecraft 1.20.1's net.minecraft.world.damagesource.DamageSources (not the real class): only the members the mod calls.
package net.minecraft.world.damagesource;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private final Map<ResourceKey<DamageType>, Holder<DamageType>> types = new HashMap<>();
    public DamageSources() {}
    /**
     * Ignores the registry access: each type is made on first use and kept in the map, not read
     * from the damage-type registry.
     */
    public DamageSources(net.minecraft.core.RegistryAccess access) {}
    /**
     * Any key gets a type, named by its path unless mapped below; Minecraft throws for a key the
     * registry lacks.
     */
    private Holder<DamageType> type(ResourceKey<DamageType> key) { return types.computeIfAbsent(key, k -> new Holder.Reference<>(k, new DamageType(msgId(k.m_135782_().m_135815_())))); }
    private static String msgId(String path) {
        return switch (path) { case "generic_kill" -> "genericKill"; case "mob_attack" -> "mob"; case "player_attack" -> "player"; case "out_of_world" -> "outOfWorld";
            case "on_fire" -> "onFire"; case "in_fire" -> "inFire"; case "indirect_magic" -> "indirectMagic"; default -> path; };
    }
    public DamageSource m_269079_(ResourceKey<DamageType> key) { return new DamageSource(type(key)); }
    public DamageSource m_269298_(ResourceKey<DamageType> key, Entity entity) { return new DamageSource(type(key), entity); }
    public DamageSource m_268998_(ResourceKey<DamageType> key, Entity direct, Entity causing) { return new DamageSource(type(key), direct, causing); }
    public DamageSource m_269264_() { return m_269079_(DamageTypes.f_268515_); }
    public DamageSource m_287172_() { return m_269079_(DamageTypes.f_286979_); }
    public DamageSource m_269333_(LivingEntity mob) { return m_269298_(DamageTypes.f_268566_, mob); }
    public DamageSource m_269075_(Player player) { return m_269298_(DamageTypes.f_268464_, player); }
    public DamageSource m_269425_() { return m_269079_(DamageTypes.f_268724_); }
    public DamageSource m_268989_() { return m_269079_(DamageTypes.f_268671_); }
    public DamageSource m_269341_() { return m_269079_(DamageTypes.f_268731_); }
    public DamageSource m_269104_(Entity direct, Entity causing) { return m_268998_(DamageTypes.f_268530_, direct, causing); }
    public DamageSource m_269387_() { return m_269079_(DamageTypes.f_268468_); }
    public DamageSource m_269233_() { return m_269079_(DamageTypes.f_268631_); }
    public DamageSource m_269064_() { return m_269079_(DamageTypes.f_268440_); }
}
