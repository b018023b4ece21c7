// Stand-in for Minecraft 1.20.1's net.minecraft.commands.arguments.EntityArgument (not the real class): the player arguments the mod uses.
package net.minecraft.commands.arguments;

import java.util.Collection;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<EntitySelector> {
    private static final SimpleCommandExceptionType NO_PLAYERS = new SimpleCommandExceptionType(Component.m_237115_("argument.entity.notfound.player"));
    private static final SimpleCommandExceptionType INVALID = new SimpleCommandExceptionType(Component.m_237115_("argument.entity.invalid"));
    private final boolean single;
    private EntityArgument(boolean single) { this.single = single; }

    /** player */
    public static EntityArgument m_91466_() { return new EntityArgument(true); }
    /** players */
    public static EntityArgument m_91470_() { return new EntityArgument(false); }
    /** getPlayer */
    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).m_121163_(context.getSource());
    }
    /** getPlayers: at least one */
    public static Collection<ServerPlayer> m_91477_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        Collection<ServerPlayer> players = context.getArgument(name, EntitySelector.class).m_121166_(context.getSource());
        if (players.isEmpty()) throw NO_PLAYERS.create();
        return players;
    }
    @Override public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor(); String text = reader.readUnquotedString();
        boolean selector = text.startsWith("@");
        if (text.isEmpty() || selector && !text.matches("@[spar]") || single && text.equals("@a")) { reader.setCursor(start); throw INVALID.createWithContext(reader); }
        return new EntitySelector(text, single);
    }
}
