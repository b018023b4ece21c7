// Stand-in for Minecraft 1.20.1's net.minecraft.world.effect.MobEffect (not the real class): only the members the mod calls.
package net.minecraft.world.effect;

import java.util.*;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.*;
import net.minecraft.world.item.ItemStack;

public class MobEffect {
    private final MobEffectCategory category; private final int color; private String descriptionId;
    private final Map<Attribute, AttributeModifier> modifiers = new LinkedHashMap<>();
    protected MobEffect(MobEffectCategory category, int color) { this.category = category; this.color = color; }
    public MobEffectCategory m_19483_() { return category; }
    public int m_19484_() { return color; }
    public boolean m_19486_() { return category == MobEffectCategory.BENEFICIAL; }
    public boolean m_8093_() { return false; }
    /**
     * Always false, and the tick below is empty; Minecraft's base class runs regeneration, poison,
     * wither and hunger here.
     */
    public boolean m_6584_(int duration, int amplifier) { return false; }
    public void m_6742_(LivingEntity entity, int amplifier) {}
    public String m_19481_() {
        if (descriptionId == null) { net.minecraft.resources.ResourceLocation id = net.minecraft.core.registries.BuiltInRegistries.f_256974_.m_7981_(this); descriptionId = id == null ? "effect.unknown" : "effect." + id.m_135827_() + "." + id.m_135815_(); }
        return descriptionId;
    }
    public net.minecraft.network.chat.Component m_19482_() { return net.minecraft.network.chat.Component.m_237115_(m_19481_()); }
    /**
     * Names the modifier with the description id now, caching it; Minecraft reads that id lazily,
     * after registration.
     */
    public MobEffect m_19472_(Attribute attribute, String uuid, double amount, AttributeModifier.Operation operation) { modifiers.put(attribute, new AttributeModifier(UUID.fromString(uuid), m_19481_(), amount, operation)); return this; }
    public Map<Attribute, AttributeModifier> m_19485_() { return modifiers; }
    public void m_6385_(LivingEntity entity, AttributeMap map, int amplifier) {
        modifiers.forEach((a, m) -> { AttributeInstance i = map.m_22146_(a); if (i != null) { i.m_22130_(m); i.m_22118_(new AttributeModifier(m.m_22209_(), m_19481_() + " " + amplifier, m.m_22218_() * (amplifier + 1), m.m_22217_())); } });
    }
    public void m_6386_(LivingEntity entity, AttributeMap map, int amplifier) { modifiers.forEach((a, m) -> { AttributeInstance i = map.m_22146_(a); if (i != null) i.m_22130_(m); }); }
    public List<ItemStack> getCurativeItems() { List<ItemStack> items = new ArrayList<>(); items.add(new ItemStack(net.minecraft.world.item.Items.f_42455_)); return items; }
}
