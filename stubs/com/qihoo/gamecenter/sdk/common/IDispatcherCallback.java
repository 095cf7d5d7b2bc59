/*
 * Stand-in for the Qihoo game SDK (sign-in and billing are not rebuilt here).
 */
package com.qihoo.gamecenter.sdk.common;

/** Answers one request to the SDK with its result, as JSON text. */
public interface IDispatcherCallback {

	void onFinished(String data);
}
