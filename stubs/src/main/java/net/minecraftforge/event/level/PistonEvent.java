// Stand-in for Forge 47's net.minecraftforge.event.level.PistonEvent (not the real class): Pre is cancellable and stops the piston.
package net.minecraftforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Cancelable;

public abstract class PistonEvent extends BlockEvent {
    public enum PistonMoveType { EXTEND(true), RETRACT(false); public final boolean isExtend; PistonMoveType(boolean isExtend) { this.isExtend = isExtend; } }
    private final Direction direction; private final PistonMoveType moveType;
    public PistonEvent(Level level, BlockPos pos, Direction direction, PistonMoveType moveType) { super(level, pos, level.m_8055_(pos)); this.direction = direction; this.moveType = moveType; }
    public Direction getDirection() { return direction; }
    public BlockPos getFaceOffsetPos() { return getPos().m_121945_(direction); }
    public PistonMoveType getPistonMoveType() { return moveType; }
    @Cancelable public static class Pre extends PistonEvent { public Pre(Level level, BlockPos pos, Direction direction, PistonMoveType moveType) { super(level, pos, direction, moveType); } }
    public static class Post extends PistonEvent { public Post(Level level, BlockPos pos, Direction direction, PistonMoveType moveType) { super(level, pos, direction, moveType); } }
}
