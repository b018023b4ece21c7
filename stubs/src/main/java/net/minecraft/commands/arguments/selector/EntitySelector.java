// Stand-in for Minecraft 1.20.1's net.minecraft.commands.arguments.selector.EntitySelector (not the real class): a player name or @s/@p/@a/@r, resolved against the server's player list.
package net.minecraft.commands.arguments.selector;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class EntitySelector {
    static final SimpleCommandExceptionType NO_PLAYERS = new SimpleCommandExceptionType(Component.m_237115_("argument.entity.notfound.player"));
    static final SimpleCommandExceptionType TOO_MANY = new SimpleCommandExceptionType(Component.m_237115_("argument.player.toomany"));
    private final String text;
    private final boolean single;

    public EntitySelector(String text, boolean single) { this.text = text; this.single = single; }

    /** findPlayers */
    public List<ServerPlayer> m_121166_(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> all = new ArrayList<>(source.m_81377_().m_6846_().m_11314_()), out = new ArrayList<>();
        switch (text) {
            case "@s" -> { if (source.m_81373_() instanceof ServerPlayer p) out.add(p); }
            case "@a" -> out.addAll(all);
            case "@r" -> { if (!all.isEmpty()) out.add(all.get(source.m_81372_().f_46441_.m_188503_(all.size()))); }
            case "@p" -> all.stream().filter(p -> p.m_9236_() == source.m_81372_()).min(Comparator.comparingDouble(p -> p.m_20182_().m_82557_(source.m_81371_()))).ifPresent(out::add);
            default -> { ServerPlayer p = source.m_81377_().m_6846_().m_11255_(text); if (p != null) out.add(p); }
        }
        if (single && out.size() > 1) throw TOO_MANY.create();
        return out;
    }
    /** findSinglePlayer */
    public ServerPlayer m_121163_(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> players = m_121166_(source);
        if (players.size() != 1) throw NO_PLAYERS.create();
        return players.get(0);
    }
    @Override public String toString() { return text; }
}
