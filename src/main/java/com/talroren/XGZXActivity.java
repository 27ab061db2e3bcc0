/*
 * Shows a screen whose title buttons are hidden and whose body is a three-row menu. The menu is
 * built by getMenuAdapter from two parallel resource arrays. Tapping a row opens the charge
 * introduction, help or about screen.
 */
package com.talroren;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talroren.setting.AboutActivity;
import com.talroren.setting.ChargeIntroActivity;
import com.talroren.setting.HelpActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class XGZXActivity extends  Activity {
	
	TextView mTitleView;
	EditText numberText;
	EditText passwordText;
	EditText passwordText2;
	EditText oldPasswordText;
	
	private Button title_btn_back;
	private Button title_btn_ok;
	
	ProgressDialog progressDialog = null;
	
	//--------------------------------------------
	
	private CornerListView cornerListView1 = null;
	/**
	 * Parallel arrays: the index is the list position, so entry 0 pairs the first icon with the
	 * first title, and the click handler's positions 0 to 2 must follow this same order.
	 */
	int[] menu_image_array1 = { R.drawable.zifeishouming, R.drawable.more_help, R.drawable.more_about };
	int[] menu_name_array1 = { R.string.more_title_8, R.string.more_title_14, R.string.more_title_13 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accountmanager);
		
		this.mTitleView   = (TextView)this.findViewById(R.id.more_title_name);
		this.mTitleView.setText(R.string.more_title_15);
		
		title_btn_back = (Button)findViewById(R.id.more_title_back);
		// Both title buttons are made invisible, so their finish listeners take effect only if
		// they are shown again.
		title_btn_back.setVisibility(View.INVISIBLE);
		title_btn_back.setText(R.string.app_back_tip);
		
		title_btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				XGZXActivity.this.finish();
			}
		});
		
		title_btn_ok = (Button) findViewById(R.id.more_title_commit);
		title_btn_ok.setVisibility(View.INVISIBLE);
		title_btn_ok.setText(R.string.app_close_tip);
		
		title_btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				XGZXActivity.this.finish();
			}
		});
		
		createListView1();
	}

	private void createListView1() {
		// Cast to CornerListView, so the account_list1 view in the layout must be of that type or
		// the cast throws.
		cornerListView1 = (CornerListView) findViewById(R.id.account_list1);
		cornerListView1.setAdapter(this.getMenuAdapter(menu_name_array1,
				menu_image_array1));
		cornerListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// Positions follow the array order; any other position does nothing.
				if (position == 0) 
				{
					Intent intent = new Intent();
					intent.setClass(XGZXActivity.this, ChargeIntroActivity.class);
					XGZXActivity.this.startActivity(intent);
				}
				
				else if(position==1)
				{
					Intent intent = new Intent();
					intent.setClass(XGZXActivity.this, HelpActivity.class);
					XGZXActivity.this.startActivity(intent);
					
				}
				else if(position==2)
				{
					Intent intent = new Intent();
					intent.setClass(XGZXActivity.this, AboutActivity.class);
					XGZXActivity.this.startActivity(intent);
					
				}
				
			}
		});
	}

	private SimpleAdapter getMenuAdapter(int[] menuNameArray,
			int[] imageResourceArray) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		// The image array is indexed by the name array's length, so it must be at least as long as
		// menuNameArray.
		for (int i = 0; i < menuNameArray.length; i++) 
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			String title = this.getApplicationContext().getString(menuNameArray[i]);
			map.put("title", title );
			map.put("img", imageResourceArray[i]);
			data.add(map);
		}

		// The keys "title" and "img" are bound in order to R.id.title and R.id.img in
		// more_list_item.
		return new SimpleAdapter(
				this, 
				data,
				R.layout.more_list_item, 
				new String[] { "title", "img" },
				new int[] { R.id.title, R.id.img });
	}
}
