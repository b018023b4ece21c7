// Stand-in for Minecraft 1.20.1's net.minecraft.gametest.framework.GameTestHelper (not the real class): a test's level, its origin and its outcome.
package net.minecraft.gametest.framework;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public class GameTestHelper {
    private final ServerLevel level; private final BlockPos origin; private boolean succeeded;
    public GameTestHelper(ServerLevel level, BlockPos origin) { this.level = level; this.origin = origin; }
    /** getLevel */
    public ServerLevel m_177100_() { return level; }
    /** absolutePos: a position relative to the test's origin. */
    public BlockPos m_177449_(BlockPos relative) { return new BlockPos(origin.m_123341_() + relative.m_123341_(), origin.m_123342_() + relative.m_123342_(), origin.m_123343_() + relative.m_123343_()); }
    /** assertTrue */
    public void m_246336_(boolean condition, String message) { if (!condition) throw new GameTestAssertException(message); }
    /** succeed */
    public void m_177412_() { succeeded = true; }
    public boolean succeeded() { return succeeded; }
}
