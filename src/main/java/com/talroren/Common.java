/*
 * Holds the app's process-wide state as static fields: server address, device details, account
 * credentials and call settings. Callers first load the two settings files into these fields with
 * InitSettingsFile and InitCallSetData, which write out the current values when a file is empty.
 * The update methods then write the fields back through FilesUtil, one file as comma-joined
 * name=value pairs and the other joined by pipes. The request-path methods choose between two
 * server path sets by iSelectCallFlag. The phone helpers normalise and test numbers, and one looks
 * up a contact's display name.
 */
package com.talroren;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;

import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every member is static, so a value set by one caller is seen by every other caller in the
 * process.
 */
public class Common {

	/**
	 * Written as the v= entry of setting.dat; InitSettingsFile has no branch for v, so it is
	 * skipped on reload.
	 */
	public static final int FILEDATAVERSION = 1;
	public static final String FILENAMEDAT = "setting.dat";
	public static final String CALLDATA = "callset.dat";
	public static final String FILE_HELP = "help.txt";
	public static final String FILE_CZSM = "chongzhiintro.txt";
	public static final String FILE_ABOUT = "about.txt";
	public static final String FILE_APK = "Yaloe.apk";

	/**
	 * When longer than 7 characters this overrides iServerUrl through iServerUrl().
	 */
	public static String iServerTmpUrl = "";
	public static String iServerUrl = "http://server.example:8888";

	public static String iVersion = "2.8";
	public static String iPlatform = "Android";
	public static String iMcid = "8004";
	public static String iImsi = "";
	public static String iModel = "";
	public static String iResolution = "480*800";
	public static String iAgentId = "";

	public static int iSIM_TYPE = -1;
	public static String iOSVersionRelease = "";
	public static String iOSSDK = "";
	public static String iBRAND = "";

	public static String serviceTel = "01000000000"; // 客服电话
	public static String account_balance = "0"; // 账号余额

	public static int smsvalidate = 0;

	public static boolean deleteCalllogFlag = false;
	public static boolean deleteContactFlag = false;
	public static boolean insertCalllogFlag = false;

	public static int iPhoneState = 0; // call state
	public static int iAutoAnswerFlag = 0; // auto answer flag
	public static int iSubmitCall = 0;

	public static int iCallType = 0;
	public static int iIapid = 0;
	public static String iCallName = "";
	public static String iCallNumber = "";
	public static String iTempCallPhoneNumber = "";
	public static String iMyPhoneNumber = "";
	public static String iNativePhoneNumber = "";
	public static String iPassword = "";
	public static String iAccount = "";
	public static String iCallUrl = "";
	public static String iCallPlatform = "";
	public static String iUpdateUrl = "";
	public static String iUpdateType = "";
	public static String iChongZhiOrderId = "";

	public static String iCallIPprf = "";
	public static String iCallIPdiv = "";
	public static int iCallShowNumber = 1;
	public static String iShowNumberPrefix = "";
	public static String iHideNumberPrefix = "0";
	public static int iShowGroupCall = 2;
	public static int iSelectCallFlag = 2; // 1 selects the phoneapi paths
	public static int iShowWebSiteFlag = 1;

	public static double iDownloadFileSize = 0;
	public static double iDownloadFileCurrentSize = 0;
	public static int iOutgoingChooserFlag = 0;

	public static int iWidthPixels = 320;
	public static int iHeightPixels = 480;

	public static boolean iShowAnswerCount = false;
	public static boolean iHideCallBack = false;
	public static boolean iShowAgentDialog = false;

	public static boolean iTempUseSystemTel = false;
	public static boolean iAvailable = true;

	private static String REG_EXP = "^([0-9]{3}-?[0-9]{8})|([0-9]{4}-?[0-9]{7})$";

	public static String iServerUrl() {

		if (iServerTmpUrl != null && iServerTmpUrl.length() > 7)
			return iServerTmpUrl;

		return iServerUrl;
	}

	/**
	 * Like every path method below, this returns the /phoneapi .php path only when iSelectCallFlag
	 * is 1, and the /yaloe path for any other value, including the default 2.
	 */
	public static String iPayListPath() {

		if (Common.iSelectCallFlag == 1)
			return "/phoneapi/paylist.php";

		return "/yaloe/payList.do";
	}

	public static String iAlipayNotifyPath() {

		if (Common.iSelectCallFlag == 1)
			return "/thirdpay/AliSecurity/notify_url.php";

		return "/yaloe/notify_url.jsp";
	}

	/**
	 * Returns the agent id when the agent dialog flag is set, otherwise iMcid ("8004" by default).
	 */
	public static String iProduct() {
		if (Common.iShowAgentDialog)
			return Common.iAgentId;
		else
			return Common.iMcid;
	}

	public static String iRegisterPath() { // 注册
		if (Common.iSelectCallFlag == 1)
			return "/phoneapi/register.php";
		else
			return "/yaloe/register.do";
	}

	public static String iLoginPath() { // 登录
		if (Common.iSelectCallFlag == 1)
			return "/phoneapi/login.php";
		else
			return "/yaloe/login.do";
	}

	public static String iCallPath() { // 回拨
		if (Common.iSelectCallFlag == 1)
			return "/phoneapi/call.php";
		else
			return "/yaloe/call.do";
	}

	public static String iQueryPath() { // 查询
		if (Common.iSelectCallFlag == 1)
			return "/phoneapi/query.php";
		else
			return "/yaloe/query.do";
	}

	public static String iChongzhiPath() { // 充值
		if (Common.iSelectCallFlag == 1)
			return "/phoneapi/chongzhi.php";
		else
			return "/yaloe/chongzhi.do";
	}

	public static String iFindpwdPath() { // 找回密码
		if (Common.iSelectCallFlag == 1)
			return "/phoneapi/findpwd.php";
		else
			return "/yaloe/findpwd.do";
	}

	public static String iUpdatePath() { // 更新
		if (Common.iSelectCallFlag == 1)
			return "/phoneapi/update.php";
		else
			return "/yaloe/update.do";
	}

	public static String iBangdinghaomaPath() { // 绑定号码
		if (Common.iSelectCallFlag == 1)
			return "/phoneapi/bangdinghaoma.php";
		else
			return "/yaloe/bangdinghaoma.do";
	}

	public static String iBangdingnewhaomaPath() { // 绑定新号码
		if (Common.iSelectCallFlag == 1)
			return "/phoneapi/bangdingnewhaoma.php";
		else
			return "/yaloe/bangdingnewhaoma.do";
	}

	public static String iChangepasswordPath() { // 修改密码
		if (Common.iSelectCallFlag == 1)
			return "/phoneapi/changepassword.php";
		else
			return "/yaloe/changepassword.do";
	}

	public static String iGetMsgPath() { // 留言
		if (Common.iSelectCallFlag == 1)
			return "/phoneapi/getMsg.php";
		else
			return "/yaloe/getMsg.do";
	}

	public static String iValidatePhoneNumberPath() { // 验证手机号码
		if (Common.iSelectCallFlag == 1)
			return "/phoneapi/validate.php";
		else
			return "/yaloe/validate.do";
	}

	public static String iQueryChongZhiStatusPath() { // 查询充值状态
		if (Common.iSelectCallFlag == 1)
			return "/phoneapi/querychongzhistatus.php";
		else
			return "/yaloe/querychongzhistatus.do";
	}

	public static String iCommendFriendPath() { // 推荐好友
		if (Common.iSelectCallFlag == 1)
			return "/phoneapi/commend.php";
		else
			return "/yaloe/commend.do";
	}

	/**
	 * Values are joined in a fixed order without escaping. On reload, a value containing a comma
	 * followed by lowercase letters and '=' would be split into an extra entry.
	 */
	public static void updateSettingFile(Context c, int mode) {

		String content = "v=" + FILEDATAVERSION + ",calltype=" + iCallType
				+ ",iapid=" + iIapid + ",phonenumber=" + iMyPhoneNumber
				+ ",account=" + iAccount + ",password=" + iPassword
				+ ",serverurl=" + iServerUrl() + ",callurl=" + iCallUrl
				+ ",imsi=" + iImsi + ",agent=" + iAgentId;

		FilesUtil.writeFiles(c, FILENAMEDAT, content, mode);

	}

	/**
	 * A missing or empty file is created from the current field values, so the defaults above
	 * become the stored settings.
	 */
	public static void InitSettingsFile(Context c, int mode) {

		String rdata = FilesUtil.readFiles(c, FILENAMEDAT);

		if (rdata == null || rdata.length() == 0) {
			updateSettingFile(c, mode);
		} else {

			String val;
			String name;
			// a comma inside a value is kept unless a name= follows it
			String[] data = rdata.split(",(?=[a-z]+=)");

			for (int i = 0; i < data.length; i++) {

				// The limit of 2 keeps any '=' inside a value, e.g. "password=a=b" gives name
				// "password" and value "a=b".
				String[] item = data[i].split("=", 2);

				if (item.length > 1) {

					name = item[0];
					val = item[1];

					// Empty values and unknown names such as v leave the field unchanged. A
					// non-numeric calltype or iapid makes parseInt throw NumberFormatException out
					// of this method, because nothing here catches it.
					if (val.length() > 0) {
						if (name.equals("calltype"))
							iCallType = Integer.parseInt(val);
						else if (name.equals("iapid"))
							iIapid = Integer.parseInt(val);
						else if (name.equals("phonenumber"))
							iMyPhoneNumber = val;
						else if (name.equals("account"))
							iAccount = val;
						else if (name.equals("password"))
							iPassword = val;
						else if (name.equals("serverurl"))
							iServerUrl = val;
						else if (name.equals("callurl"))
							iCallUrl = val;
						else if (name.equals("imsi"))
							iImsi = val;
						else if (name.equals("agent"))
							iAgentId = val;
					}
				}

			}
		}

	}

	/**
	 * Returns the 11-digit number with any leading "86" or "+86" removed, or "" when the whole
	 * input does not match. For example "+8613912345678" matches p1, p2 finds "+86" at the start,
	 * and the result is "13912345678". Input without a prefix comes back unchanged.
	 */
	public static String checkPhoneNum(String phoneNum) {

		Pattern p1 = Pattern.compile("^((\\+{0,1}86){0,1})1[0-9]{10}");
		Matcher m1 = p1.matcher(phoneNum);
		StringBuffer sb = new StringBuffer();

		if (m1.matches()) {
			Pattern p2 = Pattern.compile("^((\\+{0,1}86){0,1})");
			Matcher m2 = p2.matcher(phoneNum);
			while (m2.find()) {
				m2.appendReplacement(sb, "");
			}
			m2.appendTail(sb);
		}

		return sb.toString();
	}

	/**
	 * Requires exactly 11 digits with a listed 3-digit start, e.g. "15812345678" is true and
	 * "15412345678" is false.
	 */
	public static boolean isMobileNO(String mobiles) {
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);

		return m.matches();
	}

	/**
	 * Returns false for null. String.matches needs the whole string to fit, e.g. "010-12345678" (3
	 * digits, optional dash, 8 digits) or "07551234567" (4 + 7 digits).
	 */
	public static boolean useMatches(String phoneNum) {

		if (phoneNum != null)
			return phoneNum.matches(REG_EXP);
		else
			return false;
	}

	/**
	 * Applies the same expression as useMatches, but phoneNum must be non-null because
	 * Pattern.matcher throws NullPointerException on null.
	 */
	public static boolean usePattern(String phoneNum) {
		Pattern p = Pattern.compile(REG_EXP);
		Matcher m = p.matcher(phoneNum);
		return m.matches();
	}

	/**
	 * Removes whitespace and then hyphens, so "139 1234-5678" becomes "13912345678". Null gives
	 * "".
	 */
	public static String replaceBlank(String str) {

		String dest = "";

		if (str != null) {

			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
			dest = dest.replaceAll("-", "");
		}

		return dest;
	}

	/**
	 * Trace: "+86 17951 13912345678" becomes "+861795113912345678" after replaceBlank, then
	 * "1795113912345678" once "+86" and everything before it are cut, and finally "13912345678"
	 * after the listed prefix is removed.
	 */
	public static String analysePhoneNumber(String number) {
		String ret = replaceBlank(number);

		int idx = ret.indexOf("+86");
		if (idx != -1) {
			ret = ret.substring(idx + 3);
		}

		// Also drops everything up to the first remaining '+', so "+1234" becomes "1234".
		idx = ret.indexOf("+");
		if (idx != -1) {
			ret = ret.substring(idx + 1);
		}

		// strip IP dialing prefixes
		if (ret.length() > 5) {
			String prefix = ret.substring(0, 5);

			if (prefix.equals("17951") || prefix.equals("12593")
					|| prefix.equals("17911") || prefix.equals("10193")
					|| prefix.equals("17909")) {
				ret = ret.substring(5);
			}

		}

		return ret;
	}

	/**
	 * True when the normalised number has 1 to 5 characters (e.g. "12345"), or when the raw text
	 * contains "13800138000". number must be non-null: with null, tmp is "" and the second test
	 * calls length() on null.
	 */
	public static boolean isSystemPhoneCall(String number) {

		String tmp = analysePhoneNumber(number);

		return (tmp != null && tmp.length() > 0 && tmp.length() < 6)
				|| (number.length() > 0 && number.indexOf("13800138000") != -1);
	}

	/**
	 * Fills the device fields and turns iModel into "<model>:V<release>", e.g. model "ABC" and
	 * release "4.4" give "ABC:V4.4". An empty model gives "Android:V4.4" through iPlatform. An
	 * exception is printed, leaving the fields set before it in place.
	 */
	public static void androidOsInfo() {

		try {

			iModel = Build.MODEL;
			
			iModel = iModel.trim();

			iOSVersionRelease = Build.VERSION.RELEASE;
			iOSVersionRelease = iOSVersionRelease.trim();

			iOSSDK = Build.VERSION.SDK;
			iOSSDK = iOSSDK.trim();

			iBRAND = Build.BRAND;
			iBRAND = iBRAND.trim();

			if (iModel != null && iModel.length() != 0) {

				iModel = iModel + ":V" + iOSVersionRelease;

			} else
				iModel = iPlatform + ":V" + iOSVersionRelease;

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Unlike InitSettingsFile, any exception here, including NumberFormatException, is caught and
	 * printed, leaving the fields loaded before it.
	 */
	public static void InitCallSetData(Context c, int mode) {

		try {

			String rdata = FilesUtil.readFiles(c, CALLDATA);

			if (rdata == null || rdata.length() == 0) {
				updateCallSetData(c, mode);
			} else {

				String val;
				String name;
				String[] data = rdata.split("\\|");

				for (int i = 0; i < data.length; i++) {

					String[] item = data[i].split("=");

					if (item.length > 1) {

						name = item[0];
						val = item[1];

						if (val.length() > 0) {

							// Both callsettype here and calltype in setting.dat write iCallType,
							// so the file loaded last decides its value.
							if (name.equals("callsettype"))
								iCallType = Integer.parseInt(val);
							else if (name.equals("IPprf"))
								iCallIPprf = val;
							else if (name.equals("IPdiv"))
								iCallIPdiv = val;
							else if (name.equals("SHOW"))
								iCallShowNumber = Integer.parseInt(val);
						}
					}
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * With the defaults the content is "callsettype=0|IPprf=|IPdiv=|SHOW=1". The empty values are
	 * skipped on reload, so those fields keep their current values.
	 */
	public static void updateCallSetData(Context c, int mode) {

		String content = "callsettype=" + iCallType + "|IPprf=" + iCallIPprf
				+ "|IPdiv=" + iCallIPdiv + "|SHOW=" + iCallShowNumber;

		FilesUtil.writeFiles(c, CALLDATA, content, mode);

	}

	/**
	 * Builds 4 independent digits from 0 to 9 as a string, so leading zeros survive (e.g. "0427").
	 * There are 10,000 possible codes.
	 */
	public static String randomCode() {

		StringBuffer randomBuf = new StringBuffer();
		SecureRandom random = new SecureRandom();
		for (int j = 0; j < 4; j++) {
			randomBuf.append(random.nextInt(10));
		}

		return randomBuf.toString();
	}

	/**
	 * Matches address against the stored NUMBER text exactly, so a differently formatted number
	 * finds no row. Returns the first row's display name, or null when the cursor is null or
	 * empty.
	 */
	public static String getContactNameByPhoneNumber(Context context,
			String address) {
		// 根据号码来查询联系人
		String name = null;
		String[] projection = { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,

		ContactsContract.CommonDataKinds.Phone.NUMBER };
		Cursor cursor = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
				ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?",
				new String[] { address }, null);

		if (cursor != null) {
			System.out.println("cursor.getCount()====" + cursor.getCount());
			// only the first matching row is read
			int i = 0;
			if (i < cursor.getCount()) {
				cursor.moveToPosition(i);

				int nameFieldColumnIndex = cursor
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
				System.out.println("索引值:nameFieldColumnIndex"
						+ nameFieldColumnIndex);

				name = cursor.getString(nameFieldColumnIndex);
				System.out.println("name的值:" + name);
			}
			// Closed on every non-null path once the name has been read.
			cursor.close();
		}
		return name;
	}
}
