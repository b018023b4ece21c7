// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.SpawnEggItem (not the real class): using it on a block spawns its entity there.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.context.UseOnContext;

public class SpawnEggItem extends Item {
    private final EntityType<?> defaultType;
    private final int backgroundColor, highlightColor;
    public SpawnEggItem(EntityType<? extends Mob> type, int backgroundColor, int highlightColor, Item.Properties properties) { super(properties); defaultType = type; this.backgroundColor = backgroundColor; this.highlightColor = highlightColor; }
    /** getType */
    public EntityType<?> m_43228_(CompoundTag tag) { return defaultType; }
    /** getColor */
    public int m_43211_(int layer) { return layer == 0 ? backgroundColor : highlightColor; }
    /** useOn: the entity appears on the clicked face; one egg is used unless creative */
    @Override public InteractionResult m_6225_(UseOnContext context) {
        var level = context.m_43725_();
        if (level.f_46443_) return InteractionResult.SUCCESS;
        var pos = context.m_8083_().m_121945_(context.m_43719_());
        Entity entity = m_43228_(context.m_43722_().m_41783_()).m_20615_(level);
        if (entity == null) return InteractionResult.FAIL;
        entity.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, level.f_46441_.m_188501_() * 360.0F, 0.0F);
        level.m_7967_(entity);
        if (context.m_43723_() == null || !context.m_43723_().m_7500_()) context.m_43722_().m_41774_(1);
        return InteractionResult.CONSUME;
    }
}
