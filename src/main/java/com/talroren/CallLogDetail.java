/*
 * Reads a number and a contact flag from the launching intent and titles the screen with either
 * Common.iCallName or the number. It then queries the system call log for rows whose number
 * matches once separators are ignored. Each row becomes a type label and a formatted time in a
 * two-line list.
 */
package com.talroren;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.text.format.DateFormat;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One number's calls from the call log: the type and time of each, newest first.
 */
public class CallLogDetail extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calllogdetail);
		String number = getIntent().getStringExtra("number");
		// A missing extra gives 0, so the title falls back to the number.
		int inphone = getIntent().getIntExtra("inphone", 0);

		// 联系人显示姓名，否则显示号码
		((TextView) findViewById(R.id.more_title_name)).setText(inphone == 1 ? Common.iCallName : number);

		String[] types = getResources().getStringArray(R.array.call_types);
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		// The argument has '-' and ' ' removed, as SAME_NUMBER does to the stored numbers, so a
		// saved "138-0000 1111" matches a passed "13800001111".
		Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI,
				new String[] { CallLog.Calls.TYPE, CallLog.Calls.DATE }, PhoneUtilsFunction.SAME_NUMBER,
				new String[] { number.replace("-", "").replace(" ", "") }, CallLog.Calls.DATE + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				int type = cursor.getInt(0);
				HashMap<String, Object> map = new HashMap<String, Object>();
				// The type code indexes call_types directly; 0, a negative code or one at or past
				// the array's length all show types[0].
				map.put("type", type > 0 && type < types.length ? types[type] : types[0]);
				map.put("date", DateFormat.format("yyyy-MM-dd kk:mm", cursor.getLong(1)).toString());
				data.add(map);
			}
			// Closed only once every row has been copied into data.
			cursor.close();
		}
		((ListView) findViewById(R.id.calllog_detail_list)).setAdapter(new SimpleAdapter(this, data,
				android.R.layout.simple_list_item_2, new String[] { "type", "date" },
				new int[] { android.R.id.text1, android.R.id.text2 }));
	}
}
