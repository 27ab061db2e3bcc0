/*
 * Shows the callee and, only when Common holds both an account and an own number, posts an XML
 * request to the server's call path through RequestTask. The request carries the account,
 * password, own number and callee. The answer arrives in postExecute on the main thread, where
 * parserXml pulls out the code and any msg. A server msg is shown in place of the default success
 * or failure text.
 */
package com.talroren;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.talroren.http.RequestTask;
import com.talroren.http.RequestTaskInterface;
import com.talroren.tools.XmlReader;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * Callback screen: asks the server to call the bound number back and connect it to
 * Common.iCallNumber, then shows the server's answer.
 */
public class CallWaitActivity extends Activity implements RequestTaskInterface {
	private TextView mMsgView;
	/**
	 * Cleared before each parse; parserXml fills it from the answer's msg element.
	 */
	private String mMsg = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.callwait);
		((TextView) findViewById(R.id.more_title_name)).setText(R.string.bar_zjth);
		((TextView) findViewById(R.id.callwait_callee)).setText(getString(R.string.callwait_callee) + Common.iCallNumber);
		mMsgView = (TextView) findViewById(R.id.callwait_msg);

		// 未绑定账号和号码时不发送请求
		if (Common.iAccount == null || Common.iAccount.length() == 0 || Common.iMyPhoneNumber == null || Common.iMyPhoneNumber.length() == 0) {
			String str = getString(R.string.app_tip_bangding);
			Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
			// Returning here leaves the message view with its layout text and sends nothing.
			return;
		}
		mMsgView.setText(R.string.app_progress_tip);
		String url = Common.iServerUrl() + Common.iCallPath();
		String post = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><request>" + "<account>" + Common.iAccount + "</account>"
				+ "<password>" + Common.iPassword + "</password>" + "<msisdn>" + Common.iMyPhoneNumber + "</msisdn>"
				+ "<callee>" + Common.iCallNumber + "</callee>" + "</request>";
		// The same url is passed to execute, and that is the address RequestTask requests.
		RequestTask task = new RequestTask(this, url, post, "POST", this);
		task.execute(url);
	}

	@Override
	public void postExecute(String Result) {
		mMsg = "";
		int code = parserXml(Result);
		if (mMsg.length() > 0) {
			mMsgView.setText(mMsg);
		} else {
			// Code 0 gives the success text; -1, from a failing, empty or unreadable answer, gives
			// the failure text.
			mMsgView.setText(code == 0 ? R.string.callwait_success : R.string.callwait_fail);
		}
	}

	/**
	 * Root > ret > code/msg: 0 when code is "0", -1 otherwise or when the answer can't be read.
	 * May set mMsg.
	 */
	private int parserXml(String xml) {
		int code = -1;
		if (xml == null || xml.length() == 0) {
			return code;
		}
		try {
			XmlReader parser = new XmlReader(new StringReader(xml));
			parser.next();
			// A first element other than Root throws, so the catch returns with code still -1.
			parser.require(XmlPullParser.START_TAG, "Root");
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				if ("ret".equals(parser.getName())) {
					// Reads each child of ret and stops at the first event that isn't a start tag,
					// normally ret's own end tag.
					while (parser.next() == XmlPullParser.START_TAG) {
						String name = parser.getName();
						// Moves onto the child's text. readText then steps past it, or returns ""
						// for an empty element and leaves the parser on the end tag.
						parser.next();
						String text = parser.readText();
						if ("code".equalsIgnoreCase(name)) {
							// Only the exact text "0" counts as success, so "00" or "01" gives -1.
							code = text.equals("0") ? 0 : -1;
						} else if ("msg".equalsIgnoreCase(name)) {
							mMsg = text;
						}
						// A nested element inside code or msg fails this check and ends the parse.
						parser.require(XmlPullParser.END_TAG, name);
					}
				}
			}
		} catch (Exception ex) {
			// Any parse error ends the read, but code and mMsg keep what was read before it, so a
			// truncated answer after <code>0</code> still returns 0.
			ex.printStackTrace();
		}
		return code;
	}
}
