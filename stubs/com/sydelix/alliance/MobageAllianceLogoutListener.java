/*
 * Stand-in for the alliance framework that loads this plug-in (the real one is not served here).
 */
package com.sydelix.alliance;

import java.util.Map;

/** Registered by the game on MobageAlliance; told when the channel logs the user out. */
public interface MobageAllianceLogoutListener {

	void onLogout(boolean success, Map<String, String> data);
}
