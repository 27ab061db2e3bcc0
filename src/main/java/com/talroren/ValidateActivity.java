/*
 * Collects an SMS verification code and confirms it with the server for the account, phone number
 * and password passed in through the intent bundle. A button press checks the code, then posts an
 * XML request through RequestTask, and the server response comes back in postExecute. A response
 * code of 0 saves the credentials into Common, writes the settings file and opens YaloeActivity.
 * Any other result is resent quietly until three requests have gone out in total, and only then is
 * a failure toast shown.
 */
package com.talroren;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talroren.http.RequestTask;
import com.talroren.http.RequestTaskInterface;
import com.talroren.tools.XmlReader;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class ValidateActivity extends Activity implements RequestTaskInterface{
	
	TextView mTitleView; 
	EditText codeEditText;
	Button btn_Ok;
	
	/**
	 * Shown only by the first request of a round, since retries pass false, so one dialog stays up
	 * across all retries until success or the last failure dismisses it.
	 */
	ProgressDialog progressDialog = null;
	/**
	 * Holds the last code entered so that retries from postExecute resend the same value without
	 * reading the field again.
	 */
	String codeText = "";
	/**
	 * These three stay empty if the intent has no "key" bundle, but become null if the bundle
	 * lacks one of the keys, because Bundle.getString returns null for a missing key.
	 */
	String account = "";
	String phonenumber = "";
	String password = "";
	private Button register_btn;
	/**
	 * Number of requests sent in the current round; submitValidate increments it and postExecute
	 * compares it against 3.
	 */
	private int submitCount = 0;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_manual_validate);
		
		Intent intent = getIntent();
		if (intent != null) {
			Bundle infoBundle = intent.getBundleExtra("key");
			if( infoBundle != null ){
				account 	= infoBundle.getString("account");
				phonenumber = infoBundle.getString("number");
				password 	= infoBundle.getString("password");
			}
		}

		
		this.codeEditText = (EditText)this.findViewById(R.id.welcome_validatevode);
		
		
		register_btn = (Button)this.findViewById(R.id.welcome_manual_validatevode_btn);
		register_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				validate();
			}
		});
		
	}

	private void validate() {
		codeText = codeEditText.getText().toString();

		
		// An empty code only shows a toast, and no request is sent.
		if( codeText.length() == 0 ){
			String content = this.getString(R.string.app_code);
			Toast.makeText(getApplicationContext(), content ,  Toast.LENGTH_SHORT).show();
		}else{
			// Reset on each button press so every press gets a full round of three attempts.
			submitCount = 0;
			submitValidate(account,phonenumber,password,codeText,true);
			
		}
	}

	// Escapes a value before it is embedded in the request XML; null stays null
	private static String escapeXml(String value){
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	private void submitValidate(String account,String number,String password,String validatecode,boolean isShowDialog){
		String title = this.getString(R.string.app_progress_title);
		String content = this.getString(R.string.app_progress_tip);
		
		if( isShowDialog ){
			// Indeterminate and created non-cancelable, then made cancelable so the user can
			// dismiss it with back while the request runs.
			progressDialog = ProgressDialog.show(this,title,content,true,false);
			progressDialog.setCancelable(true);
		}
		
		String url = Common.iServerUrl + Common.iValidatePhoneNumberPath();
		
		StringBuffer xmlString = new StringBuffer();
		xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xmlString.append("<request>");
		// Escaping keeps characters such as < or & in user values from breaking the request XML.
		xmlString.append("<account>").append(escapeXml(account)).append("</account>");
		xmlString.append("<msisdn>").append(escapeXml(number)).append("</msisdn>");
		xmlString.append("<password>").append(escapeXml(password)).append("</password>");
		xmlString.append("<smsvalidate>").append(Common.smsvalidate).append("</smsvalidate>");
		xmlString.append("<validate>1</validate>");
		xmlString.append("<validatecode>").append(escapeXml(validatecode)).append("</validatecode>");
		xmlString.append("</request>");
		
		// Passing this as the callback routes the response to postExecute.
		RequestTask rt = new RequestTask(this,url,xmlString.toString(),"POST",this);
		rt.execute(url);
		
		// Counted once the request is started, so the first request of a round leaves the count at
		// 1.
		submitCount++;
		
	}
	
	@Override
	public void postExecute(String response) {
		
		// parserXml returns 0 only when the response holds ret/code with text "0"; -1 and -2 both
		// take the failure branch.
		int result = this.parserXml(response);
		if( result == 0 ){
			//成功
			
			if( progressDialog != null ){
				progressDialog.dismiss();
			}
			
			//--------------------------------------------------
			// 保存信息，注册成功。
			//--------------------------------------------------
			Common.iAccount  		= this.account;
			// These static fields are what Common.updateSettingFile writes out.
			Common.iMyPhoneNumber 	= this.phonenumber;
			Common.iPassword 		= this.password;
			
			//保存帐号信息
			Common.updateSettingFile(this,Context.MODE_PRIVATE); 
					
			Intent intentLogin = new Intent();
			// CLEAR_TOP removes any activities above an existing YaloeActivity, so back does not
			// return to this screen.
			intentLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentLogin.setClass(this, YaloeActivity.class);
			startActivity(intentLogin);
			finish();
			
		}else
		{	
			// Trace: after the first failure the count is 1, so a second request goes out (count
			// 2); after that fails a third goes out (count 3); if that fails too, 3 < 3 is false
			// and the failure toast is shown.
			if( this.submitCount < 3 ){
				this.submitValidate(account,phonenumber,password,codeText,false);
			}
			else{
				if( progressDialog != null ){
					progressDialog.dismiss();
				}
				String content = this.getString(R.string.app_sms_code_fail);
				Toast.makeText(getApplicationContext(),content,Toast.LENGTH_SHORT).show();
			}
			
		}
		
		
	}
	//--------------------------------------------------------------
	
	
	private int parserXml(String xml){
		
		// Stays -1 unless a code element with text "0" is read. If parsing throws partway, the
		// value reached so far is returned.
		int ret_code = -1;
		
		if( xml !=null && xml.length() > 0 ){
			
			InputStreamReader is_reader = null;
			ByteArrayInputStream is_string = null;
			try
			{
				is_string = new ByteArrayInputStream(xml.getBytes("UTF-8"));
			    is_reader = new InputStreamReader(is_string, "UTF-8");
		    	
	    		XmlReader xml_pullparser = new XmlReader(is_reader);

				// Moves to the first start tag, which must be named Root; otherwise require throws
				// and -1 is returned.
				xml_pullparser.next();
				//开始解析
				xml_pullparser.require(XmlPullParser.START_TAG, "Root");
				
				while ( xml_pullparser.next() != XmlPullParser.END_DOCUMENT ) {
					String tagname = xml_pullparser.getName();
					//ret
					if( "ret".equals(tagname)){
						
						xml_pullparser.require(XmlPullParser.START_TAG, tagname);

						// Walks the child elements of ret. Only code and number are read, and
						// number's text is consumed and discarded.
						while ( xml_pullparser.next() == XmlPullParser.START_TAG ) {
							
							String name = xml_pullparser.getName();
							
							if( "code".equalsIgnoreCase(name)){
								xml_pullparser.require(XmlPullParser.START_TAG, name);
								xml_pullparser.next();
								String text = xml_pullparser.readText();
								// Empty text or the literal "null" leaves the earlier result
								// unchanged; any other text besides "0" sets -1.
								if( text.length() > 0 && !text.equals("null")){
									if( text.equals("0")){
										ret_code = 0;
									}else{
										ret_code = -1;
									}
								}
								xml_pullparser.require(XmlPullParser.END_TAG, name);

							}else
							if( "number".equalsIgnoreCase(name)){
								xml_pullparser.require(XmlPullParser.START_TAG, name);
								xml_pullparser.next();
								xml_pullparser.readText();
								xml_pullparser.require(XmlPullParser.END_TAG, name);
							}
						}
						
						xml_pullparser.require(XmlPullParser.END_TAG, tagname);

					}
				}
				
				 // Reached only after the outer loop has consumed the whole document.
				 xml_pullparser.require(XmlPullParser.END_DOCUMENT, null);
				
			}catch(Exception ex){
				ex.printStackTrace();
				
			}finally{
				
				try
				{
					if (is_reader != null) {
						is_reader.close();
					}
					if (is_string != null) {
						is_string.close();
					}
				}catch(IOException ex){
					
				}
				
			}
		}else{
			// Null or empty input gives -2, which postExecute treats as a failure like -1.
			return  -2;
		}
		return ret_code;
		
	}
}
