/*
 * Reply bean whose data is a list of untyped key-value maps rather than a fixed class.
 */
package com.vellarex.huahui.bean;

import java.util.List;
import java.util.Map;

public class ResponsePersonParams extends BaseReturnInfo {
	// 申请开店列表
	private List<Map<String, Object>> data;

	public List<Map<String, Object>> getData() {
		return data;
	}
}
