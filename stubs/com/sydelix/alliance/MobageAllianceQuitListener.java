/*
 * Stand-in for the alliance framework that loads this plug-in (the real one is not served here).
 */
package com.sydelix.alliance;

/** Registered by the game on MobageAlliance; told before the channel closes the game. */
public interface MobageAllianceQuitListener {

	void onQuit();
}
