/*
 * Holds the infection record of a level as saved data stored under one key. It covers status
 * flags, outbreak and boss ids, origin and boss positions, veins, a sealed bitmask, counters,
 * block edits with their before and after states, the spread frontier and the set of informed
 * players. load rebuilds the record from NBT and m_7176_ writes the same keys back. On both paths
 * colony data is delegated to UnboundedInfection and retired data to ContainmentProgression.
 */
package com.talvalor.ouvinte.infection;

import com.talvalor.ouvinte.flesh.ContainmentProgression;
import com.talvalor.ouvinte.flesh.UnboundedInfection;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;

public final class InfectionState extends SavedData {
    /**
     * original is written as "before" and placed as "after". Each Edit is keyed in edits by a
     * packed long position.
     */
    public record Edit(BlockState original, BlockState placed) {}
    public boolean active, cleaning, paused, bossBorn, won; public UUID outbreak, boss;
    public BlockPos origin = BlockPos.f_121853_;
    public BlockPos bossPosition = BlockPos.f_121853_;
    public final List<BlockPos> veins = new ArrayList<>();
    /**
     * bossHealth starts at -1, and load restores -1 when the tag has no bossHealth entry.
     */
    public int sealed, age, spreadCursor, stage = -1, cleanupCursor, recoverySeconds; public float bossHealth = -1;
    /**
     * Insertion order is kept, so edits are written in the order they were added and load
     * re-inserts them in that same order.
     */
    public final LinkedHashMap<Long, Edit> edits = new LinkedHashMap<>();
    /**
     * Declared as a List but backed by UnboundedInfection.Frontier. It holds packed positions, and
     * load keeps only those that also appear in edits.
     */
    public final List<Long> frontier = new UnboundedInfection.Frontier();
    public final Set<UUID> informed = new HashSet<>();
    /**
     * Tests one bit of the mask. Example: sealed = 5 (binary 101) reports indexes 0 and 2. load
     * keeps only the low 15 bits, so index 15 and above read false after a reload.
     */
    public boolean sealed(int index) { return (sealed & 1 << index) != 0; }
    public int sealedCount() { return ContainmentProgression.sealedCount(this); }
    public boolean allSealed() { return ContainmentProgression.allSealed(this); }

    public static InfectionState get(ServerLevel level) {
        // The load lambda captures level because decoding block states needs that level's block
        // registry lookup. InfectionState::new supplies an empty record when none is stored.
        return level.m_8895_().m_164861_(tag -> load(level, tag), InfectionState::new, "ouvinte_infection");
    }
    public static InfectionState load(ServerLevel level, CompoundTag tag) {
        InfectionState state = new InfectionState(); state.active = tag.m_128471_("active"); state.cleaning = tag.m_128471_("cleaning"); state.paused = tag.m_128471_("paused"); state.bossBorn = tag.m_128471_("bossBorn"); state.won = tag.m_128471_("won");
        if (tag.m_128403_("outbreak")) state.outbreak = tag.m_128342_("outbreak"); if (tag.m_128403_("boss")) state.boss = tag.m_128342_("boss");
        state.origin = BlockPos.m_122022_(tag.m_128454_("origin")); state.bossPosition = BlockPos.m_122022_(tag.m_128454_("bossPosition"));
        // A negative stored age becomes 0, and any sealed bits above the lowest 15 are discarded.
        state.sealed = tag.m_128451_("sealed") & 0x7FFF; state.age = Math.max(0, tag.m_128451_("age")); state.stage = tag.m_128451_("stage"); state.bossHealth = tag.m_128441_("bossHealth") ? tag.m_128457_("bossHealth") : -1;
        // At most 15 veins are restored, and any later entries in the saved array are ignored.
        for (long pos : tag.m_128467_("veins")) if (state.veins.size() < 15) state.veins.add(BlockPos.m_122022_(pos));
        // Edits are keyed by the "pos" long. A repeated position overwrites the earlier state pair
        // but keeps its first insertion slot.
        HolderLookup<Block> blocks = level.m_246945_(Registries.f_256747_); for (Tag raw : tag.m_128437_("edits", 10)) { CompoundTag edit = (CompoundTag) raw; long key = edit.m_128454_("pos"); state.edits.put(key, new Edit(NbtUtils.m_247651_(blocks, edit.m_128469_("before")), NbtUtils.m_247651_(blocks, edit.m_128469_("after")))); }
        // Frontier entries without a matching edit are dropped.
        for (long key : tag.m_128467_("frontier")) if (state.edits.containsKey(key)) state.frontier.add(key);
        // Entries without an id are skipped, and a repeated id is stored only once.
        for (Tag raw : tag.m_128437_("informed", 10)) { CompoundTag person = (CompoundTag) raw; if (person.m_128403_("id")) state.informed.add(person.m_128342_("id")); }
        UnboundedInfection.loadColonies(state, tag); ContainmentProgression.loadRetired(state, tag); return state;
    }
    @Override public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128379_("active", active); tag.m_128379_("cleaning", cleaning); tag.m_128379_("paused", paused); tag.m_128379_("bossBorn", bossBorn); tag.m_128379_("won", won);
        if (outbreak != null) tag.m_128362_("outbreak", outbreak); if (boss != null) tag.m_128362_("boss", boss);
        tag.m_128356_("origin", origin.m_121878_()); tag.m_128356_("bossPosition", bossPosition.m_121878_());
        // bossHealth is always written, so a value of -1 is saved and read back unchanged.
        tag.m_128405_("sealed", sealed); tag.m_128405_("age", age); tag.m_128405_("stage", stage); tag.m_128350_("bossHealth", bossHealth);
        tag.m_128388_("veins", veins.stream().mapToLong(BlockPos::m_121878_).toArray());
        tag.m_128388_("frontier", frontier.stream().mapToLong(Long::longValue).toArray());
        ListTag list = new ListTag();
        // Each edit becomes a compound with pos, before and after, the same shape that load reads
        // back as list type 10, the NBT compound id.
        edits.forEach((key, edit) -> { CompoundTag entry = new CompoundTag(); entry.m_128356_("pos", key); entry.m_128365_("before", NbtUtils.m_129202_(edit.original())); entry.m_128365_("after", NbtUtils.m_129202_(edit.placed())); list.add(entry); });
        tag.m_128365_("edits", list);
        ListTag people = new ListTag(); for (UUID id : informed) { CompoundTag person = new CompoundTag(); person.m_128362_("id", id); people.add(person); }
        tag.m_128365_("informed", people); UnboundedInfection.saveColonies(this, tag); ContainmentProgression.saveRetired(this, tag); return tag;
    }
}
