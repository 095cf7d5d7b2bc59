/*
 * Stand-in for the alliance framework that loads this plug-in (the real one is not served here).
 */
package com.sydelix.alliance;

import android.app.Activity;
import android.content.Intent;

/** The game activity's lifecycle and its quit, handed to the channel plug-in. */
public interface IMobageUtility {

	void onCreate(Activity activity);

	void onResume(Activity activity);

	void onPause(Activity activity);

	void onStop(Activity activity);

	void onRestart(Activity activity);

	void onDestroy(Activity activity);

	void onNewIntent(Intent intent);

	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

	boolean quit(Activity activity);
}
