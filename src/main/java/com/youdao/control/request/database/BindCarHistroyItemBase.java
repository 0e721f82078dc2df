/*
 * Holds one binding-history record copied field by field from a JSON object. fromJson returns
 * false only for a null object, and missing keys read as "".
 */
package com.youdao.control.request.database;

import org.json.JSONObject;

public class BindCarHistroyItemBase {

	public String id;
	public String addtime;
	public String updatetime;
	public String content;
	public String deviceId;
	public String customerName; // 司机名字

	public boolean fromJson(JSONObject object) {
		boolean back = false;
		if (object != null) {
			back = true;
			this.id = object.optString("id");
			this.addtime = object.optString("addtime");
			this.updatetime = object.optString("updatetime");
			this.content = object.optString("content");
			this.deviceId = object.optString("deviceId");
			this.customerName = object.optString("customerName"); // 司机名字
		}
		return back;
	}

}
