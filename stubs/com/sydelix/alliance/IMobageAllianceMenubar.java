/*
 * Stand-in for the alliance framework that loads this plug-in (the real one is not served here).
 */
package com.sydelix.alliance;

import android.app.Activity;

public interface IMobageAllianceMenubar {

	boolean hasMenubar();

	void showMenubar(Activity activity);

	void showMenubar(Activity activity, int position);

	void hideMenubar(Activity activity);
}
