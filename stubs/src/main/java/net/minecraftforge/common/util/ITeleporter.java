// Stand-in for Forge 47's net.minecraftforge.common.util.ITeleporter (not the real interface): the type of Entity.changeDimension's second parameter.
package net.minecraftforge.common.util;

public interface ITeleporter {}
