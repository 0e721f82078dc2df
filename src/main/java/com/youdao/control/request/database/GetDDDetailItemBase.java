/*
 * Holds one order line item read from a JSON object, with numeric fields defaulting to 0 when
 * missing. typd is not set by fromJson, so the caller that builds the list decides whether an
 * entry is a real item or the trailing marker.
 */
package com.youdao.control.request.database;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDDDetailItemBase {
	public String id;
	public String addtime;
	public String updatetime;
	public int unitPrice;
	public int number;
	public int orderid;
	public int adaptationBrandId;
	public int cartype;
	public String model;
	public String adaptationBrandName;
	// 0, 商品信息
	// 1, 最后一项
	public int typd;

	/**
	 * Returns false only for a null object. Missing keys give "" or 0.
	 */
	public boolean fromJson(JSONObject object) throws JSONException {
		boolean back = false;
		if (object != null) {
			back = true;
			this.id = object.optString("id");
			this.addtime = object.optString("addtime");
			this.updatetime = object.optString("updatetime");
			this.unitPrice = object.optInt("unitPrice");
			this.number = object.optInt("number");
			this.orderid = object.optInt("orderid");
			this.adaptationBrandId = object.optInt("adaptationBrandId");
			this.cartype = object.optInt("cartype");
			this.model = object.optString("model");
			this.adaptationBrandName = object.optString("adaptationBrandName");
		}
		return back;
	}

}
