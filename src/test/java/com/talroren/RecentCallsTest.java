/*
 * Drives LatestActivity, the screen returned by start().getCurrentActivity(), through the call log
 * it lists, its dial pad and the ways it places a call. Calls and contacts are inserted into the
 * providers before latest() builds the screen, so each test seeds its data first. row() builds
 * list rows straight from the adapter, started() takes the intent the screen launched, and where
 * the screen waits on the test server, as for call-back and balance, the test polls with waitFor.
 */
package com.talroren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class RecentCallsTest extends AppTestBase {
	/**
	 * One timestamp for the whole test keeps relative ages such as "1 hr. ago" stable.
	 */
	private final long now = System.currentTimeMillis();

	private LatestActivity latest() {
		return (LatestActivity) start().getCurrentActivity();
	}

	private View row(LatestActivity latest, int position) {
		ListView list = latest.getListView();
		// Builds one position's view from the adapter with no recycled view, so no layout pass is
		// needed.
		return list.getAdapter().getView(position, null, list);
	}

	private String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private void press(LatestActivity latest, int... keys) {
		for (int key : keys) {
			latest.findViewById(key).performClick();
		}
	}

	private void setCallType(String callset) {
		// Overwrites the call settings file; the test that sets type 2 after the screen exists
		// shows submitCall reads the call type at call time.
		FilesUtil.writeFiles(app, Common.CALLDATA, callset, Context.MODE_PRIVATE);
	}

	@Test
	public void callLogIsGroupedByNumberWithCountsIconsAndDates() throws Exception {
		// The first two numbers differ only in spaces and are grouped into one row with a (2)
		// count, showing the newest call's number text, type and age; the -2 entry gets no row, so
		// four calls give two rows.
		call("139 0000 2222", CallLog.Calls.INCOMING_TYPE, now - 3600000);
		call("13900002222", CallLog.Calls.MISSED_TYPE, now - 7200000);
		call("01088886666", CallLog.Calls.OUTGOING_TYPE, now - 2 * 86400000L);
		call("-2", CallLog.Calls.INCOMING_TYPE, now - 3 * 86400000L);
		LatestActivity latest = latest();
		assertEquals(2, latest.getListAdapter().getCount());
		View first = row(latest, 0);
		assertEquals("139 0000 2222(2)", text(first, R.id.TextNumber));
		assertEquals("1 hr. ago", text(first, R.id.TextDuration));
		ImageView icon = (ImageView) first.findViewById(R.id.call_type_icon);
		assertEquals(R.drawable.ic_call_log_list_incoming_call, shadowOf(icon.getDrawable()).getCreatedFromResId());
		View second = row(latest, 1);
		// With no matching contact the name field shows the number itself.
		assertEquals("01088886666", text(second, R.id.TextName));
		icon = (ImageView) second.findViewById(R.id.call_type_icon);
		assertEquals(R.drawable.ic_call_log_list_outgoing_call, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertTrue(cursorsClosed());
	}

	@Test
	public void dialPadSearchesContactsAndAnEmptyFieldBringsTheCallLogBack() {
		call("01088886666", CallLog.Calls.OUTGOING_TYPE, now);
		contact("张三", "13900002222", 1);
		contact("李四", "13800001111", 2);
		LatestActivity latest = latest();
		ListAdapter callLog = latest.getListAdapter();
		View pad = latest.findViewById(R.id.latest_sd_content);
		// The pad starts hidden; the hide button shows it and swaps its background to the hide
		// selector.
		assertEquals(View.GONE, pad.getVisibility());
		press(latest, R.id.latest_sd_hide);
		assertEquals(View.VISIBLE, pad.getVisibility());
		assertEquals(R.drawable.kbnn_hide_selector,
				shadowOf(latest.findViewById(R.id.latest_sd_hide).getBackground()).getCreatedFromResId());
		// Typing 139 replaces the call log with contact matches: one contact here.
		press(latest, R.id.popup_key_btn1, R.id.popup_key_btn3, R.id.popup_key_btn9);
		assertEquals("139", ((TextView) latest.findViewById(R.id.latest_sd_text)).getText().toString());
		assertEquals(1, latest.getListAdapter().getCount());
		assertEquals("张三", text(row(latest, 0), R.id.TextName));
		// Deleting back to "1" widens the match to both contacts; deleting the last digit restores
		// the very adapter object the call log had before, not a new one.
		press(latest, R.id.latest_sd_del, R.id.latest_sd_del);
		assertEquals(2, latest.getListAdapter().getCount());
		press(latest, R.id.latest_sd_del);
		assertEquals(callLog, latest.getListAdapter());
	}

	@Test
	public void systemNumbersAndCallTypeTwoAreDialledDirectly() {
		LatestActivity latest = latest();
		// Calling with an empty field only toasts for a number; 10086 counts as a system number,
		// so it is dialled with ACTION_CALL and the field is cleared.
		press(latest, R.id.popup_key_btn_call);
		assertEquals("请输入电话号码", ShadowToast.getTextOfLatestToast());
		press(latest, R.id.popup_key_btn1, R.id.popup_key_btn0, R.id.popup_key_btn0, R.id.popup_key_btn8,
				R.id.popup_key_btn6, R.id.popup_key_btn_call);
		Intent intent = started();
		assertEquals(Intent.ACTION_CALL, intent.getAction());
		assertEquals("tel:10086", intent.getDataString());
		assertEquals("", ((TextView) latest.findViewById(R.id.latest_sd_text)).getText().toString());

		// Call type 2 in the settings file also dials directly, taking the number from
		// Common.iCallNumber.
		setCallType("callsettype=2");
		Common.iCallNumber = "13900002222";
		latest.submitCall();
		assertEquals("tel:13900002222", started().getDataString());
	}

	@Test
	public void ipPrefixRewriteIsIdempotent() {
		// With call type 1, prefix 17951, divider * and iShowNumberPrefix 1, dialling 13800001111
		// gives 17951*1, the number, then #, encoded as %23 in the URI. Redialling the logged
		// number, which already has this form, gives the same URI, so the rewrite is not applied
		// twice.
		call("17951*113800001111#", CallLog.Calls.OUTGOING_TYPE, now);
		setCallType("callsettype=1|IPprf=17951|IPdiv=*|SHOW=1");
		Common.iShowNumberPrefix = "1";
		LatestActivity latest = latest();
		row(latest, 0).findViewById(R.id.latest_btn_call).performClick();
		assertEquals("tel:17951*113800001111%23", started().getDataString());
		Common.iCallNumber = "13800001111";
		latest.submitCall();
		assertEquals("tel:17951*113800001111%23", started().getDataString());
	}

	@Test
	public void otherwiseTheServerCallsBack() throws Exception {
		// With a bound account and no direct-dial case, submitCall opens CallWaitActivity, whose
		// message names the callee and the bound number once the server has answered.
		bind("8001", "13800001111", "123456");
		LatestActivity latest = latest();
		Common.iCallNumber = "13900002222";
		latest.submitCall();
		Intent intent = started();
		assertEquals(CallWaitActivity.class.getName(), intent.getComponent().getClassName());
		CallWaitActivity wait = open(CallWaitActivity.class, intent);
		TextView msg = (TextView) wait.findViewById(R.id.callwait_msg);
		waitFor(() -> msg.getText().toString().startsWith("正在回拨"));
		assertEquals("正在回拨13900002222，请在13800001111上接听", msg.getText().toString());
	}

	@Test
	public void addKeyOpensTheInsertContactScreenWithTheNumber() {
		LatestActivity latest = latest();
		// The add key passes the typed digits as the phone extra of an insert-contact intent.
		press(latest, R.id.popup_key_btn5, R.id.popup_key_btn5, R.id.popup_key_btn_add);
		Intent intent = started();
		assertEquals(Intent.ACTION_INSERT, intent.getAction());
		assertEquals("55", intent.getStringExtra(ContactsContract.Intents.Insert.PHONE));
	}

	@Test
	public void messageButtonOpensTheSmsComposer() {
		call("13900002222", CallLog.Calls.INCOMING_TYPE, now);
		LatestActivity latest = latest();
		row(latest, 0).findViewById(R.id.MailButton).performClick();
		Intent intent = started();
		assertEquals(Intent.ACTION_SENDTO, intent.getAction());
		assertEquals("smsto://13900002222", intent.getDataString());
	}

	@Test
	public void tappingARowOpensItsCallDetail() {
		// Both forms of 13900002222 group into row 0, whose intent carries the newest form and
		// inphone 0; the detail screen lists both calls, the newer missed one first. The
		// private-number row opens nothing and only toasts.
		call("13900002222", CallLog.Calls.INCOMING_TYPE, now - 60000);
		call("139-0000-2222", CallLog.Calls.MISSED_TYPE, now);
		call("私人号码", CallLog.Calls.INCOMING_TYPE, now - 120000);
		LatestActivity latest = latest();
		ListView list = latest.getListView();
		list.performItemClick(row(latest, 0), 0, 0);
		Intent intent = started();
		assertEquals("139-0000-2222", intent.getStringExtra("number"));
		assertEquals(0, intent.getIntExtra("inphone", 1));
		CallLogDetail detail = open(CallLogDetail.class, intent);
		assertEquals("139-0000-2222", ((TextView) detail.findViewById(R.id.more_title_name)).getText().toString());
		ListAdapter calls = ((ListView) detail.findViewById(R.id.calllog_detail_list)).getAdapter();
		assertEquals(2, calls.getCount());
		assertEquals("未接", text(calls.getView(0, null, list), android.R.id.text1));

		list.performItemClick(row(latest, 1), 1, 1);
		assertEquals("私人号码无法操作", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Hands onContextItemSelected an item whose menu info names the list position, as a long-press
	 * on that row would.
	 */
	private void menu(LatestActivity latest, int item, int position) {
		latest.onContextItemSelected(new RoboMenuItem(item) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		});
	}

	@Test
	public void deleteOneEntryOrTheWholeCallLog() {
		call("139-0000-2222", CallLog.Calls.INCOMING_TYPE, now);
		call("13900002222", CallLog.Calls.INCOMING_TYPE, now - 60000);
		call("01088886666", CallLog.Calls.OUTGOING_TYPE, now - 120000);
		LatestActivity latest = latest();
		// Deleting row 0 removes both calls grouped under it, leaving one row.
		menu(latest, LatestActivity.MENU_ITEM_DELETE_CALL, 0);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, latest.getListAdapter().getCount());
		assertEquals("01088886666", text(row(latest, 0), R.id.TextNumber));

		// The last number is removed outside the screen, so deleting the stale row 0 finds nothing
		// and reports failure.
		PhoneUtilsFunction.deleteCallLogByNumber(app, "01088886666");
		menu(latest, LatestActivity.MENU_ITEM_DELETE_CALL, 0);
		assertEquals("删除失败", ShadowToast.getTextOfLatestToast());

		call("01088886666", CallLog.Calls.OUTGOING_TYPE, now);
		// Delete-all asks for confirmation; the positive button deletes, and the result toast
		// appears once the main looper is idled.
		menu(latest, LatestActivity.MENU_ITEM_DELETE_ALL, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, latest.getListAdapter().getCount());
	}

	@Test
	public void balanceComesFromTheServerForABoundAccount() throws Exception {
		LatestActivity unbound = latest();
		// Without a bound account the balance button only toasts.
		unbound.findViewById(R.id.index_btn_ly).performClick();
		assertEquals("请先绑定账号和手机号码", ShadowToast.getTextOfLatestToast());

		bind("8001", "13800001111", "123456");
		LatestActivity latest = latest();
		TextView balance = (TextView) latest.findViewById(R.id.index_btn_tx);
		assertEquals("0元", balance.getText().toString());
		latest.findViewById(R.id.index_btn_ly).performClick();
		// The text starts at 0元 and is replaced by the server's balance, which is also stored in
		// Common.account_balance.
		waitFor(() -> !balance.getText().toString().equals("0元"));
		assertEquals("10.00元", balance.getText().toString());
		assertEquals("10.00", Common.account_balance);
	}

	@Test
	public void balanceIsAskedForOnceEightSecondsAfterStart() throws Exception {
		bind("8001", "13800001111", "123456");
		TextView balance = (TextView) latest().findViewById(R.id.index_btn_tx);
		// After seven seconds no balance has arrived yet; the later wait sees the server's value
		// with no click, from the request sent about eight seconds after start.
		Thread.sleep(7000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0元", balance.getText().toString());
		waitFor(() -> !balance.getText().toString().equals("0元"));
		assertEquals("10.00元", balance.getText().toString());
	}
}
