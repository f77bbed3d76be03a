/*
 * Sends GET requests with the given query parameters; the call returns at once and the outcome
 * reaches the caller only through the responseHandler's callbacks.
 */
package com.vellarex.huahui.https;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * loopj异步请求，所有请求共用一个AsyncHttpClient
 */
public class HttpClient {

	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.get(url, params, responseHandler);
	}
}
