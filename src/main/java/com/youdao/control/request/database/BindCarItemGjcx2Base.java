package com.youdao.control.request.database;

import org.json.JSONObject;

/**
 * Holds one track point with coordinates and a time, read from a JSON object. tjName is always
 * reset to "" rather than read from the JSON.
 */
public class BindCarItemGjcx2Base {

	public String tjName; // 鼠标的起止地点
	public String x;
	public String y;
	public String addtime;

	public boolean fromJson(JSONObject object) {
		boolean back = false;
		if (object == null) {
			return back;
		} else {
			back = true;
			this.tjName = "";
			this.x = object.optString("x");
			this.y = object.optString("y");
			this.addtime = object.optString("addtime");
		}
		return back;
	}

}
