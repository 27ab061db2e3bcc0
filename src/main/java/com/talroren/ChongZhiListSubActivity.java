/*
 * Shows the items of one recharge category, passed in as a Paylist, and acts on a tapped item
 * according to the category type from the launching Bundle. Type "6" pays through the Alipay
 * secure-pay plugin: it builds a quoted key=value order string, RSA-signs it, URL-encodes the
 * signature, hands the result to MobileSecurePayer, and reads the outcome in mHandler. For that
 * type a package-install receiver is registered in onCreate and removed in onDestroy, so an item
 * tapped before the plugin was installed is paid once the plugin arrives. Type "8" opens the
 * item's URL in a browser, and any other type forwards the item to ChongzhiActivity.
 */
package com.talroren;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.talroren.alipay.BaseHelper;
import com.talroren.alipay.MobileSecurePayHelper;
import com.talroren.alipay.MobileSecurePayer;
import com.talroren.alipay.ResultChecker;
import com.talroren.alipay.Rsa;
import com.talroren.domxml.PItem;
import com.talroren.domxml.PayListXml;
import com.talroren.domxml.Paylist;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

/**
 * 充值业务 充值业务2级
 * 
 */
public class ChongZhiListSubActivity extends Activity {
	private static String TAG = "ChongZhiListSubActivity";

	private TextView mTitleView;// 标题
	private Button title_btn_back;// 返回键
	private Button title_btn_ok;// 返回
	private CornerListView cornerListView = null;
	ProgressDialog progressDialog = null;
	private PayListXml payList = null;
	private String mTitle = "";
	/**
	 * Category type from the launching Bundle. It is set only in onCreate and read again in
	 * onDestroy, so the receiver is registered and unregistered under the same condition.
	 */
	private String mType = "";
	private Paylist pl = null;
	
	/**
	 * Item last tapped, reset in onCreate. The install receiver pays it once and then clears it.
	 */
	private PItem pItem = null;
	private String phoneNum = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chongzhisublist);
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getBundleExtra("key");
			if (bundle != null) {
				mTitle = bundle.getString("title");
				mType = bundle.getString("type");
				phoneNum = bundle.getString("phoneNum");// 获取电话号码
				System.out.println("充值的电话号码:"+phoneNum);
				mTitleView = (TextView) findViewById(R.id.more_title_name);
				mTitleView.setVisibility(View.VISIBLE);
				if (mTitle != null) {
					mTitleView.setText(mTitle);
				}
			}

			// The Paylist arrives as a Parcelable extra, and its items supply both the rows and
			// the click lookup.
			pl = intent.getParcelableExtra("paylist");
			System.out.println("pl的值"+pl.title);
			System.out.println("pl的值"+pl.type);
		}
		
		pItem = null;
		
		// For Alipay categories the plugin check runs as soon as the screen opens; its return
		// value is not used here.
		if (mType != null && mType.equals("6")) {
			// 检测是否安装了支付宝插件
			MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
			mspHelper.detectMobile_sp();
			// 注册广播、是否安装了支付宝的服务
			IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
			filter.addDataScheme("package");
			registerReceiver(mPackageInstallationListener, filter);
		}

		// 返回键
		title_btn_back = (Button) findViewById(R.id.more_title_back);
		title_btn_back.setVisibility(View.VISIBLE);
		title_btn_back.setText(R.string.app_back_tip);
		title_btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 关闭按钮
		title_btn_ok = (Button) findViewById(R.id.more_title_commit);
		title_btn_ok.setVisibility(View.VISIBLE);
		title_btn_ok.setText(R.string.app_close_tip);
		title_btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		cornerListView = (CornerListView) findViewById(R.id.chongzhisub_list);
		// 设置点击事件
		if (pl != null && pl.items != null) {
			cornerListView.setAdapter(getMenuAdapter(pl.items));
		}
		cornerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Stored in the field rather than a local so the install receiver can retry this
				// item after the plugin is installed.
				pItem = pl.items.get(position);
				if (mType != null && mType.equals("6")) {
					czAlipay(pItem);
				} else if(mType != null && mType.equals("8")){// 点击其他充值时，用浏览器打开。
					String url = pItem.url;
					if(url != null){
						// An item URL u becomes u?account=<phoneNum>&mcid=<Common.iMcid>, using
						// the phone number received from the launching Bundle.
						Uri uri = Uri.parse(url+"?account="+phoneNum+"&mcid="+Common.iMcid);
						Intent intent = new Intent(Intent.ACTION_VIEW,uri);
						startActivity(intent);
					}
				}
				else{
					czYidongka(pItem);
				}
			}
		});
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Must mirror the registration in onCreate, because unregistering a receiver that was
		// never registered throws IllegalArgumentException.
		if (mType != null && mType.equals("6")) {
			unregisterReceiver(mPackageInstallationListener);
		}
		// Dismisses any payment dialog so it does not outlive the activity.
		closeProgress();
	}

	// 显示列表数据
	private SimpleAdapter getMenuAdapter(ArrayList<PItem> pList) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		if (pList != null) {
			for (int i = 0; i < pList.size(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				String title = pList.get(i).title;
				if (title == null)
					title = "";
				map.put("title", title);

				data.add(map);
			}
		}
		// Only titles are shown. Each row binds "title" to R.id.title in sub_list_item, and null
		// titles show as empty.
		return new SimpleAdapter(this, data, R.layout.sub_list_item, new String[] {
				"title" }, new int[] {
				R.id.title });
	}

	// 广播接收者，监听是否安装了支付宝插件
	private BroadcastReceiver mPackageInstallationListener = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String packageName = "com.alipay.android.app";
			// The intent's data string is "package:" followed by the added package name, so only
			// installing the Alipay plugin triggers the retry.
			if (TextUtils.equals(intent.getDataString(), "package:" + packageName)) {
				if(pItem != null){
					czAlipay(pItem);
					// Cleared after the retry so a further install broadcast does not start a
					// second payment for the same item.
					pItem = null;
				}
			}
		}
	};

	/**
	 * Payment-in-progress dialog. closeProgress dismisses and nulls it, and is called before a new
	 * one is shown, when a result arrives, and in onDestroy.
	 */
	private ProgressDialog mProgress = null;

	// 支付宝支付
	private void czAlipay(PItem pitem) {
		// Same bind check as the other paths: reload from settings once if the number is empty,
		// then show the tip and stop if it is still empty.
		if (Common.iMyPhoneNumber.length() == 0) {
			// 从配置文件中获取电话号码
			Common.InitSettingsFile(getApplicationContext(), Context.MODE_PRIVATE);
		}
		if (Common.iMyPhoneNumber.length() == 0) {
			String tip = getApplicationContext().getString(R.string.app_tip_bangding);
			Toast.makeText(getApplicationContext(), tip, Toast.LENGTH_SHORT).show();
		} else {
			// 检测是否安装了支付宝插件
			MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
			boolean isMobile_spExist = mspHelper.detectMobile_sp();
			// Payment proceeds only when the plugin is detected and checkInfo passes.
			if (isMobile_spExist && checkInfo()) {
				try {
					String orderInfo = getOrderInfo(pitem);
					// 对订单做RSA 签名
					String signType = getSignType();
					// The signature covers orderInfo exactly as built. The sign and sign_type
					// fields are appended afterwards and are not part of the signed text.
					String strsign = sign(signType, orderInfo);
					// 对签名进行编码
					Log.v("sign:", strsign);
					// URL-encoded so characters in the signature do not break the &-separated
					// field list.
					strsign = URLEncoder.encode(strsign, "UTF-8");
					// 组装好参数
					String info = orderInfo + "&sign=" + "\"" + strsign + "\"" + "&"
							+ getSignType();
					Log.v("orderInfo:", info);
					// 调用pay方法
					MobileSecurePayer msp = new MobileSecurePayer();
					// The message code 1 passed here is the what value mHandler handles. The
					// progress dialog is shown only on a true return, and the result message
					// closes it.
					boolean bRet = msp.pay(info, mHandler, 1, this);
					if (bRet) {
						// 显示Progress(正在支付)
						closeProgress();
						mProgress = BaseHelper.showProgress(this, null, "正在支付", false, true);
					}
				} catch (Exception ex) {
					// Any exception while building, signing, encoding or calling pay ends in a
					// short remote-call-failed toast.
					Toast.makeText(this, R.string.remote_call_failed, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	// 充值(一点充值卡)
	private void czYidongka(PItem pitem) {
		// 一点充值卡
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
			bundle.putString("m_mtype", mType);
			bundle.putString("m_type", pitem.type);
			bundle.putString("m_title", pitem.title);
			bundle.putString("m_money", pitem.money);
			bundle.putString("m_destmoney", pitem.destmoney);
			bundle.putString("m_url", pitem.url);
			intent.putExtra("key", bundle);
			intent.setClass(ChongZhiListSubActivity.this, ChongzhiActivity.class);
			startActivity(intent);
		 }
	}

	/**
	 * check the account info if correct.
	 * 
	 */
	private boolean checkInfo() {
		String partner = "YOUR_ALIPAY_PARTNER_ID";
		String seller = "YOUR_ALIPAY_PARTNER_ID";
		// Payment requires both partner and seller to be non-empty.
		if (partner == null || partner.length() <= 0 || seller == null || seller.length() <= 0)
			return false;
		return true;
	}

	/**
	 * get the out_trade_no for an order. generate by create a specific format of string by date.
	 * 
	 */
	private String getOutTradeNo() {
		// Builds the trade number from a 10-digit month-to-second timestamp plus a random int, cut
		// to 15 characters. For example, "0412153045" + "1234567890" gives "041215304512345".
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
		Date date = new Date();
		String strKey = format.format(date);

		Random r = new Random();
		strKey = strKey + r.nextInt();
		strKey = strKey.substring(0, 15);
		return strKey;
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	private String getSignType() {
		String getSignType = "sign_type=\"RSA\"";
		return getSignType;
	}

	/**
	 * get the char set we use. 获取字符集
	 * 
	 */
	private String getCharset() {
		return "charset=\"utf-8\"";
	}

	/**
	 * get the OrderInfo . 获取订单信息
	 * 
	 */
	private String getOrderInfo(PItem pitem) {
		// The notify URL carries account, phone number and mcid as its query and is placed inside
		// the quoted notify_url field as is.
		String notify_url = Common.iServerUrl() + Common.iAlipayNotifyPath() + "?account=" + Common.iAccount
				+ "&phonenumber=" + Common.iMyPhoneNumber + "&mcid=" + Common.iMcid;
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + "YOUR_ALIPAY_PARTNER_ID" + "\"";
		// 签约卖家支付宝账号
		orderInfo += "&";
		orderInfo += "seller=" + "\"" + "YOUR_ALIPAY_PARTNER_ID" + "\"";
		// 商户网站唯一订单号
		orderInfo += "&";
		// Each field is written as key="value" and joined with &. For example:
		// partner="..."&seller="..."&out_trade_no="041215304512345"&subject=...
		orderInfo += "out_trade_no=" + "\"" + getOutTradeNo() + "\"";
		// 商品名称
		orderInfo += "&";
		orderInfo += "subject=" + "\"" + pitem.title + "\"";
		// 商品详情
		orderInfo += "&";
		orderInfo += "body=" + "\"" + pitem.title + "\"";
		// 商品金额
		orderInfo += "&";
		// total_fee takes the item's money string unchanged; subject and body both use the item
		// title.
		orderInfo += "total_fee=" + "\"" + pitem.money + "\"";
		// 服务器异步通知页面路径
		orderInfo += "&";
		orderInfo += "notify_url=" + "\"" + notify_url + "\"";
		return orderInfo;
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param signType 签名方式
	 * @param content 待签名订单信息
	 */
	private String sign(String signType, String content) {
		// Delegates to Rsa.sign over content; the signType argument is not passed on.
		return Rsa.sign(
				content,
				"YOUR_RSA_PRIVATE_KEY");
	}

	// the handler use to receive the pay result.
	// 这里接收支付结果，支付宝手机端同步通知
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				String strRet = (String) msg.obj;
				switch (msg.what) {
				// Handles the result for code 1, the value czAlipay passes to pay; other codes
				// only reach super.handleMessage.
				case 1: {
					closeProgress();
					BaseHelper.log(TAG, strRet);
					try {
						// 截取 resultStatus={...};memo= 之间的状态码
						String tradeStatus = "resultStatus={";
						// Extracts the status between the markers. For
						// "resultStatus={9000};memo=...", the start is 0 + 14 = 14 and the end is
						// 18, so the substring is "9000".
						int imemoStart = strRet.indexOf("resultStatus=");
						imemoStart += tradeStatus.length();
						int imemoEnd = strRet.indexOf("};memo=");
						tradeStatus = strRet.substring(imemoStart, imemoEnd);
						ResultChecker resultChecker = new ResultChecker(
								(String) msg.obj);
						int retVal = resultChecker.checkSign();
						// 1 表示验签失败
						if (retVal == 1) {
							String title = getApplicationContext().getString(
									R.string.app_progress_title);
							BaseHelper.showDialog(ChongZhiListSubActivity.this, title,
									getResources().getString(R.string.check_sign_failed),
									android.R.drawable.ic_dialog_alert);
						} else {
							String title = getApplicationContext().getString(
									R.string.app_progress_title);
							String tip = getApplicationContext().getString(
									R.string.alipay_success);
							String tipfail = getApplicationContext().getString(
									R.string.alipay_fail);
							// "9000" is the only status shown as success; every other code gets
							// the failure tip.
							if (tradeStatus.equals("9000")) {
								BaseHelper.showDialog(ChongZhiListSubActivity.this, title,
										tip, R.drawable.infoicon);
							} else {
								BaseHelper.showDialog(ChongZhiListSubActivity.this, title,
										tipfail, R.drawable.infoicon);
							}
						}
					} catch (Exception e) {
						// If a marker is missing, indexOf returns -1 and substring throws, so the
						// raw result text is shown in the dialog instead.
						e.printStackTrace();
						String title = getApplicationContext().getString(
								R.string.app_progress_title);
						BaseHelper.showDialog(ChongZhiListSubActivity.this, title, (String) msg.obj,
								R.drawable.infoicon);
					}
				}
					break;
				}

				super.handleMessage(msg);
			} catch (Exception e) {
				// The outer catch keeps any failure, such as a non-String msg.obj, from escaping
				// the handler.
				e.printStackTrace();
			}
		}
	};

	/**
	 * Nulling the field makes a repeat call do nothing; errors from dismiss are only printed.
	 */
	private void closeProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
