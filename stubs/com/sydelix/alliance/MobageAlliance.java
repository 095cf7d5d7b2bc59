/*
 * Stand-in for the alliance framework that loads this plug-in (the real one is not served here).
 */
package com.sydelix.alliance;

import android.app.Activity;

/** Keeps the current and the game activity, and the listeners that the game registers. */
public class MobageAlliance {

	private static final MobageAlliance instance = new MobageAlliance();

	private Activity currentActivity;

	private Activity gameActivity;

	private MobageAllianceLogoutListener logoutListener;

	private MobageAllianceQuitListener quitListener;

	public static MobageAlliance getInstance() {
		return instance;
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}

	public Activity getGameActivity() {
		return gameActivity;
	}

	public void setGameActivity(Activity activity) {
		gameActivity = activity;
	}

	public MobageAllianceLogoutListener getLogoutListener() {
		return logoutListener;
	}

	public void setLogoutListener(MobageAllianceLogoutListener listener) {
		logoutListener = listener;
	}

	public MobageAllianceQuitListener getQuitListener() {
		return quitListener;
	}

	public void setQuitListener(MobageAllianceQuitListener listener) {
		quitListener = listener;
	}
}
