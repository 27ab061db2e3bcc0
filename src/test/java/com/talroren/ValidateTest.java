/*
 * Submits codes on ValidateActivity, opened with an account, number and password in its key
 * bundle. An empty code is refused on the screen; a code the test server accepts saves the three
 * values to the settings file and starts YaloeActivity. A rejected code reaches the server three
 * times before the failure toast, and the account stays unsaved.
 */
package com.talroren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ValidateTest extends AppTestBase {

	private ValidateActivity screen() {
		// Loads the stored settings into Common before the screen reads them.
		Common.InitSettingsFile(app, Context.MODE_PRIVATE);
		Bundle key = new Bundle();
		key.putString("account", "8001");
		key.putString("number", "13800001111");
		key.putString("password", "123456");
		return open(ValidateActivity.class, new Intent().putExtra("key", key));
	}

	private void submit(ValidateActivity screen, String code) {
		((EditText) screen.findViewById(R.id.welcome_validatevode)).setText(code);
		screen.findViewById(R.id.welcome_manual_validatevode_btn).performClick();
	}

	@Test
	public void rightCodeSavesTheAccountAndOpensTheLauncher() throws Exception {
		ValidateActivity screen = screen();
		submit(screen, "");
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		submit(screen, "5678");
		waitFor(screen::isFinishing);
		assertEquals(YaloeActivity.class.getName(), started().getComponent().getClassName());
		String saved = FilesUtil.readFiles(app, Common.FILENAMEDAT);
		// The saved line keeps the order phone number, account, password, each as a key=value pair
		// between commas.
		assertTrue(saved, saved.contains(",phonenumber=13800001111,account=8001,password=123456,"));
	}

	@Test
	public void wrongCodeIsTriedThreeTimesThenRefused() throws Exception {
		ValidateActivity screen = screen();
		submit(screen, "0000");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("验证码验证失败", ShadowToast.getTextOfLatestToast());
		// One wrong code makes three server requests, and iAccount stays empty.
		assertEquals(3, server.requests.size());
		assertEquals("", Common.iAccount);
	}
}
