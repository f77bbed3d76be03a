/*
 * Plain reply fields that the response beans inherit; the class holds data only.
 */
package com.vellarex.huahui.bean;

/**
 * 接口返回的公共字段
 */
public class BaseReturnInfo {
	public String error_code;
	public String message;
	public int status;
	public String type;
	public String user_name;
}
