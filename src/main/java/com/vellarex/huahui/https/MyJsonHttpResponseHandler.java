/*
 * Turns the async HTTP library's JSON callbacks into typed ones: for a 200 response the JSON
 * object is converted by Gson into the type argument T and passed to onSuccess(T), and both
 * failure overloads collapse into onFailure(). handleError lets subclasses turn a parsed
 * BaseReturnInfo status into a toast and a success flag.
 */
package com.vellarex.huahui.https;

import android.content.Context;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.vellarex.huahui.bean.BaseReturnInfo;
import com.vellarex.huahui.utils.ToastUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Subclasses must extend this class directly with a concrete T, for example new
 * MyJsonHttpResponseHandler<BaseReturnInfo>(ctx) { ... }, because parseJson reads T from the
 * generic superclass.
 */
public abstract class MyJsonHttpResponseHandler<T> extends JsonHttpResponseHandler {
	private Context mContext;
	private Gson gson;
	/**
	 * Compared against BaseReturnInfo.status in handleError.
	 */
	private static final int SUCCESS = 0;
	private static final int FAIL = 1;
	private static final int MSG_ERROR = 2;
	private static final int URL_ERROR = 1002;
	private static final int AC_ERROR = 1003;
	public MyJsonHttpResponseHandler(Context context) {
		mContext = context;
		gson = new Gson();
	}
	
	public T parseJson(String jsonStr) {
        // A raw subclass makes this a plain Class, so the cast throws ClassCastException, which
        // onSuccess catches as a parse error.
        Type type = getClass().getGenericSuperclass();
        Type trueType = ((ParameterizedType) type).getActualTypeArguments()[0];
        T t = gson.fromJson(jsonStr, trueType);
        return t;
    }
	/**
	 * 请求成功时回调，状态码为200时解析数据并透传
	 *
	 * @param response the resulting parsed JSON response
	 */
	@Override
	public void onSuccess(final int statusCode, final Header[] headers, final JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		System.out.println("-------------response-->"+response.toString());
		// Other success codes such as 201 only show an error toast and skip onSuccess(T).
		if (statusCode==HttpURLConnection.HTTP_OK) {
			T t = null;
			try {
				t = parseJson(response.toString());
			} catch (Throwable e) {
				ToastUtil.showShort(mContext, "数据解析异常!");
			}
			// onSuccess(T) is still called after a failed or empty parse, so implementations must
			// accept null.
			if (t==null) {
				ToastUtil.showShort(mContext, "数据解析异常!");
			}
			onSuccess(t);
		} else {
			ToastUtil.showShort(mContext, "网络请求"+statusCode+"错误");
		}
	}
	
	protected boolean handleError(Context context,
            BaseReturnInfo result) {
        // 返回结果为空

        if (result == null) {
            ToastUtil.showShort(context, "数据异常，请重试");
            return false;
        }

        // 判断是否有错误
        boolean success = false;

        // Only status 0 returns true; 1 and 2 show the server's message, 1002 and 1003 fixed
        // texts, and any other value "未知错误".
        switch (result.status) {
        case SUCCESS:
            success = true;
            break;
        case FAIL:
            ToastUtil.showShort(context, result.message);
            break;
        case MSG_ERROR:
            ToastUtil.showShort(context, result.message);
            break;
        case URL_ERROR:
            ToastUtil.showShort(context, "请求地址不存在!");
            break;
        case AC_ERROR:
            ToastUtil.showShort(context, "ac参数不能为空!");
            break;

        default:
            ToastUtil.showShort(context, "未知错误");
            break;
        }

        return success;
    }

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		// Both failure overloads forward here after the base handling; status, body and exception
		// are not passed on.
		onFailure();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		onFailure();
	}

	@Override
	public void onFinish() {
		super.onFinish();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	public abstract void onSuccess(T response);
	public abstract void onFailure();
	
}
