package com.youdao.control.request.database;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one trip read from a JSON object: the start and end coordinates, the times, the driver
 * name, and the points of its "trajectoryOutXY" array as BindCarItemGjcx2Base entries. The first
 * array element is also copied into the firstX, firstY and firstTime fields. fromJson returns
 * false only for a null object.
 */
public class BindCarItemGjcxBase {

	public String startx;
	public String starty;
	public String endx;
	public String endy;
	public String addtime_start;
	public String addtime_end;
	public String adress_start;
	public String adress_end;
	public String firstX;
	public String firstY;
	public String firstTime;
	public String firstName; // 鼠标的起点
	public List<BindCarItemGjcx2Base> secList;
	public boolean isShow; // 当前是否显示在地图上面
	public String customername; // 司机名字

	public boolean fromJson(JSONObject object) {
		boolean back = false;
		if (object == null) {
			return back;
		} else {
			back = true;
			this.startx = object.optString("startx");
			this.starty = object.optString("starty");
			this.endx = object.optString("endx");
			this.endy = object.optString("endy");
			// The JSON keys "startaddtime" and "endaddtime" differ from the field names.
			this.addtime_start = object.optString("startaddtime");
			this.addtime_end = object.optString("endaddtime");
			this.customername = object.optString("customername"); // 司机名字
			// 集合
			this.secList = new ArrayList<BindCarItemGjcx2Base>();
			JSONArray jsonArray = null;
			jsonArray = object.optJSONArray("trajectoryOutXY");
			if (jsonArray != null && jsonArray.length() != 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						BindCarItemGjcx2Base album = new BindCarItemGjcx2Base();
						boolean type = album.fromJson(jsonObject);
						// Index 0 fills the first-point fields. If element 0 is not an object, the
						// exception skips this block and those fields keep their old values.
						if (i == 0) {
							this.firstName = "";
							this.firstX = album.x;
							this.firstY = album.y;
							this.firstTime = album.addtime;
						}
						if (type) {
							this.secList.add(album);
						}
					} catch (JSONException e) {

					}
				}
			}

		}
		return back;
	}

}
