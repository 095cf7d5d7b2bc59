/*
 * Stand-in for the Qihoo game SDK (sign-in and billing are not rebuilt here).
 */
package com.qihoo.gamecenter.sdk.protocols;

import android.content.Context;

public class CPCallBackMgr {

	/** How the SDK calls the game: its init answer, its menu's calls. */
	public interface MatrixCallBack {

		void execute(Context context, int functionCode, String functionParams);
	}
}
