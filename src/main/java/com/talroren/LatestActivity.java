/*
 * Shows the phone's call log as a list with one row per distinct number, newest first, together
 * with a slide-out dial pad. Digits typed on the pad filter the cached contact list by number.
 * setListItemAdapter rebuilds calllogList from the CallLog provider and installs calllogAdapter.
 * The TextWatcher swaps in a search adapter, and itemType records which list is showing so that
 * clicks read the right data. Calls go through submitCall, which reads call settings from Common
 * and picks the system dialer, an IP-prefixed dial string or CallWaitActivity. A balance query is
 * posted as XML on a header tap and once eight seconds after creation, and postExecute parses the
 * reply into the header text.
 */
package com.talroren;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.talroren.contacts.KaguPhones;
import com.talroren.http.RequestTask;
import com.talroren.http.RequestTaskInterface;
import com.talroren.tools.XmlReader;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Acts as the key callback target for YaloeActivity, as the single click listener for the keypad
 * and drawer views, and as the receiver of RequestTask results through postExecute.
 */
public class LatestActivity extends ListActivity implements YaloeActivity.KeyInterface,
		View.OnClickListener,RequestTaskInterface {

	private static final String TAG = "LatestActivity";
	/**
	 * Receives MSG_CONTACTS from the application once contacts are ready, and then re-reads the
	 * shared contact list.
	 */
	private Handler contactsHandler;
	/**
	 * The three call-type icons are loaded once in onCreate and shared by every row that getView
	 * binds.
	 */
	private Drawable drawableIncoming;

	private Drawable drawableOutgoing;
	private Drawable drawableMissed;
	/**
	 * Header title, balance label and balance icon; the balance label is rewritten in onCreate,
	 * onRestart and parserXmlBalance.
	 */
	TextView mLeftTextView;

	TextView mRightButton;
	ImageView mRightImage;

	LinearLayout btn_ly;
	private static final String[] PHONES_PROJECTION = new String[] {
		"_id", "display_name", "data1", "sort_key",
		"photo_id", "contact_id" };

	/**
	 * Context menu item ids, matched in onContextItemSelected.
	 */
	public static final int MENU_ITEM_DELETE_CALL = 1;
	public static final int MENU_ITEM_DELETE_ALL = 2;

	private SlidingLayout mSlidingDraw;
	protected String sort = "DESC";
	/**
	 * The adapter over the full deduplicated log is kept so that clearing the search text or
	 * hiding the pad can restore it without querying the provider again.
	 */
	CalllogAdapter calllogAdapter = null;
	EditText numberTextView = null;
	ImageButton btn1 = null;
	ImageButton btn2 = null;
	ImageButton btn3 = null;
	ImageButton btn4 = null;
	ImageButton btn5 = null;
	ImageButton btn6 = null;
	ImageButton btn7 = null;
	ImageButton btn8 = null;
	ImageButton btn9 = null;
	ImageButton btnStar = null;
	ImageButton btn0 = null;
	ImageButton btnHash = null;
	ImageView btnHide = null;
	ImageButton btnCall = null;
	ImageButton btnDel = null;
    ImageButton btnAdd = null;
	LinearLayout latest_sd_handle = null;

	/**
	 * Contacts whose number contains the typed digits; it is cleared and refilled on every
	 * non-empty text change.
	 */
	ArrayList<CallLogData> searchList = new ArrayList<CallLogData>();
	/**
	 * One entry per distinct number after dashes and spaces are removed; times counts how many log
	 * rows share that number.
	 */
	ArrayList<CallLogData> calllogList = new ArrayList<CallLogData>();
	/**
	 * Holds a reference to the application's contact list; it is assigned, not copied, in
	 * getPhoneContacts and in the handler.
	 */
	ArrayList<KaguPhones> contactList = new ArrayList<KaguPhones>();
	/**
	 * 0 while calllogAdapter is shown and 1 while search results are shown; onListItemClick
	 * branches on it.
	 */
	private int itemType = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.latest);

		// Registers this activity for key callbacks, whose popup method is empty here.
		YaloeActivity.KeyCallback.SetKeyCallback(this);
		mLeftTextView = (TextView) findViewById(R.id.index_left_tx);
		mLeftTextView.setText(R.string.bar_zjth);
		findViewById(R.id.index_btn_ly).setVisibility(View.VISIBLE);
		mRightButton = (TextView) findViewById(R.id.index_btn_tx);
		// The header label is the cached balance followed by the balance_20 suffix string.
		String tmp = Common.account_balance + this.getString(R.string.balance_20);
		mRightButton.setText(tmp);
		btn_ly = (LinearLayout) findViewById(R.id.index_btn_ly);
		mRightButton.setVisibility(View.VISIBLE);
		// A header tap queries the balance only when both the bound phone number and the account
		// are non-empty; otherwise it shows the binding tip.
		btn_ly.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(Common.iMyPhoneNumber != null && Common.iMyPhoneNumber.length() > 0 && 
	                   Common.iAccount != null && Common.iAccount.length() > 0){
					LatestActivity.this.submitQuery();
				}else{
					String tip = LatestActivity.this.getString(R.string.app_tip_bangding);
					Toast.makeText(LatestActivity.this, tip, Toast.LENGTH_SHORT).show();
				}
			}
			
		});
		mRightImage = (ImageView)findViewById(R.id.index_btn_img);
		mRightImage.setBackgroundResource(R.drawable.more_balance_inquiry);

		// Long-pressing a row opens the delete menu built in onCreateContextMenu.
		registerForContextMenu(getListView());
		// Contacts must be loaded before the TextWatcher below can search them.
		getPhoneContacts();


		drawableIncoming = getResources().getDrawable(
				R.drawable.ic_call_log_list_incoming_call);
		drawableOutgoing = getResources().getDrawable(
				R.drawable.ic_call_log_list_outgoing_call);
		drawableMissed = getResources().getDrawable(
				R.drawable.ic_call_log_list_missed_call);

		// The sliding layout is told its handle, the extra views inside it that take clicks, and
		// its content area.
		mSlidingDraw = (SlidingLayout) findViewById(R.id.latest_sd);
		mSlidingDraw.setHandleid(R.id.latest_sd_hide);
		mSlidingDraw.setOtherID(new int[]{R.id.latest_sd_text,R.id.latest_sd_del});
		mSlidingDraw.setContentID(R.id.latest_sd_content);
		mSlidingDraw.setOnClickListener(this);

		// The close and open listeners swap the hide button between its show and hide images; they
		// check for null because btnHide is only assigned further down.
		mSlidingDraw
				.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

					public void onDrawerClosed() {
						if(btnHide != null){
					         btnHide.setBackgroundResource(R.drawable.kbnn_show_selector);
						}
					}
				});

		mSlidingDraw
		        .setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

		        	public void onDrawerOpened() {
		        		if(btnHide != null){
		        		   btnHide.setBackgroundResource(R.drawable.kbnn_hide_selector);
		        		}
		        	}
		        });
		// Toggles the drawer once at startup, which fires the listeners above.
		mSlidingDraw.animateToggle();
		latest_sd_handle = (LinearLayout)findViewById(R.id.latest_sd_handle);
		latest_sd_handle.getBackground().setAlpha(240);
		numberTextView = (EditText) findViewById(R.id.latest_sd_text);
		// TYPE_NULL keeps the soft keyboard from appearing, so digits reach the field only through
		// keyPressed.
		numberTextView.setInputType(InputType.TYPE_NULL);
		numberTextView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Matching is a plain substring test. Typing "138" collects every contact whose
				// number contains "138" anywhere, not only at the start.
				if (s.length() != 0) {
					searchList.clear();
					for (int i = 0; i < contactList.size(); i++) {
						KaguPhones data = contactList.get(i);
						String num = data.getPhoneNum();
						if (num.contains(s)) {
							CallLogData logdata = new CallLogData();
							logdata.number = num;
							logdata.name = data.getDisplayName();
							searchList.add(logdata);
						}
					}
					// A fresh adapter over the filtered matches is built on every keystroke.
					CalllogAdapter adapter = new CalllogAdapter(LatestActivity.this, getOnlyData(searchList));
					setListAdapter(adapter);
					itemType = 1;
				} else {
					// Empty text restores the saved full-log adapter.
					setListAdapter(calllogAdapter);
					itemType = 0;
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Every keypad button routes to onClick, which maps its id to a key code.
		btn1 = (ImageButton) findViewById(R.id.popup_key_btn1);
		btn1.setOnClickListener(this);
		btn2 = (ImageButton) findViewById(R.id.popup_key_btn2);
		btn2.setOnClickListener(this);
		btn3 = (ImageButton) findViewById(R.id.popup_key_btn3);
		btn3.setOnClickListener(this);
		btn4 = (ImageButton) findViewById(R.id.popup_key_btn4);
		btn4.setOnClickListener(this);
		btn5 = (ImageButton) findViewById(R.id.popup_key_btn5);
		btn5.setOnClickListener(this);
		btn6 = (ImageButton) findViewById(R.id.popup_key_btn6);
		btn6.setOnClickListener(this);
		btn7 = (ImageButton) findViewById(R.id.popup_key_btn7);
		btn7.setOnClickListener(this);
		btn8 = (ImageButton) findViewById(R.id.popup_key_btn8);
		btn8.setOnClickListener(this);
		btn9 = (ImageButton) findViewById(R.id.popup_key_btn9);
		btn9.setOnClickListener(this);
		btnStar = (ImageButton) findViewById(R.id.popup_key_btn_star);
		btnStar.setOnClickListener(this);
		btn0 = (ImageButton) findViewById(R.id.popup_key_btn0);
		btn0.setOnClickListener(this);
		btnHash = (ImageButton) findViewById(R.id.popup_key_btn_hash);
		btnHash.setOnClickListener(this);

		btnHide = (ImageView) findViewById(R.id.latest_sd_hide);
        btnHide.setBackgroundResource(R.drawable.kbnn_show_selector);
		btnHide.setOnClickListener(this);
		btnCall = (ImageButton) findViewById(R.id.popup_key_btn_call);
		btnCall.setOnClickListener(this);

		btnAdd = (ImageButton) findViewById(R.id.popup_key_btn_add);
		btnAdd.setOnClickListener(this);

		btnDel = (ImageButton) findViewById(R.id.latest_sd_del);
        btnDel.setOnClickListener(this);
		// Builds the initial call log list.
		setListItemAdapter("", null);

		// A background thread waits eight seconds and then sends the first balance query.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(8000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				submitQuery();
			}
		}).start();
		
		// The Handler is created on the main thread in onCreate, so handleMessage runs there and
		// swaps in the application's contact list when MSG_CONTACTS arrives.
		contactsHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == YaloeApplication.MSG_CONTACTS){
					contactList = YaloeApplication.getInstance().contactList;
					Log.e(TAG, "MSG_CONTACTS");
				}
		}
		};
		YaloeApplication.getInstance().RegHandler1(contactsHandler);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.e("LatestActivity", "start onstart~~~");
	}
	
	/**
	 * Returns a new list without entries whose number is "-2" or "-1"; the input list is not
	 * changed. For example, numbers ["-2", "10086", "-1"] give ["10086"], and an empty input gives
	 * an empty list.
	 */
	private ArrayList<CallLogData> getOnlyData(ArrayList<CallLogData> list){
		ArrayList<CallLogData> data = new ArrayList<CallLogData>();
		if(list.size() > 0){
			for(int i = 0; i < list.size(); i++){
				if(!list.get(i).number.equals("-2") && !list.get(i).number.equals("-1")){
					data.add(list.get(i));
				}
			}
			return data; 
		}else {
			return data;
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		if (Common.deleteCalllogFlag == true) {
			Common.deleteCalllogFlag = false;
			PhoneUtilsFunction.deleteCallLogByNumber(this, "-2");
		}

		if (Common.insertCalllogFlag == true) {
			Common.insertCalllogFlag = true;
			if (Common.iCallIPprf != null && Common.iCallIPprf.length() > 0) {
				PhoneUtilsFunction.deleteCallLogByNumber(this, Common.iCallIPprf);
			}
		}
		getPhoneContacts();
		setListItemAdapter("", null);
		String tmp = Common.account_balance + this.getString(R.string.balance_20);
		mRightButton.setText(tmp);
		Log.e("LatestActivity", "start onRestart~~~");
	}



	@Override
	protected void onResume() {
		super.onResume();

		Log.e("LatestActivity", "start onResume~~~");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.e("LatestActivity", "start onPause~~~");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e("LatestActivity", "start onStop~~~");
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("LatestActivity", "start onDestroy~~~");
    }

	/**
	 * Reads every call log row newest first and groups rows by number after removing dashes and
	 * spaces. Numbers shorter than three characters after that step are skipped; "-2", for
	 * example, becomes "2". The search is linear over calllogList for each row, so the cost grows
	 * with the square of the distinct numbers.
	 */
	public void setListItemAdapter(String where, String order) {
		calllogList.clear();
		Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI,
				new String[] { "number", "name", "type", "date" }, null, null,
				"date DESC");
		boolean find = false;
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			String num = cursor.getString(cursor.getColumnIndex("number"))
					.replace("-", "").replace(" ", "");

            if (num.length() >= 3) {
			find = false;
			// Entries with an already listed number only increase its call count
			for (int j = 0; j < calllogList.size(); j++) {
				// For example, "138-0000-1111" followed by "138 0000 1111" both normalise to
				// "13800001111", so the second row raises times to 2 and the row shows
				// "138-0000-1111(2)".
				if (calllogList.get(j).number.replace("-", "").replace(" ", "").equals(num)) {
					calllogList.get(j).times++;
					find = true;
					break;
				}
			}
			if (!find) {
				CallLogData data = new CallLogData();
				// Column 0 is the raw number from the projection, so the entry keeps the
				// formatting of its newest row; because the cursor is ordered by date, that row
				// also supplies the date and type.
				data.number = cursor.getString(0);
				data.name = cursor.getString(cursor.getColumnIndex("name"));
				// Entries without a cached contact name are marked with In_Phone 0; this flag is
				// passed to CallLogDetail as "inphone".
				if(data.name == null || data.name.equals("")){
					data.In_Phone = 0;
				}
				System.out.println("devuser----name:"+data.name);
				data.type = cursor.getInt(cursor.getColumnIndex("type"))+ "";
				// The date is parsed to a long and back to text, so a non-numeric date throws
				// NumberFormatException here.
				data.date = Long.parseLong(cursor.getString(3))+ "";
				calllogList.add(data);
				find = false;
			}
            }
		}
		cursor.close();
		// The adapter gets the filtered copy, while calllogList itself stays unfiltered.
		calllogAdapter = new CalllogAdapter(this, getOnlyData(calllogList));
		setListAdapter(calllogAdapter);
		itemType = 0;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		com.talroren.csipsimple.utils.Log.i("LatestActivity", "pos:" + position + " id:" + id);
		String numberText = "";
		if(itemType == 0){
			// The shown list omits private numbers, so take the entry from the adapter
			CallLogData item = (CallLogData) getListAdapter().getItem(position);
			numberText = item.number;
			Common.iCallName = item.name;
			if (numberText != null) {
				switchDetailActivity(numberText,item.In_Phone);
			}
		}else{
			// In search mode the entry is read from searchList by position, and inphone is 1
			// because every match comes from the contact list.
			numberText = searchList.get(position).number;
			Common.iCallName = searchList.get(position).name;
			if (numberText != null) {
				switchDetailActivity(numberText,1);
			}
		}

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Both items are added for any long-pressed row.
		menu.add(0, MENU_ITEM_DELETE_CALL, 0, R.string.callLog_delete_entry);
		menu.add(0, MENU_ITEM_DELETE_ALL, 0, R.string.callLog_delete_all);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = false;
		AdapterView.AdapterContextMenuInfo menuInfo;
        CallLogData data;
		try {
			menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			e.printStackTrace();
			return handled;
		}

        data = (CallLogData) getListAdapter().getItem(
				menuInfo.position);
		
        if(data == null){
        	return handled;
        }
        
		switch (item.getItemId()) {
		case MENU_ITEM_DELETE_CALL: {			
			String number = data.number;
			if (number != null && number.length() > 0) {
				// The private-number label is mapped back to "-2" before formatting, since the
				// provider holds that value rather than the label.
				String pNumber = getString(R.string.number_private);
				if (number.equals(pNumber)) {
					number = "-2";
				}
				// formatNumber reformats the number, and the deletion then matches the formatted
				// text.
				number = PhoneNumberUtils.formatNumber(number);
				Log.d(TAG, "Format:" + number);
				// On success the list is rebuilt from the provider, so the removed number's
				// grouped row disappears.
				boolean ret = PhoneUtilsFunction.deleteCallLogByNumber(this,number);
				if (ret == true) {
					String tip = getString(R.string.callLog_delete_success);
					Toast toast = Toast.makeText(getApplicationContext(), tip,Toast.LENGTH_SHORT);
					toast.show();
					setListItemAdapter("", null);
				} else {
					String tip = getString(R.string.callLog_delete_fail);
					Toast toast = Toast.makeText(getApplicationContext(), tip,Toast.LENGTH_SHORT);
					toast.show();
				}
			}
			handled = true;
			break;
		}
		case MENU_ITEM_DELETE_ALL: {
			// Deleting everything asks for confirmation first; only the positive button runs
			// clearCallLog.
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle(R.string.callLog_delDialog_title);
			alertDialog.setMessage(getString(R.string.callLog_delDialog_message));
			alertDialog.setButton(getString(R.string.callLog_delDialog_yes),new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									clearCallLog();
								}
							});
			alertDialog.setButton2(getString(R.string.callLog_delDialog_no),(android.content.DialogInterface.OnClickListener) null);
			try {
				alertDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		}
		
		return handled;
	}

	/**
	 * Clears the whole log through PhoneUtilsFunction, reports the outcome in a toast, and reloads
	 * the list only on success.
	 */
	private void clearCallLog() {
		boolean ret = PhoneUtilsFunction.clearCallLog(this);
		if (ret == true) {
			String tip = getString(R.string.callLog_delete_success);
			Toast toast = Toast
					.makeText(getApplicationContext(), tip,
							Toast.LENGTH_SHORT);
			toast.show();
			setListItemAdapter("", null);
		} else {
			String tip = getString(R.string.callLog_delete_fail);
			Toast toast = Toast
					.makeText(getApplicationContext(), tip,
							Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/**
	 * Private numbers show a tip instead of opening the detail screen. Other numbers start
	 * CallLogDetail with the "number" and "inphone" extras.
	 */
	public void switchDetailActivity(String number,int inphone) {
		String pNumber = getString(R.string.number_private);
		if (number.equals(pNumber)) {
			String tip = getString(R.string.app_net_tip1);
			Toast toast = Toast.makeText(getApplicationContext(), tip, Toast.LENGTH_SHORT);
			toast.show();
		} else {
			Intent i = new Intent();
			i.setClass(this, CallLogDetail.class);
			i.putExtra("number", number);
			i.putExtra("inphone", inphone);
			startActivity(i);
		}
	}

	/**
	 * Dials Common.iCallNumber, which callers set first. System numbers or call type 2 go straight
	 * to ACTION_CALL. Call type 1 with a prefix and divider is rewritten into an IP-prefixed dial
	 * string. Everything else opens CallWaitActivity, and no number is put in that intent.
	 */
	public void submitCall() {
		Common.InitCallSetData(this, Context.MODE_PRIVATE);
		if (Common.isSystemPhoneCall(Common.iCallNumber)|| Common.iCallType == 2) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + Common.iCallNumber));
			startActivity(intent);
		} else {

			if (Common.iCallType == 1
					&& Common.iCallIPprf != null && Common.iCallIPprf.length() > 0
					&& Common.iCallIPdiv != null && Common.iCallIPdiv.length() > 0) {
				Common.iOutgoingChooserFlag++;
				int len = 0;
				// The longer form with the show prefix is tested first, so a number that carries
				// it is stripped completely. With prefix "12", divider "*" and show prefix "9",
				// "12*9555" loses four characters and becomes "555".
				if (Common.iCallNumber.indexOf(Common.iCallIPprf + Common.iCallIPdiv + Common.iShowNumberPrefix) == 0) {
					len = (Common.iCallIPprf + Common.iCallIPdiv + Common.iShowNumberPrefix).length();
					Common.iCallNumber = Common.iCallNumber.substring(len);
				} else if (Common.iCallNumber.indexOf(Common.iCallIPprf + Common.iCallIPdiv) == 0) {
					len = (Common.iCallIPprf + Common.iCallIPdiv).length();
					Common.iCallNumber = Common.iCallNumber.substring(len);
				}
				Common.iCallNumber = Common.analysePhoneNumber(Common.iCallNumber);
				// The number is cut at the first "%23" or "#", but only when that mark is not the
				// first character.
				int pos = Common.iCallNumber.indexOf("%23");
				if (pos > 0) {
					Common.iCallNumber = Common.iCallNumber.substring(0, pos);
				}
				pos = Common.iCallNumber.indexOf("#");
				if (pos > 0) {
					Common.iCallNumber = Common.iCallNumber.substring(0, pos);
				}
				// A show flag of 1 adds the show prefix and 0 adds the hide prefix; any other
				// value leaves the number without the IP prefix and divider.
				if (Common.iCallShowNumber == 1) {
					Common.iCallNumber = Common.iCallIPprf+ Common.iCallIPdiv+ Common.iShowNumberPrefix+ Common.iCallNumber;
				} else if (Common.iCallShowNumber == 0) {
					Common.iCallNumber = Common.iCallIPprf + Common.iCallIPdiv + Common.iHideNumberPrefix + Common.iCallNumber;
				}
				// "%23" is the URL-encoded "#" and ends the dial string. For example, "555" with
				// the show flag set becomes "12*9555%23".
				Common.iCallNumber = Common.iCallNumber + "%23";
				Common.iTempUseSystemTel = true;
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + Common.iCallNumber));
				startActivity(intent);
			}else{
				Intent intent = new Intent();
				intent.setClass(this, CallWaitActivity.class);
				startActivity(intent);
			}
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

    /**
     * Takes the application's current contact list; onRestart calls it again to pick up changes.
     */
    private void getPhoneContacts(){
    	contactList = YaloeApplication.getInstance().contactList;
	}

	@Override
	public void onClick(View v) {
		int view_id = v.getId();
		Log.i("LatestActivity", "onclick:" + view_id);
		switch (view_id) {
		case R.id.latest_sd_hide:
			// Hiding the pad restores the full log, but any typed text stays in the field.
			mSlidingDraw.animateToggle();
			setListAdapter(calllogAdapter);
			itemType = 0;
			break;
		case R.id.latest_sd_text:
			// The cursor is shown only when the field already has text.
			if (numberTextView.length() != 0) {
				numberTextView.setCursorVisible(true);
			}
			break;
		case R.id.popup_key_btn1:
			keyPressed(KeyEvent.KEYCODE_1);
			break;
		case R.id.popup_key_btn2:
			keyPressed(KeyEvent.KEYCODE_2);
			break;
		case R.id.popup_key_btn3:
			keyPressed(KeyEvent.KEYCODE_3);
			break;
		case R.id.popup_key_btn4:
			keyPressed(KeyEvent.KEYCODE_4);
			break;
		case R.id.popup_key_btn5:
			keyPressed(KeyEvent.KEYCODE_5);
			break;
		case R.id.popup_key_btn6:
			keyPressed(KeyEvent.KEYCODE_6);
			break;
		case R.id.popup_key_btn7:
			keyPressed(KeyEvent.KEYCODE_7);
			break;
		case R.id.popup_key_btn8:
			keyPressed(KeyEvent.KEYCODE_8);
			break;
		case R.id.popup_key_btn9:
			keyPressed(KeyEvent.KEYCODE_9);
			break;
		case R.id.popup_key_btn_star:
			keyPressed(KeyEvent.KEYCODE_STAR);
			break;
		case R.id.popup_key_btn0:
			keyPressed(KeyEvent.KEYCODE_0);
			break;
		case R.id.popup_key_btn_hash:
			keyPressed(KeyEvent.KEYCODE_POUND);
			break;
        case R.id.popup_key_btn_add:{
            String number = numberTextView.getText().toString();
            if(number != null && number.length() > 0){
               // Opens the system insert-contact screen with the typed number filled in;
               // deleteCalllogFlag makes onRestart delete the "-2" log entries on return.
               Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
			   intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
			   startActivity(intent);
			   Common.deleteContactFlag = true; 
			   Common.deleteCalllogFlag = true;
            }
        	break;
        }
		case R.id.popup_key_btn_call: {
			// An empty field shows a tip. Otherwise the text becomes Common.iCallNumber before
			// submitCall reads it, and clearing the field afterwards makes the TextWatcher restore
			// the full log.
			if (numberTextView.getText() == null|| numberTextView.getText().toString().equals("")) {
				com.talroren.csipsimple.utils.Log.i("LatestActivity", "null number");
				String tip = getString(R.string.app_msg_phone_number_1);
				Toast toast = Toast.makeText(this, tip, Toast.LENGTH_SHORT);
				toast.show();
			} else {
				String number = numberTextView.getText().toString();
				if (number != null) {
					Common.iCallNumber = number;
				}
				submitCall();
				numberTextView.setText("");
			}
			break;
		}

		case R.id.latest_sd_del:
			keyPressed(KeyEvent.KEYCODE_DEL);
			break;

		}
	}

	/**
	 * getHitRect gives coordinates relative to the parent, so the rect is shifted by the parent's
	 * on-screen position. For a view without a View parent, its own screen position is used
	 * instead.
	 */
	public Rect getRectOnScreen(View v) {
		Rect rect = new Rect();
		int[] location = new int[2];
		View parent = v;
		if (v.getParent() instanceof View)
			parent = (View) v.getParent();
		parent.getLocationOnScreen(location);
		v.getHitRect(rect);
		rect.offset(location[0], location[1]);
		return rect;
	}

	/**
	 * Feeds a synthetic ACTION_DOWN to the number field, so it inserts a digit or, for
	 * KEYCODE_DEL, removes one just as a hardware key would; the TextWatcher then refreshes the
	 * search.
	 */
	private void keyPressed(int keyCode) {
		com.talroren.csipsimple.utils.Log.i("LatestActivity", "keycode:" + keyCode);
		KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		boolean result = numberTextView.onKeyDown(keyCode, event);
		com.talroren.csipsimple.utils.Log.i("LatestActivity", "keycode result:" + result);
		// Also removes the last character of Common.iCallNumber whenever that string is not empty.
		int len = Common.iCallNumber.length();
		if (len > 0) {
			Common.iCallNumber = Common.iCallNumber.substring(0, len - 1);
		}
	}
	
	/**
	 * Posts an XML body with the account and msisdn to the query URL only when both values are
	 * set; RequestTask delivers the reply to postExecute.
	 */
	private void submitQuery(){
		if(Common.iMyPhoneNumber != null && Common.iMyPhoneNumber.length() > 0 && 
                Common.iAccount != null && Common.iAccount.length() > 0){
			String url = Common.iServerUrl+Common.iQueryPath();
			String content = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><request>"
	                + "<account>"+Common.iAccount+"</account>"
	                + "<msisdn>"+Common.iMyPhoneNumber+"</msisdn>"
	                + "</request>";
	        RequestTask task = new RequestTask(this,url,content,"POST",this);
	        task.execute(url);
		}
	}
	
	/**
	 * Parses the reply, which must open with a Root element, and reads the code and balance
	 * children of each ret element. It returns -2 for an empty reply, 0 when code is "0" and -1
	 * otherwise. A parse exception is printed and the code found so far is returned. For example,
	 * "<Root><ret><code>0</code><balance>12.5</balance></ret></Root>" returns 0 and sets the
	 * header to "12.5" plus the suffix.
	 */
	private int parserXmlBalance(String content){
		int code = -1;
		if (content!=null&&content.length()>0) {

	        ByteArrayInputStream inputStream =null;
			InputStreamReader reader=null;
			try {
                inputStream = new ByteArrayInputStream(content.getBytes("UTF-8"));
                reader = new InputStreamReader(inputStream, "UTF-8");
                XmlReader xmlReader = new XmlReader(reader);
	           xmlReader.next();
	           xmlReader.require(XmlPullParser.START_TAG, "Root");
	           while(xmlReader.next() != XmlPullParser.END_DOCUMENT){
	              String tagname = xmlReader.getName();
	              if("ret".equals(tagname)){
	                   xmlReader.require(XmlPullParser.START_TAG, tagname);
	                   // Child elements are read for as long as the next event is a start tag. The
	                   // valid, series, integral and grade children are only consumed so that the
	                   // parser moves past them.
	                   while(xmlReader.next() == XmlPullParser.START_TAG){
	                       String name = xmlReader.getName();
	                       if("code".equalsIgnoreCase(name)){
	                    	  xmlReader.require(XmlPullParser.START_TAG,name);
	                          xmlReader.next();
	                          String text = xmlReader.readText();
	                            if (text.length() > 0) {
	                                if (!text.equals("null")) {
	                                    if (text.equals("0")) {
	                                        code = 0;
	                                    } else {
	                                        code = -1;
	                                    }
	                                }
	                            }
	                            xmlReader.require(XmlPullParser.END_TAG, name);
	                       }else if("balance".equalsIgnoreCase(name)){
	                    	   xmlReader.require(XmlPullParser.START_TAG,name);
	                           xmlReader.next();
	                           String text = xmlReader.readText();
	                            if (text.length() > 0) {
	                                if (!text.equals("null")) {
	                                	// The balance is stored in Common so that later onCreate
	                                	// and onRestart calls can show it without querying again.
	                                	Common.account_balance = text;
	                                	String tmp = text + this.getString(R.string.balance_20);
	                                	mRightButton.setText(tmp);
	                                }
	                            }
	                            xmlReader.require(XmlPullParser.END_TAG, name);
	                       }else if("valid".equalsIgnoreCase(name)){
	                    	   xmlReader.require(XmlPullParser.START_TAG,name);
	                           xmlReader.next();
	                           xmlReader.readText();
	                           xmlReader.require(XmlPullParser.END_TAG, name);
	                       }else if("series".equalsIgnoreCase(name)){
	                    	   xmlReader.require(XmlPullParser.START_TAG,name);
	                           xmlReader.next();
	                           xmlReader.readText();
	                           xmlReader.require(XmlPullParser.END_TAG, name);
	                       }else if("integral".equalsIgnoreCase(name)){
	                    	   xmlReader.require(XmlPullParser.START_TAG,name);
	                           xmlReader.next();
	                           xmlReader.readText();
	                           xmlReader.require(XmlPullParser.END_TAG, name);
	                       }else if("grade".equalsIgnoreCase(name)){
	                    	   xmlReader.require(XmlPullParser.START_TAG,name);
	                           xmlReader.next();
	                           xmlReader.readText();
	                           xmlReader.require(XmlPullParser.END_TAG, name);
	                       }
	                    }
	                    xmlReader.require(XmlPullParser.END_TAG, tagname);
	              }
	           }
	           xmlReader.require(XmlPullParser.END_DOCUMENT, null);
	    }catch (Exception e) {
			e.printStackTrace();
	    } finally {
             try {
                  if (reader != null) {
                    reader.close();
                  }
                  if (inputStream != null) {
                      inputStream.close();
                  }
              } catch (IOException e) {
              }
		}
	  }else{
		  code = -2;
	  }
	  return code;
	}

	@Override
	public void postExecute(String Result) {
		parserXmlBalance(Result);
		Log.i("LatestActivity", "rrr:" + Result);
	}

	/**
	 * Caches a row's child views in its tag so that recycled rows skip findViewById.
	 */
	public class viewholder {
		public TextView name;
		public TextView date;
		public TextView number;
		public ImageView mailButton;
		public ImageView type;
	}

	@Override
	public void popup() {
	}

	/**
	 * Binds a fixed list of CallLogData to latest_list_item rows; a null list is treated as empty.
	 */
	class CalllogAdapter extends BaseAdapter {
		Context context;
		private ArrayList<CallLogData> arraylist;
		final int DAY = 1440;

		public CalllogAdapter(Context context, ArrayList<CallLogData> list) {
			this.context = context;
			this.arraylist = list;
		}

		@Override
		public int getCount() {
			return this.arraylist == null ? 0 : this.arraylist.size();
		}

		@Override
		public Object getItem(int position) {
			return this.arraylist == null ? null : this.arraylist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Fills the name, date, number and type icon of a row and rebinds its message and call
		 * buttons to the row's number on every call, so a recycled row never keeps the previous
		 * number.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final CallLogData data = this.arraylist.get(position);
			viewholder holder;
			if (convertView == null) {
				holder = new viewholder();
				convertView = LayoutInflater.from(this.context).inflate(R.layout.latest_list_item, null);
				holder.number = (TextView) convertView.findViewById(R.id.TextNumber);
				holder.name = (TextView) convertView.findViewById(R.id.TextName);
				holder.date = (TextView) convertView.findViewById(R.id.TextDuration);

				holder.mailButton = (ImageView) convertView.findViewById(R.id.MailButton);
				holder.type = (ImageView) convertView.findViewById(R.id.call_type_icon);
				convertView.setTag(holder);
			} else {
				holder = (viewholder) convertView.getTag();
			}
			// The name column shows, in order of preference, the private label, the cached contact
			// name or the bare number.
			if (data.number.equals("-2") || data.number == null|| data.number.equals("")) {
				holder.name.setText(this.context.getString(R.string.number_private));
			} else if (data.name != null && !data.name.equals("")) {
				holder.name.setText(data.name);
			}else{
				holder.name.setText(data.number);
			}
			
			// The time is shown as an abbreviated span relative to now, counted in minutes at the
			// finest.
			if (data.date != null && data.date != "") {
				long date = Long.parseLong(data.date);
				int flags = DateUtils.FORMAT_ABBREV_RELATIVE;
				holder.date.setText(DateUtils.getRelativeTimeSpanString(
						date, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS,flags));
			}

			if (data.number != null&& !data.number.equals("-2") && !data.number.equals("")) {
				// A grouped number shows its count, for example "10086(3)"; single calls show the
				// number alone.
				if (data.times > 1) {
					holder.number.setText(data.number + "(" + data.times + ")");
				} else {
					holder.number.setText(data.number);
				}
			} else {
				holder.number.setText(this.context.getString(R.string.number_private));
			}

			// Other call types keep whatever icon the recycled row had.
			if (data.type != null && data.type != "") {
				int type = Integer.parseInt(data.type);
				if (CallLog.Calls.INCOMING_TYPE == type) {
					holder.type.setImageDrawable(drawableIncoming);
				} else if (CallLog.Calls.OUTGOING_TYPE == type) {
					holder.type.setImageDrawable(drawableOutgoing);
				} else if (CallLog.Calls.MISSED_TYPE == type) {
					holder.type.setImageDrawable(drawableMissed);
				}
			}
			// The number is copied into a final local so that the click listeners can capture it.
			final String number = data.number;
			holder.mailButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The smsto URI with ACTION_SENDTO opens a messaging app addressed to this
					// number.
					Uri smsToUri = Uri.parse("smsto://" + number);
					Intent smsIntent = new Intent( android.content.Intent.ACTION_SENDTO, smsToUri);
					context.startActivity(smsIntent);
				}
			});

			ImageView callButton = (ImageView) convertView
					.findViewById(R.id.latest_btn_call);
			callButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The number is stored first because submitCall dials Common.iCallNumber; the
					// private-label check only shows a tip.
					Common.iCallNumber = number;
					String pNumber = getString(R.string.number_private);
					if (number.equals(pNumber)) {
						String tip = getString(R.string.app_net_tip1);
						Toast toast = Toast.makeText(getApplicationContext(),
								tip, Toast.LENGTH_SHORT);
						toast.show();
					} else {

						submitCall();
					}
				}

			});
			return convertView;
		}
	}

}
