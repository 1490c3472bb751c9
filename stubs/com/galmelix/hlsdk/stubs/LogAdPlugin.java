// Stand-in for an ad-report plugin (an ad service, not rebuilt here): it logs every event it is given.
package com.galmelix.hlsdk.stubs;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.galmelix.hlsdk.inf.IPlugin;

public class LogAdPlugin implements IPlugin {
	public static final String TAG = "LogAdPlugin";

	private void Report(String event, Object value) {
		Log.i(TAG, event + " " + value);
	}

	public void ApplicationInit(Application application) { Report("ApplicationInit", application); }

	public void EventInit(Activity activity) { Report("EventInit", activity); }

	public void EventCreate(Activity activity) { Report("EventCreate", activity); }

	public void EventStart(Activity activity) { Report("EventStart", activity); }

	public void EventRestart(Activity activity) { Report("EventRestart", activity); }

	public void EventResume(Activity activity) { Report("EventResume", activity); }

	public void EventPause(Activity activity) { Report("EventPause", activity); }

	public void EventStop(Activity activity) { Report("EventStop", activity); }

	public void EventDestroy(Activity activity) { Report("EventDestroy", activity); }

	public void EventSaveInstanceState(Bundle bundle) { Report("EventSaveInstanceState", bundle); }

	public void EventActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
		Report("EventActivityResult", requestCode + "," + resultCode);
	}

	public void EventNewIntent(Intent intent) { Report("EventNewIntent", intent); }

	public void EventRegister() { Report("EventRegister", ""); }

	public void EventPay(Activity activity, String orderId) { Report("EventPay", orderId); }
}
