/*
 * Mirrors the Activity lifecycle step by step; each method takes the activity, bundle or intent
 * that the game's own callback received.
 */
package com.galmelix.hlsdk.inf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** The game's activity lifecycle, handed on to the SDK. */
public interface IFusionActivitySDK {
	void onCreate(Activity activity);

	void onStart(Activity activity);

	void onRestart(Activity activity);

	void onResume(Activity activity);

	void onPause(Activity activity);

	void onStop(Activity activity);

	void onDestroy(Activity activity);

	void onSaveInstanceState(Bundle bundle);

	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent);

	void onNewIntent(Intent intent);
}
