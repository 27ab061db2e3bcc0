/*
 * Walks the More tab's menu: each of the three rows must start its settings screen, which is then
 * created from the captured intent and checked for its title and the start of its body text before
 * its back button finishes it. Each row of the expected table holds the class name, the title and
 * the text prefix, in menu order.
 */
package com.talroren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class MoreTest extends AppTestBase {

	@Test
	public void moreMenuOpensChargeIntroHelpAndAboutWithTheirTexts() throws Exception {
		XGZXActivity more = tab(start(), YaloeActivity.TAB_MORE);
		ListView menu = (ListView) more.findViewById(R.id.account_list1);
		String[][] expected = { { "ChargeIntroActivity", "资费说明", "资费说明\n\n回拨" },
				{ "HelpActivity", "帮助", "常见问题" }, { "AboutActivity", "关于", "关于\n\n网络电话" } };
		for (int i = 0; i < expected.length; i++) {
			// The clicked view is null and position and id are both i, so the menu's listener must
			// work from the position alone.
			menu.performItemClick(null, i, i);
			Intent intent = started();
			String name = "com.talroren.setting." + expected[i][0];
			assertEquals(name, intent.getComponent().getClassName());
			Activity screen = open(Class.forName(name).asSubclass(Activity.class), intent);
			assertEquals(expected[i][1], ((TextView) screen.findViewById(R.id.more_title_name)).getText().toString());
			String text = ((TextView) screen.findViewById(R.id.setting_text)).getText().toString();
			assertTrue(text, text.startsWith(expected[i][2]));
			screen.findViewById(R.id.more_title_back).performClick();
			assertTrue(screen.isFinishing());
		}
	}
}
