/*
 * Sets up process-wide state when the application starts. It stores a static instance, then copies
 * screen size, line number and SIM details into Common's static fields. It starts an asynchronous
 * contacts phone query whose result is deduplicated by display name into contactList. A content
 * observer on the contacts data URI starts the query again, but only after the previous one has
 * finished. On each completion up to two registered Handlers get a MSG_CONTACTS message.
 */
package com.talroren;

import android.app.Application;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.talroren.contacts.KaguPhones;

import java.util.ArrayList;

public class YaloeApplication extends Application{
	
	private AsyncQueryHandler asyncQuery ;
	private ContentObserver observer;
	/**
	 * False while a contacts query is running; true once its results are in contactList. The
	 * observer checks it to avoid starting a second query during a running one.
	 */
	public static boolean isReadyContacts = false;
	/**
	 * The message code sent to registered handlers when the contact list has been refreshed.
	 */
	public static int MSG_CONTACTS = 101;

	private Handler handle1;
	private Handler handle2;

	//联系人数据
	public ArrayList<KaguPhones> contactList = null;
	/**
	 * Holds raw cursor rows during a query. The lists are filled by the query callback and are
	 * emptied again once the rows are copied into contactList.
	 */
	public ArrayList<KaguPhones> contactListTemp = null;
	
	private DisplayMetrics displayMetrics;
	
	private Bitmap defaultBitmap;
	
	@Override
	public void onCreate() {
		super.onCreate();

		// Set first so getInstance returns this application for the rest of its life.
		instance = this;
		
		displayMetrics = getApplicationContext().getResources().getDisplayMetrics();

		this.systemInfo();
		
		contactList = new ArrayList<KaguPhones>();
		contactListTemp = new ArrayList<KaguPhones>();
		
		
		// Created here on the main thread, so onQueryComplete is delivered on the main thread's
		// looper.
		asyncQuery = new MyAsyncQueryHandler(getContentResolver());
		
		//先启动一次，缓存起来
		this.startQueryContacts();

		observer = new ContactContentObserverImpl(YaloeApplication.this , null);
		// The false argument means only the exact Data URI is watched, not descendant URIs.
		getContentResolver().registerContentObserver(Data.CONTENT_URI,false, observer);
	}
	
	private static YaloeApplication instance;

	public static YaloeApplication getInstance() {
		return instance;
	}
	

	private void systemInfo(){

		Common.iWidthPixels 	= displayMetrics.widthPixels;
		Common.iHeightPixels 	= displayMetrics.heightPixels;
				
		TelephonyManager telManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		if( telManager != null ){
			Common.iNativePhoneNumber = telManager.getLine1Number();
			// Example: a 14-character number that starts with "+86" loses those three characters
			// and becomes 11 characters, which the next check keeps.
			if(Common.iNativePhoneNumber!=null && Common.iNativePhoneNumber.indexOf("+86")==0 ){ //去之前+86
				Common.iNativePhoneNumber = Common.iNativePhoneNumber.substring(3);
			}
			
			// Any number that is not exactly 11 characters becomes an empty string; a null number
			// stays null.
			if( Common.iNativePhoneNumber != null && Common.iNativePhoneNumber.length() != 11 ){
				Common.iNativePhoneNumber = "";
			}
			
			String iMSI =  telManager.getSubscriberId();																	
			
			if( iMSI != null ){
				
				// IMSI prefixes map to SIM type codes: 46000 and 46002 give 1, 46001 gives 2,
				// 46003 gives 3, and any other prefix gives 100.
				if (iMSI.startsWith("46000") || iMSI.startsWith("46002")) 
				{
					//中国移动
					Common.iSIM_TYPE = 1;
	            } 
				else if (iMSI.startsWith("46001"))
	            {
	                //中国联通
	            	Common.iSIM_TYPE = 2;
	            }
				else if (iMSI.startsWith("46003")) 
	            {
	                //中国电信
					Common.iSIM_TYPE = 3;
	            }
				else
				{
					Common.iSIM_TYPE = 100;
				}
				// 保存IMSI
				Common.iImsi = iMSI;
				
			} else {
				// A missing IMSI gives -1 and leaves Common.iImsi unchanged.
				Common.iSIM_TYPE = -1;
			}

		}	
	}
	
	private void startQueryContacts(){
		
		// Cleared first so rows from an earlier query cannot mix into this one.
		contactListTemp.clear();
		
		isReadyContacts = false;
		
		// The column order here fixes the indexes onQueryComplete reads: 1 is the name, 2 the
		// number, 3 the sort key, 4 the photo id and 5 the contact id.
		final String[] PHONES_PROJECTION = new String[] {Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.SORT_KEY_PRIMARY, Photo.PHOTO_ID, Phone.CONTACT_ID};
		//start query
		asyncQuery.startQuery(0, null, Phone.CONTENT_URI, PHONES_PROJECTION,null, null, "sort_key COLLATE LOCALIZED asc"); 
		
		Log.e("YaloeApplication","start");

	}
	
	
	/**
	 * Turns the cursor into KaguPhones entries. Rows with no number are skipped, and a null name
	 * or sort key is replaced by an empty string.
	 */
	private class MyAsyncQueryHandler extends AsyncQueryHandler {

        public MyAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            try {
                if (cursor != null) 
                	if(cursor.getCount()>0){
                		cursor.moveToFirst();
                		
                		for(int i=0;i<cursor.getCount();i++){
                			
                			cursor.moveToPosition(i);
                			
                			// 得到手机号码
                			String number = cursor.getString(2);
            				 // 当手机号码为空的或者为空字段 跳过当前循环
                			if (TextUtils.isEmpty(number)) continue;
                			
                			String displayName = cursor.getString(1);
                			if( displayName == null ){
                				displayName = "";
                			}
                			String sortKey = cursor.getString(3);
                			if( sortKey == null ){
                				sortKey = "";
                			}
                			
                			String pinyin = "";
                			long photoId = cursor.getLong(4);
                			long contactId = cursor.getLong(5);

                			KaguPhones contact = new KaguPhones(displayName, "",number,sortKey, pinyin,photoId,contactId);
                			
                			contactListTemp.add(contact);
                		
                		}
                	}
            	// This also runs when the cursor is null or empty, leaving contactList empty while
            	// still marking contacts as ready.
            	contactList.clear();
            	contactList.addAll(getOnlyData(contactListTemp));
            	contactListTemp.clear();
            	
            	// Set before the handlers are notified, so a handler reading isReadyContacts sees
            	// true.
            	isReadyContacts = true;
            	
            	sendHandlerMsg();
            	
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed whether or not processing threw.
                if (cursor != null) cursor.close();
            }
       }
    }
	
	//去除重复数据
	private ArrayList<KaguPhones> getOnlyData(ArrayList<KaguPhones> contact){
		
		// Keeps the first entry for each display name and drops later ones in input order. For
		// example, names A, B, A give A, B, so a second number stored under the same name is
		// dropped.
		ArrayList<KaguPhones> temp = new ArrayList<KaguPhones>();
		
		if( contact.size() > 0 ){
			for(int i=0;i<contact.size();i++){
				boolean have = false;
				String contact_name = contact.get(i).getDisplayName();
				for(int j=0;j<temp.size();j++){
					// Linear scan of the entries kept so far, so the whole pass grows with the
					// square of the row count.
					if(temp.get(j).getDisplayName().equals(contact_name)){
						have = true;
						break;
					}
				}
				if(have==false){
					temp.add(contact.get(i));
				}
			}
			
		}
			return temp;
		
		
	}
	
	/**
	 * Each of the two slots holds one handler; registering again replaces it, and passing null
	 * stops its notifications.
	 */
	public void RegHandler1(Handler handler){
		
		this.handle1 = handler;
		
	}
	
	public void RegHandler2(Handler handler){
		
		this.handle2 = handler;
		
	}
	private void sendHandlerMsg(){
		
		if( handle1 != null ){
			handle1.sendEmptyMessage(MSG_CONTACTS);
		}
		if( handle2 != null ){
			handle2.sendEmptyMessage(MSG_CONTACTS);
		}

	}
	
	public Bitmap GetDefaultContactBitmap(){
		
		// Decoded on first call and cached, so later callers share the same Bitmap object.
		if( defaultBitmap==null ){
			defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.contact_photo);
		}
		
		
		return defaultBitmap;
	}

	/**
	 * Built with a null Handler, so onChange is not posted through a Handler.
	 */
	class ContactContentObserverImpl extends ContentObserver {

		Context mContext = null;

		public ContactContentObserverImpl(Context context , Handler handler) {
			
			super(handler);
			
			mContext  = context;
		}

		//如果数据库变动，就动态监听
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			
			com.talroren.csipsimple.utils.Log.e("isReadyContacts", "isReadyContacts:" + isReadyContacts);
			
			// A change that arrives while a query is running starts no new query.
			if( isReadyContacts ){
				startQueryContacts();
			}
		}

	}
}
