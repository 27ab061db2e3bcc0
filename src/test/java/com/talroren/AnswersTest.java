/*
 * Passes canned answers straight to each screen's postExecute and to PayListXml.doParse, then
 * checks the text, toasts and Common fields they leave. One test also lets a real request reach
 * the test server and waits for its reply.
 */
package com.talroren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.talroren.domxml.PayListXml;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The XML answers each parser reads: success, failure, the server's msg, empty or broken. */
public class AnswersTest extends AppTestBase {
	/**
	 * Puts the code and any extra elements inside ret; answer("0", "<msg>m</msg>") gives
	 * <Root><ret><code>0</code><msg>m</msg></ret></Root> after the declaration.
	 */
	private static final String OK = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Root><ret><code>%s</code>%s</ret></Root>";

	private static String answer(String code, String rest) {
		return String.format(OK, code, rest);
	}

	@Test
	public void balanceIsShownWhateverTheCodeAndKeptOnABrokenAnswer() {
		LatestActivity latest = (LatestActivity) start().getCurrentActivity();
		TextView balance = (TextView) latest.findViewById(R.id.index_btn_tx);
		// A code of -1 still shows the balance, with the 元 suffix added.
		latest.postExecute(answer("-1", "<balance>5.00</balance>"));
		assertEquals("5.00元", balance.getText().toString());
		// A null balance, a truncated document and no answer at all must each leave 5.00元 on
		// screen.
		latest.postExecute(answer("0", "<balance>null</balance>"));
		latest.postExecute("<Root><ret><balance>");
		latest.postExecute(null);
		assertEquals("5.00元", balance.getText().toString());
	}

	@Test
	public void rechargeAnswerGivesDefaultTextsWithoutAMsg() {
		Bundle bundle = new Bundle();
		// The m_mtype value 2 selects the tip checked on the next line.
		bundle.putString("m_mtype", "2");
		ChongzhiActivity screen = open(ChongzhiActivity.class, new Intent().putExtra("key", bundle));
		assertEquals("联通充值卡充值", ((TextView) screen.findViewById(R.id.czs1_tip2)).getText().toString());
		// On this screen code 1 counts as success, and the orderid is kept in Common.
		screen.postExecute(answer("1", "<orderid>A7</orderid>"));
		assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
		assertEquals("A7", Common.iChongZhiOrderId);
		screen.postExecute(answer("0", ""));
		assertEquals("充值失败", ShadowToast.getTextOfLatestToast());
		screen.postExecute(null);
		assertEquals("充值失败", ShadowToast.getTextOfLatestToast());
		// With code 01 the msg text is toasted in place of the default failure text.
		screen.postExecute(answer("01", "<msg>卡已过期</msg>"));
		assertEquals("卡已过期", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void callbackNeedsABoundAccountAndABalance() throws Exception {
		// Setup saves no account, so the screen toasts the bind tip and no request reaches the
		// server.
		CallWaitActivity unbound = open(CallWaitActivity.class, new Intent());
		assertEquals("请先绑定账号和手机号码", ShadowToast.getTextOfLatestToast());
		assertTrue(server.requests.isEmpty());
		TextView msg = (TextView) unbound.findViewById(R.id.callwait_msg);
		// postExecute still parses on the unbound screen: code 0 gives the success text and a bare
		// Root gives the failure text.
		unbound.postExecute(answer("0", ""));
		assertEquals("回拨请求成功，请等待来电", msg.getText().toString());
		unbound.postExecute("<Root>");
		assertEquals("回拨请求失败", msg.getText().toString());

		// bind only writes the settings file, so InitSettingsFile runs again to load it into
		// Common before the screen opens.
		bind("8002", "13900002222", "654321");
		Common.InitSettingsFile(app, Context.MODE_PRIVATE);
		Common.iCallNumber = "13800001111";
		CallWaitActivity poor = open(CallWaitActivity.class, new Intent());
		TextView answer = (TextView) poor.findViewById(R.id.callwait_msg);
		// The reply comes back asynchronously; waitFor runs the main looper until the server's msg
		// text appears.
		waitFor(() -> answer.getText().toString().startsWith("余额"));
		assertEquals("余额不足，请先充值", answer.getText().toString());
	}

	@Test
	public void payListNeedsAReadableAnswer() {
		PayListXml xml = new PayListXml();
		// A null answer returns before parsing and a truncated one fails to parse; both leave code
		// null.
		xml.doParse(null);
		assertNull(xml.code);
		xml.doParse("<Root><ret><code>0</code>");
		assertNull(xml.code);
		// Missing attributes, such as type on the item, don't stop the rest from being read.
		xml.doParse(answer("0", "<paylist title=\"t\" type=\"3\"><item title=\"i\" money=\"5\"/></paylist>"));
		assertEquals("0", xml.code);
		assertEquals("3", xml.payList.get(0).type);
		assertEquals("5", xml.payList.get(0).items.get(0).money);
	}
}
