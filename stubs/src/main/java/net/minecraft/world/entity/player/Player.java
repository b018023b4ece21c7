// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.player.Player (not the real class): only the members the mod calls.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";
    private final GameProfile gameProfile; private final Inventory inventory = new Inventory(this);
    private final FoodData foodData = new FoodData(); private final ItemCooldowns cooldowns = new ItemCooldowns(); private final Abilities abilities = new Abilities();
    public final InventoryMenu f_36095_; public AbstractContainerMenu f_36096_;
    private int attackStrengthTicker = 100; private int containerCounter;

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.f_20532_, level);
        gameProfile = profile; m_20084_(profile.getId());
        m_7678_(pos.m_123341_() + .5, pos.m_123342_(), pos.m_123343_() + .5, yRot, 0);
        f_36095_ = new InventoryMenu(inventory, !(level != null && !level.f_46443_), this); f_36096_ = f_36095_;
    }
    /**
     * Forge's Player also adds block reach and entity reach attributes; this builder has neither.
     */
    public static AttributeSupplier.Builder m_36340_() { return LivingEntity.m_21183_().m_22268_(Attributes.f_22281_, 1).m_22268_(Attributes.f_22279_, .1).m_22266_(Attributes.f_22283_).m_22266_(Attributes.f_22286_); }
    public GameProfile m_36316_() { return gameProfile; }
    public Inventory m_150109_() { return inventory; }
    public FoodData m_36324_() { return foodData; }
    public ItemCooldowns m_36335_() { return cooldowns; }
    public Abilities m_150110_() { return abilities; }
    public abstract boolean m_5833_();
    public abstract boolean m_7500_();
    @Override public Component m_7755_() { return Component.m_237113_(gameProfile.getName()); }
    @Override public Component m_5446_() { return m_7770_() != null ? m_7770_() : m_7755_(); }
    @Override public String m_6302_() { return gameProfile.getName(); }
    public void m_5661_(Component message, boolean actionBar) {}
    /**
     * Vanilla checks the drowning, fall, fire and freeze damage game rules here instead, and
     * leaves the abilities check to hurt.
     */
    @Override public boolean m_6673_(DamageSource source) { return super.m_6673_(source) || abilities.f_35934_ && !source.m_276093_(net.minecraft.world.damagesource.DamageTypes.f_268724_) && !source.m_276093_(net.minecraft.world.damagesource.DamageTypes.f_286979_); }
    /**
     * Vanilla decides by teams, returning false for an allied team without friendly fire; here
     * every player may be harmed.
     */
    public boolean m_7099_(Player other) { return true; }

    // hands read the inventory
    @Override public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) { case MAINHAND -> inventory.m_36056_(); case OFFHAND -> inventory.f_35976_.get(0);
            case FEET -> inventory.f_35975_.get(0); case LEGS -> inventory.f_35975_.get(1); case CHEST -> inventory.f_35975_.get(2); case HEAD -> inventory.f_35975_.get(3); };
    }
    @Override public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        switch (slot) { case MAINHAND -> inventory.f_35974_.set(inventory.f_35977_, stack); case OFFHAND -> inventory.f_35976_.set(0, stack);
            case FEET -> inventory.f_35975_.set(0, stack); case LEGS -> inventory.f_35975_.set(1, stack); case CHEST -> inventory.f_35975_.set(2, stack); case HEAD -> inventory.f_35975_.set(3, stack); }
    }
    public boolean m_36356_(ItemStack stack) { return inventory.m_36054_(stack); }
    public ItemEntity m_36176_(ItemStack stack, boolean randomly) { return m_7197_(stack, randomly, false); }
    /**
     * Both flags are ignored: vanilla sets the thrower and a velocity (random or along the look),
     * while here the drop lies motionless.
     */
    public ItemEntity m_7197_(ItemStack stack, boolean randomly, boolean thrower) {
        if (stack.m_41619_() || m_9236_() == null) return null;
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - .3, m_20189_(), stack);
        item.m_32010_(40);
        if (!m_9236_().f_46443_) m_9236_().m_7967_(item);
        return item;
    }
    public void m_36399_(float exhaustion) { if (!abilities.f_35934_) foodData.m_38703_(exhaustion); }
    public float m_36403_(float partial) { double speed = m_21051_(Attributes.f_22283_) == null ? 4 : m_21133_(Attributes.f_22283_); return (float) Math.max(0, Math.min(1, (attackStrengthTicker + partial) / (20 / speed))); }
    public void m_36334_() { attackStrengthTicker = 0; }
    public void m_36321_() {}
    public void m_6145_(boolean wake, boolean update) {}
    /** attack: the held item's onLeftClickEntity may take the hit over (true: no attack); a hit tells the held item (hurtEnemy). */
    public void m_5706_(Entity target) {
        ItemStack held = m_21205_();
        // Vanilla first posts Forge's AttackEntityEvent and adds enchantment bonus, critical hits,
        // knockback, sweeping and exhaustion; none of these happens here.
        if (!held.m_41619_() && held.m_41720_().onLeftClickEntity(held, this, target) || !target.m_6097_()) return;
        float damage = (float) (m_21051_(Attributes.f_22281_) == null ? 1 : m_21133_(Attributes.f_22281_)) * (.2f + m_36403_(.5f) * m_36403_(.5f) * .8f);
        m_36334_();
        if (!target.m_6469_(m_269291_().m_269075_(this), damage)) return;
        m_21335_(target);
        if (!m_9236_().f_46443_ && !held.m_41619_() && target instanceof LivingEntity living) held.m_41720_().m_7579_(held, living, this);
    }
    /** aiStep: a living player not spectating touches the entities within 1 block of its box (0.5 up and down). The client's level mirrors the server's entities, so only the server player touches them. */
    @Override public void m_8107_() {
        super.m_8107_();
        if (m_21223_() > 0 && !m_5833_() && m_9236_() != null && !m_9236_().f_46443_) for (Entity e : m_9236_().m_6249_(this, m_20191_().m_82377_(1, .5, 1), null)) e.m_6123_(this);
    }
    /**
     * Vanilla's Player returns empty here, and only the server player opens menus, closing any
     * open one first.
     */
    public OptionalInt m_5893_(MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.m_7208_(containerCounter, inventory, this);
        if (menu == null) return OptionalInt.empty();
        f_36096_ = menu; return OptionalInt.of(containerCounter);
    }
    public void m_6915_() { if (f_36096_ != f_36095_) f_36096_.m_6877_(this); f_36096_ = f_36095_; }
    @Override public void m_8119_() {
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.TickEvent.PlayerTickEvent(net.minecraftforge.event.TickEvent.Phase.START, this));
        super.m_8119_(); attackStrengthTicker++;
        // Vanilla ticks the cooldowns and the inventory on both sides; only the food tick waits
        // for the server there.
        if (m_9236_() != null && !m_9236_().f_46443_) { foodData.m_38710_(this); cooldowns.m_41518_(); inventory.m_36068_(); }
        if (f_36096_ != f_36095_ && !f_36096_.m_6875_(this)) m_6915_();
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.TickEvent.PlayerTickEvent(net.minecraftforge.event.TickEvent.Phase.END, this));
    }
    /**
     * Vanilla also saves abilities, experience, score and the ender chest.
     */
    @Override public void m_7380_(CompoundTag tag) { super.m_7380_(tag); tag.m_128365_("Inventory", inventory.m_36026_(new net.minecraft.nbt.ListTag())); tag.m_128405_("SelectedItemSlot", inventory.f_35977_); foodData.m_38719_(tag); }
    @Override public void m_7378_(CompoundTag tag) { super.m_7378_(tag); inventory.m_36035_(tag.m_128437_("Inventory", 10)); inventory.f_35977_ = tag.m_128451_("SelectedItemSlot"); foodData.m_38715_(tag); }
}
