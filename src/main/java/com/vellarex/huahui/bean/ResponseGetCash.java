/*
 * Reply bean for the cash call that adds a nested response object whose type and user_name can
 * only be read.
 */
package com.vellarex.huahui.bean;

public class ResponseGetCash extends BaseReturnInfo {
	private Response response;

	public Response getResponse() {
		return response;
	}

	public static class Response {
		private String type;
		private String user_name;

		public String getType() {
			return type;
		}

		public String getUser_name() {
			return user_name;
		}
	}
}
