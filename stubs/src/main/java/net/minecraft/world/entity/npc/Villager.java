// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.npc.Villager (not the real class): a plain villager, no trading or vanilla AI.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Villager extends AgeableMob {
    public Villager(EntityType<? extends Villager> type, Level level) { super(type, level); }
}
