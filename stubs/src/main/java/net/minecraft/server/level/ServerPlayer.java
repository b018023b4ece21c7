// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerPlayer (not the real class): only the members the mod calls; what the player would see is printed through host.Log.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    public final MinecraftServer f_8924_;
    public ServerGamePacketListenerImpl f_8906_;
    public final ServerPlayerGameMode f_8941_;
    private Entity camera; private BlockPos respawnPosition; private ResourceKey<Level> respawnDimension = Level.f_46428_; private boolean died;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        // The player starts exactly at the level's spawn, whereas Minecraft spreads new players
        // around it by the spawnRadius game rule.
        super(level, level.m_220360_(), 0, profile);
        f_8924_ = server; f_8941_ = new ServerPlayerGameMode(this); camera = this;
    }
    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }
    /** createCommandSourceStack: the player hears the feedback and has the server's permission level for its profile. */
    @Override public net.minecraft.commands.CommandSourceStack m_20203_() {
        net.minecraft.commands.CommandSource self = new net.minecraft.commands.CommandSource() {
            @Override public void m_213846_(Component message) { ServerPlayer.this.m_213846_(message); }
            @Override public boolean m_6999_() { return true; } @Override public boolean m_7028_() { return true; } @Override public boolean m_6102_() { return true; } };
        return new net.minecraft.commands.CommandSourceStack(self, m_20182_(), new net.minecraft.world.phys.Vec2(m_146909_(), m_146908_()), m_284548_(), f_8924_.m_129944_(m_36316_()), m_6302_(), m_5446_(), f_8924_, this);
    }
    @Override public boolean m_5833_() { return f_8941_.m_9290_() == GameType.SPECTATOR; }
    @Override public boolean m_7500_() { return f_8941_.m_9290_() == GameType.CREATIVE; }
    public boolean m_143403_(GameType mode) {
        // No PlayerChangeGameModeEvent is posted here; Forge posts one first and lets a listener
        // cancel or change the mode.
        if (!f_8941_.m_143473_(mode)) return false;
        // Creative and spectator get the same three flags here; Minecraft denies spectators
        // instant building and sets them flying.
        m_150110_().f_35937_ = m_150110_().f_35936_ = m_150110_().f_35934_ = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        host.Log.print("gamemode", m_6302_() + " -> " + mode.name().toLowerCase()); return true;
    }
    @Override public void m_213846_(Component message) { host.Log.print("chat", message.getString()); }
    public void m_240418_(Component message, boolean overlay) { m_5661_(message, overlay); }
    @Override public void m_5661_(Component message, boolean actionBar) { host.Log.print(actionBar ? "actionbar" : "chat", message.getString()); }
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) { host.Log.print("sound", sound.m_11660_() + " to " + m_6302_()); }
    public PlayerAdvancements m_8960_() { return f_8924_.m_6846_().m_11296_(this); }
    public Entity m_8954_() { return camera == null ? this : camera; }
    public void m_9213_(Entity entity) { camera = entity == null ? this : entity; host.Log.print("camera", m_6302_() + " -> " + (camera == this ? "self" : camera.m_7755_().getString())); }
    public BlockPos m_8961_() { return respawnPosition; }
    public ResourceKey<Level> m_8963_() { return respawnDimension; }
    /**
     * Angle, forced and message are ignored; Minecraft keeps the angle and forced flag and, with
     * message, tells the player.
     */
    public void m_9158_(ResourceKey<Level> dimension, BlockPos pos, float angle, boolean forced, boolean message) { respawnDimension = pos == null ? Level.f_46428_ : dimension; respawnPosition = pos; }
    public void m_8999_(ServerLevel to, double x, double y, double z, float yRot, float xRot) {
        Level from = m_9236_();
        if (from != to) {
            if (MinecraftForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(this, to.m_46472_()))) return;
            m_8127_(); from.removeEntity(this); m_284535_(to); m_7678_(x, y, z, yRot, xRot); to.m_7967_(this);
            host.Log.print("dimension", m_6302_() + ": " + from.m_46472_().m_135782_() + " -> " + to.m_46472_().m_135782_());
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.m_46472_(), to.m_46472_()));
        } else { m_8127_(); m_7678_(x, y, z, yRot, xRot); }
        host.Log.print("teleport", m_6302_() + " -> " + String.format(java.util.Locale.ROOT, "%.1f %.1f %.1f", x, y, z));
    }
    /** die: everyone reads the death message and the inventory drops unless keepInventory; the player's client shows the death screen on its next tick. */
    @Override public void m_6667_(net.minecraft.world.damagesource.DamageSource source) {
        super.m_6667_(source);
        if (died || !m_21224_()) return; died = true;
        // A fixed "<name> died" goes out whatever the showDeathMessages rule; Minecraft words it
        // from the combat tracker and honours that rule.
        f_8924_.m_6846_().m_240416_(Component.m_237113_(m_6302_() + " died"), false);
        if (!m_9236_().m_46469_().m_46207_(net.minecraft.world.level.GameRules.f_46133_)) for (int i = 0; i < m_150109_().m_6643_(); i++) if (!m_150109_().m_8020_(i).m_41619_()) m_7197_(m_150109_().m_8016_(i), true, false);
    }
    /** restoreFrom (on respawn): game mode and respawn point always; the inventory with keepInventory or keepEverything; health and food with keepEverything; Forge's PlayerPersisted data; then PlayerEvent.Clone. */
    public void m_9015_(ServerPlayer that, boolean keepEverything) {
        GameType mode = that.f_8941_.m_9290_(); f_8941_.m_143473_(mode);
        m_150110_().f_35937_ = m_150110_().f_35936_ = m_150110_().f_35934_ = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        respawnDimension = that.respawnDimension; respawnPosition = that.respawnPosition;
        if (keepEverything || m_9236_().m_46469_().m_46207_(net.minecraft.world.level.GameRules.f_46133_)) { for (int i = 0; i < m_150109_().m_6643_(); i++) m_150109_().m_6836_(i, that.m_150109_().m_8020_(i)); m_150109_().f_35977_ = that.m_150109_().f_35977_; }
        if (keepEverything) { m_21153_(that.m_21223_()); m_36324_().m_38705_(that.m_36324_().m_38702_()); }
        net.minecraft.nbt.CompoundTag old = that.getPersistentData(); if (old.m_128441_(PERSISTED_NBT_TAG)) getPersistentData().m_128365_(PERSISTED_NBT_TAG, old.m_128423_(PERSISTED_NBT_TAG).m_6426_());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(this, that, !keepEverything));
    }
    /** openMenu: a menu already open is closed first; the new one posts PlayerContainerEvent.Open. */
    @Override public java.util.OptionalInt m_5893_(net.minecraft.world.MenuProvider provider) {
        if (f_36096_ != f_36095_) m_6915_();
        java.util.OptionalInt id = super.m_5893_(provider);
        if (id.isPresent()) { host.Log.print("menu", m_6302_() + " opened " + f_36096_.getClass().getSimpleName()); MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerContainerEvent.Open(this, f_36096_)); }
        return id;
    }
    /** closeContainer: the open menu is removed, PlayerContainerEvent.Close is posted, and the inventory menu is open again. */
    @Override public void m_6915_() {
        if (f_36096_ != f_36095_) { f_36096_.m_6877_(this); host.Log.print("menu", m_6302_() + " closed " + f_36096_.getClass().getSimpleName()); }
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerContainerEvent.Close(this, f_36096_));
        f_36096_ = f_36095_;
    }
    @Override public void m_6021_(double x, double y, double z) { m_8999_(m_284548_(), x, y, z, m_146908_(), m_146909_()); }
    /**
     * The teleporter is ignored and the coordinates are kept, whereas Forge lets the teleporter
     * pick the arrival point.
     */
    @Override public Entity changeDimension(ServerLevel to, net.minecraftforge.common.util.ITeleporter teleporter) { m_8999_(to, m_20185_(), m_20186_(), m_20189_(), m_146908_(), m_146909_()); return this; }
}
