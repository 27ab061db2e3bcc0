package com.talroren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;

public class AppStartTest extends AppTestBase {

	@Test
	public void launcherShowsThreeTabsAndLoadsTheSavedAccount() {
		bind("8001", "13800001111", "123456");
		YaloeActivity main = start();
		TabWidget tabs = main.getTabHost().getTabWidget();
		assertEquals(3, tabs.getTabCount());
		assertEquals("最近通话", ((TextView) tabs.getChildTabViewAt(0).findViewById(android.R.id.title)).getText().toString());
		assertTrue(main.getCurrentActivity() instanceof LatestActivity);
		assertEquals("8001", Common.iAccount);
		assertEquals(server.url(), Common.iServerUrl());
		assertTrue(tab(main, YaloeActivity.TAB_CHONGZHI) instanceof ChongZhiListActivity);
		assertTrue(tab(main, YaloeActivity.TAB_MORE) instanceof XGZXActivity);
	}
}
