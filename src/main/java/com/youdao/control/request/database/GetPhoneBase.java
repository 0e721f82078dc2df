/*
 * After the base class accepts the response, reads the support phone from the top-level "data"
 * string, plus the top-level "customerId", "currentTime" and "customerIds" values.
 */
package com.youdao.control.request.database;

import com.youdao.control.request.adapter.CommonResult;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPhoneBase extends CommonResult {

	public String phone; // 客服电话
	public String customerId; // 客服账号的id
	public String currentTime;
	public String customerIds; // 聊天所需的用户号

	@Override
	public boolean fromJson(String json) throws JSONException {
		boolean back = false;
		if (super.fromJson(json)) {
			back = true;
			JSONObject object = new JSONObject(json);
			// Here the phone number is the whole "data" value, not a field inside it.
			this.phone = object.optString("data");
			this.customerId = object.optString("customerId");
			this.currentTime = object.optString("currentTime");
			this.customerIds = object.optString("customerIds");
		}
		return back;
	}

}
