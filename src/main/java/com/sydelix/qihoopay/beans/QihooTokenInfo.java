package com.sydelix.qihoopay.beans;

import android.text.TextUtils;

import com.sydelix.alliance.utils.AllianceMLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The token that the SDK's login reply carries in its "data" object.
 */
public class QihooTokenInfo {

	private static final String TAG = "QihooTokenInfo";

	private static final String ACCESS_TOKEN = "access_token";

	private static final String EXPIRES_IN = "expires_in";

	private static final String REFRESH_TOKEN = "refresh_token";

	private static final String SCOPE = "scope";

	private String mAccessToken;

	private long mExpiresIn;

	private String mRefreshToken;

	private String mScope;

	/**
	 * Null for empty text or text that is not a JSON object.
	 */
	public static QihooTokenInfo parseJson(String str) {
		if (TextUtils.isEmpty(str)) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(str);
			QihooTokenInfo tokenInfo = new QihooTokenInfo();
			tokenInfo.mAccessToken = json.optString(ACCESS_TOKEN);
			tokenInfo.mExpiresIn = json.optLong(EXPIRES_IN);
			tokenInfo.mRefreshToken = json.optString(REFRESH_TOKEN);
			tokenInfo.mScope = json.optString(SCOPE);
			return tokenInfo;
		} catch (JSONException e) {
			AllianceMLog.e(TAG, e.toString());
			return null;
		}
	}

	public boolean isValid() {
		return !TextUtils.isEmpty(mAccessToken);
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	/**
	 * The token fields without the token values, so that it can be logged.
	 */
	public String toJsonString() {
		JSONObject json = new JSONObject();
		try {
			json.put(ACCESS_TOKEN, isValid() ? "set" : "");
			json.put(EXPIRES_IN, mExpiresIn);
			json.put(REFRESH_TOKEN, TextUtils.isEmpty(mRefreshToken) ? "" : "set");
			json.put(SCOPE, mScope);
		} catch (JSONException e) {
			AllianceMLog.e(TAG, e.toString());
		}
		return json.toString();
	}
}
