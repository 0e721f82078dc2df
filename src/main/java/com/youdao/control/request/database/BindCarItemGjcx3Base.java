/*
 * Holds one start record (user name, start coordinates and time) filled from a JSON object.
 */
package com.youdao.control.request.database;

import org.json.JSONObject;

/**
 * 轨迹查询3
 */
public class BindCarItemGjcx3Base {

	// 用户名
	public String customername;
	// 起点X
	public String startx;
	// 起点Y
	public String starty;
	// 时间
	public String startaddtime;

	/*
	 * 解析返回的json对象，对象为空则返回false
	 */
	public boolean fromJson(JSONObject requestJson) {
		// Returns false only for a null object; missing keys become empty strings through
		// optString, so an empty but present object still returns true.
		boolean mAdmin = true;
		if (requestJson == null) {
			mAdmin = false;
		} else {
			mAdmin = true;

			startx = requestJson.optString("startx");

			starty = requestJson.optString("starty");

			startaddtime = requestJson.optString("startaddtime");

			customername = requestJson.optString("customername");

		}
		return mAdmin;
	}

}
