/*
 * Holds a plate, model, brand and device id, read from a reply's "data" object after the base
 * result check succeeds.
 */
package com.youdao.control.request.database;

import com.youdao.control.request.adapter.CommonResult;

import org.json.JSONException;
import org.json.JSONObject;

public class RzBase extends CommonResult {

	    public String plate;
	    public String model;
		public String brand;
		public String deviceId;

	public boolean fromJson(JSONObject result) {
		if (result == null)
			return false;

		this.plate = result.optString("plate");
		this.model = result.optString("model");
		this.brand = result.optString("brand");
		this.deviceId = result.optString("deviceId");
		return true;
	}

	@Override
	public boolean fromJson(String result) throws JSONException {
		// Unlike the other reply classes here, this returns false when "data" is missing as well
		// as when the base check fails, so success needs both.
		if(super.fromJson(result)){
			JSONObject json = new JSONObject(result);

			JSONObject data = json.optJSONObject("data");

			if (data != null) {
				fromJson(data);
				return true;
			}
		}

		return false;
	}

}
