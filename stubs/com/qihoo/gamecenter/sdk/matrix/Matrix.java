/*
 * Stand-in for the Qihoo game SDK's entry point (sign-in and billing are not rebuilt here). It shows
 * no screens: each request is kept as the pending one until finish() closes it with a result.
 * Billing answers unpaid, at once. lastIntent, finish, callBack and lastEvent are for the game's
 * and the tests' side.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;

import java.util.Map;

public class Matrix {

	private static final String TAG = "Matrix";

	private static final int FUNCTION_CODE_PAY = 1025;

	private static final int FUNCTION_CODE_INIT = 2091;

	private static final String UNPAID = "{\"error_code\":1,\"error_msg\":\"not paid: the billing stand-in takes no payment\"}";

	private static Context gameContext;

	private static CPCallBackMgr.MatrixCallBack matrixCallBack;

	private static Intent lastIntent;

	private static IDispatcherCallback pending;

	private static Map<String, String> lastEvent;

	/** Keeps the game's callback and answers it with the init code. The flag is ignored here. */
	public static void setActivity(Activity activity, CPCallBackMgr.MatrixCallBack callBack, boolean flag) {
		gameContext = activity;
		matrixCallBack = callBack;
		callBack.execute(activity, FUNCTION_CODE_INIT, "");
	}

	public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
		request(intent, callback);
	}

	public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
		request(intent, callback);
	}

	private static void request(Intent intent, IDispatcherCallback callback) {
		int functionCode = intent.getIntExtra("function_code", 0);
		Log.d(TAG, "request, function_code " + functionCode);
		lastIntent = intent;
		pending = callback;
		if (functionCode == FUNCTION_CODE_PAY) {
			finish(UNPAID);
		}
	}

	public static Intent lastIntent() {
		return lastIntent;
	}

	/** The SDK screen closes with data: answers and clears the pending request. */
	public static void finish(String data) {
		IDispatcherCallback callback = pending;
		pending = null;
		if (callback != null) {
			callback.onFinished(data);
		}
	}

	/** The SDK calls the game, as its menu does. */
	public static void callBack(int functionCode, String data) {
		matrixCallBack.execute(gameContext, functionCode, data);
	}

	public static boolean statEventInfo(Context context, Map<String, String> event) {
		lastEvent = event;
		return true;
	}

	public static Map<String, String> lastEvent() {
		return lastEvent;
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
	}

	public static void onNewIntent(Activity activity, Intent intent) {
		Log.d(TAG, "onNewIntent");
	}

	public static void onPause(Activity activity) {
		Log.d(TAG, "onPause");
	}

	public static void onRestart(Activity activity) {
		Log.d(TAG, "onRestart");
	}

	public static void onResume(Activity activity) {
		Log.d(TAG, "onResume");
	}

	public static void onStop(Activity activity) {
		Log.d(TAG, "onStop");
	}

	public static void destroy(Context context) {
		Log.d(TAG, "destroy");
	}
}
