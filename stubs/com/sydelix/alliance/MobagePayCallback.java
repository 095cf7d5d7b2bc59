/*
 * Stand-in for the alliance framework that loads this plug-in (the real one is not served here).
 */
package com.sydelix.alliance;

/** Pay results: a status code, the game's extData echoed back, and a message. */
public interface MobagePayCallback {

	void onSuccess(int code, String extData, String msg);

	void onFaild(int code, String extData, String msg);

	void onCancel(int code, String extData, String msg);
}
