/*
 * Stand-in for the alliance framework that loads this plug-in (the real one is not served here).
 */
package com.sydelix.alliance;

import android.app.Activity;

/** Role events (JSON) that the game reports to the channel. */
public interface IMobageAllianceData {

	void setExtData(Activity activity, String params);
}
