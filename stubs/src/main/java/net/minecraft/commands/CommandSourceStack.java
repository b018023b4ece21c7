// Stand-in for Minecraft 1.20.1's net.minecraft.commands.CommandSourceStack (not the real class): only the members the mod calls.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private static final SimpleCommandExceptionType NOT_PLAYER = new SimpleCommandExceptionType(Component.m_237115_("permissions.requires.player"));
    private static final SimpleCommandExceptionType NOT_ENTITY = new SimpleCommandExceptionType(Component.m_237115_("permissions.requires.entity"));
    private final CommandSource source;
    private final Vec3 worldPosition;
    private final Vec2 rotation;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    private final Entity entity;
    private final boolean silent;

    public CommandSourceStack(CommandSource source, Vec3 worldPosition, Vec2 rotation, ServerLevel level, int permissionLevel, String textName, Component displayName, MinecraftServer server, Entity entity) {
        this(source, worldPosition, rotation, level, permissionLevel, textName, displayName, server, entity, false);
    }
    protected CommandSourceStack(CommandSource source, Vec3 worldPosition, Vec2 rotation, ServerLevel level, int permissionLevel, String textName, Component displayName, MinecraftServer server, Entity entity, boolean silent) {
        this.source = source; this.worldPosition = worldPosition; this.rotation = rotation; this.level = level; this.permissionLevel = permissionLevel;
        this.textName = textName; this.displayName = displayName; this.server = server; this.entity = entity; this.silent = silent;
    }
    private CommandSourceStack with(Vec3 pos, Vec2 rot, ServerLevel lvl, int perm, Entity e, String name, Component display, boolean quiet) {
        return new CommandSourceStack(source, pos, rot, lvl, perm, name, display, server, e, quiet);
    }

    /** withEntity */
    public CommandSourceStack m_81329_(Entity entity) { return this.entity == entity ? this : with(worldPosition, rotation, level, permissionLevel, entity, entity.m_7755_().getString(), entity.m_7755_(), silent); }
    /** withPosition */
    public CommandSourceStack m_81348_(Vec3 position) { return with(position, rotation, level, permissionLevel, entity, textName, displayName, silent); }
    /** withRotation */
    public CommandSourceStack m_81346_(Vec2 rotation) { return with(worldPosition, rotation, level, permissionLevel, entity, textName, displayName, silent); }
    /** withLevel */
    public CommandSourceStack m_81327_(ServerLevel level) { return this.level == level ? this : with(worldPosition, rotation, level, permissionLevel, entity, textName, displayName, silent); }
    /** withPermission */
    public CommandSourceStack m_81325_(int permission) { return permission == permissionLevel ? this : with(worldPosition, rotation, level, permission, entity, textName, displayName, silent); }
    /** withSuppressedOutput */
    public CommandSourceStack m_81324_() { return silent ? this : with(worldPosition, rotation, level, permissionLevel, entity, textName, displayName, true); }

    /** hasPermission */
    public boolean m_6761_(int level) { return permissionLevel >= level; }
    /** getPosition */
    public Vec3 m_81371_() { return worldPosition; }
    /** getRotation */
    public Vec2 m_81376_() { return rotation; }
    /** getLevel */
    public ServerLevel m_81372_() { return level; }
    /** getEntity */
    public Entity m_81373_() { return entity; }
    /** getEntityOrException */
    public Entity m_81374_() throws CommandSyntaxException { if (entity == null) throw NOT_ENTITY.create(); return entity; }
    /** getPlayerOrException */
    public ServerPlayer m_81375_() throws CommandSyntaxException { if (entity instanceof ServerPlayer player) return player; throw NOT_PLAYER.create(); }
    /** getPlayer */
    public ServerPlayer m_230896_() { return entity instanceof ServerPlayer player ? player : null; }
    /** getServer */
    public MinecraftServer m_81377_() { return server; }
    /** getTextName */
    public String m_81368_() { return textName; }
    /** getDisplayName */
    public Component m_81357_() { return displayName; }
    public boolean isSilent() { return silent; }

    /** sendSuccess: shown to the source unless its output is suppressed. */
    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        // allowLogging is ignored here; the real class also broadcasts the message to operators
        // when it is true and the source informs admins.
        if (!silent && source.m_6999_()) source.m_213846_(message.get());
    }
    /** sendFailure */
    public void m_81352_(Component message) {
        if (!silent && source.m_7028_()) source.m_213846_(Component.m_237119_().m_7220_(message).m_130940_(net.minecraft.ChatFormatting.RED));
    }
    /** sendSystemMessage */
    public void m_243053_(Component message) { if (!silent) source.m_213846_(message); }
}
