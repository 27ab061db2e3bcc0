/*
 * STARTS THE APP as a user would, under Robolectric (the host here): the device stand-in with a
 * few calls and contacts, the operator's server stand-in on 127.0.0.1 named as the app's own
 * serverurl setting, then the launcher YaloeActivity. It prints what the screen shows.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.talroren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		OperatorServer server = new OperatorServer();
		long now = System.currentTimeMillis();
		String[][] calls = { { "13900002222", "1", "60" }, { "139 0000 2222", "3", "120" }, { "01088886666", "2", "3000" } };
		for (String[] c : calls) {
			ContentValues v = new ContentValues();
			v.put(CallLog.Calls.NUMBER, c[0]);
			v.put(CallLog.Calls.TYPE, Integer.parseInt(c[1]));
			v.put(CallLog.Calls.DATE, now - Long.parseLong(c[2]) * 60000);
			app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
		}
		ContentValues v = new ContentValues();
		v.put("display_name", "张三");
		v.put("data1", "13900002222");
		v.put("sort_key", "zhang san");
		v.put("contact_id", 1);
		app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, v);
		FilesUtil.writeFiles(app, Common.FILENAMEDAT,
				"serverurl=" + server.url() + ",account=8001,phonenumber=13800001111,password=123456", Context.MODE_PRIVATE);

		YaloeActivity main = Robolectric.buildActivity(YaloeActivity.class).setup().get();
		LatestActivity latest = (LatestActivity) main.getCurrentActivity();
		latest.findViewById(R.id.index_btn_ly).performClick();
		TextView balance = (TextView) latest.findViewById(R.id.index_btn_tx);
		for (int i = 0; i < 500 && balance.getText().toString().startsWith("0"); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}

		TabWidget tabs = main.getTabHost().getTabWidget();
		StringBuilder out = new StringBuilder("\n== YaloeActivity ==\ntabs:");
		for (int i = 0; i < tabs.getTabCount(); i++) {
			out.append(" [").append(((TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title)).getText()).append(']');
		}
		out.append("\ntitle: ").append(((TextView) latest.findViewById(R.id.index_left_tx)).getText())
				.append("    balance: ").append(balance.getText()).append('\n');
		ListView list = latest.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			out.append("  ").append(((TextView) row.findViewById(R.id.TextName)).getText()).append(" | ")
					.append(((TextView) row.findViewById(R.id.TextNumber)).getText()).append(" | ")
					.append(((TextView) row.findViewById(R.id.TextDuration)).getText()).append('\n');
		}
		System.out.println(out);
		server.stop();
	}
}
