/*
 * Starts the launcher with a saved account and checks the tabs, the first activity and the loaded
 * settings. It also reruns the application's systemInfo against a shadowed telephony service to
 * check the own number and SIM type it stores in Common.
 */
package com.talroren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.telephony.TelephonyManager;

import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

public class AppStartTest extends AppTestBase {

	@Test
	public void launcherShowsThreeTabsAndLoadsTheSavedAccount() {
		// Saved before start, because the launcher's onCreate loads the settings file.
		bind("8001", "13800001111", "123456");
		YaloeActivity main = start();
		TabWidget tabs = main.getTabHost().getTabWidget();
		assertEquals(3, tabs.getTabCount());
		assertEquals("最近通话", ((TextView) tabs.getChildTabViewAt(0).findViewById(android.R.id.title)).getText().toString());
		// The first tab is the current one right after start.
		assertTrue(main.getCurrentActivity() instanceof LatestActivity);
		assertEquals("8001", Common.iAccount);
		assertEquals(server.url(), Common.iServerUrl());
		assertTrue(tab(main, YaloeActivity.TAB_CHONGZHI) instanceof ChongZhiListActivity);
		assertTrue(tab(main, YaloeActivity.TAB_MORE) instanceof XGZXActivity);
	}

	@Test
	public void simTypeAndOwnNumberComeFromTheTelephonyService() {
		// Both permissions are granted so that the line number and subscriber id can be read.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
		ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
		phone.setLine1Number("+8613800001111");
		phone.setSubscriberId("460011234567890");
		// Called by reflection so that it runs again with the shadow values just set.
		ReflectionHelpers.callInstanceMethod(YaloeApplication.getInstance(), "systemInfo");
		// For these inputs the +86 prefix is expected to be dropped from the number, and the SIM
		// type to be 2.
		assertEquals("13800001111", Common.iNativePhoneNumber);
		assertEquals(2, Common.iSIM_TYPE);
		// A nine-digit number and another subscriber id are expected to give an empty own number
		// and type 100.
		phone.setLine1Number("138000011");
		phone.setSubscriberId("310260000000000");
		ReflectionHelpers.callInstanceMethod(YaloeApplication.getInstance(), "systemInfo");
		assertEquals("", Common.iNativePhoneNumber);
		assertEquals(100, Common.iSIM_TYPE);
	}
}
