/*
 * Stand-in for the alliance framework that loads this plug-in (the real one is not served here).
 */
package com.sydelix.alliance.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;

import com.sydelix.alliance.MobageAlliance;
import com.sydelix.alliance.MobageAllianceLogoutListener;
import com.sydelix.alliance.MobageAllianceQuitListener;

import java.util.Map;

public class Utils {

	private static final String TAG = "Utils";

	/** The application's manifest meta-data under key, or null when there is none. */
	public static String getMetadataKey(Context context, String key) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			return metaData == null ? null : metaData.getString(key);
		} catch (NameNotFoundException e) {
			AllianceMLog.e(TAG, e.toString());
			return null;
		}
	}

	public static void callLogoutListener(boolean success, Map<String, String> data) {
		MobageAllianceLogoutListener listener = MobageAlliance.getInstance().getLogoutListener();
		if (listener != null) {
			listener.onLogout(success, data);
		}
	}

	public static void callQuitListener() {
		MobageAllianceQuitListener listener = MobageAlliance.getInstance().getQuitListener();
		if (listener != null) {
			listener.onQuit();
		}
	}
}
