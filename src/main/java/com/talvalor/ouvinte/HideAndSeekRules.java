/*
 * Decides a hide-and-seek round. It is FOUND when the player is visible at a distance under 18.
 * Otherwise it is ESCAPED after at least 240 search and 240 quiet ticks, or after 900 search
 * ticks.
 */
package com.talvalor.ouvinte;

public final class HideAndSeekRules {
	public static final int SEARCHING = 0;
	public static final int FOUND = 1;
	public static final int ESCAPED = 2;

	public static int outcome(int searchTicks, int quietTicks, boolean visible, double distance) {
		if (visible && distance < 18) return FOUND;
		if ((searchTicks >= 240 && quietTicks >= 240) || searchTicks >= 900) return ESCAPED;
		return SEARCHING;
	}

	private HideAndSeekRules() {}
}
