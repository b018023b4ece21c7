/*
 * Links a player to the consumed dimension: their lane number times the rule spacing gives an x
 * offset, and the entry, resume, tick, read, hint and interact calls pass straight to the journey
 * code. It can build a lane's room blocks, tracks one bound monster by UUID and last position in
 * the player's persistent data, and on leaving picks a return spot, restores game mode and grants
 * escape rewards. Per-player state lives under named keys of that data compound, so spawn, monster
 * and removeMonster must use the same keys.
 */
package com.talvalor.ouvinte.expansion;

import com.talvalor.ouvinte.Content;
import com.talvalor.ouvinte.Director;
import com.talvalor.ouvinte.Text;
import com.talvalor.ouvinte.flesh.FleshJourney;
import com.talvalor.ouvinte.infection.Infection;
import com.talvalor.ouvinte.world.EchoWorld;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;

public final class RedWorld {
    /**
     * Key used by isRed and by every server lookup of the consumed world.
     */
    public static final ResourceKey<Level> DIMENSION = ResourceKey.m_135785_(Registries.f_256858_,
            new ResourceLocation("ouvinte", "consumed_world"));

    public static boolean isRed(Level level) {
        return level.m_46472_().equals(DIMENSION);
    }

    /**
     * A missing lane key reads as 0, giving x=0; lane 2 gives x=512.
     */
    public static int center(ServerPlayer player) {
        return Director.data(player).m_128451_("redLane") * RedRules.SPACING;
    }

    public static boolean enter(ServerPlayer player) {
        return FleshJourney.enter(player);
    }

    /**
     * Saved counter of the next lane to hand out; load raises anything below 1 to 1, so lane 0 is
     * never read back.
     */
    public static final class Lanes extends SavedData {
        int next = 1;
        public static Lanes load(CompoundTag tag) {
            Lanes out = new Lanes();
            out.next = Math.max(1, tag.m_128451_("next"));
            return out;
        }
        @Override public CompoundTag m_7176_(CompoundTag tag) { tag.m_128405_("next", next); return tag; }
    }
    /**
     * Seals go at each node, offset in x by the lane center and one block above the floor, with
     * node z used as is; the chunk is fetched before each write.
     */
    private static void prepare(ServerLevel level, int center) {
        for (int index = 0; index < RedRules.SEALS; index++) {
            int[] node = RedRules.NODES[index];
            BlockPos pos = new BlockPos(center + node[0], RedRules.FLOOR + 1, node[1]);
            level.m_46865_(pos);
            level.m_46597_(pos, ExpansionContent.SEAL.get().m_49966_());
        }
        // Reader, source, prison and exit form a cluster within a few blocks of the center, all
        // one block above the floor.
        level.m_46597_(new BlockPos(center, RedRules.FLOOR + 1, 0), ExpansionContent.READER.get().m_49966_());
        level.m_46597_(new BlockPos(center - 3, RedRules.FLOOR + 1, -3), ExpansionContent.SOURCE.get().m_49966_());
        level.m_46597_(new BlockPos(center + 3, RedRules.FLOOR + 1, -3), ExpansionContent.PRISON.get().m_49966_());
        level.m_46597_(new BlockPos(center, RedRules.FLOOR + 1, -5), ExpansionContent.EXIT.get().m_49966_());
        // one side room on each side of the center, each with its own exit and props
        for (int side : new int[] {-1, 1}) {
            // Side rooms sit 32 blocks either way in x from the center; every prop is an offset
            // from that room's exit block.
            BlockPos base = new BlockPos(center + side * 32, RedRules.FLOOR + 1, 0);
            level.m_46865_(base);
            level.m_46597_(base, ExpansionContent.EXIT.get().m_49966_());
            level.m_46597_(base.m_7918_(3, 0, 3), Blocks.f_50091_.m_49966_());
            level.m_46597_(base.m_7918_(3, 0, 4), Blocks.f_50094_.m_49966_());
            level.m_46597_(base.m_7918_(-3, 0, 3), Content.SPEAKER.get().m_49966_());
            level.m_46597_(base.m_7918_(-3, 1, -3), Blocks.f_50310_.m_49966_());
            level.m_46597_(base.m_7918_(-3, 0, -3), Blocks.f_50745_.m_49966_());
        }
    }

    public static void resume(ServerPlayer player) {
        FleshJourney.resume(player);
    }

    public static void tick(ServerPlayer player) {
        FleshJourney.tick(player);
    }

    /**
     * Out-of-range ids are clamped to 0..4 rather than failing, so id 9 returns the last node.
     */
    public static BlockPos nodePosition(ServerPlayer player, int id) {
        int[] node = RedRules.NODES[Math.max(0, Math.min(RedRules.SEALS - 1, id))];
        return new BlockPos(center(player) + node[0], RedRules.FLOOR + 1, node[1]);
    }

    public static void read(ServerPlayer player) {
        FleshJourney.read(player);
    }

    public static void hint(ServerPlayer player, boolean rescue) {
        FleshJourney.read(player);
    }

    public static void interact(ServerPlayer player, BlockPos pos, int node) {
        FleshJourney.interact(player, pos, node);
    }

    public static RedEntity monster(ServerPlayer player) {
        CompoundTag data = Director.data(player);
        // Returns null when no monster is recorded, the dimension is not loaded, or the stored
        // entity is gone or no longer alive.
        if (!data.m_128403_("redMonster")) return null;
        ServerLevel red = player.f_8924_.m_129880_(DIMENSION);
        if (red == null) return null;
        // Loads the chunk at the last saved position so the UUID lookup can find an entity that
        // would otherwise be unloaded.
        if (data.m_128441_("redMonsterPos")) red.m_46865_(BlockPos.m_122022_(data.m_128454_("redMonsterPos")));
        Entity entity = red.m_8791_(data.m_128342_("redMonster"));
        return entity instanceof RedEntity redEntity && redEntity.m_6084_() ? redEntity : null;
    }

    private static void spawn(ServerPlayer player) {
        RedEntity entity = ExpansionContent.RED.get().m_20615_(player.m_284548_());
        if (entity == null) return;
        // The monster starts 32.5 blocks from z=0 on the side opposite the player: a player at
        // z=10 puts it at z=-32.5.
        int cx = center(player); double z = player.m_20189_() > 0.0 ? -32.5 : 32.5;
        player.m_284548_().m_46865_(new BlockPos(cx, RedRules.FLOOR + 1, (int) z));
        entity.m_7678_(cx + .5, RedRules.FLOOR + 1, z, 0, 0);
        entity.bind(player);
        entity.stun(40);
        // UUID and position are stored only if the level accepted the entity, so monster never
        // looks up a rejected spawn.
        if (player.m_284548_().m_7967_(entity)) {
            CompoundTag data = Director.data(player);
            data.m_128362_("redMonster", entity.m_20148_());
            data.m_128356_("redMonsterPos", entity.m_20183_().m_121878_());
        }
    }

    /**
     * Both keys are cleared even when no entity is found, so a stale UUID cannot linger.
     */
    public static void removeMonster(ServerPlayer player) {
        RedEntity entity = monster(player);
        if (entity != null) entity.m_146870_();
        Director.data(player).m_128473_("redMonster");
        Director.data(player).m_128473_("redMonsterPos");
    }

    public static boolean leave(ServerPlayer player, boolean rescued) {
        CompoundTag data = Director.data(player);
        // Acts only when the player is flagged trapped or stands in the consumed dimension;
        // otherwise nothing changes and false is returned.
        if (!data.m_128471_("redTrapped") && !isRed(player.m_9236_())) return false;
        removeMonster(player);
        CompoundTag home = data.m_128469_("redReturn");
        ServerLevel target = player.f_8924_.m_129783_();
        // Falls back to the overworld when the stored dimension is missing, unparsable, not
        // loaded, or is the consumed world itself.
        var key = ResourceLocation.m_135820_(home.m_128461_("dimension"));
        if (key != null) {
            ServerLevel stored = player.f_8924_.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, key));
            if (stored != null && !isRed(stored)) target = stored;
        }
        // Missing coordinates default to the target's shared spawn, centred on the block in x and
        // z.
        double x = home.m_128441_("x") ? home.m_128459_("x") : target.m_220360_().m_123341_()+.5;
        double z = home.m_128441_("z") ? home.m_128459_("z") : target.m_220360_().m_123343_()+.5;
        int y = home.m_128441_("y") ? (int) Math.floor(home.m_128459_("y")) : target.m_220360_().m_123342_();
        target.m_46865_(BlockPos.m_274561_(x,y,z));
        BlockPos safe = null;
        // Scans up to 32 blocks upward for two air blocks above a block that passes the state
        // test; failing that, the heightmap surface at x,z is used.
        for (int add = 0; add < 32; add++) { BlockPos open = BlockPos.m_274561_(x, y + add, z);
            if (target.m_8055_(open).m_60795_() && target.m_8055_(open.m_7494_()).m_60795_()
                && target.m_8055_(open.m_7495_()).m_60804_(target, open.m_7495_())) { safe = open; break; } }
        if (safe == null) safe = target.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.m_274561_(x,0,z));
        // Dismounts and clears fall distance before the transfer, and drops the trapped flag so
        // later calls no longer see the player as trapped.
        player.m_8127_(); player.f_19789_ = 0;
        data.m_128379_("redTrapped", false);
    EchoWorld.transfer(player, target, safe.m_123341_() + .5, safe.m_123342_(),
        safe.m_123343_() + .5, home.m_128457_("yaw"), 0);
        // Restores the saved game mode by numeric id; a missing key reads as 0, survival.
        player.m_143403_(GameType.m_46393_(data.m_128451_("redMode")));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 100, 3, false, false));
        // Grace lasts 2400 ticks, two minutes at 20 ticks per second; the door cooldown value is
        // multiplied by 20 to turn seconds into ticks.
        data.m_128356_("graceUntil", target.m_46467_() + 2400);
        data.m_128356_("nextRedDoor", target.m_46467_() + ExpansionConfig.DOOR_COOLDOWN.get() * 20L);
        // Rescues skip rewards and the infection step; an own escape gives 6 shards for choice 1,
        // else 4, dropped if the inventory cannot take them.
        if (!rescued) {
            data.m_128405_("redEscapes", data.m_128451_("redEscapes") + 1);
            ItemStack reward = new ItemStack(Content.SHARD.get(), data.m_128451_("redChoice") == 1 ? 6 : 4);
            if (!player.m_150109_().m_36054_(reward)) player.m_36176_(reward, false);
            // Headphones are given only on the first own escape, when the count has just become 1.
            if (data.m_128451_("redEscapes") == 1) {
                ItemStack headphones = new ItemStack(ExpansionContent.HEADPHONES.get());
                if (!player.m_150109_().m_36054_(headphones)) player.m_36176_(headphones, false);
            }
        }
        if (!rescued) Infection.afterEscape(player);
        // The message key follows the ending: rescued, ending_destroy for choice 1, otherwise
        // ending_free.
        tell(player, rescued ? "rescued" : data.m_128451_("redChoice") == 1 ? "ending_destroy" : "ending_free");
        return true;
    }

    public static void tell(ServerPlayer player, String path) {
        player.m_213846_(Text.tr(player, "red.ouvinte." + path));
    }

    private RedWorld() {}

    /**
     * Lanes are zero-based in data and shown one-based, so lane 0 reads "1".
     */
    private static String laneLabel(int lane) {
        return Integer.toString(lane + 1);
    }
}
