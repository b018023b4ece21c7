// Stand-in for Forge 47's net.minecraftforge.network.PacketDistributor (not the real class): names which players' clients get a message.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.server.ServerLifecycleHooks;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(p -> List.of(p), NetworkDirection.PLAY_TO_CLIENT);
    public static final PacketDistributor<ResourceKey<Level>> DIMENSION = new PacketDistributor<>(d -> { List<ServerPlayer> out = new ArrayList<>(); for (ServerPlayer p : all()) if (p.m_9236_().m_46472_().equals(d)) out.add(p); return out; }, NetworkDirection.PLAY_TO_CLIENT);
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>(v -> all(), NetworkDirection.PLAY_TO_CLIENT);
    /**
     * Forge's SERVER sends over the client's connection to the server. Here it names no players
     * and carries only the server-bound direction.
     */
    public static final PacketDistributor<Void> SERVER = new PacketDistributor<>(v -> List.of(), NetworkDirection.PLAY_TO_SERVER);
    /** Tracking is not modelled: every player in the entity's level counts as tracking it. */
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>(e -> tracking(e, false), NetworkDirection.PLAY_TO_CLIENT);
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(e -> tracking(e, true), NetworkDirection.PLAY_TO_CLIENT);

    private final Function<T, List<ServerPlayer>> targets; private final NetworkDirection direction;
    public PacketDistributor(Function<T, List<ServerPlayer>> targets, NetworkDirection direction) { this.targets = targets; this.direction = direction; }
    public PacketTarget with(Supplier<T> input) { return new PacketTarget(() -> targets.apply(input.get()), direction); }
    public PacketTarget noArg() { return new PacketTarget(() -> targets.apply(null), direction); }

    private static List<ServerPlayer> all() { MinecraftServer s = ServerLifecycleHooks.getCurrentServer(); return s == null ? List.of() : new ArrayList<>(s.m_6846_().m_11314_()); }
    private static List<ServerPlayer> tracking(Entity e, boolean self) {
        List<ServerPlayer> out = new ArrayList<>();
        if (e.m_9236_() instanceof ServerLevel level) for (ServerPlayer p : level.m_6907_()) if (p != e) out.add(p);
        if (self && e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    /**
     * Forge's PacketTarget carries a consumer that sends the packet. This one yields a list of
     * players, rebuilt from its supplier on each players() call.
     */
    public static class PacketTarget {
        private final Supplier<List<ServerPlayer>> players; private final NetworkDirection direction;
        public PacketTarget(Supplier<List<ServerPlayer>> players, NetworkDirection direction) { this.players = players; this.direction = direction; }
        public List<ServerPlayer> players() { return players.get(); }
        public NetworkDirection getDirection() { return direction; }
    }
}
