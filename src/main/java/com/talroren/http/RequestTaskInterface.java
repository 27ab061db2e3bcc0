/*
 * Called by RequestTask with the response body, or null on failure.
 */
package com.talroren.http;

/**
 * RequestTask 的回调，在主线程收到服务器的应答
 */
public interface RequestTaskInterface {

	void postExecute(String Result);
}
