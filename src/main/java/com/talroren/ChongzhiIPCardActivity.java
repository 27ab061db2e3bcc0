/*
 * Posts an XML request built from a card number and password, with a fixed ka_balance, and reports
 * the server's XML answer in a toast, closing the screen on success. onCreate copies the intent's
 * "key" bundle into fields, shows the phone number taken from that bundle and wires the back and
 * commit buttons. The commit button runs chongzhi, which validates input and calls submitChongzhi;
 * RequestTask then calls postExecute. postExecute calls parserXml, which stores the server message
 * in mChongzhiTip and the order id in Common.iChongZhiOrderId, so the tip is reset before each
 * request and the order id before each parse.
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

public class ChongzhiIPCardActivity extends Activity implements RequestTaskInterface{
	private ProgressDialog progressDialog = null;
	private TextView telephoneNumberTextView;	
	private TextView tipTextView;
	private EditText kaohaoText;
	private EditText passwordText;
	private Button title_btn_back;
	private Button title_btn_ok;
	/**
	 * Sent unchanged in every request.
	 */
	private String  mSeries_type = "2";
	private TextView mTitleView = null;
	private String mChongzhiTip = ""; 
	/**
	 * Stays "1" only when the intent has no "key" bundle; a bundle without "m_mtype" sets it to
	 * "".
	 */
	private String  mCharge_type = "1";
	private String m_type = "1";
	private String m_title = "";
	private String m_money = "";
	private String m_destmoney = "";
    private String m_url = "";
    private String phoneNum=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.chongzhiipcard);
		Intent intent = getIntent();
		if(intent != null){
			Bundle bundle = intent.getBundleExtra("key");
			if(bundle != null){				
				// Each value is read twice: once for the null test and once for the assignment, so
				// a missing key becomes "".
				mCharge_type = bundle.getString("m_mtype") == null ? "": bundle.getString("m_mtype");
				m_type = bundle.getString("m_type") == null ? "": bundle.getString("m_type");
				m_title = bundle.getString("m_title") == null ? "": bundle.getString("m_title");
				m_money = bundle.getString("m_money") == null ? "": bundle.getString("m_money");
				m_destmoney = bundle.getString("m_destmoney") == null ? "": bundle.getString("m_destmoney");
				m_url = bundle.getString("m_url") == null ? "": bundle.getString("m_url");
				mTitleView = (TextView)findViewById(R.id.more_title_name);
				// Kept as read, with no null default; the label below shows this value, while
				// chongzhi checks Common.iMyPhoneNumber instead.
				phoneNum=bundle.getString("phoneNum");
				System.out.println("电话号码的值："+phoneNum);
				if(m_title != null){
					mTitleView.setText(m_title);
				}
			}
		}
		
		telephoneNumberTextView = (TextView)findViewById(R.id.czs2_tip1);
		String phoneTip = getString(R.string.app_telephone_tip) + phoneNum;
		telephoneNumberTextView.setText(phoneTip);
		
		// The intro text is the same for every charge type.
		String tipString = getString(R.string.chongzhi_intro3);
		tipTextView = (TextView)findViewById(R.id.czs2_tip2);
		tipTextView.setText(tipString);
		
		kaohaoText = (EditText)findViewById(R.id.czs2_edit1);
		passwordText = (EditText)findViewById(R.id.czs2_edit2);
		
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
		// A request is sent only when both the account and Common.iMyPhoneNumber are non-empty.
		if(Common.iAccount == null || Common.iAccount.length() == 0 || Common.iMyPhoneNumber == null || Common.iMyPhoneNumber.length() == 0){
			String str = this.getApplicationContext().getString(R.string.app_tip_bangding);
			Toast.makeText(getApplicationContext(), str,Toast.LENGTH_SHORT).show();
			return;
		}		
		//0、判断输入的卡号是否为空     1. ka_number--卡号  2. ka_password--密码
		String kaohao = kaohaoText.getText().toString();
		// Only the first empty field is reported, card number before password.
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
		
		// The form has no amount field, so ka_balance is always "1".
		String money ="1";
		submitChongzhi(kaohao,password,money);
	}
	
	private void submitChongzhi(String kaohao,String password,String money)
	{
		String title = getString(R.string.app_progress_title);
		String message = getString(R.string.app_progress_tip);
		// Reset so that the message from an earlier response cannot be shown for this request.
		mChongzhiTip = "";
		this.progressDialog = ProgressDialog.show(this, title,message, true, false);
		// Overrides the non-cancelable flag passed to show, so the back key can close the dialog.
		progressDialog.setCancelable(true);
		String httpurl = Common.iServerUrl() + Common.iChongzhiPath();
		String xmlString = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><request>" + "<account>" + Common.iAccount + "</account>"
			+ "<charge_type>"+ mCharge_type + "</charge_type>"+ "<series_type>"+ mSeries_type+ "</series_type>"
				+ "<ka_number>"+ escapeXml(kaohao) + "</ka_number>"+ "<ka_password>"+ escapeXml(password) + "</ka_password>"
			    + "<ka_balance>"+ escapeXml(money) + "</ka_balance>" + "</request>";
		RequestTask requestTask = new RequestTask(this,httpurl,xmlString,"POST",this);
		requestTask.execute(httpurl);
	}
	
	// 转义XML特殊字符
	private static String escapeXml(String s){
		if(s == null) return null;
		// Example: "<a&b>" becomes "&lt;a&amp;b&gt;"; null input returns null.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}
	
	@Override
	public void postExecute(String Result) {
		if( this.progressDialog != null){
			this.progressDialog.dismiss();
		}
		
		// Cleared first, so a failed parse leaves no order id from an earlier submission.
		Common.iChongZhiOrderId = "";
		int retCode = this.parserXml(Result);
		if(retCode == 0)
		{  
			// A non-empty server message replaces the built-in text in both outcomes.
			if(mChongzhiTip.length() > 0){
				Toast.makeText(getApplicationContext(), mChongzhiTip,Toast.LENGTH_SHORT).show();
			}
			else{
				String str = getString(R.string.app_chongzhi_success);
				Toast.makeText(getApplicationContext(), str,Toast.LENGTH_SHORT).show();
		    }
			// Only a parsed code of "1" closes the screen; on failure the form stays open with its
			// input.
			finish();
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
		// Stays -10000 for an empty response, a missing code element or a parse error before the
		// code is read.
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
			// The document must open with a "Root" start tag; otherwise the exception is caught
			// and -10000 is returned.
			parser.require(XmlPullParser.START_TAG, "Root");
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				if ("ret".equals(name)) {
					parser.require(XmlPullParser.START_TAG, name);
					// Loops over the children of ret; for example,
					// <ret><code>0</code><msg>bad</msg></ret> gives -1 with mChongzhiTip "bad".
					while (parser.next() == XmlPullParser.START_TAG) {
						String strName = parser.getName();
						if("code".equalsIgnoreCase(strName)){
						       parser.require(XmlPullParser.START_TAG, strName);
						       parser.next();
						       String text = parser.readText();
						       // An empty code or the text "null" leaves the result as it was; "1"
						       // gives 0 and any other value gives -1.
						       if(text.length() > 0 && !text.equals("null")){
						    	   if(text.equals("1")){//1	充值成功
						    		   result = 0;
						    	   } 
						    	   else{//充值失败
						    		   result = -1;
						    	   }
						       }
						       // Checks that readText stopped on the closing tag of the same
						       // element.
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
					       parser.require(XmlPullParser.START_TAG, strName);
					       parser.next();
					       // The balance text is read and dropped; it is not stored.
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
			// Returns whatever result was set before the failure.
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
	 * Skips any field that onCreate has not yet assigned.
	 */
	public void clearInputData(){
		if(kaohaoText != null){
			kaohaoText.setText("");
		}
		if(passwordText != null){
			passwordText.setText("");
		}
	}
}
