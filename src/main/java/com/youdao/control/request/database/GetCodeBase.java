/*
 * Once the base class accepts the response, the top-level "msg" string is stored in dataValue. A
 * missing key gives "".
 */
package com.youdao.control.request.database;

import com.youdao.control.request.adapter.CommonResult;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCodeBase extends CommonResult {

	public String dataValue;

	@Override
	public boolean fromJson(String json) throws JSONException {
		boolean back = false;
		if (super.fromJson(json)) {
			JSONObject object = new JSONObject(json);
			back = true;
			this.dataValue = object.optString("msg");
		}
		return back;
	}

}
