/*
 * Wires the example game to the plug-in: listeners go onto the alliance singleton, onCreate and
 * initial start the login, and each later lifecycle call is passed on after its super call.
 */
package com.sydelix.qihoopay.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sydelix.alliance.MobageAlliance;
import com.sydelix.alliance.MobageAllianceLoginCompleteListener;
import com.sydelix.alliance.MobageAllianceLogoutListener;
import com.sydelix.alliance.MobageAllianceQuitListener;
import com.sydelix.alliance.utils.AllianceMLog;
import com.sydelix.qihoopay.QihooUtility;

import java.util.Map;

/**
 * The example game's activity: it hands its lifecycle to the plug-in, logs in through it, and
 * registers the alliance's logout and quit listeners. Each listener logs what it got.
 */
public class GameActivity extends Activity {

	private static final String TAG = "GameActivity";

	/**
	 * Handed to initial, and QihooUtilityTest finds the same value again in the login result under
	 * redirectUrl.
	 */
	private static final String REDIRECT_URL = "https://game.example/login";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set on the MobageAlliance singleton, so the last activity to register wins; a logout
		// after an account switch arrives here with a null data map.
		MobageAlliance.getInstance().setLogoutListener(new MobageAllianceLogoutListener() {
			@Override
			public void onLogout(boolean success, Map<String, String> data) {
				AllianceMLog.i(TAG, "logout: " + success + " " + data);
			}
		});
		MobageAlliance.getInstance().setQuitListener(new MobageAllianceQuitListener() {
			@Override
			public void onQuit() {
				AllianceMLog.i(TAG, "quit");
			}
		});
		// Login is requested only once both onCreate and initial have reached the plug-in, and
		// QihooUtilityTest shows that either order works.
		QihooUtility.getInstance().onCreate(this);
		QihooUtility.getInstance().initial(this, REDIRECT_URL, new MobageAllianceLoginCompleteListener() {
			@Override
			public void onLoginComplete(boolean success, Map<String, String> data) {
				AllianceMLog.i(TAG, "login: " + success + " " + data);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resuming records this activity as the alliance's game activity, which a confirmed quit
		// then finishes along with the calling activity.
		QihooUtility.getInstance().onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		QihooUtility.getInstance().onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		QihooUtility.getInstance().onStop(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		QihooUtility.getInstance().onRestart(this);
	}

	@Override
	protected void onDestroy() {
		// The plug-in's onDestroy also drops a switch-account login that was being kept for the
		// next initial.
		super.onDestroy();
		QihooUtility.getInstance().onDestroy(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		QihooUtility.getInstance().onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		QihooUtility.getInstance().onActivityResult(this, requestCode, resultCode, data);
	}
}
