/*
 * Stores login data as strings in a private SharedPreferences file named by PREFS, reached through
 * MyApplication's static instance, so it works only after the application's onCreate has run. A
 * getter returns the empty string when its key was never set. Each call opens the preferences
 * again instead of keeping a reference.
 */
package com.vellarex.huahui.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存在SharedPreferences里的用户信息
 */
public class Settings {

	private static final String PREFS = "settings";

	private static SharedPreferences prefs() {
		return MyApplication.getInstance().getSharedPreferences(PREFS,
				Context.MODE_PRIVATE);
	}

	private static String get(String key) {
		return prefs().getString(key, "");
	}

	private static void set(String key, String value) {
		// commit writes to storage before returning, so the value has been saved when set returns.
		prefs().edit().putString(key, value).commit();
	}

	public static String getToken() {
		return get("token");
	}

	public static void setToken(String token) {
		set("token", token);
	}

	public static String getUserId() {
		return get("user_id");
	}

	public static void setUserId(String userId) {
		set("user_id", userId);
	}

	public static String getLoginUser() {
		return get("login_user");
	}

	public static void setLoginUser(String phoneNumber) {
		set("login_user", phoneNumber);
	}

	// 推送的客户端id
	public static String getClientId() {
		return get("client_id");
	}

	public static void setSeType(String seType) {
		set("se_type", seType);
	}
}
