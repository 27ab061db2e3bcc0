/*
 * Checks that Common's static settings survive a round trip through the app's private files, and
 * checks its number and path helpers. Values set on the fields are written by updateSettingFile or
 * updateCallSetData, then cleared, then read back by InitSettingsFile or InitCallSetData, so the
 * write, clear, re-read order is what gives each assertion its meaning. After the re-read,
 * iServerUrl() returns the base class's test server URL, not the field value assigned just before.
 */
package com.talroren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;

public class CommonTest extends AppTestBase {

	@Test
	public void settingsAreReadBackAfterARestartAndKeepTheServer() {
		Common.InitSettingsFile(app, Context.MODE_PRIVATE);
		Common.iAccount = "8001";
		Common.iMyPhoneNumber = "13800001111";
		// The password holds '=' and ',', the separators seen in the saved line
		// "v=1,calltype=0,...", so the exact read-back shows the round trip keeps such values
		// intact.
		Common.iPassword = "12=34,56";
		Common.iCallType = 1;
		Common.updateSettingFile(app, Context.MODE_PRIVATE);
		// Clearing the fields first means the assertions below can pass only if InitSettingsFile
		// really read the values from the file.
		Common.iAccount = Common.iMyPhoneNumber = Common.iPassword = "";
		Common.iCallType = 0;
		Common.iServerUrl = "http://server.example:8888";
		Common.InitSettingsFile(app, Context.MODE_PRIVATE);
		assertEquals("8001", Common.iAccount);
		assertEquals("13800001111", Common.iMyPhoneNumber);
		assertEquals("12=34,56", Common.iPassword);
		assertEquals(1, Common.iCallType);
		assertEquals(server.url(), Common.iServerUrl());

		Common.iCallIPprf = "17951";
		Common.iCallIPdiv = "*";
		Common.iCallShowNumber = 0;
		Common.updateCallSetData(app, Context.MODE_PRIVATE);
		Common.iCallIPprf = Common.iCallIPdiv = "";
		Common.iCallShowNumber = 1;
		Common.InitCallSetData(app, Context.MODE_PRIVATE);
		assertEquals("17951", Common.iCallIPprf);
		assertEquals("*", Common.iCallIPdiv);
		assertEquals(0, Common.iCallShowNumber);
	}

	@Test
	public void firstStartWritesTheDefaults() {
		// With the settings file deleted, InitSettingsFile takes its first-start path and writes
		// the default line, which is then read back raw.
		app.deleteFile(Common.FILENAMEDAT);
		Common.InitSettingsFile(app, Context.MODE_PRIVATE);
		assertTrue(FilesUtil.readFiles(app, Common.FILENAMEDAT).startsWith("v=1,calltype=0,"));
		Common.InitCallSetData(app, Context.MODE_PRIVATE);
		assertEquals("callsettype=0|IPprf=|IPdiv=|SHOW=1", FilesUtil.readFiles(app, Common.CALLDATA));
	}

	@Test
	public void numberRules() {
		// checkPhoneNum strips a leading +86 and returns the 11 digits; the 10-digit input gives
		// an empty string rather than null.
		assertEquals("13800001111", Common.checkPhoneNum("+8613800001111"));
		assertEquals("13800001111", Common.checkPhoneNum("13800001111"));
		assertEquals("", Common.checkPhoneNum("1380000111"));
		assertTrue(Common.isMobileNO("15900001111"));
		assertFalse(Common.isMobileNO("15400001111"));
		assertFalse(Common.isMobileNO("18100001111"));
		assertTrue(Common.useMatches("010-12345678"));
		assertFalse(Common.useMatches(null));
		assertTrue(Common.usePattern("07551234567"));
		assertFalse(Common.usePattern("0755-123456"));
		assertEquals("13800001111", Common.replaceBlank(" 138-0000 1111\n"));
		// analysePhoneNumber drops the country code, the 17951 prefix, spaces and dashes; a short
		// input such as 1795 comes back unchanged.
		assertEquals("13800001111", Common.analysePhoneNumber("+86 17951 138-0000-1111"));
		assertEquals("1795", Common.analysePhoneNumber("1795"));
		assertTrue(Common.isSystemPhoneCall("10086"));
		assertTrue(Common.isSystemPhoneCall("+8613800138000"));
		assertFalse(Common.isSystemPhoneCall("13900002222"));
		assertTrue(Common.randomCode().matches("[0-9]{4}"));
	}

	@Test
	public void pathsFollowTheSelectedServer() {
		// Flag 1 switches all three paths; the finally block puts the flag back to 2 even if an
		// assertion fails.
		assertEquals("/yaloe/call.do", Common.iCallPath());
		Common.iSelectCallFlag = 1;
		try {
			assertEquals("/phoneapi/call.php", Common.iCallPath());
			assertEquals("/phoneapi/paylist.php", Common.iPayListPath());
			assertEquals("/phoneapi/query.php", Common.iQueryPath());
		} finally {
			Common.iSelectCallFlag = 2;
		}
		// A set iServerTmpUrl takes precedence over the configured server in iServerUrl().
		Common.iServerTmpUrl = "http://127.0.0.1:1";
		assertEquals("http://127.0.0.1:1", Common.iServerUrl());
	}
}
