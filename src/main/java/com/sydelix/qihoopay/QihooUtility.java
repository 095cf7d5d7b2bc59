/*
 * Connects the alliance framework's login, account switch, logout, quit, payment, role-event and
 * activity-lifecycle calls to the Matrix SDK through one lazily created instance. onCreate reads
 * the login background name and registers a Matrix callback on the UI thread. Login starts only
 * once that callback has reported id 2091 (qihooInit) and initial() has supplied a listener and
 * activity (isInitial), so whichever of the two comes last triggers doSdkLogin. SDK results come
 * back as JSON strings: login results pass through procGotTokenInfoResult and onGotTokenInfo to
 * the listener, and account-switch results are held in userData until the next initial() replays
 * them. pay turns a JSON parameter string into an SDK bundle and reports the outcome through
 * IDispatcherCallbackImpl.
 */
package com.sydelix.qihoopay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.widget.Toast;

import com.sydelix.alliance.IMobageAllianceData;
import com.sydelix.alliance.IMobageAllianceInitial;
import com.sydelix.alliance.IMobageAllianceMenubar;
import com.sydelix.alliance.IMobagePay;
import com.sydelix.alliance.IMobageUtility;
import com.sydelix.alliance.MobageAlliance;
import com.sydelix.alliance.MobageAllianceLoginCompleteListener;
import com.sydelix.alliance.MobagePayCallback;
import com.sydelix.alliance.utils.AllianceMLog;
import com.sydelix.alliance.utils.Utils;
import com.sydelix.qihoopay.beans.QihooTokenInfo;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance, reached through getInstance, serves all five alliance interfaces, so the SDK
 * callbacks below share its instance fields.
 */
public class QihooUtility implements IMobageUtility, IMobageAllianceInitial,
		IMobageAllianceMenubar, IMobagePay, IMobageAllianceData {
	
	
	private static final String TAG = "QihooUtility";

	/**
	 * Returned by hasMenubar, while showMenubar and hideMenubar only log.
	 */
	private static final boolean mHasFloatbar = true;

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static QihooUtility qihooUtility = null;

	private static final String AUTH_CODE = "code";

	protected static final String RESPONSE_TYPE_CODE = "code";

	public static String cookieStr = null;

	/**
	 * Set back to true whenever onGotTokenInfo accepts a valid token.
	 */
	protected static boolean isAccessTokenValid = true;
	/**
	 * Used twice: as the metadata key whose value names the background asset, and as the value
	 * that has_login_bg must equal before that background is used.
	 */
	private static final String LOGIN_BG_NAME = "login_bg";

	// 监听登陆反馈
	private MobageAllianceLoginCompleteListener mListener = null;
	
	/**
	 * Stored by initial and passed back unchanged under "redirectUrl" in the login result map.
	 */
	private String mRedirectUrl = null;

	// 远端认证Token
	private String mAccessToken = "";

	/**
	 * Activity from the latest initial call that had a listener; the SDK callbacks, onNewIntent
	 * and setExtData use it instead of any activity passed to them.
	 */
	private Activity mActivity;
	
	/**
	 * Set when the Matrix callback reports id 2091; doSdkLogin does nothing until both this and
	 * isInitial are true.
	 */
	private boolean qihooInit = false;
	
	/**
	 * Set by initial once a listener is stored.
	 */
	private boolean isInitial = false;
	
	/**
	 * Asset name read from metadata in onCreate and placed in the login and switch intents.
	 */
	private String login_bg; //登陆背景
	
	/**
	 * Raw switch-account result held between the switch and the next initial call; cleared when
	 * procGotTokenInfoResult consumes it and in onDestroy.
	 */
	private String userData; // 切换账号用

	private QihooUtility() {
	}

	/**
	 * Handles ordinary login results, so isSwitch is false and a success carries no
	 * isSwitchingAccount key.
	 */
	private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {

		@Override
		public void onFinished(String data) {
			AllianceMLog.d(TAG, "mLoginCallback, data is " + data);
			procGotTokenInfoResult(mActivity, data, false);
		}
	};

	/**
	 * Only "which" equal to 0 keeps the game running; any other value closes it, including a
	 * missing key, which optInt turns into -1. Unparsable data is only logged.
	 */
	private IDispatcherCallback mQuitCallback = new IDispatcherCallback() {

		@Override
		public void onFinished(String data) {
			AllianceMLog.d(TAG, "mQuitCallback, data is " + data);
			try {
				JSONObject jsonRes = new JSONObject(data);
				int which = jsonRes.optInt("which", -1);
				switch (which) {
				case 0:
					break;
				default:
					closeGame();
					break;
				}
			} catch (JSONException e) {
				AllianceMLog.e(TAG, e.toString());
			}
		}
	};
	
	/**
	 * Does not log in directly: it keeps the result, resets the game to its pre-login state, and
	 * lets the next initial call process the stored data.
	 */
	private IDispatcherCallback mAccountSwitchCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			
			// A cancel (errno -1 or no errno) shows a toast and leaves any stored userData as it
			// was.
			if(isCancelLogin(mActivity,data)){
				return;
			}
			
			userData = data;
			
			// 切换账号回到登陆前状态
			Utils.callLogoutListener(true, null);
			// The No_Need_CloseWindow metadata flag defaults to false, so the window is closed
			// unless the app sets it to true.
			boolean noNeedCloseWindow = false;
			try {
				ApplicationInfo ai = mActivity
						.getPackageManager().getApplicationInfo(mActivity.getPackageName(),
								PackageManager.GET_META_DATA);
				Bundle bundle = ai.metaData;
				noNeedCloseWindow = bundle.getBoolean("No_Need_CloseWindow");

			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			AllianceMLog.i(TAG, "no_need_closeWindow:" + noNeedCloseWindow);
			if (!noNeedCloseWindow) {
				closeWindow();
				
			} else {
				AllianceMLog.i(TAG, "no need closeWindow");
			}

		}

	};
	
	/**
	 * Restarts the app's launch activity with FLAG_ACTIVITY_CLEAR_TOP, which clears activities
	 * above it in the task, and marks the intent with the extra "qihoo" = "closeWindow".
	 */
	private void closeWindow(){

		Intent intent = mActivity.getPackageManager()
				.getLaunchIntentForPackage(mActivity.getPackageName());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("qihoo", "closeWindow");
		mActivity.startActivity(intent);

	}

	/**
	 * Both flags are needed because initial and the 2091 callback can arrive in either order; each
	 * calls here, and only the later call gets past the guard.
	 */
	private void doSdkLogin(Activity activity, IDispatcherCallback callback) {
		
		if(!qihooInit || !isInitial){
			AllianceMLog.i(TAG, "not do login");
			return;
		}

		Intent intent = getLoginIntent(activity, getLandscape(activity), true);
		Matrix.execute(activity, intent, callback);
	}

	public static QihooUtility getInstance() {
		if (qihooUtility == null) {
			qihooUtility = new QihooUtility();
		}
		return qihooUtility;
	}

	/**
	 * Login and switch intents use the requested orientation, while pay uses the current
	 * configuration through isPortrait.
	 */
	private boolean getLandscape(Activity activity) {
		// Counts as landscape unless the requested orientation is portrait or sensor portrait.
		// Unspecified is therefore treated as landscape.
		return activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				&& activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
	}

	/**
	 * The orientation and function code go into a bundle that is merged into the intent after the
	 * optional background extra.
	 */
	private Intent getLoginIntent(Activity activity, boolean landscape,
			boolean isSwitchAccount) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", landscape);
		bundle.putInt("function_code", 257);
		bundle.putBoolean("show_autologin_switch", true);
		Intent intent = new Intent(activity, ContainerActivity.class);

		// The background is added only when the has_login_bg metadata equals "login_bg" exactly; a
		// missing key or any other value leaves the SDK default.
		String value = Utils.getMetadataKey(activity, "has_login_bg");
		if (value != null && LOGIN_BG_NAME.equals(value)) {
			AllianceMLog.d(TAG, "get login bg from assets");
			intent.putExtra("ui_background_picture_in_assets", login_bg);
		}

		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * quit always passes true here, so the quit screen always requests landscape, whatever the
	 * game's orientation.
	 */
	private static Intent getQuitIntent(Activity activity,
			boolean landscape) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", landscape);
		bundle.putInt("function_code", 2050);
		Intent intent = new Intent(activity, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}
	

	/**
	 * Sets the same kind of options as getLoginIntent, but writes them straight onto the intent
	 * rather than through a bundle.
	 */
	private Intent getSwitchAccountIntent(Activity activity,
			boolean landscape) {
		Intent intent = new Intent(activity, ContainerActivity.class);
		intent.putExtra("screen_orientation", landscape);
		intent.putExtra("function_code", 258);
		intent.putExtra("login_show_close_icon", true);
		intent.putExtra("support_offline", false);
		intent.putExtra("hide_wellcom", false);
		String value = Utils.getMetadataKey(activity, "has_login_bg");
		if (value != null && LOGIN_BG_NAME.equals(value)) {
			AllianceMLog.d(TAG, "get login bg from assets");
			intent.putExtra("ui_background_picture_in_assets", login_bg);
		}
		return intent;
	}

	/**
	 * Registration runs on the UI thread, and the callback stays registered for later ids: 2091
	 * marks the SDK ready and tries to log in, 258 opens the switch-account screen, and other ids
	 * are only logged.
	 */
	private void initSDK(final Activity activity) {
		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Matrix.setActivity(activity, new CPCallBackMgr.MatrixCallBack() {
					@Override
					public void execute(Context context, int id, String data) {
						AllianceMLog.i(TAG, "init functionCode : "  + id
								+ " functionParams: " + data);
						
						switch (id) {
						case 2091:
							qihooInit = true;
							doSdkLogin(mActivity, mLoginCallback);
							break;
						case 258:
							// Uses the activity given to onCreate to launch the screen, but takes
							// the orientation from mActivity.
							doSdkSwitchAccount(activity, getLandscape(mActivity));
							break;
						}
						
					}
				}, false);
				
			}
		});

	}

	/**
	 * errno -1 and a missing errno both count as a cancel, so "{}" returns true and {"errno":0}
	 * returns false; data that does not parse returns false.
	 */
	private boolean isCancelLogin(Activity activity,String data){
		
		try {
			JSONObject jsonRes = new JSONObject(data);
			int errno = jsonRes.optInt("errno", -1);
			if (-1 == errno) {// 用户手动取消
				Toast.makeText(activity, "取消登录", Toast.LENGTH_LONG).show();
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * On success the listener receives redirectUrl, access_token, https="true", from="weak", plus
	 * isSwitchingAccount="true" only on the switch path.
	 */
	private void onGotTokenInfo(final QihooTokenInfo tokenInfo,boolean isSwitch) {
		AllianceMLog.i(TAG, "on got token info : " + tokenInfo.toJsonString());
		AllianceMLog.i(TAG, "isSwitch:" + isSwitch);
		if (tokenInfo == null || !tokenInfo.isValid()) {
			AllianceMLog.e(TAG, "get token failed!");
			toast(mActivity, "返回token无效, 即将退出");
			mActivity.finish();
		} else {
			isAccessTokenValid = true;
			mAccessToken = tokenInfo.getAccessToken();
			AllianceMLog.d(TAG, "access token received: " + (mAccessToken != null));
			if (tokenInfo.getAccessToken() == null) {
				toast(mActivity, "返回token值为空, 即将退出");
				mActivity.finish();
				mListener.onLoginComplete(false, null);
			} else {
				Map<String, String> returnData = new HashMap<String, String>();
				returnData.put("redirectUrl", mRedirectUrl);
				returnData.put("access_token", mAccessToken);
				returnData.put("https", "true");
				returnData.put("from", "weak");
				if(isSwitch){
					returnData.put("isSwitchingAccount", "true");	
				}
				mListener.onLoginComplete(true, returnData);
			}
		}
	}

	/**
	 * Reads errno with optInt, so a missing errno counts as 0 and the "data" field is then parsed
	 * as token JSON. Empty data or invalid JSON is only logged as a failed token fetch.
	 */
	private void procGotTokenInfoResult(Activity activity, String data,
			boolean isSwitch) {
		// 清空
		if(isSwitch){
			userData = null;
		}
		boolean hasTokenInfo = false;
		if (!TextUtils.isEmpty(data)) {
			try {
				JSONObject jsonRes = new JSONObject(data);
				int errorcode = jsonRes.optInt("errno");
				String msg = jsonRes.optString("data");
				AllianceMLog.d(TAG, "error code: " + errorcode + ", data: "
						+ msg);
				switch (errorcode) {
				case 0: {
					QihooTokenInfo tokenInfo = QihooTokenInfo
							.parseJson(msg);
					AllianceMLog.d(TAG, "token: " + tokenInfo);
					// A null token shows a toast and finishes the activity; the check below then
					// skips the listener call.
					if (tokenInfo == null) {
						AllianceMLog.e(TAG, "token is null!");
						toast(activity, "返回token为null, 即将退出");
						activity.finish();
					}
					if (tokenInfo != null && tokenInfo.isValid()) {
						hasTokenInfo = true;
						onGotTokenInfo(tokenInfo,isSwitch);
					}
				}
					break;
				case -1: {
					// 用户取消登录，退出游戏
					AllianceMLog.e(TAG, "Login cancelled");
					toast(activity, "取消登陆, 即将退出");
					activity.finish();
					// The process is killed straight after finishing, so a cancelled login ends
					// the app.
					Process.killProcess(Process.myPid());
					return;
				}
				default:
					if (!TextUtils.isEmpty(msg)) {
						// 未处理的错误返回码
						AllianceMLog.i(TAG, msg);
					}
					toast(activity, "未知情况登陆失败, 请重新登录");
					// The retry always goes through mLoginCallback, so a failed switch result is
					// retried as an ordinary login.
					doSdkLogin(mActivity, mLoginCallback);
					break;
				}
			} catch (JSONException e) {
				AllianceMLog.e(TAG, e.toString());
			}
		}
		if (!hasTokenInfo) {
			AllianceMLog.e(TAG, "get token failed!");
		}
	}

	/**
	 * Posts the toast to the UI thread, so this can be called from any thread.
	 */
	private void toast(final Activity activity, final String err) {
		AllianceMLog.i(TAG, "err:" + err);
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(activity, err, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	
	/**
	 * Tells the quit listener first, then finishes the game activity if it differs from the
	 * current one, finishes the current one and kills the process.
	 */
	public void closeGame() {
		Utils.callQuitListener();

		Activity currentActivity = MobageAlliance.getInstance()
				.getCurrentActivity();
		Activity gameActivity = MobageAlliance.getInstance()
				.getGameActivity();

		AllianceMLog.i(TAG, "currActivity:" + currentActivity);
		AllianceMLog.i(TAG, "gameActivity:" + gameActivity);

		if (gameActivity != null && gameActivity != currentActivity) {
			gameActivity.finish();
		}
		currentActivity.finish();
		Process.killProcess(Process.myPid());
	}
	
	/**
	 * The outcome arrives in mAccountSwitchCallback.
	 */
	protected void doSdkSwitchAccount(Activity activity, boolean isLandscape) {
		Matrix.invokeActivity(activity, getSwitchAccountIntent(activity, isLandscape), mAccountSwitchCallback);
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public MobageAllianceLoginCompleteListener getLoginListener() {
		return mListener;
	}

	public String getRedirectUrl() {
		return mRedirectUrl;
	}

	@Override
	public boolean hasMenubar() {
		return mHasFloatbar;
	}

	@Override
	public void hideMenubar(Activity activity) {
		AllianceMLog.d(TAG, "hideMenubar");
	}

	/**
	 * The current activity is recorded even when the listener is null, but login starts only when
	 * a listener is given.
	 */
	@Override
	public void initial(Activity activity, String redirectUrl, MobageAllianceLoginCompleteListener listener) {
		if (activity != null) {
			
			MobageAlliance.getInstance().setCurrentActivity(activity);
			
			if (listener != null) {
				mListener = listener;
				mRedirectUrl = redirectUrl;
				mActivity = activity;
				isInitial = true;
				
				// A stored switch result takes priority over a fresh login, which completes the
				// switch started in mAccountSwitchCallback.
				if(userData != null){
					// 处理切换账号得到的登录结果，userData 在其中清空
					procGotTokenInfoResult(mActivity, userData, true);
				}else{
					doSdkLogin(mActivity, mLoginCallback);	
				}
			} else {
				AllianceMLog.e(TAG, "listener is null!");
			}
		} else {
			AllianceMLog.e(TAG, "activity is null!");
		}
	}

	public boolean isPortrait(Context context) {
		// Square or undefined configurations count as landscape.
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * Returns true at once, before the SDK answers; the logout listener fires on any result,
	 * whatever its content.
	 */
	@Override
	public boolean logout(Activity activity) {
		AllianceMLog.d(TAG, "logout");
		Intent intent = new Intent();
        intent.putExtra("function_code", 265);  
		Matrix.execute(activity, intent , new IDispatcherCallback() {
			
			@Override
			public void onFinished(String result) {
				AllianceMLog.d(TAG, "logout success");
				// 用户主动退出，回到登陆前界面
				Utils.callLogoutListener(true, null);
			}
		});
		return true;
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		AllianceMLog.d(TAG, "onActivityResult");
		Matrix.onActivityResult(activity, requestCode, resultCode, data);
	}

	/**
	 * Must run before login can start, because initSDK registers the callback whose id 2091 sets
	 * qihooInit.
	 */
	@Override
	public void onCreate(Activity activity) {
		AllianceMLog.d(TAG, "onCreate");
		login_bg = Utils.getMetadataKey(activity, LOGIN_BG_NAME);
		initSDK(activity);
	}

	@Override
	public void onDestroy(Activity activity) {
		AllianceMLog.d(TAG, "onDestroy");
		Matrix.destroy(activity);
		// Drops any held switch result so that a later initial starts an ordinary login.
		userData = null;
	}

	@Override
	public void onNewIntent(Intent intent) {
		AllianceMLog.d(TAG, "onNewIntent");
		// Forwards the intent with mActivity, not the activity that received it.
		Matrix.onNewIntent(mActivity, intent);
	}

	@Override
	public void onPause(Activity activity) {
		AllianceMLog.d(TAG, "onPause");
		Matrix.onPause(activity);
	}

	@Override
	public void onRestart(Activity activity) {
		AllianceMLog.d(TAG, "onRestart");
		Matrix.onRestart(activity);
	}

	@Override
	public void onResume(Activity activity) {
		AllianceMLog.d(TAG, "onResume");
		Matrix.onResume(activity);
		// Records the resumed activity as the game activity that closeGame finishes.
		MobageAlliance.getInstance().setGameActivity(activity);
	}

	@Override
	public void onStop(Activity activity) {
		AllianceMLog.d(TAG, "onStop");
		Matrix.onStop(activity);
	}

	/**
	 * Missing keys turn into empty strings through optString. "pt" is split on commas, so "a,b"
	 * becomes {"a","b"}; an empty "pt" leaves pay_type_definition out. Input that is not a JSON
	 * object fails through onFaild with code 400 and the original extData.
	 */
	@Override
	public void pay(Context context, String extData, MobagePayCallback callback) {
		AllianceMLog.i(TAG, "start to pay");
		try {
			JSONObject jsonObj = new JSONObject(extData);
			String qpayType = jsonObj.optString("pt");
			String orderId = jsonObj.optString("orderid");
			String proId = jsonObj.optString("proid");
			String proName = jsonObj.optString("pname");
			String userName = jsonObj.optString("username");
			String accesstoken = jsonObj.optString("token");
			String appkey = jsonObj.optString("appkey");
			String privatekey = jsonObj.optString("privkey");
			String appName = jsonObj.optString("appname");
			String uId = jsonObj.optString("uid");
			String quid = jsonObj.optString("quid");
			String money = jsonObj.optString("money");
			String rate = jsonObj.optString("rate");
			String notiUrl = jsonObj.optString("notiURL");
			String ext1 = jsonObj.optString("ext1");
			String ext2 = jsonObj.optString("ext2");
			String payTypes[] = null;
			if(qpayType!=null && qpayType.length()>0){
				payTypes = qpayType.split(",");
			}
			
			AllianceMLog.i(TAG, "qpayType :" + qpayType);
			AllianceMLog.i(TAG, "orderId :" + orderId);
			AllianceMLog.i(TAG, "proId :" + proId);
			AllianceMLog.i(TAG, "proName :" + proName);
			AllianceMLog.i(TAG, "userName :" + userName);
			AllianceMLog.i(TAG, "accesstoken set :" + !accesstoken.isEmpty());
			AllianceMLog.i(TAG, "appkey :" + appkey);
			AllianceMLog.i(TAG, "privatekey set :" + !privatekey.isEmpty());
			AllianceMLog.i(TAG, "appName :" + appName);
			AllianceMLog.i(TAG, "uId :" + uId);
			AllianceMLog.i(TAG, "quid :" + quid);
			AllianceMLog.i(TAG, "money :" + money);
			AllianceMLog.i(TAG, "rate :" + rate);
			AllianceMLog.i(TAG, "notiUrl :" + notiUrl);
			AllianceMLog.i(TAG, "ext1 :" + ext1);
			AllianceMLog.i(TAG, "ext2 :" + ext2);

			Bundle bundle = new Bundle();
			bundle.putString("access_token", accesstoken);// 接口返回的access_token
			bundle.putString("qihoo_user_id", quid);// 360用户id
			bundle.putString("amount", money);// 支付的现金数量
			bundle.putString("rate", rate);// 兑换比例
			bundle.putString("product_name", proName);// 商品名称
			bundle.putString("product_id", proId);// 商品对应的id
			bundle.putString("notify_uri", notiUrl);// 回调地址
			bundle.putString("app_name", appName);// 应用名称
			bundle.putString("app_user_name", userName);// 应用内的用户名称
			bundle.putString("app_user_id", uId);// 应用内的用户id
			bundle.putString("app_order_id", orderId);// 应用方订单id
			bundle.putString("app_ext_1", ext1);// 应用自定义字段1
			bundle.putString("app_ext_2", ext2);// 应用自定义字段2

			bundle.putInt("function_code", 1025);
			if(payTypes!=null && payTypes.length>0){
				bundle.putStringArray("pay_type_definition", payTypes);
			}
			// Orientation follows the current configuration, so square or undefined configurations
			// are sent as landscape.
			boolean landscape = !isPortrait(context);
			bundle.putBoolean("screen_orientation", landscape);

			Intent intent = new Intent(context, ContainerActivity.class);
			intent.putExtras(bundle);
			AllianceMLog.d(TAG, "toSdkPay");
			Matrix.invokeActivity(context, intent, new IDispatcherCallbackImpl(
					callback, extData));
		} catch (JSONException e) {
			e.printStackTrace();
			AllianceMLog.e(TAG, e.getMessage());
			if (callback != null) {
				Map<String, String> reData = new HashMap<String, String>();
				reData.put("errMsg",
						"参数格式错误，参数格式应为json格式的字符串");
				JSONObject json = new JSONObject(reData);
				AllianceMLog.i(TAG, "return msg:" + json.toString());
				callback.onFaild(400, extData, json.toString());
			}
		}

	}

	/**
	 * Returns true before the user answers; mQuitCallback decides whether the game closes.
	 */
	@Override
	public boolean quit(Activity activity) {
		AllianceMLog.d(TAG, "quit");
		Matrix.invokeActivity(activity,
				getQuitIntent(activity, true), mQuitCallback);
		return true;

	}

	/**
	 * zoneId, zoneName, roleId, roleName, roleLevel and _id are read with getString, so a missing
	 * key throws, is logged, and no event is sent; the other fields are fixed values.
	 */
	@Override
	public void setExtData(final Activity activity, String params) {
		AllianceMLog.i(TAG, "setExtData  ext: " + params);

		try {
			JSONObject extInfo = new JSONObject(params);

			final HashMap<String, String> eventParams = new HashMap<String, String>();
			eventParams.put("zoneid", extInfo.getString("zoneId"));
			eventParams.put("zonename", extInfo.getString("zoneName"));
			eventParams.put("roleid", extInfo.getString("roleId"));
			eventParams.put("rolename", extInfo.getString("roleName"));
			eventParams.put("professionid", "0");
			eventParams.put("profession", "无");
			eventParams.put("gender", "无");
			eventParams.put("professionroleid", "无");
			eventParams.put("professionrolename", "无");
			eventParams.put("rolelevel", extInfo.getString("roleLevel"));
			eventParams.put("power", "无帮派");
			eventParams.put("balance", "无");
			eventParams.put("partyid", "0");
			eventParams.put("partyname", "无");
			eventParams.put("partyroleid", "0");
			eventParams.put("partyrolename", "无");
			eventParams.put("friendlist", "无");
			eventParams.put("ranking", "无");

			// An _id other than the four listed leaves the map without a "type" entry.
			if (extInfo.getString("_id").equals("startPlay")) {
				eventParams.put("type", "enterServer");
			} else if (extInfo.getString("_id").equals("levelUp")) {
				eventParams.put("type", "levelUp");
			} else if (extInfo.getString("_id").equals("createRole")) {
				eventParams.put("type", "createRole");
			} else if (extInfo.getString("_id").equals("exitGame")) {
				eventParams.put("type", "exitServer");
			}

			AllianceMLog.i(TAG, "eventParams:" + eventParams.toString());

			// Runs on mActivity's UI thread, not the activity passed in.
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					AllianceMLog.i(TAG, "upload info :" + Matrix.statEventInfo(mActivity.getApplicationContext(), eventParams));
				}
			});



		} catch (JSONException e) {
			AllianceMLog.e(TAG, e.toString());
			e.printStackTrace();
		}
	}

	@Override
	public void showMenubar(Activity activity) {
		AllianceMLog.d(TAG, "show menubar");
	}

	@Override
	public void showMenubar(Activity activity, int position) {
		AllianceMLog.d(TAG, "showMenubar");
	}

	/**
	 * Keeps the caller's callback and original extData, so every outcome reports the parameters
	 * the payment was started with.
	 */
	class IDispatcherCallbackImpl implements IDispatcherCallback {
		private MobagePayCallback callback;
		private String params;

		public IDispatcherCallbackImpl(MobagePayCallback callback, String params) {
			this.callback = callback;
			this.params = params;
		}

		@Override
		public void onFinished(String data) {

			AllianceMLog.d(TAG, "mPayCallback, data is " + data);

			try {

				JSONObject jsonRes = new JSONObject(data);

				// 支付状态码
				int errCode = jsonRes.getInt("error_code");
				// 支付返回信息
				String msg = jsonRes.getString("error_msg");

				AllianceMLog.d(TAG, "err code: " + errCode + ", msg: " + msg);
				/**
				 * 支付结果状态码的说明：
				 * 
				 * -1：支付取消 0 ：支付成功 1 ：支付失败 -2：支付进行中
				 **/

				switch (errCode) {
				// Codes map as 0 to onSuccess 200, 1 to onFaild 400, -1 to onCancel 500, -2 to
				// onFaild 600, and any other code to onFaild 400; every failure wraps msg as
				// {"errMsg": msg}.
				case 0:
					AllianceMLog.d(TAG, "pay success");
					if (callback != null) {
						callback.onSuccess(200, params, msg);
					}
					break;
				case 1:
					AllianceMLog.d(TAG, "pay failed");
					if (callback != null) {
						Map<String, String> reData = new HashMap<String, String>();
						reData.put("errMsg", msg);
						JSONObject json = new JSONObject(reData);
						AllianceMLog.i(TAG, "return msg:" + json.toString());
						callback.onFaild(400, params, json.toString());
					}
					break;
				case -1:
					AllianceMLog.d(TAG, "pay cancel");
					if (callback != null) {
						Map<String, String> reData = new HashMap<String, String>();
						reData.put("errMsg", msg);
						JSONObject json = new JSONObject(reData);
						AllianceMLog.i(TAG, "return msg:" + json.toString());
						callback.onCancel(500, params, json.toString());
					}
					break;
				case -2:
					AllianceMLog.d(TAG, "pay in process");
					if (callback != null) {
						Map<String, String> reData = new HashMap<String, String>();
						reData.put("errMsg", msg);
						JSONObject json = new JSONObject(reData);
						AllianceMLog.i(TAG, "return msg:" + json.toString());
						callback.onFaild(600, params, json.toString());
					}
					break;
				default:
					AllianceMLog.i(TAG, "default");
					if (callback != null) {
						Map<String, String> reData = new HashMap<String, String>();
						reData.put("errMsg", msg);
						JSONObject json = new JSONObject(reData);
						AllianceMLog.i(TAG, "return msg:" + json.toString());
						callback.onFaild(400, params, json.toString());
					}
					break;
				}

			} catch (JSONException e) {
				AllianceMLog.e(TAG, e.getMessage());
				if (callback != null) {
					Map<String, String> reData = new HashMap<String, String>();
					reData.put("errMsg", e.getMessage());
					JSONObject json = new JSONObject(reData);
					AllianceMLog.i(TAG, "return msg:" + json.toString());
					callback.onFaild(400, params, json.toString());
				}
			}
		}
	}
}
