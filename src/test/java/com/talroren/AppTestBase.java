/*
 * Before each test, creates the operator server, resets the Common settings the tests rely on, and
 * saves a settings file that holds only the server address; after each test the server stops.
 * Helpers write a bound account, insert call-log and contact rows through the content resolver,
 * and launch activities and tabs with Robolectric. Others pump the main looper until a condition
 * holds and check that provider cursors were closed.
 */
package com.talroren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the operator's server stand-in and resets Common's static state for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected OperatorServer server;
	protected Application app;

	@Before
	public void setUpDevice() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = new OperatorServer();
		// Common's statics live for the whole process, so each test resets them here rather than
		// inheriting the previous test's values.
		Common.iServerUrl = "http://server.example:8888";
		Common.iServerTmpUrl = "";
		Common.iAccount = "";
		Common.iMyPhoneNumber = "";
		Common.iPassword = "";
		Common.iCallType = 0;
		Common.iCallIPprf = "";
		Common.iCallIPdiv = "";
		Common.iCallShowNumber = 1;
		Common.iShowNumberPrefix = "";
		Common.iCallNumber = "";
		Common.iCallName = "";
		Common.account_balance = "0";
		// Only the server address is saved, so screens that need a bound account find none until
		// bind is called.
		FilesUtil.writeFiles(app, Common.FILENAMEDAT, "serverurl=" + server.url(), Context.MODE_PRIVATE);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The account the user bound, saved as the app saves it. */
	protected void bind(String account, String number, String password) {
		// Replaces the whole settings file with comma-separated key=value pairs and keeps the
		// server address.
		FilesUtil.writeFiles(app, Common.FILENAMEDAT, "serverurl=" + server.url() + ",account=" + account
				+ ",phonenumber=" + number + ",password=" + password, Context.MODE_PRIVATE);
	}

	/**
	 * Inserts one call-log row; the date is in milliseconds, as CallLog stores it.
	 */
	protected void call(String number, int type, long date) {
		ContentValues v = new ContentValues();
		v.put(CallLog.Calls.NUMBER, number);
		v.put(CallLog.Calls.TYPE, type);
		v.put(CallLog.Calls.DATE, date);
		app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
	}

	protected void contact(String name, String number, long id) {
		ContentValues v = new ContentValues();
		v.put("display_name", name);
		v.put("data1", number);
		v.put("sort_key", name);
		v.put("contact_id", id);
		app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, v);
	}

	protected YaloeActivity start() {
		// setup drives the activity through create, start and resume before returning it.
		return Robolectric.buildActivity(YaloeActivity.class).setup().get();
	}

	@SuppressWarnings("unchecked")
	protected <T extends Activity> T tab(YaloeActivity main, String tag) {
		// Switching starts the tab's activity when needed, and the now-current activity is
		// returned.
		main.getTabHost().setCurrentTabByTag(tag);
		return (T) main.getCurrentActivity();
	}

	protected <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected Intent started() {
		// Each call takes the next started intent, or null once none are left.
		return shadowOf(app).getNextStartedActivity();
	}

	/** Runs the main looper until the condition holds, the server's answers included. */
	protected void waitFor(BooleanSupplier done) throws InterruptedException {
		// Gives up after 10 seconds without failing, so callers assert the condition afterwards.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			// Idling runs posted main-thread work such as AsyncTask results, and the sleep gives
			// the background request time to progress.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Whether the app has closed, within the wait, every cursor the device's providers handed it. */
	protected boolean cursorsClosed() throws InterruptedException {
		// The cast requires the test application to be a DeviceApplication, whose provider keeps
		// the cursors it handed out.
		List<Cursor> cursors = ((DeviceApplication) app).provider.cursors;
		BooleanSupplier closed = () -> cursors.stream().allMatch(Cursor::isClosed);
		waitFor(closed);
		return closed.getAsBoolean();
	}
}
