/*
 * Stand-in for the alliance framework that loads this plug-in (the real one is not served here).
 */
package com.sydelix.alliance;

import java.util.Map;

public interface MobageAllianceLoginCompleteListener {

	void onLoginComplete(boolean success, Map<String, String> data);
}
