/*
 * Reads a member's profile (identifiers, name, contact details, amounts, member type and
 * verification) from a response's "data" object. Unlike some sibling parsers, the string overload
 * returns true only when the base class accepts the text and "data" is present.
 */
package com.youdao.control.request.database;

import com.youdao.control.request.adapter.CommonResult;

import org.json.JSONException;
import org.json.JSONObject;

public class ForGetBase extends CommonResult {

	public String memberEncode; // ID
	public String realName; // 姓名
	public String loginName; // 账号
	public String mobile; // 手机号码
	public String headPic; // 头像
	/**
	 * amount, unUseAmount and useAmount are kept as the raw strings from the JSON, not numbers.
	 */
	public String amount; // 金额
	public String unUseAmount; // 未使用金额
	public String useAmount; // 已使用金额
	public String mtyp; // 会员类型
	public String verify; // 实名认证

	public boolean fromJson(JSONObject object) {
		boolean back = false;
		if (object == null) {
			return back;
		} else {
			back = true;
			this.memberEncode = object.optString("memberEncode");
			this.realName = object.optString("realName");
			this.loginName = object.optString("loginName");
			this.mobile = object.optString("mobile");
			this.headPic = object.optString("headPic");
			this.amount = object.optString("amount");
			this.unUseAmount = object.optString("unUseAmount");
			this.useAmount = object.optString("useAmount");
			this.mtyp = object.optString("mtyp");
			this.verify = object.optString("verify");
		}

		return back;
	}

	@Override
	public boolean fromJson(String json) throws JSONException {
		boolean back = false;
		if (super.fromJson(json)) {
			JSONObject object = new JSONObject(json);
			JSONObject data = object.optJSONObject("data");
			if (data != null) {
				// Success requires "data", so a response that passes the base check but has no
				// payload still reports false.
				back = true;
				fromJson(data);
			}
		}
		return back;
	}

}
