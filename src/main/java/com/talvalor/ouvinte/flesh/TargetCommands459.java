/*
 * Grafts a trailing jogadores entity-selector argument under every executable node of each root
 * command named ouvinte or ouvinte_*, plus an em <jogadores> literal that forks back into the
 * whole command, so one command runs once per selected player with a source built by asPlayer. The
 * listeners added by register redo this when commands are registered, at server start, and at the
 * end of any tick where the live dispatcher is not the one last finished; in that tick case they
 * then resend command trees to online players. The identity set added records grafted nodes so
 * later passes skip them; it is cleared when the dispatcher changes or the server stops.
 */
package com.talvalor.ouvinte.flesh;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec2;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

// Adds a trailing "jogadores" target argument to every ouvinte command, plus an "em <jogadores>" redirect,
// so the command runs as each selected player. Reapplied whenever the server's dispatcher changes.
public final class TargetCommands459 {
    /**
     * Guards register so the listeners attach only once.
     */
    private static boolean registered;
    /**
     * active is the dispatcher the added set belongs to; completed is the one last extended by
     * finish, compared each tick to spot a replaced dispatcher.
     */
    private static CommandDispatcher<CommandSourceStack> active, completed;
    private static final Set<CommandNode<CommandSourceStack>> added = Collections.newSetFromMap(new IdentityHashMap<>());
    public static void register() {
        if (registered) return; registered = true; IEventBus e = MinecraftForge.EVENT_BUS;
        e.addListener(EventPriority.LOWEST, false, RegisterCommandsEvent.class, v -> extendAll(v.getDispatcher()));
        e.addListener(EventPriority.LOWEST, false, ServerStartingEvent.class, v -> finish(v.getServer(), false));
        e.addListener(EventPriority.LOWEST, false, TickEvent.ServerTickEvent.class, v -> {
            // Only the END phase is checked, and only a dispatcher that is a different object from
            // completed triggers a rebuild with resend.
            if (v.phase == TickEvent.Phase.END && v.getServer().m_129892_().m_82094_() != completed) finish(v.getServer(), true);
        });
        // Resetting all three lets a later server in the same process start from empty state.
        e.addListener(EventPriority.LOWEST, false, ServerStoppedEvent.class, v -> { completed = null; active = null; added.clear(); });
    }
    private static boolean allowed(CommandSourceStack s) {
        // Passes when the m_6761_(2) check succeeds or CommandAccess442.owner accepts the source.
        if (!s.m_6761_(2) && !CommandAccess442.owner(s)) return false;
        return true;
    }
    static CommandSourceStack asPlayer(CommandSourceStack source, ServerPlayer player) {
        // The source is raised with m_81325_(2) only when it fails the m_6761_(2) check but is an
        // owner; otherwise it is used unchanged.
        CommandSourceStack elevated = source.m_6761_(2) || !CommandAccess442.owner(source)
            ? source : source.m_81325_(2);
        // Each chained call feeds in a value taken from the player, so the returned source
        // reflects that player rather than the caller.
        return elevated.m_81329_(player).m_81327_(player.m_284548_())
            .m_81348_(player.m_20182_())
            .m_81346_(new Vec2(player.m_146909_(), player.m_146908_()));
    }
    private static int run(CommandContext<CommandSourceStack> c, CommandNode<CommandSourceStack> node,
            List<CommandNode<CommandSourceStack>> nodes) throws CommandSyntaxException {
        var source = c.getSource();
        // Failing the caller check or any node's requirement along the path is reported as an
        // unknown command, the same error as a command the source cannot see.
        if (!allowed(source) || nodes.stream().anyMatch(n -> !n.canUse(source))) {
            throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().create();
        }
        int total = 0;
        // Selected players are copied to a fixed list; each runs the original node's command with
        // a copied context and the results are summed, e.g. three players each returning 1 give 3.
        for (var player : List.copyOf(EntityArgument.m_91477_(c, "jogadores"))) {
            try { total += node.getCommand().run(c.copyFor(asPlayer(source, player))); }
            catch (CommandSyntaxException e) {
                source.m_81352_(Component.m_237113_(e.getRawMessage().getString()));
            }
        }
        return total;
    }
    private static void extend(CommandNode<CommandSourceStack> node, List<CommandNode<CommandSourceStack>> nodes,
            Set<CommandNode<CommandSourceStack>> seen) {
        // Skipping grafted nodes and nodes already seen in this pass stops cycles and keeps a
        // grafted argument from getting its own argument.
        if (added.contains(node) || !seen.add(node)) return;
        var chain = new ArrayList<>(nodes); chain.add(node);
        // Children are walked over a copy, because this recursion adds children to the nodes it
        // visits.
        for (var child : List.copyOf(node.getChildren())) extend(child, chain, seen);
        // Only executable nodes with no jogadores child get one, so rerunning on the same
        // dispatcher adds nothing twice.
        if (node.getCommand() == null || node.getChild("jogadores") != null) return;
        ArgumentCommandNode<CommandSourceStack, EntitySelector> target = RequiredArgumentBuilder
            .<CommandSourceStack, EntitySelector>argument("jogadores", EntityArgument.m_91470_())
            .requires(TargetCommands459::allowed)
            .executes(c -> run(c, node, chain)).build();
        added.add(target); node.addChild(target);
    }
    private static void extendAll(CommandDispatcher<CommandSourceStack> dispatcher) {
        // A new dispatcher object makes the nodes recorded for the old one meaningless.
        if (active != dispatcher) { active = dispatcher; added.clear(); }
        for (var child : List.copyOf(dispatcher.getRoot().getChildren())) {
            if (!child.getName().equals("ouvinte") && !child.getName().startsWith("ouvinte_")) continue;
            extend(child, List.of(), Collections.newSetFromMap(new IdentityHashMap<>()));
            // An existing em child is kept rather than replaced.
            if (child.getChild("em") != null) continue;
            LiteralCommandNode<CommandSourceStack> em = LiteralArgumentBuilder.<CommandSourceStack>literal("em")
                .requires(s -> allowed(s) && child.canUse(s))
                .then(RequiredArgumentBuilder.<CommandSourceStack, EntitySelector>argument("jogadores", EntityArgument.m_91470_()).fork(child, c -> {
                    List<CommandSourceStack> out = new ArrayList<>();
                    for (var player : EntityArgument.m_91477_(c, "jogadores")) {
                        out.add(asPlayer(c.getSource(), player));
                    }
                    return out;
                })).build();
            added.add(em); child.addChild(em);
        }
    }
    private static void finish(MinecraftServer server, boolean resend) {
        var dispatcher = server.m_129892_().m_82094_();
        // completed is set only after extending, so the tick check treats this dispatcher as done.
        extendAll(dispatcher); completed = dispatcher;
        if (resend) for (var player : server.m_6846_().m_11314_())
            server.m_129892_().m_82095_(player);
    }
}
