/*
 * Shows the top-level recharge menu. On resume it posts an XML request carrying the account to the
 * pay-list endpoint, parses the reply into a PayListXml, and fills the list with one icon row per
 * Paylist entry. The parsed list is kept in payList and reused until a failed reply resets it to
 * null, which makes the next onResume fetch again. A row tap reads the entry at the same position
 * in payList.payList and routes by its type string to a card, other-recharge or sub-list screen,
 * passing details in a Bundle under "key".
 */
package com.talroren;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.talroren.domxml.PayListXml;
import com.talroren.domxml.Paylist;
import com.talroren.http.RequestTask;
import com.talroren.http.RequestTaskInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChongZhiListActivity extends Activity implements RequestTaskInterface {
	private TextView mTitleView;
	private CornerListView cornerListView = null;
	private ProgressDialog progressDialog = null;
	/**
	 * Holds the last successful server reply. Null means nothing has loaded yet or the last parse
	 * failed, and onResume uses that to decide whether to fetch.
	 */
	private PayListXml payList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chongzhilist);
		String mTitle = getString(R.string.chongzhi_zhcz);
		// 初始化标题
		mTitleView = (TextView) findViewById(R.id.index_center_tx2);
		mTitleView.setVisibility(View.VISIBLE);
		if (mTitle != null) {
			mTitleView.setText(mTitle);
		}
		cornerListView = (CornerListView) findViewById(R.id.chongzhi_list);

		cornerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Rows were built from payList.payList in the same order, so the click position
				// indexes that list directly. Taps can only reach rows once postExecute has set
				// the adapter and kept payList.
				Paylist pl = payList.payList.get(position);
				if (pl != null) {
					String title = pl.title;
					String type = pl.type;
					System.out.println("type的值:"+type);
					if (type != null && type.equals("3")) { // 点卡充值
						// Type "3" needs a bound phone number. If the cached number is empty it is
						// reloaded from the settings file once; only if it is still empty is the
						// bind-phone tip shown instead of the card screen.
						if (Common.iMyPhoneNumber.length() == 0) {
							// 从配置文件中获取电话号码
							Common.InitSettingsFile(getApplicationContext(), Context.MODE_PRIVATE);
						}
						if (Common.iMyPhoneNumber.length() == 0) {
							String tip = getApplicationContext().getString(R.string.app_tip_bangding);
							Toast.makeText(getApplicationContext(), tip, Toast.LENGTH_SHORT).show();
						} else {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("m_mtype", type);
							bundle.putString("m_title", title);
							bundle.putString("phoneNum", Common.iMyPhoneNumber);
							intent.putExtra("key", bundle);
							intent.setClass(ChongZhiListActivity.this, ChongzhiIPCardActivity.class);
							startActivity(intent);
						}
					} else if (type != null && type.equals("8")) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("type", type);
						bundle.putString("title", title);
						bundle.putString("phoneNum", Common.iMyPhoneNumber);
						intent.putExtra("key", bundle);
						intent.putExtra("paylist", pl);
						intent.putExtra("paylistXml", payList);
						intent.setClass(ChongZhiListActivity.this, OtherChongzhiActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("type", type);
						bundle.putString("title", title);
						bundle.putString("phoneNum", Common.iMyPhoneNumber);
						intent.putExtra("key", bundle);
						intent.putExtra("paylist", pl);
						intent.setClass(ChongZhiListActivity.this, ChongZhiListSubActivity.class);
						startActivity(intent);
					}
				}
			}
		});
	}

	/**
	 * Maps each Paylist to a row of title text and icon resource. A null title becomes empty, and
	 * a null type becomes empty so it falls to the default icon. For example, type "4" gets
	 * ka_icon_3, while type "3" and any unknown type both get yaloeka.
	 */
	private SimpleAdapter getMenuAdapter(List<Paylist> pList) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		if (pList != null) {
			for (int i = 0; i < pList.size(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				String title = pList.get(i).title;
				if (title == null)
					title = "";
				String type = pList.get(i).type;
				if (type == null)
					type = "";
				map.put("title", title);

				if (type != null && type.equals("6")) {
					map.put("img", R.drawable.ka_icon_6);
				} else if (type != null && type.equals("3")) {// 点卡充值
					map.put("img", R.drawable.yaloeka);
				} else if (type != null && type.equals("1")) {
					map.put("img", R.drawable.ka_icon_14);
				} else if (type != null && type.equals("2")) {
					map.put("img", R.drawable.ka_icon_15);
				} else if (type != null && type.equals("4")) {
					map.put("img", R.drawable.ka_icon_3);
				} else if (type != null && type.equals("8")) {
					map.put("img", R.drawable.ka_icon_8);
				} else {
					map.put("img", R.drawable.yaloeka);
				}

				data.add(map);
			}

		}
		// The "title" and "img" keys bind to R.id.title and R.id.img in more_list_item. A null
		// list yields an adapter with no rows.
		return new SimpleAdapter(this, data, R.layout.more_list_item, new String[] {
				"title", "img" }, new int[] {
				R.id.title, R.id.img });
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Fetching only when nothing is cached avoids a new request each time the user returns
		// from a child screen.
		if (payList == null) {
			submitPayList();
		}
	}
	
	private void submitPayList() {
		String title = getString(R.string.app_progress_title);
		String tip = getString(R.string.app_progress_tip);
		// The dialog is shown non-cancelable and then switched to cancelable, so Back can dismiss
		// it while the request keeps running.
		progressDialog = ProgressDialog.show(this, title, tip, true, false);
		progressDialog.setCancelable(true);
		String url = Common.iServerUrl() + Common.iPayListPath();
		String post = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "<request>" + "<account>" + Common.iAccount + "</account>" + "</request>";
		// This activity is passed as the callback, so the task's result arrives in postExecute.
		RequestTask task = new RequestTask(this, url, post, "POST", this);
		task.execute(url);
	}

	@Override
	public void postExecute(String Result) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		payList = new PayListXml();
		payList.doParse(Result);
		// Only a reply with code "0" and a non-null list is kept and shown. Anything else clears
		// payList so the next onResume retries.
		if (payList != null && payList.code != null && payList.code.equals("0") && payList.payList != null) {
			cornerListView.setAdapter(getMenuAdapter(payList.payList));
		} else {
			payList = null;
		}
	}
}
