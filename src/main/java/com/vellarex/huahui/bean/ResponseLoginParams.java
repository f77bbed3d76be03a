/*
 * Reply bean for login: its nested data object carries the phone number, user id, token, token
 * expiry time and sign as strings. These are exposed through getters only; neither class has
 * setters or constructors that take values.
 */
package com.vellarex.huahui.bean;

public class ResponseLoginParams extends BaseReturnInfo {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private String phone_number;
		private String user_id;
		private String token;
		private String token_out_time;
		private String sign;

		public String getPhone_number() {
			return phone_number;
		}

		public String getUser_id() {
			return user_id;
		}

		public String getToken() {
			return token;
		}

		public String getToken_out_time() {
			return token_out_time;
		}

		public String getSign() {
			return sign;
		}
	}
}
