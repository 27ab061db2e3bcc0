/*
 * Collects card input on one form and posts it to the server as an XML request, then reports the
 * server's XML answer in a toast. onCreate reads the charge type and title from the launching
 * intent, picks the intro text and wires the two title-bar buttons. The commit button runs
 * chongzhi, which validates input and calls submitChongzhi; RequestTask later calls back into
 * postExecute. postExecute relies on parserXml, which fills mChongzhiTip and
 * Common.iChongZhiOrderId as side effects, so submitChongzhi resets the tip before each request
 * and postExecute clears the order id before each parse.
 */
package com.talroren;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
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

public class ChongzhiActivity extends Activity implements RequestTaskInterface{
	private ProgressDialog progressDialog = null;
	private TextView telephoneNumberTextView;	
	private TextView tipTextView;
	private EditText kaohaoText;
	private EditText passwordText;
	private EditText moneyText;
	private Button title_btn_back;
	private Button title_btn_ok;
	/**
	 * Defaults used when the intent carries no "key" bundle; mSeries_type is never changed and is
	 * sent as-is in every request.
	 */
	private String  mCharge_type = "1";
	private String  mSeries_type = "2";
	private TextView mTitleView = null;
	/**
	 * Server-supplied message from the last response; an empty value means postExecute falls back
	 * to the built-in success or failure text.
	 */
	private String mChongzhiTip = ""; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.chongzhi);
		Intent intent = getIntent();
		if(intent != null){
			Bundle bundle = intent.getBundleExtra("key");
			if(bundle != null){				
				mCharge_type = bundle.getString("m_mtype");
				// A bundle without "m_mtype" gives an empty type rather than null, so the equals
				// checks below cannot throw; an empty type selects none of the four intro texts.
				if(mCharge_type == null){
					mCharge_type = "";
				}	
				String title = bundle.getString("m_title");
				mTitleView = (TextView)findViewById(R.id.more_title_name);
				if(title != null){
					mTitleView.setText(title);
				}
			}
		}
		
		telephoneNumberTextView = (TextView)findViewById(R.id.czs1_tip1);
		// Common.iMyPhoneNumber is read once here, so the label does not follow later changes to
		// it.
		String phoneTip = getString(R.string.app_telephone_tip) + Common.iMyPhoneNumber;
		telephoneNumberTextView.setText(phoneTip);
		
		// 类型不在1~4之间时沿用电话号码提示
		String tipString = phoneTip;
		if(mCharge_type.equals("1")){
			tipString = getString(R.string.chongzhi_intro1);
		}
		else if(mCharge_type.equals("2")){
			tipString = getString(R.string.chongzhi_intro2);
		}
		else if(mCharge_type.equals("3")){
			tipString = getString(R.string.chongzhi_intro3);
		}
		else if(mCharge_type.equals("4")){
			tipString = getString(R.string.chongzhi_intro4);
		}
		tipTextView = (TextView)findViewById(R.id.czs1_tip2);
		tipTextView.setText(tipString);
		
		kaohaoText = (EditText)findViewById(R.id.czs1_edit1);
		passwordText = (EditText)findViewById(R.id.czs1_edit2);
		moneyText = (EditText)findViewById(R.id.czs1_edit3);
		title_btn_back = (Button)findViewById(R.id.more_title_back);
		title_btn_back.setVisibility(View.VISIBLE);
		title_btn_back.setText(R.string.app_back_tip);
		title_btn_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}});
		
		title_btn_ok = (Button)findViewById(R.id.more_title_commit);
		title_btn_ok.setVisibility(View.VISIBLE);
		title_btn_ok.setText(R.string.app_cz_tip);
		title_btn_ok.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				chongzhi();
			}});
	}
	
	private void chongzhi()
	{
		// No request is sent unless both the account and the phone number are non-empty; otherwise
		// only the app_tip_bangding toast appears.
		if(Common.iAccount == null || Common.iAccount.length() == 0 || Common.iMyPhoneNumber == null || Common.iMyPhoneNumber.length() == 0){
			String str = this.getApplicationContext().getString(R.string.app_tip_bangding);
			Toast.makeText(getApplicationContext(), str,Toast.LENGTH_SHORT).show();
			return;
		}		
		//0、判断输入的卡号是否为空     1. ka_number--卡号  2. ka_password--密码 	3. ka_balance--面值
		String kaohao = kaohaoText.getText().toString();
		// Fields are checked in form order and only the first empty one is reported;
		// whitespace-only input counts as filled.
		if(kaohao.length() == 0){
			String str = getString(R.string.chongzhi_4);
			Toast.makeText(getApplicationContext(), str,Toast.LENGTH_SHORT).show();
			return;
		}
		
		String password = passwordText.getText().toString();
		if(password.length() == 0){
			String str = getString(R.string.chongzhi_5);
			Toast.makeText(getApplicationContext(), str,Toast.LENGTH_SHORT).show();
			return;
		}
		
		String money = moneyText.getText().toString();
		if(money.length() == 0){
			String str = getString(R.string.chongzhi_6);
			Toast.makeText(getApplicationContext(), str,Toast.LENGTH_SHORT).show();
			return;
		}
		submitChongzhi(kaohao,password,money);
	}
	
	private void submitChongzhi(String kaohao,String password,String money)
	{
		String title = getString(R.string.app_progress_title);
		String message = getString(R.string.app_progress_tip);
		// Cleared before sending so that a message from an earlier response is not shown for this
		// one.
		mChongzhiTip = "";
		this.progressDialog = ProgressDialog.show(this, title,message, true, false);
		// The dialog is created non-cancelable and then made cancelable, so the back key can close
		// it while the request keeps running.
		progressDialog.setCancelable(true);
		String httpurl = Common.iServerUrl + Common.iChongzhiPath();
		// User input goes through escapeXml; account and type values are inserted as they are. For
		// example, card "A&1" is sent as "A&amp;1".
		String xmlString = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><request>" + "<account>" + Common.iAccount + "</account>"
			+ "<charge_type>"+ mCharge_type + "</charge_type>"+ "<series_type>"+ mSeries_type+ "</series_type>"
				+ "<ka_number>"+ escapeXml(kaohao) + "</ka_number>"+ "<ka_password>"+ escapeXml(password) + "</ka_password>"
			    + "<ka_balance>"+ escapeXml(money) + "</ka_balance>" + "</request>";
		// The activity is passed both as context and as callback, so the result arrives in
		// postExecute.
		RequestTask requestTask = new RequestTask(this,httpurl,xmlString,"POST",this);
		requestTask.execute(httpurl);
	}
	
	// 转义XML特殊字符
	private static String escapeXml(String s){
		// Returns null for null, which the string concatenation in submitChongzhi would write as
		// "null".
		if(s == null) return null;
		// "&" must be replaced first. Otherwise the "&" of the entities made later would be
		// escaped again, and "<" would end up as "&amp;lt;".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}
	
	@Override
	public void postExecute(String Result) {
		if( this.progressDialog != null){
			this.progressDialog.dismiss();
		}
		
		// Cleared before parsing, so a failed or unparsable response leaves no order id from an
		// earlier submission.
		Common.iChongZhiOrderId = "";
		int retCode = this.parserXml(Result);
		if(retCode == 0)
		{  
			// A server message takes priority over the built-in text in both branches; for
			// example, code "2" with msg "x" gives a toast of "x".
			if(mChongzhiTip.length() > 0){
				Toast.makeText(getApplicationContext(), mChongzhiTip,Toast.LENGTH_SHORT).show();
			}
			else{
				String str = getString(R.string.app_chongzhi_success);
				Toast.makeText(getApplicationContext(), str,Toast.LENGTH_SHORT).show();
		    }
		}
		else{
			if(mChongzhiTip.length() > 0){
				Toast.makeText(getApplicationContext(), mChongzhiTip,Toast.LENGTH_SHORT).show();
			}
			else{
				String str = getString(R.string.app_chongzhi_fail);
		        Toast.makeText(getApplicationContext(), str,Toast.LENGTH_SHORT).show();
		    }
	    }
	}

	private int parserXml(String xml){
		// -10000 means no usable code was read: an empty response, a response without a code
		// element, or a parse error before the code was reached.
		int result = -10000;
		if(xml == null || xml.length() <= 0)
			return result;
		
		InputStreamReader reader = null;
		ByteArrayInputStream inputStream = null;			
		try {
			inputStream = new ByteArrayInputStream(xml.getBytes("UTF-8"));			
			reader = new InputStreamReader(inputStream, "UTF-8");
			XmlReader parser = new XmlReader(reader);
			parser.next();
			// The first event must be a start tag named "Root"; anything else throws and is caught
			// below, returning -10000.
			parser.require(XmlPullParser.START_TAG, "Root");
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				if ("ret".equals(name)) {
					parser.require(XmlPullParser.START_TAG, name);
					// Walks the child elements of ret one after another; for example,
					// <Root><ret><code>1</code><msg>ok</msg></ret></Root> gives result 0 and
					// mChongzhiTip "ok".
					while (parser.next() == XmlPullParser.START_TAG) {
						String strName = parser.getName();
						if("code".equalsIgnoreCase(strName)){
						       parser.require(XmlPullParser.START_TAG, strName);
						       parser.next();
						       String text = parser.readText();
						       // An empty code or the literal text "null" leaves the result
						       // unchanged; only "1" maps to 0, and any other value maps to -1.
						       if(text.length() > 0 && !text.equals("null")){
						    	   if(text.equals("1")){//1	充值成功
						    		   result = 0;
						    	   } 
						    	   else{//充值失败
						    		   result = -1;
						    	   }
						       }
						       // Checks that readText left the parser on the element's closing tag
						       // before moving on to the next sibling.
						       parser.require(XmlPullParser.END_TAG, strName);
						       continue;
						} 
						else if("orderid".equalsIgnoreCase(strName)){
						       parser.require(XmlPullParser.START_TAG, strName);
						       parser.next();
						       String text = parser.readText();
						       if(text.length() > 0 && !text.equals("null")){
						    	   Common.iChongZhiOrderId = text;
						       }
						       parser.require(XmlPullParser.END_TAG, strName);
						       continue;
						}
						else if("balance".equalsIgnoreCase(strName)){
					       // The balance value is read only to move past the element; it is not
					       // kept.
					       parser.require(XmlPullParser.START_TAG, strName);
					       parser.next();
					       parser.readText();
					       parser.require(XmlPullParser.END_TAG, strName);
					       continue;
					    }
						else if("msg".equalsIgnoreCase(strName)){
							parser.require(XmlPullParser.START_TAG, strName);
						       parser.next();
						       String text = parser.readText();
						       if(text.length() > 0 && !text.equals("null")){
						    	   mChongzhiTip = text;
						       }
						       parser.require(XmlPullParser.END_TAG, strName);
						       continue;
						}
					}                      
					parser.require(XmlPullParser.END_TAG, name);
				} 				
			}
			parser.require(XmlPullParser.END_DOCUMENT, null);
			
			if(reader != null){
			    	reader.close();
			    	reader = null;
			    }
			
		} catch (Exception ex) {
			// On an exception the result already set is returned, so a code read before a later
			// parse error still counts.
			ex.printStackTrace();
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
		return result;
	}
	
	/**
	 * Each null check skips a field that onCreate has not yet assigned.
	 */
	public void clearInputData(){
		if(kaohaoText != null){
			kaohaoText.setText("");
		}		
		if(passwordText != null){
			passwordText.setText("");
		}
		if(moneyText != null){
			moneyText.setText("");
		}
	}
}
