/*
 * Loads the saved settings into Common, then builds a tab host of three activity tabs keyed by the
 * TAB_ constants. A switch to the latest tab calls popup() on the KeyInterface last registered
 * through KeyCallback.SetKeyCallback, when there is one.
 */
package com.talroren;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

/**
 * Launcher: three tabs for recent calls, recharge and more. The saved account and server setting
 * are loaded before the tabs start.
 */
public class YaloeActivity extends TabActivity implements TabHost.OnTabChangeListener {
	public static final String TAB_LATEST = "latest";
	public static final String TAB_CHONGZHI = "chongzhi";
	public static final String TAB_MORE = "more";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 读取保存的账号和服务器设置
		Common.InitSettingsFile(this, Context.MODE_PRIVATE);

		// The first tab added becomes the current one and its activity starts, which is why the
		// settings are loaded above first.
		TabHost tabHost = getTabHost();
		addTab(tabHost, TAB_LATEST, R.string.bar_zjth, LatestActivity.class);
		addTab(tabHost, TAB_CHONGZHI, R.string.chongzhi_zhcz, ChongZhiListActivity.class);
		addTab(tabHost, TAB_MORE, R.string.more_title_15, XGZXActivity.class);
		tabHost.setOnTabChangedListener(this);
	}

	/**
	 * Each tab's indicator is its plain label text, and its content is a new intent for cls.
	 */
	private void addTab(TabHost tabHost, String tag, int label, Class<?> cls) {
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(getString(label))
				.setContent(new Intent(this, cls)));
	}

	@Override
	public void onTabChanged(String tabId) {
		// Acts only on a switch to the latest tab, and skips the call when no callback is
		// registered.
		if (TAB_LATEST.equals(tabId) && KeyCallback.mKeyInterface != null) {
			KeyCallback.mKeyInterface.popup();
		}
	}

	public interface KeyInterface {
		void popup();
	}

	// 保存最近通话页面的回调
	public static class KeyCallback {
		/**
		 * Static, so it holds one callback for the whole process; a later SetKeyCallback replaces
		 * it.
		 */
		private static KeyInterface mKeyInterface;

		public static void SetKeyCallback(KeyInterface keyInterface) {
			mKeyInterface = keyInterface;
		}
	}
}
