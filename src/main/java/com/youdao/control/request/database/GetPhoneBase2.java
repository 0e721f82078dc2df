/*
 * Reads the support phone and account id from the "data" object of a response, using its "mobileD"
 * key for the phone.
 */
package com.youdao.control.request.database;

import com.youdao.control.request.adapter.CommonResult;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPhoneBase2 extends CommonResult {

	public String phone; // 客服电话
	public String customerId; // 客服账号的id

	@Override
	public boolean fromJson(String json) throws JSONException {
		boolean back = false;
		if (super.fromJson(json)) {
			// Returns true even without "data", in which case phone and customerId keep their
			// previous values.
			back = true;
			JSONObject object = new JSONObject(json);
			JSONObject jsonObject = object.optJSONObject("data");
			if (jsonObject != null) {
				this.phone = jsonObject.optString("mobileD");
				this.customerId = jsonObject.optString("customerId");
			}
		}
		return back;
	}

}
