package com.sydelix.qihoopay.example;

import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.sydelix.alliance.MobagePayCallback;
import com.sydelix.qihoopay.QihooUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * A run of the example game under Robolectric: `mvn -B test -Dtest=GameExample`. It starts the
 * game, answers the SDK's login screen with a token, pays once and prints what the game received.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

	@Test
	public void run() {
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		ShadowLog.stream = System.out;
		Matrix.finish("{\"errno\":0,\"data\":{\"access_token\":\"example-token\",\"expires_in\":3600}}");
		QihooUtility.getInstance().pay(game, "{\"pt\":\"a,b\",\"orderid\":\"order-1\",\"money\":\"100\"}",
				new MobagePayCallback() {
					@Override
					public void onSuccess(int code, String extData, String msg) {
						System.out.println("pay: onSuccess " + code + " " + msg);
					}

					@Override
					public void onFaild(int code, String extData, String msg) {
						System.out.println("pay: onFaild " + code + " " + msg);
					}

					@Override
					public void onCancel(int code, String extData, String msg) {
						System.out.println("pay: onCancel " + code + " " + msg);
					}
				});
	}
}
