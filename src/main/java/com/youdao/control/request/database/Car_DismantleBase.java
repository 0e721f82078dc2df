/*
 * Reads the vehicle's current coordinates and time from a response. The string overload checks the
 * text with the base class, then passes the "data" object to the JSONObject overload.
 */
package com.youdao.control.request.database;

import com.youdao.control.request.adapter.CommonResult;

import org.json.JSONException;
import org.json.JSONObject;

public class Car_DismantleBase extends CommonResult {

	public String cx; // 当前车的X经纬度
	public String cy; // 当前车的Y经纬度
	public String ctime; // 当前的时间

	public boolean fromJson(JSONObject object) {
		boolean back = false;
		if (object == null) {
			return back;
		} else {
			back = true;
			this.cx = object.optString("cx");
			this.cy = object.optString("cy");
			this.ctime = object.optString("ctime");
		}
		return back;
	}

	@Override
	public boolean fromJson(String json) throws JSONException {
		boolean back = false;
		if (super.fromJson(json)) {
			// Success is set before "data" is checked, so a response without "data" still returns
			// true and leaves the fields unchanged.
			back = true;
			JSONObject object = new JSONObject(json);
			JSONObject data = object.optJSONObject("data");
			if (data != null) {
				fromJson(data);
			}
		}
		return back;
	}

}
