/*
 * Keeps the running Application instance and one process-wide flag, so any class can reach a
 * Context and check whether the app's required permissions were granted.
 */
package com.bralaren;

import android.app.Application;
import android.content.Context;

public class App extends Application {
	private static App instance;
	private static boolean permissionGranted;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		permissionGranted = false;
	}

	public static Context getContext() {
		return instance.getApplicationContext();
	}
	
	public static boolean isPermissionGranted(){
		return permissionGranted;
	}

	public static void setPermissionGranted(boolean permissionGranted) {
		App.permissionGranted = permissionGranted;
	}
}
