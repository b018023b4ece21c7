// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.Entity (not the real class): only the members the mod calls.
package net.minecraft.world.entity;

import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static int nextId = 1;
    private final EntityType<?> type;
    private Level level;
    private double x, y, z, dx, dy, dz;
    private float yRot, xRot;
    private UUID uuid = UUID.randomUUID();
    private int id = nextId++;
    private RemovalReason removalReason;
    private CompoundTag persistentData;
    private boolean onGround, noGravity, silent, invulnerable, invisible, customNameVisible, shiftKeyDown, sprinting;
    private Component customName;
    private final Set<String> tags = new HashSet<>();
    private Entity vehicle; private final List<Entity> passengers = new ArrayList<>();
    private EntityDimensions dimensions; private Pose pose = Pose.STANDING;
    private int fireTicks, air = 300; private float maxUpStep = .6f;
    public int f_19797_, f_19802_;
    public boolean f_19794_, f_19812_, f_19862_, f_19864_;
    public float f_19789_;
    public double f_19854_, f_19855_, f_19856_;
    public final RandomSource f_19796_ = RandomSource.m_216327_();
    protected final SynchedEntityData f_19804_;

    public Entity(EntityType<?> type, Level level) {
        this.type = type; this.level = level;
        this.dimensions = type == null ? EntityDimensions.m_20395_(.6f, 1.8f) : type.m_20680_();
        this.f_19804_ = new SynchedEntityData(this);
        m_8097_();
    }

    protected abstract void m_8097_();
    protected abstract void m_7378_(CompoundTag tag);
    protected abstract void m_7380_(CompoundTag tag);
    public void m_7350_(EntityDataAccessor<?> data) {}
    public SynchedEntityData m_20088_() { return f_19804_; }

    public EntityType<?> m_6095_() { return type; }
    public Level m_9236_() { return level; }
    public void m_284535_(Level level) { this.level = level; }
    public MinecraftServer m_20194_() { return level == null ? null : level.m_7654_(); }
    public int m_19879_() { return id; }
    public void m_20234_(int id) { this.id = id; }
    public UUID m_20148_() { return uuid; }
    public void m_20084_(UUID uuid) { this.uuid = uuid; }
    public String m_20149_() { return uuid.toString(); }
    public RandomSource m_217043_() { return f_19796_; }
    public CompoundTag getPersistentData() { if (persistentData == null) persistentData = new CompoundTag(); return persistentData; }

    // position, rotation, motion
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public double m_20188_() { return y + m_20192_(); }
    public int m_146903_() { return (int) Math.floor(x); }
    public int m_146904_() { return (int) Math.floor(y); }
    public int m_146907_() { return (int) Math.floor(z); }
    public net.minecraft.world.level.ChunkPos m_146902_() { return new net.minecraft.world.level.ChunkPos(m_20183_()); }
    public net.minecraft.core.Direction m_6350_() { return net.minecraft.core.Direction.m_122364_(yRot); }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public BlockPos m_20183_() { return new BlockPos(m_146903_(), m_146904_(), m_146907_()); }
    public Vec3 m_146892_() { return new Vec3(x, m_20188_(), z); }
    /**
     * Ignores the partial tick; Minecraft blends the old and current position with it.
     */
    public Vec3 m_20299_(float partial) { return m_146892_(); }
    public void m_6034_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void m_146884_(Vec3 at) { m_6034_(at.f_82479_, at.f_82480_, at.f_82481_); }
    public void m_20219_(Vec3 at) { m_6034_(at.f_82479_, at.f_82480_, at.f_82481_); f_19854_ = x; f_19855_ = y; f_19856_ = z; }
    public void m_7678_(double x, double y, double z, float yRot, float xRot) { m_6034_(x, y, z); f_19854_ = x; f_19855_ = y; f_19856_ = z; m_146922_(yRot); m_146926_(xRot); }
    public void m_20035_(BlockPos pos, float yRot, float xRot) { m_7678_(pos.m_123341_() + .5, pos.m_123342_(), pos.m_123343_() + .5, yRot, xRot); }
    public void m_20343_(double x, double y, double z) { m_6034_(x, y, z); }
    public void m_6021_(double x, double y, double z) { m_6034_(x, y, z); }
    public void m_20324_(double x, double y, double z) { m_6021_(x, y, z); }
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float yRot) { this.yRot = yRot; }
    public void m_146926_(float xRot) { this.xRot = xRot; }
    public float m_6080_() { return yRot; }
    public void m_5616_(float rot) {}
    public void m_5618_(float rot) {}
    public float m_5675_(float partial) { return yRot; }
    public Vec3 m_20184_() { return new Vec3(dx, dy, dz); }
    public void m_20256_(Vec3 v) { dx = v.f_82479_; dy = v.f_82480_; dz = v.f_82481_; }
    public void m_20334_(double dx, double dy, double dz) { this.dx = dx; this.dy = dy; this.dz = dz; }
    public void m_5997_(double dx, double dy, double dz) { this.dx += dx; this.dy += dy; this.dz += dz; f_19812_ = true; }
    public Vec3 m_20154_() { return m_20252_(1f); }
    public Vec3 m_20252_(float partial) {
        double p = Math.toRadians(xRot), w = Math.toRadians(-yRot);
        return new Vec3(Math.sin(w) * Math.cos(p), -Math.sin(p), Math.cos(w) * Math.cos(p));
    }
    /** Moves straight; only a fall is stopped, on top of the first solid block below (no other collision). The fall distance adds up until then. */
    public void m_6478_(MoverType type, Vec3 by) {
        double nx = x + by.f_82479_, ny = y + by.f_82480_, nz = z + by.f_82481_;
        if (level != null && !f_19794_ && by.f_82480_ <= 0) {
            onGround = false;
            for (int k = (int) Math.ceil(y) - 1; k >= (int) Math.floor(ny - 1e-7) && !onGround; k--)
                if (level.m_8055_(BlockPos.m_274561_(nx, k, nz)).m_280296_()) { ny = k + 1; onGround = true; dy = 0; f_19789_ = 0; }
            if (!onGround) f_19789_ -= (float) by.f_82480_;
        } else if (by.f_82480_ > 0) onGround = false;
        m_6034_(nx, ny, nz);
    }
    public double m_20275_(double x, double y, double z) { double a = this.x - x, b = this.y - y, c = this.z - z; return a * a + b * b + c * c; }
    public double m_20280_(Entity e) { return m_20275_(e.x, e.y, e.z); }
    public double m_20238_(Vec3 v) { return m_20275_(v.f_82479_, v.f_82480_, v.f_82481_); }
    public float m_20270_(Entity e) { return (float) Math.sqrt(m_20280_(e)); }
    public boolean m_20096_() { return onGround; }
    public void m_6853_(boolean onGround) { this.onGround = onGround; }
    /** isInWater: water (still or flowing) in a block the box, shrunk by .001, reaches into. */
    public boolean m_20069_() {
        // Scans the blocks on every call, where Minecraft returns a flag set during the entity's
        // last tick.
        AABB b = m_20191_().m_82406_(.001); if (level == null) return false;
        for (BlockPos p : BlockPos.m_121976_((int) Math.floor(b.f_82288_), (int) Math.floor(b.f_82289_), (int) Math.floor(b.f_82290_), (int) Math.floor(b.f_82291_), (int) Math.floor(b.f_82292_), (int) Math.floor(b.f_82293_)))
            if (level.m_6425_(p).m_192917_(net.minecraft.world.level.material.Fluids.f_76193_) || level.m_6425_(p).m_192917_(net.minecraft.world.level.material.Fluids.f_76192_)) return true;
        return false;
    }
    public boolean m_20072_() { return false; }
    public boolean m_20077_() { return false; }
    /**
     * Ignores fire immunity, which makes Minecraft's isOnFire false.
     */
    public boolean m_6060_() { return fireTicks > 0; }
    public void m_20254_(int seconds) { fireTicks = Math.max(fireTicks, seconds * 20); }
    public void m_20095_() { fireTicks = 0; }
    public boolean m_20068_() { return noGravity; }
    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }
    public boolean m_20067_() { return silent; }
    public void m_20225_(boolean silent) { this.silent = silent; }
    public boolean m_20147_() { return invulnerable; }
    public void m_20331_(boolean invulnerable) { this.invulnerable = invulnerable; }
    public boolean m_20145_() { return invisible; }
    public void m_6842_(boolean invisible) { this.invisible = invisible; }
    public boolean m_6144_() { return shiftKeyDown; }
    public void m_20260_(boolean down) { shiftKeyDown = down; }
    public boolean m_20142_() { return sprinting; }
    public void m_6858_(boolean sprinting) { this.sprinting = sprinting; }
    public boolean m_5833_() { return false; }
    /**
     * True for any live entity; Minecraft's Entity base returns false, leaving living entities to
     * return true.
     */
    public boolean m_6087_() { return !m_213877_(); }
    public boolean m_6094_() { return true; }
    public boolean m_6097_() { return true; }
    public boolean m_6072_() { return true; }
    public boolean m_6063_() { return false; }
    public boolean m_5825_() { return type != null && type.m_20672_(); }
    public float m_274421_() { return maxUpStep; }
    public void m_274367_(float step) { maxUpStep = step; }
    public void m_183634_() { f_19789_ = 0; }
    public boolean m_142535_(float distance, float multiplier, DamageSource source) { return false; }
    public boolean m_20365_(Entity other) { return other == vehicle || passengers.contains(other); }
    /**
     * Always false; Minecraft compares the two entities' teams.
     */
    public boolean m_7307_(Entity other) { return false; }
    public boolean m_7306_(Entity other) { return this == other; }

    // size
    public EntityDimensions m_6972_(Pose pose) { return type == null ? dimensions : type.m_20680_(); }
    protected float m_6431_(Pose pose, EntityDimensions dimensions) { return dimensions.f_20378_ * .85f; }
    public void m_6210_() { dimensions = m_6972_(pose); }
    public float m_20205_() { return dimensions.f_20377_; }
    public float m_20206_() { return dimensions.f_20378_; }
    public float m_20192_() { return m_6431_(pose, dimensions); }
    public Pose m_20089_() { return pose; }
    public void m_20124_(Pose pose) { this.pose = pose; m_6210_(); }
    public AABB m_20191_() { double w = m_20205_() / 2; return new AABB(x - w, y, z - w, x + w, y + m_20206_(), z + w); }
    public AABB m_6921_() { return m_20191_(); }

    // names and tags
    public Component m_7755_() { return customName != null ? customName : Component.m_237115_(type == null ? "entity.unknown" : type.m_20675_()); }
    /**
     * Returns the bare name, without the team formatting, hover event and UUID insertion Minecraft
     * adds.
     */
    public Component m_5446_() { return m_7755_(); }
    public Component m_7770_() { return customName; }
    public boolean m_8077_() { return customName != null; }
    public void m_6593_(Component name) { customName = name; }
    public boolean m_20151_() { return customNameVisible; }
    public void m_20340_(boolean visible) { customNameVisible = visible; }
    public String m_6302_() { return m_7755_().getString(); }
    public Set<String> m_19880_() { return tags; }
    /**
     * No cap on the tag count; Minecraft refuses a new tag once an entity has 1024.
     */
    public boolean m_20049_(String tag) { return tags.add(tag); }
    public boolean m_20137_(String tag) { return tags.remove(tag); }

    // life
    public void m_8119_() { m_6075_(); }
    public void m_6075_() {
        f_19854_ = x; f_19855_ = y; f_19856_ = z;
        // Counts fire down without the once-a-second burn damage Minecraft's baseTick deals.
        if (fireTicks > 0) fireTicks--;
        // Moves by the velocity, which Minecraft's baseTick never does; there each subclass's tick
        // does the moving.
        if (!f_19794_ && (dx != 0 || dy != 0 || dz != 0)) m_6478_(MoverType.SELF, m_20184_());
        // The tick count rises here; in Minecraft the level raises it before calling tick.
        f_19797_++;
    }
    public boolean m_6084_() { return !m_213877_(); }
    public boolean m_213877_() { return removalReason != null; }
    public RemovalReason m_146911_() { return removalReason; }
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
    public void m_6074_() { m_142687_(RemovalReason.KILLED); }
    /** remove: the entity leaves its level at once (EntityLeaveLevelEvent then), as the real level's entity callbacks do. */
    public void m_142687_(RemovalReason reason) { if (removalReason != null) return; removalReason = reason; if (level != null && !level.f_46443_) level.removeEntity(this); }
    public void m_146867_() { f_19854_ = x; f_19855_ = y; f_19856_ = z; }
    public boolean m_6469_(DamageSource source, float amount) { return false; }
    /**
     * Only out_of_world bypasses invulnerability; Minecraft checks the bypasses_invulnerability
     * tag, which vanilla data also gives generic_kill.
     */
    public boolean m_6673_(DamageSource source) { return m_213877_() || invulnerable && !source.m_276093_(net.minecraft.world.damagesource.DamageTypes.f_268724_) && !source.m_269014_(); }
    public DamageSources m_269291_() { return level.m_269111_(); }
    public void m_5993_(Entity victim, int score, DamageSource source) {}
    public void m_213846_(Component message) {}
    public int m_20146_() { return air; }
    public void m_20301_(int air) { this.air = air; }
    public int m_6062_() { return 300; }
    public void m_19920_(float speed, Vec3 input) { double l = Math.sqrt(input.f_82479_ * input.f_82479_ + input.f_82481_ * input.f_82481_ + input.f_82480_ * input.f_82480_); if (l < 1e-7) return;
        double s = speed / Math.max(1, l), sin = Math.sin(Math.toRadians(yRot)), cos = Math.cos(Math.toRadians(yRot)), ix = input.f_82479_ * s, iz = input.f_82481_ * s;
        m_20334_(dx + ix * cos - iz * sin, dy + input.f_82480_ * s, dz + iz * cos + ix * sin); }
    /** playerTouch: a player's box touched this entity (an item entity is picked up). */
    public void m_6123_(net.minecraft.world.entity.player.Player player) {}
    public net.minecraft.world.InteractionResult m_6096_(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) { return net.minecraft.world.InteractionResult.PASS; }

    // riding
    public boolean m_20159_() { return vehicle != null; }
    public boolean m_20160_() { return !passengers.isEmpty(); }
    public Entity m_20202_() { return vehicle; }
    public List<Entity> m_20197_() { return passengers; }
    /**
     * Refuses while already riding and skips the mount checks; Minecraft leaves the old vehicle
     * first and refuses a vehicle that rides this entity.
     */
    public boolean m_20329_(Entity to) { if (to == this || vehicle != null) return false; vehicle = to; to.passengers.add(this); return true; }
    public void m_8127_() { if (vehicle != null) { vehicle.passengers.remove(this); vehicle = null; } }
    public void m_20153_() { for (Entity p : new ArrayList<>(passengers)) p.m_8127_(); }
    protected boolean m_7341_(Entity entity) { return true; }
    protected void m_7355_(BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {}

    // world interaction
    public ItemEntity m_19983_(ItemStack stack) { return m_5552_(stack, 0f); }
    public ItemEntity m_5552_(ItemStack stack, float offsetY) {
        // Sets no pickup delay and skips Forge's drop capture, adding the item to the level
        // directly.
        if (stack.m_41619_() || level == null || level.f_46443_) return null;
        ItemEntity item = new ItemEntity(level, x, y + offsetY, z, stack); level.m_7967_(item); return item;
    }
    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        if (!silent && level != null) level.m_6263_(null, x, y, z, sound, m_5720_(), volume, pitch);
    }
    public net.minecraft.sounds.SoundSource m_5720_() { return net.minecraft.sounds.SoundSource.NEUTRAL; }
    public net.minecraft.commands.CommandSourceStack m_20203_() {
        return new net.minecraft.commands.CommandSourceStack(net.minecraft.commands.CommandSource.f_80164_, m_20182_(), new net.minecraft.world.phys.Vec2(xRot, yRot),
            level instanceof ServerLevel s ? s : null, 0, m_7755_().getString(), m_5446_(), m_20194_(), this);
    }
    public Entity changeDimension(ServerLevel to) { return changeDimension(to, null); }
    public Entity changeDimension(ServerLevel to, net.minecraftforge.common.util.ITeleporter teleporter) {
        // A cancelled event returns this entity and a move keeps the same object; Minecraft
        // returns null then and otherwise builds a new entity in the target level.
        if (level == to || net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.EntityTravelToDimensionEvent(this, to.m_46472_()))) return this;
        level.removeEntity(this); level = to; to.m_7967_(this); return this;
    }
    public net.minecraft.network.protocol.Packet<?> m_5654_() { return null; }

    // saving
    public CompoundTag m_20240_(CompoundTag tag) {
        // Stores X, Y, Z, YRot and XRot as separate values, where Minecraft writes Pos and
        // Rotation lists plus motion, fire, air and more, so saves from one do not load in the
        // other.
        tag.m_128347_("X", x); tag.m_128347_("Y", y); tag.m_128347_("Z", z);
        tag.m_128350_("YRot", yRot); tag.m_128350_("XRot", xRot);
        tag.m_128362_("UUID", uuid); tag.m_128379_("NoGravity", noGravity); tag.m_128379_("Silent", silent);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        if (customName != null) tag.m_128359_("CustomName", net.minecraft.network.chat.Component.Serializer.m_130703_(customName));
        if (!tags.isEmpty()) { net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag(); for (String t : tags) list.add(net.minecraft.nbt.StringTag.m_129297_(t)); tag.m_128365_("Tags", list); }
        m_7380_(tag); return tag;
    }
    /**
     * Refuses any removed entity, even one unloaded to its chunk, whose reason Minecraft still
     * saves.
     */
    public boolean m_20223_(CompoundTag tag) { if (m_213877_()) return false; String id = m_20078_(); if (id == null) return false; tag.m_128359_("id", id); m_20240_(tag); return true; }
    /**
     * Saves a passenger too; Minecraft's save returns false for one, as its vehicle saves it.
     */
    public boolean m_20086_(CompoundTag tag) { return m_20223_(tag); }
    public String m_20078_() { net.minecraft.resources.ResourceLocation key = EntityType.m_20613_(type); return key == null ? null : key.toString(); }
    public void m_20258_(CompoundTag tag) {
        m_6034_(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"));
        yRot = tag.m_128457_("YRot"); xRot = tag.m_128457_("XRot");
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        noGravity = tag.m_128471_("NoGravity"); silent = tag.m_128471_("Silent");
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData").m_6426_();
        if (tag.m_128425_("CustomName", 8)) customName = net.minecraft.network.chat.Component.Serializer.m_130701_(tag.m_128461_("CustomName"));
        if (tag.m_128441_("Tags")) { tags.clear(); net.minecraft.nbt.ListTag list = tag.m_128437_("Tags", 8); for (int i = 0; i < list.size(); i++) tags.add(list.m_128778_(i)); }
        m_7378_(tag);
    }

    public enum RemovalReason {
        KILLED(true, false), DISCARDED(true, false), UNLOADED_TO_CHUNK(false, true), UNLOADED_WITH_PLAYER(false, false), CHANGED_DIMENSION(false, false);
        private final boolean destroy, save;
        RemovalReason(boolean destroy, boolean save) { this.destroy = destroy; this.save = save; }
        public boolean m_146965_() { return destroy; }
        public boolean m_146966_() { return save; }
    }
}
