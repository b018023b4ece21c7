// Stand-in for Minecraft 1.20.1's net.minecraft.commands.Commands (not the real class): the server's Brigadier dispatcher; the mod's commands run, and so do the few vanilla forms the mod issues.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class Commands {
    /** Which server kinds a command is registered for. */
    public enum CommandSelection { ALL, DEDICATED, INTEGRATED }
    /**
     * The real class registers every vanilla command on this dispatcher; here it starts empty and
     * unknown roots go to Vanilla.
     */
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** literal */
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) { return LiteralArgumentBuilder.literal(name); }
    /** argument */
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) { return RequiredArgumentBuilder.argument(name, type); }
    /** getDispatcher */
    public CommandDispatcher<CommandSourceStack> m_82094_() { return dispatcher; }
    /** sendCommands: the command tree a player may use goes to that player's client. */
    public void m_82095_(ServerPlayer player) {
        // The real method sends the command tree to the client; this stub only prints a count of
        // usable roots.
        long usable = dispatcher.getRoot().getChildren().stream().filter(n -> n.canUse(player.m_20203_())).count();
        host.Log.print("packet", "commands -> " + player.m_7755_().getString() + " (" + usable + " roots)");
    }

    /** performPrefixedCommand: a leading slash is dropped. */
    public int m_230957_(CommandSourceStack source, String command) {
        command = command.startsWith("/") ? command.substring(1) : command;
        return performCommand(dispatcher.parse(command.strip(), source), command.strip());
    }

    /** performCommand: a root the dispatcher lacks is a vanilla command, printed and run by Vanilla (tellraw's message is shown as chat). */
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

    /**
     * Vanilla commands, each printed as run. Only the forms the mod and its function files issue run for real: execute (in, positioned,
     * if|unless block/entity/data block, run), function, setblock, summon, give, effect give, data merge block, kill, advancement grant
     * only, and /data on command storage; tellraw's message (text, or translate with its with values) also reaches the chat. Others (playsound, particle, title, stopsound) are printed only.
     */
    static final class Vanilla {
        static int run(CommandSourceStack source, String command) {
            host.Log.print("command", (source.m_81373_() == null ? "" : source.m_81368_() + ": ") + "/" + command);
            if (command.startsWith("tellraw ")) {
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{.*").matcher(command);
                if (m.find()) try { host.Log.print("chat", Component.Serializer.m_130701_(m.group()).getString()); } catch (RuntimeException ignored) {}
            }
            // A parse error or other exception answers 0 with no failure message, where the real
            // commands report the error to the source.
            try { return exec(source, command.split(" ")); } catch (RuntimeException | CommandSyntaxException | java.io.IOException e) { return 0; }
        }
        /** One command's words; the result is what the command answers (a test's count, entities, blocks set, items given). */
        static int exec(CommandSourceStack s, String[] w) throws CommandSyntaxException, java.io.IOException {
            int n = 0;
            switch (w[0]) {
                case "execute": return execute(s, w, 1);
                case "data": return w[2].equals("block") ? merge(s, w) : storage(s, w);
                case "function": {
                    ResourceLocation id = new ResourceLocation(w[1]);
                    // Read from the classpath, not from loaded datapacks; lines run on the
                    // caller's source unchanged, where the real command suppresses their output
                    // and raises its permission to at least 2.
                    try (java.io.InputStream in = Commands.class.getResourceAsStream("/data/" + id.m_135827_() + "/functions/" + id.m_135815_() + ".mcfunction")) {
                        if (in == null) return 0;
                        for (String line : new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).split("\n"))
                            if (!(line = line.strip()).isEmpty() && !line.startsWith("#")) { s.m_81377_().m_129892_().m_230957_(s, line); n++; }
                    }
                    return n;
                }
                case "setblock": {
                    // Only a bare block id is read, as its default state; block states in brackets
                    // or NBT are not parsed.
                    BlockPos at = pos(s, w, 1); BlockState state = BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation(w[4])).m_49966_();
                    return !s.m_81372_().m_8055_(at).equals(state) && s.m_81372_().m_7731_(at, state, 2) ? 1 : 0;
                }
                case "summon": {
                    Vec3 at = w.length > 4 ? vec(s, w, 2) : s.m_81371_();
                    Entity e = BuiltInRegistries.f_256780_.m_7745_(new ResourceLocation(w[1])).m_20615_(s.m_81372_());
                    if (w.length > 5) e.m_20258_(e.m_20240_(new CompoundTag()).m_128391_(TagParser.m_129359_(rest(w, 5))));
                    e.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, e.m_146908_(), e.m_146909_());
                    // No finalizeSpawn is called, so a mob summoned without NBT lacks the random
                    // equipment and traits the real summon gives it.
                    return s.m_81372_().m_7967_(e) ? 1 : 0;
                }
                case "give": {
                    Item item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(w[2])); int count = w.length > 3 ? Integer.parseInt(w[3]) : 1;
                    // Answers the summed item count, not the real command's player count; items
                    // that do not fit are lost, not dropped.
                    for (Entity e : select(s, w[1])) if (item != null && e instanceof Player p) { p.m_150109_().m_150079_(new ItemStack(item, count)); n += count; }
                    return n;
                }
                case "effect": {
                    MobEffect effect = BuiltInRegistries.f_256974_.m_7745_(new ResourceLocation(w[3]));
                    // Seconds and amplifier have no defaults here, unlike the real command;
                    // leaving them out ends in a caught index error and an answer of 0.
                    for (Entity e : select(s, w[2])) if (effect != null && e instanceof LivingEntity l && l.m_7292_(new MobEffectInstance(effect, Integer.parseInt(w[4]) * 20, Integer.parseInt(w[5]), false, !(w.length > 6 && w[6].equals("true"))))) n++;
                    return n;
                }
                case "kill": for (Entity e : select(s, w[1])) { e.m_6074_(); n++; } return n;
                case "advancement": {
                    Advancement a = s.m_81377_().m_129889_().m_136041_(new ResourceLocation(w[4]));
                    // The subcommand and mode words are not read, so any form with an id at w[4]
                    // grants every criterion of that advancement.
                    for (Entity e : select(s, w[2])) if (a != null && e instanceof ServerPlayer p) for (String c : a.criteria()) if (p.m_8960_().m_135988_(a, c)) n = 1;
                    return n;
                }
                default: return 0;
            }
        }
        /** execute's subcommands from w[i]: a failed test answers 0; a test at the end answers its count; run answers its command's result. */
        static int execute(CommandSourceStack s, String[] w, int i) throws CommandSyntaxException, java.io.IOException {
            while (i < w.length) {
                switch (w[i]) {
                    case "run": return exec(s, java.util.Arrays.copyOfRange(w, i + 1, w.length));
                    case "in": s = s.m_81327_(s.m_81377_().m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(w[i + 1])))); i += 2; break;
                    case "positioned": s = s.m_81348_(vec(s, w, i + 1)); i += 4; break;
                    case "if": case "unless": {
                        boolean want = w[i].equals("if"); int n;
                        switch (w[i + 1]) {
                            case "block": n = BuiltInRegistries.f_256975_.m_7981_(s.m_81372_().m_8055_(pos(s, w, i + 2)).m_60734_()).equals(new ResourceLocation(w[i + 5])) ? 1 : 0; i += 6; break;
                            case "entity": n = select(s, w[i + 2]).size(); i += 3; break;
                            case "data": { BlockEntity be = s.m_81372_().m_7702_(pos(s, w, i + 3)); n = be != null && path(be.m_187482_(), w[i + 6]) != null ? 1 : 0; i += 7; break; }
                            default: return 0;
                        }
                        if (n > 0 != want) return 0;
                        if (i >= w.length) return want ? n : 1;
                        break;
                    }
                    default: return 0;
                }
            }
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
        /** Coordinates: ~ is relative to the source; a whole x or z names the block's centre. */
        static Vec3 vec(CommandSourceStack s, String[] w, int i) {
            Vec3 at = s.m_81371_(); double[] base = {at.f_82479_, at.f_82480_, at.f_82481_}, out = new double[3];
            for (int k = 0; k < 3; k++) { String t = w[i + k]; out[k] = t.startsWith("~") ? base[k] + (t.length() > 1 ? Double.parseDouble(t.substring(1)) : 0) : Double.parseDouble(t) + (k != 1 && !t.contains(".") ? .5 : 0); }
            return new Vec3(out[0], out[1], out[2]);
        }
        static BlockPos pos(CommandSourceStack s, String[] w, int i) { Vec3 v = vec(s, w, i); return new BlockPos((int) Math.floor(v.f_82479_), (int) Math.floor(v.f_82480_), (int) Math.floor(v.f_82481_)); }
        static String rest(String[] w, int i) { return String.join(" ", java.util.Arrays.copyOfRange(w, i, w.length)); }
        /** An NBT path of names and [index] steps, such as Book.id or Items[0]; null when nothing is there. */
        static Tag path(Tag tag, String path) {
            for (String step : path.split("\\.")) {
                int b = step.indexOf('[');
                String name = b < 0 ? step : step.substring(0, b);
                if (!name.isEmpty()) tag = tag instanceof CompoundTag c ? c.m_128423_(name) : null;
                if (b >= 0) { int index = Integer.parseInt(step.substring(b + 1, step.length() - 1)); tag = tag instanceof ListTag l && index < l.size() ? l.get(index) : null; }
            }
            return tag;
        }
        /** data merge block x y z {nbt}: the block entity loads its saved data merged with the tag; 0 when nothing changed. */
        static int merge(CommandSourceStack s, String[] w) throws CommandSyntaxException {
            BlockEntity be = s.m_81372_().m_7702_(pos(s, w, 3));
            if (be == null) return 0;
            CompoundTag old = be.m_187482_(), now = old.m_6426_().m_128391_(TagParser.m_129359_(rest(w, 6)));
            if (now.equals(old)) return 0;
            be.m_142466_(now); be.m_6596_(); return 1;
        }
        /** @s, @a or @e with type=, tag= (either may be negated with !) and distance=..N, N.., N..M; alive entities only, in the source's level when a distance is given. */
        static List<Entity> select(CommandSourceStack s, String selector) {
            Map<String, String> f = new HashMap<>();
            int b = selector.indexOf('[');
            // A repeated key keeps only its last value, so two tag= filters test just the second,
            // where the real selector requires both.
            if (b > 0) for (String kv : selector.substring(b + 1, selector.length() - 1).split(",")) if (kv.contains("=")) f.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
            String kind = b > 0 ? selector.substring(0, b) : selector;
            List<Entity> pool = new ArrayList<>();
            if (kind.equals("@s")) { if (s.m_81373_() != null) pool.add(s.m_81373_()); }
            else for (ServerLevel level : f.containsKey("distance") ? List.of(s.m_81372_()) : s.m_81377_().m_129785_())
                for (Entity e : level.allEntities()) if (kind.equals("@e") || kind.equals("@a") && e instanceof Player) pool.add(e);
            pool.removeIf(e -> !e.m_6084_() || !test(f.get("type"), v -> BuiltInRegistries.f_256780_.m_7981_(e.m_6095_()).equals(new ResourceLocation(v))) || !test(f.get("tag"), e.m_19880_()::contains));
            if (f.containsKey("distance")) {
                String[] r = f.get("distance").split("\\.\\.", -1);
                double min = r[0].isEmpty() ? 0 : Double.parseDouble(r[0]), max = r.length == 1 ? min : r[1].isEmpty() ? Double.MAX_VALUE : Double.parseDouble(r[1]);
                pool.removeIf(e -> e.m_9236_() != s.m_81372_() || Math.sqrt(e.m_20238_(s.m_81371_())) < min || Math.sqrt(e.m_20238_(s.m_81371_())) > max);
            }
            return pool;
        }
        static boolean test(String value, java.util.function.Predicate<String> holds) { return value == null || (value.startsWith("!") ? !holds.test(value.substring(1)) : holds.test(value)); }
    }
}
