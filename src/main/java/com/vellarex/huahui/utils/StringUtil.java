/*
 * Builds the key-sorted key=value string of a parameter map and the lowercase hex MD5 of that
 * string.
 */
package com.vellarex.huahui.utils;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 参数按key排序后拼成 key=value&key=value
	 */
	public static String sortlSignstr(Map<String, String> map) {
		StringBuilder sb = new StringBuilder();
		// The TreeMap copy sorts keys in natural String order, so {b=2, a=1} gives a=1&b=2. An
		// empty map gives "", a null value prints as null, and a null key makes the TreeMap throw.
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(map).entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return sb.toString();
	}

	/**
	 * 排序拼接后的参数的MD5(小写十六进制)
	 */
	public static String sortlMD5str(Map<String, String> map) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					sortlSignstr(map).getBytes("utf-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff maps negative bytes to 0 to 255, so each byte prints as
				// exactly two hex digits (-1 becomes ff) and the result is always 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
