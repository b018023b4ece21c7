// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.EntityType (not the real class): only the members the mod calls.
package net.minecraft.world.entity;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.*;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    /**
     * None of these registrations sets a tracking range or update interval, so every type here
     * reports the builder defaults 5 and 3, unlike Minecraft, where for example the cow has range
     * 10, the item 6 and 20, and the player 32 and 2.
     */
    public static final EntityType<Cow> f_20557_ = register("cow", Builder.of(Cow::new, MobCategory.CREATURE).m_20699_(.9f, 1.4f));
    public static final EntityType<Pig> f_20510_ = register("pig", Builder.of(Pig::new, MobCategory.CREATURE).m_20699_(.9f, .9f));
    public static final EntityType<Sheep> f_20520_ = register("sheep", Builder.of(Sheep::new, MobCategory.CREATURE).m_20699_(.9f, 1.3f));
    public static final EntityType<Wolf> f_20499_ = register("wolf", Builder.of(Wolf::new, MobCategory.CREATURE).m_20699_(.6f, .85f));
    public static final EntityType<Villager> f_20492_ = register("villager", Builder.<Villager>of(Villager::new, MobCategory.MISC).m_20699_(.6f, 1.95f));
    public static final EntityType<IronGolem> f_20460_ = register("iron_golem", Builder.of(IronGolem::new, MobCategory.MISC).m_20699_(1.4f, 2.7f));
    public static final EntityType<ItemEntity> f_20461_ = register("item", Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).m_20699_(.25f, .25f));
    public static final EntityType<Player> f_20532_ = register("player", Builder.<Player>m_20710_(MobCategory.MISC).m_20699_(.6f, 1.8f));

    private static <T extends Entity> EntityType<T> register(String id, Builder<T> builder) { return Registry.m_122961_(BuiltInRegistries.f_256780_, id, builder.m_20712_(id)); }

    private final EntityFactory<T> factory; private final MobCategory category; private final EntityDimensions dimensions;
    private final boolean fireImmune; private final int trackingRange, updateInterval; private final String descriptionIdSource; private String descriptionId;
    public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, boolean fireImmune, int trackingRange, int updateInterval, String id) {
        this.factory = factory; this.category = category; this.dimensions = dimensions; this.fireImmune = fireImmune; this.trackingRange = trackingRange; this.updateInterval = updateInterval; this.descriptionIdSource = id;
    }
    public static ResourceLocation m_20613_(EntityType<?> type) { return BuiltInRegistries.f_256780_.m_7981_(type); }
    public static Optional<EntityType<?>> m_20632_(String id) { return Optional.ofNullable(BuiltInRegistries.f_256780_.m_7745_(new ResourceLocation(id))); }
    public T m_20615_(Level level) { return factory == null ? null : factory.m_20721_(this, level); }
    public T m_262496_(ServerLevel level, BlockPos pos, MobSpawnType reason) { return m_20592_(level, pos, reason); }
    /**
     * Spawning here only centres the entity on the block, gives it a random yaw and adds it, while
     * Minecraft also aligns a mob's head and body yaw and runs its finalize-spawn step.
     */
    public T m_20592_(ServerLevel level, BlockPos pos, MobSpawnType reason) {
        T e = m_20615_(level); if (e == null) return null;
        e.m_7678_(pos.m_123341_() + .5, pos.m_123342_(), pos.m_123343_() + .5, level.f_46441_.m_188501_() * 360f, 0); level.m_7967_(e); return e;
    }
    public MobCategory m_20674_() { return category; }
    public EntityDimensions m_20680_() { return dimensions; }
    public float m_20678_() { return dimensions.f_20377_; }
    public float m_20679_() { return dimensions.f_20378_; }
    public boolean m_20672_() { return fireImmune; }
    public int m_20681_() { return trackingRange; }
    public int m_20682_() { return updateInterval; }
    public String m_20675_() {
        // An unregistered type falls back to its builder id here, where Minecraft gives
        // "entity.unregistered_sadface".
        if (descriptionId == null) { ResourceLocation id = m_20613_(this); descriptionId = id != null ? "entity." + id.m_135827_() + "." + id.m_135815_().replace('/', '.') : "entity." + String.valueOf(descriptionIdSource).replace(':', '.'); }
        return descriptionId;
    }
    public Component m_20676_() { return Component.m_237115_(m_20675_()); }
    public boolean m_204039_(net.minecraft.tags.TagKey<EntityType<?>> tag) { return tag.contains(this); }
    @Override public String toString() { return "EntityType[" + m_20675_() + "]"; }

    @FunctionalInterface public interface EntityFactory<T extends Entity> { T m_20721_(EntityType<T> type, Level level); }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory; private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(.6f, 1.8f); private boolean fireImmune; private int trackingRange = 5, updateInterval = 3;
        private Builder(EntityFactory<T> factory, MobCategory category) { this.factory = factory; this.category = category; }
        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }
        static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) { return m_20704_(factory, category); }
        public static <T extends Entity> Builder<T> m_20710_(MobCategory category) { return new Builder<>((t, l) -> null, category); }
        public Builder<T> m_20699_(float width, float height) { dimensions = EntityDimensions.m_20395_(width, height); return this; }
        public Builder<T> m_20719_() { fireImmune = true; return this; }
        public Builder<T> m_20702_(int range) { trackingRange = range; return this; }
        public Builder<T> m_20717_(int interval) { updateInterval = interval; return this; }
        public Builder<T> m_20698_() { return this; }
        public Builder<T> m_20716_() { return this; }
        public Builder<T> setTrackingRange(int range) { return m_20702_(range); }
        public Builder<T> setUpdateInterval(int interval) { return m_20717_(interval); }
        /**
         * The flag is ignored here, while Forge's builder stores it for the built type.
         */
        public Builder<T> setShouldReceiveVelocityUpdates(boolean value) { return this; }
        public EntityType<T> m_20712_(String id) { return new EntityType<>(factory, category, dimensions, fireImmune, trackingRange, updateInterval, id); }
    }
}
