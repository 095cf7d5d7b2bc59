/*
 * Stand-in for the Qihoo game SDK (sign-in and billing are not rebuilt here): the activity that
 * would host the SDK's screens. The stand-in shows none, so it is a plain Activity.
 */
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
