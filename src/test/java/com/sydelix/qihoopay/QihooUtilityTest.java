/*
 * Drives QihooUtility through the Matrix SDK class. Each test starts from a fresh QihooUtility
 * that has already had onCreate and initial. It reads the SDK request from Matrix.lastIntent and
 * answers it with Matrix.finish, or plays an SDK-side call with Matrix.callBack. It then checks
 * what reached the login listener or the shared events list. Logout, quit and pay outcomes all
 * land in events as text, so assertions compare whole strings in order.
 */
package com.sydelix.qihoopay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Process;

import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.sydelix.alliance.MobageAlliance;
import com.sydelix.alliance.MobageAllianceLoginCompleteListener;
import com.sydelix.alliance.MobagePayCallback;
import com.sydelix.qihoopay.example.GameActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QihooUtilityTest {

	private static final String URL = "https://game.example/login";

	/**
	 * The shape the login path reads: errno 0 for success, with the token inside data.
	 */
	private static final String TOKEN_REPLY = "{\"errno\":0,\"data\":{\"access_token\":\"T\",\"expires_in\":3600}}";

	/**
	 * Left without its closing brace, so each role test appends either an _id entry and the brace,
	 * or the brace alone.
	 */
	private static final String ROLE = "{\"zoneId\":\"1\",\"zoneName\":\"z\",\"roleId\":\"r\",\"roleName\":\"n\",\"roleLevel\":\"3\"";

	private final List<Map<String, String>> logins = new ArrayList<Map<String, String>>();

	/**
	 * One ordered log shared by the pay callback and the logout and quit listeners, so a test can
	 * assert the exact sequence across all three.
	 */
	private final List<String> events = new ArrayList<String>();

	/**
	 * Records only the data map and drops the success flag, so a login is judged by whether a map
	 * arrived and what it holds.
	 */
	private final MobageAllianceLoginCompleteListener listener = (success, data) -> logins.add(data);

	private final MobagePayCallback payCallback = new MobagePayCallback() {
		public void onSuccess(int code, String extData, String msg) {
			events.add("onSuccess " + code + " " + extData + " " + msg);
		}

		public void onFaild(int code, String extData, String msg) {
			events.add("onFaild " + code + " " + extData + " " + msg);
		}

		public void onCancel(int code, String extData, String msg) {
			events.add("onCancel " + code + " " + extData + " " + msg);
		}
	};

	private Activity activity;

	private QihooUtility qihoo;

	@Before
	public void setUp() throws Exception {
		// The alliance is one static instance, so its listeners are set again here to point at
		// this test's events list.
		MobageAlliance.getInstance().setLogoutListener((success, data) -> events.add("logout " + success + " " + data));
		MobageAlliance.getInstance().setQuitListener(() -> events.add("quit"));
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		qihoo = freshQihoo();
		qihoo.onCreate(activity);
		qihoo.initial(activity, URL, listener);
	}

	/** QihooUtility keeps one instance per process: a new process starts without it. */
	private static QihooUtility freshQihoo() throws Exception {
		// If this field is renamed, getDeclaredField throws and every test fails in setUp.
		Field instance = QihooUtility.class.getDeclaredField("qihooUtility");
		instance.setAccessible(true);
		instance.set(null, null);
		return QihooUtility.getInstance();
	}

	// Start-up and login

	@Test
	public void loginGivesTheTokenToTheListener() {
		// The request left pending by setUp; 257 is the function code these tests expect for
		// login.
		Intent login = Matrix.lastIntent();
		assertEquals(257, login.getIntExtra("function_code", 0));
		assertTrue(login.getBooleanExtra("screen_orientation", false));
		assertTrue(login.getBooleanExtra("show_autologin_switch", false));
		// The token reply goes to the pending callback, which fills the listener's map with the
		// token plus fixed redirectUrl, https and from entries.
		Matrix.finish(TOKEN_REPLY);
		assertEquals(1, logins.size());
		Map<String, String> result = logins.get(0);
		assertEquals("T", result.get("access_token"));
		assertEquals(URL, result.get("redirectUrl"));
		assertEquals("true", result.get("https"));
		assertEquals("weak", result.get("from"));
		assertEquals("T", qihoo.getAccessToken());
	}

	@Test
	public void loginOpensOnlyOnceBothInitAndInitialHaveRun() throws Exception {
		qihoo = freshQihoo();
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Intent before = Matrix.lastIntent();
		// A null activity, then a null listener, then a full call: none of them opens login,
		// because this instance has not had onCreate yet.
		qihoo.initial(null, URL, listener);
		qihoo.initial(activity, URL, null);
		qihoo.initial(activity, URL, listener);
		assertSame(before, Matrix.lastIntent());
		// Only now is login requested; portrait turns the screen_orientation extra false, where
		// setUp's default orientation gave true.
		qihoo.onCreate(activity);
		assertEquals(257, Matrix.lastIntent().getIntExtra("function_code", 0));
		assertFalse(Matrix.lastIntent().getBooleanExtra("screen_orientation", true));
	}

	@Test
	public void loginCancelFinishesAndKills() {
		Matrix.finish("{\"errno\":-1}");
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertEquals("取消登陆, 即将退出", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginUnknownErrnoOpensLoginAgain() {
		Intent first = Matrix.lastIntent();
		// An errno other than 0 or -1 opens a new login request instead of ending the game, and
		// only the later token reply reaches the listener, once.
		Matrix.finish("{\"errno\":5,\"data\":\"busy\"}");
		assertNotSame(first, Matrix.lastIntent());
		assertEquals(257, Matrix.lastIntent().getIntExtra("function_code", 0));
		Matrix.finish(TOKEN_REPLY);
		assertEquals(1, logins.size());
	}

	@Test
	public void loginReplyWithoutTokenLogsAndFinishesOnlyWithoutBean() {
		// A data object with an empty token leaves the activity running and calls no listener.
		Matrix.finish("{\"errno\":0,\"data\":{\"access_token\":\"\"}}");
		assertFalse(activity.isFinishing());
		// initial again to get a pending request, since the previous finish cleared it.
		qihoo.initial(activity, URL, listener);
		Matrix.finish("{\"errno\":0}");
		assertTrue(activity.isFinishing());
		assertTrue(logins.isEmpty());
	}

	// Account switch

	@Test
	public void switchRelaunchesTheGameAndReplaysTheLogin() {
		// Plays the SDK calling the game with 258; the game answers with its own request carrying
		// the same code.
		Matrix.callBack(258, null);
		assertEquals(258, Matrix.lastIntent().getIntExtra("function_code", 0));
		Matrix.finish("{\"errno\":0,\"data\":{\"access_token\":\"S\"}}");
		// The new account first logs the old one out, with a null data map.
		assertEquals(Arrays.asList("logout true null"), events);
		Intent relaunch = shadowOf(activity).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), relaunch.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, relaunch.getFlags());
		assertEquals("closeWindow", relaunch.getStringExtra("qihoo"));
		// The new token is kept, not delivered, until the relaunched game calls initial, which
		// replays it with isSwitchingAccount set.
		assertTrue(logins.isEmpty());
		qihoo.initial(activity, URL, listener);
		assertEquals("S", logins.get(0).get("access_token"));
		assertEquals("true", logins.get(0).get("isSwitchingAccount"));
	}

	@Test
	public void switchCancelIsIgnoredAndDestroyDropsAKeptResult() {
		Matrix.callBack(258, null);
		Matrix.finish("{\"errno\":-1}");
		Matrix.callBack(258, null);
		Matrix.finish("{}");
		// A cancelled switch and an empty reply both leave no event and no logout.
		assertTrue(events.isEmpty());
		Matrix.callBack(258, null);
		Matrix.finish("{\"errno\":0,\"data\":{\"access_token\":\"S\"}}");
		// onDestroy discards the kept switch result, so the next initial opens a fresh login
		// request instead of replaying it.
		qihoo.onDestroy(activity);
		qihoo.initial(activity, URL, listener);
		assertTrue(logins.isEmpty());
		assertEquals(257, Matrix.lastIntent().getIntExtra("function_code", 0));
	}

	// Logout

	@Test
	public void logoutCallsTheLogoutListener() {
		// logout returns true at once; the listener fires only when the request with code 265 is
		// answered.
		assertTrue(qihoo.logout(activity));
		assertEquals(265, Matrix.lastIntent().getIntExtra("function_code", 0));
		Matrix.finish("{}");
		assertEquals(Arrays.asList("logout true null"), events);
	}

	// Pay

	@Test
	public void payRequestsTheSdkAndReportsUnpaid() {
		String extData = "{\"pt\":\"a,b\",\"orderid\":\"O1\",\"money\":\"100\",\"token\":\"T\"}";
		qihoo.pay(activity, extData, payCallback);
		Intent request = Matrix.lastIntent();
		assertEquals(1025, request.getIntExtra("function_code", 0));
		// The comma list in pt becomes a string array: "a,b" gives {"a", "b"}.
		assertArrayEquals(new String[] {"a", "b"}, request.getStringArrayExtra("pay_type_definition"));
		assertEquals("O1", request.getStringExtra("app_order_id"));
		assertEquals("100", request.getStringExtra("amount"));
		assertEquals("T", request.getStringExtra("access_token"));
		// Matrix answers a pay request at once with error_code 1, which arrives as one onFaild 400
		// with extData echoed and the message wrapped in errMsg.
		assertEquals(1, events.size());
		assertTrue(events.get(0).startsWith("onFaild 400 " + extData + " {\"errMsg\":"));
	}

	@Test
	public void payRepliesAndBadExtDataMapToTheCallback() {
		QihooUtility.IDispatcherCallbackImpl reply = qihoo.new IDispatcherCallbackImpl(payCallback, "x");
		// Replies map as follows: error_code 0 gives onSuccess 200 with error_msg as is. -1 gives
		// onCancel 500 and -2 gives onFaild 600. Any other code, or none, gives onFaild 400. Every
		// failure wraps its message in errMsg.
		reply.onFinished("{\"error_code\":0,\"error_msg\":\"ok\"}");
		reply.onFinished("{\"error_code\":-1,\"error_msg\":\"m\"}");
		reply.onFinished("{\"error_code\":-2,\"error_msg\":\"m\"}");
		reply.onFinished("{\"error_code\":7,\"error_msg\":\"m\"}");
		reply.onFinished("{\"error_msg\":\"m\"}");
		// extData that is not JSON fails at once with code 400 and a fixed format message.
		qihoo.pay(activity, "x", payCallback);
		assertEquals(Arrays.asList("onSuccess 200 x ok",
				"onCancel 500 x {\"errMsg\":\"m\"}",
				"onFaild 600 x {\"errMsg\":\"m\"}",
				"onFaild 400 x {\"errMsg\":\"m\"}",
				"onFaild 400 x {\"errMsg\":\"No value for error_code\"}",
				"onFaild 400 x {\"errMsg\":\"参数格式错误，参数格式应为json格式的字符串\"}"), events);
	}

	// Quit

	@Test
	public void quitReplyClosesTheGame() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// The resumed activity becomes the game activity, which a confirmed quit finishes as well
		// as the caller.
		qihoo.onResume(game);
		assertTrue(qihoo.quit(activity));
		Intent request = Matrix.lastIntent();
		assertEquals(2050, request.getIntExtra("function_code", 0));
		assertTrue(request.getBooleanExtra("screen_orientation", false));
		// An empty reply confirms the quit: the listener runs, both activities finish and the
		// process is killed.
		Matrix.finish("{}");
		assertEquals(Arrays.asList("quit"), events);
		assertTrue(game.isFinishing());
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void quitReplyZeroOrNotJsonKeepsTheGame() {
		qihoo.quit(activity);
		Matrix.finish("{\"which\":0}");
		qihoo.quit(activity);
		Matrix.finish("not json");
		assertTrue(events.isEmpty());
		assertFalse(activity.isFinishing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}

	// Role events

	@Test
	public void roleEventIsHandedToTheSdk() {
		// _id startPlay is sent as an enterServer event, with zoneId, roleName and roleLevel
		// renamed to lower-case keys.
		qihoo.setExtData(activity, ROLE + ",\"_id\":\"startPlay\"}");
		Map<String, String> event = Matrix.lastEvent();
		assertEquals("enterServer", event.get("type"));
		assertEquals("1", event.get("zoneid"));
		assertEquals("n", event.get("rolename"));
		assertEquals("3", event.get("rolelevel"));
	}

	@Test
	public void roleEventWithAKeyMissingSendsNothing() {
		Map<String, String> before = Matrix.lastEvent();
		// Without _id nothing reaches statEventInfo, so the last event stays the same object.
		qihoo.setExtData(activity, ROLE + "}");
		assertSame(before, Matrix.lastEvent());
	}

	// Menubar

	@Test
	public void menubarIsThereAndOnlyLogs() {
		assertTrue(qihoo.hasMenubar());
		qihoo.showMenubar(activity);
		qihoo.showMenubar(activity, 1);
		qihoo.hideMenubar(activity);
	}

	// Lifecycle

	@Test
	public void lifecycleGoesToTheSdkAndResumeRecordsTheGame() {
		qihoo.onPause(activity);
		qihoo.onStop(activity);
		qihoo.onRestart(activity);
		qihoo.onResume(activity);
		qihoo.onNewIntent(new Intent());
		qihoo.onActivityResult(activity, 1, Activity.RESULT_OK, null);
		// Only onResume changes visible state here, recording the activity as the alliance's game
		// activity; the other calls just have to return.
		assertSame(activity, MobageAlliance.getInstance().getGameActivity());
	}
}
