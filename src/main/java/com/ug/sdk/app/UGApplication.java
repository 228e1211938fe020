/*
 * Application subclass that forwards the attach, create and terminate lifecycle callbacks to
 * ApplicationHolder, each one after the superclass call.
 */
package com.ug.sdk.app;

import android.app.Application;
import android.content.Context;

public class UGApplication extends Application {
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		ApplicationHolder.onAttachBaseContext(this, base);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ApplicationHolder.onCreate(this);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		ApplicationHolder.onTerminate(this);
	}
}
