/*
 * After the base class accepts the response, reads the top-level "rc" and "data" values as
 * strings. If "data" holds an object, optString returns its text form.
 */
package com.youdao.control.request.database;

import com.youdao.control.request.adapter.CommonResult;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPassWordBase extends CommonResult {
	
	public String rc;
	public String data;
	
	@Override
	public boolean fromJson(String json) throws JSONException {
		boolean back = false;
		if (super.fromJson(json)) {
			back = true;
			JSONObject object = new JSONObject(json);
			this.rc = object.optString("rc");
			this.data = object.optString("data");
		}
		return back;
	}

}
