/*
 * Stand-in for the alliance framework that loads this plug-in (the real one is not served here).
 */
package com.sydelix.alliance;

import android.app.Activity;

/** Login and logout through the channel. */
public interface IMobageAllianceInitial {

	void initial(Activity activity, String redirectUrl, MobageAllianceLoginCompleteListener listener);

	boolean logout(Activity activity);
}
