/*
 * Covers the recharge screens reached from the ChongZhi tab: the pay list fetched from the test
 * server, its sub-lists, the card and IP-card forms, a web recharge link and the payment plug-in
 * path. bound() stores the account and reloads settings, so it runs before any screen that reads
 * Common's fields. Forms are submitted with their commit button and judged by the toast that
 * follows.
 */
package com.talroren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talroren.domxml.PItem;
import com.talroren.domxml.Paylist;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class RechargeTest extends AppTestBase {

	private void bound() {
		bind("8001", "13800001111", "123456");
		// Re-reading the settings file loads the bound account into Common's static fields for the
		// screens to read.
		Common.InitSettingsFile(app, Context.MODE_PRIVATE);
	}

	private void click(ListView list, int position) {
		// Passes the row's child view, so the list must be laid out first; otherwise getChildAt
		// returns null.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	/**
	 * Builds the intent ChongZhiListSubActivity expects: a key bundle with the type and phone
	 * number, plus a one-item Paylist whose item has money 50.
	 */
	private Intent payListRow(String type) {
		Paylist pl = new Paylist();
		pl.type = type;
		PItem item = new PItem();
		item.title = "50元";
		item.type = type;
		item.money = "50";
		pl.items.add(item);
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		bundle.putString("phoneNum", Common.iMyPhoneNumber);
		return new Intent().putExtra("key", bundle).putExtra("paylist", pl);
	}

	private void fill(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private String toastAfter(android.app.Activity a) throws InterruptedException {
		// Clearing the recorded toasts first makes the wait end only on a toast produced by this
		// commit.
		ShadowToast.reset();
		a.findViewById(R.id.more_title_commit).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void payListShowsTheServersListsAndOpensEachType() throws Exception {
		bound();
		ChongZhiListActivity list = tab(start(), YaloeActivity.TAB_CHONGZHI);
		ListView rows = (ListView) list.findViewById(R.id.chongzhi_list);
		waitFor(() -> rows.getAdapter() != null);
		ListAdapter adapter = rows.getAdapter();
		// The server's list gives four rows, each mapped by its type to the icon checked in order
		// below.
		assertEquals(4, adapter.getCount());
		int[] icons = { R.drawable.ka_icon_14, R.drawable.yaloeka, R.drawable.ka_icon_6, R.drawable.ka_icon_8 };
		for (int i = 0; i < icons.length; i++) {
			assertEquals(icons[i], ((Map<?, ?>) adapter.getItem(i)).get("img"));
		}
		// Measuring and laying out gives the ListView the child views that click() passes.
		rows.measure(0, 0);
		rows.layout(0, 0, 480, 800);
		click(rows, 0);
		Intent sub = started();
		assertEquals(ChongZhiListSubActivity.class.getName(), sub.getComponent().getClassName());
		// Row 0 opens the sub-list carrying a two-item Paylist, row 1 opens the IP card screen,
		// and row 3 opens OtherChongzhiActivity, whose item starts a browser view with the bound
		// phone number in the query string.
		assertEquals(2, sub.<Paylist>getParcelableExtra("paylist").items.size());
		click(rows, 1);
		assertEquals(ChongzhiIPCardActivity.class.getName(), started().getComponent().getClassName());
		click(rows, 3);
		Intent otherRow = started();
		assertEquals(OtherChongzhiActivity.class.getName(), otherRow.getComponent().getClassName());
		OtherChongzhiActivity other = open(OtherChongzhiActivity.class, otherRow);
		((ListView) other.findViewById(R.id.chongzhisub_list)).performItemClick(null, 0, 0);
		Intent web = started();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://pay.example/web?account=13800001111&mcid=8004", web.getDataString());
	}

	@Test
	public void subListItemsOpenTheCardScreen() {
		bound();
		ChongZhiListSubActivity sub = open(ChongZhiListSubActivity.class, payListRow("1"));
		ListView items = (ListView) sub.findViewById(R.id.chongzhisub_list);
		// Tapping the item passes its type and money on as m_mtype and m_money.
		items.performItemClick(null, 0, 0);
		Bundle card = started().getBundleExtra("key");
		assertEquals("1", card.getString("m_mtype"));
		assertEquals("50", card.getString("m_money"));
	}

	@Test
	public void cardRechargeChecksItsFieldsAndShowsTheServersAnswer() throws Exception {
		ChongzhiActivity untyped = open(ChongzhiActivity.class, new Intent().putExtra("key", new Bundle()));
		// With no m_mtype in the bundle both tip fields show the same text.
		assertEquals(((TextView) untyped.findViewById(R.id.czs1_tip1)).getText(), ((TextView) untyped.findViewById(R.id.czs1_tip2)).getText());
		Bundle bundle = new Bundle();
		bundle.putString("m_mtype", "1");
		Intent intent = new Intent().putExtra("key", bundle);
		ChongzhiActivity screen = open(ChongzhiActivity.class, intent);
		// The checks run in order: bound account, card number, password, face value; the first one
		// missing stops the commit with its own toast.
		assertEquals("请先绑定账号和手机号码", toastAfter(screen));
		bound();
		assertEquals("请输入卡号", toastAfter(screen));
		fill(screen, R.id.czs1_edit1, "1001");
		assertEquals("请输入密码", toastAfter(screen));
		fill(screen, R.id.czs1_edit2, "111");
		assertEquals("请输入面值", toastAfter(screen));
		fill(screen, R.id.czs1_edit3, "50");
		// Success stores the order id from the answer; a second use of the same card is refused
		// and clears the order id.
		assertEquals("充值成功，到账50元，余额60.00元", toastAfter(screen));
		assertEquals("CZ1", Common.iChongZhiOrderId);
		assertEquals("该卡已使用", toastAfter(screen));
		assertEquals("", Common.iChongZhiOrderId);
	}

	@Test
	public void ipCardRechargeClosesOnlyOnSuccess() throws Exception {
		bound();
		Bundle bundle = new Bundle();
		bundle.putString("m_mtype", "3");
		bundle.putString("phoneNum", "13800001111");
		ChongzhiIPCardActivity screen = open(ChongzhiIPCardActivity.class, new Intent().putExtra("key", bundle));
		fill(screen, R.id.czs2_edit1, "2001");
		fill(screen, R.id.czs2_edit2, "999");
		// A wrong password leaves the screen open for another try; success finishes it.
		assertEquals("卡号或密码错误", toastAfter(screen));
		assertFalse(screen.isFinishing());
		fill(screen, R.id.czs2_edit2, "333");
		assertEquals("充值成功，到账20元，余额30.00元", toastAfter(screen));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void alipayAsksForThePluginThenFailsToSignWithThePlaceholderKey() {
		bound();
		ChongZhiListSubActivity sub = open(ChongZhiListSubActivity.class, payListRow("6"));
		// Opening the type 6 sub-list shows a dialog while the plug-in package is missing; once it
		// is installed, tapping the item reaches payment, but the call fails and a toast reports
		// it.
		assertEquals("未安装支付宝支付插件，请先安装后再支付",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		PackageInfo plugin = new PackageInfo();
		plugin.packageName = "com.alipay.android.app";
		shadowOf(app.getPackageManager()).installPackage(plugin);
		((ListView) sub.findViewById(R.id.chongzhisub_list)).performItemClick(null, 0, 0);
		assertEquals("支付调用失败", ShadowToast.getTextOfLatestToast());
	}
}
