/*
 * onCreate builds the titled text screen from two overridable hooks, getTitleId and getFileName,
 * so a subclass changes only those two. The back button is made visible and finishes the activity.
 * The body text is the named asset, read through FilesUtil.read.
 */
package com.talroren.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talroren.Common;
import com.talroren.FilesUtil;
import com.talroren.R;

/**
 * Shows an asset text under the title bar. ChargeIntroActivity and AboutActivity show their own
 * text through the same code.
 */
public class HelpActivity extends Activity {

	/**
	 * Subclasses override both hooks; these defaults give the help screen.
	 */
	protected int getTitleId() {
		return R.string.more_title_14;
	}

	protected String getFileName() {
		return Common.FILE_HELP;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_text);
		((TextView) findViewById(R.id.more_title_name)).setText(getTitleId());
		Button back = (Button) findViewById(R.id.more_title_back);
		back.setVisibility(View.VISIBLE);
		back.setText(R.string.app_back_tip);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.setting_text)).setText(readAsset(getFileName()));
	}

	/**
	 * A missing or unreadable asset shows empty text instead of failing the screen.
	 */
	private String readAsset(String name) {
		try {
			return FilesUtil.read(getAssets().open(name));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
