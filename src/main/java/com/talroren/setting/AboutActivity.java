/*
 * Reuses HelpActivity's screen with the about title and the FILE_ABOUT asset.
 */
package com.talroren.setting;

import com.talroren.Common;
import com.talroren.R;

public class AboutActivity extends HelpActivity {

	@Override
	protected int getTitleId() {
		return R.string.more_title_13;
	}

	@Override
	protected String getFileName() {
		return Common.FILE_ABOUT;
	}
}
