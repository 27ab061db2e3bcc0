/*
 * STAND-IN for the device around the app under Robolectric: the phone's call log and contacts
 * providers (DeviceProvider) are in place before YaloeApplication.onCreate runs, as on a phone.
 * Named as the application in robolectric.properties; it then hands on to YaloeApplication.
 */
package com.talroren;

import dalvik.system.CloseGuard;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

public class DeviceApplication extends YaloeApplication {
	DeviceProvider provider;

	@Override
	public void onCreate() {
		// as on a phone, where leaked-resource reports are off unless StrictMode asks for them
		CloseGuard.setEnabled(false);
		provider = Robolectric.setupContentProvider(DeviceProvider.class, "call_log");
		ShadowContentResolver.registerProviderInternal("com.android.contacts", provider);
		super.onCreate();
	}

	@Override
	public void onTerminate() {
		provider.shutdown();
		super.onTerminate();
	}
}
