/*
 * Hands out a new Apache DefaultHttpClient on every call, with nothing shared or configured
 * between callers.
 */
package com.vellarex.huahui.https;

import org.apache.http.impl.client.DefaultHttpClient;

public class HttpClientHelper {

	// httpclient 4.3+的HttpClients构建器与Android自带的org.apache.http类不兼容
	@SuppressWarnings("deprecation")
	public static org.apache.http.client.HttpClient getHttpClient() {
		return new DefaultHttpClient();
	}
}
