/*
 * Reads the vehicle's x and y coordinates from a response's "data" object. The string overload
 * validates the text through the base class first.
 */
package com.youdao.control.request.database;

import com.youdao.control.request.adapter.CommonResult;

import org.json.JSONException;
import org.json.JSONObject;

public class Car_LocalBase extends CommonResult {
	
	public double x;
	public double y;
	
	public boolean fromJson(JSONObject object) {
		boolean back = false;
		if (object == null) {
			return back;
		} else {
			back = true;
			// optDouble returns NaN for a missing or non-numeric value, so callers should check
			// with Double.isNaN.
			this.x = object.optDouble("x");
			this.y = object.optDouble("y");
		}
		return back;
	}

	@Override
	public boolean fromJson(String json) throws JSONException {
		boolean back = false;
		if (super.fromJson(json)) {
			// Returns true even without "data", in which case x and y keep their previous values.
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
