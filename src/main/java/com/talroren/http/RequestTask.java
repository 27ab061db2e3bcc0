package com.talroren.http;

import android.content.Context;
import android.os.AsyncTask;

import com.talroren.FilesUtil;
import com.talroren.csipsimple.utils.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the body with the given method (text/xml, UTF-8) off the main thread and hands the
 * response body, or null when the request fails, to postExecute on the main thread.
 */
public class RequestTask extends AsyncTask<String, Void, String> {
	private static final String TAG = "RequestTask";

	private String mPost;
	private String mMethod;
	private RequestTaskInterface mCallback;

	// url is given again to execute(url), which is what is requested
	public RequestTask(Context context, String url, String post, String method, RequestTaskInterface callback) {
		mPost = post;
		mMethod = method;
		mCallback = callback;
	}

	@Override
	protected String doInBackground(String... params) {
		String url = params[0];
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod(mMethod);
			conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			if (mPost != null) {
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(mPost.getBytes("UTF-8"));
				out.close();
			}
			return FilesUtil.read(conn.getInputStream());
		} catch (Exception e) {
			Log.e(TAG, "request failed: " + url + " " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (mCallback != null) {
			mCallback.postExecute(result);
		}
	}
}
