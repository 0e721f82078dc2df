/*
 * One track point parsed from JSON: coordinates, status, a time cut down to its clock part, and a
 * customer name with a fixed fallback label.
 */
package com.youdao.control.request.database;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 轨迹查询1
 */
@SuppressLint("SimpleDateFormat")
public class BindCarItemGjcx5Base {
    public String x;
	public String y;
	public int status;
	public String addtime;
	public String customerName;
	/**
	 * fromJson never sets this field; list rows display it as the location text.
	 */
	public String address_Value;

	public boolean fromJson(JSONObject requestJson) {
		boolean mAdmin = true;
		if (requestJson == null) {
			mAdmin = false;
		} else {
			mAdmin = true;
			x = requestJson.optString("x");

			y = requestJson.optString("y");
			// status

			status = requestJson.optInt("status");

			addtime = requestJson.optString("addtime");
 
			// 型如:"2015-08-19 04:42:30" 取出 时间 04:42:30
			if (!TextUtils.isEmpty(addtime) && addtime.length() > 10) {
				// Keeps characters 11 through 18, clamped to the string's length: a 16-character
				// value yields the 5 characters from index 11 on, and an 11-character value yields
				// an empty string; values of 10 characters or fewer stay as they are.
				addtime = addtime.substring(11, Math.min(19, addtime.length()));
			}

			customerName = requestJson.optString("customerName");
			if (TextUtils.isEmpty(customerName)) {
				customerName = "钥匙启动";
			}
		}
		return mAdmin;
	}

}
