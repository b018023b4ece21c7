// Stand-in for Minecraft 1.20.1's net.minecraft.commands.Commands (not the real class): the server's Brigadier dispatcher; the mod's commands run, vanilla ones are printed, not executed.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class Commands {
    /** Which server kinds a command is registered for. */
    public enum CommandSelection { ALL, DEDICATED, INTEGRATED }
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** literal */
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) { return LiteralArgumentBuilder.literal(name); }
    /** argument */
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) { return RequiredArgumentBuilder.argument(name, type); }
    /** getDispatcher */
    public CommandDispatcher<CommandSourceStack> m_82094_() { return dispatcher; }
    /** sendCommands: the command tree a player may use goes to that player's client. */
    public void m_82095_(ServerPlayer player) {
        long usable = dispatcher.getRoot().getChildren().stream().filter(n -> n.canUse(player.m_20203_())).count();
        host.Log.print("packet", "commands -> " + player.m_7755_().getString() + " (" + usable + " roots)");
    }

    /** performPrefixedCommand: a leading slash is dropped. */
    public int m_230957_(CommandSourceStack source, String command) {
        command = command.startsWith("/") ? command.substring(1) : command;
        return performCommand(dispatcher.parse(command.strip(), source), command.strip());
    }

    /** performCommand: a root the dispatcher lacks is a vanilla command, printed and not run (tellraw's text is shown as chat). */
    public int performCommand(ParseResults<CommandSourceStack> parse, String command) {
        CommandSourceStack source = parse.getContext().getSource();
        String root = command.split(" ", 2)[0];
        if (dispatcher.getRoot().getChild(root) == null) return Vanilla.run(source, command);
        try { return dispatcher.execute(parse); }
        catch (CommandSyntaxException e) { source.m_81352_(Component.m_237113_(e.getMessage())); return 0; }
        catch (RuntimeException e) {
            host.Log.print("error", "command '" + command + "' failed: " + e);
            source.m_81352_(Component.m_237115_("command.failed")); return 0;
        }
    }

    /** Vanilla commands are not rebuilt: each is printed as run; tellraw's text also reaches the chat, and /data on command storage is kept for real. */
    static final class Vanilla {
        static int run(CommandSourceStack source, String command) {
            host.Log.print("command", (source.m_81373_() == null ? "" : source.m_81368_() + ": ") + "/" + command);
            if (command.startsWith("tellraw ")) {
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{.*").matcher(command);
                if (m.find()) try { host.Log.print("chat", com.google.gson.JsonParser.parseString(m.group()).getAsJsonObject().get("text").getAsString()); } catch (RuntimeException ignored) {}
            }
            if (command.startsWith("data ")) try { return storage(source, command.split(" ")); } catch (RuntimeException | com.mojang.brigadier.exceptions.CommandSyntaxException e) { return 0; }
            return 0;
        }
        /** The storage forms of /data run for real on the server's command storage (dotted key paths): get, modify ... set value, merge, remove. */
        static int storage(CommandSourceStack source, String[] w) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
            if (w.length < 4 || !w[2].equals("storage")) return 0;
            var id = new net.minecraft.resources.ResourceLocation(w[3]); var store = source.m_81377_().m_129897_(); var root = store.m_78044_(id);
            if (w[1].equals("merge")) { root.m_128391_(net.minecraft.nbt.TagParser.m_129359_(String.join(" ", java.util.Arrays.copyOfRange(w, 4, w.length)))); store.m_78046_(id, root); return 1; }
            if (w.length < 5) return w[1].equals("get") ? 1 : 0;
            String[] path = w[4].split("\\."); var parent = root;
            for (int i = 0; i < path.length - 1; i++) { if (!parent.m_128425_(path[i], 10)) { if (!w[1].equals("modify")) return 0; parent.m_128365_(path[i], new net.minecraft.nbt.CompoundTag()); } parent = parent.m_128469_(path[i]); }
            String key = path[path.length - 1];
            switch (w[1]) {
                case "get": {
                    var tag = parent.m_128423_(key);
                    if (tag instanceof net.minecraft.nbt.NumericTag n) return (int) Math.floor(n.m_7061_() * (w.length > 5 ? Double.parseDouble(w[5]) : 1));
                    if (tag instanceof net.minecraft.nbt.CompoundTag c) return c.m_128440_();
                    if (tag instanceof java.util.List<?> l) return l.size();
                    return tag == null ? 0 : tag.m_7916_().length();
                }
                case "modify":
                    if (w.length < 8 || !w[5].equals("set") || !w[6].equals("value")) return 0;
                    parent.m_128365_(key, new net.minecraft.nbt.TagParser(new com.mojang.brigadier.StringReader(String.join(" ", java.util.Arrays.copyOfRange(w, 7, w.length)))).m_129371_());
                    store.m_78046_(id, root); return 1;
                case "remove": { boolean had = parent.m_128441_(key); parent.m_128473_(key); store.m_78046_(id, root); return had ? 1 : 0; }
                default: return 0;
            }
        }
    }
}
