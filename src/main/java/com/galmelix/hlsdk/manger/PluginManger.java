/*
 * Holds one shared list of IPlugin objects, built by reflection from the comma-separated class
 * names in the config's plugins property. InitPlugin must run before events reach any plugin;
 * until then, or if the config can't be read, the list is empty and every Event method does
 * nothing. Each Event method walks the list in config order and calls the matching plugin method,
 * so an exception thrown by one plugin stops the calls to the ones after it.
 */
package com.galmelix.hlsdk.manger;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galmelix.hlsdk.comm.M9Log;
import com.galmelix.hlsdk.comm.SdkComm;
import com.galmelix.hlsdk.inf.IPlugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/** Creates the plugins named by "plugins" in the config and hands every event to each. */
public class PluginManger {
	private static PluginManger mInstance;
	private List<IPlugin> mPlugins = new ArrayList<IPlugin>();

	public static PluginManger GetInstance() {
		if (mInstance == null)
			mInstance = new PluginManger();
		return mInstance;
	}

	public void InitPlugin(Context context) {
		// Replacing the list instead of appending means a second InitPlugin call doesn't load each
		// plugin twice.
		mPlugins = new ArrayList<IPlugin>();
		Properties config = new Properties();
		try (InputStream in = context.getAssets().open(SdkComm.CONFIG_FILE)) {
			config.load(in);
		} catch (Exception e) {
			M9Log.e("read plugins error:" + e.getMessage(), e);
			return;
		}
		// An absent property becomes an empty string, which splits into one blank name that is
		// skipped; "a, ,b" yields a and b.
		for (String name : config.getProperty("plugins", "").split(",")) {
			if (name.trim().equals(""))
				continue;
			try {
				// Each class needs an accessible no-argument constructor and must implement
				// IPlugin; any failure is logged and only that name is dropped.
				mPlugins.add((IPlugin) Class.forName(name.trim()).getDeclaredConstructor().newInstance());
			} catch (Exception e) {
				M9Log.e("plugin " + name + " error:" + e.getMessage(), e);
			}
		}
	}

	public void ApplicationInit(Application application) {
		for (IPlugin p : mPlugins) p.ApplicationInit(application);
	}

	public void EventInit(Activity ac) {
		for (IPlugin p : mPlugins) p.EventInit(ac);
	}

	public void EventCreate(Activity ac) {
		for (IPlugin p : mPlugins) p.EventCreate(ac);
	}

	public void EventStart(Activity ac) {
		for (IPlugin p : mPlugins) p.EventStart(ac);
	}

	public void EventRestart(Activity ac) {
		for (IPlugin p : mPlugins) p.EventRestart(ac);
	}

	public void EventResume(Activity ac) {
		for (IPlugin p : mPlugins) p.EventResume(ac);
	}

	public void EventPause(Activity ac) {
		for (IPlugin p : mPlugins) p.EventPause(ac);
	}

	public void EventStop(Activity ac) {
		for (IPlugin p : mPlugins) p.EventStop(ac);
	}

	public void EventDestroy(Activity ac) {
		for (IPlugin p : mPlugins) p.EventDestroy(ac);
	}

	public void EventSaveInstanceState(Bundle bundle) {
		for (IPlugin p : mPlugins) p.EventSaveInstanceState(bundle);
	}

	public void EventActivityResult(Activity ac, int requestCode, int resultCode, Intent intent) {
		for (IPlugin p : mPlugins) p.EventActivityResult(ac, requestCode, resultCode, intent);
	}

	public void EventNewIntent(Intent intent) {
		for (IPlugin p : mPlugins) p.EventNewIntent(intent);
	}

	public void EventRegister() {
		for (IPlugin p : mPlugins) p.EventRegister();
	}

	public void EventPay(Activity ac, String orderId) {
		for (IPlugin p : mPlugins) p.EventPay(ac, orderId);
	}
}
