/*
 * Reads a key, a support phone and a version from a response's "data" object. The string overload
 * validates the text with the base class first, then calls the JSONObject overload.
 */
package com.youdao.control.request.database;

import com.youdao.control.request.adapter.CommonResult;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPubKeyBase extends CommonResult {

	public String publickey;
	public String surporttel;
	public String version;

	public boolean fromJson(JSONObject object) {
		boolean back = false;
		if (object == null) {
			return back;
		} else {
			back = true;
			// The JSON key is "key", not "publickey".
			this.publickey = object.optString("key");
			this.surporttel = object.optString("surporttel");
			this.version = object.optString("version");
		}
		return back;
	}

	@Override
	public boolean fromJson(String json) throws JSONException {
		boolean back = false;
		if (super.fromJson(json)) {
			back = true;
			JSONObject object = new JSONObject(json);
			JSONObject data = object.optJSONObject("data");
			// No null check is needed here: a missing "data" passes null, which the overload
			// handles by returning false. The string overload still returns true.
			fromJson(data);
		}
		return back;
	}

}
