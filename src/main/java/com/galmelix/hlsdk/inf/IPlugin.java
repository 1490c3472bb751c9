/*
 * Each method matches a PluginManger method of the same name, which loops over the loaded plugins
 * and calls it; besides lifecycle steps there are application init, SDK init, registration and pay
 * events.
 */
package com.galmelix.hlsdk.inf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

/** An ad-report plugin; PluginManger creates the ones named in the config and hands each event on. */
public interface IPlugin {
	void ApplicationInit(Application application);

	void EventInit(Activity activity);

	void EventCreate(Activity activity);

	void EventStart(Activity activity);

	void EventRestart(Activity activity);

	void EventResume(Activity activity);

	void EventPause(Activity activity);

	void EventStop(Activity activity);

	void EventDestroy(Activity activity);

	void EventSaveInstanceState(Bundle bundle);

	void EventActivityResult(Activity activity, int requestCode, int resultCode, Intent intent);

	void EventNewIntent(Intent intent);

	void EventRegister();

	/**
	 * The order id comes as a plain string; nothing else about the purchase is passed.
	 */
	void EventPay(Activity activity, String orderId);
}
