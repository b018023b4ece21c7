// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.screens.DeathScreen (not the real class): what the client shows when its player dies; its button respawns the player.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class DeathScreen extends Screen {
    /** The cause is not drawn here (the death message reached the chat). */
    public DeathScreen(Component causeOfDeath, boolean hardcore) { super(Component.m_237113_("You Died!")); }
    /** The respawn button asks the server for a respawn; the client then mirrors the new player and the screen closes. */
    @Override protected void m_7856_() { m_142416_(Button.m_253074_(Component.m_237113_("Respawn"), b -> { f_96541_.f_91074_.respawn(); f_96541_.m_91152_(null); }).m_252987_(f_96543_ / 2 - 100, f_96544_ / 4 + 72, 200, 20).m_253136_()); }
}
