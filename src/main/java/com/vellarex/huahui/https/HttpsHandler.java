/*
 * Runs GET and multipart POST requests on background threads and reports how each one ends back
 * through this Handler as messages, whose what codes select the callbacks. Each request first
 * sends RESPONSE_START, which shows a progress dialog unless arg1 is 1, and then one result
 * message; the result callbacks hide the dialog and show toasts, and onHttpSuccess receives the
 * body. The GET path parses the body as BaseReturnInfo and splits success from failure by
 * error_code, while the POST path passes any 200 body on as success. A single static COOKIE string
 * is sent with each GET request and replaced from that request's response headers.
 */
package com.vellarex.huahui.https;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.vellarex.huahui.R;
import com.vellarex.huahui.bean.BaseReturnInfo;
import com.vellarex.huahui.utils.ToastUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class HttpsHandler extends Handler {

	public static final String TAG = HttpsHandler.class.getSimpleName();

	/**
	 * Built on the first start message and reused for later requests; dismissProgress only hides
	 * it.
	 */
	private ProgressDialog progressDialog;
	
	//用于保存本地的Cookie变量
	public static String COOKIE = "cookie";

	// 请求成功
	public static final int RESPONSE_SUCCESS = 0x00;
	// 请求开始
	public static final int RESPONSE_START = 0x01;
	// 请求错误
	public static final int RESPONSE_ERROR = 0x02;
	// 请求失败
	public static final int RESPONSE_FAILURE = 0x03;
	// 请求超时
	public static final int RESPONSE_LOGINOUT = 0x06;
	//连接超时
	public static final int RESPONSE_TIME_OUT = 0x07;

	// NET_STATUS : 当前网络状态，0代表无网络，1代表wifi，2代表手机网
	public static final int NET_STATUS_OFFLINE = 0x00;
	public static final int NET_STATUS_WIFI = 0x01;
	public static final int NET_STATUS_MOBI = 0x02;
	/**
	 * Key under which the default SharedPreferences hold the current network status; checkNet
	 * treats a missing entry as offline.
	 */
	public static final String NET_STATUS_XML_KEY = "net_info";

	/**
	 * Each request method sets this before starting its thread, and the callbacks and worker
	 * threads read it, so the most recent caller's Context is the one in use.
	 */
	private Context ctx;


	/**
	 * Runs on the Looper thread this handler was created on, so worker threads reach the UI only
	 * through these messages; unknown what codes are ignored.
	 */
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case RESPONSE_START:
			onHttpStart(msg);
			break;
		case RESPONSE_SUCCESS:
			onHttpSuccess(msg);
			break;
		case RESPONSE_FAILURE:
			onHttpFailure(msg);
			break;
		case RESPONSE_ERROR:
			onHttpError(msg);
			break;
		case RESPONSE_LOGINOUT:
			onHttpSessionTimeOut(msg);
			break;
		case RESPONSE_TIME_OUT:
			onHttpResTimeOut(msg);
			break;
		default:
			break;
		}
	}

	//请求超时
	public void onHttpResTimeOut(Message msg){
		dismissProgress();
		// The GET worker builds this message with obtainMessage(what) alone, so arg1 is 0 and the
		// toast is shown.
		if (msg.arg1==0) {
			ToastUtil.showShort(ctx, "返回超时");
		}
	}

	//session过期

	public void onHttpSessionTimeOut(Message msg){
		dismissProgress();
		if (msg != null){
			Toast.makeText(ctx, "请求超时", Toast.LENGTH_SHORT).show();
		}
	}

	//请求开始
	public void onHttpStart(Message msg) {
		// arg1 of 1 (hasDialog false) skips creating the dialog, but once a dialog exists it is
		// shown again whatever arg1 is.
		if (progressDialog == null) {
			if (msg.arg1 != 1){
				progressDialog = ProgressDialog.show(ctx,
						ctx.getResources().getString(R.string.dialog_title),
						ctx.getResources().getString(R.string.loading), true, false);
			}
		}else {
			progressDialog.show();
		}
	}

	//check网络
	private boolean checkNet() {
		// 判断当前无网络服务时，设置网络

		boolean isNetError = false;
		// Returns true when offline, judged only from the stored status rather than by asking the
		// system.
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		int net_status = sp.getInt(NET_STATUS_XML_KEY, NET_STATUS_OFFLINE);
		isNetError = (net_status == NET_STATUS_OFFLINE);

		// Choosing settings opens the system settings screen and finishes ctx, which therefore
		// must be an Activity.
		if (isNetError) {
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setMessage(ctx.getResources().getString(R.string.network_error));
			builder.setTitle(ctx.getResources().getString(R.string.dialog_title));
			builder.setPositiveButton(ctx.getResources().getString(R.string.settings),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent = new Intent(Settings.ACTION_SETTINGS);
							ctx.startActivity(intent);
							((Activity) ctx).finish();
						}
					});

			builder.setNegativeButton(ctx.getResources().getString(android.R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
		return isNetError;
	}

	private void dismissProgress() {
		 // Does nothing when no dialog was ever created, as with requests started with arg1 1.
		 if (progressDialog != null) {
			 progressDialog.dismiss();
		 }
	}

	public void onHttpFailure(Message msg) {
		dismissProgress();
		if (msg != null){
			// msg.obj is the raw JSON body; the toast shows its message field, or empty text when
			// Gson returns null.
			BaseReturnInfo response = new Gson().fromJson(msg.obj.toString(), BaseReturnInfo.class);
			Toast.makeText(ctx, response != null ? response.message : "", Toast.LENGTH_SHORT).show();
		}
	}

	public void onHttpError(Message msg) {
		dismissProgress();
		if (msg != null){
			Toast.makeText(ctx, "本地发起请求错误", Toast.LENGTH_SHORT).show();
		}
	}

	// 返回信息，需要Activity里重新该方法
	public void onHttpSuccess(Message msg) {
		// msg.obj carries the full response body as a String and arg1 the dialog flag; overrides
		// should still call this to hide the progress dialog.
		dismissProgress();
	}

	public void getHttpsResponse(final Context ctx, String httpUrl,
			String httpArg) {
		this.ctx = ctx;
		// httpUrl and httpArg are joined without encoding, unlike the four-argument overload, and
		// arg1 stays 0, so a progress dialog is shown.
		Thread thread = new Thread(new RequestRunnable(httpUrl + httpArg));
		thread.start();
	}

	public void getHttpsResponse(final Context ctx, String httpUrl,
			String httpArg, Boolean hasDialog) {
		this.ctx = ctx;
		try {
			// The whole argument is encoded, separators included: "a=1&b=2" becomes
			// "a%3D1%26b%3D2".
			httpArg = URLEncoder.encode(httpArg, "utf-8");
			// arg1为1时不显示进度框
			Thread thread;
			if (hasDialog)
				thread = new Thread(new RequestRunnable(httpUrl + httpArg, 0));
			else
				thread = new Thread(new RequestRunnable(httpUrl + httpArg, 1));
			thread.start();
		} catch (UnsupportedEncodingException e) {
			// When encoding throws, no thread starts and no message is sent, so no callback fires.
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "UnsupportedEncodingException", e);
			}
		}
	}

	/**
	 * post方式请求服务器(multipart编码)
	 * 
	 * @param url
	 *            请求地址
	 * @param arg2
	 *            请求的json数据
	 * @param file
	 *            上传的图片，可为空
	 */
	public void postHttp(final Context ctx, final String url,
			final String arg2, final File file) {
		this.ctx = ctx;
		// checkNet returns true when offline, so the request runs only when the stored status is
		// not offline; otherwise the dialog is the only feedback.
		if (!checkNet()) {
			try {
				// The JSON goes into the reqJson part URL-encoded, so the server receives it in
				// that form.
				String content2 = URLEncoder.encode(arg2, "utf-8");
				Thread thread = new Thread(new PostHttpRunnable(url,
						content2, file));
				thread.start();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}



	private class RequestRunnable implements Runnable {
		private String url;
		/**
		 * Copied onto the start and result messages: 0 shows the progress dialog, 1 skips creating
		 * it.
		 */
		private int arg1 = 0;

		public RequestRunnable(String url) {
			this.url = url;
		}

		public RequestRunnable(String url, int arg1) {
			this.url = url;
			this.arg1 = arg1;
		}


		/**
		 * 创建Http连接，有代理时通过代理连接
		 *
		 * @param url
		 * @return
		 * @throws IOException
		 * @throws KeyManagementException
		 * @throws NoSuchAlgorithmException
		 */
		private HttpURLConnection initHttp(String url)
				throws NoSuchAlgorithmException, KeyManagementException,
				IOException {
			HttpURLConnection conn = null;
			String proxyHost = System.getProperty("http.proxyHost");

			String proxyPort = System.getProperty("http.proxyPort");
			// Both proxy properties must be set; a non-numeric port throws NumberFormatException.
			if (proxyHost != null && proxyPort != null) {
				Proxy proxy = null;
				int port = Integer.parseInt(proxyPort);
				proxy = new Proxy(Proxy.Type.HTTP,
						new InetSocketAddress(proxyHost, port));
				conn = (HttpURLConnection) new URL(url).openConnection(proxy);
			} else {
				conn = (HttpURLConnection) new URL(url).openConnection();
			}

			return conn;
		}

		/**
		 * 创建Https连接，有代理时通过代理连接
		 *
		 * @param url
		 * @return
		 * @throws IOException
		 * @throws KeyManagementException
		 * @throws NoSuchAlgorithmException
		 */
		private HttpsURLConnection initHttps(String url)
				throws NoSuchAlgorithmException, KeyManagementException,
				IOException {
			HttpsURLConnection conn = null;

			String proxyHost = System.getProperty("https.proxyHost");
			String proxyPort = System.getProperty("https.proxyPort");
			URL url2 = new URL(url);
			// A plain http URL yields a connection that is not an HttpsURLConnection, so the cast
			// throws ClassCastException, which run reports as RESPONSE_ERROR.
			if (proxyHost != null && proxyPort != null) {
				Proxy proxy = null;
				int port = Integer.parseInt(proxyPort);
				proxy = new Proxy(Proxy.Type.HTTP,
						new InetSocketAddress(proxyHost, port));
				conn = (HttpsURLConnection) url2.openConnection(proxy);
			} else {
				conn = (HttpsURLConnection) url2.openConnection();
			}

			return conn;
		}

		/**
		 * 获取本地Cookies，返回给服务器
		 */
		private String getLocalCookies(){
			String ret = COOKIE;
			// Keeps the Cookie header from ever being set to null.
			if(ret==null)
				ret = "";
			return ret;
		}

		/**
		 * 设置本地的Cookie
		 */
		private void setLocalCookies(HttpURLConnection conn){
			Map<String, List<String>> headerFields= conn.getHeaderFields();
			List<String> setCookies = headerFields.get("Set-Cookie");
			List<String> cookies = headerFields.get("Cookie");

			// Only the last value of each list survives, and a Cookie header, when present,
			// overrides Set-Cookie: Set-Cookie lines "a=1" and "b=2" leave COOKIE as "b=2".
			if(setCookies!=null&&setCookies.size()>0){
				  for (String cookie:setCookies){
					  COOKIE = cookie;
				  }
			}
			if(cookies!=null&&cookies.size()>0){
				  for (String cookie:cookies){
					  COOKIE = cookie;
				  }
			}
		}

		@Override
		public void run() {
			// Sent before any network work so the dialog appears at once.
			Message msg = obtainMessage(RESPONSE_START);
			msg.arg1 = arg1;
			msg.obj = "";
			sendMessage(msg);

			try {
				HttpsURLConnection conn = initHttps(url);
				String cookies = getLocalCookies();
				conn.setRequestProperty("Cookie", cookies);
				conn.setDoInput(true);
				// 不写请求体,否则Android的HttpURLConnection会把GET改成POST
				conn.setDoOutput(false);
				conn.setRequestMethod("GET");
				// Going past either limit (25 s to connect, 300 s to read) throws
				// SocketTimeoutException, which the catch turns into RESPONSE_TIME_OUT.
				conn.setConnectTimeout(25 * 1000);
				conn.setReadTimeout(300 * 1000);
				conn.connect();

				int responseCode = conn.getResponseCode();
				Log.d(TAG, "responseCode = " + responseCode);
				if (responseCode == HttpURLConnection.HTTP_OK) {
					// Read with the platform default charset; lines are joined without separators.
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(conn.getInputStream()));
					StringBuilder sb = new StringBuilder();
					String line = null;
					while ((line = reader.readLine()) != null) {
						sb.append(line);
					}
					reader.close();
					Log.d(TAG, "sb = " + sb.toString());

					//获取BaseReturnInfo对象
					 BaseReturnInfo response = new Gson().fromJson(sb.toString(), BaseReturnInfo.class);

					// 返回为空时
					if (response == null) {
						// Gson gives null for an empty body; this error carries no obj, and
						// cookies from this response are not stored.
						msg = obtainMessage(RESPONSE_ERROR);
						sendMessage(msg);
						return;
					}

					//设置本地的Cookie
					setLocalCookies(conn);

					// 请求成功
					if (response.error_code.equals("000000")) {
						// Cookies are already stored by here; only error_code "000000" counts as
						// success, and a null error_code throws NullPointerException, which the
						// catch reports as RESPONSE_ERROR.
						msg = obtainMessage(RESPONSE_SUCCESS);
						msg.arg1 = arg1;
						msg.obj = sb.toString();
						sendMessage(msg);
					}
					// 返回其他错误码
					else {
						msg = obtainMessage(RESPONSE_FAILURE);
						msg.arg1 = arg1;
						msg.obj = sb.toString();
						sendMessage(msg);
					}
				} else {
					// Any status other than 200 becomes RESPONSE_ERROR with the system_maintenance
					// text; arg1 stays 0.
					msg = obtainMessage(RESPONSE_ERROR);
					msg.obj = ctx.getResources().getString(R.string.system_maintenance);
					sendMessage(msg);
				}

			} catch (Exception e) {
				// Every other exception, parse errors included, becomes RESPONSE_ERROR with the
				// network_error1 text.
				if (e instanceof java.net.SocketTimeoutException){
					msg = obtainMessage(RESPONSE_TIME_OUT);
					sendMessage(msg);
				}else {
					e.printStackTrace();
					msg = obtainMessage(RESPONSE_ERROR);
					msg.obj = ctx.getResources().getString(R.string.network_error1);
					sendMessage(msg);
				}
			}
		}
	}

	/**
	 * post方式发送Http请求
	 * 
	 */
	@SuppressWarnings("deprecation")
	private class PostHttpRunnable implements Runnable {
		private String url = null;
		/**
		 * No constructor sets this, so POST requests always show the progress dialog.
		 */
		private int arg1 = 0;
		private String arg2 = null;
		private File file = null;

		public PostHttpRunnable() {
		}

		public PostHttpRunnable(String url, String content, File file) {
			this.url = url;
			this.arg2 = content;
			this.file = file;
		}

		/**
		 * 获取本地Cookies，返回给服务器
		 */
		private String getLocalCookies(){
			String ret = COOKIE;
			if(ret==null)
				ret = "";
			return ret;
		}

		/**
		 * 设置本地的Cookie
		 */
		private void setLocalCookies(HttpURLConnection conn){
			Map<String, List<String>> headerFields= conn.getHeaderFields();
			List<String> setCookies = headerFields.get("Set-Cookie");
			List<String> cookies = headerFields.get("Cookie");

			if(setCookies!=null&&setCookies.size()>0){
				  for (String cookie:setCookies){
					  COOKIE = cookie;
				  }
			}
			if(cookies!=null&&cookies.size()>0){
				  for (String cookie:cookies){
					  COOKIE = cookie;
				  }
			}
		}

		@Override
		public void run() {
			Message msg = obtainMessage(RESPONSE_START);
			msg.arg1 = arg1;
			msg.obj = "";
			sendMessage(msg);


			HttpPost httpRequest = null;
			try {
				httpRequest = new HttpPost(url);

				org.apache.http.client.HttpClient httpClient = HttpClientHelper.getHttpClient();
				// 为“multipart/mixed”创建实体
				MultipartEntity multipartEntity = new MultipartEntity();

				// 1. 文本的BODY部分
				StringBody body = new StringBody(arg2);
				multipartEntity.addPart("reqJson", body);

				// 2. 图片的BODY部分
				// 存在图片执行上传，否则只传json数据
				if (file !=null && file.exists()) {
					// The picture part is added only when the file is non-null and exists;
					// otherwise only the JSON is sent.
					FileBody picBody = new FileBody(file);
					multipartEntity.addPart("picture", picBody);
				}

				httpRequest.setEntity(multipartEntity);

				HttpResponse httpResponse = httpClient.execute(httpRequest);
				int state = httpResponse.getStatusLine().getStatusCode();

				StringBuilder builder = new StringBuilder();
				// Status 200 sends the body; any other status is reported as RESPONSE_ERROR, as on
				// the GET path.
				if (state == HttpURLConnection.HTTP_OK) {
					HttpEntity entity = httpResponse.getEntity();
					// A 200 with no entity still reports success, with an empty string as obj.
					if (entity != null) {
						InputStream is = entity.getContent();

						BufferedReader reader = new BufferedReader(
								new InputStreamReader(is));
						for (String s = reader.readLine(); s != null; s = reader
								.readLine()) {
							builder.append(s);
						}
					}

					// The body is not checked for an error code here, so onHttpSuccess receives
					// server-side failures too.
					msg = obtainMessage(RESPONSE_SUCCESS);
					msg.arg1 = arg1;
					msg.obj = builder.toString();
					sendMessage(msg);
				} else {
					msg = obtainMessage(RESPONSE_ERROR);
					msg.obj = ctx.getResources().getString(R.string.system_maintenance);
					sendMessage(msg);
				}
				// Reached only after a result message has been sent; the exception path skips it.
				httpRequest.abort();

			} catch (Exception e) {
				if (Log.isLoggable(TAG, Log.DEBUG)) {
					Log.d(TAG, "NetworkErrorException", e);
				}

				// Timeouts land here too, so POST requests never produce RESPONSE_TIME_OUT.
				msg = obtainMessage(RESPONSE_ERROR);
				msg.obj = ctx.getResources().getString(R.string.network_error1);
				sendMessage(msg);
			}
		}
	}
}
