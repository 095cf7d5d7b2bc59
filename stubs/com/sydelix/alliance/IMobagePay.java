/*
 * Stand-in for the alliance framework that loads this plug-in (the real one is not served here).
 */
package com.sydelix.alliance;

import android.content.Context;

public interface IMobagePay {

	void pay(Context context, String extData, MobagePayCallback callback);
}
